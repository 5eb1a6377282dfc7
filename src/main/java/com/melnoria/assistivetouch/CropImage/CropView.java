package com.melnoria.assistivetouch.CropImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the picture fitted to the view, and the rectangle the user drags over it. Each new drag
 * replaces the last one.
 */
public class CropView extends View {
    private final Paint paint = new Paint();
    private final Matrix matrix = new Matrix();
    /** The dragged rectangle, in the view's coordinates. */
    private final RectF drag = new RectF();
    private float startX, startY;
    private Bitmap bitmap;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            startY = event.getY();
        }
        drag.set(Math.min(startX, event.getX()), Math.min(startY, event.getY()),
                Math.max(startX, event.getX()), Math.max(startY, event.getY()));
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        canvas.drawRect(drag, paint);
    }

    /**
     * The dragged part in the picture's own pixels, cut to the picture; the whole picture where
     * nothing, or nothing on the picture, was dragged.
     */
    public Rect getCropRect() {
        Rect whole = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Matrix toBitmap = new Matrix();
        matrix.invert(toBitmap);
        RectF mapped = new RectF(drag);
        toBitmap.mapRect(mapped);
        Rect crop = new Rect();
        mapped.round(crop);
        return crop.intersect(whole) && !crop.isEmpty() ? crop : whole;
    }
}

package com.melnoria.assistivetouch.CropImage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.melnoria.assistivetouch.easytouchv.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at the extra "image-path": the user drags a rectangle over the part to keep,
 * and Save writes that part back to the same path as PNG, returning RESULT_OK with "image-path".
 * Cancel, back, or a path that holds no picture finish with RESULT_CANCELED, the file untouched.
 */
public class CropImage extends Activity {
    private static final String IMAGE_PATH = "image-path";
    private static final String TAG = "CropImage";
    private String path;
    private Bitmap bitmap;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra(IMAGE_PATH);
        bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            // The result code stays RESULT_CANCELED.
            finish();
            return;
        }
        setContentView(R.layout.crop_image);
        cropView = (CropView) findViewById(R.id.crop_view);
        cropView.setBitmap(bitmap);

        findViewById(R.id.crop_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void save() {
        Rect crop = cropView.getCropRect();
        Bitmap cropped = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
        try {
            FileOutputStream out = new FileOutputStream(path);
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
        } catch (IOException e) {
            Log.i(TAG, "save: " + e);
        }
        finish();
    }
}

package com.melnoria.assistivetouch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.melnoria.assistivetouch.easytouchv.MainActivityV;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Pictures and themes that the tests make, and a user's drag on the crop screen. */
public class Pictures {
    /** The colour in the middle of R.drawable.image. */
    public static final int DEFAULT = 0xFF455A64;

    public static Bitmap solid(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A 100x100 PNG, left half red and right half blue. */
    public static File twoColours(File file) throws IOException {
        Bitmap bitmap = solid(Color.BLUE, 100, 100);
        for (int x = 0; x < 50; x++) {
            for (int y = 0; y < 100; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        return writePng(bitmap, file);
    }

    private static File writePng(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Stores a theme as the theme screens do: a green icon in xx/Image.png, a blue pad. */
    public static void storeTheme() throws IOException {
        writePng(solid(Color.GREEN, 40, 40), new File(Environment.getExternalStorageDirectory() + "/xx/Image.png"));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        solid(Color.BLUE, 60, 60).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        prefs().edit().putString("type_icon", "from_photo").putString("type_pad", "from_photo")
                .putString("image_data_pad", Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT)).commit();
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivityV.APPLOCK, Context.MODE_PRIVATE);
    }

    /** Drags from the crop view's top left corner to the middle of its bottom edge. */
    public static void dragLeftHalf(View cropView) {
        float x = cropView.getWidth() / 2f, y = cropView.getHeight();
        cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static int middle(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** True when each channel differs by little, as after a JPEG round trip. */
    public static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16;
    }
}

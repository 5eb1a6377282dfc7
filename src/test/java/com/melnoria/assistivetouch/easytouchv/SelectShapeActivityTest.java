/*
 * Tests SelectShapeActivity with the shared MyPhotoThemeActivity.SelectedBitmapForIcon set to a
 * 100x100 red square. Each run taps a shape, checks that only that shape's preview is visible,
 * taps done, and decodes the icon file written under external storage.
 */
package com.melnoria.assistivetouch.easytouchv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.melnoria.assistivetouch.Pictures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectShapeActivityTest {
    private static final int[] PREVIEWS = {R.id.imgrect, R.id.imgroundrect, R.id.imgcircle, R.id.imgstar, R.id.imgdiamond, R.id.imgheart};

    /** Chooses the shape, checks that its preview alone shows, and saves it with done. */
    private Bitmap choose(int shape, int preview) {
        SelectShapeActivity activity = Robolectric.buildActivity(SelectShapeActivity.class).setup().get();
        activity.findViewById(shape).performClick();
        // Runs posted main-thread work so the previews settle before their visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : PREVIEWS) {
            assertEquals(id == preview ? View.VISIBLE : View.GONE, activity.findViewById(id).getVisibility());
        }
        activity.findViewById(R.id.btndone).performClick();
        assertTrue(activity.isFinishing());
        // Both runs decode the same path, so the second shape's file replaces the first.
        return BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/xx/Image.png");
    }

    @Test
    public void heartAndCircleAreSavedInTheirShapeWhereTheIconIsRead() {
        // Set before any activity is built. The activities get no intent extras, so this static
        // holds the only input picture.
        MyPhotoThemeActivity.SelectedBitmapForIcon = Pictures.solid(Color.RED, 100, 100);
        int[][] shapes = {{R.id.heart, R.id.imgheart}, {R.id.circle, R.id.imgcircle}};
        for (int[] shape : shapes) {
            Bitmap saved = choose(shape[0], shape[1]);
            // A transparent top-left corner shows the shape cut away the square's corner, and the
            // red centre shows the picture was kept inside.
            assertEquals(0, Color.alpha(saved.getPixel(0, 0)));
            assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        }
    }
}

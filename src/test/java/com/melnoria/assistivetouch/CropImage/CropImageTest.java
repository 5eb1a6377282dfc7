/*
 * Drives CropImage under Robolectric against a 100x100 PNG, red on the left half and blue on the
 * right, rewritten in the app's files directory before each test. One test drags the left half and
 * saves, then checks the result code, the returned path and the rewritten file. The other checks
 * that Cancel, and a path holding no file, both finish with RESULT_CANCELED and leave the
 * picture's bytes unchanged.
 */
package com.melnoria.assistivetouch.CropImage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.melnoria.assistivetouch.Pictures;
import com.melnoria.assistivetouch.easytouchv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {
    private File picture;

    @Before
    public void makePicture() throws Exception {
        picture = Pictures.twoColours(new File(RuntimeEnvironment.getApplication().getFilesDir(), "tmp.png"));
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so the crop view has a
     * size before dragLeftHalf reads it.
     */
    private CropImage open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class);
        intent.putExtra("image-path", file.getPath());
        return Robolectric.buildActivity(CropImage.class, intent).setup().get();
    }

    @Test
    public void saveWritesTheDraggedPartBackToThePath() {
        CropImage crop = open(picture);
        Pictures.dragLeftHalf(crop.findViewById(R.id.crop_view));
        crop.findViewById(R.id.crop_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(picture.getPath(), shadowOf(crop).getResultIntent().getStringExtra("image-path"));
        Bitmap saved = BitmapFactory.decodeFile(picture.getPath());
        // The width is 50 whatever the view's aspect. The centred fit puts the picture's middle
        // column at the view's middle, so the drag to width/2 maps to x=50. Any part of the drag
        // off the picture is clipped, giving 0..50 by 0..100.
        assertEquals(50, saved.getWidth());
        assertEquals(100, saved.getHeight());
        // Both far corners are red, so the saved file holds only the original left half.
        assertEquals(Color.RED, saved.getPixel(0, 0));
        assertEquals(Color.RED, saved.getPixel(49, 99));
    }

    @Test
    public void cancelOrAPathWithoutPictureLeavesTheFileAndCancels() throws Exception {
        // Snapshot taken before anything runs, so the file can be compared byte for byte after
        // Cancel.
        byte[] before = Files.readAllBytes(picture.toPath());
        CropImage crop = open(picture);
        Pictures.dragLeftHalf(crop.findViewById(R.id.crop_view));
        crop.findViewById(R.id.crop_cancel).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertArrayEquals(before, Files.readAllBytes(picture.toPath()));

        // none.png is never written, so decodeFile returns null and onCreate finishes at once.
        CropImage nothing = open(new File(picture.getParent(), "none.png"));
        assertTrue(nothing.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(nothing).getResultCode());
    }
}

/*
 * Exercises MyPhotoThemeActivity's picture flow under Robolectric by playing the other screens'
 * parts. pick answers the gallery request with a red and blue PNG, pickAndCrop then runs the real
 * CropImage on the crop request and feeds its result back, and the icon test also runs
 * SelectShapeActivity. Results are read from the two preview backgrounds, the shared prefs file
 * and the icon PNG under external storage. The helpers share the Uri, activity and shadow fields
 * that open sets before each test.
 */
package com.melnoria.assistivetouch.easytouchv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.melnoria.assistivetouch.CropImage.CropImage;
import com.melnoria.assistivetouch.Pictures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyPhotoThemeActivityTest {
    private Uri picture;
    private MyPhotoThemeActivity activity;
    private ShadowActivity shadow;

    @Before
    public void open() throws Exception {
        // A file Uri to a 100x100 picture, red on the left half and blue on the right. Its left
        // half is what every crop below keeps.
        picture = Uri.fromFile(Pictures.twoColours(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png")));
        activity = Robolectric.buildActivity(MyPhotoThemeActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    /** Taps the entry and answers the gallery with the picture; returns the crop request. */
    private IntentForResult pick(int entry) {
        activity.findViewById(entry).performClick();
        // getNextStartedActivityForResult removes the oldest unread request. After this call, the
        // queue holds only what the activity starts on receiving the pick result.
        IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // Returns null when the activity requested no crop, which the cancellation test checks
        // directly.
        return shadow.getNextStartedActivityForResult();
    }

    /** Picks, crops the picture's left half on the real crop screen and hands its result back. */
    private void pickAndCrop(int entry) {
        IntentForResult request = pick(entry);
        // The crop request's intent is passed on unchanged, so CropImage gets whatever image-path
        // extra the theme activity put on it.
        CropImage crop = Robolectric.buildActivity(CropImage.class, request.intent).setup().get();
        Pictures.dragLeftHalf(crop.findViewById(R.id.crop_view));
        crop.findViewById(R.id.crop_save).performClick();
        // The crop's result code and intent are handed back exactly, as the system would deliver
        // them.
        shadow.receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    private Drawable background(int preview) {
        return activity.findViewById(preview).getBackground();
    }

    private static void assertLeftHalf(Bitmap bitmap) {
        assertEquals(50, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        // (25, 50) is the centre of the 50x100 crop. near tolerates per-channel drift under 16, so
        // a lossy re-encoding of the red still passes.
        assertTrue(Pictures.near(Color.RED, bitmap.getPixel(25, 50)));
    }

    @Test
    public void padPhotoIsCroppedShownAndStored() {
        pickAndCrop(R.id.txtphotopad);
        assertLeftHalf(((BitmapDrawable) background(R.id.padimage)).getBitmap());
        assertEquals("from_photo", Pictures.prefs().getString("type_pad", null));
        byte[] stored = Base64.decode(Pictures.prefs().getString("image_data_pad", ""), Base64.DEFAULT);
        assertLeftHalf(BitmapFactory.decodeByteArray(stored, 0, stored.length));
    }

    @Test
    public void iconPhotoIsCroppedShapedAndShown() {
        pickAndCrop(R.id.txtphotoicon);
        // In the icon flow, the request after the crop goes to the shape screen.
        IntentForResult request = shadow.getNextStartedActivityForResult();
        SelectShapeActivity shape = Robolectric.buildActivity(SelectShapeActivity.class, request.intent).setup().get();
        shape.findViewById(R.id.circle).performClick();
        // Idles the main looper so any work the shape click posts runs before done is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        shape.findViewById(R.id.btndone).performClick();
        shadow.receiveResult(request.intent, shadowOf(shape).getResultCode(), null);

        Bitmap saved = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/xx/Image.png");
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        // sameAs compares size, config and pixels, so the preview must show exactly the saved
        // file.
        assertTrue(saved.sameAs(((BitmapDrawable) background(R.id.imageicon)).getBitmap()));
        assertEquals("from_photo", Pictures.prefs().getString("type_icon", null));
    }

    @Test
    public void resumeShowsTheStoredThemeOrTheDefaultImage() throws Exception {
        // Before any theme is stored, both previews show the default image's middle colour.
        assertEquals(Pictures.DEFAULT, Pictures.middle(background(R.id.padimage)));
        assertEquals(Pictures.DEFAULT, Pictures.middle(background(R.id.imageicon)));

        Pictures.storeTheme();
        // A fresh activity is built so that its resume reads the theme just stored.
        activity = Robolectric.buildActivity(MyPhotoThemeActivity.class).setup().get();
        // The pad uses near because storeTheme saves it as JPEG; the icon is a PNG, so its colour
        // is compared exactly.
        assertTrue(Pictures.near(Color.BLUE, Pictures.middle(background(R.id.padimage))));
        assertEquals(Color.GREEN, Pictures.middle(background(R.id.imageicon)));
    }

    @Test
    public void cancelledPickOrCropOrACropWithoutPathChangesNothing() {
        // The pad's drawable object is captured so assertSame can prove it was never replaced.
        Drawable pad = background(R.id.padimage);
        Map<String, ?> prefs = Pictures.prefs().getAll();

        activity.findViewById(R.id.txtphotopad).performClick();
        // A cancelled pick must lead to no crop request.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());
        // A pick followed by a cancelled crop.
        shadow.receiveResult(pick(R.id.txtphotopad).intent, Activity.RESULT_CANCELED, null);
        // RESULT_OK with an empty intent: the crop returned no path, which must also change
        // nothing.
        shadow.receiveResult(pick(R.id.txtphotopad).intent, Activity.RESULT_OK, new Intent());

        assertSame(pad, background(R.id.padimage));
        // Map equality covers every key and value in the prefs file.
        assertEquals(prefs, Pictures.prefs().getAll());
    }
}

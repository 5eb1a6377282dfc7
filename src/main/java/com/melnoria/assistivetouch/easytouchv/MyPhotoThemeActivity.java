/*
 * Lets the user pick two gallery images, one for the pad preview and one for the icon preview, and
 * runs each through CropImage. Each picked image is first copied to its own temp file. The cropped
 * pad image is JPEG-compressed, Base64-encoded and stored in shared preferences. The cropped icon
 * image is put in a static field and passed on to SelectShapeActivity, whose PNG output is then
 * shown. Both flows set a type_pad or type_icon flag to from_photo, and onResume redraws both
 * previews from those flags, falling back to a default drawable; the done button starts
 * EasyTouchService with a foreground-start action.
 */
package com.melnoria.assistivetouch.easytouchv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoria.assistivetouch.CropImage.CropImage;
import com.melnoria.assistivetouch.service.EasyTouchService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyPhotoThemeActivity extends AppCompatActivity {
    /**
     * Request codes that route results in onActivityResult: the icon flow runs 77 (gallery), then
     * 66 (crop), then 33 (shape), and the pad flow runs 88, then 99. Each code must stay distinct
     * from the others.
     */
    private static final int GALLERY_IMAGE_FOR_ICON = 77;
    private static final int REQUEST_CODE_CROP_IMAGE_FOR_ICON = 66;
    private static final int SELECT_SHAPE_ACTIVITY = 33;
    private Button donebtn;
    TextView padphototxt, iconphototxt;
    private ImageView padimage, imageicon;
    private static final String TAG = "vvvv";
    private SharedPreferences.Editor editor;
    SharedPreferences sp1;
    /**
     * Temp file that the picked icon image is copied into; its path goes to CropImage, and the
     * cropped result is decoded from the same path afterwards.
     */
    private File mFileTempForIcon;
    private static final String TEMP_PHOTO_FILE_NAME_FOR_ICON = "tmp2.png";
    /**
     * Pad counterpart of mFileTempForIcon; the different file names keep the two flows from
     * overwriting each other's temp image.
     */
    private File mFileTemp;
    private static final int GALLERY_IMAGE = 88;
    private static final int REQUEST_CODE_CROP_IMAGE = 99;
    private static final String TEMP_PHOTO_FILE_NAME = "tmp.png";
    /**
     * Static so that SelectShapeActivity can read SelectedBitmapForIcon directly, without it being
     * passed in an Intent.
     */
    public static Bitmap SelectedBitmap;
    public static Bitmap SelectedBitmapForIcon;
    public static Bitmap shareShapeBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photo_theme);
        // Same prefs file as SelectShapeActivity opens.
        sp1 = getApplicationContext().getSharedPreferences(MainActivityV.APPLOCK, MODE_PRIVATE);

        // bindView must run before the listeners below are set and before onResume touches the
        // views, and the temp paths must be set before any gallery result arrives.
        bindView();
        createtempImage();
        createtempImageForIcon();

        padphototxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery();
            }
        });
        iconphototxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGalleryForIcon();
            }
        });

        donebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startService();
                Toast.makeText(MyPhotoThemeActivity.this, "Done", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only chooses the path: the shared external storage root when it is mounted, otherwise the
     * app's private files directory. The file itself is created or truncated later by the
     * FileOutputStream in onActivityResult.
     */
    private void createtempImageForIcon() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTempForIcon = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME_FOR_ICON);
        } else {
            mFileTempForIcon = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME_FOR_ICON);
        }
    }

    private void openGalleryForIcon() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, GALLERY_IMAGE_FOR_ICON);
    }

    private void createtempImage() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
    }

    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, GALLERY_IMAGE);
    }

    private void bindView() {

        donebtn = (Button) findViewById(R.id.donebtn);

        padphototxt = (TextView) findViewById(R.id.txtphotopad);
        iconphototxt = (TextView) findViewById(R.id.txtphotoicon);
        padimage = (ImageView) findViewById(R.id.padimage);
        imageicon = (ImageView) findViewById(R.id.imageicon);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GALLERY_IMAGE_FOR_ICON:
                    // CropImage is handed a plain file path, so the picked content URI is
                    // first copied into the temp file. On any exception the crop is not
                    // started, both streams are closed and the error is only logged.
                    try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(mFileTempForIcon)) {
                        copyStream(inputStream, fileOutputStream);
                        startCropImageForIcon();
                    } catch (Exception e) {
                        Log.i(TAG, "onActivityResult: " + e);
                    }
                    break;
                case GALLERY_IMAGE:
                    try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                        copyStream(inputStream, fileOutputStream);
                        startCropImage();
                    } catch (Exception e) {
                        Log.i(TAG, "onActivityResult: " + e);
                    }
                    break;
                case REQUEST_CODE_CROP_IMAGE: {
                    // CropImage hands the path back in the image-path extra, and a null extra ends
                    // the method with nothing stored. The bitmap itself is decoded from mFileTemp,
                    // not from path1, so the crop is expected at the same path that startCropImage
                    // sent.
                    String path1 = data.getStringExtra("image-path");
                    if (path1 == null) {
                        return;
                    }
                    SelectedBitmap = BitmapFactory.decodeFile(mFileTemp.getPath());

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // JPEG at quality 100, then Base64. For example, 30,000 bytes become 40,000
                    // characters plus line breaks, since DEFAULT wraps lines.
                    SelectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] b = baos.toByteArray();
                    String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
                    Log.e("encodedImage", encodedImage);
                    //shared prefrece...
                    SharedPreferences.Editor edit = sp1.edit();
                    edit.putString("image_data_pad", encodedImage);
                    Log.e("imagedata", encodedImage);
                    edit.apply();
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so this read already returns the string that was just put.
                    String previouslyEncodedImage = sp1.getString("image_data_pad", "");
                    Log.e("previos", previouslyEncodedImage);
                    // The empty default means nothing was stored, so only a non-empty string is
                    // decoded. Setting type_pad here is what makes onResume show the stored photo
                    // instead of R.drawable.image.
                    if (!previouslyEncodedImage.equalsIgnoreCase("")) {
                        byte[] dec = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(dec, 0, dec.length);
                        Drawable dr = new BitmapDrawable(getResources(), bitmap);
                        this.editor = sp1.edit();
                        this.editor.putString("type_pad", "from_photo");
                        this.editor.apply();
                        // setBackground exists from API 16 (Jelly Bean); older devices use
                        // setBackgroundDrawable for the same effect.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            padimage.setBackground(dr);
                        else
                            padimage.setBackgroundDrawable(dr);
                    }
                    break;
                }
                case REQUEST_CODE_CROP_IMAGE_FOR_ICON: {
                    String path2 = data.getStringExtra("image-path");
                    if (path2 == null) {
                        return;
                    }
                    // Stored in the static field before SelectShapeActivity starts, because that
                    // activity reads it in onCreate to fill its previews.
                    SelectedBitmapForIcon = BitmapFactory.decodeFile(mFileTempForIcon.getPath());
                    /*shape Activity*/
                    Intent i = new Intent(MyPhotoThemeActivity.this, SelectShapeActivity.class);
                    startActivityForResult(i, SELECT_SHAPE_ACTIVITY);
                    break;
                }
            }
        }

        // Reads the PNG that SelectShapeActivity's SaveImage writes to /xx/Image.png under
        // external storage, and flags type_icon so that onResume reloads the same file on later
        // visits.
        if (requestCode == SELECT_SHAPE_ACTIVITY) {
            Toast.makeText(this, "onnnnn", Toast.LENGTH_SHORT).show();
            File iconFile = new File(Environment.getExternalStorageDirectory() + "/xx/Image.png");
            Bitmap bmp = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
            Drawable dr = new BitmapDrawable(getResources(), bmp);
            editor = sp1.edit();
            editor.putString("type_icon", "from_photo");
            editor.apply();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                imageicon.setBackground(dr);
            else
                imageicon.setBackgroundDrawable(dr);
        }
    }

    /**
     * Same extras as startCropImage, but with the icon temp path and the icon crop request code,
     * so the result lands in the other switch branch.
     */
    private void startCropImageForIcon() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", mFileTempForIcon.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE_FOR_ICON);
    }

    private void startCropImage() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Copies until read returns -1 (end of stream), writing only bytesRead bytes each pass so a
     * short final chunk is not padded. For example, a 2,500-byte image goes through as 1,024,
     * 1,024 and 452 bytes. Neither stream is closed here; the callers' try-with-resources blocks
     * close both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Shares its name with Context.startService(Intent) but takes no arguments, so the inner call
     * resolves to the inherited overload. ShowIconActivity sends the same action string.
     */
    public void startService() {
        Intent serviceIntent = new Intent(this, EasyTouchService.class);
        serviceIntent.setAction("com.melnoria.gpaddy.foregroundservice.action.startforeground");
        startService(serviceIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String typePad = sp1.getString("type_pad", "from_bydefault");
        Log.i(TAG, "onResume: " + typePad);
        if (typePad.equals("from_bydefault")) {
            Log.i(TAG, "onResume: default");
            padimage.setBackgroundResource(R.drawable.image);
        } else {
            Log.i(TAG, "onResume: photo");
            String previouslyEncodedImage = sp1.getString("image_data_pad", "");
            Log.e("previos", previouslyEncodedImage);
            if (!previouslyEncodedImage.equalsIgnoreCase("")) {
                byte[] dec = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(dec, 0, dec.length);
                Drawable dr = new BitmapDrawable(getResources(), bitmap);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    padimage.setBackground(dr);
                else
                    padimage.setBackgroundDrawable(dr);
            }
        }
        String typeIcon = sp1.getString("type_icon", "from_bydefault");
        if (typeIcon.equals("from_bydefault")) {
            imageicon.setBackgroundResource(R.drawable.image);
        } else {
            // Unlike the pad image, the icon is kept only as the PNG file, so it is decoded from
            // disk on each resume.
            File iconFile = new File(Environment.getExternalStorageDirectory() + "/xx/Image.png");
            Bitmap bmp = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
            Drawable dr = new BitmapDrawable(getResources(), bmp);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                imageicon.setBackground(dr);
            else
                imageicon.setBackgroundDrawable(dr);
        }
    }
}

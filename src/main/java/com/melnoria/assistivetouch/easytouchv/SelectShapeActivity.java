/*
 * Each of six shape views, when clicked, shows its matching preview ImageView with the bitmap from
 * MyPhotoThemeActivity, hides the other five and records the shape name in type_of_selected_img.
 * The done button maps that name back to its preview, copies the preview's drawing cache into a
 * new bitmap, writes it over a fixed PNG under external storage and then always finishes. The
 * names set by the listeners and tested by the done handler must match exactly, because a name
 * that matches none of them saves nothing.
 */
package com.melnoria.assistivetouch.easytouchv;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Shows MyPhotoThemeActivity.SelectedBitmapForIcon in one of six shape previews. On done, it snapshots
 * the visible preview to a PNG and finishes. MyPhotoThemeActivity reads the file back in its
 * SELECT_SHAPE_ACTIVITY branch.
 */
public class SelectShapeActivity extends AppCompatActivity {
    private ImageView rect, roundrect, circle, star, diamond, heart;
    private ImageView imgrect, imgroundrect, imgcircle, imgstar, imgdiamond, imgheart;
    /**
     * Static, so the last choice survives between launches in the same process; onCreate does not
     * reset it to rect.
     */
    public static String type_of_selected_img = "rect";
    private Button btndone;
    private SharedPreferences.Editor editor;
    /**
     * Holds the most recent capture from getMainFrameBitmap until SaveImage writes it.
     */
    private Bitmap bitmap;

    SharedPreferences sp1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_shape);
        sp1 = getApplicationContext().getSharedPreferences(MainActivityV.APPLOCK, MODE_PRIVATE);

        bindview();
        // Only imgrect receives the bitmap here, matching the rect default; the other previews get
        // it only when their shape is clicked.
        setDefaultRectImage();
        rect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The bitmap is assigned on click rather than in onCreate, so only the previews
                // the user has opened hold the image.
                imgrect.setVisibility(View.VISIBLE);
                imgrect.setImageBitmap(MyPhotoThemeActivity.SelectedBitmapForIcon);
                imgroundrect.setVisibility(View.GONE);
                imgcircle.setVisibility(View.GONE);
                imgstar.setVisibility(View.GONE);
                imgdiamond.setVisibility(View.GONE);
                imgheart.setVisibility(View.GONE);
                type_of_selected_img = "rect";
            }
        });

        roundrect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgrect.setVisibility(View.GONE);
                imgroundrect.setVisibility(View.VISIBLE);
                imgroundrect.setImageBitmap(MyPhotoThemeActivity.SelectedBitmapForIcon);
                imgcircle.setVisibility(View.GONE);
                imgstar.setVisibility(View.GONE);
                imgdiamond.setVisibility(View.GONE);
                imgheart.setVisibility(View.GONE);
                type_of_selected_img = "roundrect";
            }
        });

        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgrect.setVisibility(View.GONE);
                imgroundrect.setVisibility(View.GONE);
                imgcircle.setVisibility(View.VISIBLE);
                imgcircle.setImageBitmap(MyPhotoThemeActivity.SelectedBitmapForIcon);
                imgstar.setVisibility(View.GONE);
                imgdiamond.setVisibility(View.GONE);
                imgheart.setVisibility(View.GONE);
                type_of_selected_img = "circle";
            }
        });

        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgrect.setVisibility(View.GONE);
                imgroundrect.setVisibility(View.GONE);
                imgcircle.setVisibility(View.GONE);
                imgstar.setVisibility(View.VISIBLE);
                imgstar.setImageBitmap(MyPhotoThemeActivity.SelectedBitmapForIcon);
                imgdiamond.setVisibility(View.GONE);
                imgheart.setVisibility(View.GONE);
                type_of_selected_img = "star";
            }
        });

        diamond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgrect.setVisibility(View.GONE);
                imgroundrect.setVisibility(View.GONE);
                imgcircle.setVisibility(View.GONE);
                imgstar.setVisibility(View.GONE);
                imgdiamond.setVisibility(View.VISIBLE);
                imgdiamond.setImageBitmap(MyPhotoThemeActivity.SelectedBitmapForIcon);
                imgheart.setVisibility(View.GONE);
                type_of_selected_img = "diamond";
            }
        });

        heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgrect.setVisibility(View.GONE);
                imgroundrect.setVisibility(View.GONE);
                imgcircle.setVisibility(View.GONE);
                imgstar.setVisibility(View.GONE);
                imgdiamond.setVisibility(View.GONE);
                imgheart.setVisibility(View.VISIBLE);
                imgheart.setImageBitmap(MyPhotoThemeActivity.SelectedBitmapForIcon);
                type_of_selected_img = "heart";
            }
        });

        btndone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tests the same six names that the listeners assign. If the name matches none of
                // them, nothing is saved, but the activity still finishes.
                if (type_of_selected_img.equals("rect")) {
                    bitmap = getMainFrameBitmap(imgrect);
                    SaveImage(bitmap);
                } else if (type_of_selected_img.equals("roundrect")) {
                    bitmap = getMainFrameBitmap(imgroundrect);
                    SaveImage(bitmap);
                } else if (type_of_selected_img.equals("circle")) {
                    bitmap = getMainFrameBitmap(imgcircle);
                    SaveImage(bitmap);
                } else if (type_of_selected_img.equals("star")) {
                    bitmap = getMainFrameBitmap(imgstar);
                    SaveImage(bitmap);
                } else if (type_of_selected_img.equals("diamond")) {
                    bitmap = getMainFrameBitmap(imgdiamond);
                    SaveImage(bitmap);
                } else if (type_of_selected_img.equals("heart")) {
                    bitmap = getMainFrameBitmap(imgheart);
                    SaveImage(bitmap);
                }
                // Finishing without setResult reports RESULT_CANCELED to MyPhotoThemeActivity. Its
                // SELECT_SHAPE_ACTIVITY branch is outside the RESULT_OK test, so it still reads
                // the file.
                SelectShapeActivity.this.finish();
            }
        });
    }

    private void setDefaultRectImage() {
        imgrect.setImageBitmap(MyPhotoThemeActivity.SelectedBitmapForIcon);
    }

    private void bindview() {
        btndone = (Button) findViewById(R.id.btndone);
        rect = (ImageView) findViewById(R.id.rect);
        roundrect = (ImageView) findViewById(R.id.roundrect);
        circle = (ImageView) findViewById(R.id.circle);
        star = (ImageView) findViewById(R.id.star);
        diamond = (ImageView) findViewById(R.id.diamond);
        heart = (ImageView) findViewById(R.id.heart);
        imgrect = (ImageView) findViewById(R.id.imgrect);
        imgroundrect = (ImageView) findViewById(R.id.imgroundrect);
        imgcircle = (ImageView) findViewById(R.id.imgcircle);
        imgstar = (ImageView) findViewById(R.id.imgstar);
        imgdiamond = (ImageView) findViewById(R.id.imgdiamond);
        imgheart = (ImageView) findViewById(R.id.imgheart);
    }

    /**
     * Creates the /xx folder under external storage if needed; mkdirs returns false when the
     * folder already exists, and that result is ignored. Removes any earlier Image.png and then
     * writes the new one. PNG is lossless, so the quality value 90 has no effect. Any exception is
     * only printed, and the caller finishes regardless.
     */
    private void SaveImage(Bitmap finalBitmap) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/xx");
        myDir.mkdirs();
        String fname = "Image.png";
        File file = new File(myDir, fname);
        if (file.exists()) {
            file.delete();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enabling the drawing cache makes the view render into a cache bitmap. createBitmap copies it
     * so the result survives setDrawingCacheEnabled(false), which drops the cache. The capture is
     * the view as drawn on screen at its laid-out size, not at the source bitmap's size.
     */
    private Bitmap getMainFrameBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            b.setConfig(Bitmap.Config.ARGB_8888);
        }
        view.setDrawingCacheEnabled(false);
        return b;
    }
}

/*
 * Runs the floating touch as a foreground service that draws two overlay windows through
 * WindowManager. The icon is added on the first start command, and the pad is added or removed by
 * togglePad on each icon tap, with padShown tracking which. onStartCommand builds the notification
 * and views only while icon is still null, then loadTheme reads the shared prefs file into both
 * images. A later start with the same action therefore refreshes the theme without adding a second
 * icon. The pad's settings button opens PanelSettingActivity in a new task and closes the pad.
 */
package com.melnoria.assistivetouch.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melnoria.assistivetouch.easytouchv.MainActivityV;
import com.melnoria.assistivetouch.easytouchv.PanelSettingActivity;
import com.melnoria.assistivetouch.easytouchv.R;

import java.io.File;

/**
 * The floating touch: a foreground service that shows an icon over other apps. Tapping the icon
 * opens the pad, tapping it again closes it. Icon and pad show the theme that
 * MyPhotoThemeActivity stores; starting the service again while it runs reloads that theme.
 */
public class EasyTouchService extends Service {
    /**
     * Only intents carrying exactly this action do anything. A null intent, which a sticky restart
     * delivers, or any other action only gets the return value.
     */
    private static final String ACTION_START_FOREGROUND = "com.melnoria.gpaddy.foregroundservice.action.startforeground";
    private static final String CHANNEL_ID = "easytouch";
    private static final int NOTIFICATION_ID = 1;
    private WindowManager windowManager;
    private ImageView icon;
    private View pad;
    private ImageView padimage;
    /**
     * Mirrors whether pad is currently attached to the window manager. togglePad must flip it
     * after every add or remove, or the next tap would remove a view that isn't there or add it a
     * second time.
     */
    private boolean padShown;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_START_FOREGROUND.equals(intent.getAction())) {
            // Only the first start adds the views; every start reloads the theme into them.
            if (icon == null) {
                startForeground(NOTIFICATION_ID, buildNotification());
                showIcon();
            }
            loadTheme();
        }
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again with a null intent, which the action check above passes over.
        return START_STICKY;
    }

    private Notification buildNotification() {
        // Notification channels exist only from API 26 (O). Below that, NotificationCompat ignores
        // the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.image)
                .build();
    }

    private WindowManager.LayoutParams overlayParams(int gravity) {
        // Overlays must use TYPE_APPLICATION_OVERLAY from API 26; older releases use TYPE_PHONE
        // for the same window.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        return params;
    }

    private void showIcon() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The pad is inflated once with no parent and kept. Each toggle re-adds this same view
        // with its listeners and its current image.
        pad = LayoutInflater.from(this).inflate(R.layout.easy_touch_pad, null);
        padimage = (ImageView) pad.findViewById(R.id.pad_image);
        pad.findViewById(R.id.pad_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EasyTouchService.this, PanelSettingActivity.class);
                // A service has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // padShown is true here because the settings button is reachable only on a shown
                // pad, so this call removes the pad.
                togglePad();
            }
        });
        icon = new ImageView(this);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePad();
            }
        });
        // Top-left gravity with no x or y offset pins the icon to the screen's top-left corner.
        // The pad is centred instead.
        windowManager.addView(icon, overlayParams(Gravity.TOP | Gravity.LEFT));
    }

    private void togglePad() {
        if (padShown) {
            windowManager.removeView(pad);
        } else {
            windowManager.addView(pad, overlayParams(Gravity.CENTER));
        }
        padShown = !padShown;
    }

    /**
     * Reads the theme the way MyPhotoThemeActivity.onResume does: "from_photo" selects the stored
     * picture, anything else the default image.
     */
    private void loadTheme() {
        SharedPreferences sp1 = getSharedPreferences(MainActivityV.APPLOCK, MODE_PRIVATE);
        // The default "from_bydefault" means a missing key selects the built-in image.
        if (sp1.getString("type_icon", "from_bydefault").equals("from_photo")) {
            File iconFile = new File(Environment.getExternalStorageDirectory() + "/xx/Image.png");
            // The icon comes from the PNG at xx/Image.png under external storage. If the file is
            // absent or undecodable, decodeFile yields null.
            icon.setImageBitmap(BitmapFactory.decodeFile(iconFile.getAbsolutePath()));
        } else {
            icon.setImageResource(R.drawable.image);
        }
        String encodedImage = sp1.getString("image_data_pad", "");
        // The pad picture is stored in the prefs as Base64 text. An empty string, which is also
        // the default, falls back to the built-in image even when type_pad says from_photo.
        if (sp1.getString("type_pad", "from_bydefault").equals("from_photo") && !encodedImage.equals("")) {
            byte[] dec = Base64.decode(encodedImage, Base64.DEFAULT);
            padimage.setImageBitmap(BitmapFactory.decodeByteArray(dec, 0, dec.length));
        } else {
            padimage.setImageResource(R.drawable.image);
        }
    }
}

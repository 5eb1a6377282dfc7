/*
 * Runs the floating touch as a user would. launch builds ShowIconActivity and takes the service
 * intent it started, and startTouch hands that intent to a Robolectric-built EasyTouchService.
 * overlays filters the window manager's views down to overlay windows so the icon and pad can be
 * counted and clicked. The tests cover the launcher action, the foreground notification with pad
 * toggling, and applying a theme stored by MyPhotoThemeActivity to a service that is already
 * running.
 */
package com.melnoria.assistivetouch.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melnoria.assistivetouch.Pictures;
import com.melnoria.assistivetouch.easytouchv.MyPhotoThemeActivity;
import com.melnoria.assistivetouch.easytouchv.PanelSettingActivity;
import com.melnoria.assistivetouch.easytouchv.R;
import com.melnoria.assistivetouch.easytouchv.ShowIconActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EasyTouchServiceTest {
    /**
     * Same text as the service's private constant; the service ignores intents with any other
     * action.
     */
    private static final String ACTION = "com.melnoria.gpaddy.foregroundservice.action.startforeground";

    /** Taps the launcher icon; returns the Intent that ShowIconActivity started the service with. */
    private Intent launch() {
        // Only create() is run, and the assertion shows the launcher activity finishes during
        // onCreate.
        ShowIconActivity activity = Robolectric.buildActivity(ShowIconActivity.class).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedService();
    }

    private ServiceController<EasyTouchService> startTouch() {
        return Robolectric.buildService(EasyTouchService.class, launch()).create().startCommand(0, 1);
    }

    /** The views shown over other apps, not the activities' own windows. */
    private List<View> overlays(Context context) {
        // Robolectric's window manager shadow records every view added through it.
        ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        List<View> overlays = new ArrayList<>();
        for (View view : windowManager.getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    private static int padImage(View pad) {
        return Pictures.middle(((ImageView) pad.findViewById(R.id.pad_image)).getDrawable());
    }

    @Test
    public void launcherStartsTheTouchAndFinishes() {
        Intent started = launch();
        assertEquals(EasyTouchService.class.getName(), started.getComponent().getClassName());
        assertEquals(ACTION, started.getAction());
    }

    @Test
    public void touchIsForegroundAndItsIconTogglesThePad() {
        EasyTouchService service = startTouch().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Assistive Touch", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A single overlay: only the icon is added at start.
        assertEquals(1, overlays(service).size());
        ImageView icon = (ImageView) overlays(service).get(0);
        assertEquals(Pictures.DEFAULT, Pictures.middle(icon.getDrawable()));

        icon.performClick();
        // The pad is added after the icon, so index 1 is the pad while it is shown.
        View pad = overlays(service).get(1);
        assertEquals(Pictures.DEFAULT, padImage(pad));
        icon.performClick();
        assertEquals(1, overlays(service).size());

        // Reopens the pad so its settings button is attached. The click launches settings and
        // closes the pad, leaving one overlay.
        icon.performClick();
        pad.findViewById(R.id.pad_settings).performClick();
        assertEquals(PanelSettingActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, overlays(service).size());
    }

    @Test
    public void doneAppliesTheStoredThemeToTheRunningTouch() throws Exception {
        ServiceController<EasyTouchService> touch = startTouch();
        // The theme is stored after the service started, so the running touch still shows the
        // defaults until a new start command.
        Pictures.storeTheme();
        MyPhotoThemeActivity theme = Robolectric.buildActivity(MyPhotoThemeActivity.class).setup().get();
        theme.findViewById(R.id.donebtn).performClick();
        assertEquals("Done", ShadowToast.getTextOfLatestToast());

        // withIntent swaps in the intent that MyPhotoThemeActivity's done button started. Start id
        // 2 is a second start of the same service: it reloads the theme without adding another
        // icon.
        touch.withIntent(shadowOf(theme).getNextStartedService()).startCommand(0, 2);
        assertEquals(1, overlays(touch.get()).size());
        ImageView icon = (ImageView) overlays(touch.get()).get(0);
        assertEquals(Color.GREEN, Pictures.middle(icon.getDrawable()));
        icon.performClick();
        // near is used because the pad picture is stored as JPEG in the prefs.
        assertTrue(Pictures.near(Color.BLUE, padImage(overlays(touch.get()).get(1))));
    }
}

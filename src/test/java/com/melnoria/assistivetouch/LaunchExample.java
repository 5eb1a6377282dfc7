/*
 * Reproduces an app launch under Robolectric and prints each step. It resolves the package's
 * launcher intent and runs ShowIconActivity through setup, then takes the service intent that
 * activity started. Robolectric does not start services by itself, so the test runs
 * EasyTouchService's create and start command by hand. It then reads back the foreground
 * notification title and the views added as overlays. Nothing is asserted; the output is only for
 * reading.
 */
package com.melnoria.assistivetouch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.melnoria.assistivetouch.easytouchv.ShowIconActivity;
import com.melnoria.assistivetouch.service.EasyTouchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Not a test (surefire's default run leaves it out): starts the app on its host, Robolectric, as a
 * tap on its launcher icon does, and prints what the host saw. Run: mvn test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void tapLauncherIcon() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the MAIN/LAUNCHER activity from the manifest Robolectric loaded; the
        // buildActivity call below expects it to be ShowIconActivity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ShowIconActivity activity = Robolectric.buildActivity(ShowIconActivity.class, launcher).setup().get();
        System.out.println("launcher opened " + launcher.getComponent().getShortClassName()
                + ", finished: " + activity.isFinishing());

        // Robolectric records started services instead of running them, so the intent is taken
        // from the application's shadow and handed to buildService.
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("service started: " + started.getComponent().getShortClassName() + " " + started.getAction());
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand, where the intent's
        // action decides whether the icon is added.
        EasyTouchService service = Robolectric.buildService(EasyTouchService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        System.out.println("foreground notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            // Only TYPE_APPLICATION_OVERLAY windows print. On a runtime below API 26 the service
            // adds TYPE_PHONE windows, and this loop would print nothing.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                System.out.println("floating icon added over other apps: " + view.getClass().getSimpleName());
            }
        }
    }
}

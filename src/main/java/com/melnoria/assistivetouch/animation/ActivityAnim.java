package com.melnoria.assistivetouch.animation;

import android.app.Activity;

public class ActivityAnim {

    /**
     * Call right after finish(): the closing screen slides out to the right while the one below
     * slides back in from the left.
     */
    public static void slideOut(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}

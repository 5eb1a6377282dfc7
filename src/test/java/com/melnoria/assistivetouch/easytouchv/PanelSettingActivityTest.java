/*
 * Opens PanelSettingActivity under Robolectric and checks three things: the pager starts on the
 * first page, the My Photo Theme entry starts MyPhotoThemeActivity, and both the back container
 * and the back key finish the activity with the slide-out pair from ActivityAnim.
 */
package com.melnoria.assistivetouch.easytouchv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanelSettingActivityTest {

    private PanelSettingActivity open() {
        return Robolectric.buildActivity(PanelSettingActivity.class).setup().get();
    }

    /**
     * Finishing alone does not pass. The pending transition ids must be exactly the enter and exit
     * animations that slideOut passes.
     */
    private void assertSlidOut(PanelSettingActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(android.R.anim.slide_in_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(android.R.anim.slide_out_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void firstPageOpensMyPhotoTheme() {
        PanelSettingActivity activity = open();
        // Page 0 is the adapter's only page.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.setting_layout_viewpager)).getCurrentItem());
        activity.findViewById(R.id.my_photo_theme).performClick();
        assertEquals(MyPhotoThemeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backContainerAndBackKeyFinishWithSlideOut() {
        PanelSettingActivity activity = open();
        activity.findViewById(R.id.panel_setting_layout_back_container).performClick();
        assertSlidOut(activity);

        // A fresh activity is needed, since the first one is already finishing.
        activity = open();
        activity.onBackPressed();
        assertSlidOut(activity);
    }
}

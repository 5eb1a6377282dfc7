/*
 * Hosts the panel settings pages in a ViewPager backed by PanelSettingPagerAdapter, opening on the
 * first page. Both the back container click and the system back button finish the activity and
 * then call ActivityAnim.slideOut.
 */
package com.melnoria.assistivetouch.easytouchv;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melnoria.assistivetouch.adapter.PanelSettingPagerAdapter;
import com.melnoria.assistivetouch.animation.ActivityAnim;

public class PanelSettingActivity extends FragmentActivity {

    private ViewPager viewPager;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityAnim.slideOut(PanelSettingActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panel_setting_activity_layout);
        viewPager = (ViewPager) findViewById(R.id.setting_layout_viewpager);
        viewPager.setAdapter(new PanelSettingPagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);

        findViewById(R.id.panel_setting_layout_back_container).setOnClickListener(onClickListener);
    }

    /**
     * Calls finish() before slideOut, in the same order as onBackPressed, so the on-screen back
     * control and the system back button leave the same way.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
            ActivityAnim.slideOut(PanelSettingActivity.this);
        }
    };
}

/*
 * Supplies the pages of a settings pager whose count is fixed at one. That page is a fresh
 * fragment, and its inflated root view starts MyPhotoThemeActivity from the hosting activity when
 * tapped.
 */
package com.melnoria.assistivetouch.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnoria.assistivetouch.easytouchv.MyPhotoThemeActivity;
import com.melnoria.assistivetouch.easytouchv.R;

/**
 * The pages of PanelSettingActivity: one settings page, whose entry opens MyPhotoThemeActivity.
 */
public class PanelSettingPagerAdapter extends FragmentPagerAdapter {

    public PanelSettingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment on each call. FragmentPagerAdapter asks for an item only when its manager
        // holds no fragment for that position, so after the first call the single page is reused.
        return new SettingPageFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }

    /**
     * Public and static with a no-argument constructor, so the fragment manager can recreate it.
     */
    public static class SettingPageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the pager adds the returned view itself. The whole
            // page root is the click target.
            View myPhotoTheme = inflater.inflate(R.layout.panel_setting_page, container, false);
            myPhotoTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getActivity() supplies the hosting activity as the intent's context.
                    startActivity(new Intent(getActivity(), MyPhotoThemeActivity.class));
                }
            });
            return myPhotoTheme;
        }
    }
}

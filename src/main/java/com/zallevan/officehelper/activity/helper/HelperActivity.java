/*
 * Shows a four-page swipeable guide and records in shared preferences that the guide has been
 * shown. onCreate attaches the inner adapter to a ViewPager. The adapter builds one HelperFragment
 * per page, passing it a 1-based page index and, on the final page only, a flag that reveals that
 * page's finish button. The back key is swallowed, so it cannot dismiss the guide.
 */
package com.zallevan.officehelper.activity.helper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.zallevan.officehelper.R;

/**
 * 新手引导和助手
 */
public class HelperActivity extends FragmentActivity {
    /**
     * Also sets the adapter's page count, so it must match the number of helperN drawables the
     * fragment looks up.
     */
    private static final int HELPER_IMG_COUNT = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        PagerAdapter pagerAdapter = new HelperPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        SharedPreferences sp = getSharedPreferences("smartofficepreferences",
                MODE_PRIVATE);
        // The flag is written as soon as the guide opens, not when the user finishes it. commit()
        // writes synchronously, so the value is persisted before the pages appear.
        sp.edit().putBoolean("hasShowHelp", true).commit();
    }

    public class HelperPagerAdapter extends FragmentPagerAdapter {
        public HelperPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new HelperFragment();
            Bundle args = new Bundle();
            // Pages are numbered from 1, so position 0 maps to drawable helper1 and position 3
            // maps to helper4.
            args.putInt(HelperFragment.ARG_INT_HELPER_INDEX, position + 1);
            // This holds only for position 3, because 3 + 1 equals HELPER_IMG_COUNT. Every other
            // page leaves the flag absent, which the fragment reads as false.
            if (position + 1 == HELPER_IMG_COUNT) {
                args.putBoolean(HelperFragment.ARG_BOOL_SHOW_BUTTON, true);
            }
            args.putInt(HelperFragment.ARG_INT_HELPER_INDEX, position + 1);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return HELPER_IMG_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so the activity never receives its default
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

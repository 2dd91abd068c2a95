/*
 * Hands the nearby tab's layout, view ids and pages to the shared two-page tab host. Page 0 is
 * nearby orders and page 1 is nearby runners, matching the first and second text tab.
 */
package com.alsavex.yaoyaoclient.business.nearby;

import android.support.v4.app.Fragment;

import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKTabPagerFragment;

/**
 * "附近" tab: nearby orders and nearby runners, two text tabs with a sliding underline over a
 * ViewPager.
 */
public class NearByFragmentActivity extends LKTabPagerFragment {

    public NearByFragmentActivity() {
        super(R.layout.fragment_nearby, R.id.tv_tab_1_near, R.id.tv_tab_2_near, R.id.iv_bottom_line_near, R.id.vPager_near);
    }

    @Override
    protected Fragment[] createPages() {
        return new Fragment[]{new NearByOrderFragment(), new NearByRunnerFragment()};
    }
}

/*
 * Hands this tab's layout and view ids to the shared two-page tab host. The host inflates the
 * layout, wires the tabs and underline, and asks createPages for the pages in order.
 */
package com.alsavex.yaoyaoclient.business.doing;

import android.support.v4.app.Fragment;

import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKTabPagerFragment;

/**
 * "进行中的订单" tab: the user's sent orders and received orders, two text tabs with a sliding
 * underline over a ViewPager.
 */
public class DoingFragmentActivity extends LKTabPagerFragment {

    /**
     * The ids must follow the base constructor's order: layout, first tab, second tab, underline,
     * pager.
     */
    public DoingFragmentActivity() {
        super(R.layout.fragment_doing, R.id.tv_tab_1, R.id.tv_tab_2, R.id.iv_bottom_line, R.id.vPager);
    }

    @Override
    protected Fragment[] createPages() {
        // The sent orders first, then the received ones.
        return new Fragment[]{new MyOrderFragmentActivity(), new MyReceiveFragmentActivity()};
    }
}

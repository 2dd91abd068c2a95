package com.alsavex.yaoyaoclient.business.doing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKBaseFragment;

import java.util.ArrayList;

/**
 * "进行中的订单" tab: the user's sent orders and received orders, two text tabs with a sliding
 * underline over a ViewPager.
 */
public class DoingFragmentActivity extends LKBaseFragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    private TextView tab1, tab2;
    private ImageView bottomLine;
    private ViewPager mPager;
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doing, container, false);
        tab1 = (TextView) view.findViewById(R.id.tv_tab_1);
        tab2 = (TextView) view.findViewById(R.id.tv_tab_2);
        bottomLine = (ImageView) view.findViewById(R.id.iv_bottom_line);
        mPager = (ViewPager) view.findViewById(R.id.vPager);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);

        mFragments.clear();
        // The received list touches its views when it is told it is visible, and the pager tells
        // its first page before that page has a view, so it must not be the first page.
        mFragments.add(new MyOrderFragmentActivity());
        mFragments.add(new MyReceiveFragmentActivity());
        // Pages are children of this fragment, so they live and die with it.
        mPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });
        mPager.addOnPageChangeListener(this);
        onPageSelected(0);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == tab1) {
            mPager.setCurrentItem(0);
        } else if (v == tab2) {
            mPager.setCurrentItem(1);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The underline is one tab wide and follows the finger.
        bottomLine.setTranslationX(bottomLine.getWidth() * (position + positionOffset));
    }

    @Override
    public void onPageSelected(int position) {
        tab1.setTextColor(getResources().getColor(position == 0 ? R.color.nowtheme : R.color.flaggray));
        tab2.setTextColor(getResources().getColor(position == 1 ? R.color.nowtheme : R.color.flaggray));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

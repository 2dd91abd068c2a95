/*
 * A subclass passes its layout and four view ids to the constructor and supplies the pages.
 * onCreateView inflates the layout, finds the views by those ids, builds the pages and attaches
 * them to the pager. Tab clicks move the pager, scrolling moves the underline and page selection
 * recolors the tabs, so all three stay in step whichever one the user touches.
 */
package com.alsavex.yaoyaoclient.common;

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

import java.util.ArrayList;
import java.util.Collections;

/**
 * A home tab of two pages: two text tabs with a sliding underline over a ViewPager. The layout and
 * the ids of its views are the subclass's.
 */
public abstract class LKTabPagerFragment extends LKBaseFragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    /**
     * Only ids are stored here. The views are looked up each time onCreateView runs.
     */
    private final int layoutId, tab1Id, tab2Id, bottomLineId, pagerId;
    private TextView tab1, tab2;
    private ImageView bottomLine;
    private ViewPager mPager;
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    protected LKTabPagerFragment(int layoutId, int tab1Id, int tab2Id, int bottomLineId, int pagerId) {
        this.layoutId = layoutId;
        this.tab1Id = tab1Id;
        this.tab2Id = tab2Id;
        this.bottomLineId = bottomLineId;
        this.pagerId = pagerId;
    }

    /** The first and the second page. */
    protected abstract Fragment[] createPages();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        tab1 = (TextView) view.findViewById(tab1Id);
        tab2 = (TextView) view.findViewById(tab2Id);
        bottomLine = (ImageView) view.findViewById(bottomLineId);
        mPager = (ViewPager) view.findViewById(pagerId);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);

        // mFragments outlives the view when the view is rebuilt, so it is cleared to keep the
        // pages from doubling.
        mFragments.clear();
        Collections.addAll(mFragments, createPages());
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
        // Registered before onPageSelected is called by hand, but the adapter is already set, so
        // both listeners act on the same pager.
        mPager.addOnPageChangeListener(this);
        // Colors the tabs for page 0 at start, since the pager does not report the initial page.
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
        // The selected tab gets the theme color and the other gets gray, so position 1 colors tab2
        // and grays tab1.
        tab1.setTextColor(getResources().getColor(position == 0 ? R.color.nowtheme : R.color.flaggray));
        tab2.setTextColor(getResources().getColor(position == 1 ? R.color.nowtheme : R.color.flaggray));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

/*
 * Keeps a TabHost and a ViewPager in step. Each addTab appends a Fragment to TabsAdapter and a tab
 * whose content is an empty View, so a tab's index and its page index are the same number.
 * Selecting a tab sets the pager page, and selecting a page sets the current tab; each side then
 * passes the event to the optional outside listener. addTab and the other tab methods use views
 * made in onCreateView, so they work only after it has run.
 */
package com.alsavex.yaoyaoclient.widget.tabpage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * TabHost + ViewPager：每个标签一个 Fragment，点标签翻页，翻页时选中对应标签。
 * 标签栏包在 R.id.tab_scroll（HorizontalScrollView）里。
 */
public class TabPagerFragment extends Fragment implements
	TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

	private TabHost mTabHost;
	private ViewPager mViewPager;
	private TabsAdapter mAdapter;
	private TabHost.OnTabChangeListener mOnTabChangeListener;
	private ViewPager.OnPageChangeListener mOnPageChangeListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tabs_pager_fragment, container, false);
		mTabHost = (TabHost) v.findViewById(android.R.id.tabhost);
		// setup() must run before tabs are added, because this TabHost is found in a layout rather
		// than created by a TabActivity.
		mTabHost.setup();
		mViewPager = (ViewPager) v.findViewById(R.id.pager);
		// The child fragment manager ties the page fragments to this fragment's lifecycle.
		mAdapter = new TabsAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mTabHost.setOnTabChangedListener(this);
		mViewPager.addOnPageChangeListener(this);
		return v;
	}

	public void setOnTabChangeListener(TabHost.OnTabChangeListener listener) {
		this.mOnTabChangeListener = listener;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.mOnPageChangeListener = listener;
	}

	public TabHost tabHost() {
		return mTabHost;
	}

	public void addTab(String name, int indicator, Class<?> cls, Bundle bundle) {
		// Fragment.instantiate already sets bundle as the arguments, so null is passed on to avoid
		// setting them again.
		addTab(name, indicator, Fragment.instantiate(getActivity(), cls.getName(), bundle), null);
	}

	/**
	 * indicator 为标签图标的资源 id
	 */
	public void addTab(String name, int indicator, Fragment fragment, Bundle bundle) {
		// Arguments are set only when a bundle is given; otherwise the fragment keeps the ones it
		// has.
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		View tab = LayoutInflater.from(getActivity()).inflate(R.layout.tab_indicator_holo,
				mTabHost.getTabWidget(), false);
		((TextView) tab.findViewById(android.R.id.title)).setText(name);
		((ImageView) tab.findViewById(android.R.id.icon)).setImageResource(indicator);
		// name is the tab tag, and so it is the tabId that onTabChanged receives.
		TabHost.TabSpec spec = mTabHost.newTabSpec(name).setIndicator(tab)
				.setContent(new EmptyTabFactory(getActivity()));
		// The fragment is added and the pager notified before mTabHost.addTab, because adding the
		// first tab makes it current and fires onTabChanged, which sets the pager page; that page
		// must exist by then.
		mAdapter.fragments.add(fragment);
		mAdapter.notifyDataSetChanged();
		mTabHost.addTab(spec);
	}

	public void hideTabWidget() {
		mTabHost.getTabWidget().setVisibility(View.GONE);
	}

	/**
	 * 标签平分屏幕宽度
	 */
	public void setTabAdapterWidth() {
		TabWidget tabWidget = mTabHost.getTabWidget();
		int count = tabWidget.getTabCount();
		// Integer division: 1080 px across 4 tabs gives 270 each, and any remainder is left
		// unused. count must be at least 1, so call this after tabs are added.
		int width = getResources().getDisplayMetrics().widthPixels / count;
		for (int i = 0; i < count; i++) {
			View tab = tabWidget.getChildTabViewAt(i);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
			lp.width = width;
			// A weight of 0 makes LinearLayout use the fixed width instead of sharing leftover
			// space.
			lp.weight = 0;
			tab.setLayoutParams(lp);
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// The tab index, not tabId, picks the page, which relies on tabs and pages being in the
		// same order.
		mViewPager.setCurrentItem(mTabHost.getCurrentTab());
		if (mOnTabChangeListener != null) {
			mOnTabChangeListener.onTabChanged(tabId);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The onTabChanged this triggers sets the pager to the page it already shows, so the
		// back-and-forth stops there.
		mTabHost.setCurrentTab(position);
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	/**
	 * 标签内容由 ViewPager 显示，TabHost 的内容是空 View
	 */
	static class EmptyTabFactory implements TabHost.TabContentFactory {
		private Context mContext;

		EmptyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			// A bare View, since the page content lives in the ViewPager.
			return new View(mContext);
		}
	}

	static class TabsAdapter extends FragmentPagerAdapter {
		/**
		 * Filled directly by addTab; its order is the tab order.
		 */
		List<Fragment> fragments = new ArrayList<Fragment>();

		TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when it has no fragment stored for that
			// position yet.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}

/*
 * Hosts a TabPagerFragment and listens to its tab and page changes so the scrollable tab strip
 * follows the pager. onCreate must run before addTab or onPageSelected, because it sets
 * tabPagerFragment, tabWidget and mHorScrollView. When a page is selected, the strip scrolls to
 * the summed width of the earlier tabs minus the selected tab's width. The current tab tag is
 * saved under "tab" and restored when the activity is recreated.
 */
package com.alsavex.yaoyaoclient.widget.tabpage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;

public class FragmentTabsPagerActivity extends LKTitleBarActivity implements
	TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
	
	private	HorizontalScrollView mHorScrollView;
	private int pageCount;
	private int width;
   protected TabPagerFragment tabPagerFragment;  //Tab
   TabWidget tabWidget;
   
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before findFragmentById, since the fragment is looked up in it;
		// subclasses can override setOnContentView to supply their own layout.
		setOnContentView();
		new Fragment();
		tabPagerFragment = (TabPagerFragment) getSupportFragmentManager().findFragmentById(R.id.viewer);
		tabPagerFragment.setOnTabChangeListener(this);
		tabPagerFragment.setOnPageChangeListener(this);
		if (savedInstanceState != null)
			tabPagerFragment.tabHost().setCurrentTabByTag(
				savedInstanceState.getString("tab"));
		mHorScrollView =(HorizontalScrollView) findViewById(R.id.tab_scroll);  //包裹标签栏的HorizontalScrollView
		tabWidget = tabPagerFragment.tabHost().getTabWidget();
		width = LKHelper.deviceManager().getScreenWidth();
		pageCount = 0;
	}
	
	protected void setOnContentView(){
		super.setContentView(R.layout.tab_pager_fragment);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This is the same "tab" key that onCreate reads back to restore the current tab.
		outState.putString("tab", tabPagerFragment.tabHost().getCurrentTabTag());
	}
	
	/**
	 * Only this overload rejects a null name, and it does not increase pageCount.
	 */
	public void addTab(String name, int indicator,Class<?> class1, Bundle bundle) {
		if(name == null) throw new IllegalArgumentException("title cann't be null!");
		tabPagerFragment.addTab(name, indicator,class1, bundle);
	}

	public void addTab(String name, int indicator, Fragment fragment, Bundle bundle) {
		tabPagerFragment.addTab(name, indicator, fragment, bundle);
		pageCount +=1;
	}

	public void onTabChanged(String tabId) {
	}

	@Override
	public void onPageSelected(int position) {
		// With tabs 100, 120 and 80 px wide and position 2, the sum is 220; subtracting 80 scrolls
		// to 140, so the previous tab stays partly in view.
		int startScrollX = getTabCurWidth(position);
		startScrollX = startScrollX -tabWidget.getChildTabViewAt(position).getWidth();
		mHorScrollView.smoothScrollTo(startScrollX, 0);//标签栏滚动到选中项附近
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
		
	}
	
	public void hideTabWidget(){
		this.tabPagerFragment.hideTabWidget();
	}
	

	public void setTabWidth(){
		this.tabPagerFragment.setTabAdapterWidth();
	}
	
	/**结果就是选中项之前每个单元项的宽度之和***/
	public int getTabCurWidth(int position) {
		// Position 0 returns 0, because the loop never runs.
		int tabCurWidth = 0;
		for (int i = 0; i < position; i++) {
			tabCurWidth = tabCurWidth + tabWidget.getChildTabViewAt(i).getWidth();
		}
		return tabCurWidth;
	}
	
}

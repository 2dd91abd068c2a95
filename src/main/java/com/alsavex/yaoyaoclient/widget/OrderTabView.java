/*
 * A four-tab segmented bar whose tab layouts and titles are its XML children, looked up in
 * onFinishInflate, which also selects tab 1 and makes this view the click handler of every tab.
 * setCurIndex is the one path that changes the selection: it restores the previous tab's normal
 * background and theme text color, highlights the new tab, and notifies TabChangeListener. A
 * static BadgeView is attached to the second tab and updated through setBadge.
 */
package com.alsavex.yaoyaoclient.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.alsavex.yaoyaoclient.R;

public class OrderTabView extends LinearLayout implements View.OnClickListener {

	LinearLayout curLayout;
	TextView curTitle;
	LinearLayout layout1;
	LinearLayout layout2;
	LinearLayout layout3;
	LinearLayout layout4;
	TextView title1,title2,title3,title4,title5;

	/**
	 * -1 means no tab is selected yet, so the setCurIndex(1) call in onFinishInflate takes effect.
	 */
	int curIndex = -1;
	/**
	 * Static, so every instance shares it: each inflation replaces it with a badge on that
	 * instance's second tab, and setBadge updates only the most recently inflated bar.
	 */
	static BadgeView badgeView;

	public OrderTabView(Context context) {
		super(context);
	}

	public OrderTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public OrderTabView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		layout1 = (LinearLayout) findViewById(R.id.tab1);
		layout2 = (LinearLayout) findViewById(R.id.tab2);
		layout3 = (LinearLayout) findViewById(R.id.tab3);
		layout4 = (LinearLayout) findViewById(R.id.tab4);
		badgeView = new BadgeView(getContext());
		badgeView.setTargetView(layout2);
		title1 = (TextView) findViewById(R.id.title1);
		title2 = (TextView) findViewById(R.id.title2);
		title3 = (TextView) findViewById(R.id.title3);
		title4 = (TextView) findViewById(R.id.title4);

		// Runs before any listener can be registered, so selecting the first tab at inflation is
		// not reported to TabChangeListener.
		setCurIndex(1);
		
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
	}

	public static void setBadge(int count) {
		// Before any OrderTabView has been inflated the badge is null and the count is dropped.
		if (badgeView != null) {
			badgeView.setBadgeCount(count);
		}
	}
	
	public interface TabChangeListener{
		void onTabChanged(int index);
	}
	
	TabChangeListener listener;
	public void setTabChangeListener(TabChangeListener listener) {
		this.listener = listener;
	}

	public void set1TitleText(String letfTitleText) {
		title1.setText(letfTitleText);
	}

	public void set2TitleText(String rightTitleText) {
		title2.setText(rightTitleText);
	}

	public void set3TitleText(String letfTitleText) {
		title3.setText(letfTitleText);
	}

	public void set4TitleText(String rightTitleText) {
		title4.setText(rightTitleText);
	}

	public void setCurIndex(int index) {
		// Selecting the tab that is already current does nothing and fires no callback.
		if(curIndex != index){
			if(curTitle != null){
				curTitle.setTextColor(getResources().getColor(R.color.nowtheme));
			}

			if (curLayout != null) {
				// Backgrounds depend on position: tab 1 uses the left shape, tabs 2 and 3 the
				// center shape, tab 4 the right shape.
				switch (curIndex) {
				case 1:
					layout1.setBackgroundResource(R.drawable.tab_left_normal);
					break;
				case 2:
					layout2.setBackgroundResource(R.drawable.tab_center_normal);
					break;
				case 3:
					layout3.setBackgroundResource(R.drawable.tab_center_normal);
					break;
				case 4:
					layout4.setBackgroundResource(R.drawable.tab_right_normal);
					break;
				}
			}
			curIndex = index;
			// An index outside 1 to 4 still updates curIndex and resets the old tab, but
			// highlights nothing and leaves curLayout and curTitle on the old tab; going from 2 to
			// 7 resets tab 2 and reports 7 to the listener.
			switch (index) {
			case 1:
				layout1.setBackgroundResource(R.drawable.tab_left_press);
				title1.setTextColor(Color.WHITE);
				curLayout = layout1;
				curTitle = title1;
				break;
			case 2:
				layout2.setBackgroundResource(R.drawable.tab_center_press);
				title2.setTextColor(Color.WHITE);
				curLayout = layout2;
				curTitle = title2;
				break;
			case 3:
				layout3.setBackgroundResource(R.drawable.tab_center_press);
				title3.setTextColor(Color.WHITE);
				curLayout = layout3;
				curTitle = title3;
				break;
			case 4:
				layout4.setBackgroundResource(R.drawable.tab_right_press);
				title4.setTextColor(Color.WHITE);
				curLayout = layout4;
				curTitle = title4;
				break;
			}

			if(listener!=null){
				listener.onTabChanged(curIndex);
			}
		}
	}

	public int getCurrentIndex() {
		return curIndex;
	}

	@Override
	public void onClick(View v) {
		if (v == layout1) {
			if (curIndex != 1) {
				setCurIndex(1);
			}

		} else if (v == layout2) {
			if (curIndex != 2) {
				setCurIndex(2);
			}
		} else if (v == layout3) {
			if (curIndex != 3) {
				setCurIndex(3);
			}
		} else if (v == layout4) {
			if (curIndex != 4) {
				setCurIndex(4);
			}
		}
	}

}

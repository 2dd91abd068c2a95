/*
 * Adapter for the first-level list of the filter popup. Each row is the item_receive TextView, and
 * the row at selectItem is tinted with the theme color while every other row is black.
 */
package com.alsavex.yaoyaoclient.business.getorder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.R;

import java.util.List;

/**
 * 筛选弹窗的一级列表。选中项（开始时为与 flagName 相同的项）用主题色显示。
 */
public class MyAdapter extends ArrayAdapter<String> {

	private int selectItem;

	public MyAdapter(Context context, List<String> list, String flagName) {
		super(context, R.layout.item_receive, list);
		// indexOf gives -1 when flagName is not in the list, so then no row starts highlighted.
		this.selectItem = list.indexOf(flagName);
	}

	/**
	 * Only stores the index, so the caller must call notifyDataSetChanged for the colors to
	 * change.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setTextColor(getContext().getResources().getColor(
				position == selectItem ? R.color.nowtheme : R.color.black));
		return tv;
	}
}

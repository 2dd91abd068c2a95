/*
 * Second-level list of the filter popup: plain text rows in the same item_receive layout as the
 * first level, with no highlighted row.
 */
package com.alsavex.yaoyaoclient.business.getorder;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.alsavex.yaoyaoclient.R;

/**
 * 筛选弹窗的二级列表
 */
public class SubAdapter extends ArrayAdapter<String> {

	public SubAdapter(Context context, String[] items) {
		super(context, R.layout.item_receive, items);
	}
}

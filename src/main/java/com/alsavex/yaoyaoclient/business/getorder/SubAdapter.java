package com.alsavex.yaoyaoclient.business.getorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.R;

/**
 * 筛选弹窗的二级列表
 */
public class SubAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mItems;

	public SubAdapter(Context context, String[] items) {
		this.mContext = context;
		this.mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_receive, parent, false);
		}
		tv.setText(mItems[position]);
		return tv;
	}
}

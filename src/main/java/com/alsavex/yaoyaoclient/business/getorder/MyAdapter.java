package com.alsavex.yaoyaoclient.business.getorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.R;

import java.util.List;

/**
 * 筛选弹窗的一级列表。选中项（开始时为与 flagName 相同的项）用主题色显示。
 */
public class MyAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mList;
	private int selectItem;

	public MyAdapter(Context context, List<String> list, String flagName) {
		this.mContext = context;
		this.mList = list;
		this.selectItem = list.indexOf(flagName);
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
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
		tv.setText(mList.get(position));
		tv.setTextColor(mContext.getResources().getColor(
				position == selectItem ? R.color.nowtheme : R.color.black));
		return tv;
	}
}

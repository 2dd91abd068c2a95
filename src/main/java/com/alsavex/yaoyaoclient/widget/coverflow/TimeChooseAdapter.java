package com.alsavex.yaoyaoclient.widget.coverflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.R;

import java.util.List;

/**
 * 小费/时间选择的适配器，一个字符串一项。
 */
public class TimeChooseAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mList;

	public TimeChooseAdapter(Context context, List<String> list) {
		this.mContext = context;
		this.mList = list;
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
			tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.time_ite, parent, false);
		}
		tv.setText(mList.get(position));
		return tv;
	}
}

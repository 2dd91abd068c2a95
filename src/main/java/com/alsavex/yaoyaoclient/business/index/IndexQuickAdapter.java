/*
 * A grid adapter for shop entries that shows each entry's icon and name. It uses a view holder
 * stored in the view's tag, so recycled cells skip the findViewById lookups.
 */
package com.alsavex.yaoyaoclient.business.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvonia.network.VolleyImageLoader;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.application.LKApplication;
import com.alsavex.yaoyaoclient.data.IndexInfo;
import com.alsavex.yaoyaoclient.widget.LKNetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class IndexQuickAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<IndexInfo.Quick> mlist;

	public IndexQuickAdapter(Context mContext, List<IndexInfo.Quick> list) {
		super();
		this.mContext = mContext;
		// The cast requires the caller to pass an ArrayList; any other List implementation throws
		// ClassCastException here.
		this.mlist = (ArrayList<IndexInfo.Quick>) list;
	}

	private class CategoryViewHolder {
		public LKNetworkImageView quick_img;
		public TextView quick_name;
	}

	@Override
	public int getCount() {
		// A null or empty list both yield 0, so getItem is never asked for a position in a missing
		// list.
		return mlist != null && mlist.size() != 0 ? mlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder holder;
		// A fresh cell is inflated and tagged with its holder; a recycled cell gets its holder
		// back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_index_gridview, parent, false);
			holder = new CategoryViewHolder();

			holder.quick_img = (LKNetworkImageView) convertView
					.findViewById(R.id.quick_img);
			holder.quick_name = (TextView) convertView
					.findViewById(R.id.quick_name);
			convertView.setTag(holder);

		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}
		IndexInfo.Quick cate = (IndexInfo.Quick) getItem(position);

		// Icon and name are set on every bind, so a recycled cell always replaces the previous
		// entry's content.
		holder.quick_img.setImageUrl(cate.app_icon, VolleyImageLoader
				.imageLoader(LKApplication.instance()));
		holder.quick_name.setText(cate.app_name);

		return convertView;
	}
}

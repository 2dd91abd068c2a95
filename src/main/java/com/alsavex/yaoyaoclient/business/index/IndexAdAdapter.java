/*
 * Supplies one banner image per ad to a scrolling banner. Each image's height is derived from the
 * screen width. A click opens either an activity detail screen or a web page, chosen by the ad's
 * actcode. getItem and getItemId return fixed placeholders, so ad data is reached only through the
 * list captured at construction.
 */
package com.alsavex.yaoyaoclient.business.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.data.IndexInfo;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.widget.LKNetworkImageView;

import java.util.List;

/**
 * 首页广告图的适配器
 */
public class IndexAdAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The list is held by reference, so getCount follows its current size; a null list counts as
	 * 0.
	 */
	private List<IndexInfo.Ad> mList;

	public IndexAdAdapter(Context context, List<IndexInfo.Ad> list) {
		this.mContext = context;
		this.mList = list;
	}

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A new view is inflated on every call and convertView is never reused, which the SuppressLint
	 * annotation accepts.
	 */
	@SuppressLint("ViewHolder")
	public View getView(final int position, View convertView, ViewGroup parent) {
		LKNetworkImageView v = (LKNetworkImageView) LayoutInflater.from(mContext)
				.inflate(R.layout.item_adimage, parent, false);
		// 设置成默认图片
		v.setDefaultImageResId(R.drawable.icon_def);
		// 设置图片地址
		v.setUrl(mList.get(position).material);
		// The height is the screen width divided by 2.7, truncated to an int. For example, a
		// 1080-pixel width gives 400 and 720 gives 266.
		Integer height = (int) (LKHelper.deviceManager().getScreenWidth() / 2.7);
		// 设置高宽
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				height);
		v.setLayoutParams(params);
		final int pos = position;
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//1代表活动
				if ("1".equals(mList.get(pos).actcode)) {
					Intent in = LKIntentFactory.geneHelpToDoDetailBuilder().setType(mList.get(pos).title).setActivityId(mList.get(pos).id).build();
					mContext.startActivity(in);
					
				//2代表是网页
				}else if("2".equals(mList.get(pos).actcode)){
					// An empty or null querycode falls back to a fixed download page. Any actcode
					// other than "1" or "2" makes the click do nothing.
					Intent i = LKIntentFactory.geneWebIntentBuilder().setUrl(TextUtils.isEmpty(mList.get(pos).querycode)?"http://www.app-site.example/shareapp/download.htm":mList.get(pos).querycode).build();
					mContext.startActivity(i);
				}
			}
		});

		return v;
	}
}

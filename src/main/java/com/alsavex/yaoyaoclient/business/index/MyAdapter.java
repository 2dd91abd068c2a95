/*
 * Adapter that shows a list of Runner records as checkable rows, each with avatar, gender icon,
 * name, level, online status, distance, star rating and title tags. The constructor stores the
 * list and resets a static position-to-Boolean map, setting every row to false. getView reuses
 * inflated rows through a ViewHolder kept in the view's tag and sets each CheckBox from that map.
 * Because the map is static and exposed through getIsSelected and setIsSelected, other code can
 * read or replace the checked state without holding the adapter.
 */
package com.alsavex.yaoyaoclient.business.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elvonia.network.VolleyImageLoader;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.application.LKApplication;
import com.alsavex.yaoyaoclient.business.nearby.NearByRunnerItem;
import com.alsavex.yaoyaoclient.data.Runner;
import com.alsavex.yaoyaoclient.widget.AddWordView;
import com.alsavex.yaoyaoclient.widget.LKNetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAdapter extends BaseAdapter {
	// 上下文
	private Context context;
	// 该ListView数据源
	private ArrayList<Runner> list;
	/**
	 * 用来导入布局
	 */
	private LayoutInflater inflater = null;
	private String mIds;
	/**
	 * 用来控制CheckBox的选中状况
	 */
	private static HashMap<Integer, Boolean> isSelected;

	// 构造方法
	public MyAdapter(ArrayList<Runner> list, Context context, String ids) {
		this.context = context;
		this.list = list;
		this.mIds = ids;
		inflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据
		if (list != null && list.size() > 0) {
			initDate();
		}

	}

	// 初始化isSelected的数据
	private void initDate() {
		// Gives every position an explicit false so getView can unbox the value for setChecked.
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	@Override
	public int getCount() {
		// Returns 0 for a null list, so an adapter built without data draws no rows.
		return list == null || list.size() == 0 ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 绑定根布局
		ViewHolder holder;
		{
			// Only a fresh inflation looks up child views; recycled rows take the holder stored by
			// setTag below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_nearby_runner,
						null);

				holder.ll = (LinearLayout) convertView
						.findViewById(R.id.runner_content);
				holder.mcb = (CheckBox) convertView
						.findViewById(R.id.runner_check);
				holder.tou = (LKNetworkImageView) convertView
						.findViewById(R.id.runner_toux);
				holder.tou.setDefaultImageResId(R.drawable.icon_lancher);
				holder.sex = (ImageView) convertView
						.findViewById(R.id.runner_sex);
				holder.name = (TextView) convertView
						.findViewById(R.id.runner_name);
				holder.juli = (TextView) convertView
						.findViewById(R.id.runner_juli);
				holder.lv = (TextView) convertView.findViewById(R.id.runner_lv);
				holder.isin = (TextView) convertView
						.findViewById(R.id.runner_isin);
				holder.bar = (RatingBar) convertView
						.findViewById(R.id.runner_details_star1);

				holder.tag1 = (AddWordView) convertView
						.findViewById(R.id.runner_tags1);
				holder.details = (Button) convertView
						.findViewById(R.id.runner_det);
				holder.collect = (Button) convertView
						.findViewById(R.id.runner_col);

				holder.button_ll = (LinearLayout) convertView
						.findViewById(R.id.button_ll);
				holder.tags = (LinearLayout) convertView
						.findViewById(R.id.tag_content);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		}
		// Clearing first matters because recycled rows still hold the tags of the runner they last
		// showed.
		holder.tag1.removeAllViews();
		if (list.get(position).titles.size() > 0) {

			// The row's tags are replaced by one TextView per title each time it is bound.
			holder.tag1.setVisibility(View.VISIBLE);
			for (int i = 0; i < list.get(position).titles.size(); i++) {
				TextView textview = new TextView(context);
				textview.setBackground(context.getResources().getDrawable(
						R.drawable.bg_tag1));
				textview.setText(list.get(position).titles.get(i).title_name);
				holder.tag1.addView(textview);
			}
		} else
			holder.tag1.setVisibility(View.GONE);
		holder.tags.setVisibility(View.GONE);
		// The score string becomes the number of stars, e.g. "4" gives four; a non-numeric score
		// throws NumberFormatException.
		holder.bar.setNumStars(Integer.valueOf(list.get(position).score));
		holder.tou.setImageUrl(list.get(position).head,
				VolleyImageLoader.imageLoader(LKApplication.instance()));
		// Only gender "1" gets the man icon; any other value, including null, falls through to the
		// woman icon.
		if ("1".equals(list.get(position).gender))
			holder.sex.setImageDrawable(context.getResources().getDrawable(
					R.drawable.man));
		else
			holder.sex.setImageDrawable(context.getResources().getDrawable(
					R.drawable.woman));
		holder.name.setText(list.get(position).nick_name);
		holder.lv.setText("LV" + list.get(position).rank);
		// Status "1" reads as online; every other value shows offline text drawn in gray.
		if ("1".equals(list.get(position).work_status)) {
			holder.isin.setText("当前在线");
		} else {
			holder.isin.setText("当前离线");
			holder.isin.setTextColor(context.getResources().getColor(
					R.color.gray));
		}
		// The button row is hidden and the checkbox shown, so rows here act as a selection list.
		holder.button_ll.setVisibility(View.GONE);
		holder.juli.setText("距离您：" + list.get(position).range + "KM");
		holder.mcb.setVisibility(View.VISIBLE);
		// Reads the shared map, so a row redrawn after scrolling keeps the state stored for its
		// position.
		holder.mcb.setChecked(getIsSelected().get(position));
		return convertView;

	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		MyAdapter.isSelected = isSelected;
	}

	/**
	 * 静态类，防止内部类泄露内存
	 * 
	 */
	public static class ViewHolder {
		private LinearLayout ll;
		private LinearLayout button_ll, tags;
		private LKNetworkImageView tou;
		private ImageView sex;
		private TextView name;
		private TextView juli;
		private TextView lv;
		private TextView isin;
		private RatingBar bar;
		private AddWordView tag1;
		private Button details;
		private Button collect;
		private NearByRunnerItem.RunnerActonListener mListener;
		CheckBox mcb;
		private Runner mrunner;
	}
}

/*
 * Base adapter for lists that mix data rows with one loading, empty or retry status row.
 * getItemViewType asks the subclass's getItem for each position and maps the three status markers
 * to types 1 to 3; any other object is a data row of type 0. The three helper methods build status
 * row views from scratch on every call and never reuse a convertView. Clicks on those rows go to
 * the callback passed in.
 */
package com.alsavex.yaoyaoclient.common;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.R;

/**
 * 列表适配器基类。getItem 返回行的类型：DATA 为数据行，LOADING / EMPTY / RETRY 为状态行。
 * Status rows have their own view types, so a recycled convertView handed to a data row is always
 * a data row.
 */
public abstract class ListAdapter extends BaseAdapter {

	/**
	 * Markers are compared by identity (==) in getItemViewType, so only these exact instances mark
	 * a status row; DATA and any other object map to type 0.
	 */
	public static final Object DATA = new Object();
	public static final Object LOADING = new Object();
	public static final Object EMPTY = new Object();
	public static final Object RETRY = new Object();

	public interface IEmptyClick {
		void onEmptyClick();
	}

	public interface IRetry {
		void retry();
	}

	@Override
	public int getViewTypeCount() {
		// Must stay one above the largest type getItemViewType returns (3), because ListView keeps
		// recycled views per type in 0 to count minus 1.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// Identity check: an equal but different object counts as data. Example: getItem returning
		// LOADING gives type 1, a data object gives 0.
		Object item = getItem(position);
		if (item == LOADING) {
			return 1;
		} else if (item == EMPTY) {
			return 2;
		} else if (item == RETRY) {
			return 3;
		}
		return 0;
	}

	/**
	 * 加载中条目
	 */
	public View getLoadingItem(ViewGroup parent, String msg) {
		// Inflated fresh on each call with attachToRoot false, so the parent's LayoutParams apply
		// and nothing is recycled.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
		((TextView) v.findViewById(R.id.text)).setText(msg);
		return v;
	}

	/**
	 * 空状态条目。btnText 为空时不显示按钮，按钮点击回调 onEmptyClick。
	 */
	public View getEmptyItem(ViewGroup parent, String msg, int resId, String btnText, final IEmptyClick click) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty, parent, false);
		((ImageView) v.findViewById(R.id.icon)).setImageResource(resId);
		((TextView) v.findViewById(R.id.text)).setText(msg);
		Button button = (Button) v.findViewById(R.id.button);
		// TextUtils.isEmpty treats null and zero length alike, and either one hides the button.
		if (TextUtils.isEmpty(btnText)) {
			button.setVisibility(View.GONE);
		} else {
			button.setText(btnText);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A null callback leaves the button visible, but a tap then does nothing.
					if (click != null) {
						click.onEmptyClick();
					}
				}
			});
		}
		return v;
	}

	/**
	 * 失败重试条目，点击整行回调 retry。
	 */
	public View getRetryItem(ViewGroup parent, String msg, final IRetry retry) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_retry, parent, false);
		((TextView) v.findViewById(R.id.text)).setText(msg);
		// The listener sits on the whole row view, so a tap anywhere on the row retries.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (retry != null) {
					retry.retry();
				}
			}
		});
		return v;
	}
}

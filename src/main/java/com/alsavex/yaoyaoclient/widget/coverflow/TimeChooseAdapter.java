/*
 * ArrayAdapter of strings that shows each string in one time_ite row.
 */
package com.alsavex.yaoyaoclient.widget.coverflow;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.alsavex.yaoyaoclient.R;

import java.util.List;

/**
 * 小费/时间选择的适配器，一个字符串一项。
 */
public class TimeChooseAdapter extends ArrayAdapter<String> {

	public TimeChooseAdapter(Context context, List<String> list) {
		// No text view id is passed, so the root of time_ite must be a TextView.
		super(context, R.layout.time_ite, list);
	}
}

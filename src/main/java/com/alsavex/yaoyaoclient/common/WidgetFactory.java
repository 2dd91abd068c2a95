/*
 * Inflates a title-bar text view from one of two layouts and sets its text when text is given. The
 * two methods differ only in the layout resource.
 */
package com.alsavex.yaoyaoclient.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.R;

public class WidgetFactory {

	public static TextView createTitleText(Context context, String text) {
		// Inflated without a parent, so the layout root's layout_ attributes are not applied until
		// the view is added to a container.
		TextView view = (TextView)LayoutInflater.from(context).inflate(R.layout.titlebar_right_text, null, false);
		
		// Null or empty text keeps whatever text the layout defines.
		if(!TextUtils.isEmpty(text)) {
			view.setText(text);
		}

		return view;
	}

	public static TextView createMyTitleText(Context context, String text) {
		TextView view = (TextView)LayoutInflater.from(context).inflate(R.layout.my_titlebar_right_text, null, false);
		
		if(!TextUtils.isEmpty(text)) {
			view.setText(text);
		}

		return view;
	}
}

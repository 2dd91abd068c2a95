/*
 * Loading dialog built in its constructor from progress_dialog. It starts the frame animation set
 * as the image background and shows the title text below it, hiding that text when the title is
 * null or empty. A touch outside the dialog does not close it.
 */
package com.alsavex.yaoyaoclient.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.R;

/**
 * 加载中对话框：帧动画加一行提示文字，文字为空时不显示
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String title, int animRes, int themeRes) {
		super(context, themeRes);
		setContentView(R.layout.progress_dialog);
		setCanceledOnTouchOutside(false);
		ImageView loading = (ImageView) findViewById(R.id.loadingIv);
		loading.setBackgroundResource(animRes);
		((AnimationDrawable) loading.getBackground()).start();
		TextView text = (TextView) findViewById(R.id.loadingTv);
		text.setText(title);
		text.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}
}

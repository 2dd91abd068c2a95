/*
 * A title-only dialog built on ProgressDialog: onCreate inflates dialog_notice and shows the
 * stored title, or the default when it is empty. The left button closes the dialog, while the
 * right button only calls MyNoticeDialogListener.ensure, so the listener decides whether the
 * dialog closes.
 */
package com.alsavex.yaoyaoclient.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.R;

public class NoticeDialog extends ProgressDialog {
	private MyNoticeDialogListener mListener;
	private Context mContext;
	private TextView title;
	private Button left;
	private String mTitleText;
	private Button right;

	/**
	 * This constructor leaves the title null, so the default title is shown.
	 */
	public NoticeDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews(mTitleText);
	}

	public NoticeDialog(Context context,String mTitleText) {
		super(context);
		this.mContext = context;
		this.mTitleText = mTitleText;
		this.setCanceledOnTouchOutside(true);
	}

	public void setMyNoticeDialogListener(MyNoticeDialogListener listener) {
		this.mListener = listener;
	}

	public interface MyNoticeDialogListener {
		void ensure();
	}

	private void initViews(String title) {
		this.setContentView(R.layout.dialog_notice);
		this.title = (TextView) findViewById(R.id.noticedialog_title);
		left = (Button) findViewById(R.id.noticebtn_left);
		right = (Button) findViewById(R.id.noticebtn_right);

		this.title.setText(!TextUtils.isEmpty(title)?title :"温馨提示");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// cancel() invokes any cancel listener as well as closing the dialog.
				NoticeDialog.this.cancel();
				NoticeDialog.this.dismiss();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a listener the right button does nothing.
				if (null != mListener) {
					mListener.ensure();
				}
			}
		});
	}
}

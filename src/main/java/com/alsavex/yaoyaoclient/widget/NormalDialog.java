/*
 * A two-button confirmation dialog built on ProgressDialog: the five-argument constructor stores
 * the title, body and button texts, and onCreate inflates dialog_normol and fills them in, using
 * defaults for blank values. Button clicks go to MyDialogListener, which is read at click time, so
 * it may be set before or after show; neither button closes the dialog itself.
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

public class NormalDialog extends ProgressDialog {
	private MyDialogListener mListener;
	private Context mContext;
	private TextView title;
	private TextView content;
	private Button left;
	private String mTitleText;
	private String mContentText;
	private String mLeftText;
	private String mRightText;
	private Button right;

	/**
	 * With this constructor all texts stay null, so the dialog shows the default title and button
	 * labels and hides the body.
	 */
	public NormalDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews(mTitleText,mContentText,mLeftText,mRightText);
	}

	public NormalDialog(Context context,String mTitleText,String mContentText,String mLeftText,String mRightText) {
		super(context);
		this.mContext = context;
		this.mTitleText = mTitleText;
		this.mContentText = mContentText;
		this.mLeftText = mLeftText;
		this.mRightText = mRightText;
		// Touching outside the dialog cancels it.
		this.setCanceledOnTouchOutside(true);
	}

	public void setMyDialogListener(MyDialogListener listener) {
		this.mListener = listener;
	}

	public interface MyDialogListener {
		void leftFuncation();

		void rightFuncation();
	}

	private void initViews(String title,String content,String leftString,String rightString) {
		this.setContentView(R.layout.dialog_normol);
		this.title = (TextView) findViewById(R.id.dialog_title);
		this.content = (TextView) findViewById(R.id.dialog_content);
		left = (Button) findViewById(R.id.btn_left);
		right = (Button) findViewById(R.id.btn_right);

		this.title.setText(!TextUtils.isEmpty(title)?title :"温馨提示");
		if (TextUtils.isEmpty(content)) {
			this.content.setVisibility(View.GONE);
		} else {
			// Non-empty body text is prefixed with two full-width spaces, indenting its first
			// line; empty or null text hides the body view instead.
			this.content.setText("　　" + content);
		}
		this.left.setText(!TextUtils.isEmpty(leftString)?leftString :"取消");
		this.right.setText(!TextUtils.isEmpty(rightString)?rightString :"确定");

		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener != null) {
					mListener.leftFuncation();
				}
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener != null) {
					mListener.rightFuncation();
				}
			}
		});
	}
}

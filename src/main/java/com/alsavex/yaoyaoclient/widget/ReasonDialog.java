/*
 * A dialog asking for a text reason tied to a task id: onCreate inflates dialog_reason, sets the
 * given title and input hint, and wires the buttons. The left button closes the dialog; the right
 * one passes the trimmed input and the stored task id to MyReasonDialogListener.ensure without
 * closing it, leaving that to the listener.
 */
package com.alsavex.yaoyaoclient.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.R;

public class ReasonDialog extends ProgressDialog {
	private MyReasonDialogListener mListener;
	private Context mContext;
	private TextView titleTV;
	private Button left;
	private String title;
	private Button right;
	private EditText myText;
	private String hint;
	private String taskid;

	/**
	 * Title and hint are shown exactly as given, with no default text when they are null or empty.
	 */
	public ReasonDialog(Context context,String taskid,String title,String hint) {
		super(context);
		this.mContext = context;
		this.taskid = taskid;
		this.title = title;
		this.hint = hint;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	public void setReasonDialogListener(MyReasonDialogListener listener) {
		this.mListener = listener;
	}

	public interface MyReasonDialogListener {
		void ensure(String reason,String taskid);
	}

	private void initViews() {
		this.setContentView(R.layout.dialog_reason);
		this.titleTV = (TextView) findViewById(R.id.dialog_title);
		titleTV.setText(title);
		left = (Button) findViewById(R.id.reasonbtn_left);
		right = (Button) findViewById(R.id.reasonbtn_right);
		myText = (EditText) findViewById(R.id.reasondialog_content);
		myText.setHint(hint);

		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReasonDialog.this.cancel();
				ReasonDialog.this.dismiss();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (null != mListener) {
					// Because of the trim, input made only of spaces reaches the listener as "".
					mListener.ensure(myText.getText().toString().trim(),ReasonDialog.this.taskid);
				}
			}
		});
	}
}

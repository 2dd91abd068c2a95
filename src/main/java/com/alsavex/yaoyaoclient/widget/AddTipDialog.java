/*
 * Shows a dialog holding a whole-number amount that the minus and plus icons step down and up,
 * never below 1. The confirm button passes the amount, read back from its text view, to the
 * registered listener, and the cancel button closes the dialog. The views are wired in onCreate,
 * so the buttons only work once the dialog has been shown.
 */
package com.alsavex.yaoyaoclient.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.R;

public class AddTipDialog extends ProgressDialog {
	
	private MyAddDialogListener mListener;
	private ImageView left, right;
	private Button left_, right_;
	private Context mContext;
	private TextView myText;
	
	/**
	 * Current amount; starts at 1 and is copied into myText after every change, and that text is
	 * what the confirm button reads.
	 */
	private int money = 1;
	
	public interface MyAddDialogListener {
        public void ensure(String info_id);
    }

	public AddTipDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	public void setAddDialogListener(final MyAddDialogListener listener) {
		this.mListener = listener;
	}

	private void initViews() {

		setContentView(R.layout.dialog_addtip);
		left = (ImageView)findViewById(R.id.addtip_);
		right = (ImageView)findViewById(R.id.addtip_add);
		left_ = (Button)findViewById(R.id.addtip_cancle);
		right_ = (Button)findViewById(R.id.addtip_ensure);
		myText = (TextView)findViewById(R.id.addtip_money);
		
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Keeps the amount at 1 or more: from 3 a click gives 2, while at 1 it stays 1 and
				// the text is rewritten with 1.
				if (money > 1) {
					money --;
					myText.setText(money+"");
				} else {
					money = 1;
					myText.setText(money+"");
				}
				
			}
		});
		
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				money ++;
				myText.setText(money+"");
				
			}
		});

		right_.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands over the displayed amount as a string and does not dismiss the dialog
				// itself.
				if (mListener!=null) {
					mListener.ensure(myText.getText().toString().trim()+"");
				}
				
			}
		});
		
		left_.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				cancel();
			}
		});
		
	}

}

/*
 * Shows a list of strings in a FancyCoverFlow carousel and returns the one the user settles on.
 * setDataSource must run before any selection or submit. It installs the adapter, the carousel
 * settings and a selection listener that copies the selected string into the header label. Submit
 * looks up the selected position in the same list, writes the string to the caller's text view and
 * callback when set, and closes the popup given to registController; cancel only closes it.
 */
package com.alsavex.yaoyaoclient.widget.coverflow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.R;

import java.util.List;

public class TimeChooseWidget extends LinearLayout implements
        View.OnClickListener {

	private TextView btn_cancle, btn_submit, tv_time;
	private LinearLayout li_container;
	private HorizontalScrollView hs_container;
	private FancyCoverFlow cf_time_choose;
	private PopupWindow _pw;
	private TextView _showView;
	private List<String> dataSource;
	private TipCallBack _tipCallBack;

	@SuppressLint("NewApi")
	public TimeChooseWidget(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		init();
	}
	
	public TimeChooseWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TimeChooseWidget(Context context,TextView textView) {
		super(context);
		this._showView = textView;
		init();
	}

	/**
	 * Only wires the buttons; the carousel stays empty until setDataSource.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.time_choose_view,
				this);
		tv_time = (TextView) findViewById(R.id.tv_time);
		btn_cancle = (TextView) findViewById(R.id.btn_cancle);
		btn_submit = (TextView) findViewById(R.id.btn_submit);
		cf_time_choose = (FancyCoverFlow) findViewById(R.id.cf_time_choose);

		btn_submit.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
	}
	
	public void setDataSource(List<String> dataSource){
		this.dataSource = dataSource;
		cf_time_choose.setAdapter(new TimeChooseAdapter(getContext(), dataSource));
		cf_time_choose.setMaxRotation(50);
		cf_time_choose.setGravity(Gravity.CENTER_VERTICAL);
		cf_time_choose.setActionDistance(Integer.MAX_VALUE);
		cf_time_choose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Reads the carousel's selected position to index dataSource for the header label.
				tv_time.setText(dataSource.get(cf_time_choose.getSelectedItemPosition()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}
	
	/**
	 * Same setup as the one-argument overload, plus the callback used on submit; the one-argument
	 * form leaves any earlier callback in place.
	 */
	public void setDataSource(List<String> dataSource, TipCallBack tipCallBack){
		this.dataSource = dataSource;
		this._tipCallBack = tipCallBack;
		cf_time_choose.setAdapter(new TimeChooseAdapter(getContext(), dataSource));
		cf_time_choose.setMaxRotation(50);
		cf_time_choose.setGravity(Gravity.CENTER_VERTICAL);
		cf_time_choose.setActionDistance(Integer.MAX_VALUE);
		cf_time_choose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				tv_time.setText(dataSource.get(cf_time_choose.getSelectedItemPosition()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}


	/**
	 * 控制取消确认事件
	 * 
	 * @param pw
	 */
	public void registController(PopupWindow pw) {
		this._pw = pw;
	}

	/**
	 * 退出当前窗口
	 */
	private void dismiss() {
		// Checks isShowing so repeated cancel or submit does not dismiss twice.
		if (_pw != null && _pw.isShowing()) {
			_pw.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_cancle) {
			dismiss();
		} else if (id == R.id.btn_submit) {
			// Needs a non-empty list with a selected item, since the selected position indexes
			// dataSource directly.
			if (_showView != null) {
				_showView.setText(dataSource.get(cf_time_choose.getSelectedItemPosition()));
			}
			if(_tipCallBack != null){
				_tipCallBack.callBack(dataSource.get(cf_time_choose.getSelectedItemPosition()));
			}
			dismiss();
		}
	}

	/**
	 * 状态回调接口，选中值处理
	 * 
	 */
	public static interface TipCallBack {
		public void callBack(String value);
	}

}

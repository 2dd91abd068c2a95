/*
 * Presents a two-column chooser for a day and a time of that day, both taken from the TimeData
 * list, inflated into this layout. Moving the day picker reloads the time picker with that day's
 * times and resets it to the first one; every change rebuilds the chosen "day time" text. Submit
 * writes that text to the given text view and to the callback, then closes the popup registered
 * with registController; cancel only closes it.
 */
package com.alsavex.yaoyaoclient.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvonia.common.Log;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.data.TimeData;
import com.alsavex.yaoyaoclient.widget.coverflow.FancyCoverFlow;

import java.util.ArrayList;
import java.util.List;

public class HopeTimeDialog extends LinearLayout implements View.OnClickListener ,NumberPicker.OnValueChangeListener{
	
	private TextView btn_cancle, btn_submit,tv_time;
	private FancyCoverFlow cf_time_choose;
	
	private PopupWindow _pw;
	private TipCallBack _tipCallBack;
	private TextView _showView;
	private TimeData mdata;
	
	/**
	 * Copy of the day list from mdata; each entry carries a display name and its own list of
	 * times.
	 */
	private List<TimeData.TimeList> mAvailableDates = new ArrayList<TimeData.TimeList>();

	private NumberPicker mDayPicker, mTimePicker;
	
	private int mCurrentSelectedDayIndex = 0;
	private int mCurrentSelectedTimeIndex = 0;
	
	
	/**
	 * Last chosen day and time texts; they start at the first day and its first time, so a submit
	 * without touching the pickers yields those.
	 */
	private String day_, time_;

	public HopeTimeDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public HopeTimeDialog(Context context, TextView showView, TimeData data) {
		super(context);
		_showView = showView;
		mdata = data;
		init();
		
	}
	
	@SuppressLint("NewApi")
	public HopeTimeDialog(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public HopeTimeDialog(Context context, TextView showView) {
		super(context);
		_showView = showView;
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.time_choose_time,
				this);
		// Needs mdata with at least one day, and a first day with at least one time, since both
		// first entries are read below.
		mAvailableDates.addAll(mdata.list);
		
		tv_time = (TextView) findViewById(R.id.tv_time);
		
		btn_cancle = (TextView) findViewById(R.id.btn_cancle);
		btn_submit = (TextView) findViewById(R.id.btn_submit);
		cf_time_choose = (FancyCoverFlow) findViewById(R.id.cf_time_choose);
		
		
		
		btn_submit.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
		
		mDayPicker = (NumberPicker)findViewById(R.id.day);
		mTimePicker = (NumberPicker) findViewById(R.id.time);
		
		mDayPicker.setOnValueChangedListener(this);
		mTimePicker.setOnValueChangedListener(this);
		
		day_=getDisplayDays(mAvailableDates)[0];
				time_=getDisplayTimes(0, mAvailableDates)[0];
	
		refreshViews();
	}
	
	private void getContet(){
		day_=getDisplayDays(mAvailableDates)[mCurrentSelectedDayIndex];
		time_=getDisplayTimes(mCurrentSelectedDayIndex, mAvailableDates)[mCurrentSelectedTimeIndex];
		tv_time.setText(day_+" "+time_);
	}

	public void registController(PopupWindow pw) {
		_pw = pw;
	}
	
	/**
	 * Acts only when a popup was registered and is showing.
	 */
	private void dismiss(){
		if (_pw != null && _pw.isShowing()) {
			_pw.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle:
			dismiss();
			break;
		case R.id.btn_submit:
			if (_showView != null) {
				_showView.setText(day_+" "+time_);
			}
			
			if (_tipCallBack!=null) {
				_tipCallBack.callBack(day_+" "+time_);
			}
			dismiss();
			break;
		}
	}
	
	public interface TipCallBack{
		public void callBack(String time);
	}
	
	/**
	 * Indices are reset after both pickers are filled, so the time picker is filled for the day
	 * index held before the reset.
	 */
	private void refreshViews() {
		refreshDayPicker();
		refreshTimePicker();
		mCurrentSelectedDayIndex = 0;
		mCurrentSelectedTimeIndex = 0;
	}

	private void refreshDayPicker() {
		mDayPicker.setDisplayedValues(null);
		mDayPicker.setMinValue(0);
		mDayPicker.setMaxValue(mAvailableDates.size() - 1);
		mDayPicker.setDisplayedValues(getDisplayDays(mAvailableDates));
	}


	private String[] getDisplayDays(List<TimeData.TimeList> dates) {
		String[] days = new String[dates.size()];
		for (int i = 0; i < dates.size(); i++) {
			days[i] = dates.get(i).timeName;
		}
		return days;
	}

	private void refreshTimePicker() {
		String[] initTimes = getDisplayTimes(mCurrentSelectedDayIndex,
				mAvailableDates);
		// Clearing the old labels before changing the range keeps the picker from reading the old
		// array with new bounds, e.g. when a day with 2 times is followed by one with 5.
		mTimePicker.setDisplayedValues(null);
		mTimePicker.setMinValue(0);
		mTimePicker.setMaxValue(initTimes.length - 1);
		mTimePicker.setDisplayedValues(initTimes);
		mTimePicker.setValue(0);
	}

	private String[] getDisplayTimes(int dayIndex, List<TimeData.TimeList> dates) {
		List<TimeData.TimeList.InnerTime> timeList = dates.get(dayIndex).childList;

		String[] times = new String[timeList.size()];
		for (int i = 0; i < timeList.size(); i++) {
			times[i] = timeList.get(i).time;
		}
		return times;
	}	

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Example: moving the day picker to 1 refills the times from day 1's list at index 0, and
		// getContet then sets day_ to day 1's name and time_ to its first time.
		if (picker == mDayPicker) {
			mCurrentSelectedDayIndex = newVal;
			refreshTimePicker();
			mCurrentSelectedTimeIndex =  0;
		} else if (picker == mTimePicker) {
			mCurrentSelectedTimeIndex = newVal;
			Log.e(mCurrentSelectedTimeIndex+"");
		}
		getContet();
	}

}

/*
 * Lets the user pick a day and a time on two NumberPicker wheels and returns them as one "day
 * time" string. init inflates the layout and fills each wheel from the day and time string arrays.
 * It seeds day_ and time_ from the wheels' starting values and hooks both wheels to getContet,
 * which rereads both wheels and updates the header label. Submit writes the combined string to the
 * caller's text view and to the callback when either is set, then closes the popup given to
 * registController; cancel only closes it.
 */
package com.alsavex.yaoyaoclient.widget.coverflow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.data.TimeData;

import java.util.ArrayList;
import java.util.List;

public class HopeTimeChooseWidget extends LinearLayout implements
        View.OnClickListener {

    private TextView btn_cancle, btn_submit, tv_time;
    private LinearLayout li_container;
    private HorizontalScrollView hs_container;
    private FancyCoverFlow cf_time_choose;
    private PopupWindow _pw;
    private TextView _showView;
    private List<String> timeSource;
    private TipCallBack _tipCallBack;
    private NumberPicker mHourSpinner,mDaySpinner;
    //两种数据
    private String[] time,day;
    private List<TimeData.TimeList> mAvailableDates = new ArrayList<>();
    /**
     * Set in init to the pickers' first values and by getContet on each picker change; submit
     * writes them.
     */
    private String day_,time_;
    private List<String> dataSource;
    private int mCurrentSelectedDayIndex = 0;
    private int mCurrentSelectedTimeIndex = 0;

    private TimeData mdata;

    public HopeTimeChooseWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public HopeTimeChooseWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public HopeTimeChooseWidget(Context context, TextView textView) {
        super(context);
        this._showView = textView;
        init();
    }

    public HopeTimeChooseWidget(Context context, TextView textView, TimeData data) {
        super(context);
        this._showView = textView;
        this.mdata = data;
        init();
    }

    /**
     * Requires day and time to hold at least one entry each before it runs. Each wheel's maximum
     * is the array length minus one, so an empty array gives -1.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.time_choose_time,
                this);
        tv_time = (TextView) findViewById(R.id.tv_time);
        btn_cancle = (TextView) findViewById(R.id.btn_cancle);
        btn_submit = (TextView) findViewById(R.id.btn_submit);
        cf_time_choose = (FancyCoverFlow) findViewById(R.id.cf_time_choose);

        btn_submit.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);


        //时间选择
        mDaySpinner= (NumberPicker) findViewById(R.id.day);
        // Wheel values are array indexes: with three day strings the wheel spans 0 to 2 and shows
        // those strings instead of the numbers.
        mDaySpinner.setMaxValue(day.length-1);
        mDaySpinner.setMinValue(0);
        mDaySpinner.setDisplayedValues(day);
        mDaySpinner.invalidate();


        mHourSpinner= (NumberPicker) findViewById(R.id.time);
        mHourSpinner.setMaxValue(time.length-1);
        mHourSpinner.setMinValue(0);
        mHourSpinner.setDisplayedValues(time);
        mHourSpinner.invalidate();

        // Preselects what the pickers show, so submit works without turning them.
        day_ = day[mDaySpinner.getValue()];
        time_ = time[mHourSpinner.getValue()];

        mDaySpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                getContet();

            }
        });

        mHourSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                getContet();
            }
        });

    }
    /**
     * Rereads both wheels whichever one changed. For example, day value 1 and time value 0 give
     * day[1], a space, then time[0].
     */
    private void getContet() {
        day_ = day[mDaySpinner.getValue()];
        time_ = time[mHourSpinner.getValue()];
        tv_time.setText(day_+" "+time_);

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
        // Checks isShowing so a second dismissal, or one before registController, does nothing.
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
            // _showView stays null when the widget is built from an AttributeSet constructor, so
            // the label write is skipped.
            if (_showView != null) {
                _showView.setText(day_+" "+time_);
            }
            if (_tipCallBack != null) {
                _tipCallBack.callBack(day_+" "+time_);
            }
            // Closes only after both outputs are written.
            dismiss();
        }
    }

    /**
     * 状态回调接口，选中值处理
     */
    public interface TipCallBack {
        public void callBack(String value);
    }
}

/*
 * Toggle switch drawn in code: a rounded track, green when on and grey when off, with a white knob
 * at the matching end. A click never changes mState. onClick only asks the listener to switch, and
 * the state changes only when the caller answers with setState, which redraws.
 */
package com.alsavex.yaoyaoclient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关。点击只通知监听者（toggleToOn / toggleToOff），状态由 setState 设置，setState 不回调监听者。
 * getState() 为 1 表示打开，0 表示关闭。
 */
public class SwitchView extends View implements View.OnClickListener {

	private static final int STATE_OFF = 0;
	private static final int STATE_ON = 1;

	/**
	 * Starts off; only setState changes it.
	 */
	private int mState = STATE_OFF;
	private OnStateChangedListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setState(boolean isOn) {
		mState = isOn ? STATE_ON : STATE_OFF;
		invalidate();
	}

	public int getState() {
		return mState;
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// With no listener a click does nothing, because the view never flips itself.
		if (mListener == null) {
			return;
		}
		if (mState == STATE_ON) {
			mListener.toggleToOff(this);
		} else {
			mListener.toggleToOn(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 默认 50dp x 30dp
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps 50x30 dp unless the parent gives an exact size or a smaller AT_MOST
		// limit.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// The radius is half the height, so the track ends are semicircles. The knob is 2 px
		// smaller, leaving a rim of track around it. Example: height 60 gives r = 30 and a knob
		// radius of 28, centered at x = 30 when off or width - 30 when on.
		float r = h / 2;
		mRect.set(0, 0, w, h);
		mPaint.setColor(mState == STATE_ON ? Color.parseColor("#4cd964") : Color.parseColor("#d8d8d8"));
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		float cx = mState == STATE_ON ? w - r : r;
		canvas.drawCircle(cx, r, r - 2, mPaint);
	}

	public interface OnStateChangedListener {
		void toggleToOn(View view);

		void toggleToOff(View view);
	}
}

/*
 * RelativeLayout that passes every onSizeChanged to a single listener, after the super call, so a
 * screen can compare the old height with the new one. Setting another listener replaces the first,
 * and null stops the calls.
 */
package com.alsavex.yaoyaoclient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听大小变化（软键盘弹出/收起）的 RelativeLayout。第一次布局（旧大小 0x0）也会回调。
 */
public class MonitorKeyRelativeLayout extends RelativeLayout {

	private OnSizeChangedListener mListener;

	public MonitorKeyRelativeLayout(Context context) {
		super(context);
	}

	public MonitorKeyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MonitorKeyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The super call runs first, so the view's own size handling is done before the listener
		// sees the new size.
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}
}

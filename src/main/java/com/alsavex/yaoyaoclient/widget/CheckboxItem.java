/*
 * Builds a settings-style row from a layout resource: an optional icon, a title, a subtitle and a
 * check mark whose visibility shows the checked state. Initial texts, icon and state come from XML
 * attributes; a click on the row flips the state and redraws the mark, and setChecked does the
 * same from code.
 */
package com.alsavex.yaoyaoclient.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.R;

public class CheckboxItem extends  FrameLayout {

	private ImageView mIconView;
	private TextView mTitleView;
	private TextView mSubTitleView;
	private ImageView mCheckBoxView;
	private View layout;

	private boolean isChecked;

	public CheckboxItem(Context context) {
		this(context, null, 0);
	}

	public CheckboxItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CheckboxItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs);
		inflatView(attrs);
	}

	/**
	 * Replaces the built-in toggle listener on the row, so clicks no longer flip the mark unless
	 * the new listener calls setChecked.
	 */
	public void setItemClickListener(View.OnClickListener onClickListener) {
		this.layout.setOnClickListener(onClickListener);
	}

	public void setSubTitle(String subTitle) {
		mSubTitleView.setText(subTitle);
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
		updateStatus();
	}

	public boolean isChecked() {
		return isChecked;
	}

	private void inflatView(AttributeSet attrs) {
		// With this as root, inflate attaches the layout and returns this item itself, so layout
		// is the whole row.
		layout = inflate(getContext(), R.layout.widget_checkbox_item, this);

		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.CheckboxItem);
		int iconResId = typedArray
				.getResourceId(
						R.styleable.CheckboxItem_icon,
						-1);
		String title = typedArray.getString(R.styleable.CheckboxItem_title);
		String subTitle = typedArray.getString(R.styleable.CheckboxItem_subtitle);
		// The show_checkbox attribute gives the starting checked state, false when absent.
		isChecked = typedArray.getBoolean(R.styleable.CheckboxItem_show_checkbox,false);

		mIconView = (ImageView) findViewById(R.id.img_icon);
		mTitleView = (TextView) findViewById(R.id.title);

		// In the layout editor only the icon and title views are looked up; the subtitle and check
		// views stay null and no click listener is set.
		if (!isInEditMode()) {
			mSubTitleView = (TextView) findViewById(R.id.subtitle);
			mCheckBoxView = (ImageView) findViewById(R.id.img_checkbox);

			// A missing icon attribute yields -1, which hides the icon and frees its space.
			if (iconResId > 0) {
				mIconView.setVisibility(View.VISIBLE);
				mIconView.setImageResource(iconResId);
			} else {
				mIconView.setVisibility(View.GONE);
			}
			mTitleView.setText(title);
			mSubTitleView.setText(subTitle);
			updateStatus();

			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					isChecked = !isChecked;
					updateStatus();
				}
			});
		}
	}

	private void updateStatus() {
		if(isChecked)
			mCheckBoxView.setVisibility(VISIBLE);
		else
			mCheckBoxView.setVisibility(INVISIBLE);
	}
}

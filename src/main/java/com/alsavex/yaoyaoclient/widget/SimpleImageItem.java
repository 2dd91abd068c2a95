/*
 * A list-row FrameLayout with an icon, title, subtitle and arrow, inflated from
 * widget_simple_icon_item and configured from SimpleImageItem XML attributes. All constructors end
 * in the three-argument one, which inflates once; the setters and getters then read and write the
 * inflated title and subtitle views.
 */
package com.alsavex.yaoyaoclient.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.R;

public class SimpleImageItem extends FrameLayout {
	protected ImageView mImageIcon;
	protected ImageView mImageArrow;
	protected TextView mTextTitle;
	protected TextView mSubTextTitle;

	public SimpleImageItem(Context context) {
		this(context, null);
	}

	public SimpleImageItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimpleImageItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		inflatView(attrs);
	}

	public void setTitle(String title){
		mTextTitle.setText(title);
	}

	public void setSubTitle(String title){
		mSubTextTitle.setText(title);
	}
	/**
	 * This overload keeps spans of styled text.
	 */
	public void setSubTitle(CharSequence title){
		mSubTextTitle.setText(title);
	}

	public void setSubTitleHint(CharSequence title){
		mSubTextTitle.setHint(title);
	}

	public TextView getSubTitle(){
		return mSubTextTitle;
	}

	public String getSubTitleText(){
		return mSubTextTitle.getText().toString();
	}

	public TextView getTitle(){
		return mTextTitle;
	}

	public String getTitleText(){
		return mTextTitle.getText().toString();
	}
	
	@SuppressLint("Recycle")
	private void inflatView(AttributeSet attrs) {
		// In the layout editor's edit mode nothing is inflated, so the view fields stay null
		// there.
		if (!isInEditMode()) {
			inflate(this.getContext(), R.layout.widget_simple_icon_item, this);
			TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.SimpleImageItem);
			int iconId = array.getResourceId(R.styleable.SimpleImageItem_icon, 0);
			String title = array.getString(R.styleable.SimpleImageItem_title);
			String subTitle = array.getString(R.styleable.SimpleImageItem_subtitle);
			// The arrow is shown when the attribute is absent.
			boolean showArrow = array.getBoolean(R.styleable.SimpleImageItem_show_arrow,true);
			boolean isTop = array.getBoolean(R.styleable.SimpleImageItem_is_top, false);
			boolean isCenter = array.getBoolean(R.styleable.SimpleImageItem_is_center, false);
			boolean isBottom = array.getBoolean(R.styleable.SimpleImageItem_is_bottom, false);
			boolean isSingle = array.getBoolean(R.styleable.SimpleImageItem_is_single, false);
			// -1 marks a missing subtitle_color; only a positive resource id changes the
			// subtitle's color.
			int subTitleColorId = array.getResourceId(R.styleable.SimpleImageItem_subtitle_color, -1);

			mImageIcon = (ImageView) this.findViewById(R.id.icon);
			mImageArrow = (ImageView) this.findViewById(R.id.arrow);
			mTextTitle = (TextView) this.findViewById(R.id.text);
			mSubTextTitle = (TextView) this.findViewById(R.id.subtext);

			if(subTitleColorId > 0){
				mSubTextTitle.setTextColor(getResources().getColor(subTitleColorId));
			}

			// A missing icon, id 0, hides the icon with GONE so it takes no space in the layout.
			if (iconId <= 0) {
				if(isInEditMode()){
					return;
				}
				mImageIcon.setVisibility(View.GONE);

			} else {
				if(isInEditMode()){
					return;
				}
				mImageIcon.setVisibility(View.VISIBLE);
				mImageIcon.setImageResource(iconId);
			}

			mTextTitle.setText(title);
			mSubTextTitle.setText(subTitle);
			// INVISIBLE hides the arrow but keeps the space it occupies.
			mImageArrow.setVisibility(showArrow?View.VISIBLE:View.INVISIBLE);

			// Only one background is applied, with is_top first, then is_center, is_bottom and
			// is_single; with none set the row keeps the background from its layout or XML.
			if(isTop){
				this.setBackgroundResource(R.drawable.item_default_bg_top);
			} else if(isCenter){
				this.setBackgroundResource(R.drawable.item_default_bg_center);
			} else if(isBottom){
				this.setBackgroundResource(R.drawable.item_default_bg_bottom);
			} else if(isSingle){
				this.setBackgroundResource(R.drawable.item_default_bg_single);
			}
		}
	}
}

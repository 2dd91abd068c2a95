/*
 * Draws the loaded network image with rounded corners: before each draw it wraps the current
 * bitmap in a RoundedBitmapDrawable and sets that as the image. The radius comes from the
 * cornerRadius attribute or setCornerRadius, and -1 means half the view width, which turns a
 * square image into a circle.
 */
package com.alsavex.yaoyaoclient.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;

import com.alsavex.yaoyaoclient.R;

public class LKNetworkRoundImageView extends LKNetworkImageView {
	/**
	 * In pixels; -1 selects the width-based radius, so a view 120 pixels wide gets a radius of 60.
	 */
	private int mCornerRadius = -1;

	public LKNetworkRoundImageView(Context context) {
		this(context, null);
	}

	public LKNetworkRoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LKNetworkRoundImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.LKNetworkRoundImageView, 0, 0);
        try {
        	mCornerRadius = a.getDimensionPixelSize(R.styleable.LKNetworkRoundImageView_cornerRadius, -1);
        } finally {
        	// Recycled in finally so the typed array is released even if reading the dimension
        	// throws.
        	a.recycle();
        }
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (this.getDrawable() != null) {
			RoundedBitmapDrawable roundedBitmapDrawable = null;
			try {
				Bitmap bitmap = ((BitmapDrawable) this.getDrawable())
						.getBitmap();
				roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(
						getResources(), bitmap);
			} catch (ClassCastException exception) {
				// After the first draw the image is the RoundedBitmapDrawable set below, which is
				// not a BitmapDrawable, so this branch takes the bitmap from it instead.
				Bitmap bitmap = ((RoundedBitmapDrawable) this.getDrawable())
						.getBitmap();
				roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(
						getResources(), bitmap);
			}
			if (roundedBitmapDrawable != null) {
				roundedBitmapDrawable.setAntiAlias(true);
				roundedBitmapDrawable
						.setCornerRadius(mCornerRadius == -1 ? getWidth() / 2
								: mCornerRadius);
				this.setImageDrawable(roundedBitmapDrawable);
			}
		}
		super.onDraw(canvas);
	}

	public void setCornerRadius(int radius) {
		mCornerRadius = radius;
		// Redraws so onDraw applies the new radius.
		invalidate();
	}

	public int getCornerRadius() {
		return mCornerRadius;
	}
}

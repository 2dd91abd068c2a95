/*
 * Loads an image from a URL through Volley's NetworkImageView with the image loader obtained from
 * the application instance, and keeps the last URL for getUrl. An attach flag, updated in the
 * window attach and detach callbacks, decides whether setUrl also calls invalidate.
 */
package com.alsavex.yaoyaoclient.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elvonia.network.VolleyImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.alsavex.yaoyaoclient.application.LKApplication;

public class LKNetworkImageView extends NetworkImageView {

	/**
	 * Last address passed to setUrl; null until the first call.
	 */
	private String url;
	private boolean attatched;

	public LKNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LKNetworkImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LKNetworkImageView(Context context) {
		this(context, null);
	}

	public void setUrl(String url) {
		this.url = url;
		super.setImageUrl(url,
				VolleyImageLoader.imageLoader(LKApplication.instance()));
		if (!attatched)
			invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attatched = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attatched = false;
	}

	public String getUrl() {
		return url;
	}
}

/*
 * Pairs a network image with a close icon in one inflated layout. setPath forwards the address to
 * the image, setEditable shows or hides the close icon, and a click on that icon reports this
 * whole view to the listener so the caller can tell which image to drop.
 */
package com.alsavex.yaoyaoclient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsavex.yaoyaoclient.R;

public class CloseablePathImageView extends LinearLayout {

	public interface ICloseListener {
		public void onClose(View view);
	}

	private LKNetworkImageView image;
	private ImageView close;

	ICloseListener listner;

	public CloseablePathImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		initView();
	}

	public CloseablePathImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	public CloseablePathImageView(Context context) {
		super(context);

		initView();
	}

	public void setPath(String path) {
		image.setUrl(path);
	}

	public void setCloseListner(ICloseListener listner) {
		this.listner = listner;
	}

	public void setEditable(boolean editable) {
		// When not editable the icon becomes INVISIBLE, which keeps its space so the image does
		// not shift.
		if (editable)
			close.setVisibility(VISIBLE);
		else
			close.setVisibility(INVISIBLE);
	}

	private void initView() {
		inflate(getContext(), R.layout.widget_closeablepathimg_layout, this);

		close = (ImageView) findViewById(R.id.img_close);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the wrapper rather than the clicked icon, so the listener can read the
				// wrapper's tag.
				if (listner != null)
					listner.onClose(CloseablePathImageView.this);
			}
		});

		image = (LKNetworkImageView) findViewById(R.id.image);
	}
}

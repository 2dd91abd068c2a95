/*
 * Shows up to three image paths side by side in three fixed slots, each as a closeable network
 * image, and puts a shared add button in the first free slot while editing is on. Every change to
 * the path list calls refresh, which empties all slots and rebuilds them from the list; closing an
 * image removes its path by the view's tag and refreshes again. The slots exist only after
 * onFinishInflate, so the view must be inflated from XML before setEditable or addImage is called.
 */
package com.alsavex.yaoyaoclient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alsavex.yaoyaoclient.R;

import java.util.ArrayList;
import java.util.List;

public class HorizonImageView extends LinearLayout {

	private static final int MAX_COUNT = 3;

	public interface IAddBtnListener {
		public void onAddClicked();
	}

	/**
	 * Paths in display order; the size picks the refresh case, and the add methods keep it at
	 * MAX_COUNT or less.
	 */
	private ArrayList<String> listImagePath = new ArrayList<String>();

	private IAddBtnListener listner;

	private ViewGroup cont1, cont2, cont3;
	private View addView;

	private boolean editable = true;

	public HorizonImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HorizonImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizonImageView(Context context) {
		super(context);
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		refresh();
	}

	public void addImage(String imgpath) {
		// A path offered to a full list is dropped without notice.
		if (listImagePath.size() != MAX_COUNT) {
			listImagePath.add(imgpath);
			refresh();
		}
	}

	public void addImage(List<String> listPath) {
		// Copies until the limit; with two paths held and three offered, only the first offered
		// path is added.
		for (int i = 0; i < listPath.size() && listImagePath.size() < MAX_COUNT; i++) {
			listImagePath.add(listPath.get(i));
		}
		refresh();
	}

	public void setAddListner(IAddBtnListener listener) {
		this.listner = listener;
	}

	/**
	 * Returns the live list, so changes made through it show only after the next refresh.
	 */
	public ArrayList<String> getPaths() {
		return listImagePath;
	}

	private void refresh() {
		int count = listImagePath.size();
		// The add button is one view that moves between slots; emptying every slot first detaches
		// it so it can be added again.
		cont1.removeAllViews();
		cont2.removeAllViews();
		cont3.removeAllViews();
		switch (count) {
		case 0: {
			if (editable)
				cont1.addView(addView);
			break;
		}
		case 1: {
			String url = listImagePath.get(0);
			CloseablePathImageView image = createImage(url);
			image.setTag(url);
			cont1.addView(image);

			if (editable)
				cont2.addView(addView);
			break;
		}
		case 2: {
			String url = listImagePath.get(0);
			CloseablePathImageView image = createImage(url);
			image.setTag(url);
			cont1.addView(image);

			url = listImagePath.get(1);
			image = createImage(url);
			image.setTag(url);
			cont2.addView(image);

			if (editable)
				cont3.addView(addView);
			break;
		}
		// With three images no slot is left, so the add button is not shown even when editable.
		case 3: {
			String url = listImagePath.get(0);
			CloseablePathImageView image = createImage(url);
			image.setTag(url);
			cont1.addView(image);

			url = listImagePath.get(1);
			image = createImage(url);
			image.setTag(url);
			cont2.addView(image);

			url = listImagePath.get(2);
			image = createImage(url);
			image.setTag(url);
			cont3.addView(image);
			break;
		}
		}
	}

	private void handClose(View view) {
		String tag = (String) view.getTag();
		// Removes the first equal path; with duplicate paths either close icon removes one copy
		// and the rebuilt row looks the same.
		listImagePath.remove(tag);
		refresh();
	}

	@Override
	protected void onFinishInflate() {
		if (getOrientation() != LinearLayout.HORIZONTAL)
			setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		inflate(getContext(), R.layout.widget_horizonimg_layout, this);

		cont1 = (ViewGroup) findViewById(R.id.cont1);
		cont2 = (ViewGroup) findViewById(R.id.cont2);
		cont3 = (ViewGroup) findViewById(R.id.cont3);

		addView = createAddViewLayout();
		cont1.addView(addView);

	}

	private View createAddViewLayout() {
		View layout = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_addimage, null, false);

		ImageButton button = (ImageButton) layout.findViewById(R.id.button);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listner != null)
					listner.onAddClicked();
			}
		});

		return layout;
	}

	private CloseablePathImageView createImage(String path) {
		CloseablePathImageView view = new CloseablePathImageView(getContext());
		view.setEditable(editable);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		view.setPath(path);
		view.setCloseListner(new CloseablePathImageView.ICloseListener() {

			@Override
			public void onClose(View view) {
				handClose(view);
			}
		});

		return view;
	}
}

/*
 * Title bar added to an Activity's window. build inflates standard_title_bar and inserts it into
 * the parent of android.R.id.content, just before the content view. It keeps references to the
 * left, center and right containers and to the title text, and every other method only changes
 * those views, so build must run first. The returned object is held only by the caller.
 */
package com.alsavex.yaoyaoclient.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.R;

/**
 * 页面顶部的标题栏：左边返回按钮，中间标题，右边按钮。
 * 放在窗口内容区的上面，所以页面之后调用setContentView也不会把它替换掉。
 */
public class TitleBar {

	private View bar;
	private ViewGroup leftContainer;
	private ViewGroup contentContainer;
	private ViewGroup rightContainer;
	private TextView title;

	/**
	 * @param height 标题栏高度（像素）
	 */
	public static TitleBar build(Activity activity, int height) {
		// Calling getDecorView makes the window create its view tree, so the content view exists
		// for the findViewById below.
		activity.getWindow().getDecorView();
		View content = activity.findViewById(android.R.id.content);
		ViewGroup parent = (ViewGroup) content.getParent();
		TitleBar titleBar = new TitleBar();
		titleBar.bar = LayoutInflater.from(activity).inflate(R.layout.standard_title_bar, parent, false);
		// Inserting at the content's own index puts the bar directly above it. The content's
		// parent receives LinearLayout params with the given pixel height.
		parent.addView(titleBar.bar, parent.indexOfChild(content),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		titleBar.leftContainer = (ViewGroup) titleBar.bar.findViewById(R.id.title_bar_left_view_container);
		titleBar.contentContainer = (ViewGroup) titleBar.bar.findViewById(R.id.title_bar_content_container);
		titleBar.rightContainer = (ViewGroup) titleBar.bar.findViewById(R.id.title_bar_right_view_container);
		titleBar.title = (TextView) titleBar.bar.findViewById(R.id.title_bar_title);
		return titleBar;
	}

	public void setLeftView(View.OnClickListener listener) {
		bar.findViewById(R.id.left_view).setOnClickListener(listener);
	}

	public void setCustomLeftView(View view) {
		// Removes any earlier view, so the left container holds one custom view.
		leftContainer.removeAllViews();
		leftContainer.addView(view);
	}

	public void setCustomContentView(View view) {
		contentContainer.removeAllViews();
		contentContainer.addView(view);
	}

	public View getCustomContentView() {
		// First child of the center container, or null when it has none.
		return contentContainer.getChildAt(0);
	}

	public void addRightViewItem(View view, ViewGroup.LayoutParams params, View.OnClickListener listener) {
		// The listener is set on the added view itself. Items are appended, so two calls add two
		// items.
		view.setOnClickListener(listener);
		// Without params the container's default LayoutParams are used.
		if (params == null) {
			rightContainer.addView(view);
		} else {
			rightContainer.addView(view, params);
		}
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void show() {
		bar.setVisibility(View.VISIBLE);
	}

	public void hide() {
		bar.setVisibility(View.GONE);
	}
}

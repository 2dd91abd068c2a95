/*
 * Flow layout. Children are placed left to right and start a new row when the next one would pass
 * the content width. onMeasure and onLayout repeat the same wrapping walk, so both must change
 * together or the laid-out rows will differ from the measured ones. GONE children are skipped, and
 * mSpacing is the gap between items and between rows.
 */
package com.alsavex.yaoyaoclient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 标签容器：子 View 从左到右排列，一行放不下时换行。标签之间的间距由容器给出。
 */
public class AddWordView extends ViewGroup {

	private int mSpacing;

	public AddWordView(Context context) {
		this(context, null);
	}

	public AddWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 间距 5dp
		mSpacing = (int) (5 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With an UNSPECIFIED width the limit is Integer.MAX_VALUE, so nothing wraps and all
		// children stay in one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// The x > 0 check lets a child wider than the row sit alone on its row instead of
			// first leaving an empty row. Example: maxWidth 100, widths 60 and 50, spacing 5: x is
			// 65 after the first child, 65 + 50 = 115 > 100, so the second child starts a new row.
			if (x > 0 && x + w > maxWidth) {
				// 换行
				x = 0;
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			x += w;
			// The width is recorded before the trailing spacing is added, so the last item in a
			// row adds no gap to the measured width.
			usedWidth = Math.max(usedWidth, x);
			x += mSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
		int width = usedWidth + getPaddingLeft() + getPaddingRight();
		// y is the top of the last row, so adding that row's height gives the content height.
		int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
		// resolveSize keeps the wanted size unless the parent's EXACTLY or AT_MOST spec limits it.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The wrap width comes from the final bounds, which can differ from the width that
		// onMeasure used.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
			x += w + mSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}

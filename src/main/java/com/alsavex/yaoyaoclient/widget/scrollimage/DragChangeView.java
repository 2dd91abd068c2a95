/*
 * Banner carousel. setAdapter takes every view from the Adapter once, wraps them in a PagerAdapter
 * and builds one indicator dot per page in mDots. Page changes come back through onPageSelected,
 * which marks the current dot and restarts the auto-advance timer, while onPageScrolled slides the
 * optional moving dot. The timer is a single posted Runnable that moves to the next page and wraps
 * to 0. It is removed on detach and posted again on attach and after each page change.
 */
package com.alsavex.yaoyaoclient.widget.scrollimage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsavex.yaoyaoclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可左右拖动、自动翻页的广告图，底部带圆点指示。
 * 图片由 Adapter 的 getView 给出，高度取第一张图的 LayoutParams 高度。
 * The setters are read by setAdapter, so they must be called before it.
 */
public class DragChangeView extends FrameLayout implements ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	private LinearLayout mDots;
	private ImageView mMoveDot;
	private List<View> mViews = new ArrayList<View>();

	/**
	 * Read only in startAutoMove, so a change takes effect at the next page change or attach.
	 */
	private boolean isAutoMove;
	private int mNoCurrIcon;
	private int mCurrIcon;
	private int mMoveIcon;
	/** 圆点半径（px） */
	private float mRadius;
	/** 自动翻页间隔（毫秒） */
	private int mTimes = 3000;
	/** 1：拖动时有一个圆点（moveIcon）跟着移动 */
	private int mMoveType;

	private Runnable mAutoMove = new Runnable() {
		@Override
		public void run() {
			// With zero or one page nothing moves, and since no page change follows, the timer is
			// not posted again.
			if (mViews.size() > 1) {
				// The modulo wraps the last page to the first: with 4 pages, page 3 goes to 0.
				// setCurrentItem fires onPageSelected, which posts the next run.
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mViews.size());
			}
		}
	};

	public DragChangeView(Context context) {
		this(context, null);
	}

	public DragChangeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflates into this view, so the pager, the dot row and the moving dot become its
		// children.
		LayoutInflater.from(context).inflate(R.layout.item_index_flag_image, this);
		mPager = (ViewPager) findViewById(R.id.drag);
		mDots = (LinearLayout) findViewById(R.id.flag_image_bg);
		mMoveDot = (ImageView) findViewById(R.id.curr);
		mPager.addOnPageChangeListener(this);
	}

	public void setAutoMove(boolean autoMove) {
		this.isAutoMove = autoMove;
	}

	public void setNoCurrIcon(int resId) {
		this.mNoCurrIcon = resId;
	}

	public void setCurrIcon(int resId) {
		this.mCurrIcon = resId;
	}

	public void setMoveIcon(int resId) {
		this.mMoveIcon = resId;
	}

	public void setRadius(float radius) {
		this.mRadius = radius;
	}

	public void setTimes(int times) {
		this.mTimes = times;
	}

	public void setMoveType(int moveType) {
		this.mMoveType = moveType;
	}

	public void setAdapter(Adapter adapter) {
		mViews.clear();
		mDots.removeAllViews();
		// The dot diameter is twice mRadius, with mRadius of margin on each side, so every dot
		// takes 4 * mRadius of width. A radius of 0 gives dots of zero size.
		int size = (int) (mRadius * 2);
		int margin = (int) mRadius;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each view is created once with no convertView and kept in mViews for the pager to
			// add and remove.
			mViews.add(adapter.getView(i, null, mPager));
			ImageView dot = new ImageView(getContext());
			dot.setScaleType(ImageView.ScaleType.FIT_XY);
			dot.setImageResource(mNoCurrIcon);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			mDots.addView(dot, lp);
		}
		// Only a first view that has LayoutParams sets the pager height; otherwise the pager keeps
		// its height from the layout.
		if (mViews.size() > 0 && mViews.get(0).getLayoutParams() != null) {
			mPager.getLayoutParams().height = mViews.get(0).getLayoutParams().height;
		}

		mMoveDot.setScaleType(ImageView.ScaleType.FIT_XY);
		mMoveDot.setImageResource(mMoveIcon);
		// The cast requires the moving dot's parent in the inflated layout to be a FrameLayout.
		FrameLayout.LayoutParams mlp = (FrameLayout.LayoutParams) mMoveDot.getLayoutParams();
		mlp.width = size;
		mlp.height = size;
		mlp.leftMargin = margin;
		// Shown only for move type 1 when there is at least one page.
		mMoveDot.setVisibility(mMoveType == 1 && mViews.size() > 0 ? View.VISIBLE : View.GONE);

		// The page key is the view itself: instantiateItem returns the view, and isViewFromObject
		// compares it with ==.
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mViews.get(position));
				return mViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Called by hand because ViewPager does not report the first page as selected when the
		// adapter is set. This marks dot 0 and starts the timer.
		onPageSelected(0);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mMoveType == 1) {
			// 圆点之间的距离为 直径 + 两边间距
			mMoveDot.setTranslationX((position + positionOffset) * mRadius * 4);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Every dot is reset, so only the dot at position shows mCurrIcon.
		for (int i = 0; i < mDots.getChildCount(); i++) {
			((ImageView) mDots.getChildAt(i)).setImageResource(i == position ? mCurrIcon : mNoCurrIcon);
		}
		startAutoMove();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/** 每次翻页后重新计时 */
	private void startAutoMove() {
		// Removing first keeps a single pending run, so swipes do not stack timers and the full
		// interval starts again after every page change.
		removeCallbacks(mAutoMove);
		if (isAutoMove) {
			postDelayed(mAutoMove, mTimes);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAutoMove();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the pending run so it cannot fire while the view is detached.
		removeCallbacks(mAutoMove);
		super.onDetachedFromWindow();
	}
}

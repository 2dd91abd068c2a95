/*
 * Builds view animations for the shop screens as a lazily created singleton. Three methods animate
 * a given view in place: a pulsing scale-and-fade, a slide up, and a staggered header bounce. The
 * add-to-cart methods copy a product image's drawable onto a full-window overlay in the current
 * activity's decor view. setParabolaAnim then flies that copy toward a cart location, which the
 * tab variant takes from setCartBarLocation, shrinking it as it goes.
 */
package com.alsavex.yaoyaoclient.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvonia.util.LKUtils;

public class LKAnimationHelper {

	private static LKAnimationHelper instance;

	private Activity mActivity;
	/**
	 * Stored by setCartBarLocation; setParabolaAnim stops before moving anything while it is null,
	 * whichever add-to-cart method was called.
	 */
	private int[] mCartBarLocation;
	/**
	 * Overlay attached to the current activity's decor view; reused only while it is still
	 * attached there.
	 */
	private ViewGroup anim_mask_layout;// 动画层

	public static LKAnimationHelper instance() {
		if (instance == null) {
			instance = new LKAnimationHelper();
		}
		return instance;
	}

	/**
	 * 执行图片缩放和透明度动画
	 */
	public void startImageScaleAndAlphaAnimation(View view) {

		AnimationSet animationSet = new AnimationSet(true);

		// Grows to 1.4x about the centre over 6 s, repeated 20 times; the fade starts at 4 s and
		// lasts 2 s.
		ScaleAnimation scaleAnima = new ScaleAnimation(1, 1.4f, 1, 1.4f, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnima.setDuration(6000);
		scaleAnima.setRepeatCount(20);

		Animation alphaAnima = new AlphaAnimation(1, 0.0f);
		alphaAnima.setDuration(2000);
		alphaAnima.setStartOffset(4000);
		alphaAnima.setRepeatCount(Animation.INFINITE);

		animationSet.addAnimation(scaleAnima);
		animationSet.addAnimation(alphaAnima);
		view.clearAnimation();
		view.setAnimation(animationSet);

		animationSet.startNow();
	}

	/**
	 * 首页商品上移动画
	 */
	public void startHomeGoodsAnimation(View view) {
		AnimationSet animationSet = new AnimationSet(false);
	
		// Starts 300 px below its place and slides up to it in 300 ms.
		Animation tranAnimation = new TranslateAnimation(0.0F, 0.0F, 300.0F, 0.0F);
		tranAnimation.setDuration(300);
		animationSet.addAnimation(tranAnimation);

		view.setAnimation(animationSet);
		animationSet.start();
	}
	
	/**
	 * 首页头部图片动画
	 */
	public void startHomeHeaderImageAnimation(View view) {
		// initAlpha falls in [0, 0.5) and startOffset in 0–500 ms, so several headers started
		// together come in at different times.
		float initAlpha = (float) Math.random() / 2;
		long startOffset = Math.round(Math.random() * 500);

		AnimationSet animationSet = new AnimationSet(false);
		ScaleAnimation scaleAnim;
		// The five scale steps follow each other: 0–500, 500–800, 800–1000, 1000–1150 and
		// 1150–1300 ms, all shifted by startOffset; the 1300 ms fade spans the same time.
		scaleAnim = new ScaleAnimation(0.8f, 1.01f, 0.8f, 1.01f, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, .5f);
		scaleAnim.setDuration(500);
		scaleAnim.setStartOffset(startOffset);
		animationSet.addAnimation(scaleAnim);

		scaleAnim = new ScaleAnimation(1.01f, 0.9f, 1.01f, 0.9f, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, .5f);
		scaleAnim.setStartOffset(500 + startOffset);
		scaleAnim.setDuration(300);
		animationSet.addAnimation(scaleAnim);

		scaleAnim = new ScaleAnimation(0.9f, 1.01f, 0.9f, 1.01f, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, .5f);
		scaleAnim.setStartOffset(800 + startOffset);

		scaleAnim.setDuration(200);
		animationSet.addAnimation(scaleAnim);

		scaleAnim = new ScaleAnimation(1.01f, 0.95f, 1.01f, 0.95f, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, .5f);
		scaleAnim.setStartOffset(1000 + startOffset);

		scaleAnim.setDuration(150);
		animationSet.addAnimation(scaleAnim);

		scaleAnim = new ScaleAnimation(0.95f, 1.01f, 0.95f, 1.01f, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, .5f);
		scaleAnim.setStartOffset(1150 + startOffset);

		scaleAnim.setDuration(150);
		animationSet.addAnimation(scaleAnim);

		Animation alphaAnimation = new AlphaAnimation(initAlpha, 1.0f);
		alphaAnimation.setInterpolator(new LinearInterpolator());
		alphaAnimation.setStartOffset(startOffset);
		alphaAnimation.setDuration(1300);
		animationSet.addAnimation(alphaAnimation);

		// Keeps the final scale and alpha after the set ends instead of snapping back.
		animationSet.setFillAfter(true);
		view.setAnimation(animationSet);
		animationSet.start();

	}

	/**
	 * 首页加购物车动画
	 */
	public void startAddCartTabAnimation(Activity activity, ImageView targetImageview, int[] location) {
		// Kept for building the overlay and for converting dp to pixels in setParabolaAnim.
		this.mActivity = activity;
		final ImageView ball = new ImageView(mActivity);
		ball.setImageDrawable(targetImageview.getDrawable());
        setParabolaAnim(ball, location, mCartBarLocation);
	}
	
	/**
	 * 商品详情页加购物车动画
	 */
	public void startAddCartDetailAnimation(Activity activity, ImageView targetImageview, int[] location, int[] cartBarLocation) {
		this.mActivity = activity;
		final ImageView ball = new ImageView(mActivity);
		ball.setImageDrawable(targetImageview.getDrawable());
        setParabolaAnim(ball, location, cartBarLocation);
	}
	
	/**
     * 设置购物车图标的位置
     */
    public void setCartBarLocation(int[] location)
    {
        mCartBarLocation = location;
    }

	
	private LKAnimationHelper()
	{
	}

	/**
	 * 创建动画层
	 */
	private ViewGroup createAnimLayout()
	{
		// 获得视图的根布局 Activity的。
		ViewGroup rootView = (ViewGroup) mActivity.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(mActivity);
		// 参数，宽，高
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// 布局 宽高属性
		animLayout.setLayoutParams(lp);

		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 判断动画层是否创建，或者是否加入到Activity里面了
	 */
	private boolean needCreateAnimLayout()
	{
		// True when there is no overlay yet or it sits in another window, e.g. after the helper is
		// used from a different activity.
		return (anim_mask_layout == null)
				|| (anim_mask_layout.getParent() != mActivity.getWindow().getDecorView());
	}

	/**
	 * 设置View在动画层中的位置
	 */
	private View addViewToAnimLayout(final ViewGroup parent, final View view,
			int[] location)
	{
		// The start coordinates become left and top margins inside the full-window overlay,
		// placing the copy at that point.
		int x = location[0];
		int y = location[1];
		// LayoutParams 宽高属性
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置左边和上面的位置
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);

		return view;
	}

	/**
	 * 创建移动动画
	 */
	private void setParabolaAnim(final View v, int[] startLocation, int[] endLocation)
	{
		// 如果动画层不存在或者其Parent不为根布局，则创建动画层
		if (needCreateAnimLayout())
		{
			anim_mask_layout = createAnimLayout();
		}
		anim_mask_layout.addView(v);

		final View view = addViewToAnimLayout(anim_mask_layout, v,
				startLocation);

        if(mCartBarLocation==null){
           return ;
        }

        // Offsets are measured from the start point, less 50 dp and 80 dp; e.g. start (100,900),
        // end (600,1800) at density 2 gives endX 400 and endY 740.
        int endX=endLocation[0] - startLocation[0]-LKUtils.dip2px(mActivity,50);
        int endY=endLocation[1] - startLocation[1]-LKUtils.dip2px(mActivity,80);
        // 移动动画
		TranslateAnimation animUp = new TranslateAnimation(0, endX, 0, 0);
		animUp.setInterpolator(new LinearInterpolator());
		animUp.setRepeatCount(0);// 动画重复执行的次数
		animUp.setFillAfter(true);// 设置 True，，动画保持在动画结束状态

		TranslateAnimation animDown = new TranslateAnimation(0, 0, 0, endY);
		animDown.setInterpolator(new AccelerateInterpolator());
		animDown.setRepeatCount(0);// 动画重复执行的次数
		animDown.setFillAfter(true);

		// Shrinks to 0.2x toward the parent's top-left corner while it travels.
		Animation animScale = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animScale.setInterpolator(new AccelerateInterpolator());
		animScale.setRepeatCount(0);// 动画重复执行的次数
		animScale.setFillAfter(true);

		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(true);
		set.addAnimation(animScale);
		set.addAnimation(animDown);
		set.addAnimation(animUp);
		// Applied to the set, so all three child animations run 400 ms.
		set.setDuration(400);

		view.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				anim_mask_layout.removeAllViews();
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The copy is hidden at the end but stays in the overlay.
				v.setVisibility(View.GONE);
			}
		});

	}

}

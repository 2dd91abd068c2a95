/*
 * Opens the Umeng share panel with an image, the title text and a link, offering WeChat friends
 * and Moments. share picks the image, sets the platforms for the share type, and registers both
 * WeChat handlers with the current city's app id and secret. It then sets the media and text and
 * opens the panel.
 */
package com.alsavex.yaoyaoclient.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alsavex.yaoyaoclient.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class ShareUtils {

	public static final int SHARE_MEMBER_CENTER=0;  //会员中心分享
    public static final int SHARE_PAY_SUCCESS=1;    //支付成功后分享

	public static void share(Activity activity, String title,String imgUrl,String url,int shareType) {

		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		UMImage mUMImgBitmap ;
		// An empty string uses the launcher icon drawable, while a null imgUrl throws a
		// NullPointerException here.
		if(imgUrl.equals("")) {
			Bitmap img = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_lancher);
			mUMImgBitmap = new UMImage(activity, img);
		} else {

			mUMImgBitmap = new UMImage(activity, imgUrl);
		}

		// Both known types set the same two platforms. Any other value leaves the controller's
		// platform setting as it was before.
		switch (shareType) {
			case SHARE_MEMBER_CENTER:
				mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE); //会员中心分享
				break;
			case SHARE_PAY_SUCCESS:
				mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE); //支付分享
				break;
		}

		// The handlers must be registered with the SDK before the panel opens, and a new pair is
		// created on every call.
		addWXPlatform(activity, title, url);
		mController.setShareMedia(mUMImgBitmap);
		mController.setShareContent(title);
		mController.openShare(activity, false);
	}

	/**
	 * 添加微信平台分享
	 */
	private static void addWXPlatform(Activity activity, String title, String url) {
		// 注意：在微信授权的时候，必须传递appSecret
		UMWXHandler wxHandler = new UMWXHandler(activity, LKHelper.getCityIdManager().getCity().APPID,LKHelper.getCityIdManager().getCity().APPSECRET);

		wxHandler.setTargetUrl(url);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, LKHelper.getCityIdManager().getCity().APPID,LKHelper.getCityIdManager().getCity().APPSECRET);
		// This second handler targets Moments and also carries the title, while the friends
		// handler gets only the target URL.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.setTitle(title);
		wxCircleHandler.setTargetUrl(url);
		wxCircleHandler.addToSocialSDK();
	}
}

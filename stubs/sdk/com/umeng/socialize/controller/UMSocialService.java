/*
 * Stand-in for Umeng's share service: openShare hands the share text (and the WeChat handler's
 * target url) to Android's ACTION_SEND chooser.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class UMSocialService {

    private SocializeConfig mConfig = new SocializeConfig();
    private String mContent;

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public void setShareMedia(UMImage image) {
    }

    public void setShareContent(String content) {
        mContent = content;
    }

    /**
     * forceAll is ignored and the image is never sent; Umeng's openShare shows its own panel of
     * platforms.
     */
    public void openShare(Activity activity, boolean forceAll) {
        String url = UMWXHandler.getTargetUrl();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, url == null ? mContent : mContent + " " + url);
        activity.startActivity(Intent.createChooser(send, null));
    }
}

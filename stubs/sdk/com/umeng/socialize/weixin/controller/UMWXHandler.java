/*
 * Stand-in for Umeng's WeChat share handler: addToSocialSDK() keeps its target url for the
 * stand-in share, which adds it to the shared text.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

    private static String sTargetUrl;
    private String mTargetUrl;

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void setTargetUrl(String url) {
        mTargetUrl = url;
    }

    /**
     * Ignored here; in Umeng's handler true makes it share to WeChat Moments.
     */
    public void setToCircle(boolean toCircle) {
    }

    public void setTitle(String title) {
    }

    public void addToSocialSDK() {
        sTargetUrl = mTargetUrl;
    }

    public static String getTargetUrl() {
        return sTargetUrl;
    }
}

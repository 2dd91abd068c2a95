/*
 * A WebView whose three constructors each run init, which applies initWebSettings, overlays
 * scrollbars inside the content, removes the searchBoxJavaBridge_ JavaScript interface on API 11
 * and later, and hands downloads to other apps through an ACTION_VIEW intent. Both loadUrl
 * overloads pass the URL through replaceUrl first, so a null URL reaches the framework as an empty
 * string.
 */
package com.alsavex.yaoyaoclient.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Map;

/**
 * 功能描述:
 * 1.处理DownloadListener
 * 2.覆盖loadUrl方法
 */
public class LKWebView extends WebView {

    public LKWebView(Context context) {
        super(context);
        init();
    }

    public LKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LKWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // init is called from every constructor, so the protected, overridable initWebSettings
        // runs while the object is still being constructed; a subclass override executes before
        // that subclass's own field initializers.
        final WebSettings webSetting = this.getSettings();
        initWebSettings(webSetting);

        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // removeJavascriptInterface exists only from API 11, so the call is skipped on older
        // platforms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        //download listener for load the URL
        this.setDownloadListener(new DownloadListener() {
            // Downloads are not saved by the WebView; the URL goes to whichever app handles
            // ACTION_VIEW for it, in a new task when the view's context is no Activity, and
            // nothing happens when no app does.
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (!(getContext() instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
    }

    protected void initWebSettings(WebSettings webSetting) {
        //是否显示内置缩放控件
        webSetting.setBuiltInZoomControls(false);
        //是否支持缩放
        webSetting.setSupportZoom(false);
        // 是否保存表单数据
        webSetting.setSaveFormData(true);
        // 是否保存密码
        webSetting.setSavePassword(false);
        // 是否支持 Javascript
        webSetting.setJavaScriptEnabled(true);
        // With wide viewport off, pages are laid out at the view's own width instead of a width
        // from a viewport meta tag.
        webSetting.setUseWideViewPort(false);
        //可以使用localStorage
        webSetting.setDomStorageEnabled(true);
        // 启用数据库存储
        webSetting.setDatabaseEnabled(true);
        // The database path is a directory named "databases" inside the app's databases directory,
        // resolved from the view's context.
        webSetting.setDatabasePath(this.getContext().getDatabasePath("databases").getAbsolutePath());
        //JS客户端缓存
        webSetting.setAppCacheEnabled(true);
        // App cache files go to a webview subfolder of the app's cache directory.
        webSetting.setAppCachePath(getContext().getCacheDir().getAbsolutePath() + "/webview");

        //启用地理定位
        webSetting.setGeolocationEnabled(true);
        // Lets scripts open windows through window.open without a user gesture.
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    private String replaceUrl(String oriUrl) {
        if (TextUtils.isEmpty(oriUrl)) {
            return "";
        }
        return oriUrl;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(replaceUrl(url));
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(replaceUrl(url), additionalHttpHeaders);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After the superclass has handled detaching, any child views added to this WebView are
        // removed.
        this.removeAllViews();
    }

}

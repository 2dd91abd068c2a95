package com.alsavex.yaoyaoclient.business.web.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvonia.common.Log;
import com.alsavex.yaoyaoclient.business.web.js.JsHandlerFactory;
import com.alsavex.yaoyaoclient.business.web.js.base.BaseJsHandler;

import java.lang.ref.WeakReference;

/**
 * WebView页面Client事件处理
 *
 */
public class BaseWebViewClient extends WebViewClient {

    /**
     * The screen is held weakly, so this client does not keep a destroyed screen alive; every use
     * checks for null.
     */
    private WeakReference<IWebActivity> refWebActivity;
    private long  mStartMillis;
    /**
     * Uptime of the last load error; onPageFinished skips its work for 200 ms after it.
     */
    private long  mErrorMillis;
    private long  mExceptionMillis= 0;
    /**
     * Address and uptime of the last page start, used to drop an immediate repeat navigation to
     * that same address.
     */
    private String mExceptionUrl = null;

    public BaseWebViewClient(IWebActivity webActivity) {
        refWebActivity = new WeakReference<IWebActivity>(webActivity);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        //页面加载时不使用缓存
        view.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE );
        mStartMillis = SystemClock.uptimeMillis();
        mExceptionUrl = url;
        if (refWebActivity != null && refWebActivity.get() != null) {
            refWebActivity.get().showProgress();
            refWebActivity.get().updateDebugTip(url);
        }
        // Taken after the screen updates, so the 200 ms window starts from the end of this method.
        mExceptionMillis = SystemClock.uptimeMillis();
    }



    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (refWebActivity == null || refWebActivity.get() == null) {
            return;
        }

        IWebActivity wActivity = refWebActivity.get();
        long diff = SystemClock.uptimeMillis() - mErrorMillis;
        // An error at uptime 5000 and a finish at 5120 give diff 120, so the finish is ignored and
        // the title is left alone.
        if (diff >= 0 && diff < 200) {
            return;
        }
        wActivity.hideProgress();
        Uri uri = Uri.parse(url);
        // For ...?title=Join the header shows "Join"; with no such parameter the document title is
        // used.
        String title = uri.getQueryParameter("title");
        if (TextUtils.isEmpty(title)) {
            refWebActivity.get().setTitle(view.getTitle());
        }
        else {
            refWebActivity.get().setTitle(title);
        }
        // Asks the loaded page to run its getRightButton function after every finished load.
        refWebActivity.get().webView().loadUrl("javascript:getRightButton()");
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        mErrorMillis = SystemClock.uptimeMillis();
        if (refWebActivity != null && refWebActivity.get() != null) {
            refWebActivity.get().hideProgress();
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (url.startsWith("js://")) {
            // Stops the WebView from fetching the pseudo-address before the handler takes it.
            view.stopLoading();
            handleJs(view, url);
        }
        else {
            super.onLoadResource(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (refWebActivity == null || refWebActivity.get() == null) {
            // With the screen gone, returning true stops the WebView from loading anything itself.
            return true;
        }

        if (url.startsWith("js://")) {
            Log.v("webview","overrideurl:"+url);

            // If no handler exists for the address this returns false, and the WebView then loads
            // it itself.
            return handleJs(view, url);
        }
        else if (url.startsWith("http://") || url.startsWith("https://")) {
            long diff = SystemClock.uptimeMillis() - mExceptionMillis;
            // A start for an address at uptime 1000 and a request for the same address at 1150
            // give diff 150, so the request is dropped.
            if (diff >= 0 && diff < 200 && url != null && url.equals(mExceptionUrl)) {
                return true;
            }
            // Going through the screen's loadUrl adds the default query parameters for the app's
            // own host.
            refWebActivity.get().loadUrl(url);
            return true;
        }
        //对于其他非http协议的用外部应用打开
        else {
            refWebActivity.get().openExternalUrl(url);
            Log.v("webview","overrideurl:"+url);
            return true;
        }
    }

    private boolean handleJs(WebView host, String url) {
        IWebActivity activity = refWebActivity.get();
        if (activity != null ) {
            // This cast needs every IWebActivity given to this client to also be a Context.
            Context context = (Context) activity;
            BaseJsHandler jsHandler = JsHandlerFactory.createJsHandler(context, url, host);
            if (jsHandler != null) {
                jsHandler.doExec();
                return true;
            }
        }
        return false;
    }
}

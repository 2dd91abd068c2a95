/*
 * Passes a WebView's load progress and page title to the hosting screen through IWebActivity. The
 * screen is held weakly so this client does not keep a finished screen alive, and once the screen
 * is gone the screen-side calls are skipped.
 */
package com.alsavex.yaoyaoclient.business.web.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * WebView页面Chrome事件处理: progress and title of the page.
 */
public class BaseWebChromeClient extends WebChromeClient {

    private WeakReference<IWebActivity> refWebActivity;

    public BaseWebChromeClient(IWebActivity webActivity) {
        refWebActivity = new WeakReference<IWebActivity>(webActivity);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Images are unblocked even when the screen is gone, because this acts on the WebView
        // itself.
        if (newProgress >= 100) {
            // 网络图片在页面加载完后才加载 (the web screen blocks them at start)
            view.getSettings().setBlockNetworkImage(false);
        }
        if (refWebActivity == null || refWebActivity.get() == null) {
            return;
        }
        // Any value below 100 keeps the progress shown, so 40 shows it and 100 hides it.
        if (newProgress < 100) {
            refWebActivity.get().showProgress();
        } else {
            refWebActivity.get().hideProgress();
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The page's own title replaces the screen title whenever the WebView reports one.
        if (refWebActivity != null && refWebActivity.get() != null) {
            refWebActivity.get().setTitle(title);
        }
    }
}

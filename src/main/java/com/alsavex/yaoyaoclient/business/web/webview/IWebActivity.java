/*
 * Lists what a web screen must offer so the page-event client and JS handlers can drive its view,
 * progress, title and navigation.
 */
package com.alsavex.yaoyaoclient.business.web.webview;

import com.alsavex.yaoyaoclient.widget.LKWebView;

public interface IWebActivity {
    LKWebView webView();
    void showProgress();
    void hideProgress();
    void loadUrl(String url);
    void execJs(String jsMethod);
    void openExternalUrl(String url);
    void updateDebugTip(String url);
    void setTitle(String title);
}

/*
 * Shows the runner application web page in the app's web screen; the address is the H5 host with
 * "app=touch2." replaced by "app=touch.", plus the application path.
 */
package com.alsavex.yaoyaoclient.business.my.applyrunnner;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alsavex.yaoyaoclient.business.web.webview.BaseWebViewClient;
import com.alsavex.yaoyaoclient.business.web.webview.LKWebActivity;
import com.alsavex.yaoyaoclient.common.LKHelper;

public class H5ApplyActivity extends LKWebActivity {

    String url ;

    /**
     * Opens the runner application page on the server of the web pages' host setting.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        url = LKHelper.domainManager().getH5Host().replace("app=touch2.", "app=touch.") + "paokeApply&act=paokeapply#";
        loadUrl(url);
    }

    @Override
    protected WebViewClient createWebViewClient() {
        // The returned client only forwards onPageFinished to BaseWebViewClient, so page events
        // behave as in the base client.
        return new BaseWebViewClient(this) {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

        };
    }
}

/*
 * Reacts to the page reporting a finished sign-up. When the address carries title=success, it
 * steps the web screen back, sends a local broadcast so other screens can refresh, and shows a
 * confirmation toast.
 */
package com.alsavex.yaoyaoclient.business.web.js;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.alsavex.yaoyaoclient.business.web.js.base.BaseJsHandler;
import com.alsavex.yaoyaoclient.business.web.webview.LKWebActivity;

public class SuccessJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        Uri    uri = Uri.parse(mUrl);
        String title = uri.getQueryParameter("title");
        if ("success".equals(title)) {
        	// This cast assumes the handler always runs inside an LKWebActivity.
        	LKWebActivity webSite=(LKWebActivity)mContext;
        	webSite.goBack();
        	LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.alsavex.yaoyaoclient.mydata"));
        	Toast.makeText(mContext, "报名成功", 1000).show();
        }
    }
}

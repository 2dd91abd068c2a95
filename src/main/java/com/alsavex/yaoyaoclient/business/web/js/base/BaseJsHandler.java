/*
 * Holds the context, WebView, callback id and address that the factory sets, and runs each
 * handler's exec later rather than inside the WebView callback.
 */
package com.alsavex.yaoyaoclient.business.web.js.base;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

/**
 * js 方法基类
 *
 */
public abstract class BaseJsHandler {
    protected Context mContext;
    protected WebView mHost;
    protected int mCallbackId;
    protected String mUrl ;

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setHost(WebView host) {
        this.mHost = host;
    }

    public void setCallbackId(int id) {
        this.mCallbackId = id;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }
    /**
     * 执行JS方法
     */
    public void doExec() {
        // The Handler binds to the calling thread's Looper, so exec runs as a later message on
        // that same thread; the thread must have a Looper.
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                exec();
            }
        });
    }

    public abstract void exec();
}

package com.alsavex.yaoyaoclient.business.web.js;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alsavex.yaoyaoclient.business.web.js.base.BaseJsHandler;
import com.alsavex.yaoyaoclient.common.LogReportor;

import java.util.HashMap;

/**
 * JS处理器工厂
 *
 */
public class JsHandlerFactory {

    private static final HashMap<String, Class<?>> METHOD_CLASS_MAP = new HashMap<String, Class<?>>();

    static {
    	METHOD_CLASS_MAP.put("trainAdd", SuccessJsHandler.class);
    }

    public static BaseJsHandler createJsHandler(Context context, String url, WebView host) {
        BaseJsHandler jsHandler = null;
        Uri uri = Uri.parse(url);
        String method = uri.getHost();
        String strCallbackId = uri.getQueryParameter("callbackId");
        int callbackId = 0;
        if (!TextUtils.isEmpty(strCallbackId)) {
            callbackId = Integer.parseInt(strCallbackId);
        }

        try {
            // An unknown host gives a null class, so the call throws; the catch logs the address
            // and the handler stays null.
            Class<?> clazz = METHOD_CLASS_MAP.get(method);
            jsHandler = (BaseJsHandler) clazz.getConstructor().newInstance();
        } catch (Exception e) {
            LogReportor.uploadLog("拦截处理js方法出错:" + url + e.toString());
        }
        // Only a created handler gets its context, address and host; the callback id is parsed
        // above but not set on it.
        if (jsHandler != null) {
            jsHandler.setContext(context);
            jsHandler.setUrl(url);
            jsHandler.setHost(host);
        }
        return jsHandler;
    }
}

/*
 * Turns a page request into a back step in the web screen, as if the user had pressed back.
 */
package com.alsavex.yaoyaoclient.business.web.js;

import com.alsavex.yaoyaoclient.business.web.js.base.BaseJsHandler;
import com.alsavex.yaoyaoclient.business.web.webview.LKWebActivity;

/**
 * 自定义后退的处理
 */
public class CustomBackJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        if (mContext instanceof LKWebActivity) {
            LKWebActivity activity = (LKWebActivity) mContext;
            int i = mUrl.indexOf("?");
            String params = mUrl.substring(i+1); // 参数字符串
            // This steps back through the web history, or closes the screen when there is no
            // history left.
            activity.goBack();
        }
    }

}

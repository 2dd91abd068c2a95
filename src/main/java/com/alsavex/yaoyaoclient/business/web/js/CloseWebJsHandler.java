/*
 * Closes the hosting screen when the web page asks for it, but only when the handler's context is
 * an LKBaseActivity.
 */
package com.alsavex.yaoyaoclient.business.web.js;

import com.alsavex.yaoyaoclient.business.web.js.base.BaseJsHandler;
import com.alsavex.yaoyaoclient.common.LKBaseActivity;

/**
 * 关闭自身页面的Js处理器
 */
public class CloseWebJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        // For any other kind of context the request does nothing.
        if (mContext instanceof LKBaseActivity) {
            LKBaseActivity activity = (LKBaseActivity) mContext;
            activity.finish();
        }
    }
}

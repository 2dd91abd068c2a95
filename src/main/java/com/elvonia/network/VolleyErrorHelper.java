/*
 * Maps a Volley failure to a message for the user by checking its class. Timeouts come first, then
 * connection and network failures, then server errors. Any other error type yields null, so
 * callers need their own fallback text.
 */
package com.elvonia.network;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * 把Volley的错误转成给用户看的文字；不认识的错误返回null
 */
public class VolleyErrorHelper {

    public static String getMessage(VolleyError error, Context context) {
        if (error instanceof TimeoutError) {
            return "网络请求超时，请稍后重试";
        }
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            return "网络连接失败，请检查网络";
        }
        if (error instanceof ServerError) {
            return "服务器错误，请稍后重试";
        }
        return null;
    }
}

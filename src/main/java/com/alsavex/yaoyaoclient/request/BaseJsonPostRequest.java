/*
 * Sets the inherited request method to Volley's POST and adds a form-urlencoded Content-Type to
 * the inherited headers.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.android.volley.Request;

public class BaseJsonPostRequest extends BaseJsonRequest {

    public BaseJsonPostRequest(Context ctx) {
        super(ctx);
        method = Request.Method.POST;
        headers.put("Content-Type", "application/x-www-form-urlencoded");
    }

}

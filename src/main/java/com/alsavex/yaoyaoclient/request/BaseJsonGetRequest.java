/*
 * Sets the inherited request method to Volley's GET for every subclass.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.android.volley.Request;

public class BaseJsonGetRequest extends BaseJsonRequest {

    public BaseJsonGetRequest(Context ctx) {
        super(ctx);
        method = Request.Method.GET;
    }

}

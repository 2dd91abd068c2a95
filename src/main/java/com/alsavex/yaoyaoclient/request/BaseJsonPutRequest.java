/*
 * Sets the inherited request method to Volley's PUT for subclasses.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.android.volley.Request;

public class BaseJsonPutRequest extends BaseJsonRequest {

    public BaseJsonPutRequest(Context ctx) {
        super(ctx);
        method = Request.Method.PUT;
    }

}

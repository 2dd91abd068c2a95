package com.alsavex.yaoyaoclient.request;

import android.content.Context;

public class BaseJsonPutRequest extends BaseJsonRequest {

    public BaseJsonPutRequest(Context ctx) {
        super(ctx);
        // Unlike the POST base, this adds no Content-Type header.
        method = 2; // PUT
    }

}

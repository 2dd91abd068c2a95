/*
 * Carries the settings of one network request for subclasses to fill in and read: address, HTTP
 * method, JSON body or form parameters, headers, the class a response maps to, timeout and retry
 * count. The protected hooks do nothing here: encryptUrl returns the address unchanged,
 * getPublicParam returns null and checkParam accepts everything.
 */
package com.elvonia.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求基类：地址、方法、参数、请求头和返回数据类型
 */
public class BaseRequest {

    protected Context context;
    protected String url;
    protected int method = Request.Method.GET;
    protected JSONObject jsonObj;
    protected HashMap<String, String> paramsMap;
    protected Map<String, String> headers = new HashMap<String, String>();
    protected String encryptUrl;
    protected int successCode;
    protected Class<?> outCls;
    /** 超时时间（毫秒）和重试次数 */
    protected int timeout = 15000;
    /**
     * Takes Volley's default retry count unless a subclass changes it.
     */
    protected int retry = DefaultRetryPolicy.DEFAULT_MAX_RETRIES;

    public BaseRequest(Context context) {
        this.context = context;
    }

    public void setOutClass(Class<?> cls) {
        this.outCls = cls;
    }

    protected String encryptUrl(String url) {
        return url;
    }

    protected HashMap<String, String> getPublicParam() {
        return null;
    }

    public boolean checkParam() {
        return true;
    }
}

/*
 * Base for requests to the older PHP endpoints, where each subclass fixes its HTTP method through
 * getMethodType and the constructor reads it once. GET pairs are appended to url as query
 * parameters and also kept in jsonObj. POST/PUT pairs go only into jsonObj. The success listener
 * treats code 0 as success, converts "result" or the whole reply with outCls, and then drops the
 * listener so each request reports once.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.elvonia.common.Log;
import com.elvonia.network.LKJsonRequest;
import com.elvonia.util.JsonUtil;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旧版PHP接口的请求基类，具体的业务请求应当继承此类。
 */
abstract public class BaseJsonRequest_Oldphp extends LKJsonRequest {

    public BaseJsonRequest_Oldphp(Context context) {
        super(context);
        // This runs before a subclass's own field initializers, so an override must return a
        // constant rather than read the subclass's fields.
        method = getMethodType();
        // These endpoints signal success with code 0.
        successCode = 0;
    }

    /**
     * 此函数必须被重写，返回请求方法
     */
    abstract protected int getMethodType();

    // method: 0 = GET
    public void setParam(String[][] params){
        if( method != Request.Method.GET){
            Toast.makeText(context, "往非Get请求中添加了Get参数", Toast.LENGTH_LONG).show();
            return;
        }

        // url must already be set. Each call appends to the current url, so calling twice adds
        // every pair twice.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        jsonObj = new JSONObject();
        for( String[] param : params){
            if( param.length == 2 && !TextUtils.isEmpty(param[0]) && !TextUtils.isEmpty(param[1]) ){
                try {
                    jsonObj.put(param[0], param[1]);
                    // appendQueryParameter encodes the value, e.g. "a b" goes out as "a%20b".
                    builder.appendQueryParameter(param[0], param[1]);
                } catch (JSONException e) {
                    Log.e("RequestLogin put param error");
                    e.printStackTrace();
                }
            }
        }

        url = builder.build().toString();
    }

    public void setParam(String params){
        if( method != Request.Method.GET){
            Toast.makeText(context, "往非Get请求中添加了Get参数", Toast.LENGTH_LONG).show();
            return;
        }

        // An empty or null string leaves both url and jsonObj unchanged.
        if( !TextUtils.isEmpty(params)){
            Uri.Builder builder = Uri.parse(url).buildUpon();
            jsonObj = new JSONObject();
            String[] kvs = params.split("&");
            for( String p : kvs ){
                // Pieces that do not split into a non-empty key and value are dropped, e.g. "a="
                // or "=b". Kept values are used as written, then encoded by appendQueryParameter.
                String[] param = p.split("=");
                if( param.length == 2 && !TextUtils.isEmpty(param[0]) && !TextUtils.isEmpty(param[1]) ){
                    try {
                        jsonObj.put(param[0], param[1]);
                        builder.appendQueryParameter(param[0], param[1]);
                    } catch (JSONException e) {
                        Log.e("RequestLogin put param error");
                        e.printStackTrace();
                    }
                }
            }

            url = builder.build().toString();
        }
    }

    // method: 1 = POST, 2 = PUT
    public void setPostParam(String[][] params){
        // POST and PUT pairs go only into the JSON body, never into the url.
        if( method != Request.Method.POST && method != Request.Method.PUT ){
            Toast.makeText(context, "往非Put/Post请求中添加了Put/Post参数", Toast.LENGTH_LONG).show();
            return;
        }

        jsonObj = new JSONObject();
        for( String[] param : params){
            if( param.length == 2 && !TextUtils.isEmpty(param[0]) && !TextUtils.isEmpty(param[1]) ){
                try {
                    jsonObj.put(param[0], param[1]);
                } catch (JSONException e) {
                    Log.e("RequestLogin put param error");
                    e.printStackTrace();
                }
            }
        }
    }

    public void setPostParam(Object[][] params){
        if( method != Request.Method.POST && method != Request.Method.PUT ){
            Toast.makeText(context, "往非Put/Post请求中添加了Put/Post参数", Toast.LENGTH_LONG).show();
            return;
        }

        jsonObj = new JSONObject();
        for( Object[] param : params){
            // Keys must be Strings or the cast throws. Values keep their own JSON type, and those
            // whose text is empty are skipped.
            if( param.length == 2 && !TextUtils.isEmpty((String)param[0]) && param[1] != null && !TextUtils.isEmpty(param[1].toString()) ){
                try {
                    jsonObj.put((String)param[0], param[1]);
                } catch (JSONException e) {
                    Log.e("RequestLogin put param error");
                    e.printStackTrace();
                }
            }
        }

        Log.v(jsonObj.toString());

    }

    public void setPostParam(JSONObject json){
        if( method != Request.Method.POST && method != Request.Method.PUT ){
            Toast.makeText(context, "往非Put/Post请求中添加了Put/Post参数", Toast.LENGTH_LONG).show();
            return;
        }

        // Keeps the caller's object, not a copy.
        jsonObj = json;
    }

    /**
     * 获取Post的某一个参数
     */
    public String getPostValue(String key){
        return jsonObj.optString(key);
    }

    @Override
    protected String handleError(int errorCode) {
        // Defers entirely to LKJsonRequest for the error text.
        return super.handleError(errorCode);
    }

    @Override
    protected Response.Listener<JSONObject> createMyReqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (listener == null) {
                    Log.e("the request listener is null !!!");
                    return;
                }

                int resultCode = response.optInt("code");
                // optInt gives 0 for a missing "code". That equals successCode here, so a reply
                // with no code is treated as a success.
                if( successCode == resultCode ){
                    JSONObject obj = response.optJSONObject("result");
                    if( obj != null ){
                        // The reply is always converted with outCls, from "result" when that is an
                        // object and otherwise from the whole reply.
                        listener.onSucceed(BaseJsonRequest_Oldphp.this, JsonUtil.json2Java(obj.toString(), outCls));
                    }
                    else {
                        listener.onSucceed(BaseJsonRequest_Oldphp.this, JsonUtil.json2Java(response.toString(), outCls));
                    }
                    logSuccess(response);
                } else{
                    // Error text comes from "desc" here. When that is empty, a fixed message is
                    // used.
                    String error = response.optString("desc");
                    listener.onFailed(BaseJsonRequest_Oldphp.this,resultCode, TextUtils.isEmpty(error) ? "服务器返回数据错误" : error);
                    logError(resultCode, response.toString());
                }

                // Dropping the listener stops a second delivery for the same request.
                listener = null;
            }
        };
    }
}

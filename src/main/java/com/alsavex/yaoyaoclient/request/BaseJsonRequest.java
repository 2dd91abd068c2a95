/*
 * Builds the app's JSON requests on top of LKJsonRequest_Alsavex. Callers put GET pairs into
 * paramsMap or POST/PUT pairs into jsonObj, and getPublicParam supplies the shared pairs. The
 * Volley success listener turns each reply into onSucceed or onFailed. Every setter checks the
 * method first and on a mismatch only shows a toast, so the method must be fixed before any
 * parameters are added.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.elvonia.common.Log;
import com.elvonia.network.LKJsonRequest_Alsavex;
import com.elvonia.util.JsonUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.common.LKHelper;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonRequest extends LKJsonRequest_Alsavex {

    public BaseJsonRequest(Context context) {
        super(context);
        // Replies whose "code" is 1000 count as success in the listener below, and 200 is accepted
        // there too.
        successCode = 1000;
    }

    /**
     * 公共参数：设备、时间、城市ID以及已登录用户的ID
     */
    @Override
    protected HashMap<String,String> getPublicParam(){
        HashMap<String,String> param = new HashMap<String,String>();
        param.put("device", "android");
        // getTime() is in milliseconds and integer division gives whole seconds, e.g. 1234567 ms
        // becomes "1234".
        param.put("time", new Date().getTime() / 1000 + "");

        // city_id is left out while no city is chosen.
        if (LKHelper.getCityIdManager().getCity() != null) {
            param.put("city_id", LKHelper.getCityIdManager().getCity().city_id);
        }
        // user_id is added only when LKHelper reports a login.
        if (LKHelper.isLogin()) {
            param.put("user_id", LKHelper.getUseInfoManager().getUserInfo().user.user_id);
        }

        return param;
    }

    // method: 0 = GET
    public void setParam(String[][] params){
        // Volley's GET is 0. On any other method a toast is shown and paramsMap keeps its earlier
        // value.
        if( method != Request.Method.GET){
            Toast.makeText(context, "往非Get请求中添加了Get参数", Toast.LENGTH_LONG).show();
            return;
        }

        // A fresh map replaces the pairs from an earlier call instead of merging with them.
        paramsMap = new HashMap<String,String>();
        for( String[] param : params){
            // Pairs that are not exactly two items, or that have an empty key or value, are
            // skipped without notice.
            if( param.length == 2 && !TextUtils.isEmpty(param[0]) && !TextUtils.isEmpty(param[1]) ){
                paramsMap.put(param[0], param[1]);
            }
        }
    }

    public void setParam(String params){
        if( method != Request.Method.GET){
            Toast.makeText(context, "往非Get请求中添加了Get参数", Toast.LENGTH_LONG).show();
            return;
        }

        if( !TextUtils.isEmpty(params)){
            paramsMap = new HashMap<String,String>();
            String[] kvs = params.split("&");
            for( String p : kvs ){
                // split drops trailing empty pieces, so "b=" gives one piece and is skipped, and
                // "a==c" gives three and is skipped. A leading "&" gives an empty first piece,
                // which is skipped too. Values are stored as written, with no decoding.
                String[] param = p.split("=");
                if( param.length == 2 && !TextUtils.isEmpty(param[0]) && !TextUtils.isEmpty(param[1]) ){
                    paramsMap.put(param[0], param[1]);
                }
            }
        }
    }

    // method: 1 = POST, 2 = PUT
    public void setPostParam(String[][] params){
        // Only POST (1) and PUT (2) take a JSON body. Other methods get a toast and the body stays
        // unchanged.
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
            // The key is cast to String, so a non-String key throws ClassCastException. The value
            // keeps its own type, so an Integer goes into the JSON as a number, and values whose
            // text is empty are skipped.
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

        // Keeps the caller's object itself, so changes the caller makes to it later show up in the
        // body.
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
        return null;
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
                // A missing or non-numeric "code" reads as 0 and so fails. Code 1000 or 200
                // succeeds, while code 1001 fails with the reply's "message", or a fixed text when
                // that is empty.
                if( successCode != resultCode && 200 != resultCode  ){
                    String error = response.optString("message");
                    listener.onFailed(BaseJsonRequest.this, resultCode, TextUtils.isEmpty(error) ? "服务器返回数据错误" : error);
                    logError(resultCode, response.toString());
                } else{
                    if( outCls == null ){
                        listener.onSucceed(BaseJsonRequest.this, response);
                    }
                    else {
                        // For {"code":1000,"result":{...}} only the inner object is converted.
                        // When "result" is missing or is not an object, the whole reply is
                        // converted instead.
                        JSONObject obj = response.optJSONObject("result");
                        if( obj != null ){
                            listener.onSucceed(BaseJsonRequest.this, JsonUtil.json2Java(obj.toString(), outCls));
                        }
                        else {
                            listener.onSucceed(BaseJsonRequest.this, JsonUtil.json2Java(response.toString(), outCls));
                        }
                    }
                    logSuccess(response);
                }

                // Clearing the listener means each request reports at most once, and a later reply
                // stops at the null check above.
                listener = null;
            }
        };
    }

    @Override
    protected String encryptUrl(String url) {
        return DomainManager.instance().encryptUrl(url);
    }
}

/*
 * Builds one Volley request that returns a JSONObject from the inherited method, URL, parameters,
 * headers, timeout and retry settings, and reports failures to an IRequestListener. build creates
 * the request once and caches it. It folds shared public parameters into the GET query string or
 * into the POST/PUT form parameters, and passes the URL through encryptUrl. Parsed bodies go to
 * the listener from createMyReqSuccessListener. Errors go through createMyReqErrorListener, which
 * turns them into a message via handleError and then clears the listener. cancel drops the cached
 * request so the next build starts over.
 */
package com.elvonia.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.elvonia.common.Log;
import com.elvonia.util.LKUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json数据请求
 * 返回类型：{@link JSONObject}
 */
public class LKJsonRequest_Alsavex extends BaseRequest {

    /**
     * Set only on the first build that gets past the null check and cleared after the first error
     * callback; later build calls reuse the cached request and do not replace it.
     */
    protected IRequestListener<Object> listener;
    /**
     * Cached result of build; null until a supported method builds it, and reset to null by
     * cancel.
     */
    private Request<JSONObject> request = null;

    public LKJsonRequest_Alsavex(Context context) {
        super(context);
    }

    /**
     * When a request is already cached, the argument, URL and parameters are ignored and the same
     * object is returned, though logRequest still runs. For an unsupported method it returns null
     * and leaves request null, so a later call tries again.
     */
    Request<JSONObject> build(final IRequestListener l) {
        if (request == null) {

            this.listener = l;
            // Only POST, GET and PUT produce a request; any other method only logs, shows a
            // toast and builds nothing.
            if (method != Request.Method.POST && method != Request.Method.GET && method != Request.Method.PUT) {
                Log.e("目前不支持此类MethodType");
                Toast.makeText(context, "目前不支持此类MethodType", Toast.LENGTH_SHORT).show();
                return null;

            } else {
                // GET carries all parameters in the query string; POST and PUT send them as form
                // parameters through getParams.
                if (method == Request.Method.GET) {
                    // oriUri holds only the query already present in url, so the check below sees
                    // what the caller wrote and not what the loops have appended to builder.
                    Uri oriUri = Uri.parse(url).buildUpon().build();
                    Uri.Builder builder = Uri.parse(url).buildUpon();

                    Iterator<Map.Entry<String, String>> iter;
                    if (paramsMap != null) {
                        iter = paramsMap.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, String> entry = iter.next();
                            builder.appendQueryParameter(entry.getKey(), entry.getValue());
                        }
                    }

                    HashMap<String, String> publicParam = getPublicParam();
                    if (publicParam != null) {
                        iter = publicParam.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, String> entry = iter.next();

                            // Caller values win: a public key that is in paramsMap, or already
                            // non-empty in the original query, is skipped. Example: url
                            // "a?page=2", paramsMap {size=10} and public {page=1, ver=3} give
                            // "a?page=2&size=10&ver=3".
                            if (paramsMap != null && paramsMap.containsKey(entry.getKey())) {
                                continue;
                            }

                            if (!TextUtils.isEmpty(oriUri.getQueryParameter(entry.getKey()))) {
                                continue;
                            }

                            builder.appendQueryParameter(entry.getKey(), entry.getValue());
                        }
                    }


                    // This encrypted form of the full URL is the request target and is also what
                    // logRequest and cancel print.
                    encryptUrl = encryptUrl(builder.build().toString());
                } else {
                    encryptUrl = encryptUrl(url);
                }
                // Failures are wired here through the constructor; successes go through
                // deliverResponse instead.
                request = new Request<JSONObject>(method, encryptUrl, createMyReqErrorListener()) {
                    @Override
                    protected Response<org.json.JSONObject> parseNetworkResponse(NetworkResponse response) {
                        Response<JSONObject> result;
                        try {
                            // Decodes the bytes with the charset named in the response headers,
                            // falling back to Volley's default when none is given.
                            String jsonString =
                                    new String(response.data,
                                            HttpHeaderParser.parseCharset(response.headers));
                            result = Response.success(new JSONObject(jsonString),
                                    HttpHeaderParser.parseCacheHeaders(response));
                        } catch (UnsupportedEncodingException e) {
                            // Both decode and JSON failures become a ParseError, which Volley
                            // hands to the error listener instead of deliverResponse.
                            result = Response.error(new ParseError(e));
                        } catch (JSONException je) {
                            result = Response.error(new ParseError(je));
                        }
                        return result;
                    }

                    @Override
                    protected void deliverResponse(JSONObject json) {
                        // The listener is fetched anew for each delivered response, so onResponse
                        // is called on whatever the override returns at that moment.
                        createMyReqSuccessListener().onResponse(json);

                    }

                    /*设置参数*/
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Stays null when there is neither a JSON body nor any public parameter,
                        // in which case Volley sends no form body.
                        HashMap<String, String> params = null;
                        if (jsonObj != null) {
                            params = new HashMap<String, String>();
                            Iterator<String> iter = jsonObj.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                String value = jsonObj.optString(key);
                                // Keys with an empty value are dropped, which lets a public
                                // parameter of the same name fill them in below. Example: jsonObj
                                // {name:"", id:5} and public {name:x} give id=5, name=x.
                                if (!TextUtils.isEmpty(value)) {
                                    params.put(key, value);
                                }


                            }


                        }
                        //添加通用的公共参数
                        HashMap<String, String> publicParam = getPublicParam();
                        if (publicParam != null) {
                            if (params == null) {
                                params = new HashMap<String, String>();
                            }
                            Iterator<Map.Entry<String, String>> iter = publicParam.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry<String, String> entry = iter.next();

                                // Body values take precedence over public parameters with the same
                                // key.
                                if (params != null && params.containsKey(entry.getKey())) {
                                    continue;
                                }

                                params.put(entry.getKey(), entry.getValue());


                            }
                        }
                        return params;
                    }


                };
            }
            // Responses are kept out of Volley's cache, so each dispatch goes to the network.
            request.setShouldCache(false);
            // timeout is the per-attempt timeout in milliseconds and retry the number of retries,
            // combined with Volley's default backoff multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(timeout, retry, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        }

        logRequest();
        return request;
    }

    /**
     * Hook that maps an HTTP status code, or -1 when no response arrived, to a message; returning
     * null here defers to the fallbacks in handleError(VolleyError).
     */
    protected String handleError(int errorCode) {
        return null;
    }

    /**
     * Always true here.
     */
    public boolean checkParam() {
        return  true;
    }

    /**
     * 处理错误请求
     *
     * @param error
     */
    private String handleError(VolleyError error) {

        String errMsg = null;

        // The message is chosen in order: the status-code hook, then VolleyErrorHelper, then fixed
        // text with the code. Example: a 503 that the hook ignores and the helper leaves empty
        // yields "服务器错误，错误码:503".
        int errorCode = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
        errMsg = handleError(errorCode);

        if (TextUtils.isEmpty(errMsg)) {
            errMsg = VolleyErrorHelper.getMessage(error, context);
        }

        if (TextUtils.isEmpty(errMsg)) {
            errMsg = "服务器错误，错误码:" + errorCode;
        }

        return errMsg;
    }

    /**
     * deliverResponse calls onResponse on this result for every successful response, so a request
     * that can succeed relies on a subclass returning a listener here.
     */
    protected Response.Listener<JSONObject> createMyReqSuccessListener() {

        return null;
    }

    protected Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Uses the same -1 convention as handleError when Volley has no network response.
                int errorCode = error.networkResponse == null ? -1 : error.networkResponse.statusCode;

                String errMsg = handleError(error);
                listener.onFailed(LKJsonRequest_Alsavex.this, errorCode, errMsg);
                // Cleared right after notifying, so the request no longer holds the caller once
                // the failure is reported.
                listener = null;

                // Debug logging happens after the caller has been notified.
                logError(error);


            }
        };
    }


    /**
     * Prints only when isDebug is true, on each build call that returns a request.
     */
    private void logRequest() {
        if (LKUtils.isDebug()) {
            Log.v("RequestDebug", "************ Request Sending ;" + this.getClass().getName()
                    + "; encryptUrl: " + encryptUrl + ";" + methodInfo() + ";  header: " + headInfo());
        }

    }

    protected void logSuccess(JSONObject response) {
        if (LKUtils.isDebug()) {
            // Prints the decoded raw url, not encryptUrl.
            Log.v("RequestDebug", " *********** Request Success!!! " + this.getClass() + "; url: " + Uri.decode(url) + "; response: " + response.toString());
        }

    }

    protected void logError(int code, String errMsg) {
        if (LKUtils.isDebug()) {
            Log.e("RequestDebug", " **************** Request Failed: " + this.getClass() + "; url: " + Uri.decode(url) + "; http errorCode is:" + code + ";  response: " + errMsg);
        }

    }

    protected void logError(VolleyError error) {


        if (LKUtils.isDebug()) {
            String errMsg;
            int errorCode = -1;
            // With a response the localized message is logged; without one, toString is used,
            // which also names the error class.
            if (error.networkResponse != null) {
                errorCode = error.networkResponse.statusCode;
                errMsg = error.getLocalizedMessage();
            } else {
                errMsg = error.toString();
            }

            logError(errorCode, errMsg);
        }

    }

    /**
     * For PUT and POST the JSON body is included, so jsonObj must be non-null for those methods.
     */
    private String methodInfo() {
        String methodInfo;
        if (method == Request.Method.PUT) {
            methodInfo = ", MethodType: PUT, Put param: " + jsonObj.toString();
        } else if (method == Request.Method.GET) {
            methodInfo = ", MethodType: GET ";
        } else if (method == Request.Method.POST) {
            methodInfo = ", MethodType: POST, Post param: " + jsonObj.toString();
        } else {
            methodInfo = ", Error Type";
        }

        return methodInfo;
    }

    /**
     * Produces text such as "{Accept:json;  Token:x;  }", where each entry is followed by ";  ".
     */
    private String headInfo() {

        StringBuilder sbHeader = new StringBuilder();
        Iterator<Map.Entry<String, String>> iter = headers.entrySet().iterator();
        sbHeader.append("{");

        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            sbHeader.append(entry.getKey());
            sbHeader.append(":");
            sbHeader.append(entry.getValue());
            sbHeader.append(";  ");
        }
        sbHeader.append("}");
        return sbHeader.toString();
    }


    /**
     * After Volley's cancel the response is no longer delivered. Clearing request makes the next
     * build create a fresh one, while listener keeps its current value.
     */
    public void cancel() {
        if (request != null) {
            request.cancel();
            request = null;
            Log.v(" Request canceled, url: " + encryptUrl);
        }
    }
}

/*
 * Uploads one local file plus text fields as a multipart POST and turns the outcome into a JSON
 * object with code and desc. syncStartRequest blocks the caller, and startRequest works in the
 * background. Callers fill url and param, with the local path under "file", before starting. Both
 * start methods take that entry out of param, so one filled map serves one upload. The background
 * path reports through the listener on the main thread.
 */
package com.elvonia.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.elvonia.common.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multipart upload over commons-httpclient. The "file" entry of param is a local path and is sent
 * as a file part named "file". Every other entry of param becomes a text part.
 */
public class LKFileUploadRequest extends BaseRequest
{
    /**
     * Raw type. On success it receives whatever Gson builds from outCls.
     */
    private IRequestListener listener;
    /**
     * Filled by the caller before a start and changed by the start methods, which remove the file
     * entry.
     */
    protected HashMap<String, String>param;
    public LKFileUploadRequest(Context context)
    {
        super(context);
    }

    /**
     * Package-private, so only classes in this package can attach a listener.
     */
    void setRequestListener(IRequestListener listener)
    {
        this.listener = listener;
    }
    
    /**
     * Returns true only when url is non-empty. checkParam below always passes.
     */
    boolean checkAllParam()
    {
        return !TextUtils.isEmpty(url);
    }
    
    @Override
    public boolean checkParam()
    {
        return true;
    }
    
    /**
     * Blocks the calling thread. On HTTP 200 the result holds code "200" and the raw body in desc.
     * On any other status both code and desc hold that status. On any exception code is "202" and
     * desc holds the exception text.
     */
    public JSONObject syncStartRequest()
    {
        // Created before the try so that the catch can still fill it with the error code.
        JSONObject result = new JSONObject();
        try {
            PostMethod filePost = new PostMethod(encryptUrl(url));
            // The path is removed from param so the loop below does not also send it as a text
            // part.
            String path = param.remove("file");
            path = path.replaceFirst("file://", "");
            path = URLDecoder.decode(path, "utf-8");
            File file = new File(path);
            ArrayList<Part> list = new ArrayList<Part>();
            // The file part always comes first in the body, ahead of every text field.
            list.add(new FilePart("file", file));
            // The remaining fields become text parts in the map's iteration order, which HashMap
            // does not fix.
            if (param != null && !param.isEmpty()) {
                Iterator<Map.Entry<String, String>> itor = param.entrySet().iterator();
                while (itor.hasNext()) {
                    Map.Entry<String, String> entry = itor.next();

                    list.add(new StringPart(entry.getKey(), entry.getValue()));

                }
            }
            Part[] parts = list.toArray(new Part[list.size()]);

            MultipartRequestEntity entity = new MultipartRequestEntity(parts, filePost.getParams());
            filePost.setRequestEntity(entity);
            // A new client is made for each call, and no timeout is set on it here.
            int status = new HttpClient().executeMethod(filePost);


            // Only status 200 counts as success. readLine drops line breaks, so a multi-line body
            // is joined into one line.
            if (status == 200) {
                BufferedReader rd = new BufferedReader(
                        new InputStreamReader(filePost.getResponseBodyAsStream(), "UTF-8"));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = rd.readLine()) != null) {
                    buffer.append(line);
                }
                rd.close();
                String successResult = buffer.toString();
                // Here code is the string 200, while the other branch stores the integer status.
                // Compare codes through optString so that both forms read the same.
                result.putOpt("code", "200");
                result.putOpt("desc", successResult);
            } else {
                // Example: a 500 reply gives code 500 and desc 500, both stored as integers.
                result.putOpt("code", status);
                result.putOpt("desc", status);
            }
        }
        catch (Exception e)
        {
            try
            {
                result.putOpt("code", "202");
                result.putOpt("desc", e.toString());
            }
            catch (JSONException e1)
            {
            }
            Log.e("\u6d93\u5a41\u7d36\u93c2\u56e6\u6b22\u9351\u8679\u5e47\u5bee\u509a\u7236\u951b\u5c7d\u56ad\u95bf\u6b0e\u4fca\u93ad\ue219\u8d1f:"+e.toString());
        }
        return result;
    }
    /**
     * The asynchronous variant of syncStartRequest. It also sends the token header and sets a 20 s
     * connect timeout. It parses a 200 body as JSON, so the server's own code and desc reach
     * onPostExecute.
     */
    public void startRequest()
    {
        // execute() runs doInBackground off the main thread and hands its returned JSON to
        // onPostExecute on the main thread.
        new AsyncTask<Object, Integer, JSONObject>()
        {
            @Override
            protected JSONObject doInBackground(Object... params)
            {
                // url is read from the enclosing request when the task runs, not when startRequest
                // is called.
                Log.v(" Begin Request, url: " + url);
                JSONObject result = new JSONObject();
                try {
                    PostMethod filePost = new PostMethod(encryptUrl(url));
                    // The token from headers is sent in a header named "t".
                    filePost.setRequestHeader("t",headers.get("token"));
                    // The entry is removed on the background thread, so the caller must leave
                    // param alone until the task has read it.
                    String path = param.remove("file");
                    path = path.replaceFirst("file://", "");
                    path = URLDecoder.decode(path, "utf-8");
                    File file = new File(path);
                    ArrayList<Part> list = new ArrayList<Part>();
                    list.add(new FilePart("file", file));
                    if (param != null && !param.isEmpty()) {
                        Iterator<Map.Entry<String, String>> itor = param.entrySet().iterator();
                        while (itor.hasNext()) {
                            Map.Entry<String, String> entry = itor.next();

                            list.add(new StringPart(entry.getKey(), entry.getValue()));

                        }
                    }
                    Part[] parts = list.toArray(new Part[list.size()]);

                    MultipartRequestEntity entity = new MultipartRequestEntity(parts, filePost.getParams());
                    filePost.setRequestEntity(entity);
                    // Each run builds its own client, so the timeout set below applies only to
                    // this upload.
                    HttpClient clients = new HttpClient();
                    // The value is in milliseconds, so 20000 is 20 s. Only the connection timeout
                    // is set here.
                    clients.getParams().setParameter("http.connection.timeout", 20000);//设置超时时间20s
                    int status = clients.executeMethod(filePost);


                    if (status == 200) {
                        BufferedReader rd = new BufferedReader(
                                new InputStreamReader(filePost.getResponseBodyAsStream(), "UTF-8"));
                        StringBuffer buffer = new StringBuffer();
                        String line = "";
                        while ((line = rd.readLine()) != null) {
                            buffer.append(line);
                        }
                        rd.close();
                        String successResult = buffer.toString();
                        // A 200 body that is not JSON throws here and ends up as code "202".
                        result=new JSONObject(successResult);
                    } else {
                        result.putOpt("code", status);
                        result.putOpt("desc", status);
                    }
                }
                catch (Exception e)
                {
                    try
                    {
                        // The string 202 later parses to the error code 202 in onPostExecute.
                        result.putOpt("code", "202");
                        result.putOpt("desc", e.toString());
                    }
                    catch (JSONException e1)
                    {
                    }
                    Log.e("\u6d93\u5a41\u7d36\u93c2\u56e6\u6b22\u9351\u8679\u5e47\u5bee\u509a\u7236\u951b\u5c7d\u56ad\u95bf\u6b0e\u4fca\u93ad\ue219\u8d1f:"+e.toString());
                }
                return result;
            }

            // Runs on the main thread. A missing code gives onFailed with -1. Code "1000" maps the
            // whole JSON to outCls with Gson. Any other code, including an HTTP status or 202,
            // goes to onFailed with that code and desc.
            @Override
            protected void onPostExecute(JSONObject result)
            {
                if (listener != null)
                {
                    // optString gives an empty string when code is absent, and turns an integer
                    // HTTP status into its digits.
                    String code = result.optString("code");
                    if (TextUtils.isEmpty(code))
                    {
                        listener.onFailed(LKFileUploadRequest.this, -1, "\u6d93\u5a41\u7d36\u93c2\u56e6\u6b22\u9351\u8679\u5e47\u5bee\u509a\u7236");
                       Log.v( " Request Failed, url: " + url + ", response: " + "\u6d93\u5a41\u7d36\u93c2\u56e6\u6b22\u9351\u8679\u5e47\u5bee\u509a\u7236");
                    }
                    else if ("1000".equals(code))
                    {
                        // The whole JSON, code and desc included, is mapped to outCls, and Gson
                        // skips fields that outCls does not declare.
                        listener.onSucceed(LKFileUploadRequest.this,
                                new Gson().fromJson(result.toString(), outCls));
                        Log.v( " Request Success, url: " + url + ", response: " + result.toString());
                    }
                    else
                    {
                        // Example: a server reply with code 2001 reaches onFailed with 2001 and
                        // its desc. An HTTP 404 reaches it with 404 and a desc of 404.
                        listener.onFailed(LKFileUploadRequest.this, Integer.parseInt(code), result.optString("desc"));
                        Log.v( " Request Failed, url: " + url + ", response: " + result.toString());
                    }
                }
            }
        }.execute();
    }
    /**
     * Only drops the listener; the upload keeps running and its result is ignored.
     */
    public void cancel()
    {
        listener = null;
    }
}

/*
 * GET request to "user_task&act=cancelTask" on the main domain carrying task_id, msg and choose,
 * with the reply read as ImageUrl.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.ImageUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CancleOrderRequest extends BaseJsonGetRequest{

    public CancleOrderRequest(Context context) {
        super(context);
    }

    public static class Input {
        public String msg;
        public String task_id;
        public String choose;
    }

    public CancleOrderRequest(Context context, Input input, Class<ImageUrl> cls) {
        super(context);
        url = DomainManager.instance().getMainDomain() + "user_task&act=cancelTask";
        setOutClass(cls);
        setParam(geneParams(input));
    }
    /**
     * The values are URL-encoded, so any "&", "=" or space inside msg stays inside its own value.
     */
    private String geneParams(Input input){
        // The order is task_id, msg, choose. For example, msg "a b&c" is sent as "a+b%26c".
        return "&" + "task_id" + "=" + encode(input.task_id)
                +"&" + "msg" + "=" + encode(input.msg)
                +"&" + "choose" + "=" + encode(input.choose);
    }

    private static String encode(String value) {
        try {
            // URLEncoder uses form encoding, so spaces become "+". String.valueOf turns a null
            // field into the text "null" instead of failing.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this raw-text fallback does not run.
            return String.valueOf(value);
        }
    }

}

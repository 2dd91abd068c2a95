/*
 * GET request to "paoke_comment&act=addPaokeComment" on the main domain that carries seven comment
 * fields, each passed through encode. The reply is read as ImageUrl, and the one-argument
 * constructor sets neither URL nor parameters.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.ImageUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommentOrderRequest extends BaseJsonGetRequest{

    public CommentOrderRequest(Context context) {
        super(context);
    }

    public static class Input {
        public String user_id;
        public String paoke_id;
        public String task_id;
        public String score;
        public String content;
        public String paoke_titles;
        public String cansee;
    }

    public CommentOrderRequest(Context context, Input input, Class<ImageUrl> cls) {
        super(context);
        url = DomainManager.instance().getMainDomain() + "paoke_comment&act=addPaokeComment";
        setOutClass(cls);
        setParam(geneParams(input));
    }
    /**
     * Each value is URL-encoded, so an "&", "=" or space in content or paoke_titles stays inside
     * its own value.
     */
    private String geneParams(Input input){
        // The order is user_id, paoke_id, task_id, score, content, paoke_titles, cansee. For
        // example, content "ok & fast" is sent as "ok+%26+fast".
        return "&" + "user_id" + "=" + encode(input.user_id)
                +"&" + "paoke_id" + "=" + encode(input.paoke_id)
                +"&" + "task_id" + "=" + encode(input.task_id)
                +"&" + "score" + "=" + encode(input.score)
                +"&" + "content" + "=" + encode(input.content)
                +"&" + "paoke_titles" + "=" + encode(input.paoke_titles)
                +"&" + "cansee" + "=" + encode(input.cansee);
    }

    private static String encode(String value) {
        try {
            // Form encoding turns spaces into "+", and String.valueOf sends a null field as the
            // text "null".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this raw-text fallback does not run.
            return String.valueOf(value);
        }
    }

}

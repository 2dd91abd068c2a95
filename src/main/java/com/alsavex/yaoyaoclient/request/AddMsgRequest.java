/*
 * Builds a GET request that posts a feedback message and the user_id to the "member" "addMsg"
 * action on the main domain, and reads the reply as ImageUrl. The constructor encodes both fields
 * once, so later edits to Input do not change the request.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.ImageUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @Description: 意见反馈请求
 */
public class AddMsgRequest extends BaseJsonGetRequest {
    public AddMsgRequest(Context ctx) {
        super(ctx);
    }

    public AddMsgRequest(Context ctx,
                         AddMsgRequest.Input input,
                         Class<ImageUrl> outClass) {
        super(ctx);

        url = DomainManager.instance().getMainDomain() + "member" + "&act=addMsg";

        setOutClass(outClass);
        setParam(geneParams(input));
    }

    /**
     * msg comes first, so a message "hi there" yields "&msg=hi+there&user_id=...".
     */
    private String geneParams(AddMsgRequest.Input input) {
        StringBuilder prmts = new StringBuilder();
        prmts.append("&msg=").append(encode(input.msg));
        prmts.append("&user_id=").append(encode(input.user_id));
        return prmts.toString();
    }

    /**
     * A null message or id is sent as the text "null".
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    public static class Input {
        public String msg;
        public String user_id;
    }

}

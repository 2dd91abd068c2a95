/*
 * Builds a GET request that adds a tip to a task through the "user_task" "addTip" action on the
 * main domain, sending user_id, task_id and money, and reads the reply as ImageUrl. The parameters
 * are encoded once in the constructor.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.ImageUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @Description: 添加小费
 */
public class AddTipRequest extends BaseJsonGetRequest {
    public AddTipRequest(Context ctx) {
        super(ctx);
    }

    public AddTipRequest(Context ctx,
                         AddTipRequest.Input input,
                         Class<ImageUrl> outClass) {
        super(ctx);

        url = DomainManager.instance().getMainDomain() + "user_task" + "&act=addTip";

        setOutClass(outClass);
        setParam(geneParams(input));
    }

    /**
     * money is passed as the caller's string, for example "5.50" gives "&money=5.50".
     */
    private String geneParams(AddTipRequest.Input input) {
        StringBuilder prmts = new StringBuilder();
        prmts.append("&user_id=").append(encode(input.user_id));
        prmts.append("&task_id=").append(encode(input.task_id));
        prmts.append("&money=").append(encode(input.money));
        return prmts.toString();
    }

    /**
     * A null field goes out as "null"; the fallback returns the raw value.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    public static class Input {
        public String user_id;
        public String task_id;
        public String money;
    }

}

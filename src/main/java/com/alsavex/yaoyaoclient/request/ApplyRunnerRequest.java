/*
 * Builds a GET request that submits an application through the "member" "paokeIdentifyApply"
 * action on the main domain, and reads the reply as ImageUrl. Twelve Input fields are encoded once
 * in the constructor, so later edits to Input do not change the request; the one-argument
 * constructor sets neither url nor parameters.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.ImageUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @Description: 申请通过人员审核提交
 */
public class ApplyRunnerRequest extends BaseJsonGetRequest {
    public ApplyRunnerRequest(Context ctx) {
        super(ctx);
    }

    public ApplyRunnerRequest(Context ctx,
                              ApplyRunnerRequest.Input input,
                              Class<ImageUrl> outClass) {
        super(ctx);

        url = DomainManager.instance().getMainDomain() + "member" + "&act=paokeIdentifyApply";

        setOutClass(outClass);
        setParam(geneParams(input));
    }

    /**
     * Twelve pairs in a fixed order, each starting with "&". photo is a string encoded as is, so
     * any "/" or ":" it contains becomes "%2F" or "%3A".
     */
    private String geneParams(ApplyRunnerRequest.Input input) {
        StringBuilder prmts = new StringBuilder();
        prmts.append("&user_id=").append(encode(input.user_id));
        prmts.append("&name=").append(encode(input.name));
        prmts.append("&mobile=").append(encode(input.mobile));
        prmts.append("&identity_card=").append(encode(input.identity_card));
        prmts.append("&identity_card_id=").append(encode(input.identity_card_id));
        prmts.append("&age=").append(encode(input.age));
        prmts.append("&transport=").append(encode(input.transport));
        prmts.append("&trade=").append(encode(input.trade));
        prmts.append("&job=").append(encode(input.job));
        prmts.append("&linkman=").append(encode(input.linkman));
        prmts.append("&linkman_mobile=").append(encode(input.linkman_mobile));
        prmts.append("&photo=").append(encode(input.photo));
        return prmts.toString();
    }

    /**
     * Unset fields are sent as "null"; spaces become "+" and non-ASCII characters become
     * percent-encoded UTF-8.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * A plain holder with only String fields, read once by geneParams during construction.
     */
    public static class Input {
        public String user_id;
        public String name;
        public String mobile;
        public String identity_card;
        public String identity_card_id;
        public String age;
        public String transport;
        public String trade;
        public String job;
        public String linkman;
        public String linkman_mobile;
        public String photo;
    }

}

/*
 * Builds a GET request that sends a user's id, nickname and gender to the "member"
 * "updateUserInfo" action on the main domain, and reads the reply as CouponList. The full
 * constructor sets the url, output class and encoded parameters once; the one-argument constructor
 * sets none of them.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.CouponList;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @Description: 更新个人资料请求
 */
public class AboutMeRequest extends BaseJsonGetRequest {
    public AboutMeRequest(Context ctx) {
        super(ctx);
    }

    public AboutMeRequest(Context ctx,
                          AboutMeRequest.Input input,
                          Class<CouponList> outClass) {
        super(ctx);

        url = DomainManager.instance().getMainDomain() + "member" + "&act=updateUserInfo";

        setOutClass(outClass);
        setParam(geneParams(input));
    }

    /**
     * Every pair starts with "&", for example "&user_id=7&nick_name=a+b&gender=1".
     */
    private String geneParams(AboutMeRequest.Input input) {
        StringBuilder prmts = new StringBuilder();
        prmts.append("&user_id=").append(encode(input.user_id));
        prmts.append("&nick_name=").append(encode(input.nick_name));
        prmts.append("&gender=").append(encode(input.gender));
        return prmts.toString();
    }

    /**
     * String.valueOf turns a null field into the text "null". UTF-8 form encoding turns spaces
     * into "+" and non-ASCII characters into percent-encoded bytes.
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
        public String nick_name;
        public String gender;
    }

}

/*
 * Builds a GET request for the "member" "getMyAccount" action on the main domain, sending user_id
 * plus the paging strings curPage and page, and reads the reply as AccountInfo. The parameters are
 * encoded once in the constructor, so changing Input afterwards does not change the request.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.AccountInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AccountInRequest extends BaseJsonGetRequest {
    public AccountInRequest(Context ctx) {
        super(ctx);
    }

    public AccountInRequest(Context ctx,
                            AccountInRequest.Input input,
                            Class<AccountInfo> outClass) {
        super(ctx);

        url = DomainManager.instance().getMainDomain() + "member" + "&act=getMyAccount";

        setOutClass(outClass);
        setParam(geneParams(input));
    }

    private String geneParams(AccountInRequest.Input input) {
        StringBuilder prmts = new StringBuilder();
        prmts.append("&user_id=").append(encode(input.user_id));
        prmts.append("&curPage=").append(encode(input.curPage));
        prmts.append("&page=").append(encode(input.page));
        return prmts.toString();
    }

    /**
     * A null value goes out as the literal text "null". The fallback branch returns the raw value
     * without encoding it.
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
        public String curPage;
        public String page;
    }

}

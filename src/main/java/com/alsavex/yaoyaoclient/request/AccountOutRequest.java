/*
 * Builds a GET request for the "member" "getMyAccountPay" action on the main domain, with user_id,
 * curPage and page, and reads the reply as AccountInfo. The parameter string is fixed at
 * construction, and the one-argument constructor leaves the url and parameters unset.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.AccountInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AccountOutRequest extends BaseJsonGetRequest {
    public AccountOutRequest(Context ctx) {
        super(ctx);
    }

    public AccountOutRequest(Context ctx,
                             AccountOutRequest.Input input,
                             Class<AccountInfo> outClass) {
        super(ctx);

        url = DomainManager.instance().getMainDomain() + "member" + "&act=getMyAccountPay";

        setOutClass(outClass);
        setParam(geneParams(input));
    }

    /**
     * Produces pairs that each begin with "&", for example "&user_id=7&curPage=1&page=10".
     */
    private String geneParams(AccountOutRequest.Input input) {
        StringBuilder prmts = new StringBuilder();
        prmts.append("&user_id=").append(encode(input.user_id));
        prmts.append("&curPage=").append(encode(input.curPage));
        prmts.append("&page=").append(encode(input.page));
        return prmts.toString();
    }

    /**
     * A null field is sent as "null"; other values are UTF-8 form-encoded.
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

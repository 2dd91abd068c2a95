/*
 * Builds a GET request for a user's saved addresses through the "member" "getUserAddress" action
 * on the main domain, and reads the reply as AddressList. Only user_id is sent, and it is encoded
 * once at construction.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.AddressList;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @Description: 获取用户地址信息
 */
public class AddressInfoRequest extends BaseJsonGetRequest {
    public AddressInfoRequest(Context ctx) {
        super(ctx);
    }

    public AddressInfoRequest(Context ctx,
                              AddressInfoRequest.Input input,
                              Class<AddressList> outClass) {
        super(ctx);

        url = DomainManager.instance().getMainDomain() + "member" + "&act=getUserAddress";

        setOutClass(outClass);
        setParam(geneParams(input));
    }

    /**
     * Produces a single pair, for example "&user_id=7".
     */
    private String geneParams(AddressInfoRequest.Input input) {
        StringBuilder prmts = new StringBuilder();
        prmts.append("&user_id=").append(encode(input.user_id));
        return prmts.toString();
    }

    /**
     * A null user_id is sent as the text "null" rather than being left out.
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
    }

}

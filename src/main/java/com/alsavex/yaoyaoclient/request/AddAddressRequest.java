/*
 * Builds a GET request that adds an address through the "member" "addAddress" action on the main
 * domain, and reads the reply as Addr_id. The full constructor encodes every Input field once into
 * the parameter string, so the request does not change if Input is edited after construction.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.Addr_id;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @Description: 添加地址请求
 */
public class AddAddressRequest extends BaseJsonGetRequest {
    public AddAddressRequest(Context ctx) {
        super(ctx);
    }

    public AddAddressRequest(Context ctx,
                             AddAddressRequest.Input input,
                             Class<Addr_id> outClass) {
        super(ctx);

        url = DomainManager.instance().getMainDomain() + "member" + "&act=addAddress";

        setOutClass(outClass);
        setParam(geneParams(input));
    }

    /**
     * Nine pairs in a fixed order, each starting with "&". lng and lat go out as the strings the
     * caller gave, and Chinese text in the address fields becomes percent-encoded UTF-8 bytes.
     */
    private String geneParams(AddAddressRequest.Input input) {
        StringBuilder prmts = new StringBuilder();
        prmts.append("&user_id=").append(encode(input.user_id));
        prmts.append("&consignee=").append(encode(input.consignee));
        prmts.append("&address=").append(encode(input.address));
        prmts.append("&phone_mob=").append(encode(input.phone_mob));
        prmts.append("&is_default=").append(encode(input.is_default));
        prmts.append("&lng=").append(encode(input.lng));
        prmts.append("&lat=").append(encode(input.lat));
        prmts.append("&address_detail=").append(encode(input.address_detail));
        prmts.append("&address_new=").append(encode(input.address_new));
        return prmts.toString();
    }

    /**
     * String.valueOf makes an unset field the text "null" rather than leaving the pair out.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * A plain holder that geneParams reads only once, during construction.
     */
    public static class Input {
        public String user_id;
        public String consignee;
        public String address;
        public String phone_mob;
        public String is_default;
        public String lng;
        public String lat;
        public String address_detail;
        public String address_new;
    }

}

/*
 * GET request to "member&act=updateAddress" on the main domain that sends the address record's
 * fields through encode and reads the reply as IndexInfo. The one-argument constructor sets
 * neither URL nor parameters, so only the three-argument form yields a ready request.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.IndexInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EditRequest extends BaseJsonGetRequest{

    public EditRequest(Context context) {
        super(context);
    }

    public static class Input {
        public String user_id;
        public String consignee;
        public String address;
        public String phone_mob;
        public String is_default;
        public String addr_id;
        public String lng;
        public String lat;
        public String address_detail;
        public String address_new;
    }

    public EditRequest(Context context, Input input, Class<IndexInfo> cls) {
        super(context);
        url = DomainManager.instance().getMainDomain() + "member&act=updateAddress";
        setOutClass(cls);
        setParam(geneParams(input));
    }
    /**
     * Ten pairs are sent. Each value is URL-encoded, so an "&", "=" or space in the address text
     * stays inside its own value.
     */
    private String geneParams(Input input){
        // For example, address "No. 5 & 6" goes out as "No.+5+%26+6". lng "120.1" stays "120.1",
        // because digits and dots are not encoded.
        return "&" + "user_id" + "=" + encode(input.user_id)
                +"&" + "consignee" + "=" + encode(input.consignee)
                +"&" + "address" + "=" + encode(input.address)
                +"&" + "phone_mob" + "=" + encode(input.phone_mob)
                +"&" + "is_default" + "=" + encode(input.is_default)
                +"&" + "addr_id" + "=" + encode(input.addr_id)
                +"&" + "lng" + "=" + encode(input.lng)
                +"&" + "lat" + "=" + encode(input.lat)
                +"&" + "address_detail" + "=" + encode(input.address_detail)
                +"&" + "address_new" + "=" + encode(input.address_new);
    }

    private static String encode(String value) {
        // Form encoding turns spaces into "+", and String.valueOf sends a null field as the text
        // "null" instead of throwing.
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this raw-text fallback does not run.
            return String.valueOf(value);
        }
    }

}

package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.IndexInfo;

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
     * Ten pairs are sent. The address text, lng and lat are joined unencoded, so an "&" or "=" in
     * the address changes how the string is split.
     */
    private String geneParams(Input input){
        return "&" + "user_id" + "=" + input.user_id
                +"&" + "consignee" + "=" + input.consignee
                +"&" + "address" + "=" + input.address
                +"&" + "phone_mob" + "=" + input.phone_mob
                +"&" + "is_default" + "=" + input.is_default
                +"&" + "addr_id" + "=" + input.addr_id
                +"&" + "lng" + "=" + input.lng
                +"&" + "lat" + "=" + input.lat
                +"&" + "address_detail" + "=" + input.address_detail
                +"&" + "address_new" + "=" + input.address_new;
    }

}

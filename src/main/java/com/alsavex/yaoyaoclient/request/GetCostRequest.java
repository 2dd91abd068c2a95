/*
 * GET request to "store&act=getCost" on the main domain sending store_id, addr_id and qu_id, with
 * the reply read as MyCost.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.MyCost;

public class GetCostRequest extends BaseJsonGetRequest{

    public GetCostRequest(Context context) {
        super(context);
    }

    public static class Input {
        public String store_id;
        public String addr_id;
        public String qu_id;
    }

    public GetCostRequest(Context context, Input input, Class<MyCost> cls) {
        super(context);
        url = DomainManager.instance().getMainDomain() + "store&act=getCost";
        setOutClass(cls);
        setParam(geneParams(input));
    }
    private String geneParams(Input input){
        // For store_id "1", addr_id "2" and qu_id "3" this gives "&store_id=1&addr_id=2&qu_id=3".
        // Values are not encoded, and a null field becomes "null".
        return "&" + "store_id" + "=" + input.store_id
                +"&" + "addr_id" + "=" + input.addr_id
                +"&" + "qu_id" + "=" + input.qu_id;
    }

}

/*
 * GET request to "member&act=delAddress" on the main domain sending only addr_id, with the reply
 * read as IndexInfo.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.IndexInfo;

public class DeleteAddressRequest extends BaseJsonGetRequest{

    public DeleteAddressRequest(Context context) {
        super(context);
    }

    public static class Input {
        public String addr_id;
    }

    public DeleteAddressRequest(Context context, Input input, Class<IndexInfo> cls) {
        super(context);
        url = DomainManager.instance().getMainDomain() + "member&act=delAddress";
        setOutClass(cls);
        setParam(geneParams(input));
    }
    private String geneParams(Input input){
        // For addr_id "12" this gives "&addr_id=12". The value is not encoded, and null becomes
        // "null".
        return "&" + "addr_id" + "=" + input.addr_id;
    }

}

/*
 * Builds the GET request for the setDefaultAddress action of the member path. It sends only an
 * address id, with IndexInfo as the result class.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.IndexInfo;

public class SetDefaultRequest extends BaseJsonGetRequest {

    public SetDefaultRequest(final Context context) {
        super(context);
    }

    public SetDefaultRequest(final Context context, final Input in, final Class<IndexInfo> c) {
        super(context);

        this.url = DomainManager.instance().getMainDomain() + "member&act=setDefaultAddress";
        setOutClass(c);
        setParam(geneParams(in));
    }

    /**
     * No user id is added, so only the address id goes out. For example, address 11 gives
     * &addr_id=11.
     */
    private String geneParams(final Input in) {
        StringBuilder sb = new StringBuilder();
        sb.append("&addr_id=").append(in.addr_id);
        return sb.toString();
    }

    public static class Input {
        public String addr_id;//    地址ID

    }

}

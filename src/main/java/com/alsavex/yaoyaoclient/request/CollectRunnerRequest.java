/*
 * GET request to the "collectPaoke&act=addCollectPaoke" path of the main domain, sending paoke_id
 * and user_id and reading the reply as OrderList. The one-argument constructor sets neither URL
 * nor parameters.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.OrderList;

public class CollectRunnerRequest extends BaseJsonGetRequest{

    public CollectRunnerRequest(Context context) {
        super(context);
    }

    public static class Input {
        public String user_id;
        public String paoke_id;
    }

    public CollectRunnerRequest(Context context, Input input, Class<OrderList> cls) {
        super(context);
        url = DomainManager.instance().getMainDomain() + "collectPaoke&act=addCollectPaoke";
        setOutClass(cls);
        setParam(geneParams(input));
    }
    private String geneParams(Input input){
        // For paoke_id "7" and user_id "3" this gives "&paoke_id=7&user_id=3". Values are not
        // encoded, and a null field becomes the text "null".
        return "&" + "paoke_id" + "=" + input.paoke_id
                +"&" + "user_id" + "=" + input.user_id;
    }

}

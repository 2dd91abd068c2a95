/*
 * GET request to "ground_task&act=near_paoke" on the main domain sending user_id and city_id, with
 * the reply read as RunnerList. Only the three-argument constructor exists, so the URL is always
 * set.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.RunnerList;

public class GetCollectRunnersRequest extends BaseJsonGetRequest{

    public static class Input {
        public String user_id;
        public String city_id;
    }

    public GetCollectRunnersRequest(Context context, Input input, Class<RunnerList> cls) {
        super(context);
        url = DomainManager.instance().getMainDomain() + "ground_task&act=near_paoke";
        setOutClass(cls);
        setParam(geneParams(input));
    }
    private String geneParams(Input input){
        // For user_id "3" and city_id "5" this gives "&user_id=3&city_id=5", unencoded, with a
        // null field sent as "null".
        return "&" + "user_id" + "=" + input.user_id
                +"&" + "city_id" + "=" + input.city_id;
    }

}

package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.ImageUrl;

public class CancleOrderRequest extends BaseJsonGetRequest{

    public CancleOrderRequest(Context context) {
        super(context);
    }

    public static class Input {
        public String msg;
        public String task_id;
        public String choose;
    }

    public CancleOrderRequest(Context context, Input input, Class<ImageUrl> cls) {
        super(context);
        url = DomainManager.instance().getMainDomain() + "user_task&act=cancelTask";
        setOutClass(cls);
        setParam(geneParams(input));
    }
    /**
     * The values are joined unencoded, so any "&" or "=" inside msg changes how the string is
     * split into pairs.
     */
    private String geneParams(Input input){
        return "&" + "task_id" + "=" + input.task_id
                +"&" + "msg" + "=" + input.msg
                +"&" + "choose" + "=" + input.choose;
    }

}

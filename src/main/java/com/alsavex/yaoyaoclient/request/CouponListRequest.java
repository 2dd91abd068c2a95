/*
 * GET request to "member&act=getUserCoupon" on the main domain that sends user, paging, type and
 * task pairs and reads the reply as CouponList.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.CouponList;

public class CouponListRequest extends BaseJsonGetRequest{

    public CouponListRequest(Context context) {
        super(context);
    }

    public static class Input {
        public String user_id;
        public String curPage;
        public String page;
        public String type;
        public String task_id;
    }

    public CouponListRequest(Context context, Input input, Class<CouponList> cls) {
        super(context);
        url = DomainManager.instance().getMainDomain() + "member&act=getUserCoupon";
        setOutClass(cls);
        setParam(geneParams(input));
    }
    private String geneParams(Input input){
        // The order is user_id, curPage, page, type, task_id, unencoded. For example, user_id "3"
        // starts the string as "&user_id=3", and a null field is sent as "null".
        return "&" + "user_id" + "=" + input.user_id
                +"&" + "curPage" + "=" + input.curPage
                +"&" + "page" + "=" + input.page
                +"&" + "type" + "=" + input.type
                +"&" + "task_id" + "=" + input.task_id;
    }

}

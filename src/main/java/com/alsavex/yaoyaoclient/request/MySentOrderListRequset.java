/*
 * Builds the GET request for orders the user has sent. The full constructor sets url to the main
 * domain plus the myBillTask action, records the result class, and stores a parameter string made
 * from an Input.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.MySentOrderList;

/**
 * 我发出的订单
 */
public class MySentOrderListRequset extends BaseJsonGetRequest {

    /**
     * Only runs the base constructor. The url, result class and parameters stay unset here.
     */
    public MySentOrderListRequset(final Context context) {
        super(context);
    }

    public MySentOrderListRequset(final Context context, final Input in, final Class<MySentOrderList> c) {
        super(context);

        this.url = DomainManager.instance().getMainDomain() + "user_task&act=myBillTask";
        setOutClass(c);
        setParam(geneParams(in));
    }

    /**
     * Writes each Input field as a name=value pair, in a fixed order. For example, user_id 7 and
     * status 2 give a string that starts with &user_id=7 and ends with &status=2. A null field is
     * written as the text null.
     */
    private String geneParams(final Input in) {
        StringBuilder sb = new StringBuilder();
        sb.append("&user_id=").append(in.user_id)
          .append("&city_id=").append(in.city_id)
          .append("&curPage=").append(in.curPage)
          .append("&page=").append(in.page)
          .append("&lat=").append(in.lat)
          .append("&lng=").append(in.lng)
          .append("&status=").append(in.status);
        return sb.toString();
    }

    public static class Input {
        public String user_id;//	用户ID
        public String city_id;//	城市ID
        public String curPage;//	起始条数
        public String page;//		每页条数
        public String lat;
        public String lng;
        public String status;//    订单状态
    }

}

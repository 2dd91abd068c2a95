/*
 * Builds the GET request for the taskInfo action. It sends the task id together with the city and
 * coordinates, and declares MySentOrderList as the result class.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.MySentOrderList;

/**
 * 订单详情
 */
public class OrderDetailsRequest extends BaseJsonGetRequest {

    /**
     * Only runs the base constructor. No url or parameters are set.
     */
    public OrderDetailsRequest(final Context context) {
        super(context);
    }

    public OrderDetailsRequest(final Context context, final Input in, final Class<MySentOrderList> c) {
        super(context);

        this.url = DomainManager.instance().getMainDomain() + "user_task&act=taskInfo";
        setOutClass(c);
        setParam(geneParams(in));
    }

    /**
     * Writes lng before lat, unlike the list requests. For example, task 3, city 1, lng 116.4 and
     * lat 39.9 give &task_id=3&city_id=1&lng=116.4&lat=39.9.
     */
    private String geneParams(final Input in) {
        StringBuilder sb = new StringBuilder();
        sb.append("&task_id=").append(in.task_id)
          .append("&city_id=").append(in.city_id)
          .append("&lng=").append(in.lng)
          .append("&lat=").append(in.lat);
        return sb.toString();
    }

    public static class Input {
        public String task_id;//订单ID
        public String city_id;//	城市ID
        public String lng;//经度
        public String lat;//纬度

    }

}

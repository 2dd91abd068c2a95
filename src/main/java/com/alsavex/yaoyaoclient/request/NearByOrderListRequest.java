/*
 * Builds the GET request for the playground order list near a point. The url, result class and
 * parameters are set in the full constructor, before any use.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.OrderList;

public class NearByOrderListRequest extends BaseJsonGetRequest {

    /**
     * Leaves url, result class and parameters unset. Only the base constructor runs.
     */
    public NearByOrderListRequest(Context context) {
        super(context);

    }

    public NearByOrderListRequest(final Context context, final Input in, final Class<OrderList> c) {
        super(context);

        this.url = DomainManager.instance().getMainDomain() + "ground_task&act=playground";
        setOutClass(c);
        setParam(geneParams(in));
    }

    /**
     * Values are appended exactly as given, and a null field becomes the text null. For example,
     * city_id 1 and curPage 0 give a string beginning &city_id=1&curPage=0.
     */
    private String geneParams(final Input in) {
        StringBuilder sb = new StringBuilder();
        sb.append("&city_id=").append(in.city_id)
          .append("&curPage=").append(in.curPage)
          .append("&page=").append(in.page)
          .append("&lat=").append(in.lat)
          .append("&lng=").append(in.lng);
        return sb.toString();
    }

    public static class Input {
        public String city_id;//  城市ID
        public String curPage;//  起始条数
        public String page;//      每页条数
        public String lat;
        public String lng;

    }

}

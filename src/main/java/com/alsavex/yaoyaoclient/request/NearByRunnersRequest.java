/*
 * Builds the GET request for the near_paoke action. It takes the same city, paging and location
 * fields as the playground list, but the caller supplies RunnerList as the result class.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.RunnerList;

public class NearByRunnersRequest extends BaseJsonGetRequest {

    /**
     * Leaves url, result class and parameters unset.
     */
    public NearByRunnersRequest(Context context) {
        super(context);

    }

    public NearByRunnersRequest(final Context context, final Input in, final Class<RunnerList> c) {
        super(context);

        this.url = DomainManager.instance().getMainDomain() + "ground_task&act=near_paoke";
        setOutClass(c);
        setParam(geneParams(in));
    }

    /**
     * Writes five &name=value pairs, city_id first and lng last. A null value appears as the text
     * null.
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

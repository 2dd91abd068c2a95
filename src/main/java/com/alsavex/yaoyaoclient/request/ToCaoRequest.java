/*
 * Builds the GET request for the tucao action. It sends the task, the tucao id and the user, and
 * reads the result as OrderList.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.OrderList;

/**
 * 吐槽
 */
public class ToCaoRequest extends BaseJsonGetRequest {

    public ToCaoRequest(final Context context) {
        super(context);
    }

    public ToCaoRequest(final Context context, final Input in, final Class<OrderList> c) {
        super(context);

        this.url = DomainManager.instance().getMainDomain() + "ground_task&act=tucao";
        setOutClass(c);
        setParam(geneParams(in));
    }

    /**
     * Writes task_id, tucao_id and user_id in that order. For example, 3, 1 and 7 give
     * &task_id=3&tucao_id=1&user_id=7.
     */
    private String geneParams(final Input in) {
        StringBuilder sb = new StringBuilder();
        sb.append("&task_id=").append(in.task_id)
          .append("&tucao_id=").append(in.tucao_id)
          .append("&user_id=").append(in.user_id);
        return sb.toString();
    }

    public static class Input {
        public String task_id;//    任务ID
        public String tucao_id;//吐槽ID
        public String user_id;//用户ID

    }

}

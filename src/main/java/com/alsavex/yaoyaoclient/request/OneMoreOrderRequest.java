/*
 * Builds the GET request for the taskagain action, for a given user and order. The full
 * constructor fills in url, result class and parameters.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.OneMore;

/**
 * 再来一单
 */
public class OneMoreOrderRequest extends BaseJsonGetRequest {

    /**
     * Sets nothing beyond the base constructor.
     */
    public OneMoreOrderRequest(final Context context) {
        super(context);
    }

    public OneMoreOrderRequest(final Context context, final Input in, final Class<OneMore> c) {
        super(context);

        this.url = DomainManager.instance().getMainDomain() + "user_task&act=taskagain";
        setOutClass(c);
        setParam(geneParams(in));
    }

    /**
     * User id comes first, then task id. For example, user 5 and task 9 give &user_id=5&task_id=9.
     */
    private String geneParams(final Input in) {
        StringBuilder sb = new StringBuilder();
        sb.append("&user_id=").append(in.user_id)
          .append("&task_id=").append(in.task_id);
        return sb.toString();
    }

    public static class Input {
        public String user_id;//用户ID
        public String task_id;//订单ID
    }

}

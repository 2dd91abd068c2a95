/*
 * Builds the GET request for the noticePay action, keyed by a single task id. There is only the
 * full constructor, so url and parameters are always set.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.OrderList;

public class NoticeMoneyRequest extends BaseJsonGetRequest {

    public NoticeMoneyRequest(final Context context, final Input in, final Class<OrderList> c) {
        super(context);

        this.url = DomainManager.instance().getMainDomain() + "paoke_task&act=noticePay";
        setOutClass(c);
        setParam(geneParams(in));
    }

    /**
     * For task_id 42 this returns &task_id=42. A null id gives &task_id=null.
     */
    private String geneParams(final Input in) {
        StringBuilder sb = new StringBuilder();
        sb.append("&task_id=").append(in.task_id);
        return sb.toString();
    }

    public static class Input {
        public String task_id;//    任务ID
    }

}

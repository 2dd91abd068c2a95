/*
 * Builds the GET request for the grabTask action, which sends a task id and a paoke id. The full
 * constructor sets url, result class and parameters together.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.ImageUrl;

public class ReceiveOrderRequest extends BaseJsonGetRequest {

    /**
     * Only runs the base constructor. The request has no url or parameters yet.
     */
    public ReceiveOrderRequest(Context context) {
        super(context);
    }

    public ReceiveOrderRequest(final Context context, final Input in, final Class<ImageUrl> c) {
        super(context);

        this.url = DomainManager.instance().getMainDomain() + "paoke_task&act=grabTask";
        setOutClass(c);
        setParam(geneParams(in));
    }

    /**
     * Task id comes first. For example, task 8 and paoke 4 give &task_id=8&paoke_id=4.
     */
    private String geneParams(final Input in) {
        StringBuilder sb = new StringBuilder();
        sb.append("&task_id=").append(in.task_id)
          .append("&paoke_id=").append(in.paoke_id);
        return sb.toString();
    }

    public static class Input {
        public String task_id;//    任务ID
        public String paoke_id;//    跑客ID

    }

}

/*
 * Builds the GET request for the updateWorkStatus action of the member path. It sends a user id
 * and a status string, with IndexInfo as the result class.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.IndexInfo;

public class WorkStateRequest extends BaseJsonGetRequest {

    public WorkStateRequest(final Context context) {
        super(context);
    }

    public WorkStateRequest(final Context context, final Input in, final Class<IndexInfo> c) {
        super(context);

        this.url = DomainManager.instance().getMainDomain() + "member&act=updateWorkStatus";
        setOutClass(c);
        setParam(geneParams(in));
    }

    /**
     * The status is appended as given; this method does no mapping. For example, user 5 and status
     * 1 give &user_id=5&status=1.
     */
    private String geneParams(final Input in) {
        StringBuilder sb = new StringBuilder();
        sb.append("&user_id=").append(in.user_id)
                .append("&status=").append(in.status);
        return sb.toString();
    }

    public static class Input {
        public String user_id;//    用户ID
        public String status;//    用户是否工作

    }

}

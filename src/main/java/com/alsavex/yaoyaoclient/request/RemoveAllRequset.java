/*
 * Builds the GET request for the removeCollectPaokeAll action. Only the user id is sent, and the
 * result is read as IndexInfo.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.IndexInfo;

public class RemoveAllRequset extends BaseJsonGetRequest {

    public RemoveAllRequset(final Context context) {
        super(context);
    }

    public RemoveAllRequset(final Context context, final Input in, final Class<IndexInfo> c) {
        super(context);

        this.url = DomainManager.instance().getMainDomain() + "collectPaoke&act=removeCollectPaokeAll";
        setOutClass(c);
        setParam(geneParams(in));
    }

    /**
     * For user 6 the result is &user_id=6. A null id gives &user_id=null.
     */
    private String geneParams(final Input in) {
        StringBuilder sb = new StringBuilder();
        sb.append("&user_id=").append(in.user_id);
        return sb.toString();
    }

    public static class Input {
        public String user_id;//用户ID

    }

}

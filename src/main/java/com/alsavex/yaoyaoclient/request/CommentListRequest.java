/*
 * GET request to "paoke_comment&act=getPaokeComment" on the main domain that sends five filter and
 * paging pairs and reads the reply as CommentList.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.CommentList;

public class CommentListRequest extends BaseJsonGetRequest{

    public CommentListRequest(Context context) {
        super(context);
    }

    public static class Input {
        public String paoke_id;
        public String type;
        public String city_id;
        public String curPage;
        public String page;
    }

    public CommentListRequest(Context context, Input input, Class<CommentList> cls) {
        super(context);
        url = DomainManager.instance().getMainDomain() + "paoke_comment&act=getPaokeComment";
        setOutClass(cls);
        setParam(geneParams(input));
    }
    private String geneParams(Input input){
        // Sends paoke_id, type, city_id, curPage and page in that order, unencoded. For example,
        // curPage "2" and page "10" end the string with "&curPage=2&page=10", and a null field is
        // sent as "null".
        return "&" + "paoke_id" + "=" + input.paoke_id
                +"&" + "type" + "=" + input.type
                +"&" + "city_id" + "=" + input.city_id
                +"&" + "curPage" + "=" + input.curPage
                +"&" + "page" + "=" + input.page;
    }

}

/*
 * GET request to "paokeTitles&act=getTitlesArray" on the main domain sending only city_id, with
 * the reply read as TagList.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.TagList;

public class GetCommentTagsRequest extends BaseJsonGetRequest{

    public GetCommentTagsRequest(Context context) {
        super(context);
    }

    public static class Input {
        public String city_id;
    }

    public GetCommentTagsRequest(Context context, Input input, Class<TagList> cls) {
        super(context);
        url = DomainManager.instance().getMainDomain() + "paokeTitles&act=getTitlesArray";
        setOutClass(cls);
        setParam(geneParams(input));
    }
    private String geneParams(Input input){
        // For city_id "5" this gives "&city_id=5". The value is not encoded, and null becomes
        // "null".
        return "&" + "city_id" + "=" + input.city_id;
    }

}

package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.ImageUrl;

public class CommentOrderRequest extends BaseJsonGetRequest{

    public CommentOrderRequest(Context context) {
        super(context);
    }

    public static class Input {
        public String user_id;
        public String paoke_id;
        public String task_id;
        public String score;
        public String content;
        public String paoke_titles;
        public String cansee;
    }

    public CommentOrderRequest(Context context, Input input, Class<ImageUrl> cls) {
        super(context);
        url = DomainManager.instance().getMainDomain() + "paoke_comment&act=addPaokeComment";
        setOutClass(cls);
        setParam(geneParams(input));
    }
    /**
     * The content and paoke_titles values are joined without encoding, so an "&" or "=" inside
     * them changes how the string is split into pairs.
     */
    private String geneParams(Input input){
        return "&" + "user_id" + "=" + input.user_id
                +"&" + "paoke_id" + "=" + input.paoke_id
                +"&" + "task_id" + "=" + input.task_id
                +"&" + "score" + "=" + input.score
                +"&" + "content" + "=" + input.content
                +"&" + "paoke_titles" + "=" + input.paoke_titles
                +"&" + "cansee" + "=" + input.cansee;
    }

}

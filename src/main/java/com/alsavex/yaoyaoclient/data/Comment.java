/*
 * Read-only model of one comment, holding the type, head, content, user name, time and a list of
 * CommonData titles. No code here assigns the fields; they are only read through the getters.
 */
package com.alsavex.yaoyaoclient.data;

import java.util.List;

/**
 * One comment on a runner, an element of CommentList.list. type is the text "好评", "中评" or
 * "差评".
 */
public class Comment {
    private String type;
    private String head;
    private String content;
    private String user_name;
    private String time;
    /**
     * getTitles returns this list itself, so changing the returned list changes this comment.
     */
    private List<CommonData> titles;

    public String getType() {
        return type;
    }

    public String getHead() {
        return head;
    }

    public String getContent() {
        return content;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getTime() {
        return time;
    }

    public List<CommonData> getTitles() {
        return titles;
    }
}

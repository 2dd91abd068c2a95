/*
 * Builds an upload request for the uploadTaskImg action. Parameters are passed as name/value pairs
 * to setPostParam rather than as a query string.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.ImageData;

/**
 * 上传文件
 */
public class PostTaskPic extends BaseUploadRequest{

    public PostTaskPic(final Context context) {
        super(context);
    }

    /**
     * Returns an empty Input for callers to fill in before passing it to the full constructor.
     */
    public static Input getRawInput() {
        return new Input();
    }

    public PostTaskPic(final Context context, final Input in, final Class<ImageData> c) {
        super(context);

        this.url = DomainManager.instance().getMainDomain() + "user_task&act=uploadTaskImg";
        setOutClass(c);
        setPostParam(parseParams(in));
    }

    /**
     * 上传参数列表。
     *
     * @param in 我的所有参数
     * @return 参数名与参数值成对的数组
     */
    private String[][] parseParams(Input in) {

        // The outer length is the count of public fields in Input, found by reflection. Input has
        // one field, so the array holds the single file pair set below.
        String[][] params = new String[in.getClass().getFields().length][];
        params[0] = new String[]{"file", in.file};

        return params;
    }

    /**
     * Reads the file entry from the inherited param. What it returns depends on how the base class
     * fills param from the post parameters.
     */
    public String getImgPath(){
        return param.get("file");
    }

    public static class Input {
        public String file;
    }

}

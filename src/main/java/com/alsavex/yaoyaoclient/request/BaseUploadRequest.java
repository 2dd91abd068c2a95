/*
 * Uploads a file together with form pairs to a URL rewritten by DomainManager. setPostParam builds
 * the pair map and swaps the "file" path for an image prepared by Utils.geneUploadImage.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;
import android.text.TextUtils;

import com.elvonia.network.LKFileUploadRequest;
import com.elvonia.util.Utils;
import com.alsavex.yaoyaoclient.application.LKApplication;
import com.alsavex.yaoyaoclient.common.DomainManager;

import java.util.HashMap;

public class BaseUploadRequest extends LKFileUploadRequest {

    public BaseUploadRequest(Context context) {
        super(context);
    }

    @Override
    protected String encryptUrl(String url) {
        return DomainManager.instance().encryptUrl(url);
    }

    public void setPostParam(String[][] params){
        // A new map replaces earlier pairs, so any addPostParam call must come after this one.
        param = new HashMap<>();
        for( String[] p : params){
            if( p.length == 2 && !TextUtils.isEmpty(p[0]) && !TextUtils.isEmpty(p[1]) ){
                param.put(p[0], p[1]);
            }
        }

        /* 用生成的待上传图片替换原始文件路径 */
        String oriFile = param.get("file");
        // When no "file" pair was given, oriFile is null and geneUploadImage receives that null.
        String tempPath = Utils.geneUploadImage(LKApplication.instance() ,oriFile);
        param.put("file", tempPath);
    }

    public void addPostParam(String key, String value){
        param.put(key, value);
    }


}

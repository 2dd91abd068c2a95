/*
 * GET request to "home&act=getconfig" on the main domain with no query pairs, read as Config. The
 * Input argument is accepted but not read.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.Config;

public class ConfigRequest extends BaseJsonGetRequest{

    public ConfigRequest(Context context) {
        super(context);
    }

    public static class Input {
        //暂无输入参数
    }

    public ConfigRequest(Context context, Input input, Class<Config> cls) {
        super(context);
        url = DomainManager.instance().getMainDomain() + "home&act=getconfig";
        setOutClass(cls);
    }

}

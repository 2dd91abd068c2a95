/*
 * Builds a GET request to the login action that sends only the mobile number and reads the reply
 * into UserInfo.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.UserInfo;

public class LoginRequest extends BaseJsonGetRequest{
static public class Input {
		public String mobile;
	}
	
	public LoginRequest(Context context) {
		super(context);
	}

	public LoginRequest(Context ctx, Input i, Class<UserInfo> out_cls) {
		super(ctx);
		
		url = DomainManager.instance().getMainDomain() + "member&act=login";
		setOutClass(out_cls);
		
		setParam(geneParams(i));
	}
	
	/**
	 * The number is appended as it stands; a null mobile is sent as "&mobile=null".
	 */
	private String geneParams(Input i) {
		String x = new String();
		x += "&mobile=" + i.mobile;
		return x;
	}
}

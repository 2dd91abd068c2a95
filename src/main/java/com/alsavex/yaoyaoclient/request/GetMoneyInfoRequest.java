/*
 * Builds a GET request to the extraction action for one user, sending user_id and reading the
 * reply into GetMoneyInfo.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.GetMoneyInfo;

public class GetMoneyInfoRequest extends BaseJsonGetRequest{
static public class Input {
		public String user_id;
	}
	
	public GetMoneyInfoRequest(Context context) {
		super(context);
	}

	public GetMoneyInfoRequest(Context ctx, Input i, Class<GetMoneyInfo> out_cls) {
		super(ctx);
		
		url = DomainManager.instance().getMainDomain() + "member&act=extraction";
		setOutClass(out_cls);
		
		setParam(geneParams(i));
	}
	
	/**
	 * For user 42 this gives "&user_id=42"; a null id gives "&user_id=null".
	 */
	private String geneParams(Input i) {
		String x = new String();
		x += "&user_id=" + i.user_id;
		return x;
	}	
}

/*
 * Builds a GET request for tag information through the getTagInfo action, with the same single id
 * parameter and TimeData result class as GetHopeDateByStoreIdRequest.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.TimeData;

public class GetHopeDateRequest extends BaseJsonGetRequest{
static public class Input {
		public String id;
	}
	
	public GetHopeDateRequest(Context context) {
		super(context);
	}

	public GetHopeDateRequest(Context ctx, Input i, Class<TimeData> out_cls) {
		super(ctx);
		
		url = DomainManager.instance().getMainDomain() + "home&act=getTagInfo";
		setOutClass(out_cls);
		
		setParam(geneParams(i));
	}
	
	/**
	 * A null id is sent as the text "null", e.g. "&id=null".
	 */
	private String geneParams(Input i) {
		String x = new String();
		
		x += "&id=" + i.id;
		return x;
	}
}

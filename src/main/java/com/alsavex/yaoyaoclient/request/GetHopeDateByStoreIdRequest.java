/*
 * Builds a GET request for a store's tag information through the getTagInfoByStoreId action,
 * sending one id and reading the reply into TimeData.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.TimeData;

public class GetHopeDateByStoreIdRequest extends BaseJsonGetRequest{
static public class Input {
		public String id;
	}
	
	public GetHopeDateByStoreIdRequest(Context context) {
		super(context);
	}

	public GetHopeDateByStoreIdRequest(Context ctx, Input i, Class<TimeData> out_cls) {
		super(ctx);
		
		url = DomainManager.instance().getMainDomain() + "home&act=getTagInfoByStoreId";
		setOutClass(out_cls);
		
		setParam(geneParams(i));
	}
	
	/**
	 * Returns "&id=" followed by the id as it stands, e.g. "&id=5"; a null id becomes the text
	 * "null".
	 */
	private String geneParams(Input i) {
		String x = new String();
		
		x += "&id=" + i.id;
		return x;
	}
}

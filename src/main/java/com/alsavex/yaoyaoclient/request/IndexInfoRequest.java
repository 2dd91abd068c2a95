/*
 * Builds a GET request to the getTagsArray action for one city, sending city_id and reading the
 * reply into IndexInfo.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.IndexInfo;

public class IndexInfoRequest extends BaseJsonGetRequest{
static public class Input {
		public String city_id;
	}
	
	public IndexInfoRequest(Context context) {
		super(context);
	}

	public IndexInfoRequest(Context ctx, Input i, Class<IndexInfo> out_cls) {
		super(ctx);
		
		url = DomainManager.instance().getMainDomain() + "home&act=getTagsArray";
		setOutClass(out_cls);
		
		setParam(geneParams(i));
	}
	
	/**
	 * For city 1 this returns "&city_id=1"; a null id becomes "&city_id=null".
	 */
	private String geneParams(Input i) {
		String x = new String();
		x += "&city_id=" + i.city_id;
		return x;
	}
}

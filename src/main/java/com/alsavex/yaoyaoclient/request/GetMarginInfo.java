/*
 * Builds a GET request to the bail action for one user in one city, sending user_id and city_id
 * and reading the reply into the nested MarginBeforeInfo class.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;

public class GetMarginInfo extends BaseJsonGetRequest{
	static public class Input {
		public String user_id;
		public String city_id;
	}
	
	static public class MarginBeforeInfo {
		public String title;
		public String money;
		public String bail;
	}
	
	public GetMarginInfo(Context context) {
		super(context);
	}

	public GetMarginInfo(Context ctx, Input i, Class<MarginBeforeInfo> out_cls) {
		super(ctx);
		
		url = DomainManager.instance().getMainDomain() + "member&act=bail";
		setOutClass(out_cls);
		
		setParam(geneParams(i));
	}
	
	/**
	 * city_id comes before user_id, so city 3 and user 9 give "&city_id=3&user_id=9".
	 */
	private String geneParams(Input i) {
		String x = new String();
		x += "&city_id=" + i.city_id +
				"&user_id=" + i.user_id;
		return x;
	}	
}

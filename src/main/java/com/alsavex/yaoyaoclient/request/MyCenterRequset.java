/*
 * Builds a GET request to the userinfo action for one user in one city, sending user_id and
 * city_id and reading the reply into MyCenter.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.MyCenter;

public class MyCenterRequset extends BaseJsonGetRequest{
	static public class Input {
		public String user_id;
		public String city_id;
	}

	public MyCenterRequset(Context context) {
		super(context);
	}

	public MyCenterRequset(Context ctx, Input i, Class<MyCenter> out_cls) {
		super(ctx);

		url = DomainManager.instance().getMainDomain() + "member&act=userinfo";
		setOutClass(out_cls);

		setParam(geneParams(i));
	}

	/**
	 * user_id comes first, so user 9 in city 3 gives "&user_id=9&city_id=3".
	 */
	private String geneParams(Input i) {
		String x = new String();
		x += "&user_id=" + i.user_id +
				"&city_id=" + i.city_id;
		return x;
	}	
}

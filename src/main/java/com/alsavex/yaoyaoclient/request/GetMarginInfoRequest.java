/*
 * Builds a GET request to the getRealPay action with only user_id; the reply class MarginBefore
 * wraps a single MarginInfo under the name list, whose fields hold the margin amounts noted beside
 * them.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;

public class GetMarginInfoRequest extends BaseJsonGetRequest{
	static public class Input {
		public String user_id;
	}
	
	static public class MarginInfo {
		public String money;//保证金总额
		public String money1;//首次缴纳保证金
		public String money2;//可补缴的保证金
	}
	
	static public class MarginBefore {
		public MarginInfo list;
	}
	
	public GetMarginInfoRequest(Context context) {
		super(context);
	}

	/**
	 * Uses the same action path as GetRealPayRequest, but sends only user_id instead of the
	 * payment fields.
	 */
	public GetMarginInfoRequest(Context ctx, Input i, Class<MarginBefore> out_cls) {
		super(ctx);
		
		url = DomainManager.instance().getMainDomain() + "user_task&act=getRealPay";
		setOutClass(out_cls);
		
		setParam(geneParams(i));
	}
	
	private String geneParams(Input i) {
		String x = new String();
		x += "&user_id=" + i.user_id;
		return x;
	}	
}

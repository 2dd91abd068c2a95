/*
 * Builds a GET request to the getRealPay action for a task payment: user, task, coupon, money, tip
 * and redbag values are sent together and the reply is read into Realpay.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.Realpay;

public class GetRealPayRequest extends BaseJsonGetRequest{
	static public class Input {
		public String user_id;
		public String task_id;
		public String coupon_id;
		public String money;
		public String tip;
		public String redbag;
	}
	
	public GetRealPayRequest(Context context) {
		super(context);
	}

	public GetRealPayRequest(Context ctx, Input i, Class<Realpay> out_cls) {
		super(ctx);
		
		url = DomainManager.instance().getMainDomain() + "user_task&act=getRealPay";
		setOutClass(out_cls);
		
		setParam(geneParams(i));
	}
	
	/**
	 * The order is tip, money, redbag, user_id, task_id, coupon_id; each value is appended as it
	 * stands, so a null coupon_id is sent as "&coupon_id=null".
	 */
	private String geneParams(Input i) {
		String x = new String();
		x += "&tip=" + i.tip +
				"&money=" + i.money +
				"&redbag=" + i.redbag +
				"&user_id=" + i.user_id +
				"&task_id=" + i.task_id +
				"&coupon_id=" + i.coupon_id;
		
		return x;
	}	
}

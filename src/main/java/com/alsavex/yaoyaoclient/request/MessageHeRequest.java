/*
 * Builds a GET request to the pressHe action for one task, sending task_id and reading the reply
 * into ImageUrl.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.ImageUrl;

public class MessageHeRequest extends BaseJsonGetRequest{
	static public class Input {
		public String task_id;
	}
	
	public MessageHeRequest(Context context) {
		super(context);
	}

	public MessageHeRequest(Context ctx, Input i, Class<ImageUrl> out_cls) {
		super(ctx);
		
		url = DomainManager.instance().getMainDomain() + "user_task&act=pressHe";
		setOutClass(out_cls);
		
		setParam(geneParams(i));
	}
	
	/**
	 * For task 15 this returns "&task_id=15"; a null id becomes "&task_id=null".
	 */
	private String geneParams(Input i) {
		String x = new String();
		x += "&task_id=" + i.task_id;
		return x;
	}	
}

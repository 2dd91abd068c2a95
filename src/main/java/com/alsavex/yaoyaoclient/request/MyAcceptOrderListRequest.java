/*
 * Builds a paged GET request to the myAcceptTask action for a user's tasks in one city, sending
 * position and the status code and reading the reply into MySentOrderList.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.MySentOrderList;

public class MyAcceptOrderListRequest extends BaseJsonGetRequest {
	static public class Input {
		public String user_id;
		public String city_id; // 城市ID
		public String status; // 1接取2完成
		public String curPage; // 当前页数
		public String page; // 页面显示条数
		public String lat;
		public String lng;
	}
	
	public MyAcceptOrderListRequest(Context context) {
		super(context);
	}

	public MyAcceptOrderListRequest(Context ctx, Input i, Class<MySentOrderList> out_cls) {
		super(ctx);
		
		url = DomainManager.instance().getMainDomain() + "user_task&act=myAcceptTask";
		setOutClass(out_cls);
		
		setParam(geneParams(i));
	}
	
	/**
	 * curPage is the page number and page the rows per page, so curPage=1 with page=20 asks for
	 * the first twenty; status, 1 or 2 as noted on Input, is appended last.
	 */
	private String geneParams(Input i) {
		String x = new String();
		x += "&user_id=" + i.user_id+
				"&city_id=" + i.city_id +
				"&curPage=" + i.curPage +
				"&page=" + i.page +
				"&lat=" + i.lat +
				"&lng=" + i.lng +
				"&status=" + i.status;
		return x;
	}

}

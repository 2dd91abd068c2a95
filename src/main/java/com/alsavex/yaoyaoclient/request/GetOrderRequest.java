package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.OrderList;

public class GetOrderRequest extends BaseJsonGetRequest {
	static public class Input {
		public String city_id; // 城市ID
		public String select; // 1:时间降序、2：时间升序、3距离降序、4距离升序
		public String curPage; // 当前页数
		public String page; // 页面显示条数
		public String lat;
		public String lng;
		public String can; // 1可接 2不可接
		public String type_id;
	}
	
	public GetOrderRequest(Context context) {
		super(context);
	}

	public GetOrderRequest(Context ctx, Input i, Class<OrderList> out_cls) {
		super(ctx);
		
		url = DomainManager.instance().getMainDomain() + "paoke_task&act=taskNear";
		setOutClass(out_cls);
		
		setParam(geneParams(i));
	}
	
	/**
	 * curPage is the page number and page is the number of rows per page, so curPage=2 with
	 * page=10 asks for the second page of ten. select uses the codes noted on Input, 1 to 4; can
	 * is the acceptable-task filter, 1 or 2.
	 */
	private String geneParams(Input i) {
		String x = new String();
		x += "&city_id=" + i.city_id +
				"&curPage=" + i.curPage +
				"&page=" + i.page +
				"&lat=" + i.lat +
				"&lng=" + i.lng +
				"&select=" + i.select+
				"&can=" + i.can +
				"&type_id="+i.type_id;
		return x;
	}

}

/*
 * Builds a paged GET request to the getCollectPaoke action, sending city, sort code, user, page
 * and position, and reads the reply into RunnerList.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.RunnerList;

public class MyCollectRequest extends BaseJsonGetRequest {
	static public class Input {
		public String city_id; // 城市ID
		public String select; // 1:时间降序、2：时间升序、3距离降序、4距离升序
		public String user_id; // 用户ID
		public String curPage; // 当前页数
		public String page; // 页面显示条数
		public String lat;
		public String lng;
	}

	public MyCollectRequest(Context context) {
		super(context);
	}

	public MyCollectRequest(Context ctx, Input i,
			Class<RunnerList> out_cls) {
		super(ctx);

		url = DomainManager.instance().getMainDomain() + "collectPaoke&act=getCollectPaoke";
		setOutClass(out_cls);

		setParam(geneParams(i));
	}

	/**
	 * select takes the sort codes 1 to 4 noted on Input; curPage=3 with page=10 asks for the third
	 * page of ten, and lat is appended before lng.
	 */
	private String geneParams(Input i) {
		String x = new String();
		x += "&city_id=" + i.city_id + "&select=" + i.select + "&user_id="
				+ i.user_id + "&curPage=" + i.curPage + "&page=" + i.page+"&lat="+i.lat+"&lng="+i.lng;
		return x;
	}
}

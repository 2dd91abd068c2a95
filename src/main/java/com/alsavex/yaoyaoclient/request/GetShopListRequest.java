/*
 * Builds a GET request to the getStores action for stores under one tag near a position, sending
 * tag_id, lng and lat and reading the reply into ShopListData.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.ShopListData;

public class GetShopListRequest extends BaseJsonGetRequest{
static public class Input {
        public String tag_id;
        public String lng;
        public String lat;
    }
	public GetShopListRequest(Context context) {
		super(context);
	}

	public GetShopListRequest(Context ctx, Input i, Class<ShopListData> out_cls) {
		super(ctx);
		
		url = DomainManager.instance().getMainDomain() + "store&act=getStores";
		setOutClass(out_cls);
		
		setParam(geneParams(i));
	}
	
	/**
	 * Longitude precedes latitude, e.g. "&tag_id=4&lng=116.4&lat=39.9".
	 */
	private String geneParams(Input i) {
		String x = new String();
		x += "&tag_id=" + i.tag_id +
                "&lng=" + i.lng +
                "&lat=" + i.lat;
		return x;
	}

}

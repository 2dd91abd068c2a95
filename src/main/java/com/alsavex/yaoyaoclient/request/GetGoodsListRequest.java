/*
 * Builds a GET request for one store's goods list, with store_id as its only parameter and the
 * reply read into the given GoodsListData class.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.GoodsListData;

public class GetGoodsListRequest extends BaseJsonGetRequest{
	
	public GetGoodsListRequest(Context context) {
		super(context);
	}

	public static class Input
	{
		public String store_id;
	}

	public GetGoodsListRequest(Context context,Input paramInput,Class<GoodsListData> cls) {
		super(context);
		
		url = DomainManager.instance().getMainDomain() + "goods&act=getGoods";
		setOutClass(cls);
		
		setParam(geneParams(paramInput));
	}
	/**
	 * For store_id "12" this returns "&store_id=12"; a null id gives "&store_id=null".
	 */
	private String geneParams(Input i) {
		String x = new String();
		x += "&store_id=" + i.store_id;
		return x;
	}
}

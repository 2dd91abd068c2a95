/*
 * Builds a GET request to the extractionMoney action carrying user, nick name, account, account
 * type and amount, and reads the reply into OrderList. Unlike the other requests here, every value
 * passes through encode before it joins the query string.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.OrderList;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetMoneyRequset extends BaseJsonGetRequest{
static public class Input {
	public String user_id;
	public String nick_name;
	public String account;
	public String account_type;
	public String money;
}

	public GetMoneyRequset(Context context) {
		super(context);
	}

	public GetMoneyRequset(Context ctx, Input i, Class<OrderList> out_cls) {
		super(ctx);

		url = DomainManager.instance().getMainDomain() + "member&act=extractionMoney";
		setOutClass(out_cls);

		setParam(geneParams(i));
	}

	/**
	 * All five fields are sent URL-encoded in this fixed order, e.g.
	 * "&user_id=7&nick_name=a&account=b&account_type=1&money=10". A null field becomes the text
	 * "null".
	 */
	private String geneParams(Input i) {
		String x = new String();
		x += "&user_id=" + encode(i.user_id) +
				"&nick_name=" + encode(i.nick_name) +
				"&account=" + encode(i.account) +
				"&account_type=" + encode(i.account_type) +
				"&money=" + encode(i.money);

		return x;
	}

	/**
	 * Turns the value into text with String.valueOf, then percent-encodes it as UTF-8, so "a b&c"
	 * becomes "a+b%26c". Java requires every platform to support UTF-8, so the catch branch, which
	 * returns the text unencoded, is not reached in practice.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
}

/*
 * Carries WeChat pay request parameters for one order.
 */
package com.alsavex.yaoyaoclient.data;

import java.io.Serializable;

public class WxData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Static nested and Serializable with its own id; the timestamp and the needPay amount are
	 * strings.
	 */
	public static class WxData_ implements Serializable {
		private static final long serialVersionUID = 1L;
		public String partnerid;
		public String prepayid;
		public String noncestr;
		public String timestamp;
		public String mpackage;
		public String sign;
		public String needPay;
	}

	/**
	 * Holds one WxData_ object, not a collection, despite its name.
	 */
	public WxData_ list;
}

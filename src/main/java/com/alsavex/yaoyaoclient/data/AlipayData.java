/*
 * Carries Alipay payment parameters for one order, nested one level down.
 */
package com.alsavex.yaoyaoclient.data;

import java.io.Serializable;

public class AlipayData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Static nested, so an AlipayData_ holds no reference to an AlipayData; keys, URL and amount
	 * are all strings.
	 */
	public static class AlipayData_ {
		public String partner;
		public String seller;
		public String orderId;
		public String outOrderId;
		public String alipayPrivatelyKey;
		public String notifyUrl;
		public String alipayPublicKey;
		public String needPay;
	}

	/**
	 * Holds one AlipayData_ object, not a collection, despite its name.
	 */
	public AlipayData_ list;
}

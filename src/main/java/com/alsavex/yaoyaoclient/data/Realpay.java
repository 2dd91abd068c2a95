/*
 * Wraps one payment breakdown.
 */
package com.alsavex.yaoyaoclient.data;

public class Realpay {
	/**
	 * realpay, coupon_money, server_money, tip and money are strings and must be parsed before any
	 * arithmetic.
	 */
	public static class RealPay_ {
		public String realpay;
		public String coupon_money;
		public String coupon_name;
		public String server_money;
		public String tip;
		public String coupon_id;
		public String money;
	}

	public RealPay_ list;
}

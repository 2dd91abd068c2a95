/*
 * Wraps one RealInfoo record of identity and contact details.
 */
package com.alsavex.yaoyaoclient.data;

public class RealInfo {
	/**
	 * Every field is a string, including age, so any numeric check must parse it first.
	 */
	public static class RealInfoo {
		public String identity_card_id;
		public String name;
		public String age;
		public String job;
		public String kefu;
		public String trade;
		public String transport;
		public String linkman;
		public String linkman_mobile;
		public String card1;
		public String card2;
		public String card3;
		public String photo;

	}

	/**
	 * Holds one RealInfoo object, not a collection.
	 */
	public RealInfoo list;
}

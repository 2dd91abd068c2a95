/*
 * Collects the entries for a home listing: a total and a message as strings, Quick entries, Select
 * tags and Ad entries. Each Quick carries a QuickContent config; OneMore reuses that same
 * QuickContent type. Every nested class is static and implements Serializable with its own
 * serialVersionUID, because serializing an IndexInfo writes each list element and would fail on
 * any element type that is not Serializable.
 */
package com.alsavex.yaoyaoclient.data;

import java.io.Serializable;
import java.util.ArrayList;

public class IndexInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Start and end times, and the everyday start and end times, are strings, so any time window
	 * check must parse them first.
	 */
	public static class Ad implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String socket;
		public String querycode;
		public String title;
		public String actcode;
		public String end_time;
		public String start_time;
		public String material;
		public String city_id;
		public String everyday_stime;
		public String everyday_etime;
	}

	public static class Select implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String tag_name;
	}

	public static class QuickContent implements Serializable {
		private static final long serialVersionUID = 1L;
		public String mark;
		public String address;
		public String hopetime;
		public String quhuo;
		public String songhuo;
		public String price;
		public String title;
	}

	public static class Quick implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String tag_name;
		public String app_icon;
		public String app_name;
		public String tag_img;
		/**
		 * QuickContent must stay Serializable, or serializing a Quick throws
		 * NotSerializableException.
		 */
		public QuickContent config;
	}

	public String total;
	public ArrayList<Quick> list;
	public ArrayList<Select> selectlist;
	public ArrayList<Ad> actlist;
	public String message;
}

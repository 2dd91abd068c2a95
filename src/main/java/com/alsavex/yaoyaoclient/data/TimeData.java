/*
 * Pairs a money range with a list of time groups.
 */
package com.alsavex.yaoyaoclient.data;

import java.util.ArrayList;

public class TimeData {
	/**
	 * step, min and max are strings and must be parsed before a range can be built.
	 */
	public static class MoneyDate {
		public String step;
		public String min;
		public String max;
	}

	/**
	 * Two levels: each TimeList has a name and its own list of InnerTime strings.
	 */
	public static class TimeList {
		public static class InnerTime {
			public String time;
		}

		public String timeName;
		public ArrayList<InnerTime> childList;
	}

	public MoneyDate money;
	public ArrayList<TimeList> list;
}

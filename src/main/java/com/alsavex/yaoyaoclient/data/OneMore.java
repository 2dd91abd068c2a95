/*
 * Wraps one OneMoreDate that pairs an Order task with an IndexInfo.QuickContent config.
 */
package com.alsavex.yaoyaoclient.data;

public class OneMore {
	public static class OneMoreDate {
		public Order task;
		public IndexInfo.QuickContent config;
	}

	public OneMoreDate list;
}

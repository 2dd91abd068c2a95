/*
 * Pairs comment counts with a list of Comment entries.
 */
package com.alsavex.yaoyaoclient.data;

import java.util.ArrayList;

public class CommentList {
	/**
	 * The total, bad, good and mid counts are strings and must be parsed before they are compared
	 * or summed.
	 */
	public static class Number_ {
		public String total;
		public String bad;
		public String good;
		public String mid;
	}

	public Number_ num;
	public ArrayList<Comment> list;
}

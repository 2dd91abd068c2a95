/*
 * Lists sent orders along with doing and wait strings. Each MySentOrder groups a Runner, its goods
 * and the Order task.
 */
package com.alsavex.yaoyaoclient.data;

import java.io.Serializable;
import java.util.ArrayList;

public class MySentOrderList {
	/**
	 * Serializable works only because Runner, Goods and Order also implement it and ArrayList is
	 * serializable.
	 */
	public static class MySentOrder implements Serializable {
		private static final long serialVersionUID = 1L;
		public Runner user;
		public ArrayList<Goods> goods_list;
		public Order task;
	}

	public String doing;
	public String wait;
	public ArrayList<MySentOrder> list;
}

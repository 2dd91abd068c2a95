/*
 * Holds a list of Order entries.
 */
package com.alsavex.yaoyaoclient.data;

import java.util.ArrayList;

public class OrderList {
	public ArrayList<Order> list;
}

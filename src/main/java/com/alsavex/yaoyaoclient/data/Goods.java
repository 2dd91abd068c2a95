/*
 * One goods line: id, count, prices, name and image, all as strings. Serializable, so an order
 * holding an ArrayList of Goods can be serialized whole.
 */
package com.alsavex.yaoyaoclient.data;

import java.io.Serializable;

public class Goods implements Serializable {
	private static final long serialVersionUID = 1L;
	public String goods_id;
	public String num;
	public String price;
	public String market_price;
	public String goods_name;
	public String default_image;
}

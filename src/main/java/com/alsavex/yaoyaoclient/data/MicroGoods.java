/*
 * Holds a goods id with a numeric count and price, stored as int and double.
 */
package com.alsavex.yaoyaoclient.data;

public class MicroGoods {
	public String goods_id;
	/**
	 * Matches Java's default for int; the no-arg constructor leaves num at 0 and goods_id null.
	 */
	public int num = 0;
	public double price;
	
	public MicroGoods(){
	}
	
	/**
	 * Sets all three fields; for example, ("g1", 2, 3.5) gives num 2 and price 3.5.
	 */
	public MicroGoods(
			String id,
			 int num,
			 double price
	){
		this.goods_id = id;
		this.num = num;
		this.price = price;
	}
	
}

package com.alsavex.yaoyaoclient.data;

/**
 * num, price and market_price are strings, unlike the int and double in MicroGoods.
 */
public class Goods {
	public String goods_id;
	public String num;
	public String price;
	public String market_price;
	public String goods_name;
	public String default_image;
}

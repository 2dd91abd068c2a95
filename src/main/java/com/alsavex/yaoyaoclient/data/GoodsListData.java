/*
 * Holds a list of Goods under goodsList.
 */
package com.alsavex.yaoyaoclient.data;

import java.util.ArrayList;

public class GoodsListData {
	public ArrayList<Goods> goodsList;

}

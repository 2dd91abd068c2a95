/*
 * Holds a list of Coupon entries.
 */
package com.alsavex.yaoyaoclient.data;

import java.util.ArrayList;

public class CouponList {
	public ArrayList<Coupon> list;
}

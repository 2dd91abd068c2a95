/*
 * Holds a resolved position. The coordinates are doubles, unlike the string coordinates in Order
 * and AddressInfo.
 */
package com.alsavex.yaoyaoclient.data;

import java.io.Serializable;

public class Location implements Serializable {
	private static final long serialVersionUID = 1L;
	// 经度
	public double longitude;
	// 纬度
	public double latitude;
	// 经过反编码后的具体地址
	public String address;
	// 城市
	public String cityName;
	// 区域
	public String district;
	// 省份
	public String province;

}

/*
 * Plain holder with public fields for a city's id, name, APPID and APPSECRET strings.
 */
package com.alsavex.yaoyaoclient.data;

public class City {
	public String city_id;
	public String city_name;
	public String APPID;
	public String APPSECRET;
}

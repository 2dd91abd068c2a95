/*
 * Holds money, account and notice strings for one record.
 */
package com.alsavex.yaoyaoclient.data;

public class GetMoneyInfo {

	
	public String money;
	public String account;
	public String notice;
}

/*
 * Holds one account record: an amount, a remark, a time and a royalty, all kept as strings.
 */
package com.alsavex.yaoyaoclient.data;

public class Account {
	public String money;
	public String remark;
	public String add_time;
	public String royalty;
}

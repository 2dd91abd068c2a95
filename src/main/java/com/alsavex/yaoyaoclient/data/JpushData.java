/*
 * Holds the type, msg, url and title strings of one push message.
 */
package com.alsavex.yaoyaoclient.data;

public class JpushData {
	public String type;
	public String msg;
	public String url;
	public String title;
	
}

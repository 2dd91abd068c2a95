/*
 * Wraps a single address id string in an object of its own.
 */
package com.alsavex.yaoyaoclient.data;

public class Addr_id {
	public String addr_id;
}

/*
 * Wraps a single doing string.
 */
package com.alsavex.yaoyaoclient.data;

public class Doing {
	public String doing;
}

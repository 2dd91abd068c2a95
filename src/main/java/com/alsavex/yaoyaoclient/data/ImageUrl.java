/*
 * Holds a single url string.
 */
package com.alsavex.yaoyaoclient.data;

public class ImageUrl {
	public String url;
}

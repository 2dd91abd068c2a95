/*
 * Holds a code and a message as strings, plus an ImageUrl result that carries the url.
 */
package com.alsavex.yaoyaoclient.data;

public class ImageData {
	public String code;
	public String message;
	public ImageUrl result;
}

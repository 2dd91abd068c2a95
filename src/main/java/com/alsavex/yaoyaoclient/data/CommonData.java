/*
 * Holds an id with a title name; Runner and MyCenter.User keep lists of it.
 */
package com.alsavex.yaoyaoclient.data;

import java.io.Serializable;

public class CommonData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String title_name;
}

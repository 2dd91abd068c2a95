/*
 * Holds one id and prove name pair; Runner and MyCenter.User keep lists of these.
 */
package com.alsavex.yaoyaoclient.data;

import java.io.Serializable;

public class Prove implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String prove_name;
}

/*
 * Holds four string fields. It is Serializable because Order embeds it and is serialized with it.
 */
package com.alsavex.yaoyaoclient.data;

import java.io.Serializable;

public class Tucao implements Serializable {
	private static final long serialVersionUID = 1L;
	public String fu;
	public String bao;
	public String cao;
	public String bie;
}

/*
 * Holds a cost and a distance, both as strings.
 */
package com.alsavex.yaoyaoclient.data;

public class MyCost {
	public String cost;
	public String distance;
}

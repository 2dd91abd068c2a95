/*
 * Holds a list of Runner entries.
 */
package com.alsavex.yaoyaoclient.data;

import java.util.ArrayList;

public class RunnerList {
	public ArrayList<Runner> list;
}

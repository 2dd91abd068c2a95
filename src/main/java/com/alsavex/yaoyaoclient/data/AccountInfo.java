/*
 * Pairs an overall money string with a list of Account records, one per entry.
 */
package com.alsavex.yaoyaoclient.data;

import java.util.ArrayList;

public class AccountInfo {
	public String money;
	public ArrayList<Account> list;
}

/*
 * Static uploadLog hooks that LKBaseActivity.reportError passes error text or throwables to.
 */
package com.alsavex.yaoyaoclient.common;

public class LogReportor {
	
	public static void uploadLog(String content) {
	}

	public static void uploadLog(Throwable e) {
	}
}

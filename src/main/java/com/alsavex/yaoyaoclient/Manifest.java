/*
 * Declares the custom JPush message permission name as a string constant.
 */
package com.alsavex.yaoyaoclient;

public final class Manifest
{
	public static final class permission
	{
		public static final String JPUSH_MESSAGE="com.alsavex.yaoyaoclient.permission.JPUSH_MESSAGE"; //推送权限
	}
}

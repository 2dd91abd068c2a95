/*
 * Bundles a message, app version info and two City lists.
 */
package com.alsavex.yaoyaoclient.data;

import java.util.List;

public class Config {
	/**
	 * Version code and force flag are strings here, unlike the int fields in AndroidVersion.
	 */
	public static class AppInfo {
		public String version_content;
		public String version_address;
		public String version_force;
		public String version_code;
	}

	public String message;
	public AppInfo appconfig;
	public List<City> citylist;
	public List<City> allcitylist;

}

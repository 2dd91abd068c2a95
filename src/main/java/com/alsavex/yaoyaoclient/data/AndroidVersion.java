/*
 * Update notice: download URL, integer version code, force flag and change log.
 */
package com.alsavex.yaoyaoclient.data;

public class AndroidVersion {
	public String updateURL;
	public int versionCode;
	public int forceUpdate;
	public String changelog;
	
}

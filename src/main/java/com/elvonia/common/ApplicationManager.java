/*
 * Reads the app's version name, version code and a channel string from the manifest meta-data, and
 * caches each one, through a single shared instance created by the first call to instance(). Each
 * getter asks PackageManager only while its cached field is unset, so a lookup that failed is
 * tried again on the next call. Failures are logged and, if setReportor was called first, also
 * passed to the reporter.
 */
package com.elvonia.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 功能：管理 Application 相关功能 模块：功能组
 */
public class ApplicationManager {

	private Context context;

	public static ApplicationManager instance;

	private String versionName;
	private int versionCode;
	private String channel;

	private ILogReportor reportor;

	/**
	 * Only the first call uses its argument; later calls return the existing object and ignore the
	 * application passed in.
	 */
	public static ApplicationManager instance(Application application) {
		if (instance == null)
			instance = new ApplicationManager(application);
		return instance;
	}

	private ApplicationManager(Context context) {
		this.context = context;
	}

	public void setReportor(ILogReportor reportor) {
		this.reportor = reportor;
	}

	public String getVersionName() {
		if (TextUtils.isEmpty(versionName)) {
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				versionName = packageInfo.versionName;
			} catch (Exception e) {
				Log.e("获取 versionName 出错");
				if (reportor != null)
					reportor.report(getClass().getSimpleName() + "获取 versionName 出错" + e.toString());
			}
		}
		return versionName;
	}

	public int getVersionCode() {
		// A version code of 0 or less counts as not yet loaded.
		if (versionCode <= 0) {
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				versionCode = packageInfo.versionCode;
			} catch (Exception e) {
				Log.e("获取 versionCode 出错");
				if (reportor != null)
					reportor.report(getClass().getSimpleName() + "获取 versionCode 出错" + e.toString());
			}
		}
		return versionCode;
	}

	public String getChannel() {
		if (TextUtils.isEmpty(channel)) {
			try {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
				// If the manifest has no meta-data, metaData is null and the exception is caught
				// below, so channel stays null.
				channel = appInfo.metaData.getString("UMENG_CHANNEL");
			} catch (Exception e) {
				Log.e("获取渠道号出错");
				if (reportor != null)
					reportor.report(getClass().getSimpleName() + "获取渠道号出错" + e.toString());
			}
		}
		return channel;
	}
}

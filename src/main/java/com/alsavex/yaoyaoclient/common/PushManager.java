/*
 * Wraps the JPush SDK in static calls that all use the application context from
 * LKApplication.instance(). init must run first, and turns on SDK debug logging only when
 * LKUtils.isDebug() is true. setTag registers an alias with a one-element tag set. On success it
 * caches a tag the SDK reports in a private SharedPreferences file, and a later call whose key
 * equals that cached value returns without contacting the SDK. resumeService, stopService and
 * isServiceOn switch and read the SDK's push-stopped state.
 */
package com.alsavex.yaoyaoclient.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elvonia.common.Log;
import com.elvonia.util.LKUtils;
import com.alsavex.yaoyaoclient.application.LKApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * 推送功能管理类
 *
 */
public class PushManager {

	/*
	 * Sharedpreference name
	 */
	private static final String PREF_PUSH = "com.elvonia.mobile.common.PushManager";

	/**
	 * Push manager 初始化
	 *
	 */
	public static void init() {
		// if the test version,open debug mode
		JPushInterface.setDebugMode(LKUtils.isDebug() ? true : false);
		JPushInterface.init(LKApplication.instance());
	}

	/**
	 * 设置推送标签
	 * @param key alias
	 * @param tag tag
	 */
	public static void setTag(final String key, final String tag) {

		// A null or empty key or tag returns at once and leaves any earlier registration as it
		// was.
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(tag)) {
			return;
		}

		SharedPreferences pref = LKApplication.instance().getSharedPreferences(
				PREF_PUSH, Context.MODE_PRIVATE);

		// Only the success callback below writes this value, so it stays null until the first
		// registration succeeds.
		String temp = pref.getString("tag", null);
		// Return if is already set
		if (key.equals(temp)) {
			return;
		}

		final Set<String> tags = new HashSet<String>();
		tags.add(tag);

		JPushInterface.setAliasAndTags(LKApplication.instance(), key, tags,
				new TagAliasCallback() {
					@Override
					public void gotResult(int responseCode, String alias, Set<String> tags) {
						// A response code of 0 counts as success. Any other code uploads a failure
						// log and leaves the cache unchanged, so the next setTag call tries again.
						if(responseCode==0){
							SharedPreferences pref = LKApplication.instance()
									.getSharedPreferences(PREF_PUSH,
											Context.MODE_PRIVATE);
							// Only the first element in the set's iteration order is stored, and a
							// HashSet gives no fixed order when it holds more than one tag.
							if(tags!=null&&tags.size()>0){
								String[] tag=tags.toArray(new String[tags.size()]);
								pref.edit().putString("tag", tag[0]).commit();
							}

							Log.e("yyyyyyyyyyyyyyy");
						}else{
							LKHelper.LKLogReportor.uploadLog("JPush注册Tag和Alias失败");
							Log.e("nnnnnnnnnnnnn");
						}
					}

				});
	}

	/**
	 * Resume the Push
	 */
	public static void resumeService() {
		JPushInterface.resumePush(LKApplication.instance());
	}

	/**
	 * Stop the Push
	 */
	public static void stopService() {
		JPushInterface.stopPush(LKApplication.instance());
	}

	/**
	 * Is the service on
	 *
	 */
	public static boolean isServiceOn() {
		// Inverts the SDK's stopped flag, so true means push is running.
		return !JPushInterface.isPushStopped(LKApplication.instance());
	}
}

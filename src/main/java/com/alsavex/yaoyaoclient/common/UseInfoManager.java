/*
 * Persists the logged-in user's UserInfo as JSON in a private SharedPreferences file named after
 * the class. The singleton is created on the first getInstance call, and only that call's context
 * is used.
 */
package com.alsavex.yaoyaoclient.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.elvonia.util.JsonUtil;
import com.alsavex.yaoyaoclient.data.UserInfo;

public class UseInfoManager {

	private SharedPreferences mSp;

	private final static String KEY_CONFIGURATION = "key_useinfo";

	private static UseInfoManager mInstance;

	public static UseInfoManager getInstance(Application context) {

		if(mInstance == null) {
			mInstance = new UseInfoManager(context);
		}

		return mInstance;
	}

	private UseInfoManager(Application context) {
		mSp = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
	}

	public void setUserInfo(UserInfo userInfo) {
		if(userInfo != null) {
			// save the user info
			mSp.edit().putString(KEY_CONFIGURATION, JsonUtil.Java2Json(userInfo)).commit();
		}
	}

	/**
	 * Putting a null value through SharedPreferences.Editor removes the key, so getUserInfo
	 * returns null afterwards.
	 */
	public void cleanUserInfo() {
		// clear the user info
		mSp.edit().putString(KEY_CONFIGURATION, null).commit();
	}

	public UserInfo getUserInfo(){
		String confJson = mSp.getString(KEY_CONFIGURATION, null);
		// Each call parses the JSON again, so changes to the returned object are not stored until
		// they are passed to setUserInfo.
		return confJson != null? JsonUtil.json2Java(confJson, UserInfo.class) : null;
	}

}

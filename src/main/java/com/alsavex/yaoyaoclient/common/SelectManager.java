/*
 * Stores an IndexInfo as JSON in a private SharedPreferences file named after the class, and hands
 * back its selectlist on read. getInstance builds the single instance on its first call, and later
 * calls ignore the context argument.
 */
package com.alsavex.yaoyaoclient.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.elvonia.util.JsonUtil;
import com.alsavex.yaoyaoclient.data.IndexInfo;

import java.util.ArrayList;

public class SelectManager {

	private SharedPreferences mSp;

	private final static String KEY_CONFIGURATION = "select_configuration";

	private static SelectManager mInstance;

	public static SelectManager getInstance(Application context) {

		if(mInstance == null) {
			mInstance = new SelectManager(context);
		}

		return mInstance;
	}

	private SelectManager(Application context) {
		mSp = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
	}

	public void setSelect(IndexInfo configuration) {
		// A null configuration is ignored, so a saved one cannot be cleared through this method.
		if(configuration != null) {
			// save the configuration
			mSp.edit().putString(KEY_CONFIGURATION, JsonUtil.Java2Json(configuration)).commit();
		}
	}

	public ArrayList<IndexInfo.Select> getList(){
		String confJson = mSp.getString(KEY_CONFIGURATION, null);
		// Returns null when nothing has been saved. Each call parses the stored JSON again and
		// returns a new list.
		return confJson != null? JsonUtil.json2Java(confJson, IndexInfo.class).selectlist : null;
	}

}

/*
 * Persists a single Config as JSON in a private SharedPreferences file named after this class,
 * through a lazily created singleton; getConfiguration returns null until a configuration has been
 * stored.
 */
package com.alsavex.yaoyaoclient.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.elvonia.util.JsonUtil;
import com.alsavex.yaoyaoclient.data.Config;

public class ConfigurationManager {

	private static ConfigurationManager mInstance;
	private static final String KEY_CONFIGURATION = "key_configuration";
	private SharedPreferences mSp;

	/**
	 * The first Application passed creates the instance; every later call returns it and ignores
	 * its argument.
	 */
	public static ConfigurationManager getInstance(Application context) {
		if (mInstance == null) {
			mInstance = new ConfigurationManager(context);
		}
		return mInstance;
	}

	private ConfigurationManager(Application context) {
		mSp = context.getSharedPreferences(getClass().getName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Null is ignored, leaving any earlier configuration in place; commit blocks until the write
	 * finishes.
	 */
	public void setConfiguration(Config configuration) {
		if (configuration != null) {
			mSp.edit()
					.putString(KEY_CONFIGURATION,
							JsonUtil.Java2Json(configuration)).commit();
		}

	}

	public Config getConfiguration() {
		String confJson = mSp.getString(KEY_CONFIGURATION, null);
		if (confJson != null) {
			return JsonUtil.json2Java(confJson, Config.class);
		} else {
			return null;
		}
	}

}

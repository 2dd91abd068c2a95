/*
 * Persists a single City as JSON in a private SharedPreferences file named after this class,
 * through a lazily created singleton; getCity returns null until setCity has stored something.
 */
package com.alsavex.yaoyaoclient.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.elvonia.util.JsonUtil;
import com.alsavex.yaoyaoclient.data.City;

public class CityIdManager {

	private static CityIdManager mInstance;
	private static final String KEY_CONFIGURATION = "key_city";
	private SharedPreferences mSp;

	/**
	 * The instance is built from the first Application passed in; later arguments are ignored.
	 */
	public static CityIdManager getInstance(Application context) {
		if (mInstance == null) {
			mInstance = new CityIdManager(context);
		}
		return mInstance;
	}

	private CityIdManager(Application context) {
		mSp = context.getSharedPreferences(getClass().getName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * A null city is skipped, so an already stored city is kept; commit writes synchronously.
	 */
	public void setCity(City configuration) {
		if (configuration != null) {
			mSp.edit()
					.putString(KEY_CONFIGURATION,
							JsonUtil.Java2Json(configuration)).commit();
		}

	}

	public City getCity() {
		String confJson = mSp.getString(KEY_CONFIGURATION, null);
		if (confJson != null) {
			return JsonUtil.json2Java(confJson, City.class);
		} else {
			return null;
		}
	}

}

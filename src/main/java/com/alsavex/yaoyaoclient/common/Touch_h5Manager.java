/*
 * Keeps a list of string ids in memory and mirrors it as JSON in ACache under a fixed key. The
 * singleton reads the cache once, when it is first created. updateIdsObj replaces the list and
 * writes it back, and getIdsList returns the list held in memory.
 */
package com.alsavex.yaoyaoclient.common;

import com.elvonia.util.JsonUtil;
import com.alsavex.yaoyaoclient.application.LKApplication;

import java.io.Serializable;
import java.util.List;

import org.afinal.simplecache.ACache;

/** for SimpleCache */
public class Touch_h5Manager {

	private static Touch_h5Manager instance;
	private IdsObj mListObject;

	private static String CACHE_IDS_LIST = "com.elvonia.mobile.common.ids";

	public static Touch_h5Manager instance() {
		if (instance == null) {
			instance = new Touch_h5Manager();
		}

		return instance;
	}

	private Touch_h5Manager() {
		mListObject = getIdsObj();
	}

	public List<String> getIdsList() {
		// May be null when nothing was cached, because a new IdsObj starts without a list. The
		// list returned is the same object held here.
		return mListObject.mList;
	}

	public void updateIdsObj(List<String> mList) {
		mListObject.mList = mList;

		// save it
		saveIdsObj();
	}

	private IdsObj getIdsObj() {
		ACache mCache = ACache.get(LKApplication.instance());

		String str = mCache.getAsString(CACHE_IDS_LIST);
		IdsObj object = JsonUtil.json2Java(str, IdsObj.class);

		// If parsing yields null, an empty IdsObj is used so that mListObject is never null.
		if (object == null) {
			object = new IdsObj();
		}

		return object;
	}

	private void saveIdsObj() {
		String str = JsonUtil.Java2Json(mListObject);

		ACache mCache = ACache.get(LKApplication.instance());
		mCache.put(CACHE_IDS_LIST, str);
	}

	class IdsObj implements Serializable {

		private static final long serialVersionUID = 1L;
		public List<String> mList;
	}
}

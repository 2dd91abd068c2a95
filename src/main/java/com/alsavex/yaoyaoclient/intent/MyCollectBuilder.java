/*
 * Stores a type string in the "type" extra, skipping null or empty input, and reads it back with
 * getStringExtra, which gives null when absent.
 */
package com.alsavex.yaoyaoclient.intent;

import android.content.Intent;
import android.text.TextUtils;

public class MyCollectBuilder extends BaseIntentBuilder {

	public MyCollectBuilder(String url) {
		super(url);
	}

	public MyCollectBuilder(Intent intent) {
		super();
		this.intent = intent;
	}

	public MyCollectBuilder setType(String type){
		if(!TextUtils.isEmpty(type)){
			intent.putExtra("type", type);
		}
		return this;
	}

	public String getType(){
		return intent.getStringExtra("type");
	}
}

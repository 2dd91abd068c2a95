/*
 * Puts an optional type string in the "type" extra of an Intent and reads it back, returning null
 * when nothing non-empty was set.
 */
package com.alsavex.yaoyaoclient.intent;

import android.content.Intent;
import android.text.TextUtils;

public class GoHomeBuilder extends BaseIntentBuilder {

	public GoHomeBuilder(String url) {
		super(url);
	}

	public GoHomeBuilder(Intent intent) {
		super();
		this.intent = intent;
	}

	public GoHomeBuilder setType(String type){
		if(!TextUtils.isEmpty(type)){
			intent.putExtra("type", type);
		}
		return this;
	}

	public String getType(){
		return intent.getStringExtra("type");
	}
}

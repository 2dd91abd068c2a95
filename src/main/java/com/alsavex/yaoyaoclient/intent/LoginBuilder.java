/*
 * Adds an optional type string under the "type" extra of a login intent and reads it back, or null
 * if none was set.
 */
package com.alsavex.yaoyaoclient.intent;

import android.content.Intent;
import android.text.TextUtils;

public class LoginBuilder extends BaseIntentBuilder {

	public LoginBuilder(String url) {
		super(url);
	}

	public LoginBuilder(Intent intent) {
		super();
		this.intent = intent;
	}

	public LoginBuilder setType(String type){
		if(!TextUtils.isEmpty(type)){
			intent.putExtra("type", type);
		}
		return this;
	}

	public String getType(){
		return intent.getStringExtra("type");
	}
}

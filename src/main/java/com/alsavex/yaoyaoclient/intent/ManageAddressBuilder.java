/*
 * Carries a type string in the "type" extra; the Intent constructor wraps a received intent and
 * the String one starts a new intent from an address.
 */
package com.alsavex.yaoyaoclient.intent;

import android.content.Intent;
import android.text.TextUtils;

public class ManageAddressBuilder extends BaseIntentBuilder {

	public ManageAddressBuilder(Intent intent) {
		super();
		this.intent = intent;
	}
	
	public ManageAddressBuilder(String url) {
		super(url);
	}
	
	public ManageAddressBuilder setType(String type){
		if(!TextUtils.isEmpty(type)){
			intent.putExtra("type", type);
		}
		return this;
	}
	
	public String getType(){
		return intent.getStringExtra("type");
	}
}

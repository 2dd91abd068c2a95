/*
 * Carries an ids string in the "type" extra of an Intent: the String constructor starts a new
 * intent and the Intent constructor wraps a received one for reading.
 */
package com.alsavex.yaoyaoclient.intent;

import android.content.Intent;
import android.text.TextUtils;

public class ChooeseRunnerBuilder extends  BaseIntentBuilder {

	public ChooeseRunnerBuilder(String url) {
		super(url);
	}

	public ChooeseRunnerBuilder(Intent intent) {
		super();
		this.intent = intent;
	}

	public ChooeseRunnerBuilder setIds(String ids){
		if(!TextUtils.isEmpty(ids)){
			intent.putExtra("type", ids);
		}
		return this;
	}

	public String getIds(){
		return intent.getStringExtra("type");
	}
}

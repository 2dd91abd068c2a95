/*
 * Carries a money amount as a string in the "type" extra; null or empty amounts are not put, so
 * getMoney then returns null on a fresh intent.
 */
package com.alsavex.yaoyaoclient.intent;

import android.content.Intent;
import android.text.TextUtils;

public class GetMoneyBuilder extends BaseIntentBuilder {

	public GetMoneyBuilder(String url) {
		super(url);
	}

	public GetMoneyBuilder(Intent intent) {
		super();
		this.intent = intent;
	}

	public GetMoneyBuilder setMoney(String money){
		if(!TextUtils.isEmpty(money)){
			intent.putExtra("type", money);
		}
		return this;
	}

	public String getMoney(){
		return intent.getStringExtra("type");
	}
}

/*
 * Puts a serializable MyCenter.User into an Intent's extras under the "myorder" key and casts it
 * back out, with one constructor for each side of the hand-off.
 */
package com.alsavex.yaoyaoclient.intent;

import android.content.Intent;
import android.os.Bundle;

import com.alsavex.yaoyaoclient.data.MyCenter;

public class AboutMeBuilder extends BaseIntentBuilder {

	public AboutMeBuilder(String url) {
		super(url);
	}

	public AboutMeBuilder(Intent intent) {
		super();
		this.intent = intent;
	}

	public AboutMeBuilder setDate(MyCenter.User userInfo) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("myorder", userInfo);
		intent.putExtras(bundle);
		return this;
	}


	public MyCenter.User getDate() {
		// Needs extras on the intent, because getExtras returns null when none were put.
		return (MyCenter.User)intent.getExtras().getSerializable("myorder");
	}

}

/*
 * Stores an int action code in the "action" extra; getAction falls back to 0 when none was put.
 */
package com.alsavex.yaoyaoclient.intent;

import android.content.Intent;

public class HomeBuiler extends  BaseIntentBuilder {

	public HomeBuiler(String url) {
		super(url);
	}
	public HomeBuiler(Intent intent) {
		super();
		this.intent = intent;
	}

	public static int GOTO_WAITING_PAY = 8;

	public int getAction() {
		return intent.getIntExtra("action", 0);
	}

	public HomeBuiler setAction(int action) {
		intent.putExtra("action", action);
		return this;
	}
}

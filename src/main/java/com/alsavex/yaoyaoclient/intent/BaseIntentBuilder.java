/*
 * Builds an ACTION_VIEW Intent from a URI string. Subclasses put extras into the protected intent
 * before build() hands it out.
 */
package com.alsavex.yaoyaoclient.intent;

import android.content.Intent;
import android.net.Uri;

/**
 * 页面跳转Intent的基类：按uri生成一个ACTION_VIEW的Intent
 */
public class BaseIntentBuilder {

	/**
	 * Stays null after the no-argument constructor, and build() then returns null.
	 */
	protected Intent intent;

	public BaseIntentBuilder() {
	}

	public BaseIntentBuilder(String uri) {
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	public Intent build() {
		return intent;
	}
}

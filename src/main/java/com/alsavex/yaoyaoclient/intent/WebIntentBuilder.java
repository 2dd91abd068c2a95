/*
 * Builds or wraps a VIEW intent whose extras hold a url and a title; the getters read the extras
 * first and fall back to same-named query parameters of the intent's data Uri.
 */
package com.alsavex.yaoyaoclient.intent;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class WebIntentBuilder extends BaseIntentBuilder {

	public WebIntentBuilder(String uri) {
		super();
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}
	
	public WebIntentBuilder(Intent in) {
		super();
		intent = in;
	}
	
	public WebIntentBuilder setUrl(String url) {
		intent.putExtra("url", url);
		return this;
	}
	
	public WebIntentBuilder setTitle(String title) {
		intent.putExtra("title", title);
		return this;
	}
	
	public String getUrl() {
		String url = intent.getStringExtra("url");
		if(TextUtils.isEmpty(url)&&intent.getData()!=null) {
			url = intent.getData().getQueryParameter("url");
		}
		return url;
	}
	
	public String getTitle() {
		String title = intent.getStringExtra("title");
		if(TextUtils.isEmpty(title)&&intent.getData()!=null) {
			title = intent.getData().getQueryParameter("title");
		}
		return title;
	}
}

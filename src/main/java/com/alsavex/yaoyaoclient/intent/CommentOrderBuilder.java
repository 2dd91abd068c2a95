/*
 * Stores an id string under the "type" extra and a serializable Order under "myorder" in one
 * Intent, with matching getters for the receiving screen.
 */
package com.alsavex.yaoyaoclient.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alsavex.yaoyaoclient.data.Order;

public class CommentOrderBuilder extends BaseIntentBuilder {

	public CommentOrderBuilder(String url) {
		super(url);
	}

	public CommentOrderBuilder(Intent intent) {
		super();
		this.intent = intent;
	}

	public CommentOrderBuilder setId(String ids){
		// Null or empty ids are skipped, so getId then returns whatever "type" held before, or
		// null.
		if(!TextUtils.isEmpty(ids)){
			intent.putExtra("type", ids);
		}
		return this;
	}

	public String getId(){
		return intent.getStringExtra("type");
	}

	public CommentOrderBuilder setOrder(Order order) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("myorder", order);
		intent.putExtras(bundle);
		return this;
	}

	public Order getOrder() {
		return (Order)intent.getExtras().getSerializable("myorder");
	}

}

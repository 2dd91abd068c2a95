/*
 * Holds up to three strings in an Intent's extras, each skipped when null or empty: type under
 * "type", task id under "setTaskId" and id under "type1".
 */
package com.alsavex.yaoyaoclient.intent;

import android.content.Intent;
import android.text.TextUtils;

public class CouponBuilder extends BaseIntentBuilder {

	public CouponBuilder(String url) {
		super(url);
	}

	public CouponBuilder(Intent intent) {
		super();
		this.intent = intent;
	}

	public CouponBuilder setType(String type){
		if(!TextUtils.isEmpty(type)){
			intent.putExtra("type", type);
		}
		return this;
	}

	public String getType(){
		return intent.getStringExtra("type");
	}

	public CouponBuilder setTaskId(String taskId){
		if(!TextUtils.isEmpty(taskId)){
			intent.putExtra("setTaskId", taskId);
		}
		return this;
	}

	public String getTaskId(){
		return intent.getStringExtra("setTaskId");
	}

	public CouponBuilder setId(String id){
		// The id goes under "type1", not "type", so it does not overwrite setType's value.
		if(!TextUtils.isEmpty(id)){
			intent.putExtra("type1", id);
		}
		return this;
	}

	public String getId(){
		return intent.getStringExtra("type1");
	}
}

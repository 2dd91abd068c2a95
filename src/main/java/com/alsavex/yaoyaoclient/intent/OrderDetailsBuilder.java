/*
 * Fills an order-details Intent with a type string under "type", a task id under "id" and a
 * serializable Order under "myorder". String setters skip null or empty values; getters read the
 * same keys back.
 */
package com.alsavex.yaoyaoclient.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alsavex.yaoyaoclient.data.Order;

public class OrderDetailsBuilder extends BaseIntentBuilder {

	public OrderDetailsBuilder(String url) {
		super(url);
	}

	public OrderDetailsBuilder(Intent intent) {
		super();
		this.intent = intent;
	}


	public OrderDetailsBuilder setType(String type){
		if(!TextUtils.isEmpty(type)){
			intent.putExtra("type", type);
		}
		return this;
	}

	public String getType(){
		return intent.getStringExtra("type");
	}

	public OrderDetailsBuilder setOrder(Order order) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("myorder", order);
		intent.putExtras(bundle);
		return this;
	}

	public Order getOrder() {
		// Expects extras to exist, since getExtras returns null otherwise; a task id alone is
		// enough for that, and then the result is null.
		return (Order)intent.getExtras().getSerializable("myorder");
	}

	public OrderDetailsBuilder setTaskId(String taskId){
		if(!TextUtils.isEmpty(taskId)){
			intent.putExtra("id", taskId);
		}
		return this;
	}

	public String getTaskId(){
		return intent.getStringExtra("id");
	}

}

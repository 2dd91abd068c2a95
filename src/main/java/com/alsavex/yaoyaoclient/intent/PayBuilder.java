/*
 * Carries payment data in one Intent: tip under "tip", an id under "PaokeId" and a serializable
 * Order under "myorder", each read back by a matching getter.
 */
package com.alsavex.yaoyaoclient.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alsavex.yaoyaoclient.data.Order;

public class PayBuilder extends BaseIntentBuilder {

	public PayBuilder(String url) {
		super(url);
	}

	public PayBuilder(Intent intent) {
		super();
		this.intent = intent;
	}

	/**
	 * Null or empty tips are not put, so getTip then returns null or an earlier value.
	 */
	public PayBuilder setTip(String tip){
		if(!TextUtils.isEmpty(tip)){
			intent.putExtra("tip", tip);
		}
		return this;
	}

	public String getTip(){
		return intent.getStringExtra("tip");
	}
	public PayBuilder setPaokeId(String id){
		if(!TextUtils.isEmpty(id)){
			intent.putExtra("PaokeId", id);
		}
		return this;
	}

	public String getPaokeId(){
		return intent.getStringExtra("PaokeId");
	}

	public PayBuilder setOrder(Order order) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("myorder", order);
		intent.putExtras(bundle);
		return this;
	}

	public Order getOrder() {
		return (Order)intent.getExtras().getSerializable("myorder");
	}
}

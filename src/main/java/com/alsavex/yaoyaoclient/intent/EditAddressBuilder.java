/*
 * Passes an edit mode string in the "type" extra and a serializable AddressInfo in the "myorder"
 * extra between screens through one Intent.
 */
package com.alsavex.yaoyaoclient.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alsavex.yaoyaoclient.data.AddressInfo;

public class EditAddressBuilder extends BaseIntentBuilder {

	public EditAddressBuilder(String url) {
		super(url);
	}

	public EditAddressBuilder(Intent intent) {
		super();
		this.intent = intent;
	}

	public EditAddressBuilder setType(String type){
		if(!TextUtils.isEmpty(type)){
			intent.putExtra("type", type);
		}
		return this;
	}

	public String getType(){
		return intent.getStringExtra("type");
	}

	public EditAddressBuilder setAddInfo(AddressInfo addressInfo) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("myorder", addressInfo);
		intent.putExtras(bundle);
		return this;
	}

	public AddressInfo getAddInfo() {
		// Call only on an intent that has extras, since getExtras returns null otherwise; with
		// extras but no "myorder" the result is null.
		return (AddressInfo)intent.getExtras().getSerializable("myorder");
	}

}

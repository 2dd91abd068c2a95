/*
 * Receives the payment SDK's result intent, both when that intent starts this screen and when it
 * reaches an already running one, and hands the response on as a local broadcast. handleIntent
 * calls back onResp, which packs the response into extras, broadcasts it and then closes the
 * screen.
 */
package com.alsavex.yaoyaoclient.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付回调：把支付结果以本地广播 ACTION_WX_PAY 发给等待结果的页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXHelper.getWXAPI(this).handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent instead of the one that
		// first started the activity.
		setIntent(intent);
		WXHelper.getWXAPI(this).handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(WXHelper.ACTION_WX_PAY).putExtras(extras));
		finish();
	}
}

/*
 * Checks the typed mobile number and sends the login request. On success it stores the returned
 * user, turns on push, sends a local login broadcast and closes. The number is validated before
 * any dialog opens, so a rejected number sends nothing. A server error shows its own message, or a
 * fixed text when the message is empty.
 */
package com.alsavex.yaoyaoclient.business.start;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.elvonia.util.LKUtils;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.data.UserInfo;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.intent.LoginBuilder;
import com.alsavex.yaoyaoclient.request.LoginRequest;

/**
 * 登录：输入手机号登录，保存用户信息，推送别名设为用户id，并广播登录成功
 */
public class LoginActivity extends LKTitleBarActivity {
	private EditText phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitle("登录");
		phone = (EditText) findViewById(R.id.et_phone);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// Trimmed, so text of only spaces counts as empty.
		String mobile = phone.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			showToast("手机号不能为空");
			return;
		} else if (!LKUtils.isValidPhone(mobile)) {
			showToast("手机号格式不正确");
			return;
		}
		LoginRequest.Input input = new LoginRequest.Input();
		input.mobile = mobile;
		showProgressDialog("");
		sendJsonRequest(new LoginRequest(this, input, UserInfo.class), new IRequestListener<UserInfo>() {
			@Override
			public void onSucceed(BaseRequest request, UserInfo response) {
				dismissDialog();
				// The user is stored before push is turned on and before the broadcast, so both
				// see a logged-in user.
				LKHelper.getUseInfoManager().setUserInfo(response);
				LKHelper.turnOnPush(LoginActivity.this);
				LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(
						new Intent("com.alsavex.yaoyaoclient.login_in"));
				// 调用者关掉了首页时下面没有页面，打开首页；"type" 是调用者所在的首页标签（"2" 接单）
				if (isTaskRoot()) {
					// The home screen opens with the type this screen was started with, so it
					// shows the caller's tab.
					startActivity(LKIntentFactory.geneHomeWithParamBuilder()
							.setType(new LoginBuilder(getIntent()).getType()).build());
				}
				finish();
			}

			@Override
			public void onFailed(BaseRequest request, int errCode, String errMsg) {
				dismissDialog();
				showToast(TextUtils.isEmpty(errMsg) ? "网络不给力请稍后再试" : errMsg);
			}
		});
	}
}

package com.alsavex.yaoyaoclient.business.start;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKBaseActivity;
import com.alsavex.yaoyaoclient.common.LKError;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.data.Config;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.request.ConfigRequest;

/**
 * Entry screen: loads the server configuration, then after a delay opens either city selection or
 * home.
 */
public class SplashActivity extends LKBaseActivity {
	private ConfigRequest mConfigRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				// City selection is shown only when the user is not logged in and no city is
				// stored.
				if (!LKHelper.isLogin()
						&& LKHelper.getCityIdManager().getCity() == null) {
					Intent intent = LKIntentFactory.geneCityBuilder().build();
					startActivity(intent);
				} else {
					Intent intent = LKIntentFactory.geneHomeBuilder().build();
					startActivity(intent);
				}
				// Finishing removes the splash, so back does not return to it.
				SplashActivity.this.finish();

			}
		};
		init(new OnInitFinishedListener() {
			@Override
			public void onSucceed() {
				// The 1000 ms delay keeps the splash visible after the configuration has loaded.
				handler.sendEmptyMessageDelayed(0, 1000);
			}

			// Without any configuration the app cannot go on: the error is shown and the splash
			// closes.
			@Override
			public void onFailed(LKError err) {
				showToast(TextUtils.isEmpty(err.errMsg) ? "网络请求出错" : err.errMsg);
				finish();
			}
		});
	}

	private void init(final OnInitFinishedListener listener) {
		// Cancels any earlier request so only one is in flight.
		if (mConfigRequest != null) {
			mConfigRequest.cancel();
		}
		mConfigRequest = new ConfigRequest(this, new ConfigRequest.Input(),
				Config.class);

		sendJsonRequest(mConfigRequest, new IRequestListener<Config>() {
			@Override
			public void onSucceed(final BaseRequest request, final Config response) {
				mConfigRequest = null;
				LKHelper.getConfigurationManager().setConfiguration(response);
				if (listener != null) {
					listener.onSucceed();
				}
			}

			@Override
			public void onFailed(BaseRequest request, int errCode, String errMsg) {
				mConfigRequest = null;
				if (listener != null) {
					// A configuration stored from an earlier load lets startup continue even when
					// this request fails.
					if (LKHelper.getConfigurationManager().getConfiguration() != null) {
						listener.onSucceed();
					} else {
						LKError err = new LKError();
						err.errCode = errCode;
						err.errMsg = errMsg;
						listener.onFailed(err);
					}
				}
			}
		});
	}

	private interface OnInitFinishedListener {
		void onSucceed();

		void onFailed(LKError err);
	}
}

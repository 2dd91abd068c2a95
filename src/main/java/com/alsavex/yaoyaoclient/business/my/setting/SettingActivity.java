/*
 * Settings screen that shows the installed version name, offers an update when the configured
 * version code is higher than the installed one, turns the push service on or off with a switch,
 * posts a typed message to the server, opens the about page as a web intent, and logs out. Taps on
 * the message, about, version and logout rows all reach onClick, which picks an action by
 * comparing the tapped view with the fields set in initViews, so initViews must run before any tap
 * is handled. newVersion and curVersion are shared between the badge check in initViews and the
 * update check in onClick.
 */
package com.alsavex.yaoyaoclient.business.my.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jauker.widget.BadgeView;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.data.ImageUrl;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.request.AddMsgRequest;
import com.alsavex.yaoyaoclient.widget.NormalDialog;
import com.alsavex.yaoyaoclient.widget.ReasonDialog;
import com.alsavex.yaoyaoclient.widget.SwitchView;

public class SettingActivity extends LKTitleBarActivity implements
		View.OnClickListener {
	private RelativeLayout liuyan;
	private RelativeLayout about;
	private Button exit;
	private RelativeLayout version;
	/**
	 * The message post now in flight. updateMsg cancels it before it starts another one, and both
	 * callbacks set it back to null once an answer arrives.
	 */
	private AddMsgRequest mRequest;
	private BadgeView versionBadge;
	/**
	 * newVersion comes from the remote configuration and curVersion from the installed app. An
	 * update counts only when newVersion is strictly greater: 12 over 11 offers one, while 11 over
	 * 11 does not.
	 */
	private int newVersion, curVersion;
	private TextView versinText;
	private View contPush;
	private SwitchView switchPush;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("设置");
		setContentView(R.layout.activity_setting);
		initViews();
	}

	private void initViews() {
		liuyan = (RelativeLayout) findViewById(R.id.setting_liuyan);
		about = (RelativeLayout) findViewById(R.id.setting_about_us);
		version = (RelativeLayout) findViewById(R.id.setting_version);
		versinText = (TextView) findViewById(R.id.version_text);
		exit = (Button) findViewById(R.id.btn_logout);
		// The badge is attached to the version text and starts without text. It is given text only
		// further down, when a newer version is known at creation time.
		versionBadge = new BadgeView(this);
		versionBadge.setTargetView(versinText);
		versionBadge.setTextSize(6);
		versionBadge.setBadgeMargin(6, 0, 0, 0);
		exit.setOnClickListener(this);
		liuyan.setOnClickListener(this);
		about.setOnClickListener(this);
		version.setOnClickListener(this);
		if (LKHelper.getConfigurationManager().getConfiguration().appconfig != null) {
			// If appconfig is null, newVersion stays 0, so the badge is never given text. A
			// version_code that is empty or not a decimal string counts as 0 too.
			try {
				newVersion = Integer.valueOf(LKHelper.getConfigurationManager()
						.getConfiguration().appconfig.version_code);
			} catch (NumberFormatException e) {
				newVersion = 0;
			}
		}
		curVersion = LKHelper.appManager().getVersionCode();
		// For example, configured code "12" and installed code 11 give 12 > 11, so the badge gets
		// its text. Codes "11" and 11 leave the badge untouched.
		if (newVersion > curVersion) {
			versionBadge.setText("");
		}
		contPush = findViewById(R.id.cont_notify);
		switchPush = (SwitchView) findViewById(R.id.swith_notify);
		versinText.setText(LKHelper.appManager().getVersionName());
		// The switch starts out matching whether the push service is running at this moment.
		if (LKHelper.LKPushManager.isServiceOn()) {
			switchPush.setState(true);
		} else {
			switchPush.setState(false);
		}
		// Each toggle changes the service first and then sets the switch to the matching state, so
		// the switch shows the state that was requested.
		switchPush.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(View view) {
				updatePushService(true);
				switchPush.setState(true);
			}

			@Override
			public void toggleToOff(View view) {
				updatePushService(false);
				switchPush.setState(false);
			}
		});
		contPush.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// state 1 means the switch is on
				if (switchPush.getState() == 1) {
					switchPush.setState(true);
				} else {
					switchPush.setState(false);
				}
			}
		});
	}

	/**
	 * true resumes the push service and false stops it. Nothing is stored here besides that call.
	 */
	private void updatePushService(boolean isOn) {
		if (isOn) {
			LKHelper.LKPushManager.resumeService();
		} else {
			LKHelper.LKPushManager.stopService();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == liuyan) {
			// When the dialog is confirmed, the text goes to updateMsg, which rejects empty text
			// with a toast. The dialog is closed whatever the outcome.
			final ReasonDialog mDialog = new ReasonDialog(SettingActivity.this,
					null, "留言", "请填写留言");
			mDialog.setReasonDialogListener(new ReasonDialog.MyReasonDialogListener() {
				@Override
				public void ensure(String reason, String id) {
					updateMsg(reason);
					mDialog.cancel();
					mDialog.dismiss();
				}
			});
			mDialog.show();
			// This is done after show so that it applies to the window now on screen. Clearing the
			// two flags lets the dialog take focus and input, and the soft-input mode asks for the
			// keyboard to appear at once.
			mDialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			mDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} else if (v == about) {
			// The about page address is the H5 host with a fixed query suffix added to the end.
			Intent webIntent = LKIntentFactory
					.geneWebIntentBuilder()
					.setUrl(LKHelper.domainManager().getH5Host() + "paokeApply&act=useraboutus")
					.build();
			startActivity(webIntent);
		} else if (v == version) {
			if (LKHelper.getConfigurationManager().getConfiguration().appconfig != null) {
				// The code is read again at tap time, so a configuration loaded after onCreate
				// still counts. curVersion keeps its onCreate value. A code that is not a number
				// offers no update.
				try {
					newVersion = Integer.valueOf(LKHelper.getConfigurationManager()
							.getConfiguration().appconfig.version_code);
				} catch (NumberFormatException e) {
					newVersion = 0;
				}
				if (newVersion > curVersion) {
					final NormalDialog mDialog = new NormalDialog(
							SettingActivity.this, "更新提示",
							TextUtils.isEmpty(LKHelper
									.getConfigurationManager().getConfiguration().appconfig.version_content)?"有新版本啦，前去下载":LKHelper
									.getConfigurationManager()
									.getConfiguration().appconfig.version_content,
							"忽略", "更新");
					// The download address is read when the dialog is built. If it is empty, the
					// update button does nothing and the dialog stays open.
					final String ulr = LKHelper.getConfigurationManager()
							.getConfiguration().appconfig.version_address;
					mDialog.setMyDialogListener(new NormalDialog.MyDialogListener() {
						@Override
						public void rightFuncation() {
							if (!TextUtils.isEmpty(ulr)) {
								Intent intent = new Intent(
										"android.intent.action.VIEW");
								intent.setData(Uri.parse(ulr));
								startActivity(intent);
								// Opening the address also finishes the settings screen before the
								// dialog is closed.
								finish();
								mDialog.dismiss();
								mDialog.cancel();
							}
						}

						@Override
						public void leftFuncation() {
							mDialog.dismiss();
							mDialog.cancel();
						}
					});
					mDialog.show();
				} else {
					showToast("已是最新版本！", Toast.LENGTH_SHORT);
				}
			} else {
				// A missing configuration gives the same "already latest" toast as having no newer
				// version.
				showToast("已是最新版本！", Toast.LENGTH_SHORT);
			}
		} else if (v == exit) {
			// Logout runs in this order: clear the stored user info, open login, finish this
			// screen, clear the push alias, then send the logout action as a local broadcast to
			// any screens listening for it.
			LKHelper.getUseInfoManager().cleanUserInfo();
			Intent intent = LKIntentFactory.genetLoginBuilder().build();
			startActivity(intent);
			finish();
			LKHelper.clearPushAlias(this);
			LocalBroadcastManager.getInstance(this).sendBroadcast(
					new Intent(
							"com.alsavex.yaoyaoclient.login__out"));
		}
	}

	/**
	 * Any earlier post is cancelled even when the new text is empty. On success the screen closes.
	 * On failure it stays open and shows the server's message, or a fallback when that message is
	 * empty.
	 */
	private void updateMsg(String msg) {
		if (mRequest != null) {
			mRequest.cancel();
		}
		if (TextUtils.isEmpty(msg)) {
			showToast("您没有输入任何内容");
		} else {
			AddMsgRequest.Input input = new AddMsgRequest.Input();
			// This needs a logged-in user, because the user id is read from the stored user info.
			input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
			input.msg = msg;
			mRequest = new AddMsgRequest(SettingActivity.this, input,
					ImageUrl.class);
			showProgressDialog("");
			sendJsonRequest(mRequest, new IRequestListener<ImageUrl>() {

				@Override
				public void onSucceed(BaseRequest request, ImageUrl response) {
					mRequest = null;
					showToast("留言成功");
					dismissDialog();
					finish();
				}

				@Override
				public void onFailed(BaseRequest request, int errCode,
						String errMsg) {
					mRequest = null;
					showToast(TextUtils.isEmpty(errMsg) ? "网络不给力请稍后再试" : errMsg);
					dismissDialog();
				}
			});
		}
	}
}

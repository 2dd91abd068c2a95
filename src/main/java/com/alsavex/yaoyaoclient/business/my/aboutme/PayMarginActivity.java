/*
 * Lets the signed-in user pay a margin deposit through Alipay or WeChat Pay, optionally drawing on
 * their account balance. onCreate loads the required amount and balance with GetMarginInfo, and
 * the form stays hidden until that request succeeds. The commit button runs doPay, then reqPay,
 * which posts a PayMarginRequest. The reply's needPay value decides whether aliPay or wxPay hands
 * off to the payment app, or whether the payment counts as already done. Every path ends in
 * handlePayResult. mRequestingPay and mWXPaying are the shared state that links these asynchronous
 * steps.
 */
package com.alsavex.yaoyaoclient.business.my.aboutme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elvonia.common.Log;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.elvonia.util.JsonUtil;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.aboutalipay.alipay.Keys;
import com.alsavex.yaoyaoclient.aboutalipay.alipay.Rsa;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.data.AlipayData;
import com.alsavex.yaoyaoclient.data.WxData;
import com.alsavex.yaoyaoclient.request.GetMarginInfo;
import com.alsavex.yaoyaoclient.request.PayMarginRequest;
import com.alsavex.yaoyaoclient.widget.CheckboxItem;
import com.alsavex.yaoyaoclient.widget.SimpleImageItem;
import com.alsavex.yaoyaoclient.wxapi.WXHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PayMarginActivity extends LKTitleBarActivity {

	private Button commit;
	private SimpleImageItem marginMoney;
	private CheckboxItem mYuE, mZFB, mWX;
	private TextView notice;

	private GetMarginInfo mRequset;
	private PayMarginRequest mRequestPay;
	/**
	 * Set to 1 by an Alipay item click and 2 by a WeChat item click, the same codes reqPay sends
	 * as payment_id.
	 */
	private int type = 1;
	/**
	 * mRequestingPay is true while a PayMarginRequest is in flight, so repeated commits are
	 * dropped. mWXPaying is true from a sent WeChat request until the result broadcast or the next
	 * resume.
	 */
	private boolean mRequestingPay, mWXPaying;
	private LinearLayout thisView;

	@Override
	protected void onResume() {
		super.onResume();
		// If the WeChat result broadcast arrives first, the receiver has already cleared the flag
		// and nothing happens here. If the activity resumes with the flag still set, the payment
		// is reported as failed.
		if (mWXPaying) {
			mWXPaying = false;
			handlePayResult(false, "支付失败,请重试");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("保证金");
		setContentView(R.layout.activity_margin);
		initViews();
		getBeforePayInfo();
		// Registered in onCreate and unregistered in onDestroy, so the WeChat result broadcast
		// reaches this instance for its whole lifetime.
		LocalBroadcastManager.getInstance(this).registerReceiver(wxpayReceiver,
				new IntentFilter("com.alsavex.yaoyaoclient.wxapi.WXPAY"));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(wxpayReceiver);
		super.onDestroy();
	}

	private void initViews() {

		thisView = (LinearLayout) findViewById(R.id.margin_view);
		// Revealed only when the margin info request succeeds; after a failure the form stays
		// invisible.
		thisView.setVisibility(View.INVISIBLE);

		commit = (Button) findViewById(R.id.margin_commit);

		notice = (TextView) findViewById(R.id.margin_content);
		marginMoney = (SimpleImageItem) findViewById(R.id.margin_needmoney);

		mYuE = (CheckboxItem) findViewById(R.id.margin_yue);
		mZFB = (CheckboxItem) findViewById(R.id.margin_zfb);
		mWX = (CheckboxItem) findViewById(R.id.margin_wx);

		// Alipay is checked and the balance option is unchecked at start, so an immediate commit
		// pays by Alipay alone.
		mYuE.setChecked(false);
		mZFB.setChecked(true);

		// The two channel items act as a radio pair: a click checks that item and unchecks the
		// other.
		mZFB.setItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mZFB.setChecked(true);
				mWX.setChecked(false);
				type = 1;
			}
		});

		mWX.setItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mWX.setChecked(true);
				mZFB.setChecked(false);
				type = 2;
			}
		});

		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doPay();
			}
		});
	}

	private void doPay() {
		// WeChat wins if both items are checked. The button stays disabled until reqPay's callback
		// re-enables it.
		if (mWX.isChecked() || mZFB.isChecked()) {
			int paymentId;
			if (mWX.isChecked()) {
				paymentId = 2;
			} else if (mZFB.isChecked()) {
				paymentId = 1;
			} else {
				Log.e("不支持的支付类型");
				return;
			}
			commit.setEnabled(false);
			reqPay(paymentId);
		} else {
			showToast("请选择一种支付方式");
		}

	}

	private void reqPay(int paymethod) {
		if (mRequestingPay) {
			return;
		}
		mRequestingPay = true;

		// mRequestPay is cleared in both callbacks, so a leftover object is cancelled only if a
		// callback never ran.
		if (mRequestPay != null) {
			mRequestPay.cancel();
		}
		PayMarginRequest.Input input = new PayMarginRequest.Input();
		input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
		input.payment_id = "" + paymethod;
		// is_vcount is "1" exactly when the balance item is checked. For example, Alipay plus
		// balance sends payment_id "1" and is_vcount "1".
		input.is_vcount = mYuE.isChecked() ? "1" : "0";
		input.city_id = LKHelper.getCityIdManager().getCity().city_id;
		mRequestPay = new PayMarginRequest(this, input, null);
		sendJsonRequest(mRequestPay, new IRequestListener() {

			@Override
			public void onSucceed(BaseRequest baseRequest, Object response) {
				mRequestPay = null;
				// The reply is parsed by the checkbox state when the reply arrives, not when the
				// request was sent.
				if (mZFB.isChecked()) {
					AlipayData msg = JsonUtil.json2Java(
							((JSONObject) response).optJSONObject("result"),
							AlipayData.class);
					// needPay of "0" or empty means no outside payment is needed. That case is
					// reported as success straight away, which broadcasts and finishes without
					// opening a payment app.
					if (!"0".equals(msg.list.needPay)
							&& !TextUtils.isEmpty(msg.list.needPay)) {
						aliPay(msg.list);
					} else {
						handlePayResult(true, null);
					}
				} else {
					WxData msg = JsonUtil.json2Java(
							((JSONObject) response).optJSONObject("result"),
							WxData.class);
					if (!"0".equals(msg.list.needPay)
							&& !TextUtils.isEmpty(msg.list.needPay)) {
						wxPay(msg);
					} else {
						handlePayResult(true, null);
					}
				}
				// Runs as soon as aliPay or wxPay returns. Alipay continues on its own thread and
				// WeChat in another app, so the button is re-enabled before the payment outcome is
				// known.
				dismissDialog();
				commit.setEnabled(true);
				mRequestingPay = false;

			}

			@Override
			public void onFailed(BaseRequest baseRequest, int errCode,
					String errDesc) {
				mRequestPay = null;
				dismissDialog();
				showToast(errDesc);
				commit.setEnabled(true);
				mRequestingPay = false;
			}
		});

	}

	/**
	 * On success, sends four local broadcasts and closes the screen. On failure, shows only a
	 * toast and keeps the screen open for another try.
	 */
	private void handlePayResult(boolean success, String msg) {
		if (success) {
			showToast("支付成功");
			Intent i = new Intent("com.alsavex.yaoyaoclient.GET_IT");
			LocalBroadcastManager.getInstance(PayMarginActivity.this)
					.sendBroadcast(
							new Intent("com.alsavex.yaoyaoclient.account"));
			LocalBroadcastManager.getInstance(PayMarginActivity.this)
					.sendBroadcast(
							new Intent("com.alsavex.yaoyaoclient.userinfo_changge"));
			LocalBroadcastManager.getInstance(PayMarginActivity.this)
					.sendBroadcast(new Intent("com.alsavex.yaoyaoclient.mydata"));
			LocalBroadcastManager.getInstance(PayMarginActivity.this)
					.sendBroadcast(i);
			finish();
		} else {
			showToast("支付失败");
		}
	}

	private void getBeforePayInfo() {
		if (mRequset != null) {
			mRequset.cancel();
		}
		GetMarginInfo.Input input = new GetMarginInfo.Input();
		input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
		input.city_id = LKHelper.getCityIdManager().getCity().city_id;
		mRequset = new GetMarginInfo(this, input,
				GetMarginInfo.MarginBeforeInfo.class);
		// Both callbacks dismiss this dialog.
		showProgressDialog("");
		sendJsonRequest(mRequset, new IRequestListener<GetMarginInfo.MarginBeforeInfo>() {

			@Override
			public void onSucceed(BaseRequest baseRequest,
					GetMarginInfo.MarginBeforeInfo response) {
				// A null response leaves the items as laid out, but the form is still shown.
				if (response != null) {
					upDateUi(response);
				}
				mRequset = null;
				thisView.setVisibility(View.VISIBLE);
				dismissDialog();

			}

			@Override
			public void onFailed(BaseRequest baseRequest, int errCode,
					String errDesc) {
				mRequset = null;
				showToast(TextUtils.isEmpty(errDesc) ? "网络请求出错" : errDesc);
				dismissDialog();
			}
		});
	}

	private void upDateUi(GetMarginInfo.MarginBeforeInfo response) {
		marginMoney.setSubTitle(response.bail + "元");
		mYuE.setSubTitle("￥" + response.money);
		notice.setText(response.title);
		// Hides the balance option only for "0.0", "0" or empty. A value like "0.00" keeps it
		// visible. The item was unchecked in initViews.
		if ("0.0".equals(response.money) || "0".equals(response.money)
				|| TextUtils.isEmpty(response.money)) {
			mYuE.setVisibility(View.GONE);
		}
	}

	private final BroadcastReceiver wxpayReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			dismissDialog();
			mWXPaying = false;
			// The PayResp is rebuilt from the broadcast extras, and only errCode 0 counts as
			// success.
			PayResp resp = new PayResp(intent.getExtras());
			if (resp.errCode == 0) {
				handlePayResult(true, "支付成功");
			} else {
				handlePayResult(false, "支付失败,请重试");
			}
		}
	};

	private void wxPay(WxData payMsg) {
		// If either check fails, only a toast appears and mWXPaying stays false, so the next
		// resume reports nothing.
		if (!WXHelper.isWXAppInstalled(this)) {
			showToast("您还没有安装微信");
		} else if (!WXHelper.isSupportPay(this)) {
			showToast("您的微信版本不支持支付功能");
		} else {
			PayReq req = new PayReq();
			// The appId comes from the current city record; the other fields come from the server
			// reply.
			req.appId = LKHelper.getCityIdManager().getCity().APPID;
			req.partnerId = payMsg.list.partnerid;
			req.prepayId = payMsg.list.prepayid;
			req.packageValue = payMsg.list.mpackage;
			req.nonceStr = payMsg.list.noncestr;
			req.timeStamp = payMsg.list.timestamp;
			List<NameValuePair> signParams = new LinkedList<NameValuePair>();
			signParams.add(new BasicNameValuePair("appid", req.appId));
			signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
			signParams.add(new BasicNameValuePair("package", req.packageValue));
			signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
			signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
			signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
			req.sign = payMsg.list.sign;
			WXHelper.getWXAPI(PayMarginActivity.this).sendReq(req);
			// Set only after sendReq, so returning from WeChat without a result broadcast is
			// caught in onResume.
			mWXPaying = true;
		}
	}

	private void aliPay(final AlipayData.AlipayData_ payMsg) {
		// Writes server-supplied seller, partner and keys into the static Keys fields.
		// getNewOrderInfo and Rsa.sign read these fields, so these assignments must come first.
		Keys.DEFAULT_SELLER = payMsg.seller;
		Keys.DEFAULT_PARTNER = payMsg.partner;
		Keys.PRIVATE = payMsg.alipayPrivatelyKey;
		Keys.PUBLIC = payMsg.alipayPublicKey;
		String orderInfo = getNewOrderInfo(payMsg.outOrderId, payMsg.orderId,
				payMsg.needPay, payMsg.notifyUrl, "");
		// 对订单做RSA 签名
		String sign = Rsa.sign(orderInfo, Keys.PRIVATE);
		// The signature is URL-encoded, then appended in quotes together with sign_type, using the
		// same key="value" form as the order string.
		sign = URLEncoder.encode(sign);
		orderInfo += "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
		final String payInfo = orderInfo;
		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The outcome
		// is posted back with runOnUiThread because handlePayResult shows toasts and finishes the
		// activity.
		Thread payThread = new Thread() {
			@Override
			public void run() {
				String msg = "支付出错,请重试";
				boolean success = false;
				try {
					PayTask alipay = new PayTask(PayMarginActivity.this);

					String result = alipay.pay(payInfo);
					// Braces are stripped before splitting on ';'. For example,
					// resultStatus={9000};memo={} becomes resultStatus=9000 and memo=, which gives
					// code "9000" and an empty memo.
					result = result.replace("{", "").replace("}", "");
					String[] kvs = result.split(";");
					String keyValue = "";
					String code = "";
					String memo = "";
					for (int i = 0; i < kvs.length; i++) {
						keyValue = kvs[i];
						if (keyValue.startsWith("resultStatus=")) {
							// Takes everything after the first '=', so a value that itself holds
							// '=' is kept whole.
							code = keyValue.substring(keyValue.indexOf("=") + 1);
						}

						if (keyValue.startsWith("memo=")) {
							memo = keyValue.substring(keyValue.indexOf("=") + 1);
						}
					}
					// Only "9000" counts as success. Any other or missing status is a failure, and
					// an exception keeps the default message.
					success = "9000".equals(code);
					msg = memo;
				} catch (Exception e) {
					success = false;
				}
				final boolean fsuccess = success;
				final String fmsg = msg;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						handlePayResult(fsuccess, fmsg);
					}
				});

			}
		};

		payThread.start();
	}

	/**
	 * Builds the order as key="value" pairs joined by '&', in the quoting style that aliPay
	 * continues. ordersn becomes the subject, and notify_url is URL-encoded. The service, charset,
	 * payment type and it_b_pay values are fixed.
	 */
	private String getNewOrderInfo(String outTradeNo, String ordersn,
			String price, String notify_url, String return_url) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(Keys.DEFAULT_PARTNER);
		sb.append("\"&out_trade_no=\"");
		sb.append(outTradeNo);
		sb.append("\"&subject=\"");
		sb.append(ordersn);
		sb.append("\"&body=\"");
		sb.append("支付宝钱包");
		sb.append("\"&total_fee=\"");
		sb.append(price);
		sb.append("\"&notify_url=\"");
		sb.append(URLEncoder.encode(notify_url));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append(Keys.DEFAULT_SELLER);
		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");
		return sb.toString();
	}

}

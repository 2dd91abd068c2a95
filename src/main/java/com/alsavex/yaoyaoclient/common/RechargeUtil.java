/*
 * Runs an in-app recharge. pay sends a RechargeRequst carrying the current user, the amount and
 * the payment type, then hands the server's result to the Alipay flow (payType 1) or the WeChat
 * flow (payType 2). Both flows report through a single PayListener call tagged with that type. The
 * static mRequestPay holds the one request in flight: a new pay call cancels it, and either
 * request callback clears it. The Alipay path writes seller, partner and key values into the
 * static Keys fields, which getNewOrderInfo then reads to build the order string that gets signed.
 */
package com.alsavex.yaoyaoclient.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.elvonia.common.Log;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.elvonia.util.JsonUtil;
import com.alsavex.yaoyaoclient.aboutalipay.alipay.Keys;
import com.alsavex.yaoyaoclient.aboutalipay.alipay.Rsa;
import com.alsavex.yaoyaoclient.data.AlipayData;
import com.alsavex.yaoyaoclient.data.WxData;
import com.alsavex.yaoyaoclient.request.RechargeRequst;
import com.alsavex.yaoyaoclient.wxapi.WXHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RechargeUtil {

	/**
	 * 支付结果回调接口
	 */
	public interface PayListener{
		/**
		 * isOk is true on success, payType is 1 from the Alipay path and 2 from the WeChat path,
		 * and msg is text meant for the user.
		 */
		void payRechargeResult(boolean isOk,int payType,String msg);
	}

	public static void pay(String money,final LKBaseActivity activity,final int payType,String orderId,final PayListener listener) {

		// A missing activity, amount or listener returns silently, and the listener is never
		// called.
		if (activity == null||TextUtils.isEmpty(money)||listener == null) {
			return;
		}

		// Only one recharge request is kept, so the previous one is cancelled before it is
		// replaced.
		if(mRequestPay != null) {
			mRequestPay.cancel();
		}

		RechargeRequst.Input input = new RechargeRequst.Input();
		// The user id is read from the stored user info through LKHelper.getUseInfoManager().
		input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
		input.money = money;
		// payment_id is the decimal string of payType; for example, 2 becomes "2".
		input.payment_id = payType + "";
		mRequestPay = new RechargeRequst(activity, input, null);

		activity.sendJsonRequest(mRequestPay, new IRequestListener() {
			@Override
			public void onSucceed(BaseRequest baseRequest, Object response) {
				mRequestPay = null;
				// Any payType other than 1 or 2 only dismisses the dialog, and no PayListener
				// result is sent.
				if(payType == 1) {
					AlipayData msg = JsonUtil.json2Java(((JSONObject)response).optJSONObject("result"), AlipayData.class);
					aliPay(msg.list, activity, listener);
				}else if(payType == 2) {
					WxData msg = JsonUtil.json2Java(((JSONObject)response).optJSONObject("result"), WxData.class);
					wxPay(msg, activity, listener);
				}
				activity.dismissDialog();
			}

			@Override
			public void onFailed(BaseRequest baseRequest, int errorCode, String errorMsg) {
				// On failure the error message is shown as a toast, and the PayListener is not
				// called.
				mRequestPay = null;
				activity.dismissDialog();
				activity.showToast(errorMsg);
			}
		});
	}

	private static void wxPay(WxData payMsg,final LKBaseActivity activity,final PayListener listener) {
		// The receiver unregisters itself on its first broadcast, so each wxPay call handles
		// exactly one result.
		BroadcastReceiver wxpayReceiver =new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				activity.dismissDialog();
				LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
				// PayResp reads the result from the intent extras, and an errCode of 0 counts as
				// success.
				PayResp resp=new PayResp(intent.getExtras());
				if(resp.errCode==0){
					listener.payRechargeResult(true,2,"支付成功");
				}else{
					listener.payRechargeResult(false,2,"支付失败,请重试");
				}
			}
		};
		// Registration happens before the checks below. In either toast branch no request is sent,
		// so no broadcast follows and the listener gets no result from this call.
		LocalBroadcastManager.getInstance(activity).registerReceiver(wxpayReceiver, new IntentFilter("com.alsavex.yaoyaoclient.wxapi.WXPAY"));

		if (!WXHelper.isWXAppInstalled(activity)) {
			activity.showToast("您还没有安装微信");
		} else if(!WXHelper.isSupportPay(activity)){
			activity.showToast("您的微信版本不支持支付功能");
		}else{

			PayReq req = new PayReq();
			// The app id comes from the current city record, not from the server response.
			req.appId = LKHelper.getCityIdManager().getCity().APPID;
			req.partnerId = payMsg.list.partnerid;
			req.prepayId  = payMsg.list.prepayid;
			req.packageValue = payMsg.list.mpackage;
			req.nonceStr  = payMsg.list.noncestr;
			req.timeStamp = payMsg.list.timestamp;

			List<NameValuePair> signParams = new LinkedList<NameValuePair>();
			signParams.add(new BasicNameValuePair("appid", req.appId));
			signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
			signParams.add(new BasicNameValuePair("package", req.packageValue));
			signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
			signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
			signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
			// The signature is taken as sent by the server rather than computed on the device.
			req.sign = payMsg.list.sign;

			// The outcome arrives later as the local broadcast handled above.
			WXHelper.getWXAPI(activity).sendReq(req);
		}
	}

	/**
	 * 跳转支付宝支付
	 */
	private static void aliPay(AlipayData.AlipayData_ payMsg,final LKBaseActivity activity,final PayListener listener) {

		// These static fields are overwritten on every Alipay payment. getNewOrderInfo reads
		// DEFAULT_PARTNER and DEFAULT_SELLER, so these assignments must come before it.
		Keys.DEFAULT_SELLER = payMsg.seller;
		Keys.DEFAULT_PARTNER = payMsg.partner;
		Keys.PRIVATE = payMsg.alipayPrivatelyKey;
		Keys.PUBLIC = payMsg.alipayPublicKey;

		String noitfy_url = payMsg.notifyUrl;
		String return_url = "";

		String info = getNewOrderInfo(payMsg.outOrderId,payMsg.orderId,payMsg.needPay,noitfy_url,return_url);
		// Signs the exact order string, URL-encodes the signature, then appends it, so info ends
		// with &sign="<encoded>"&sign_type="RSA".
		String sign = Rsa.sign(info, Keys.PRIVATE);
		sign = URLEncoder.encode(sign);
		info += "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
		final String orderInfo = info;

		Log.e("ccccccccccccccccc",orderInfo);

		// The payment call runs off the UI thread, and the outcome is posted back to the UI thread
		// for the listener.
		Thread payThread = new Thread(){
			@Override
			public void run() {
				boolean issuccess = false;
				String msg = "支付出错,请重试";
				try {
					PayTask alipay = new PayTask(activity);
					String result = alipay.pay(orderInfo);

					// Parses a string such as resultStatus={A};memo={B}. The braces are stripped,
					// the text is split on ';', and each part keeps what follows its first '=',
					// giving resstr "A" and memostr "B". A memo that itself contains ';' is cut
					// short.
					result = result.replace("{", "");
					result = result.replace("}", "");
					String[] checkResults = result.split(";");

					String resstr = "";
					String memostr = "";
					for(int j=0;j<checkResults.length;j++) {
						String tp = checkResults[j];
						if(tp.startsWith("resultStatus=")) {
							resstr = tp.substring(tp.indexOf("=")+1);
						}
						if(tp.startsWith("memo=")) {
							memostr = tp.substring(tp.indexOf("=")+1);
						}
					}

					// 判断resultStatus 为“9000”则代表支付成功
					Log.e("ddddddddddddddddddddddddd",resstr);
					// The memo replaces the default text even on success, and becomes an empty
					// string if no memo part was found. Any exception, including a null result,
					// keeps the default text and success false.
					msg = memostr;
					issuccess = "9000".equals(resstr);
				} catch (Exception e1) {
					// 支付失败，使用默认提示
				}
				final boolean success=issuccess;
				final String info=msg;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.payRechargeResult(success,1,info);
					}
				});
			}
		};
		payThread.start();

	}

	/**
	 * Builds key="value" pairs joined by '&' in a fixed order, and this exact string is what
	 * aliPay signs. ordersn fills subject, and only notify_url is URL-encoded.
	 */
	private static String getNewOrderInfo(String outTradeNo,String ordersn,String price,String notify_url,String return_url) {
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

		// 网址做URL编码
		sb.append(URLEncoder.encode(notify_url));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append(Keys.DEFAULT_SELLER);
		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");
		return new String(sb);
	}

	/**
	 * Set in pay and cleared in either request callback, so a non-null value means a request may
	 * still be pending.
	 */
	private static RechargeRequst mRequestPay;

}

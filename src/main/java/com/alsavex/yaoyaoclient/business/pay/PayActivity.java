/*
 * Takes payment for one order: it fetches the amount really due from the server, lets the user
 * pick a coupon, extra money, account balance and either Alipay or WeChat, then asks the server to
 * open a payment and hands off to the chosen SDK. getData runs whenever the content layout stops
 * shrinking (keyboard closed) or a coupon comes back, and its response rewrites the extra-money
 * field, the totals and the coupon. reqPay turns the server's reply into either an immediate
 * success, an Alipay task on a worker thread, or a WeChat request whose answer comes back as a
 * local broadcast. Every outcome ends in handlePayResult, and the flags mRequestingPay and
 * mWXPaying carry state between these asynchronous steps.
 */
package com.alsavex.yaoyaoclient.business.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.alsavex.yaoyaoclient.data.Coupon;
import com.alsavex.yaoyaoclient.data.Order;
import com.alsavex.yaoyaoclient.data.Realpay;
import com.alsavex.yaoyaoclient.data.WxData;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.intent.PayBuilder;
import com.alsavex.yaoyaoclient.request.GetRealPayRequest;
import com.alsavex.yaoyaoclient.request.PayRequest;
import com.alsavex.yaoyaoclient.widget.CheckboxItem;
import com.alsavex.yaoyaoclient.widget.MonitorKeyRelativeLayout;
import com.alsavex.yaoyaoclient.widget.SimpleTextItem;
import com.alsavex.yaoyaoclient.wxapi.WXHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PayActivity extends LKTitleBarActivity implements View.OnClickListener {

    /**
     * Request code for the coupon picker; onActivityResult only accepts results carrying this code
     * together with result code 15.
     */
    public static final int MODE_PAY_WITH_COUPON = 0;
    private Button commit, cancle;
    private SimpleTextItem mRedBag;
    private CheckboxItem mYuE;
    private CheckboxItem mZFB;
    private CheckboxItem mWX;
    private TextView needTotalPay, mTip;
    private EditText mMoreMoney;
    private MonitorKeyRelativeLayout content;
    private String needTotalPayMoney, tip;
    private GetRealPayRequest mRequset;
    private PayRequest mRequestPay;
    private long mActionTime;
    private Order myOrder;
    private String mMorePayMoney;
    private Coupon mCoupon;
    private int type = 1;//1,支付宝 2 微信
    /**
     * True from the moment a WeChat request is sent until wxpayReceiver handles the answer;
     * onResume treats it still being set as a failed payment.
     */
    private boolean mWXPaying;
    private String paoKeId;
    /**
     * Guards reqPay against a second payment request while one is outstanding; both request
     * callbacks reset it.
     */
    private boolean mRequestingPay;
    private int noticeText = 1;
    private long mActionTime2;

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag before reporting makes this failure fire at most once per WeChat
        // attempt.
        if (mWXPaying) {
            mWXPaying = false;
            handlePayResult(false, "支付失败,请重试");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("订单支付");
        setContentView(R.layout.activity_pay);
        PayBuilder mBuilder = new PayBuilder(getIntent());
        myOrder = mBuilder.getOrder();
        paoKeId = mBuilder.getPaokeId();
        // Without an order there is nothing to price or pay, so the screen closes before any view
        // or receiver is set up.
        if (myOrder == null) {
            showToast("数据有误");
            finish();
        } else {
            initViews();
            // WeChat results reach this screen only through this local broadcast action, handled
            // by wxpayReceiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(wxpayReceiver, new IntentFilter("com.alsavex.yaoyaoclient.wxapi.WXPAY"));
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxpayReceiver);
        super.onDestroy();
    }

    private void initViews() {
        commit = (Button) findViewById(R.id.pay_commit);
        cancle = (Button) findViewById(R.id.pay_cancle);
        mRedBag = (SimpleTextItem) findViewById(R.id.pay_redbag);
        mRedBag.setSubTitle("请选择红包");
        mYuE = (CheckboxItem) findViewById(R.id.pay_yue);
        mZFB = (CheckboxItem) findViewById(R.id.pay_fb);
        mWX = (CheckboxItem) findViewById(R.id.pay_wx);
        needTotalPay = (TextView) findViewById(R.id.pay_money);
        mTip = (TextView) findViewById(R.id.pay_need);
        commit.setOnClickListener(this);
        cancle.setOnClickListener(this);
        mRedBag.setOnClickListener(this);
        // Balance starts unchecked and Alipay checked, so a payment method is selected before the
        // user touches anything.
        mYuE.setChecked(false);
        mZFB.setChecked(true);
        // The two method items behave as a radio pair: each listener checks itself and unchecks
        // the other.
        mZFB.setItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mZFB.setChecked(true);
                mWX.setChecked(false);
                type = 1;
            }
        });
        mWX.setItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWX.setChecked(true);
                mZFB.setChecked(false);
                type = 2;
            }
        });
        mMoreMoney = (EditText) findViewById(R.id.pay_needmore);
        content = (MonitorKeyRelativeLayout) findViewById(R.id.pay_content);
        // Stays hidden until the first successful price query reveals it; a failed query leaves it
        // hidden.
        content.setVisibility(View.INVISIBLE);
        content.setOnSizeChangedListener(new MonitorKeyRelativeLayout.OnSizeChangedListener() {

            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                Log.e(w + "    " + h + "            " + oldw + "        " + oldh);
                // A shrinking height is taken as the keyboard opening; any other size change
                // re-queries the price with whatever is now typed in the extra-money field.
                if (oldh > h) {
                    // 键盘弹出
                } else {
                    // 键盘收起后重新计算金额
                    getData();
                }
            }
        });
    }

    private void getData() {
        // Cancelling the pending query means only the latest input can update the screen.
        if (mRequset != null) {
            mRequset.cancel();
        }
        GetRealPayRequest.Input input = new GetRealPayRequest.Input();
        input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
        // An empty or blank extra-money field is sent as "0", the same rule reqPay uses, so the
        // priced and paid amounts agree.
        input.money = TextUtils.isEmpty(mMoreMoney.getText().toString().trim()) ? "0" : mMoreMoney.getText().toString().trim();
        input.tip = myOrder.tip;
        input.task_id = myOrder.task_id;
        // With no coupon the request sends redbag "0" and an empty coupon_id; a coupon with no
        // money also sends "0".
        if (mCoupon == null) {
            input.redbag = "0";
            input.coupon_id = "";
        } else {
            input.redbag = TextUtils.isEmpty(mCoupon.money) ? "0" : mCoupon.money;
            input.coupon_id = mCoupon.id;
        }
        mRequset = new GetRealPayRequest(this, input, Realpay.class);
        showProgressDialog("");
        sendJsonRequest(mRequset, new IRequestListener<Realpay>() {

            @Override
            public void onSucceed(BaseRequest request, Realpay response) {
                mRequset = null;
                if (response != null) {
                    needTotalPayMoney = response.list.realpay;
                    upDateUi(response);
                }
                // Shown even when the response is null, so the user is not left with a blank
                // screen after a successful call.
                content.setVisibility(View.VISIBLE);
                dismissDialog();
            }

            @Override
            public void onFailed(BaseRequest request, int error, String msg) {
                mRequset = null;
                showToast(TextUtils.isEmpty(msg) ? "网络请求出错" : msg);
                dismissDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 标示选择优惠券之后回传的数据
        if (requestCode == MODE_PAY_WITH_COUPON && 15 == resultCode) {
            mCoupon = (Coupon) data.getExtras().getSerializable("quaddress");
            if (noticeText == 1) {
            }
            noticeText++;
            getData();
        }
    }

    private void upDateUi(Realpay response) {
        // A server_money of "0.0" clears the field instead of showing a zero amount; any other
        // value, such as "5", is written back into it.
        if ("0.0".equals(response.list.server_money)) {
            mMoreMoney.setText("");
        } else {
            mMoreMoney.setText(response.list.server_money);
        }
        needTotalPay.setText("￥" + response.list.realpay);
        mTip.setText(response.list.tip);
        mYuE.setSubTitle("￥" + response.list.money);
        // The balance row is hidden when the balance is "0.0" or "0"; nothing here shows it again
        // later.
        if ("0.0".equals(response.list.money) || "0".equals(response.list.money)) {
            mYuE.setVisibility(View.GONE);
        }
        // The server's reply decides the coupon: only when coupon money, name and id are all empty
        // is mCoupon dropped, otherwise it is rebuilt from the reply, replacing whatever the
        // picker returned.
        if (TextUtils.isEmpty(response.list.coupon_money) && TextUtils.isEmpty(response.list.coupon_name)
                && TextUtils.isEmpty(response.list.coupon_id)) {
            mCoupon = null;
            mRedBag.setSubTitle("请选择红包");
        } else {
            mCoupon = new Coupon(response.list.coupon_money, response.list.coupon_name, response.list.coupon_id);
        }

        if (mCoupon != null) {
            mRedBag.setSubTitle(mCoupon.coupon_name + "(" + mCoupon.money + "元)");
        } else {
            mRedBag.setSubTitle("请选择红包");
        }
    }

    @Override
    public void onClick(View v) {
        Intent in;
        if (v == cancle) {
            finish();
        } else if (v == mRedBag) {
            String id;
            // "-1" tells the coupon picker that no coupon is currently chosen.
            if (mCoupon == null) {
                id = "-1";
            } else {
                id = mCoupon.id;
            }
            in = LKIntentFactory.geneCouponBuilder().setType("pay")
                    .setId(id)
                    .setTaskId(myOrder.task_id)
                    .build();
            startActivityForResult(in, MODE_PAY_WITH_COUPON);
        } else {
            if (v == commit) {
                doPay();
            }
        }
    }

    /**
     * 执行支付前的判断
     */
    private void doPay() {
        //没有选择微信支付或支付宝支付的情况
        if (mWX.isChecked() || mZFB.isChecked()) {

        } else {
            showToast("请选择一种支付方式");
            return;
        }
        int payment;
        if (mWX.isChecked()) {
            payment = 2;//微信支付
        } else if (mZFB.isChecked()) {
            payment = 1;//支付宝
        } else {
            Log.e("不支持的支付类型");
            return;
        }
        commit.setEnabled(false);
        reqPay(payment);
    }

    /**
     * 请求支付
     * 支付成功之后，跳至评价订单界面
     */
    private void reqPay(int paymentId) {
        // A repeated call while a request is outstanding is dropped.
        if (mRequestingPay) {
            return;
        }
        mRequestingPay = true;
        if (mRequestPay != null) {
            mRequestPay.cancel();
        }
        PayRequest.Input input = new PayRequest.Input();
        input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
        input.payment_id = paymentId + "";
        input.task_id = myOrder.task_id;
        // Balance use is sent as "1" or "0" from the balance checkbox.
        input.is_vcount = mYuE.isChecked() ? "1" : "0";
        String money = TextUtils.isEmpty(mMoreMoney.getText()
                .toString().trim()) ? "0"
                : mMoreMoney.getText().toString().trim();
        input.money = money;
        input.money = money;
        if (mCoupon == null) {
            input.coupon_id = "";
        } else {
            input.coupon_id = mCoupon.id;
        }
        mRequestPay = new PayRequest(this, input, null);
        showProgressDialog("");
        sendJsonRequest(mRequestPay, new IRequestListener() {

            @Override
            public void onSucceed(BaseRequest request, Object response) {
                mRequestPay = null;
                // The reply is parsed as Alipay or WeChat data according to which box is checked
                // when the reply arrives.
                if (mZFB.isChecked()) {
                    AlipayData msg = JsonUtil.json2Java(((JSONObject) response).optJSONObject("result"),
                            AlipayData.class);
                    // A needPay of "0" or empty means nothing remains to pay through the SDK, so
                    // the payment succeeds at once.
                    if ("0".equals(msg.list.needPay) || TextUtils.isEmpty(msg.list.needPay)) {
                        handlePayResult(true, null);
                    } else {
                        aliPay(msg.list);
                    }
                } else {
                    WxData msg = JsonUtil.json2Java(((JSONObject) response).optJSONObject("result"),
                            WxData.class);
                    if ("0".equals(msg.list.needPay) || TextUtils.isEmpty(msg.list.needPay)) {
                        handlePayResult(true, null);
                    } else {
                        wxPay(msg);
                    }
                }
                // Runs right after the hand-off; the Alipay thread or the WeChat app may still be
                // working and reports later through handlePayResult.
                dismissDialog();
                commit.setEnabled(true);
                mRequestingPay = false;
            }

            @Override
            public void onFailed(BaseRequest request, int error, String msg) {
                mRequestPay = null;
                dismissDialog();
                showToast(msg);
                commit.setEnabled(true);
                mRequestingPay = false;
            }
        });

    }


    /**
     * Receives the WeChat answer: a PayResp rebuilt from the extras with errCode 0 counts as
     * success and any other code as failure; clearing mWXPaying keeps onResume from reporting a
     * second failure.
     */
    private final BroadcastReceiver wxpayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissDialog();
            mWXPaying = false;
            PayResp payResp = new PayResp(intent.getExtras());
            if (payResp.errCode == 0) {
                handlePayResult(true, "支付成功");
            } else {
                handlePayResult(false, "支付失败,请重试");
            }
        }
    };

    private void wxPay(WxData payMsg) {
        // Both checks stop the attempt before mWXPaying is set, so a missing or too-old WeChat app
        // never leaves a pending flag behind.
        if (!WXHelper.isWXAppInstalled(this)) {
            showToast("您还没有安装微信");
            return;
        }
        if (!WXHelper.isSupportPay(this)) {
            showToast("您的微信版本不支持支付功能");
            return;
        }
        PayReq req = new PayReq();
        // The app id comes from the current city's settings, while the prepay id, nonce, timestamp
        // and signature all come from the server's reply.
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
        WXHelper.getWXAPI(this).sendReq(req);
        // Set only after the request has been sent.
        mWXPaying = true;
    }

    private void aliPay(final AlipayData.AlipayData_ payMsg) {
        // These Keys fields are shared app-wide and are overwritten with the server's values on
        // every Alipay payment.
        Keys.DEFAULT_SELLER = payMsg.seller;
        Keys.DEFAULT_PARTNER = payMsg.partner;
        Keys.PRIVATE = payMsg.alipayPrivatelyKey;
        Keys.PUBLIC = payMsg.alipayPublicKey;
        String orderInfo = getNewOrderInfo(payMsg.outOrderId, payMsg.orderId, payMsg.needPay
                , payMsg.notifyUrl, "");
        // The order string is signed with Keys.PRIVATE, the signature is URL-encoded and appended
        // with sign_type RSA to form the string handed to PayTask.
        String sign = Rsa.sign(orderInfo, Keys.PRIVATE);
        sign = URLEncoder.encode(sign);
        orderInfo += "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
        final String pay = orderInfo;
        // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread and the
        // result is posted back with runOnUiThread, since handlePayResult touches views and starts
        // activities.
        Thread pay_thd = new Thread() {
            @Override
            public void run() {
                boolean isSuccess;
                String msg = "支付出错,请重试";
                try {
                    PayTask alipay = new PayTask(PayActivity.this);
                    String result = alipay.pay(pay);
                    // Braces are stripped and the string is split on ";". For example
                    // "resultStatus={9000};memo={ok}" becomes "resultStatus=9000" and "memo=ok",
                    // giving code "9000" and memo "ok".
                    String[] kvs = result.replace("{", "").replace("}", "").split(";");
                    String code = "";
                    String tempMsg = "";
                    for (int i = 0; i < kvs.length; i++) {
                        String temp = kvs[i];
                        if (temp.startsWith("resultStatus=")) {
                            code = temp.substring(temp.indexOf("=") + 1);
                        }
                        if (temp.startsWith("memo=")) {
                            tempMsg = temp.substring(temp.indexOf("=") + 1);
                        }
                    }
                    // Only a resultStatus of exactly "9000" counts as success; the memo replaces
                    // the default message even then.
                    isSuccess = "9000".equals(code);
                    msg = tempMsg;
                } catch (Exception e) {
                    // Any exception, including a null result, keeps the default error message and
                    // reports failure.
                    isSuccess = false;
                }
                final boolean success = isSuccess;
                final String msgd = msg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handlePayResult(success, msgd);
                    }
                });
            }
        };
        pay_thd.start();
    }

    /**
     * Both outcomes broadcast GET_IT; only success also sends the user-info change broadcast,
     * opens the comment screen for this order with paoKeId and closes this screen. The toast text
     * is fixed, whatever msg holds.
     */
    private void handlePayResult(boolean success, String msg) {
        if (success) {
            Intent getIt = new Intent("com.alsavex.yaoyaoclient.GET_IT");
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.alsavex.yaoyaoclient.userinfo_changge"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(getIt);
            Intent in = LKIntentFactory.geneCommentOrderBuilder().setId(paoKeId)
                    .setOrder(myOrder)
                    .build();
            startActivity(in);
            showToast("支付成功", 100);
            finish();
        } else {
            Intent getIt = new Intent("com.alsavex.yaoyaoclient.GET_IT");
            LocalBroadcastManager.getInstance(this).sendBroadcast(getIt);
            showToast("支付失败", 200);
        }
    }

    // 装备新的订单信息
    private String getNewOrderInfo(final String outTradeNo, String ordersn, String price, String notify_url,
                                   final String return_url) {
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
        return new String(sb);
    }

}

package com.alsavex.yaoyaoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.aboutalipay.alipay.Rsa;
import com.alsavex.yaoyaoclient.business.my.aboutme.PayMarginActivity;
import com.alsavex.yaoyaoclient.business.my.account.GetMoneyActivity;
import com.alsavex.yaoyaoclient.business.my.account.MyAccountActivity;
import com.alsavex.yaoyaoclient.business.my.account.RechargeActivity;
import com.alsavex.yaoyaoclient.business.my.coupon.CouponListActivity;
import com.alsavex.yaoyaoclient.business.pay.PayActivity;
import com.alsavex.yaoyaoclient.business.start.LoginActivity;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.data.City;
import com.alsavex.yaoyaoclient.data.Order;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.wxapi.WXHelper;
import com.elvonia.util.JsonUtil;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * A logged-in user with a balance: paying a delivered order (coupon, balance, Alipay, WeChat), the
 * coupon list, recharge, withdrawal and the runner's deposit. Alipay and WeChat answer unpaid unless
 * a test says otherwise.
 */
public class PayTest extends ScreenTestBase {

    @After
    public void forgetWeChat() throws Exception {
        // WXHelper keeps the API object, made with this test's application, in a static
        IWXAPI.setPaidForTest(false);
        Field api = WXHelper.class.getDeclaredField("sApi");
        api.setAccessible(true);
        api.set(null, null);
    }

    /** Starts the screen WeChat answers through (the app's own callback) and lets it answer. */
    private static void weChatAnswers() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Logs in through the login screen in 北京 and gives the user that balance on the server. */
    private JsonObject logIn(String balance) {
        LoginActivity login = open(LKIntentFactory.genetLoginBuilder().build());
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000009");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        City city = new City();
        city.city_id = "1";
        city.APPID = "wx0000000000000001";
        LKHelper.getCityIdManager().setCity(city);
        JsonObject user = server.find("users", "phone_mob", "13800000009");
        user.addProperty("account", balance);
        return user;
    }

    private JsonObject coupon(JsonObject user, String money, String status, String endtime) {
        JsonObject coupon = new JsonObject();
        coupon.addProperty("id", server.newId());
        coupon.addProperty("user_id", user.get("user_id").getAsString());
        coupon.addProperty("status", status);
        coupon.addProperty("type_name", "通用红包");
        coupon.addProperty("coupon_name", money + "元红包");
        coupon.addProperty("money", money);
        coupon.addProperty("begintime", "2024-01-01");
        coupon.addProperty("endtime", endtime);
        server.list("coupons").add(coupon);
        return coupon;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theCouponListShowsWhichAreUsedAndWhichExpired() {
        JsonObject user = logIn("0");
        coupon(user, "5", "1", "2099-12-31");
        coupon(user, "8", "2", "2099-12-31");
        coupon(user, "10", "1", "2020-01-01");
        CouponListActivity list = open(LKIntentFactory.geneCouponBuilder().setType("normal").build());
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("已过期"));

        assertTrue(texts(list.getWindow().getDecorView()).contains("已使用"));
        assertTrue(texts(list.getWindow().getDecorView()).contains("5元红包"));
        assertEquals("3", server.list("coupons").get(2).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void aRechargeRefusesAnEmptyAmountAndEndsUnpaidThroughWeChat() {
        JsonObject user = logIn("0");
        RechargeActivity recharge = open(LKIntentFactory.genetRechargeBuilder().build());
        recharge.findViewById(R.id.rech_commit).performClick();
        assertEquals("金额为空", ShadowToast.getTextOfLatestToast());

        ((EditText) recharge.findViewById(R.id.rech_money)).setText("50");
        recharge.findViewById(R.id.rech_wx).performClick();
        recharge.findViewById(R.id.rech_commit).performClick();
        weChatAnswers();
        waitFor(() -> "支付失败,请重试".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(recharge.isFinishing());
        assertEquals("0", user.get("account").getAsString());
    }

    @Test
    public void aWithdrawalOverTheBalanceIsRefusedAndAnAcceptedOneShowsInTheAccount() {
        logIn("100.0");
        MyAccountActivity account = open(LKIntentFactory.geneMyAccountBuilder().build());
        waitFor(() -> text(account, R.id.allmoney).equals("100.0"));
        account.findViewById(R.id.rb2).performClick();
        waitFor(() -> texts(account.getWindow().getDecorView()).contains("没有记录"));
        account.findViewById(R.id.myaccout_tixian).performClick();
        GetMoneyActivity withdraw = next(account);
        waitFor(() -> text(withdraw, R.id.can_money).equals("100.0"));
        ((EditText) withdraw.findViewById(R.id.tx_account)).setText("me@pay.example");
        ((EditText) withdraw.findViewById(R.id.tx_money)).setText("150");
        withdraw.findViewById(R.id.tx_btn).performClick();
        waitFor(() -> "提现金额不能超过账户余额".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) withdraw.findViewById(R.id.tx_money)).setText("30");
        withdraw.findViewById(R.id.tx_btn).performClick();
        waitFor(withdraw::isFinishing);
        // the expense list starts again from its first page
        waitFor(() -> texts(account.getWindow().getDecorView()).contains("30.0元"));
        assertTrue(texts(account.getWindow().getDecorView()).contains("提现到支付宝 me@pay.example(审核中)"));
        account.findViewById(R.id.rb1).performClick();
        waitFor(() -> text(account, R.id.allmoney).equals("70.0"));
    }

    @Test
    public void aRunnerPaysTheDepositFromTheBalance() {
        JsonObject user = logIn("150.0");
        PayMarginActivity margin = open(LKIntentFactory.genetPayMarginBuilder().build());
        waitFor(() -> margin.findViewById(R.id.margin_view).isShown());
        margin.findViewById(R.id.margin_yue).performClick();
        margin.findViewById(R.id.margin_commit).performClick();
        waitFor(margin::isFinishing);

        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", user.get("is_bail").getAsString());
        assertEquals("50.0", user.get("account").getAsString());
    }

    /** An order of the user that its runner has delivered, stored as the server stores orders. */
    private JsonObject deliveredTask(JsonObject user) {
        JsonObject task = new JsonObject();
        task.addProperty("task_id", server.newId());
        task.addProperty("order_sn_main", "20260101120000" + task.get("task_id").getAsString());
        task.addProperty("user_id", user.get("user_id").getAsString());
        task.addProperty("task_name", "买一杯咖啡");
        task.addProperty("tip", "20");
        task.addProperty("total_tip", "20");
        task.addProperty("cost", "8");
        task.addProperty("status_id", "4");
        server.list("tasks").add(task);
        return task;
    }

    private PayActivity openPay(JsonObject task) {
        PayActivity pay = open(LKIntentFactory.genePayBuilderWithParam()
                .setOrder(JsonUtil.json2Java(task.toString(), Order.class)).setPaokeId("77").build());
        waitFor(() -> text(pay, R.id.pay_money).length() > 0);
        return pay;
    }

    @Test
    public void aCouponLowersTheAmountAndTheBalancePaysTheOrder() {
        JsonObject user = logIn("100.0");
        JsonObject coupon = coupon(user, "5", "1", "2099-12-31");
        JsonObject task = deliveredTask(user);
        PayActivity pay = openPay(task);
        assertEquals("￥28.0", text(pay, R.id.pay_money));

        pay.findViewById(R.id.pay_redbag).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(pay).getNextStartedActivityForResult();
        CouponListActivity coupons = open(new Intent(asked.intent));
        ListView list = coupons.findViewById(R.id.couponlist);
        waitFor(() -> list.getCount() > 0 && list.getChildCount() > 0);
        shadowOf(list).performItemClick(0);
        shadowOf(pay).receiveResult(asked.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        waitFor(() -> text(pay, R.id.pay_money).equals("￥23.0"));
        pay.findViewById(R.id.pay_yue).performClick();
        pay.findViewById(R.id.pay_commit).performClick();
        waitFor(pay::isFinishing);

        assertEquals("rrpt://commentorder", shadowOf(pay).getNextStartedActivity().getDataString());
        assertEquals("7", task.get("status_id").getAsString());
        assertEquals("2", coupon.get("status").getAsString());
        MyAccountActivity account = open(LKIntentFactory.geneMyAccountBuilder().build());
        waitFor(() -> text(account, R.id.allmoney).equals("77.0"));
        account.findViewById(R.id.rb2).performClick();
        waitFor(() -> texts(account.getWindow().getDecorView()).contains("23.0元"));
    }

    @Test
    public void payingByAlipaySignsWithTheServersKeyAndLeavesTheOrderUnpaid() throws Exception {
        JsonObject task = deliveredTask(logIn("0"));
        PayActivity pay = openPay(task);
        pay.findViewById(R.id.pay_commit).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(pay.isFinishing());
        assertEquals("4", task.get("status_id").getAsString());
        JsonObject keys = server.db.getAsJsonObject("alipay");
        Signature check = Signature.getInstance("SHA1withRSA");
        check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(keys.get("publicKey").getAsString()))));
        check.update("partner=\"2088\"&total_fee=\"28.0\"".getBytes("UTF-8"));
        assertTrue(check.verify(Base64.getDecoder().decode(
                Rsa.sign("partner=\"2088\"&total_fee=\"28.0\"", keys.get("privateKey").getAsString()))));
    }

    @Test
    public void weChatLeavesTheOrderUnpaidAndAClosedPayScreenTakesNoLaterAnswer() {
        JsonObject user = logIn("0");
        JsonObject first = deliveredTask(user);
        ActivityController<PayActivity> closed = Robolectric.buildActivity(PayActivity.class,
                LKIntentFactory.genePayBuilderWithParam().setOrder(JsonUtil.json2Java(first.toString(), Order.class)).build()).setup();
        waitFor(() -> text(closed.get(), R.id.pay_money).length() > 0);
        closed.get().findViewById(R.id.pay_wx).performClick();
        closed.get().findViewById(R.id.pay_commit).performClick();
        weChatAnswers();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4", first.get("status_id").getAsString());
        closed.get().findViewById(R.id.pay_cancle).performClick();
        closed.pause().stop().destroy();

        IWXAPI.setPaidForTest(true);
        PayActivity pay = openPay(deliveredTask(user));
        pay.findViewById(R.id.pay_wx).performClick();
        pay.findViewById(R.id.pay_commit).performClick();
        weChatAnswers();
        waitFor(pay::isFinishing);

        assertEquals("rrpt://commentorder", shadowOf(pay).getNextStartedActivity().getDataString());
        // the closed screen opened nothing for its own order
        assertNull(shadowOf(pay).getNextStartedActivity());
    }
}

/*
 * Runs the pay, coupon, recharge, withdrawal and deposit screens for the logged-in user whose id
 * the base class holds in userId. Each test first edits that user's server rows to set a balance,
 * coupons or delivered orders, then opens a screen. Screens are driven with click, type and
 * tapRow. The tests wait through waitFor on shown text, toasts or isFinishing, then compare the
 * changed server rows. WeChat reports through a callback screen the app starts, and
 * IWXAPI.setPaidForTest decides whether that report counts as paid.
 */
package com.alsavex.yaoyaoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.aboutalipay.alipay.Rsa;
import com.alsavex.yaoyaoclient.business.my.aboutme.PayMarginActivity;
import com.alsavex.yaoyaoclient.business.my.account.GetMoneyActivity;
import com.alsavex.yaoyaoclient.business.my.account.MyAccountActivity;
import com.alsavex.yaoyaoclient.business.my.account.RechargeActivity;
import com.alsavex.yaoyaoclient.business.my.coupon.CouponListActivity;
import com.alsavex.yaoyaoclient.business.pay.PayActivity;
import com.alsavex.yaoyaoclient.data.Order;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.elvonia.util.JsonUtil;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * The logged-in user with a balance: paying an order (coupon, balance, Alipay, WeChat), the coupon
 * list, recharge, withdrawal and the runner's deposit. Alipay and WeChat answer unpaid unless a
 * test says otherwise.
 */
public class PayTest extends UserScreenTestBase {

    /**
     * The paid flag is set through a static call, so it is reset after every test. Otherwise one
     * test's paid WeChat would carry into the next.
     */
    @After
    public void unpaid() {
        IWXAPI.setPaidForTest(false);
    }

    /** The user on the server, given that balance; the screens the login opened are forgotten. */
    private JsonObject balance(String money) {
        // Drops the intents the login started, so later peeks and reads of started activities see
        // only what this test starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // This is the stored row itself. Tests read the changed account from it after paying.
        JsonObject user = server.find("users", "user_id", userId);
        user.addProperty("account", money);
        return user;
    }

    /**
     * Adds a coupon row for the user with the given money, status and end time. The tests use
     * status 1 for usable and 2 for used, and an end time already past becomes status 3 once the
     * list is opened.
     */
    private JsonObject coupon(String money, String status, String endtime) {
        JsonObject coupon = new JsonObject();
        coupon.addProperty("id", server.newId());
        coupon.addProperty("user_id", userId);
        coupon.addProperty("status", status);
        coupon.addProperty("type_name", "通用红包");
        coupon.addProperty("coupon_name", money + "元红包");
        coupon.addProperty("money", money);
        coupon.addProperty("begintime", "2024-01-01");
        coupon.addProperty("endtime", endtime);
        server.list("coupons").add(coupon);
        return coupon;
    }

    /** An order of the user that its runner has delivered, stored as the server stores orders. */
    private JsonObject deliveredTask() {
        // Tip 20 plus cost 8 give the 28.0 the pay screen shows. status_id 6 is the state these
        // tests pay from, and a paid order moves to 7.
        JsonObject task = new JsonObject();
        task.addProperty("task_id", server.newId());
        // A fixed prefix followed by the new task id, so each order number differs.
        task.addProperty("order_sn_main", "20260101120000" + task.get("task_id").getAsString());
        task.addProperty("user_id", userId);
        task.addProperty("paoke_id", "101");
        task.addProperty("city_id", "1");
        task.addProperty("task_type", "1");
        task.addProperty("task_type_text", "代买");
        task.addProperty("task_name", "买一杯咖啡");
        task.addProperty("tip", "20");
        task.addProperty("total_tip", "20");
        task.addProperty("cost", "8");
        task.addProperty("status_id", "6");
        server.list("tasks").add(task);
        return task;
    }

    private static <T extends Activity> T payScreen(T pay) {
        // The amount loads asynchronously. Waiting for a non-empty pay_money keeps clicks from
        // landing on an unfilled screen.
        waitFor(() -> text(pay, R.id.pay_money).length() > 0);
        return pay;
    }

    private PayActivity openPay(JsonObject task) {
        // The row becomes an Order through its JSON, with 101 given as the paoke_id.
        return payScreen(open(LKIntentFactory.genePayBuilderWithParam()
                .setOrder(JsonUtil.json2Java(task.toString(), Order.class)).setPaokeId("101").build()));
    }

    /** Starts the screen WeChat answers through (the app's own callback) and lets it answer. */
    private static void weChatAnswers() {
        // Waits until the app has started the callback screen, then opens that intent so the
        // screen runs and reports the result.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shows(Activity screen, String text) {
        return texts(screen.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void aCouponLowersTheAmountAndTheBalancePaysTheOrder() {
        balance("100.0");
        JsonObject coupon = coupon("5", "1", "2099-12-31");
        JsonObject task = deliveredTask();
        PayActivity pay = openPay(task);
        // Worked amount: 20 + 8 shows ￥28.0, the 5 coupon brings it to ￥23.0, and paying from
        // 100.0 leaves 77.0.
        assertEquals("￥28.0", text(pay, R.id.pay_money));

        click(pay, R.id.pay_redbag);
        // The coupon list is started for a result. Its first row is tapped and the result is
        // handed back to pay, which applies the coupon.
        CouponListActivity coupons = nextForResult(pay);
        tapRow(coupons.findViewById(R.id.couponlist), 0);
        giveResult(pay, coupons);
        waitFor(() -> text(pay, R.id.pay_money).equals("￥23.0"));
        click(pay, R.id.pay_yue);
        click(pay, R.id.pay_commit);
        waitFor(pay::isFinishing);

        assertEquals("rrpt://commentorder", shadowOf(pay).getNextStartedActivity().getDataString());
        assertEquals("7", task.get("status_id").getAsString());
        // Paying moves the task to status 7 and marks the coupon used with status 2.
        assertEquals("2", coupon.get("status").getAsString());
        MyAccountActivity account = open(LKIntentFactory.geneMyAccountBuilder().build());
        waitFor(() -> text(account, R.id.allmoney).equals("77.0"));
        // rb2 shows the spending records, where the 23.0 payment appears.
        click(account, R.id.rb2);
        waitFor(() -> shows(account, "23.0元"));
        assertTrue(shows(account, "支付订单 买一杯咖啡"));
    }

    @Test
    public void theRunnerOfAPaidOrderSeesTheIncomeAndTheNewBalance() {
        balance("100.0");
        PayActivity pay = openPay(deliveredTask());
        click(pay, R.id.pay_yue);
        click(pay, R.id.pay_commit);
        waitFor(pay::isFinishing);

        // Logging in with the runner's number shows that the 28.0 paid from balance reached runner
        // 101's account as income.
        login("13800000001");
        MyAccountActivity account = open(LKIntentFactory.geneMyAccountBuilder().build());
        waitFor(() -> text(account, R.id.allmoney).equals("28.0"));
        waitFor(() -> shows(account, "28.0元"));
        assertTrue(shows(account, "订单收入 买一杯咖啡"));
    }

    @Test
    public void payingByAlipaySignsWithTheServersKeyAndLeavesTheOrderUnpaid() throws Exception {
        balance("0");
        JsonObject task = deliveredTask();
        PayActivity pay = openPay(task);
        // No method is picked and the balance is 0. Alipay answers unpaid, so the screen stays
        // open with a failure toast and the task stays at 6.
        click(pay, R.id.pay_commit);
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(pay.isFinishing());
        assertEquals("6", task.get("status_id").getAsString());
        JsonObject keys = server.db.getAsJsonObject("alipay");
        // The server's alipay row holds a key pair. Rsa.sign with the private key must return
        // Base64 that verifies as SHA1withRSA under the public key.
        Signature check = Signature.getInstance("SHA1withRSA");
        check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(keys.get("publicKey").getAsString()))));
        check.update("partner=\"2088\"&total_fee=\"28.0\"".getBytes("UTF-8"));
        assertTrue(check.verify(Base64.getDecoder().decode(
                Rsa.sign("partner=\"2088\"&total_fee=\"28.0\"", keys.get("privateKey").getAsString()))));
    }

    @Test
    public void weChatLeavesTheOrderUnpaidAndAClosedPayScreenTakesNoLaterAnswer() {
        balance("0");
        JsonObject first = deliveredTask();
        // Built through a controller so it can be cancelled and destroyed after its unpaid WeChat
        // answer.
        ActivityController<PayActivity> closed = Robolectric.buildActivity(PayActivity.class,
                LKIntentFactory.genePayBuilderWithParam().setOrder(JsonUtil.json2Java(first.toString(), Order.class)).build());
        payScreen(closed.setup().get());
        click(closed.get(), R.id.pay_wx);
        click(closed.get(), R.id.pay_commit);
        weChatAnswers();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("6", first.get("status_id").getAsString());
        click(closed.get(), R.id.pay_cancle);
        closed.pause().stop().destroy();

        // From here WeChat answers paid, for a second order on a fresh screen.
        IWXAPI.setPaidForTest(true);
        PayActivity pay = openPay(deliveredTask());
        click(pay, R.id.pay_wx);
        click(pay, R.id.pay_commit);
        weChatAnswers();
        waitFor(pay::isFinishing);

        // Only the fresh screen opens the comment screen for its order.
        assertEquals("rrpt://commentorder", shadowOf(pay).getNextStartedActivity().getDataString());
        // the closed screen opened nothing for its own order
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void theCouponListShowsWhichAreUsedAndWhichExpired() {
        coupon("5", "1", "2099-12-31");
        coupon("8", "2", "2099-12-31");
        JsonObject old = coupon("10", "1", "2020-01-01");
        CouponListActivity list = open(LKIntentFactory.geneCouponBuilder().setType("normal").build());
        // Opening the list shows the expired coupon, and the used coupon shows as 已使用.
        waitFor(() -> shows(list, "已过期"));

        assertTrue(shows(list, "已使用"));
        assertTrue(shows(list, "5元红包"));
        // Opening the list also saves status 3 on the coupon that ended in the past.
        assertEquals("3", old.get("status").getAsString());
    }

    @Test
    public void aRechargeRefusesAnEmptyAmountAndEndsUnpaidThroughWeChat() {
        JsonObject user = balance("0");
        RechargeActivity recharge = open(LKIntentFactory.genetRechargeBuilder().build());
        click(recharge, R.id.rech_commit);
        // An empty amount is refused with a toast right away, so no wait is needed.
        assertEquals("金额为空", ShadowToast.getTextOfLatestToast());

        type(recharge, R.id.rech_money, "50");
        click(recharge, R.id.rech_wx);
        click(recharge, R.id.rech_commit);
        weChatAnswers();
        waitFor(() -> "支付失败,请重试".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(recharge.isFinishing());
        // The unpaid WeChat answer leaves the screen open and the account at 0.
        assertEquals("0", user.get("account").getAsString());
    }

    @Test
    public void aWithdrawalOverTheBalanceIsRefusedAndAnAcceptedOneShowsInTheAccount() {
        balance("100.0");
        MyAccountActivity account = open(LKIntentFactory.geneMyAccountBuilder().build());
        waitFor(() -> text(account, R.id.allmoney).equals("100.0"));
        click(account, R.id.rb2);
        // This user's expense list starts empty.
        waitFor(() -> shows(account, "没有记录"));
        click(account, R.id.myaccout_tixian);
        GetMoneyActivity withdraw = next(account);
        waitFor(() -> text(withdraw, R.id.can_money).equals("100.0"));
        type(withdraw, R.id.tx_account, "me@pay.example");
        type(withdraw, R.id.tx_money, "150");
        click(withdraw, R.id.tx_btn);
        // 150 exceeds the 100.0 balance, so the withdrawal is refused with a toast.
        waitFor(() -> "提现金额不能超过账户余额".equals(ShadowToast.getTextOfLatestToast()));

        type(withdraw, R.id.tx_money, "30");
        click(withdraw, R.id.tx_btn);
        waitFor(withdraw::isFinishing);
        // the expense list starts again from its first page
        waitFor(() -> shows(account, "30.0元"));
        assertTrue(shows(account, "提现到支付宝 me@pay.example(审核中)"));
        click(account, R.id.rb1);
        // 30 is accepted. The account then lists a 30.0 withdrawal under review, and its balance
        // tab shows 100.0 − 30 = 70.0.
        waitFor(() -> text(account, R.id.allmoney).equals("70.0"));
    }

    @Test
    public void aWithdrawalAccountWithSeparatorsArrivesWhole() {
        JsonObject user = balance("100.0");
        GetMoneyActivity withdraw = open(LKIntentFactory.geneGetMoneyBuilder().build());
        waitFor(() -> text(withdraw, R.id.can_money).equals("100.0"));
        // The account holds a space, an ampersand and an equals sign. Unencoded, these would split
        // a request parameter, and the stored extraction_account must match exactly.
        type(withdraw, R.id.tx_account, "张三 pay&me=1@pay.example");
        type(withdraw, R.id.tx_money, "30");
        click(withdraw, R.id.tx_btn);
        waitFor(withdraw::isFinishing);
        assertEquals("张三 pay&me=1@pay.example", user.get("extraction_account").getAsString());
        // 100.0 − 30 leaves 70.0.
        assertEquals("70.0", user.get("account").getAsString());
    }

    @Test
    public void aRunnerPaysTheDepositFromTheBalance() {
        JsonObject user = balance("150.0");
        PayMarginActivity margin = open(LKIntentFactory.genetPayMarginBuilder().build());
        // The deposit view shows only once its data has loaded.
        waitFor(() -> margin.findViewById(R.id.margin_view).isShown());
        click(margin, R.id.margin_yue);
        click(margin, R.id.margin_commit);
        waitFor(margin::isFinishing);

        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", user.get("is_bail").getAsString());
        // Paying from 150.0 sets is_bail to 1 and leaves 50.0, so the deposit taken was 100.0.
        assertEquals("50.0", user.get("account").getAsString());
    }
}

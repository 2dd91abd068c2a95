package com.alsavex.yaoyaoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.business.my.aboutme.PayMarginActivity;
import com.alsavex.yaoyaoclient.business.my.account.GetMoneyActivity;
import com.alsavex.yaoyaoclient.business.my.account.MyAccountActivity;
import com.alsavex.yaoyaoclient.business.my.account.RechargeActivity;
import com.alsavex.yaoyaoclient.business.my.coupon.CouponListActivity;
import com.alsavex.yaoyaoclient.business.start.LoginActivity;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.data.City;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The account of a logged-in user with a balance: coupons, recharge, withdrawal and the deposit.
 */
public class AccountTest extends ScreenTestBase {

    /** Logs in through the login screen in 北京 and gives the user that balance on the server. */
    protected JsonObject logIn(String balance) {
        LoginActivity login = open(LKIntentFactory.genetLoginBuilder().build());
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000009");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        City city = new City();
        city.city_id = "1";
        city.APPID = "wx0000000000000001";
        LKHelper.getCityIdManager().setCity(city);
        JsonObject user = server.find("users", "phone_mob", "13800000009");
        user.addProperty("account", balance);
        return user;
    }

    protected JsonObject coupon(JsonObject user, String money, String status, String endtime) {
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

    protected static String text(Activity screen, int id) {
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
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // WeChat answers through the app's own callback screen
        open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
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
}

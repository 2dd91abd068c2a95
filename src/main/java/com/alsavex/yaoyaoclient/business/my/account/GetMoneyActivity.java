/*
 * A withdrawal screen. On creation it loads the user's withdrawable amount, a notice and a saved
 * account into the form through GetMoneyInfoRequest. Two CheckboxItems act as a single choice of
 * payout method. The submit button checks the form and then sends a GetMoneyRequset. On success
 * the screen closes and sends the "com.alsavex.yaoyaoclient.account" local broadcast, which
 * MyAccountActivity uses to clear and reload its records. Each request field holds the call still
 * in flight and is set back to null in both callbacks.
 */
package com.alsavex.yaoyaoclient.business.my.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.data.GetMoneyInfo;
import com.alsavex.yaoyaoclient.data.OrderList;
import com.alsavex.yaoyaoclient.intent.GetMoneyBuilder;
import com.alsavex.yaoyaoclient.request.GetMoneyInfoRequest;
import com.alsavex.yaoyaoclient.request.GetMoneyRequset;
import com.alsavex.yaoyaoclient.widget.CheckboxItem;

public class GetMoneyActivity extends LKTitleBarActivity implements View.OnClickListener {

    /**
     * Holds the pending withdrawal request; it is cancelled before each new submit and set to null
     * when the request finishes.
     */
    private GetMoneyRequset mRequset;
    /**
     * Holds the pending info request in the same way, so a repeated getInfo cancels the earlier
     * one.
     */
    private GetMoneyInfoRequest myRequset;
    private TextView notice;
    private TextView can_money;
    private Button btn;
    private EditText moner_get;
    private EditText account;
    private CheckboxItem zfb;
    private CheckboxItem wx;
    private String money;
    private String account_type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("提现");
        setContentView(R.layout.activity_crash);
        GetMoneyBuilder mBuilder = new GetMoneyBuilder(getIntent());
        // The amount passed by the caller through GetMoneyBuilder, read from the starting Intent.
        money = mBuilder.getMoney();
        initViews();
        getInfo();
    }

    private void initViews() {
        moner_get = (EditText) findViewById(R.id.tx_money);
        account = (EditText) findViewById(R.id.tx_account);
        btn = (Button) findViewById(R.id.tx_btn);
        zfb = (CheckboxItem) findViewById(R.id.tx_zfb);
        wx = (CheckboxItem) findViewById(R.id.tx_wx);
        notice = (TextView) findViewById(R.id.notice);
        can_money = (TextView) findViewById(R.id.can_money);
        zfb.setOnClickListener(this);
        btn.setOnClickListener(this);
        wx.setOnClickListener(this);
        // The first method is checked by default, so a fresh form already passes the method check
        // in checkValid.
        zfb.setChecked(true);
        // These item listeners keep the two methods mutually exclusive: choosing one unchecks the
        // other.
        zfb.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zfb.setChecked(true);
                wx.setChecked(false);
            }
        });
        wx.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wx.setChecked(true);
                zfb.setChecked(false);
            }
        });

    }

    private void getInfo(){
        if (myRequset != null) {
            myRequset.cancel();
        }
        GetMoneyInfoRequest.Input input = new GetMoneyInfoRequest.Input();
        // The user id comes from the logged-in user kept by LKHelper's user info manager.
        input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
        myRequset = new GetMoneyInfoRequest(this, input, GetMoneyInfo.class);
        showProgressDialog("");
        sendJsonRequest(myRequset, new IRequestListener<GetMoneyInfo>() {
            @Override
            public void onSucceed(BaseRequest baseRequest, GetMoneyInfo response) {
                myRequset = null;
                // A null response leaves the fields as they are, but the progress dialog is still
                // dismissed.
                if(response!=null){
                    can_money.setText(response.money);
                    notice.setText(response.notice);
                    // An empty saved account fills the field with ""; otherwise the account is
                    // trimmed first.
                    account.setText(TextUtils.isEmpty(response.account)?"":response.account.trim());
                }
                dismissDialog();
            }

            @Override
            public void onFailed(BaseRequest baseRequest, int errCode, String errMsg) {
                myRequset = null;
                showToast(TextUtils.isEmpty(errMsg) ? "网络请求出错" : errMsg);
                dismissDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The two method items are also registered with this listener, but only the submit button
        // starts a request.
        if (v == btn) {
            getMoney();
        }
    }

    private void getMoney() {
        // Any earlier withdrawal call is cancelled even when validation below fails, so no request
        // is left pending.
        if (mRequset != null) {
            mRequset.cancel();
        }
        // When validation fails, checkValid has already shown the reason and nothing is sent.
        if (checkValid()) {
            GetMoneyRequset.Input input = new GetMoneyRequset.Input();
            input.account = account.getText().toString().trim();
            // The wx choice sends type "2" and anything else sends "1". Since checkValid requires
            // one method, "1" always means the zfb item.
            if(wx.isChecked()){
                input.account_type = "2";
            }else{
                input.account_type = "1";
            }

            // The amount is sent as the trimmed text; no numeric parsing or range check happens
            // here.
            input.money = moner_get.getText().toString().trim();
            input.nick_name = LKHelper.getUseInfoManager().getUserInfo().user.nick_name;
            input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
            mRequset = new GetMoneyRequset(this, input, OrderList.class);
            showProgressDialog("");
            sendJsonRequest(mRequset, new IRequestListener<OrderList>() {
                @Override
                public void onSucceed(BaseRequest baseRequest, OrderList response) {
                    mRequset = null;
                    showToast("提现申请已提交正在审核");
                    dismissDialog();
                    finish();
                    // The broadcast reaches the receiver in MyAccountActivity, which resets both
                    // record tabs and fetches the current tab again.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.alsavex.yaoyaoclient.account"));
                }

                @Override
                public void onFailed(BaseRequest baseRequest, int errCode, String errMsg) {
                    mRequset = null;
                    showToast(TextUtils.isEmpty(errMsg) ? "网络请求出错" : errMsg);
                    dismissDialog();
                }
            });
        }
    }

    /**
     * The checks run in order: amount, then account, then method. Only the first one that fails
     * shows a toast. For example, if both text fields are empty, only the amount message appears.
     * The method returns true only when all three checks pass.
     */
    private boolean checkValid() {
        if (TextUtils.isEmpty(moner_get.getText().toString().trim())) {
            showToast("提现金额不能为空");

        } else if (TextUtils.isEmpty(account.getText().toString().trim())) {
            showToast("提现账户不能为空");
        } else if(!wx.isChecked()&&!zfb.isChecked()){
            showToast("请选择一种提现方式");
        }else {
            return true;
        }
        return false;
    }

}

/*
 * A recharge screen. The user enters an amount and picks one of two CheckboxItems, which set type
 * to 1 or 2. Submitting passes the trimmed amount and type to RechargeUtil.pay. A successful
 * result shows its message, sends the "com.alsavex.yaoyaoclient.account" local broadcast so
 * MyAccountActivity reloads, and closes the screen. A failed result only shows the message.
 */
package com.alsavex.yaoyaoclient.business.my.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.common.RechargeUtil;
import com.alsavex.yaoyaoclient.widget.CheckboxItem;

public class RechargeActivity extends LKTitleBarActivity implements View.OnClickListener {

    private Button btn;
    private EditText money;
    private CheckboxItem zfb;
    private CheckboxItem wx;
    /**
     * Starts at 1 to match the zfb item, which is checked by default in initViews. The item
     * listeners set it to 1 or 2 along with the checked state.
     */
    private int type=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("充值");
        setContentView(R.layout.activity_recharge);
        initViews();
    }

    private void initViews() {
       zfb =  (CheckboxItem)findViewById(R.id.rech_zfb);
       wx =  (CheckboxItem)findViewById(R.id.rech_wx);
        btn = (Button)findViewById(R.id.rech_commit);
        money = (EditText)findViewById(R.id.rech_money);
        // Only the submit button is registered with this activity's onClick; the method items use
        // their own item listeners.
        btn.setOnClickListener(this);
        zfb.setChecked(true);

        zfb.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zfb.setChecked(true);wx.setChecked(false);
                type = 1;
            }
        });
        wx.setItemClickListener(new View.OnClickListener() {
          @Override
           public void onClick(View v) {
                 wx.setChecked(true);zfb.setChecked(false);
                type = 2;
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v == btn) {
            // Only an empty amount is rejected here; the text is not parsed as a number before it
            // is handed to RechargeUtil.
            if (TextUtils.isEmpty(money.getText().toString().trim())) {
                showToast("金额为空");
            } else {
                RechargeUtil.pay(money.getText().toString().trim(), RechargeActivity.this, type, null, new RechargeUtil.PayListener() {
                    @Override
                    public void payRechargeResult(boolean result, int payType, String data) {
                        // The data string is shown as a toast in both cases, as the success or
                        // failure message.
                        if (result) {
                            showToast(data);
                            // The account broadcast is sent before finish, so an open
                            // MyAccountActivity resets and fetches its records again.
                            LocalBroadcastManager.getInstance(RechargeActivity.this).sendBroadcast(new Intent("com.alsavex.yaoyaoclient.account"));
                            finish();
                        } else {
                            showToast(data);
                        }
                    }
                });
            }
        }

    }
}

/*
 * Stand-in for WeChat's API (billing): there is no WeChat, nothing is paid. It says WeChat is
 * installed and can pay; sendReq answers the way WeChat does, by starting the app's
 * <package>.wxapi.WXPayEntryActivity with a PayResp bundle as extras, and that PayResp is unpaid
 * (errCode -2, cancelled) unless a test called setPaidForTest(true) (errCode 0). handleIntent turns
 * such an intent back into handler.onResp(PayResp).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class IWXAPI {

    private static volatile boolean sPaid;

    /**
     * For tests only: true makes the next answers paid.
     */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    private Context mContext;

    IWXAPI(Context context) {
        mContext = context;
    }

    /**
     * Does nothing here; WeChat's version registers the app id with WeChat.
     */
    public boolean registerApp(String appId) {
        return true;
    }

    public boolean isWXAppInstalled() {
        return true;
    }

    public int getWXAppSupportAPI() {
        return 0x22000001;
    }

    public boolean sendReq(BaseReq req) {
        PayResp resp = new PayResp();
        resp.errCode = sPaid ? 0 : -2;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent();
        intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + ".wxapi.WXPayEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extras);
        mContext.startActivity(intent);
        return true;
    }

    /**
     * Every intent becomes a PayResp here; WeChat's version returns false for intents that are not
     * from it.
     */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        handler.onResp(new PayResp(intent.getExtras()));
        return true;
    }
}

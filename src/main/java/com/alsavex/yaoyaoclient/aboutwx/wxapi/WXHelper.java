/*
 * Wraps a lazily created, process-wide WeChat API handle and checks whether WeChat is installed
 * and new enough for a feature. Each isSupport check goes through isSupportAPI, which first calls
 * isWXAppInstalled and then compares getWXAppSupportAPI with a fixed minimum. When either check
 * fails, the user gets a yes/no dialog whose yes button opens the WeChat download page through a
 * VIEW intent.
 */
package com.alsavex.yaoyaoclient.aboutwx.wxapi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.elvonia.common.Log;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXHelper {
    public static final String TAG = WXHelper.class.getSimpleName();

    public static final String APP_ID = "YOUR_WX_APP_ID";
    public static final String API_KEY = "YOUR_WX_API_KEY";
    public static final String ACTION_WX_PAY = "com.alsavex.yaoyaoclient.wxapi.WXPAY"; //微信支付广播

    private WXHelper() {
        // 禁止实例化
    }

    /**
     * Shared by every caller; created on the first getWXAPI call with a non-null context and never
     * reset.
     */
    private static IWXAPI sApi = null;

    /**
     * Builds the handle from the application context rather than the caller's context; returns
     * null only while no handle exists and ctx is null.
     */
    public static IWXAPI getWXAPI(Context ctx) {
        if (sApi == null) {
            if (ctx == null) {
                return null;
            }
            sApi = WXAPIFactory.createWXAPI(ctx.getApplicationContext(), APP_ID, true);
            boolean registered = sApi.registerApp(APP_ID);
            // A failed registration is only logged; the handle stays cached and later calls do not
            // retry registering.
            if (!registered) {
                Log.e(TAG, "register wxapi fail");
            }
        }
        return sApi;
    }

    public static void registerApp(Context ctx) {
        getWXAPI(ctx);
    }

    public static boolean isWXAppInstalled(Context ctx) {
        IWXAPI api = getWXAPI(ctx);
        boolean installed = api.isWXAppInstalled();
        if (!installed) {
            showInstallDialog(ctx, "您尚未安装微信，是否现在下载安装呢？");
        }
        return installed;
    }

    public static boolean isSupportShare(Context ctx) {
        return isSupportAPI(ctx, 0x22000001);
    }

    public static boolean isSupportShareFriends(Context ctx) {
        return isSupportAPI(ctx, 0x21020001);
    }

    public static boolean isSupportPay(Context ctx) {
        return isSupportAPI(ctx, 0x22000001);
    }

    public static boolean isSupportSSO(Context ctx) {
        return isSupportShare(ctx);
    }

    private static boolean isSupportAPI(Context ctx, int minVersion) {
        boolean gtmv = false;
        // Not installed: isWXAppInstalled has already shown the install dialog and false is
        // returned; installed but below minVersion: the update dialog is shown instead.
        if (isWXAppInstalled(ctx)) {
            gtmv = getWXAPI(ctx).getWXAppSupportAPI() >= minVersion;
            if (!gtmv) {
                showInstallDialog(ctx, "您安装的微信版本过低，是否现在下载更新呢？");
            }
        }
        return gtmv;
    }

    private static void showInstallDialog(final Context ctx, String msg) {
        AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
        ad.setTitle("提示");
        ad.setMessage(msg);
        ad.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                Uri uri = Uri.parse("http://weixin.qq.com/m");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                ctx.startActivity(intent);
            }
        });
        ad.setNegativeButton("否", null);
        // Any exception from show is logged rather than thrown, so the calling check still returns
        // its result.
        try {
            ad.show();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private static String buildTransaction(final String type) {
        // The conditional binds looser than +, so a non-null type gives type followed by the
        // current millis, e.g. "img" at 1700000000000 gives "img1700000000000"; null gives the
        // millis alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

}

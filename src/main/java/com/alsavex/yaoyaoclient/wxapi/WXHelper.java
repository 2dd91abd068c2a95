/*
 * Lazily creates and registers one shared IWXAPI handle, keyed by the current city's APPID, and
 * wraps capability checks around it. Each support check first confirms the app is installed, then
 * compares the reported API level against a threshold. When either step fails, it shows a yes/no
 * dialog whose positive button opens a download page. The first call must pass a non-null context
 * so that the handle can be built.
 */
package com.alsavex.yaoyaoclient.wxapi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.elvonia.common.Log;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXHelper {
	public static final String TAG = WXHelper.class.getSimpleName();
	
	/**
	 * Created once and never reset, so a later change of city does not rebuild it with a new
	 * APPID.
	 */
	private static IWXAPI sApi = null;
	
	private WXHelper() {
		
	}
	
	public static IWXAPI getWXAPI(Context context) {
		if (sApi == null) {
			// Null is returned only before the handle exists; once it is cached, a null context
			// still gets it.
			if (context == null)
				return null;
			sApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), LKHelper.getCityIdManager().getCity().APPID, true);
			// A failed registration is only logged; the handle stays cached and is returned
			// anyway.
			if (!sApi.registerApp(LKHelper.getCityIdManager().getCity().APPID))
				Log.e(TAG, "register wxapi fail");
		}
		return sApi;
	}
	
	public static void registerApp(Context context) {
		getWXAPI(context);
	}
	
	public static boolean isWXAppInstalled(Context context) {
		boolean result = getWXAPI(context).isWXAppInstalled();
		if (!result)
			showInstallDialog(context, "您尚未安装微信，是否现在下载安装呢？");
		return result;
	}
	
	public static boolean isSupportShare(Context context) {
		return isSupportAPI(context, 570425345);
	}
	
	public static boolean isSupportShareFriends(Context context) {
		return isSupportAPI(context, 553779201);
	}
	
	public static boolean isSupportPay(Context context) {
	    return isSupportAPI(context, 570425345);
	}
	
	/**
	 * SSO reuses the share threshold.
	 */
	public static boolean isSupportSSO(Context context) {
		return isSupportShare(context);
	}
	
	private static boolean isSupportAPI(Context context, int value) {
		boolean result = false;
		if (isWXAppInstalled(context)) {
			// A reported level equal to the threshold counts as supported, since the comparison is
			// >=.
			result = getWXAPI(context).getWXAppSupportAPI() >= value;
			if (!result)
				showInstallDialog(context, "您安装的微信版本过低，是否现在下载更新呢？");
		}
		return result;
	}
	
	private static void showInstallDialog(final Context context, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("http://weixin.qq.com/m");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
			}
		});
		builder.setNegativeButton("否", null);
		// Failures from show are logged and swallowed, so the caller still gets its boolean
		// result.
		try {
			builder.show();
		} catch(Exception e) {
			Log.e(TAG, e.toString());
		}
	}
    
    public static final String ACTION_WX_PAY = "com.alsavex.yaoyaoclient.wxapi.WXPAY";
    
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }
    
}

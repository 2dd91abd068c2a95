/*
 * Static helpers for converting between dp, sp and pixels, reading and caching the screen size,
 * checking network state, reporting the app heap limit, a phone-number shape check and the debug
 * flag. The two screen-size methods share static fields that keep the first non-zero reading.
 */
package com.elvonia.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.elvonia.common.Log;

public class LKUtils {
    private static final String TAG = LKUtils.class.getSimpleName();
    /**
     * 0 means not yet read; once positive, the stored value is returned without asking the display
     * again, even if the display changes later.
     */
    private static int screenWidthPixels = 0;
    private static int screenHeightPixels = 0;

    public static int dip2px(Context context, float dipValue) {
        if (context == null) {
            // Without a context the value is returned unscaled and truncated to an int.
            return (int) dipValue;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest for non-negative values; at density 2.0,
        // 10.3 dp gives 20.6 + 0.5 = 21.1, so 21.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        if (context == null) {
            return (int) pxValue;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 45 px at density 3.0 gives 15 + 0.5 = 15.5, so 15.
        return (int) (pxValue / scale + 0.5f);
    }

    public static float px2sp(Context context, Float pxValue) {

            // pxValue is unboxed on both paths, so it must be non-null; without a context it is
            // truncated to a whole number.
            if (context == null) {
                return pxValue.intValue();
            }
            // scaledDensity includes the user's font scale, and the result is not rounded.
            final float scale = context.getResources().getDisplayMetrics().scaledDensity;
            return pxValue / scale;

    }

    public static float sp2px(Context context, float sp) {
        if (context == null) {
            return sp;
        }
        // applyDimension multiplies sp by the metrics' scaledDensity.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
        return px;
    }

    public static String parseHost(Intent intent) {
        String host;

        // Yields an empty string when there is no intent or no data URI; a URI without an
        // authority yields getHost's null instead.
        Uri uri = intent == null ? null : intent.getData();

        if (uri == null) {
            host = "";
        } else {
            host = intent.getData().getHost();
        }

        return host;
    }


    public static boolean isWIFIConnection(final Context context) {
        boolean isWIFIConnection = false;

        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();

            if (networkInfo == null) {
                isWIFIConnection = false;
            } else {
                // Only TYPE_WIFI counts; mobile, Ethernet and other types give false, as does a
                // null context.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    isWIFIConnection = true;
                }
            }


            /*
            常量                   网络类型
            TYPE_MOBILE         3G网络
            TYPE_WIFI           WIFI网络
            TYPE_WIMAX          WiMAX网络
            TYPE_ETHERNET       以太网网络
            TYPE_BLUETOOTH      蓝牙网络
            TYPE_DUMMY          供测试用网络
            TYPE_MOBILE_DUN     拨号网络
            TYPE_MOBILE_HIPRI   高优先级数据流量网络

            */


        }

        return isWIFIConnection;
    }

    public static int getScreenWidthPixels(Context context) {
        if (context == null) {
            Log.e(TAG, "Can't get screen size while the activity is null!");
            return 0;
        }

        if (screenWidthPixels > 0) {
            return screenWidthPixels;
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidthPixels = dm.widthPixels;
        return screenWidthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        if (context == null) {
            Log.e(TAG, "Can't get screen size while the activity is null!");
            return 0;
        }

        if (screenHeightPixels > 0) {
            return screenHeightPixels;
        }

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenHeightPixels = dm.heightPixels;
        return screenHeightPixels;
    }



    public static boolean isConnectingToInternet(Context context) {
        boolean result = false;
        // Any exception, including one caused by a null context, gives false.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
            if (networkinfo != null && networkinfo.isConnected()) {
                result = true;
            }

        } catch (Exception e) {
        }
        return result;


    }



    public static int getHeapSize(Context context) {
        // getMemoryClass is in megabytes, so 192 becomes 192 × 1024 × 1024 = 201,326,592 bytes;
        // the int product stays in range up to 2047.
        final ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Return the heap growth limit for this application.
        final int value = am.getMemoryClass() * 1024 * 1024;
        return value;
    }





    public static boolean isValidPhone(String mobiles) {
       boolean flag = false ;
       // Only the shape is checked: exactly 11 characters with a leading "1", and the remaining
       // characters are not inspected.
       if (11==mobiles.length()&&mobiles.startsWith("1")){
           flag = true;
       }
        return flag;
    }





    public static boolean isDebug() {
        // Gates the debug logging in the JSON request class.
        return Log.isDebuggable();
    }
}

/*
 * Static wrappers over android.util.Log that share one switch. Verbose, debug and info output
 * appears only while debuggable is true, and error output always appears. Every message goes
 * through String.valueOf, so a null message is logged as the text null.
 */
package com.elvonia.common;

/**
 * 日志输出，调试开关关闭时只输出错误日志
 */
public class Log {

    private static final String TAG = "elvonia";
    /**
     * Starts as true, so verbose, debug and info output stays on until setDebuggerable(false) is
     * called.
     */
    private static boolean debuggable = true;

    public static boolean isDebuggable() {
        return debuggable;
    }

    public static void setDebuggerable(boolean debuggable) {
        Log.debuggable = debuggable;
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (debuggable) android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        if (debuggable) android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (debuggable) android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}

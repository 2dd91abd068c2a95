/*
 * Lazily creates one shared instance that keeps the Application it was given and answers device
 * queries through it. Those queries are the system's ANDROID_ID setting and the pixel size of the
 * current display metrics.
 */
package com.elvonia.common;

import android.app.Application;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * 设备信息：设备号和屏幕尺寸
 */
public class DeviceManager {

    private static DeviceManager _instance;
    private Application application;
    private ILogReportor reportor;

    /**
     * Only the application passed on the first call is kept, and the argument of every later call
     * is ignored.
     */
    public static DeviceManager instance(Application application) {
        if (_instance == null) {
            _instance = new DeviceManager(application);
        }
        return _instance;
    }

    private DeviceManager(Application application) {
        this.application = application;
    }

    public void setReportor(ILogReportor reportor) {
        this.reportor = reportor;
    }

    public String deviceID() {
        return Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * Read fresh on every call, so width and height reflect whatever metrics the resources hold at
     * that moment.
     */
    private DisplayMetrics metrics() {
        return application.getResources().getDisplayMetrics();
    }
}

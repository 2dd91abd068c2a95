/*
 * Stand-in for Baidu's LocationClient. While started, each requestLocation() answers on the main
 * thread with what the device holds: the newest last known fix of Android's LocationManager and the
 * address Android's Geocoder (SDKInitializer's) gives for it. No fix answers latitude and longitude 0.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private Context mContext;
    private boolean mStarted;
    private ArrayList<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The option is ignored here, while Baidu's client takes its coordinate type and scan span
     * from it.
     */
    public void setLocOption(LocationClientOption option) {
    }

    /**
     * Only sets a flag, so fixes come solely from requestLocation(); Baidu's client with a scan
     * span also reports on its own.
     */
    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Returns 1 when not started (nothing is asked), else 0 and the answer follows on the main thread.
     */
    public int requestLocation() {
        if (!mStarted) {
            return 1;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation loc = locate();
                for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
                    l.onReceiveLocation(loc);
                }
            }
        });
        return 0;
    }

    private BDLocation locate() {
        BDLocation loc = new BDLocation();
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : lm.getAllProviders()) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            // no location permission: no fix
        }
        if (best == null) {
            return loc;
        }
        loc.latitude = best.getLatitude();
        loc.longitude = best.getLongitude();
        try {
            List<Address> list = SDKInitializer.getGeocoder().getFromLocation(loc.latitude, loc.longitude, 1);
            if (list != null && !list.isEmpty()) {
                Address a = list.get(0);
                loc.addrStr = a.getAddressLine(0);
                loc.province = a.getAdminArea();
                loc.city = a.getLocality();
                loc.district = a.getSubLocality();
            }
        } catch (IOException e) {
            // no address: the fix alone
        }
        return loc;
    }
}

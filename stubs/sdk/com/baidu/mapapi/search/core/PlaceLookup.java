/*
 * Not a Baidu class: the lookup the stand-in suggestion and place searches share. It asks Android's
 * Geocoder (SDKInitializer's) for places by name and hands the addresses, or null when the lookup
 * failed, to the callback on the main thread.
 */
package com.baidu.mapapi.search.core;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.io.IOException;
import java.util.List;

public class PlaceLookup {

    public interface Callback {
        void onPlaces(List<Address> places);
    }

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void find(String name, final Callback callback) {
        Geocoder geocoder = SDKInitializer.getGeocoder();
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(name, 10, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> places) {
                    post(callback, places);
                }

                @Override
                public void onError(String message) {
                    post(callback, null);
                }
            });
            return;
        }
        List<Address> places = null;
        try {
            places = geocoder.getFromLocationName(name, 10);
        } catch (IOException e) {
            // lookup failed: null
        }
        post(callback, places);
    }

    private static void post(final Callback callback, final List<Address> places) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPlaces(places);
            }
        });
    }
}

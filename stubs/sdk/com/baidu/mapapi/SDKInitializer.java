/*
 * Stand-in for Baidu's map SDK initializer. It keeps the one Android Geocoder that the location,
 * suggestion and place-search stand-ins ask; the start and the tests reach it through getGeocoder()
 * to set what it answers.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

public class SDKInitializer {

    private static Geocoder sGeocoder;

    public static void initialize(Context context) {
        sGeocoder = new Geocoder(context.getApplicationContext());
    }

    /**
     * Not part of Baidu's SDK; null until initialize() has run.
     */
    public static Geocoder getGeocoder() {
        return sGeocoder;
    }
}

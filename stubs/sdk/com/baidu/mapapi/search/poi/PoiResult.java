/*
 * Stand-in for Baidu's place-search result: one PoiInfo per place Android's Geocoder found
 * (name = feature name, address = first address line); null when the lookup failed.
 */
package com.baidu.mapapi.search.poi;

import android.location.Address;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {

    private List<PoiInfo> mPois;

    PoiResult(List<Address> places) {
        if (places == null) {
            return;
        }
        mPois = new ArrayList<PoiInfo>();
        for (Address a : places) {
            PoiInfo info = new PoiInfo();
            info.name = a.getFeatureName();
            info.address = a.getAddressLine(0);
            if (a.hasLatitude() && a.hasLongitude()) {
                info.location = new LatLng(a.getLatitude(), a.getLongitude());
            }
            mPois.add(info);
        }
    }

    public List<PoiInfo> getAllPoi() {
        return mPois;
    }
}

/*
 * Stand-in for Baidu's place search: answered from Android's Geocoder.getFromLocationName for the
 * keyword, on the main thread, until destroy().
 */
package com.baidu.mapapi.search.poi;

import android.location.Address;

import com.baidu.mapapi.search.core.PlaceLookup;

import java.util.List;

public class PoiSearch {

    private OnGetPoiSearchResultListener mListener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    /**
     * The option's city is not used, while Baidu's searchInCity keeps results to that city.
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        PlaceLookup.find(option.mKeyword, new PlaceLookup.Callback() {
            @Override
            public void onPlaces(List<Address> places) {
                if (mListener != null) {
                    mListener.onGetPoiResult(new PoiResult(places));
                }
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }
}

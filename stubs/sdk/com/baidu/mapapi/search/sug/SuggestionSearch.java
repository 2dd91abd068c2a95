/*
 * Stand-in for Baidu's suggestion search: answered from Android's Geocoder.getFromLocationName for
 * the keyword, on the main thread, until destroy().
 */
package com.baidu.mapapi.search.sug;

import android.location.Address;

import com.baidu.mapapi.search.core.PlaceLookup;

import java.util.List;

public class SuggestionSearch {

    private OnGetSuggestionResultListener mListener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        mListener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        // The option's city is ignored here, unlike Baidu's search, which uses it.
        PlaceLookup.find(option.mKeyword, new PlaceLookup.Callback() {
            @Override
            public void onPlaces(List<Address> places) {
                if (mListener != null) {
                    mListener.onGetSuggestionResult(new SuggestionResult(places));
                }
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }
}

/*
 * Stand-in for Baidu's suggestion result: one SuggestionInfo per place Android's Geocoder found
 * (key = the place's feature name); null when the lookup failed.
 */
package com.baidu.mapapi.search.sug;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult {

    private List<SuggestionInfo> mSuggestions;

    SuggestionResult(List<Address> places) {
        // A failed lookup leaves the list null with no error code, while Baidu's SuggestionResult
        // reports failures through the error field it inherits from SearchResult.
        if (places == null) {
            return;
        }
        mSuggestions = new ArrayList<SuggestionInfo>();
        for (Address a : places) {
            SuggestionInfo info = new SuggestionInfo();
            info.key = a.getFeatureName();
            info.city = a.getLocality();
            info.district = a.getSubLocality();
            if (a.hasLatitude() && a.hasLongitude()) {
                info.pt = new LatLng(a.getLatitude(), a.getLongitude());
            }
            mSuggestions.add(info);
        }
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return mSuggestions;
    }

    public static class SuggestionInfo implements Parcelable {

        /**
         * Baidu's SuggestionInfo also has uid and other fields this stub lacks.
         */
        public String key;
        public String city;
        public String district;
        public LatLng pt;

        public SuggestionInfo() {
        }

        private SuggestionInfo(Parcel in) {
            key = in.readString();
            city = in.readString();
            district = in.readString();
            if (in.readInt() == 1) {
                pt = new LatLng(in.readDouble(), in.readDouble());
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(city);
            dest.writeString(district);
            dest.writeInt(pt == null ? 0 : 1);
            if (pt != null) {
                dest.writeDouble(pt.latitude);
                dest.writeDouble(pt.longitude);
            }
        }

        public static final Creator<SuggestionInfo> CREATOR = new Creator<SuggestionInfo>() {
            @Override
            public SuggestionInfo createFromParcel(Parcel in) {
                return new SuggestionInfo(in);
            }

            @Override
            public SuggestionInfo[] newArray(int size) {
                return new SuggestionInfo[size];
            }
        };
    }
}

/*
 * Parcelable wrapper for one picked photo's local path, so lists of them can travel in Intent
 * extras. Its parcel form is a single string: writeToParcel writes oriPath, and the Parcel
 * constructor reads it back in the same order. CREATOR is what Android uses to rebuild instances
 * from a parcel.
 */
package com.alsavex.yaoyaoclient.photo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo picked in the photo picker; oriPath is its local file path.
 */
public class ShopImageData implements Parcelable {
    public String oriPath;

    public ShopImageData() {
    }

    protected ShopImageData(Parcel in) {
        oriPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(oriPath);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    public static final Creator<ShopImageData> CREATOR = new Creator<ShopImageData>() {
        @Override
        public ShopImageData createFromParcel(Parcel in) {
            return new ShopImageData(in);
        }

        @Override
        public ShopImageData[] newArray(int size) {
            return new ShopImageData[size];
        }
    };
}

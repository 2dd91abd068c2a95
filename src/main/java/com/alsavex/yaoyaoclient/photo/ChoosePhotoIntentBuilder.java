/*
 * Builds the intent that opens the photo picker. The URI goes to BaseIntentBuilder, and setMaxNum
 * writes the "maxNum" extra, which the picker reads with a default of 1.
 */
package com.alsavex.yaoyaoclient.photo;

import com.alsavex.yaoyaoclient.intent.BaseIntentBuilder;

/**
 * Opens the photo picker. The picked photos come back as the Parcelable list "arrayPhotos" of
 * ShopImageData.
 */
public class ChoosePhotoIntentBuilder extends BaseIntentBuilder {

    public ChoosePhotoIntentBuilder(String url) {
        super(url);
    }

    /**
     * The most photos the user may pick, under "maxNum".
     */
    public ChoosePhotoIntentBuilder setMaxNum(int maxNum) {
        // Returns this so the call can chain into build().
        intent.putExtra("maxNum", maxNum);
        return this;
    }
}

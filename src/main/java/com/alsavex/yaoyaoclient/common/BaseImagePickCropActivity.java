/*
 * Runs a two-step pick-then-crop flow for subclasses. pickAndCropImage checks that external
 * storage is mounted and opens the photo chooser under REQUESTCODE_PHOTO. When that returns, the
 * first chosen photo is cropped into a fresh temp URI kept in mResultUri. When the crop returns,
 * that URI becomes a decoded file path, is rotation-corrected, and is passed to onImagePrepared.
 */
package com.alsavex.yaoyaoclient.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.photo.ShopImageData;
import com.alsavex.yaoyaoclient.photo.UploadPhotoUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public abstract class BaseImagePickCropActivity extends LKTitleBarActivity {

	protected static int REQUESTCODE_PHOTO = 8;
	protected static int REQUESTCODE_CROP = 16;

	/**
	 * Carries the crop target between the two results; the crop result is read from this field,
	 * not from the returned intent.
	 */
	private Uri mResultUri;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			if (requestCode == REQUESTCODE_PHOTO) {
                ArrayList<ShopImageData> arrayPhotos=data.getParcelableArrayListExtra("arrayPhotos");
                // Only element 0 is cropped, even when the chooser allowed several picks.
                if(arrayPhotos.size()>0){
                    mResultUri = UploadPhotoUtils.getTempUri();
                    UploadPhotoUtils.doCropPhoto(this, arrayPhotos.get(0).oriPath, REQUESTCODE_CROP, mResultUri);
                }
			} else if (requestCode == REQUESTCODE_CROP) {
				// Null means the photo step did not set up a crop target in this instance, so the
				// user is asked to pick manually.
				if (mResultUri != null) {
					String img = mResultUri.toString();
					if ("file".equals(mResultUri.getScheme())) {
						try {
							img = URLDecoder.decode(img.replaceFirst("file://", ""), "utf-8");
						} catch (UnsupportedEncodingException e) {
						}
					}
					img = UploadPhotoUtils.rotatePicture(img, UploadPhotoUtils.parsePictureCorrectionRotation(img),
							true);
					onImagePrepared(img);
				} else {
					showToast("设备异常，请尝试手动选择图片");
				}
			}
		} 
	}
	
	protected abstract void onImagePrepared(String img);

	/**
	 * num becomes the chooser's maximum selection count.
	 */
	protected void pickAndCropImage(int num) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			showToast("您手机里没有内存卡，无法上传照片");
			return;
		}
		Intent intent=LKIntentFactory.geneChoosePhotoBuilder().setMaxNum(num).build();
		startActivityForResult(intent, REQUESTCODE_PHOTO);
	}

	protected abstract void getOther(String img);
}

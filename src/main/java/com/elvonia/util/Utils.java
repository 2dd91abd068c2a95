/*
 * Small UI and file helpers. One closes the soft keyboard for a view, and the other shrinks a
 * picked photo into a JPEG copy for upload.
 */
package com.elvonia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;

/**
 * 通用工具：收起键盘、生成上传图片
 */
public class Utils {

    /** 上传图片的最长边 */
    private static final int UPLOAD_IMAGE_SIZE = 1024;

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 把原图缩小、压缩成缓存目录下的JPEG，返回它的路径；原图读不出时返回原路径
     */
    public static String geneUploadImage(Context context, String oriPath) {
        try {
            String path = URLDecoder.decode(oriPath.replaceFirst("file://", ""), "utf-8");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image size, so the sample can be chosen without
            // loading the full image.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // Doubles the power-of-two sample until the longer side fits within 1024. Example:
            // 4000x3000 gives 2000 and then 1000, so the sample is 4 and the decode is 1000x750.
            // An image whose longer side is already 1024 or less keeps sample 1.
            while (Math.max(options.outWidth, options.outHeight) / sample > UPLOAD_IMAGE_SIZE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return oriPath;
            }
            // Each call adds a new timestamp-named file to the cache directory, and earlier copies
            // stay.
            File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            // Always written as quality-80 JPEG, whatever the source format was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            return oriPath;
        }
    }
}

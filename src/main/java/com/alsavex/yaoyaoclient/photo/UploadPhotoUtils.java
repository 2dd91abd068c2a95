/*
 * Handles the image steps of an upload flow. It starts a square crop activity, turns a camera or
 * album result into a file path, reads the EXIF rotation and rotates a file into a new JPEG,
 * decodes a preview bitmap about the size of the screen, and copies chosen EXIF tags. getImgPath
 * takes the path stored under "uploadImgPath" in the activity's preferences, or gets one from the
 * result Intent through parseImgPath. parsePictureCorrectionRotation always returns an angle
 * inside rotatePicture's asserted range, and copyExif writes orientation 0, so a rotated copy
 * reads back as needing no turn. All members are static and share no mutable state, and many
 * failures are swallowed or logged and turned into a null or unchanged result.
 */
package com.alsavex.yaoyaoclient.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elvonia.util.LKUtils;
import com.alsavex.yaoyaoclient.application.LKApplication;
import com.alsavex.yaoyaoclient.common.LKBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;

/**
 * @Description: 获取上传图片工具类
 */
public class UploadPhotoUtils {
    private static final String TAG = "UploadPhotoUtils";

    public static final int PHOTO_MAX_NUM = 9; // 最大的图片数量

    /**
     * The distinct request codes let getImgPath tell a camera result from an album result when
     * both come back through the same activity-result callback.
     */
    public static final int PHOTO_PICKED_WITH_DATA = 3021; // 从相册中取得图片请求码

    public static final int CAMERA_WITH_DATA = 3023; // 相机拍照请求码

    public static final int PHOTO_CROP_WITH_DATA = 3025; // 裁剪头像请求码

    /**
     * 裁剪用户头像
     */
    public static void doCropPhoto(Activity ctx, String imgPath, int requestCode, Uri mFileUri) {
        // A null or empty path does nothing. Any exception while building or starting the crop
        // Intent is swallowed, including one thrown when no activity handles the crop action, so
        // the caller then gets no result callback for requestCode.
        if (!TextUtils.isEmpty(imgPath)) {
            try {
                File file = new File(imgPath);
                Uri srcUri = Uri.fromFile(file);
                Intent intent = getCropImageIntent(srcUri, mFileUri);
                if (ctx != null) {
                    ctx.startActivityForResult(intent, requestCode);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * With return-data false the cropper writes its result to mFileUri instead of putting pixels
     * in the result Intent, so the caller reads that Uri once the request code comes back. An
     * aspect of 1:1 with a 400 by 400 output from outputX/outputY asks for a square JPEG.
     */
    protected static Intent getCropImageIntent(Uri srcUri, Uri mFileUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(srcUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX());
        intent.putExtra("outputY", outputY());
        intent.putExtra("scale", true);
        intent.putExtra("output", mFileUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        return intent;
    }

    /**
     * 输出头像大小
     *
     * @return
     */
    protected static int outputX() {
        return 400;
    }

    /**
     * 输出头像大小
     *
     * @return
     */
    protected static int outputY() {
        return 400;
    }

    /**
     * Only the three pure rotation orientations give 90, 180 or 270. Normal, missing, flipped or
     * transposed values give 0, as does an IOException while reading, so the result always lies in
     * 0..270 and fits rotatePicture's asserted range.
     */
    public static int parsePictureCorrectionRotation(String filePath) {
        assert (filePath != null);

        int rotate = 0;
        try {
            int orientate = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientate) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "failed to parse the rotate degree of the picture: " + filePath);
            rotate = 0;
        }

        return rotate;
    }

    /**
     * Returns the path of a new rotated JPEG, or filePath itself when angle is 0, when rotation
     * runs out of memory, or when the output file can't be opened or written. Throws
     * RuntimeException if the file can't be decoded.
     */
    public static String rotatePicture(String filePath, int angle, boolean discardOld) {
        // These asserts run only when Java assertions are enabled; otherwise a null path or an
        // out-of-range angle goes on unchecked.
        assert (filePath != null);
        assert (angle >= 0);
        assert (360 >= angle);

        String newFilePath = filePath;
        if (angle != 0) {
            Bitmap srcBitmap = BitmapFactory.decodeFile(filePath);
            if (srcBitmap == null) {
                throw new RuntimeException("can't decode picture: " + filePath);
            }
            Matrix matrix = new Matrix();
            // The pivot is the image centre, and createBitmap sizes its output to the rotated
            // bounds, so turning a 4000x3000 picture by 90 gives a 3000x4000 bitmap.
            matrix.setRotate(angle, (float) srcBitmap.getWidth() / 2, (float) srcBitmap.getHeight() / 2);
            Bitmap destBitmap = null;
            try {
                destBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Log.e(TAG, "out of memory when rotating the picture: " + filePath);
                return filePath;
            }
            // createBitmap can hand back the source bitmap itself, for example for an identity
            // transform, so the source is recycled only when a distinct bitmap was made; recycling
            // a shared one would invalidate destBitmap before it is saved.
            if (destBitmap != srcBitmap) {
                srcBitmap.recycle();
                srcBitmap = null;
            }
            // save the bitmap to sdcard
            String fileDIR = Environment.getExternalStorageDirectory() + "/"
                    + (new Date().getTime()) + ".JPEG";
            // The target is the external storage root, named by the current time in milliseconds
            // plus ".JPEG", so two rotations in the same millisecond write the same file; quality
            // 100 is the highest JPEG quality.
            try {
                FileOutputStream out = new FileOutputStream(fileDIR);
                destBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                // newFilePath changes only after the write and close succeed, so an IOException
                // returns the original path instead of a half-written file.
                newFilePath = fileDIR;
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG,
                        "failed to compress picture to jpeg in rotate picture: "
                                + filePath);
                return filePath;
            }

            // deleteOnExit only schedules removal for when the VM ends normally, so the old file
            // stays on disk for the rest of the process.
            if (discardOld) {
                File oldFile = new File(filePath);
                oldFile.deleteOnExit();
            }
        }

        return newFilePath;
    }

    // 使用系统当前日期加以调整作为照片的名称
    public static Uri getTempUri() {
        // The file has already been created empty when the Uri is returned, unless createNewFile
        // failed, in which case the Uri names a path that does not exist.
        return Uri.fromFile(getTempFile());
    }

    /**
     * On external storage when it reports MEDIA_MOUNTED, otherwise in the app's files dir.
     */
    private static File getTempFile() {
        File file = null;
        if (isSDCARDMounted()) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                file = getFile(Environment.getExternalStorageDirectory());
            } else {
                file = getFile(LKApplication.instance().getFilesDir());
            }
        } else {
            file = getFile(LKApplication.instance().getFilesDir());
        }
        return file;
    }

    /**
     * createNewFile returns false without an error when the name exists already, and its
     * IOException is ignored, so a File is always returned but the caller cannot tell whether it
     * was created.
     */
    private static File getFile(File inFile) {
        File outFile = new File(inFile, new Date().getTime() + ".jpg");
        try {
            outFile.createNewFile();
        } catch (IOException e) {
        }
        return outFile;
    }

    /**
     * 判断sdcard中是否存在mounted
     *
     * @return
     */
    private static boolean isSDCARDMounted() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Decodes the file at imageUri in two stages: it first finds a sample size that decodes
     * without running out of memory, then scales so the shorter side is about 150dp without ever
     * enlarging. It returns null after a toast when no sample size up to 8 works, and null without
     * any message on any other exception.
     */
    public static Bitmap decodeShowImage(Context context, String imageUri) {
        Bitmap newBitmap = null;
        int screenheight = LKUtils.getScreenHeightPixels(context);
        int screenwidth = LKUtils.getScreenWidthPixels(context);
        int showSize = LKUtils.dip2px(context, 150);
        Bitmap temp = null;
        try {
            int screenSize = screenheight > screenwidth ? screenheight : screenwidth;
            // 首先取得图片的原始尺寸
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, so even
            // a huge image can be measured cheaply.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageUri, opt);
            int origSize = opt.outWidth > opt.outHeight ? opt.outWidth : opt.outHeight;
            // 开始尝试寻求合适的SampleSize
            int sampleSize = origSize / screenSize + 1;
            // sampleSize starts at origSize / screenSize + 1 and doubles after each failure,
            // stopping once it passes 8. A 4000 px longest side on a 1920 px screen tries 3, then
            // 6, and gives up before 12; an image smaller than the screen starts at 1.
            while (sampleSize <= 8 && temp == null) {
                // 使用这个不断增大的sampleSize在内存中试着读取图片
                try {
                    opt = new BitmapFactory.Options();
                    opt.inSampleSize = sampleSize;
                    temp = BitmapFactory.decodeFile(imageUri, opt);
                } catch (OutOfMemoryError e) {
                    // 该sampleSize下内存不足
                    System.gc();
                }
                // 成功读入则跳出
                if (temp != null) {
                    break;
                }
                // 否则尝试更大的sampleSize
                sampleSize *= 2;
            }
            if (temp == null) {
                Toast.makeText(context, "内存不足或图片不存在", Toast.LENGTH_LONG).show();
                return null;
            }
            /** 再次scale至精确大小 */
            int shortSize = temp.getWidth() < temp.getHeight() ? temp.getWidth()
                    : temp.getHeight();
            // If showSize is 450, a 900 px short side gives 0.5 and halves both sides. A 300 px
            // short side gives 1.5, which is clamped to 1, so the bitmap keeps its sampled size.
            float scale = (float) showSize / (float) shortSize;
            if ((int) scale >= 1) {
                scale = 1.0f;
            }
            newBitmap = Bitmap.createScaledBitmap(temp,
                    (int) (temp.getWidth() * scale),
                    (int) (temp.getHeight() * scale), true);

        } catch (Exception e) {
        }
        return newBitmap;
    }

    /*
     * 旋转图片
     * @param mBitmap
     * @param degress
     * @return Bitmap
     */
    public static Bitmap rotateImg(Bitmap mBitmap, int degress) {
        // Returns null for a null or recycled source. The pivot uses integer halves of the width
        // and height, and filter false skips bilinear smoothing, unlike the filtered rotation in
        // rotatePicture.
        Matrix ma = new Matrix();
        Bitmap bmp = null;
        if (mBitmap != null && !mBitmap.isRecycled()) {
            ma.setRotate(degress, mBitmap.getWidth() / 2, mBitmap.getHeight() / 2);
            bmp = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), ma, false);
        }
        return bmp;
    }

    /**
     * The nine tags that copyExif carries over from the old file. Width, length and orientation
     * are not in the list because copyExif writes its own values for them.
     */
    public static final String[] EXIF_TAGS = new String[]{ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_FLASH, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_WHITE_BALANCE,};

    /**
     * Both paths must open as images that ExifInterface can read. Any Throwable, such as a missing
     * file or an unsupported format, is swallowed, so the caller gets no sign of failure.
     */
    public static void copyExif(String oldPath, String newPath, int newWidth, int newHeight) {
        try {
            ExifInterface oldExif = new ExifInterface(oldPath);
            ExifInterface newExif = new ExifInterface(newPath);
            newExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(newWidth));
            newExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(newHeight));
            // Orientation 0 matches none of the rotation values that
            // parsePictureCorrectionRotation checks, so the new file reads back as needing no
            // rotation, which fits pixels already turned by rotatePicture.
            newExif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(0));

            for (String tag : EXIF_TAGS) {
                String value = oldExif.getAttribute(tag);
                if (value != null) {
                    newExif.setAttribute(tag, value);
                }
            }
            // Nothing reaches the new file until saveAttributes rewrites it; the setAttribute
            // calls before it only change the in-memory tag set.
            newExif.saveAttributes();
        } catch (Throwable e) {
        }
    }

    /**
     * 拍照和相册返回获取图片路径
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return
     */
    public static String getImgPath(Context context, int requestCode, int resultCode, Intent data) {
        // The cast requires context to be an LKBaseActivity and throws ClassCastException
        // otherwise; getString gives null when "uploadImgPath" was never stored.
        SharedPreferences sharedPreferences = ((LKBaseActivity) context).preferences();
        String strImgPath = sharedPreferences.getString("uploadImgPath", null);
        // A successful camera result checks the stored path; a successful album result gives the
        // picked image's path. Other request codes get the stored path unchanged, which may be null.
        if (requestCode == CAMERA_WITH_DATA && resultCode == Activity.RESULT_OK) {
            if (!TextUtils.isEmpty(strImgPath)) {
                File file = new File(strImgPath);
                // When a stored camera path points at a missing file, the path is taken from the
                // Uri in the result Intent instead.
                if (!file.exists()) {
                    strImgPath = parseImgPath(context, data);
                }
            } else {// 可能会出现 当拍照时 Intent data 返回的是null 从相册中选择
                strImgPath = parseImgPath(context, data);
            }
        } else if (requestCode == PHOTO_PICKED_WITH_DATA && resultCode == Activity.RESULT_OK) {
            strImgPath = parseImgPath(context, data);
        }
        return strImgPath;
    }

    /**
     * Returns null for a null context, a null Intent or Uri, or a null cursor.
     */
    private static String parseImgPath(Context context, Intent data) {
        String path = null;
        if (context == null) {
            return null;
        }
        Uri imgUri = null;
        if (data != null && (imgUri = data.getData()) != null) {
            String imgScheme = imgUri.getScheme();
            if ("file".equals(imgScheme)) {
                try {
                    path = URLDecoder.decode(imgUri.toString().replaceFirst("file://", ""), "utf-8");
                } catch (UnsupportedEncodingException e) {
                }
                return path;
            }
            // Any other scheme goes through the ContentResolver and reads the MediaStore DATA
            // column of the first row. An empty result or any read failure lands in the catch,
            // which shows a toast and leaves path null, and the cursor is closed on every path.
            Cursor cursor = context.getContentResolver().query(imgUri, null, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            } catch (Exception e) {
                Toast.makeText(context, "请换一个文件夹试试！", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return path;
    }
}

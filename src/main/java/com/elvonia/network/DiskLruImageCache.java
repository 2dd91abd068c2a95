/*
 * Stores bitmaps as compressed files in one cache subdirectory, one file per key, and uses file
 * modification times as the record of recent use. Reads touch the timestamp. Every write measures
 * the whole directory again and deletes the oldest files until the total fits maxBytes. Both
 * methods are synchronized on the instance.
 */
package com.elvonia.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片磁盘缓存：缓存目录下按key存文件，总大小超过上限时先删最久未用的
 */
public class DiskLruImageCache {

    private final File dir;
    private final int maxBytes;
    private final Bitmap.CompressFormat format;
    private final int quality;

    public DiskLruImageCache(Context context, String name, int maxBytes, Bitmap.CompressFormat format, int quality) {
        // The folder name uses only the hash of the last path segment of name, so names such as
        // a/x and b/x share one folder.
        this.dir = new File(context.getCacheDir(), "images_" + new File(name).getName().hashCode());
        this.dir.mkdirs();
        this.maxBytes = maxBytes;
        this.format = format;
        this.quality = quality;
    }

    public synchronized Bitmap getBitmap(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        // Marking the file as just used moves it to the back of the next eviction's order.
        file.setLastModified(System.currentTimeMillis());
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public synchronized void putBitmap(String key, Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, key));
            bitmap.compress(format, quality, out);
            out.close();
        } catch (Exception e) {
            // A failed write returns before eviction, so the directory is left as it was.
            return;
        }
        File[] files = dir.listFiles();
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Example: with maxBytes 100 and files of 60 bytes (oldest) and 50 bytes, the total of 110
        // deletes the 60-byte file and stops at 50. The file just written goes too if deleting
        // every older file still leaves the total above maxBytes.
        for (int i = 0; total > maxBytes && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}

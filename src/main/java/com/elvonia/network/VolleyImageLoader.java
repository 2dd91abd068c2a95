/*
 * Supplies one process-wide Volley ImageLoader backed by a two-level bitmap cache: a memory
 * LruCache sized in bytes and a DiskLruImageCache. Lookups try memory first, then disk, and stores
 * write to both under a key derived from the URL.
 */
package com.elvonia.network;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.elvonia.common.Log;
import com.elvonia.util.LKUtils;
import com.android.volley.toolbox.ImageLoader;

public class VolleyImageLoader {

    /**
     * Created lazily on the first imageLoader call; later calls return it and ignore their
     * argument.
     */
    private static ImageLoader loader;
    private static MyImageCache cache;

    public static ImageLoader imageLoader(Application application) {
        if (loader == null) {
            cache = new MyImageCache(application);
            loader = new ImageLoader(VolleyRequestQueue.instance(application), cache);
        }

        return loader;
    }

    static class MyImageCache implements ImageLoader.ImageCache {
        LruCache<String, Bitmap> memCache ;
        DiskLruImageCache diskCache;


        public MyImageCache(Context context) {
            // An eighth of the heap, counted in bytes: sizeOf gives each bitmap's byte count.
            int maxSize = LKUtils.getHeapSize(context) / 8;
            memCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
            String path =context.getPackageCodePath();
            diskCache = new DiskLruImageCache(context, path, DISK_IMAGECACHE_SIZE, Bitmap.CompressFormat.PNG, 100);
        }

        @Override
        public Bitmap getBitmap(String url) {
            String key = createKey(url);

            Bitmap bitmap = memCache.get(key);
            if (bitmap == null) {
                // A disk hit is returned without being copied back into memCache.
                bitmap = diskCache.getBitmap(key);

            }

            if (bitmap != null) {
                Log.v("fetch image:" + url + " from cache");
            }

            return bitmap;
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            Log.v("put image:" + url + " to cache");

            String key = createKey(url);
            memCache.put(key, bitmap);
            diskCache.putBitmap(key, bitmap);
        }

        private String createKey(String url) {
            // The key is the decimal text of the URL's hashCode, which can be negative.
            return String.valueOf(url.hashCode());
        }

    }

    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes for the disk cache; it is read when the first
     * MyImageCache is built.
     */
    private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;

}

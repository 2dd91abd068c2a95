/*
 * Creates one Volley queue on first use and returns that same queue on every later call. The
 * method is synchronized, so two threads making the first call together still build only one
 * queue. The queue is built from the application context, so whatever Context is passed is not
 * kept.
 */
package com.elvonia.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局共用的Volley请求队列
 */
public class VolleyRequestQueue {

    private static RequestQueue queue;

    public static synchronized RequestQueue instance(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }
}

/*
 * Holds one app-wide Volley RequestQueue; init builds it, and getRequestQueue returns null until
 * init has been called.
 */
package com.zensatra.superplan.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyHelper {
    private static RequestQueue mRequestQueue;

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            return null;
        }
    }

    /**
     * Each call replaces the queue with a new one.
     */
    public static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }
}

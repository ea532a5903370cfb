/*
 * Holds the app-wide Volley request queue; getService returns null until initService has run, so
 * initService must come first.
 */
package app.util;

import android.content.Context;

import com.android.volley.RequestQueue;

import com.zensatra.superplan.utils.VolleyHelper;

public class ServiceHolder {
    private static RequestQueue service;

    public static RequestQueue getService() {
        if (service != null) {
            return service;
        }
        return null;
    }

    public static void initService(Context ctx) {
        VolleyHelper.init(ctx);
        service = VolleyHelper.getRequestQueue();
    }
}

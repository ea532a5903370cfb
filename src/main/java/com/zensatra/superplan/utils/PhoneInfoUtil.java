/*
 * Reads the device's Android id, its maker and model, and the status bar height from the system
 * resources.
 */
package com.zensatra.superplan.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device facts sent with accounts and posts.
 */
public class PhoneInfoUtil {
    private final Context context;

    public PhoneInfoUtil(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Maker and model, e.g. "Google Pixel 8". */
    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static int getStatusBarHeight(Context context) {
        // The status bar height is looked up by name in the platform's resources. When the name
        // isn't found, the id is 0 and the height returned is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}

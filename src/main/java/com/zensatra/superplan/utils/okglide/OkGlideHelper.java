package com.zensatra.superplan.utils.okglide;

import android.os.RecoverySystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Download progress of images by URL: a viewer registers a listener for the URL it loads, and
 * the code reading that URL's bytes reports through onProgress. The listener hears percentages
 * (0 to 100) and is dropped once the download is complete, or at the first report of a download of
 * unknown length, as it can hear no percentage of that.
 */
public class OkGlideHelper {

    private static final Map<String, RecoverySystem.ProgressListener> LISTENERS = new ConcurrentHashMap<>();

    public static void addProgressListener(String url, RecoverySystem.ProgressListener listener) {
        LISTENERS.put(url, listener);
    }

    /** Reports bytesRead of total bytes read for url; a total under 1 means unknown. */
    public static void onProgress(String url, long bytesRead, long total) {
        RecoverySystem.ProgressListener listener = LISTENERS.get(url);
        if (listener == null) return;
        if (total < 1) {
            LISTENERS.remove(url);
            return;
        }
        int percent = (int) Math.min(100, bytesRead * 100 / total);
        listener.onProgress(percent);
        if (percent == 100) LISTENERS.remove(url);
    }
}

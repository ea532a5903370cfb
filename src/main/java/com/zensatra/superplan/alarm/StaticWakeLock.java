package com.zensatra.superplan.alarm;

import android.content.Context;
import android.os.PowerManager;

/**
 * One app-wide wake lock held from an alarm going off until its notification is posted.
 */
public class StaticWakeLock {
    private static PowerManager.WakeLock wakeLock;

    public static synchronized void lockOn(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "superplan:alarm");
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire(60 * 1000L);
        }
    }

    public static synchronized void lockOff(Context context) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}

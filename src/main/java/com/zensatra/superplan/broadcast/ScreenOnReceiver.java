package com.zensatra.superplan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenOnReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            // 开屏
            Log.d("ScreenOnReceiver", "========开屏=========>");
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // 锁屏
            Log.d("ScreenOnReceiver", "========锁屏=========>");
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            // 解锁
            Log.d("ScreenOnReceiver", "========解锁=========>");
        }
    }
}

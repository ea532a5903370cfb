package com.zensatra.superplan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zensatra.superplan.alarm.Alarm;
import com.zensatra.superplan.alarm.StaticWakeLock;
import com.zensatra.superplan.utils.NotifycationUtil;

/**
 * Target of Alarm.schedule: when a plan's alarm goes off it holds a wake lock and posts the plan's
 * reminder through NotifycationUtil.sendAlarmNotifycation, which releases the lock.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle alarmBundle = intent.getBundleExtra("alarm");
        Alarm alarm = alarmBundle == null ? null : (Alarm) alarmBundle.getSerializable("alarm");
        if (alarm == null) {
            return;
        }
        StaticWakeLock.lockOn(context);
        NotifycationUtil.sendAlarmNotifycation(context, alarm);
    }
}

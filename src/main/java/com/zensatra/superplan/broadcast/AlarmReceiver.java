package com.zensatra.superplan.broadcast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zensatra.superplan.alarm.Alarm;
import com.zensatra.superplan.alarm.StaticWakeLock;
import com.zensatra.superplan.db.dao.PlanDetailDao;
import com.zensatra.superplan.db.model.PlanDetail;

/**
 * Target of Alarm.schedule: when a plan's alarm goes off it posts a reminder naming the plan (or
 * the alarm) that opens the app, holding a wake lock meanwhile.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "plan_alarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        Alarm alarm = (Alarm) intent.getSerializableExtra("alarm");
        if (alarm == null) {
            return;
        }
        StaticWakeLock.lockOn(context);
        try {
            PlanDetail plan = new PlanDetailDao(context).findPlanDetail(alarm.getPlanid());
            String text = plan != null ? plan.getTitle() : alarm.getAlarmName();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(context);
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Alarm", NotificationManager.IMPORTANCE_HIGH));
                builder = new Notification.Builder(context, CHANNEL_ID);
            }
            Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (open != null) {
                builder.setContentIntent(PendingIntent.getActivity(context, alarm.getPlanid().hashCode(), open, PendingIntent.FLAG_IMMUTABLE));
            }
            builder.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                    .setContentText(text)
                    .setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setAutoCancel(true);
            manager.notify(alarm.getPlanid().hashCode(), builder.build());
        } finally {
            StaticWakeLock.lockOff(context);
        }
    }
}

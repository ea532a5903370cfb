/*
 * Posts system notifications: a general one that opens HomeMainActivity and a chat one that opens
 * ChatDetailActivity for a given user. Each method checks the POST_NOTIFICATIONS permission and
 * starts a request through AndPermission if it is missing. It then vibrates, makes sure the
 * notification channel exists and posts. Both methods share the static notificationId counter and
 * the channel_1 channel.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import api.constants.IntentExtras;

import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.activity.ChatDetailActivity;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.RequestExecutor;

public class NotificationHelper {
    /**
     * Pre-incremented before each notify, so ids run 1, 2, 3 within the process and a new
     * notification does not replace an earlier one. The counter restarts at 0 when the process
     * starts again.
     */
    private static int notificationId = 0;

    /**
     * Calls execute straight away, so the rationale step continues the request without showing any
     * explanation. context and requestCode are not read.
     */
    private static void requestNotificationPermission(Context context, int requestCode, RequestExecutor callback) {
        callback.execute();
    }

    private static void requestChatNotificationPermission(Context context, int requestCode, RequestExecutor callback) {
        callback.execute();
    }

    public static void showNotification(Context context, String content) {
        // The permission request is started but not awaited. The method goes on to vibrate and
        // post in the same call, whatever the outcome.
        boolean hasPermission = AndPermission.hasPermissions(context, android.Manifest.permission.POST_NOTIFICATIONS);
        if (!hasPermission) {
            AndPermission.with(context).runtime()
                    .permission(android.Manifest.permission.POST_NOTIFICATIONS)
                    .rationale((c, data, callback) -> requestNotificationPermission(context, 500, callback))
                    .start();
        }

        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(300);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // On API 26 and up a notification needs a channel. Creating channel_1 on every call is
            // allowed, and an existing channel keeps its importance.
            NotificationChannel channel = new NotificationChannel("channel_1", "123",
                NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        Intent i = new Intent(context, HomeMainActivity.class);
        // The request code is the current time truncated to int, so calls made at different
        // milliseconds get separate PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
            (int) System.currentTimeMillis(), i, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(context, "channel_1")
                .setContentTitle("超级计划")
                .setContentText(content)
                .setTicker(content)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher)// 通知在通知栏上的标识，必填
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        notificationManager.notify(++notificationId, notification);
    }

    public static void showChatNotification(Context context, String userId, String userName, String content) {
        boolean hasPermission = AndPermission.hasPermissions(context, android.Manifest.permission.POST_NOTIFICATIONS);
        if (!hasPermission) {
            AndPermission.with(context).runtime()
                    .permission(android.Manifest.permission.POST_NOTIFICATIONS)
                    .rationale((c, data, callback) -> requestChatNotificationPermission(context, 500, callback))
                    .start();
        }

        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern waits 200 ms, vibrates 250 ms, pauses 250 ms and vibrates 250 ms. The -1
        // means it plays once without repeating.
        vibrator.vibrate(new long[]{200, 250, 250, 250}, -1);
        // When ZensatraApplication.isAppTopRunning() is true, only the vibration happens and no
        // notification is posted.
        if (ZensatraApplication.isAppTopRunning()) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel_1", "123",
                NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        Intent i = new Intent(context, ChatDetailActivity.class);
        i.putExtra(IntentExtras.userId, userId);
        i.putExtra(IntentExtras.userName, userName);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent with this call's
        // userId and userName.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
            (int) System.currentTimeMillis(), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(context, "channel_1")
                .setContentTitle(userName)
                .setContentText(content)
                .setTicker("有新消息")
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher)// 通知在通知栏上的标识，必填
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        notificationManager.notify(++notificationId, notification);
    }


}

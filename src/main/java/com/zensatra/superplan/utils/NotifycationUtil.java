/*
 * Posts status-bar notifications for chat messages, invitations, reminders and alarms, and
 * broadcasts an unread-count update for comment messages. Each send method builds an Intent for a
 * chat or plan detail screen, wraps it in a PendingIntent, builds an auto-cancelling notification
 * with the default sound and posts it under the next value of the shared counter NOTIFY_ID. The
 * reminder and alarm methods first load the plan from PlanDetailDao by its plan id, so the plan is
 * read from the local database. notifyNewCommentMessage posts nothing; it bumps the stored unread
 * count for the comment pseudo-user and sends an in-app broadcast.
 */
package com.zensatra.superplan.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.ChatDetailActivity;
import com.zensatra.superplan.activity.MyPlanDetailActivity;
import com.zensatra.superplan.alarm.Alarm;
import com.zensatra.superplan.alarm.StaticWakeLock;
import com.zensatra.superplan.constant.Constant;
import com.zensatra.superplan.constant.IntentKey;
import com.zensatra.superplan.db.dao.ChatListInfoDao;
import com.zensatra.superplan.db.dao.PlanDetailDao;
import com.zensatra.superplan.db.model.ChatListInfo;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.db.model.Remind;

public class NotifycationUtil {

    /**
     * Shared by every send method and incremented before each post, so ids run 1, 2, 3 and a new
     * notification does not replace an earlier one; being static, it starts again at 0 when the
     * process restarts.
     */
    private static int NOTIFY_ID = 0;

    /**
     * Chat notification titled with the sender's name; tapping it opens ChatDetailActivity with
     * the sender's id and name as extras.
     */
    public static void sendNotifycation(Context context, String userid, String username, String content) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, ChatDetailActivity.class);
        notificationIntent.putExtra(IntentKey.CHAT_USERID, userid);
        notificationIntent.putExtra(IntentKey.USER_NAME, username);
        // The request code is the current time truncated to int, so notifications created at
        // different milliseconds get distinct PendingIntents; with flags 0 an equal request code
        // and equivalent Intent would reuse the earlier PendingIntent and its older extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, 0);
        int icon = R.drawable.table_icon;
        Notification notification = new Notification.Builder(context).setContentTitle(username)
                .setContentText(content)
                .setTicker(content)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setSmallIcon(icon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NOTIFY_ID++;
        mNotificationManager.notify(NOTIFY_ID, notification);
    }

    /**
     * Same target and title as sendNotifycation, but the text and ticker come from the
     * invite_attention_myplan string resource instead of the content argument.
     */
    public static void sendInviteNotifycation(Context context, String userid, String username, String content) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, ChatDetailActivity.class);
        notificationIntent.putExtra(IntentKey.CHAT_USERID, userid);
        notificationIntent.putExtra(IntentKey.USER_NAME, username);
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, 0);
        int icon = R.drawable.table_icon;
        Notification notification = new Notification.Builder(context).setContentTitle(username)
                .setContentText(context.getResources().getString(R.string.invite_attention_myplan))
                .setTicker(context.getResources().getString(R.string.invite_attention_myplan))
                .setDefaults(Notification.DEFAULT_SOUND)
                .setSmallIcon(icon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NOTIFY_ID++;
        mNotificationManager.notify(NOTIFY_ID, notification);
    }

    /**
     * Here content is JSON parsed into a Remind; its plan id selects the PlanDetail that
     * MyPlanDetailActivity opens, and its own content becomes the notification text after a fixed
     * prefix.
     */
    public static void sendRemindNotifycation(Context context, String userid, String username, String content) {
        Remind remind = JSONObject.parseObject(content,Remind.class);
        PlanDetailDao planDetailDao=new PlanDetailDao(context);
        PlanDetail planDetail=planDetailDao.findPlanDetail(remind.getPlanid());
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MyPlanDetailActivity.class);
        // The whole PlanDetail travels as an extra, with INTENT_TIME_PCT set to 0 for the detail
        // screen.
        notificationIntent.putExtra(IntentKey.INTENT_PLAN_DETAIL,planDetail);
        notificationIntent.putExtra(IntentKey.INTENT_TIME_PCT,0);

        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, 0);
        int icon = R.drawable.app_icon;
        Notification notification = new Notification.Builder(context).setContentTitle(username)
                .setContentText("[提醒]"+remind.getContent())
                .setTicker("[提醒]"+remind.getContent())
                .setDefaults(Notification.DEFAULT_SOUND)
                .setSmallIcon(icon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NOTIFY_ID++;
        mNotificationManager.notify(NOTIFY_ID, notification);
    }

    /**
     * Alarm notification with a fixed title and the plan's title as text, looked up by the alarm's
     * plan id; StaticWakeLock.lockOff is called only after the notification has been posted.
     */
    public static void sendAlarmNotifycation(Context context, Alarm alarm) {
        PlanDetailDao planDetailDao=new PlanDetailDao(context);
        PlanDetail planDetail=planDetailDao.findPlanDetail(alarm.getPlanid());
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MyPlanDetailActivity.class);
        notificationIntent.putExtra(IntentKey.INTENT_PLAN_DETAIL,planDetail);
        notificationIntent.putExtra(IntentKey.INTENT_TIME_PCT,0);
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, 0);
        int icon = R.drawable.app_icon;
        Notification notification = new Notification.Builder(context).setContentTitle("超级计划")
                .setContentText("[提醒]"+planDetail.getTitle())
                .setTicker("[提醒]"+planDetail.getTitle())
                .setDefaults(Notification.DEFAULT_SOUND)
                .setSmallIcon(icon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NOTIFY_ID++;
        mNotificationManager.notify(NOTIFY_ID, notification);
        StaticWakeLock.lockOff(context);
    }

    /**
     * Keeps the unread count for Constant.COMMENT_USERID as a string: a stored "4" becomes "5" and
     * is written back, while a null or empty value starts it at "1". The same count is put on a
     * ChatListInfo that is broadcast to listeners.
     */
    public static void notifyNewCommentMessage(Context contex, ChatListInfoDao chatListInfoDao) {
        ChatListInfo chatListInfo = new ChatListInfo();
        chatListInfo.setOtherUserid(Constant.COMMENT_USERID);
        String ureads;
        ureads= chatListInfoDao.getChatListUnreadsByid(Constant.COMMENT_USERID);
        if (!TextUtils.isEmpty(ureads)) {
            int count = Integer.parseInt(ureads) + 1;
            chatListInfo.setUnreadcount("" + count);
            chatListInfoDao.updateChatListUnreadsByid("" + count, Constant.COMMENT_USERID);
        } else {
            chatListInfo.setUnreadcount("" + 1);
            chatListInfoDao.updateChatListUnreadsByid("1", Constant.COMMENT_USERID);
        }
        // LocalBroadcastManager delivers only inside this process, to receivers registered for
        // NOTIFY_CHAT_LIST_INFO; they find the ChatListInfo in the Bundle under SEND_BUNDLE.
        Intent playingintent = new Intent(IntentKey.NOTIFY_CHAT_LIST_INFO);
        Bundle bundle = new Bundle();
        bundle.putSerializable(IntentKey.SEND_BUNDLE_CHATLISTINFO, chatListInfo);
        playingintent.putExtra(IntentKey.SEND_BUNDLE, bundle);
        LocalBroadcastManager playinglocalBroadcastManager = LocalBroadcastManager.getInstance(contex);
        playinglocalBroadcastManager.sendBroadcast(playingintent);
    }
}

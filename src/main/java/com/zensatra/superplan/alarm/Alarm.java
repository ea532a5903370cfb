package com.zensatra.superplan.alarm;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.zensatra.superplan.broadcast.AlarmReceiver;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Alarm Class with setters and getters
 *
 * 一个闹钟实体
 */
public class Alarm implements Serializable {

    private static final long serialVersionUID = 8699489847426803789L;
    // 计划的id
    private String planid;
    // 是否激活
    private Boolean alarmActive = false;
    // 闹钟时间(不能早于今天)
    private Calendar alarmTime = Calendar.getInstance();
    // 闹钟名
    private String alarmName = "Alarm Clock";

    public String getPlanid() {
        return planid;
    }

    public void setPlanid(String planid) {
        this.planid = planid;
    }

    public Boolean getAlarmActive() {
        return alarmActive;
    }

    public void setAlarmActive(Boolean alarmActive) {
        this.alarmActive = alarmActive;
    }

    /**
     * 获取闹钟实体中存放的闹钟时间
     * 若闹钟时间早于当前时间，则顺延一天
     *
     * @return 闹钟时间
     */
    public Calendar getAlarmTime() {
        if (this.alarmTime.before(Calendar.getInstance())) {
            this.alarmTime.add(Calendar.DATE, 1);
        }
        return this.alarmTime;
    }

    public String getAlarmTimeString(){
        String result = "";
        if(this.alarmTime.get(Calendar.HOUR_OF_DAY) <= 9){
            result += "0";
        }
        result += String.valueOf(this.alarmTime.get(Calendar.HOUR_OF_DAY));
        result += ":";
        if(this.alarmTime.get(Calendar.MINUTE) <= 9){
            result += "0";
        }
        result += String.valueOf(this.alarmTime.get(Calendar.MINUTE));
        return result;
    }

    public void setAlarmTime(Calendar alarmTime) {
        this.alarmTime = alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        String[] timePieces;
        timePieces = alarmTime.split(":");
        Calendar newAlarmTime = Calendar.getInstance();
        newAlarmTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timePieces[0]));
        newAlarmTime.set(Calendar.MINUTE, Integer.parseInt(timePieces[1]));
        newAlarmTime.set(Calendar.SECOND, 0);
        this.setAlarmTime(newAlarmTime);
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void schedule(Context context) {
        // Change the alarm status to active.
        this.setAlarmActive(true);
        // 创建一个对应触发的广播消息，该广播消息会被 AlarmReceiver 接收, 附带Alarm实体
        Intent myIntent = new Intent(context, AlarmReceiver.class);
        // 将自己传递过去，以供接受到自己闹钟后处理
        // It travels inside a Bundle, which the system passes on unopened: it cannot load this class.
        Bundle alarmBundle = new Bundle();
        alarmBundle.putSerializable("alarm", this);
        myIntent.putExtra("alarm", alarmBundle);
        // 创建触发该事件的意图(Android会根据该PendingIntent cancel掉其它的PendingIntent)
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, this.getPlanid().hashCode(), myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		/* 得到闹钟管理者 */
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        /* 设置闹钟（两种方式） */
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, this.getAlarmTime().getTimeInMillis(), pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, this.getAlarmTime().getTimeInMillis(), pendingIntent);
		}
    }

    public void cancelAlarm(Context context) {
        // Change the alarm status to not active.
        this.setAlarmActive(false);
        // Also cancel the PendingIntent related to this alarm.
        Intent myIntent;
        myIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent;
        pendingIntent = PendingIntent.getBroadcast(context, this.getPlanid().hashCode(), myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Returns the difference between this alarm time and the current time.
     */
    public String getTimeUntilNextAlarmMessage() {
        // Calculate how much time is it between the current time and the alarm time
        long difference = this.getAlarmTime().getTimeInMillis() - System.currentTimeMillis();
        // Difference between current and alert time
        // Calculate days remaining
        long remainingTimeInDays = difference / (1000 * 60 * 60 * 24);
        // Calculate hours remaining
        long remainingTimeInHours = ((difference / (1000 * 60 * 60)) - (remainingTimeInDays * 24));
        // Calculate minutes remaining
        long remainingTimeInMinutes = ((difference / (1000 * 60)) - (remainingTimeInDays * 24 * 60) - (remainingTimeInHours * 60));
        // Calculate seconds remaining
        long remainingTimeInSeconds = ((difference / (1000)) - (remainingTimeInDays * 24 * 60 * 60)- (remainingTimeInHours * 60 * 60)- (remainingTimeInMinutes * 60));
        // Store the remaining days, hours, minutes and seconds as a message
        String alertMessage = "将会在";
        if (remainingTimeInDays > 0) {
            alertMessage += String.format("%d 天, %d 小时, %d 分钟 %d 秒", remainingTimeInDays, remainingTimeInHours, remainingTimeInMinutes, remainingTimeInSeconds);
        } else if (remainingTimeInHours > 0) {
            alertMessage += String.format("%d 小时, %d 分钟 %d 秒", remainingTimeInHours, remainingTimeInMinutes, remainingTimeInSeconds);
        } else if (remainingTimeInMinutes > 0) {
            alertMessage += String.format("%d 分钟, %d 秒", remainingTimeInMinutes, remainingTimeInSeconds);
        } else {
            alertMessage += String.format("%d 秒", remainingTimeInSeconds);
        }
        alertMessage += "后提醒你";
        return alertMessage;
    }

}

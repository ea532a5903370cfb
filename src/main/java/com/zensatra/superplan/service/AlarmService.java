/*
 * Unbound service that, on each start, reads every stored alarm through AlarmDao and re-applies
 * it. Active alarms are scheduled and inactive ones cancelled, both with the application context.
 * It returns START_NOT_STICKY, so the system does not recreate it after killing it; onBind returns
 * null, so it cannot be bound.
 */
package com.zensatra.superplan.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zensatra.superplan.alarm.Alarm;
import com.zensatra.superplan.db.dao.AlarmDao;

import java.util.List;

/**
 * 闹铃监听服务；
 */
public class AlarmService extends Service {

    private String TAG = getClass().getSimpleName();
    private AlarmDao alarmDao;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        //数据库
        alarmDao = new AlarmDao(this);
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        launchAlarm();
        // START_NOT_STICKY: re-running launchAlarm is left to whoever starts the service next.
        return super.START_NOT_STICKY;
    }

    /**
     * 加载闹钟
     */
    public void launchAlarm(){
        // launchAlarm is public and may run without onCreate having set the DAO, so it is created
        // lazily here.
        if (alarmDao ==null){
            alarmDao = new AlarmDao(this);
        }
        List<Alarm> alarms = alarmDao.findAll();
        for (Alarm alarm : alarms){
            //如果闹钟开关开启，就设置闹钟，否则取消；
            if (alarm.getAlarmActive()){
                alarm.schedule(getApplicationContext());
            }else{
                alarm.cancelAlarm(getApplicationContext());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}

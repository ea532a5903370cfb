/*
 * Long-running service that binds once to AssistService to enter the foreground. After binding it
 * registers a connectivity receiver and restarts itself when destroyed. onCreate binds with
 * BIND_AUTO_CREATE. When the connection arrives, this service and AssistService both call
 * startForeground with the same NOTIFICATION_ID and a notification that opens HomeMainActivity.
 * AssistService then calls stopForeground(true), and the connection is unbound and dropped.
 * onStartCommand registers the CONNECTIVITY_CHANGE receiver at most once per instance, because the
 * non-null myReceiver field guards it. onDestroy unregisters that receiver, asks the application
 * to clean up its music service, then calls startService on this same class.
 */
package com.zensatra.superplan.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.ZensatraApplication;

/**
 * 后台常驻服务，监听网络连接变化；
 */
public class BackgroundService extends Service {
    private String TAG =getClass().getSimpleName();

    /**
     * One id for both startForeground calls, so AssistService posts under the same id this service
     * uses.
     */
    private int NOTIFICATION_ID=-1;
    private ConnectionChangeReceiver myReceiver;
    /**
     * Becomes true on the first connectivity broadcast the receiver gets and is never reset.
     */
    private boolean hasRegister=false;
    /**
     * Non-null from onCreate until onServiceConnected finishes, when it is unbound and set to
     * null.
     */
    private AssistServiceConnection mConnection;

    public BackgroundService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start; the guard inside registerConnectReceiver keeps repeated starts from
        // registering a second receiver.
        registerConnectReceiver();
        // Returns the base Service result; START_STICKY here fills the flags argument position of
        // the super call.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }
    /**
     * 构建通知
     */
    private Notification notification(){
        // FLAG_UPDATE_CURRENT with request code 0 reuses any matching PendingIntent and replaces
        // its extras with this intent's.
        Intent intent = new Intent(getApplicationContext(),HomeMainActivity.class);
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,intent ,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(this)
                .setContentIntent(pi)
                .build();
        return notification;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        if(mConnection==null){
            mConnection = new AssistServiceConnection();
        }
        // The foreground setup continues asynchronously in
        // AssistServiceConnection.onServiceConnected once AssistService is bound.
        bindService(new Intent(this,AssistService.class),mConnection, BIND_AUTO_CREATE);
    }
    private class AssistServiceConnection implements ServiceConnection{

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "MyService: onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "MyService: onServiceConnected");
            // The cast requires AssistService.onBind to return its LocalBinder in the same
            // process.
            AssistService assistService = ((AssistService.LocalBinder)service).getService();
            // This service goes foreground first. AssistService then posts under the same id, and
            // its stopForeground(true) takes it out of the foreground and removes the notification
            // it posted.
            BackgroundService.this.startForeground(NOTIFICATION_ID, notification());
            assistService.startForeground(NOTIFICATION_ID, notification());
            assistService.stopForeground(true);
            // The connection serves only this one setup, so it is released immediately afterwards.
            BackgroundService.this.unbindService(mConnection);
            mConnection=null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported: this service is meant to be started, not bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onDestroy() {

        // The receiver is unregistered before the restart below, since the new instance registers
        // its own in onStartCommand.
        unregisterReceiver();

        //service停止，移除音乐service，不在随意重置service；
        ZensatraApplication.getIntance().cleanMusicService();

        // Starting this class from its own onDestroy makes the system create a fresh instance,
        // which repeats onCreate and onStartCommand.
        Intent service = new Intent(this,BackgroundService.class);
        startService(service);
        super.onDestroy();
    }
    //开启广播监听
    private void registerConnectReceiver(){
        // A receiver already exists for this instance, so registering again would add a duplicate.
        if(myReceiver!=null){
            return;
        }
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        myReceiver = new ConnectionChangeReceiver();
        registerReceiver(myReceiver,filter);
    }
    //解除广播；
    private void unregisterReceiver(){
        // Resolves to Context.unregisterReceiver(BroadcastReceiver) for the receiver saved by
        // registerConnectReceiver.
        unregisterReceiver(myReceiver);
    }
    public class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only records that a connectivity broadcast has arrived; the intent's contents are
            // not read.
            if (!hasRegister){

                hasRegister=true;
            }
        }
    }

}

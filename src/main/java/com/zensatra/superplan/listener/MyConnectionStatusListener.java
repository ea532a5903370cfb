/*
 * Turns RongIMClient connection-status changes into Handler messages, so a screen can react on the
 * handler's thread. The message's what code is 0 for connected, 1 disconnected, 2 connecting, 3
 * network unavailable and 4 logged in on another device.
 */
package com.zensatra.superplan.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import io.rong.imlib.RongIMClient;

public class MyConnectionStatusListener implements RongIMClient.ConnectionStatusListener {
    private Context mContext;
    private Handler mHandler;

    public MyConnectionStatusListener(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    public void onChanged(ConnectionStatus connectionStatus) {
        // Statuses not listed here send nothing, so the handler only ever receives codes 0 to 4.
        switch (connectionStatus){
            case CONNECTED://连接成功。

                sendMessage(0);
            break;
            case DISCONNECTED://断开连接。
                sendMessage(1);
            break;
            case CONNECTING://连接中。
                sendMessage(2);
            break;
            case NETWORK_UNAVAILABLE://网络不可用。
                sendMessage(3);
            break;
            case KICKED_OFFLINE_BY_OTHER_CLIENT://用户账户在其他设备登录，本机会被踢掉线
                sendMessage(4);
            break;
        }
    }
    /**
     * Takes the Message from mHandler itself so it is already targeted at that handler's queue
     * before being sent.
     */
    private void sendMessage(int typecode){
        Message message = mHandler.obtainMessage();
        message.what = typecode;
        mHandler.sendMessage(message);
    }
}

/*
 * Handles callbacks from the push SDK's intent service. A new client id is either bound to the
 * logged-in user through NetDao or kept in a static field on ZensatraApplication. Each transmitted
 * message payload is decoded to text and rebroadcast within the app. The other callbacks do
 * nothing.
 */
package com.zensatra.superplan.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.netdao.NetDao;

import api.constants.IntentExtras;
import api.constants.MessageKeys;

import app.util.AppPrefs2;

public class MyIntentService extends GTIntentService {


    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("MyIntentService:", "===clientid===>" + clientid);

        // When logged in, the client id is bound to the user at once; otherwise it is only stored
        // in ZensatraApplication.clientid.
        if (AppPrefs2.isLoggedIn()) {// 已在被登录的状态
            // Binding needs a logged-in user, so it happens only in this branch.
            bindUserId(clientid);
        } else {
            ZensatraApplication.clientid=clientid;
        }

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Log.e("MyIntentService:", "===onReceiveMessageData===>");
        byte[] payload = msg.getPayload();
        // The bytes are decoded with the platform's default charset.
        String data = new String(payload);
        Intent it = new Intent(MessageKeys.pushSuperplanMessage);
        it.putExtra(IntentExtras.pushMsgData, data);
        it.setPackage(getPackageName());
        // Rebroadcast to this app only; receivers listen for MessageKeys.pushSuperplanMessage
        // and read the text from IntentExtras.pushMsgData.
        sendBroadcast(it);


    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context,
                                             GTNotificationMessage msg) {

    }

    @Override
    public void onNotificationMessageClicked(Context context,
                                             GTNotificationMessage msg) {

    }

    private void bindUserId(final String clientid) {
        // Passes this service as the context for the bind request.
        NetDao.requestBindUserid(this, clientid);
    }

}

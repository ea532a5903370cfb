/*
 * Relays events to listener lists held statically in ZensatraApplication and sends text messages
 * through RongIMClient. The two notify methods walk their list in order and pass the same argument
 * to every listener. sendMessage wraps the text in a private-conversation message whose extra
 * field carries the message type, then reports the send result to an optional callback.
 */
package com.zensatra.superplan.utils;

import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.db.model.Person;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

public class Order {

    /**
     * Passes the same Person to updatePersonState on each registered listener, in list order.
     */
    public static void notifyPersonState(Person person) {
        for (int i = 0; i < ZensatraApplication.personStateInstances.size(); i++) {
            ZensatraApplication.personStateInstances.get(i).updatePersonState(person);
        }
    }

    /**
     * Forwards one received message and its type to every callback in
     * ZensatraApplication.messageCallBack.
     */
    public static void notifyMessageCallBack(Object messageCallBack, String messagetype) {
        for (int i = 0; i < ZensatraApplication.messageCallBack.size(); i++) {
            ZensatraApplication.messageCallBack.get(i).messageReceiver(messageCallBack, messagetype);
        }
    }

    /**
     * The text goes out as the message body and infotype in the TextMessage extra, so the
     * receiving side can tell message kinds apart; the send itself is asynchronous.
     */
    public static void sendMessage(String userid, String infotype, String infocontent, final MessageCallback messageCallback) {
        io.rong.imlib.model.Message message = new io.rong.imlib.model.Message();
        message.setTargetId(userid);
        message.setConversationType(Conversation.ConversationType.PRIVATE);
        TextMessage textMessage = TextMessage.obtain(infocontent);
        textMessage.setExtra(infotype);
        message.setContent(textMessage);
        RongIMClient.getInstance().sendMessage(message, "", "", new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer integer) {
                // A null messageCallback is allowed; the send result is then dropped.
                if (messageCallback != null) messageCallback.onSuccess(integer);
            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                if (messageCallback != null) messageCallback.onError(integer, errorCode);
            }
        });
    }

    /**
     * Receives the Rong IM send result; both methods get the Integer that RongIMClient reports for
     * the message.
     */
    public interface MessageCallback {
        public void onSuccess(Integer integer);

        public void onError(Integer integer, RongIMClient.ErrorCode errorCode);
    }
}

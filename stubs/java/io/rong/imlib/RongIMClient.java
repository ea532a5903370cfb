// Stands in for the Rong IM client (io.rong.imlib.RongIMClient), which is not served. Own code:
// messages are kept in memory per target user and a send succeeds with a new message id.
package io.rong.imlib;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {
    private static final RongIMClient instance = new RongIMClient();
    private final Map<String, List<Message>> inbox = new HashMap<>();
    private int nextId = 1;

    public static RongIMClient getInstance() {
        return instance;
    }

    /** Keeps the message in the target's in-memory inbox; fails when it has no target or content. */
    public synchronized void sendMessage(Message message, String pushContent, String pushData, SendMessageCallback callback) {
        if (message.getTargetId() == null || message.getContent() == null) {
            callback.onError(0, ErrorCode.PARAMETER_ERROR);
            return;
        }
        message.setMessageId(nextId++);
        List<Message> list = inbox.get(message.getTargetId());
        if (list == null) inbox.put(message.getTargetId(), list = new ArrayList<>());
        list.add(message);
        callback.onSuccess(message.getMessageId());
    }

    public enum ErrorCode { PARAMETER_ERROR }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus { CONNECTED, DISCONNECTED, CONNECTING, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT }

        void onChanged(ConnectionStatus status);
    }
}

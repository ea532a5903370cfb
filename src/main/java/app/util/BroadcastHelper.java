package app.util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BroadcastHelper {
    public static void sendBroadcast(Context context, String... actions) {
        // Each action is sent in its own intent, so every action is broadcast. With no
        // actions, nothing is sent.
        for (String action : actions) {
            Intent intent = new Intent(action);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}

package app.util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BroadcastHelper {
    public static void sendBroadcast(Context context, String... actions) {
        Intent intent = new Intent();
        // Each setAction replaces the previous one, so only the last action is sent. With no
        // actions, the intent carries no action.
        for (String action : actions) {
            intent.setAction(action);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}

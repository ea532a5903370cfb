// Stand-in for the Getui push SDK's PushManager (not served). It gives this install a client id and
// hands it, and any message a run or test delivers, to the app's GTIntentService subclass declared
// in the manifest (action com.igexin.sdk.action.service.message). Nothing is sent or received over
// the network.
package com.igexin.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.UUID;

public class PushManager {
    public static final String ACTION_MESSAGE = "com.igexin.sdk.action.service.message";
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        String cid = context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE).getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE).edit().putString("cid", cid).apply();
        }
        send(context, new Intent().putExtra(GTIntentService.EXTRA_CLIENT_ID, cid));
    }

    /** Delivers a transmitted message, as the push channel would. */
    public void deliver(Context context, byte[] payload) {
        send(context, new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
    }

    private void send(Context context, Intent intent) {
        List<ResolveInfo> services = context.getPackageManager()
                .queryIntentServices(new Intent(ACTION_MESSAGE).setPackage(context.getPackageName()), 0);
        for (ResolveInfo info : services) {
            intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
            context.startService(intent);
        }
    }
}

package com.zensatra.superplan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.UiHelper;

public class ShortCutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        UiHelper.showToast("添加成功");
    }
}

/*
 * Supplies the home-screen collection widget with its row factory, handing each incoming intent to
 * a PlanWidgetFactory built on the application context.
 */
package com.zensatra.superplan.adapter;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.adapter.PlanWidgetFactory;

public class MyPlanRemoteViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new PlanWidgetFactory(getApplicationContext(), intent);
    }
}

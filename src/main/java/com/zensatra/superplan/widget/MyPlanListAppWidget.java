/*
 * onUpdate binds each placed widget's list to the remote views service and points row taps at the
 * app's launch intent. onReceive handles the refresh broadcast by telling the system that the list
 * data of every placed widget has changed, which makes the service's factory load its rows again.
 */
package com.zensatra.superplan.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.zensatra.superplan.R;

/**
 * Home-screen widget listing the user's plans. The rows come from MyPlanRemoteViewsService;
 * a tap on a row opens the app. The broadcast ACTION_REFRESH (sent after login and after a plan
 * is added) reloads the rows of every placed widget.
 */
public class MyPlanListAppWidget extends AppWidgetProvider {

    public static final String ACTION_REFRESH = "com.zensatra.superplan.myplanlist";

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            Intent service = new Intent().setClassName(context, "com.zensatra.superplan.adapter.MyPlanRemoteViewsService");
            service.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            // Putting the intent's own URI in its data makes each widget id's intent distinct.
            // Extras alone do not tell intents apart, so without this the system would reuse one
            // adapter for all widgets.
            service.setData(Uri.parse(service.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.my_plan_list_app_widget);
            views.setRemoteAdapter(R.id.listView, service);
            views.setEmptyView(R.id.listView, R.id.widget_empty);
            Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (open != null) {
                // Each row supplies a fill-in intent that is merged into this template;
                // FLAG_MUTABLE allows that merge.
                views.setPendingIntentTemplate(R.id.listView, PendingIntent.getActivity(context, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            }
            manager.updateAppWidget(id, views);
        }
        super.onUpdate(context, manager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling the superclass first keeps the standard widget broadcasts, such as updates,
        // dispatched as usual.
        super.onReceive(context, intent);
        if (ACTION_REFRESH.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, MyPlanListAppWidget.class));
            manager.notifyAppWidgetViewDataChanged(ids, R.id.listView);
        }
    }
}

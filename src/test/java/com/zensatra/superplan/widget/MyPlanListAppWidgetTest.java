/*
 * Places MyPlanListAppWidget through Robolectric's AppWidgetManager shadow with its layout and
 * checks that the placed view holds the list. It then checks that the manifest registers the
 * provider for APPWIDGET_UPDATE, with the widget info XML as its metadata.
 */
package com.zensatra.superplan.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.zensatra.superplan.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home-screen plan list is placed from the manifest's provider and shows its list. */
@RunWith(RobolectricTestRunner.class)
public class MyPlanListAppWidgetTest {

    @Test
    public void placedWidgetShowsThePlanList() {
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // createWidget gives the provider a new id with the given layout, and getViewFor returns
        // the view made for that id.
        int id = shadowOf(manager).createWidget(MyPlanListAppWidget.class, R.layout.my_plan_list_app_widget);
        View shown = shadowOf(manager).getViewFor(id);
        assertNotNull(shown.findViewById(R.id.listView));
        List<ResolveInfo> providers = context.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName()), PackageManager.GET_META_DATA);
        // Only the first match is read, so this provider has to come first among the package's
        // receivers for that action.
        assertEquals(MyPlanListAppWidget.class.getName(), providers.get(0).activityInfo.name);
        assertEquals(R.xml.my_plan_list_app_widget_info, providers.get(0).activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
    }
}

/*
 * Loads plans into StandInServer's plans table and checks two results of opening the home screen:
 * one dynamic launcher shortcut per plan, and the rows of MyPlanRemoteViewsService's factory,
 * which ConfigWidgetActivity's hide-completed switch narrows. Each test starts from a fresh
 * install with hideComplete false, so a switch set in one test does not carry into the next.
 */
package com.zensatra.superplan.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.setting.ConfigWidgetActivity;
import com.zensatra.superplan.adapter.MyPlanRemoteViewsService;
import com.zensatra.superplan.utils.DateTimeUtils;

import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.AppPrefs;
import cache.CacheStore;
import standin.StandInServer;

/** The home-screen widget's rows and its "hide completed" setting; the launcher shortcuts of synced plans. */
@RunWith(RobolectricTestRunner.class)
public class WidgetShortcutJobsTest {

    @Before
    public void fresh() {
        AppStart.freshInstall();
        AppPrefs.setFirstLoginOpenMain(true);
        CacheStore.putBoolean("hideComplete", false);
    }

    /**
     * The factory comes from an empty intent and only onCreate is called; the counts read right
     * after that already reflect the user's plans.
     */
    private static RemoteViewsService.RemoteViewsFactory rows() {
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(MyPlanRemoteViewsService.class).create().get()
                .onGetViewFactory(new Intent());
        rows.onCreate();
        return rows;
    }

    @Test
    public void widgetListsMyPlansAndHidesCompletedOnes() throws Exception {
        StandInServer server = AppStart.server();
        // Both plans started twenty days back; one ends ten days from now and the other ended two
        // days ago.
        long day = 24 * 3600 * 1000L;
        String[][] plans = {{"读书", DateTimeUtils.formatDate(System.currentTimeMillis() + 10 * day)},
                {"跑步", DateTimeUtils.formatDate(System.currentTimeMillis() - 2 * day)}};
        for (String[] p : plans) {
            JsonObject plan = new JsonObject();
            plan.addProperty("planid", server.nextId());
            plan.addProperty("userid", "widget-user");
            plan.addProperty("title", p[0]);
            plan.addProperty("starttime", DateTimeUtils.formatDate(System.currentTimeMillis() - 20 * day));
            plan.addProperty("endtime", p[1]);
            // Plans go straight into the server table, keyed by their id as a string.
            server.table("plans").put(plan.get("planid").getAsString(), plan);
        }
        // Opening home as widget-user brings in both plans; the labels are sorted so shortcut
        // order does not matter.
        HomeMainActivity home = AppStart.home("widget-user");
        assertEquals("[读书, 跑步]", home.getSystemService(ShortcutManager.class).getDynamicShortcuts().stream()
                .map(ShortcutInfo::getShortLabel).map(String::valueOf).sorted().collect(Collectors.toList()).toString());
        RemoteViewsService.RemoteViewsFactory rows = rows();
        assertEquals(2, rows.getCount());
        // a row inflates as the launcher inflates it: only views RemoteViews allows, with the calls it makes
        View row = rows.getViewAt(0).apply(home.getApplicationContext(), new FrameLayout(home.getApplicationContext()));
        // Row order is not checked, only that the title belongs to one of the two plans.
        assertTrue(((TextView) row.findViewById(R.id.txt_title)).getText().toString().matches("读书|跑步"));

        // the launcher starts the configure screen the widget's info names by its action
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(home.getPackageName());
        // The configure activity must be exported, because the launcher, an outside app, starts
        // it.
        android.content.pm.ActivityInfo found = home.getPackageManager().resolveActivity(configure, 0).activityInfo;
        assertTrue(found.exported);
        assertEquals(ConfigWidgetActivity.class.getName(), found.name);
        // Widget id 7 travels in the configure intent, as the launcher passes it.
        ConfigWidgetActivity config = Robolectric.buildActivity(ConfigWidgetActivity.class,
                configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        ((SwitchCompat) config.findViewById(R.id.hideCompleteSwitch)).setChecked(true);
        // Confirming sets RESULT_OK, which the launcher needs before it keeps the widget; the rows
        // change only after onDataSetChanged reloads them.
        config.findViewById(R.id.confirmButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        rows.onDataSetChanged();
        // With hide-completed on, one of the two plans is left.
        assertEquals(1, rows.getCount());
    }

    @Test
    public void widgetWithNoPlansShowsNoRows() throws Exception {
        AppStart.home("widget-empty");
        // A user with no plans gets a factory with zero rows.
        assertEquals(0, rows().getCount());
    }
}

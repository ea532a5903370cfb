/*
 * Runs PlanDetailFragment for a plan owned by rm_owner while the home screen is opened for
 * rm_friend. The page shows today's date with no day units, so the empty-day button offers a
 * reminder. Sending one through the dialog stores it in the server's reminds table and updates the
 * count label. A second fragment for the same day reads the count back from the server, and
 * clicking that label opens RemindMeActivity with the reminder listed. Both pages are hosted in a
 * bare FragmentActivity rather than the home screen.
 */
package com.zensatra.superplan.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.RemindMeActivity;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.netdao.DayUnit;
import com.zensatra.superplan.utils.DateTimeUtils;
import com.zensatra.superplan.widget.ScrollRootView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** A day reminder on someone else's plan day (the older day page): it is kept, counted and listed. */
@RunWith(RobolectricTestRunner.class)
public class PlanDetailFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.freshInstall();
        server = AppStart.server();
    }

    @Test
    public void remindAFriendsDayThenReadTheDaysReminders() throws Exception {
        // formatDate turns the current time into the date string the day is keyed by, so the page
        // shows today.
        String today = DateTimeUtils.formatDate(System.currentTimeMillis());
        PlanDetail plan = AppStart.plan("rm_owner", "friend's plan", null, null, 0);
        HomeMainActivity home = AppStart.home("rm_friend");

        DayUnit day = new DayUnit();
        day.setDate(today);
        // An empty unit list gives the no-data layout, which holds the nodata_ remind button and
        // count label.
        day.setPlanDetailUnits(new ArrayList<>());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PlanDetailFragment page = new PlanDetailFragment(plan, day, new ScrollRootView(host), false);
        // commitNow attaches the fragment at once, so its views exist before idling and the
        // lookups below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        AppStart.idle();

        TextView remindButton = host.findViewById(R.id.nodata_qiandao_button);
        assertEquals("提醒TA", remindButton.getText().toString());
        remindButton.performClick();
        // getLatestDialog returns the remind dialog that the click opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_remind_content)).setText("keep going");
        dialog.findViewById(R.id.dialog_remind_confirm_rl).performClick();
        AppStart.idle();
        TextView count = host.findViewById(R.id.nodata_plandetail_remind);
        assertEquals("1个人提醒", count.getText().toString());
        // The row kept in reminds carries the text typed into the dialog.
        JsonObject kept = server.table("reminds").values().iterator().next();
        assertEquals("keep going", kept.get("content").getAsString());

        // the day opened again reads the count from the stand-in; its label leads to the reminders
        PlanDetailFragment again = new PlanDetailFragment(plan, day, new ScrollRootView(host), false);
        // replace removes the first page, so the count checked below must come from a new load,
        // not from the earlier view.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, again).commitNow();
        AppStart.idle();
        count = again.getView().findViewById(R.id.nodata_plandetail_remind);
        assertEquals("1个人提醒", count.getText().toString());
        count.performClick();
        // The click on the count label starts RemindMeActivity, whose list adapter renders the
        // kept content in its first row.
        RemindMeActivity reminds = AppStart.next(host, RemindMeActivity.class);
        ListView list = reminds.findViewById(R.id.activity_remindme_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("keep going", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.remind_item_content)).getText().toString());
    }
}

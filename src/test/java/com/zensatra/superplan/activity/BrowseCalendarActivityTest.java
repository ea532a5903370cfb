/*
 * Drives a plan's day screens end to end under Robolectric against a StandInServer, which each
 * test seeds directly and later reads back to check what the app sent. The first test builds a
 * two-day plan and writes yesterday's to-dos straight into the server. It then walks from the plan
 * detail to the day fragment, the calendar dialog and the browse screen, copies the to-dos onto
 * today and saves a schedule text. The second test saves a schedule from the day header and finds
 * it again through the calendar. Steps that wait on a server answer poll with AppStart.until
 * rather than reading at once.
 */
package com.zensatra.superplan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.utils.DateTimeUtils;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.fragment.PlanDayFragment;
import app.util.Navigator;
import standin.StandInServer;

/** A plan day's calendar, its row icon to the day's to-dos: copying yesterday's to-do list onto today; a new day's schedule text. */
@RunWith(RobolectricTestRunner.class)
public class BrowseCalendarActivityTest {
    /**
     * Taken from AppStart.server() before each test, so the helper and both tests read the same
     * tables the app writes to.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.freshInstall();
        server = AppStart.server();
    }

    private long todos(long planId, String date) {
        return server.table("todos").values().stream()
                .filter(t -> t.get("planid").getAsLong() == planId && date.equals(t.get("date").getAsString())).count();
    }

    @Test
    public void copyYesterdaysTodoList() throws Exception {
        long planId = server.nextId();
        JsonObject plan = new JsonObject();
        plan.addProperty("planid", planId);
        plan.addProperty("userid", "bc_owner");
        Calendar cal = Calendar.getInstance();
        String today = DateTimeUtils.formatDate(cal.getTimeInMillis());
        // Stepping the calendar back one day gives yesterday in the same format as today, so the
        // plan spans exactly two days: yesterday first, then today.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = DateTimeUtils.formatDate(cal.getTimeInMillis());
        // a plan has its title and dates (Home's plan sync lists it on a login)
        plan.addProperty("starttime", yesterday);
        plan.addProperty("endtime", today);
        plan.addProperty("title", "daily");
        server.table("plans").put(String.valueOf(planId), plan);
        HomeMainActivity home = AppStart.home("bc_owner");
        for (String task : new String[]{"read", "stretch"}) {
            JsonObject todo = new JsonObject();
            todo.addProperty("todoListId", server.nextId());
            todo.addProperty("planid", planId);
            todo.addProperty("userId", "bc_owner");
            todo.addProperty("date", yesterday);
            todo.addProperty("content", task);
            server.table("todos").put(todo.get("todoListId").getAsString(), todo);
        }

        // the plan's day: its schedule text opens the calendar, whose row icon opens that day's to-dos
        Navigator.openMyPlanDetailWithDetail(home, new com.google.gson.Gson().fromJson(plan, PlanDetail.class), 0, null);
        MyPlanDetailActivity2 detail = AppStart.next(home, MyPlanDetailActivity2.class);
        // Both day fragments must exist before the search below picks today's by its day unit's
        // date string; with only one, findFirst could come back empty and get() would throw.
        AppStart.until(() -> detail.getSupportFragmentManager().getFragments().size() > 1);
        PlanDayFragment day = (PlanDayFragment) detail.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PlanDayFragment && today.equals(((PlanDayFragment) f).getDayUnit().getDate())).findFirst().get();
        // The day header belongs to the fragment's adapter, so its schedule text is reached
        // through unitAdapter's header layout.
        day.unitAdapter.getHeaderLayout().findViewById(R.id.plan_details_schedule_content).performClick();
        CalendarActivity calendar = AppStart.next(detail, CalendarActivity.class);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView days = dialog.getCustomView().findViewById(R.id.calendar_days);
        // Measuring and laying out the list makes it bind view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        days.measure(0, 0);
        days.layout(0, 0, 1000, 1000);
        // Position 1 is today, because position 0 is yesterday, the plan's start day.
        android.view.View icon = days.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_custom_calendar);
        assertEquals(android.view.View.VISIBLE, icon.getVisibility());
        icon.performClick();
        BrowseCalendarActivity browse = AppStart.next(calendar, BrowseCalendarActivity.class);
        // Opening the browse screen finishes the calendar activity.
        assertTrue(calendar.isFinishing());
        browse.findViewById(R.id.tv_copy_yesterday_todo).performClick();
        // The copy confirmation is a new dialog; waiting until the latest dialog is no longer the
        // calendar's keeps the positive click off the wrong one.
        AppStart.until(() -> ShadowDialog.getLatestDialog() != dialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppStart.until(() -> todos(planId, today) == 2);
        // Yesterday still has its two rows, so the copy adds rows for today and leaves the source
        // list as it was.
        assertEquals(2, todos(planId, yesterday));

        // today's schedule text: start editing, write, save
        android.view.ViewGroup pager = browse.findViewById(R.id.viewpager);
        // The pager may hold several day pages at once. The loop keeps the last child that carries
        // the copy-yesterday view and falls back to the first child if none does.
        android.view.View page = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.tv_copy_yesterday_todo) != null) page = pager.getChildAt(i);
        }
        // The first tap on the status view starts editing and the second saves, so the text typed
        // between them is what gets sent.
        page.findViewById(R.id.calendar_status).performClick();
        ((android.widget.EditText) page.findViewById(R.id.edit_content)).setText("yoga at 7");
        page.findViewById(R.id.calendar_status).performClick();
        // Saved days are keyed as planId, a slash, then the date, so today's row is found under
        // that key once the save lands.
        AppStart.until(() -> server.table("days").containsKey(planId + "/" + today));
        assertEquals("yoga at 7", server.table("days").get(planId + "/" + today).get("content").getAsString());
    }

    /** A schedule saved on a plan day that had none shows on that day's page of the calendar afterwards. */
    @Test
    public void scheduleSavedOnANewDayShowsInTheCalendar() throws Exception {
        // Start and end are both today, so the plan has one day and the calendar shows it at
        // position 0.
        String today = DateTimeUtils.formatDate(System.currentTimeMillis());
        PlanDetail plan = AppStart.plan("bc_new_day", "fresh", today, today, 0);
        MyPlanDetailActivity2 detail = AppStart.planDetail(plan);
        android.view.View header = ((PlanDayFragment) detail.getSupportFragmentManager().getFragments().get(0)).unitAdapter.getHeaderLayout();
        header.findViewById(R.id.plan_edit_schedule_tv).performClick();
        // The edit button opens a MaterialDialog whose custom view holds the schedule field; its
        // positive button saves the text.
        MaterialDialog edit = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) edit.getCustomView().findViewById(R.id.schedule_text)).setText("swim");
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        android.widget.TextView schedule = header.findViewById(R.id.plan_details_schedule_content);
        // The header text changes only after the save is answered, so the test polls it instead of
        // reading it straight away.
        AppStart.until(() -> "swim".contentEquals(schedule.getText()));

        schedule.performClick();
        CalendarActivity calendar = AppStart.next(detail, CalendarActivity.class);
        RecyclerView days = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.calendar_days);
        days.measure(0, 0);
        days.layout(0, 0, 1000, 1000);
        // Position 0 is the plan's only day, and its icon opens the browse screen for that day.
        days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_custom_calendar).performClick();
        BrowseCalendarActivity browse = AppStart.next(calendar, BrowseCalendarActivity.class);
        // The browse page's edit field holds the schedule saved from the header, so the text
        // reached the calendar's data for a day that had no schedule before.
        assertEquals("swim", ((android.widget.EditText) browse.findViewById(R.id.edit_content)).getText().toString());
    }
}

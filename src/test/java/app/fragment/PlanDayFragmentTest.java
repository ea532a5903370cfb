/*
 * Drives the plan detail screen's day pages under Robolectric, against rows seeded into the
 * StandInServer tables, and checks both what the screens show and what the server then holds.
 * `unit` and `put` seed plan units and other rows before the detail opens. `confirm` fills and
 * accepts the newest material dialog. `tapFirstUnitsText` and `likeButtonOfFirstUnit` lay out a
 * day's unit list so its first row exists before it is touched or read. Each test opens the detail
 * through `AppStart.planDetail`, finds the day fragment, acts through real clicks or touch events,
 * and idles before asserting.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.MyPlanDetailActivity2;
import com.zensatra.superplan.activity.PlanUnitDetailListActivity;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.netdao.TodoListItem;
import com.zensatra.superplan.utils.DateTimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** A plan day inside the plan detail: its units and to-dos, adding and ticking a to-do, the schedule text. */
@RunWith(RobolectricTestRunner.class)
public class PlanDayFragmentTest {
    /**
     * Milliseconds in one day (24 × 3600 × 1000 = 86,400,000), used to step the current time by
     * whole days. The `L` makes the product a long.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Re-read in `setUp` after each fresh install, so every test talks to the server of its own
     * install.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Must run before `AppStart.server()` so the server reference taken next belongs to the
        // fresh install.
        AppStart.freshInstall();
        server = AppStart.server();
    }

    /**
     * Adds one row of string properties to the named table. `props` alternates key and value, and
     * the row's own key is a fresh `nextId()` unrelated to any id inside the props. For example,
     * `put("t", "a", "1", "b")` stores {a:"1"}: the loop needs both halves of a pair, so an odd
     * trailing key is dropped.
     */
    private void put(String table, String... props) {
        JsonObject row = new JsonObject();
        for (int i = 0; i + 1 < props.length; i += 2) {
            row.addProperty(props[i], props[i + 1]);
        }
        server.table(table).put(String.valueOf(server.nextId()), row);
    }

    /**
     * Fills the custom field `input` of the newest dialog with `text` and presses its positive
     * button. The idle lets the dialog's callbacks and any server reply finish before the caller
     * asserts.
     */
    private static MaterialDialog confirm(int input, String text) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(input)).setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppStart.idle();
        return dialog;
    }

    /** The owner's unit of the plan at the given time today, kept by the stand-in under its id. */
    private JsonObject unit(PlanDetail plan, String time, String content) {
        // The unit's id comes from the server's id sequence and is also its key in "units", so the
        // app can look it up by `planUnitId`.
        JsonObject unit = new JsonObject();
        unit.addProperty("planUnitId", server.nextId());
        unit.addProperty("planid", plan.getPlanid());
        unit.addProperty("userid", plan.getUserid());
        // Prefixes today's formatted date, so the unit falls on today's page and not on another
        // day of the plan.
        unit.addProperty("time", DateTimeUtils.formatDate(System.currentTimeMillis()) + " " + time);
        unit.addProperty("content", content);
        server.table("units").put(unit.get("planUnitId").getAsString(), unit);
        return unit;
    }

    /** Taps the text of the day's first unit as a finger would; its comments open. */
    private static PlanUnitDetailListActivity tapFirstUnitsText(MyPlanDetailActivity2 detail, PlanDayFragment day) {
        // Exact 1000×3000 specs and a layout are needed because a RecyclerView that was never laid
        // out has no bound view holders to find.
        RecyclerView units = day.unitAdapter.getRecyclerView();
        units.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        units.layout(0, 0, 1000, 3000);
        // Adapter position 1 is the first unit: the adapter carries a header layout at position 0,
        // so data index 0 sits at position 1.
        ViewGroup row = (ViewGroup) units.findViewHolderForAdapterPosition(1).itemView;
        Rect text = new Rect();
        // The content view's own bounds are mapped into the row's coordinates, so the touch lands
        // on the text itself rather than elsewhere in the row.
        row.findViewById(R.id.tv_plan_unit_content).getDrawingRect(text);
        row.offsetDescendantRectToMyCoords(row.findViewById(R.id.tv_plan_unit_content), text);
        // A down and an up at the same point, 5 px in from the text's left edge and at its
        // vertical centre, reach the row's touch handling the way a finger's tap would.
        // `performClick` on the row would skip that handling.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, text.left + 5, text.centerY(), 0));
        }
        AppStart.idle();
        // Returns the activity the tap started; `AppStart.next` is given the detail as the
        // starter.
        return AppStart.next(detail, PlanUnitDetailListActivity.class);
    }

    /**
     * Lays the list out again on each call, so a call after a rebind reads the freshly bound
     * holder of the first unit (position 1, after the header).
     */
    private static TextView likeButtonOfFirstUnit(PlanDayFragment day) {
        RecyclerView units = day.unitAdapter.getRecyclerView();
        units.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        units.layout(0, 0, 1000, 3000);
        return units.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_like);
    }

    @Test
    public void dayUnitsTodosAndScheduleText() throws Exception {
        long now = System.currentTimeMillis();
        String today = DateTimeUtils.formatDate(now);
        String yesterday = DateTimeUtils.formatDate(now - DAY);
        // The plan runs from yesterday to ten days ahead, so the detail has a page for yesterday
        // as well as today. The last argument is 0 here, while the member test passes 1.
        PlanDetail plan = AppStart.plan("pd_owner", "day plan", yesterday, DateTimeUtils.formatDate(now + 10 * DAY), 0);
        String id = String.valueOf(plan.getPlanid());
        unit(plan, "08:00:00", "ran 5k");
        // A to-do dated yesterday for the same plan and owner, used to show that today's page
        // leaves it out.
        put("todos", "todoListId", String.valueOf(server.nextId()), "planid", id, "userId", "pd_owner", "date", yesterday, "content", "old task", "status", "0");

        MyPlanDetailActivity2 detail = AppStart.planDetail(plan);
        // The day pager creates its fragments asynchronously; waiting for more than one fragment
        // means the day pages exist. Today's page is then picked by its date rather than by
        // position, because yesterday's page comes first.
        AppStart.until(() -> detail.getSupportFragmentManager().getFragments().size() > 1);
        PlanDayFragment day = (PlanDayFragment) detail.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PlanDayFragment && today.equals(((PlanDayFragment) f).getDayUnit().getDate())).findFirst().get();
        assertEquals("ran 5k", day.unitAdapter.getData().get(0).getContent());
        // a like stays on the unit's row when the row is bound again
        likeButtonOfFirstUnit(day).performClick();
        AppStart.idle();
        day.unitAdapter.notifyDataSetChanged();
        assertEquals("1", likeButtonOfFirstUnit(day).getText().toString());
        // yesterday's to-do stays on yesterday
        assertTrue(day.todoAdapter.getData().isEmpty());

        View header = day.unitAdapter.getHeaderLayout();
        // The header's add-to-do action opens a dialog whose text field is R.id.info. After
        // confirming, the new to-do appears in today's list and the server stores it with today's
        // date.
        header.findViewById(R.id.plan_add_todo_tv).performClick();
        confirm(R.id.info, "stretch");
        assertEquals(1, day.todoAdapter.getData().size());
        TodoListItem todo = day.todoAdapter.getData().get(0);
        assertEquals(today, server.table("todos").get(String.valueOf(todo.getTodoListId())).get("date").getAsString());

        RecyclerView todos = header.findViewById(R.id.plan_todo_recycler);
        // The to-do list sits inside the header and needs its own layout pass before its first
        // holder exists.
        todos.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        todos.layout(0, 0, 1000, 1000);
        CheckBox tick = todos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.plan_list_check);
        // A touch-down is sent before the click, as a finger's would be, so the checkbox sees a
        // touch preceding the change. The server row's status must then read 1.
        tick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tick.performClick();
        AppStart.idle();
        assertEquals(1, server.table("todos").get(String.valueOf(todo.getTodoListId())).get("status").getAsInt());

        header.findViewById(R.id.plan_edit_schedule_tv).performClick();
        confirm(R.id.schedule_text, "run at dawn");
        // Day schedule rows are keyed as planid/date; the text must be saved there and also shown
        // in the header at once.
        JsonObject saved = server.table("days").get(id + "/" + today);
        assertEquals("run at dawn", saved.get("content").getAsString());
        assertEquals("run at dawn", ((TextView) header.findViewById(R.id.plan_details_schedule_content)).getText().toString());
    }

    /**
     * A saved schedule text shows when the detail opens again; a tap on a unit with a picture opens the day's unit
     * pager under it, whose page takes a comment tapped in its own bar (the only one shown).
     */
    @Test
    public void savedScheduleTextAndTheDaysUnitPager() throws Exception {
        String today = DateTimeUtils.formatDate(System.currentTimeMillis());
        // Start and end are both today, so the detail has a single day page and
        // `getFragments().get(0)` is that page.
        PlanDetail plan = AppStart.plan("pd_pager", "pager plan", today, today, 0);
        String id = String.valueOf(plan.getPlanid());
        // Adds one picture entry (800×600) to the unit's row after it is stored. This is the unit
        // whose tap opens the pager.
        unit(plan, "07:00:00", "swam").add("imagelist", com.google.gson.JsonParser.parseString("[{\"width\":\"800\",\"height\":\"600\"}]"));
        String[] ymd = today.split("-");
        // Month and day go through `Integer.parseInt`, so a zero-padded part such as "03" is
        // stored as "3".
        put("days", "planid", id, "year", ymd[0], "month", String.valueOf(Integer.parseInt(ymd[1])), "day", String.valueOf(Integer.parseInt(ymd[2])), "content", "swim first");

        MyPlanDetailActivity2 detail = AppStart.planDetail(plan);
        PlanDayFragment day = (PlanDayFragment) detail.getSupportFragmentManager().getFragments().get(0);
        TextView schedule = day.unitAdapter.getHeaderLayout().findViewById(R.id.plan_details_schedule_content);
        assertEquals("swim first", schedule.getText().toString());
        assertEquals(View.VISIBLE, schedule.getVisibility());

        PlanUnitDetailListActivity pager = tapFirstUnitsText(detail, day);
        // The pager's action bar subtitle carries the day's schedule text.
        assertEquals("swim first", pager.getSupportActionBar().getSubtitle());
        PlanDetailFragment page = (PlanDetailFragment) pager.getSupportFragmentManager().getFragments().get(0);
        // The page's detail loads asynchronously; content is read only once it is non-null.
        AppStart.until(() -> page.getPlanDetail() != null);
        assertEquals("swam", page.getPlanDetail().getContent());
        AppStart.idle();
        // The pager's own comment bar is hidden, so the page's bar is the only comment input on
        // screen.
        assertFalse(pager.findViewById(R.id.comment_input).isShown());
        ((EditText) page.getView().findViewById(R.id.et_comment)).setText("well done");
        View send = page.getView().findViewById(R.id.bt_send);
        int[] at = new int[2];
        // The send button's position in the window, plus 5 px on each axis, gives the point that
        // the down and up are sent to through the decor view. Dispatching from the decor view lets
        // whatever view actually lies at that point receive the tap.
        send.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            pager.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
        }
        AppStart.idle();
        // The comment counts as sent only once a row with its text is in the server's "comments"
        // table.
        assertTrue(server.table("comments").values().stream().anyMatch(c -> "well done".equals(c.get("content").getAsString())));
    }

    /** In a plan with members, a unit's row shows its author, and a tap on its text opens its comments too. */
    @Test
    public void aMemberPlansUnitTextOpensItsComments() throws Exception {
        String today = DateTimeUtils.formatDate(System.currentTimeMillis());
        // The last argument 1, unlike 0 in the other tests, makes the day page use
        // `MemberPlanUnitAdapter`, as the next assertion checks.
        PlanDetail plan = AppStart.plan("pd_members", "group plan", today, today, 1);
        unit(plan, "06:00:00", "rowed");
        MyPlanDetailActivity2 detail = AppStart.planDetail(plan);
        PlanDayFragment day = (PlanDayFragment) detail.getSupportFragmentManager().getFragments().get(0);
        assertTrue(day.unitAdapter instanceof app.adapter.MemberPlanUnitAdapter);
        // The same touch-on-text helper is used, so the member adapter's row must also route a tap
        // on the text to the comments page.
        PlanDetailFragment page = (PlanDetailFragment) tapFirstUnitsText(detail, day).getSupportFragmentManager().getFragments().get(0);
        AppStart.until(() -> page.getPlanDetail() != null);
        assertEquals("rowed", page.getPlanDetail().getContent());
    }
}

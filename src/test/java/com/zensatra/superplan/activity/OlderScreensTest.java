/*
 * Starts screens that the rest of the app no longer opens, each through its own intent or an
 * IntentUtil helper, and checks them against the StandInServer that every test seeds directly. The
 * plan helper writes a plan row running from today to a given end date. Tests turn such rows into
 * PlanDetail with Gson when a screen or the device's PlanDetailDao needs one. The flows covered
 * are signing up, listing and opening my plans, posting to a plan, a user's plans and supervised
 * plans, supervising another user's plan, and the private-plan menu. Server answers are awaited
 * with AppStart.until or AppStart.idle.
 */
package com.zensatra.superplan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.db.dao.PlanDetailDao;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.utils.IntentUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.AppPrefs2;
import app.util.ServiceHolder;
import standin.StandInServer;

/** The older screens nothing in the app starts any more, each started by its intent against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    /**
     * The yyyy-MM-dd day string every test uses for plan start dates and unit times.
     */
    private static final String TODAY = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    private StandInServer server;

    /** A plan of user's on the stand-in, from today to end. */
    private JsonObject plan(String user, String title, String end) {
        // Each call takes a fresh id from the server and stores the row under that id as a string
        // key; later lookups of the same plan use that key.
        JsonObject plan = new JsonObject();
        plan.addProperty("planid", server.nextId());
        plan.addProperty("userid", user);
        plan.addProperty("title", title);
        plan.addProperty("starttime", TODAY);
        plan.addProperty("endtime", end);
        server.table("plans").put(plan.get("planid").getAsString(), plan);
        return plan;
    }

    @Before
    public void setUp() throws Exception {
        AppStart.freshInstall();
        server = AppStart.server();
    }

    @Test
    public void accountRegistrationSignsUpOnceAndOpensHome() throws Exception {
        // The first sign-up for an account starts Home, stores the user id on the device and the
        // nickname on the server.
        AccountRegisterActivity first = register("old-reg");
        // The activity starts only after the server answers. peekNextStartedActivity waits without
        // consuming the intent, so getNextStartedActivity can still read it below.
        AppStart.until(() -> shadowOf(first).peekNextStartedActivity() != null);
        assertEquals(HomeMainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertEquals("old-reg", AppPrefs2.getUserId());
        assertEquals("Nick", server.users.get("old-reg").get("username").getAsString());

        // A second screen signs up the same account: the server refuses, a toast shows and no
        // activity is started.
        AccountRegisterActivity again = register("old-reg");
        AppStart.until(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /**
     * Builds a new registration screen through its full setup on each call, fills nickname,
     * account and password, and taps register without waiting for the answer.
     */
    private static AccountRegisterActivity register(String account) {
        AccountRegisterActivity activity = Robolectric.buildActivity(AccountRegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.account_register_nickname)).setText("Nick");
        ((EditText) activity.findViewById(R.id.account_register_phonenumber)).setText(account);
        ((EditText) activity.findViewById(R.id.account_register_password)).setText("pw");
        activity.findViewById(R.id.account_register_register).performClick();
        return activity;
    }

    @Test
    public void myPlansComeFromTheServerAreKeptOnTheDeviceAndOpen() throws Exception {
        // addUser returns the token the session needs, so the plan requests below run as this
        // user.
        String token = server.addUser("old-plans", "pw");
        AppPrefs2.saveSession(true, "old-plans", "old-plans", "old-plans", "", "", "", token);
        JsonObject run = plan("old-plans", "Run", TODAY);
        // Moves the start back 24 hours, so the plan covers yesterday and today, which gives two
        // day pages in the detail below.
        run.addProperty("starttime", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 24 * 3600 * 1000L)));
        JsonObject unit = new JsonObject();
        unit.addProperty("planUnitId", server.nextId());
        unit.add("planid", run.get("planid"));
        unit.addProperty("userid", "old-plans");
        unit.addProperty("time", TODAY + " 06:30:00");
        unit.addProperty("content", "ran 3k");
        // A single image entry gives the unit a picture grid of exactly one cell.
        unit.add("imagelist", com.google.gson.JsonParser.parseString("[{\"width\":\"800\",\"height\":\"600\"}]"));
        server.table("units").put(unit.get("planUnitId").getAsString(), unit);

        MyPlanActivity activity = Robolectric.buildActivity(MyPlanActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.myplan_listview);
        // The list fills only after the server answers; its one row is the Run plan.
        AppStart.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The fetched plan is also stored in the device's PlanDetailDao.
        assertEquals(1, new PlanDetailDao(activity).findAllPlanDetailList().size());

        // a plan opens the older plan detail (IntentUtil.toMyPlanDetailActivity): a page per day with its units
        list.getAdapter().getView(0, null, list).performClick();
        MyPlanDetailActivity detail = AppStart.next(activity, MyPlanDetailActivity.class);
        assertEquals("#Run#", ((TextView) detail.findViewById(R.id.myplan_detail_title)).getText().toString());
        AppStart.idle(); // the lists are asked for 0.5 s after the start
        ViewPager days = detail.findViewById(R.id.myplan_detail_viewpager);
        // Two fragments means both day pages have been created.
        AppStart.until(() -> days.getAdapter() != null && detail.getSupportFragmentManager().getFragments().size() == 2);
        assertEquals(2, days.getAdapter().getCount()); // yesterday (no units) and today
        // Fragment 1 is today's page, the only day with a unit.
        ListView today = detail.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.myplan_detail_listview);
        View row = today.getAdapter().getView(1, null, today);
        assertEquals("ran 3k", ((TextView) row.findViewById(R.id.plan_unit_item_text)).getText().toString());
        assertEquals(1, ((GridView) row.findViewById(R.id.plan_unit_item_container)).getAdapter().getCount());
    }

    @Test
    public void postToOneOfMyActivePlans() throws Exception {
        // the older servlet asks for no session: the plan's owner is the unit's userid
        AppPrefs2.saveSession(true, "old-post", "old-post", "old-post", "", "", "", "");
        // Both plans are stored on the device through PlanDetailDao as well as on the server.
        // Ended finished long before today, so only Read should be offered.
        PlanDetailDao dao = new PlanDetailDao(RuntimeEnvironment.getApplication());
        Gson gson = new Gson();
        dao.add(gson.fromJson(plan("old-post", "Read", TODAY), PlanDetail.class));
        dao.add(gson.fromJson(plan("old-post", "Ended", "2000-01-01"), PlanDetail.class));

        AddHomePlanUnitActivity post = Robolectric.buildActivity(AddHomePlanUnitActivity.class).setup().get();
        ListView plans = post.findViewById(R.id.activity_myplans);
        // Only the active plan is listed, so this count is 1 and not 2.
        assertEquals(1, plans.getAdapter().getCount());
        assertEquals(1, ((GridView) post.findViewById(R.id.myplan_edit_picture)).getAdapter().getCount());
        View send = post.findViewById(R.id.myplan_edittext_send);
        send.performClick();
        // Send checks run in order: empty content is refused first, then a missing target plan.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(R.id.myplan_edittext)).setText("read 20 pages");
        send.performClick();
        assertEquals("选择你要发表到哪个计划", ShadowToast.getTextOfLatestToast());

        // Tapping the list row selects Read as the plan to post to.
        plans.getAdapter().getView(0, null, plans).performClick();
        send.performClick();
        AppStart.idle(); // the request goes out 0.5 s after the tap
        AppStart.until(post::isFinishing);
        // The saved unit is found by its text, and its plantitle shows it went to the chosen plan.
        JsonObject unit = server.table("units").values().stream().filter(u -> u.has("content")
                && "read 20 pages".equals(u.get("content").getAsString())).findFirst().get();
        assertEquals("Read", unit.get("plantitle").getAsString());
    }

    @Test
    public void aUsersPlansAndThePlansISupervise() throws Exception {
        // Home is open as old-viewer, while the plan belongs to old-owner.
        HomeMainActivity home = AppStart.home("old-viewer");
        JsonObject run = plan("old-owner", "Run", TODAY);
        // With false, the screen lists the given user's plans under the given name: here one plan,
        // Run.
        IntentUtil.toPersonPlanActivity(home, "old-owner", "Owner", false);
        PersonPlanActivity person = AppStart.next(home, PersonPlanActivity.class);
        ListView list = person.findViewById(R.id.personplan_listview);
        AppStart.until(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Owner", ((TextView) person.findViewById(R.id.personplan_username)).getText().toString());

        // With true, it lists the plans the viewer supervises. None exist yet, so the no-data view
        // shows.
        IntentUtil.toPersonPlanActivity(home, "old-viewer", "", true);
        PersonPlanActivity none = AppStart.next(home, PersonPlanActivity.class);
        AppStart.until(() -> none.findViewById(R.id.activity_attention_nodata).getVisibility() == View.VISIBLE);
        JsonObject supervised = new JsonObject();
        supervised.add("planid", run.get("planid"));
        supervised.addProperty("userid", "old-viewer");
        // A supervisions row links Run to old-viewer, and reopening the screen then lists that one
        // plan.
        server.table("supervisions").put(String.valueOf(server.nextId()), supervised);
        IntentUtil.toPersonPlanActivity(home, "old-viewer", "", true);
        PersonPlanActivity mine = AppStart.next(home, PersonPlanActivity.class);
        ListView supervisedList = mine.findViewById(R.id.personplan_listview);
        AppStart.until(() -> supervisedList.getAdapter() != null);
        assertEquals(1, supervisedList.getAdapter().getCount());
        assertEquals("我监督的计划", ((TextView) mine.findViewById(R.id.personplan_username)).getText().toString());
    }

    @Test
    public void followAnotherUsersPlanFromTheOlderDetailThenLeaveIt() throws Exception {
        HomeMainActivity home = AppStart.home("old-follower");
        PlanDetail swim = new Gson().fromJson(plan("old-swimmer", "Swim", TODAY), PlanDetail.class);
        // A concurrent set, so adds from the listener and reads from the polling loop need no
        // lock.
        java.util.Set<String> answered = java.util.concurrent.ConcurrentHashMap.newKeySet();
        // Records the URL of every finished request, so the test can wait for one particular call
        // to be answered.
        ServiceHolder.getService().addRequestFinishedListener(request -> answered.add(request.getUrl()));
        IntentUtil.toMyPlanDetailActivity(home, swim, 0, null);
        MyPlanDetailActivity detail = AppStart.next(home, MyPlanDetailActivity.class);
        TextView follow = detail.findViewById(R.id.myplan_attention);
        // The label is checked only after the findAttention request is answered, so it reflects
        // the server's follow state.
        AppStart.until(() -> answered.stream().anyMatch(url -> url.contains("findAttention")));
        assertEquals("监督", follow.getText().toString());

        // Supervision rows are keyed by planid, a slash, then the follower's name.
        String row = swim.getPlanid() + "/old-follower";
        follow.performClick();
        // The first tap supervises: the label changes and the server row names the follower.
        AppStart.until(() -> "取消监督".equals(follow.getText().toString()));
        assertEquals("old-follower", server.table("supervisions").get(row).get("username").getAsString());
        follow.performClick();
        // A second tap asks for confirmation. Confirming deletes the row and the label returns to
        // its first text.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_deleteattention_confirm_rl).performClick();
        AppStart.until(() -> "监督".equals(follow.getText().toString()));
        assertNull(server.table("supervisions").get(row));
    }

    @Test
    public void makingMyPlanPrivateFromTheOlderDetailAsksForVip() throws Exception {
        HomeMainActivity home = AppStart.home("old-private");
        IntentUtil.toMyPlanDetailActivity(home, new Gson().fromJson(plan("old-private", "Diary", TODAY), PlanDetail.class), 0, null);
        MyPlanDetailActivity detail = AppStart.next(home, MyPlanDetailActivity.class);
        // The overflow button opens a popup window, reached through the application shadow's
        // latest popup.
        detail.findViewById(R.id.myplan_detail_menu_moreoverflow).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popupwindow_plandetail_menu_permission).performClick();
        // The permission dialog's button ends in the asserted toast; the test checks only that
        // message.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_changepms_button).performClick();
        assertEquals("充值功能暂未开通", ShadowToast.getTextOfLatestToast());
    }

    /** A developer's screen with no job: it is declared and opens with its title. */
    @Test
    public void testScreenOpens() {
        // setup runs the whole create, start and resume cycle, so the action bar exists and has
        // its title.
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals("测试", test.getSupportActionBar().getTitle());
    }
}

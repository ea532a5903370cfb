/*
 * Runs the home screen's plan jobs end to end under Robolectric against StandInServer tables. It
 * covers groups, new plans, the plan detail menu (delete, permission, charge, move, cover, end
 * date), sync, topics, shortcuts and scrolling. Tests seed plan rows with `plan`, open home
 * through `AppStart.home`, and reach screens through `plans`, `openAddPlan` and `openDetail`.
 * Server replies arrive on other threads, so each step that waits on the server goes through
 * `until`, which idles the main looper between checks. `layout` gives a RecyclerView a size so its
 * rows can be found or clicked.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.CompoundButton;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.AddNewPlanActivity;
import com.zensatra.superplan.activity.MyPlanDetailActivity2;
import com.zensatra.superplan.activity.RechargeVipActivity;
import com.zensatra.superplan.activity.CropImageActivity;
import com.zensatra.superplan.activity.JoinPlanActivity;
import com.zensatra.superplan.activity.PlanGroupActivity;
import com.zensatra.superplan.activity.SelectTopicActivity;
import com.zensatra.superplan.activity.plan.MovePlanActivity;
import com.zensatra.superplan.activity.plan.PlanBusinessSettingActivity;
import com.zensatra.superplan.db.model.MyImage;
import com.zensatra.superplan.db.model.PlanDetail;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import api.constants.IntentExtras;
import org.robolectric.Robolectric;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import me.shaohui.bottomdialog.BottomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.db.PlanDetailDao;
import standin.StandInServer;

/** Home's plan page: a group from the header menu, a new plan in it, the plan's detail and its end date. */
@RunWith(RobolectricTestRunner.class)
public class PlanListJobsTest {
    @Before
    public void setUp() {
        // Each test then takes its own server reference after this fresh install.
        AppStart.freshInstall();
    }

    @Test
    public void groupThenPlanFromHomeThenDetailAndDelete() throws Exception {
        StandInServer server = AppStart.server();
        HomeMainActivity home = AppStart.home("plans-new");
        MainFragment main = (MainFragment) home.getSupportFragmentManager().getFragments().get(0);
        PlanListFragment plans = plans(home);
        // Calls the header menu handler directly with a fake item rather than opening the menu.
        main.onMenuItemClick(new RoboMenuItem(R.id.plan_home_menu_new_group));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Morning");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppStart.idle();
        assertTrue(server.table("planGroups").values().stream().anyMatch(g -> "Morning".equals(g.get("groupName").getAsString())));
        RecyclerView groupList = plans.getView().findViewById(R.id.group_recyclerview);
        // After the new group is created, the group list holds two entries.
        assertEquals(2, groupList.getAdapter().getItemCount());

        RecyclerView planList = plans.getView().findViewById(R.id.plan_recyclerview);
        // The list must be laid out first; otherwise the create button in it has no view to click.
        layout(planList).findViewById(R.id.create_plan).performClick();
        AddNewPlanActivity add = AppStart.next(home, AddNewPlanActivity.class);
        ((EditText) add.findViewById(R.id.plan_title)).setText("Run daily");
        ((EditText) add.findViewById(R.id.plan_content)).setText("5 km");
        shadowOf(add).clickMenuItem(R.id.write_done);
        // Saving finishes the add screen only after the server replies, so the test waits for that
        // before checking the server count, the list, the sent broadcast and the local
        // `PlanDetailDao`.
        until(add::isFinishing);
        assertTrue(add.isFinishing());
        assertEquals(1, count(server, "plans-new"));
        assertEquals(1, planList.getAdapter().getItemCount());
        // The first broadcast the app sent must carry this action.
        assertEquals("com.zensatra.superplan.myplanlist",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertEquals(1, new PlanDetailDao(home).queryUnexpiredByUserId("plans-new").size());

        // The first row of the laid-out list is the new plan, and its click opens the detail.
        layout(planList).getChildAt(0).performClick();
        MyPlanDetailActivity2 detail = AppStart.next(home, MyPlanDetailActivity2.class);
        assertEquals("Run daily", ((TextView) detail.findViewById(R.id.plan_detail_title)).getText().toString());
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.plan_day_pager)).getAdapter().getCount());
        shadowOf(detail).clickMenuItem(R.id.plan_detail_delete);
        // Deletion is confirmed through the button inside the dialog the menu item opens. The plan
        // must then be gone from both the server and the local store.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_plan).performClick();
        until(detail::isFinishing);
        assertTrue(detail.isFinishing());
        assertEquals(0, count(server, "plans-new"));
        assertTrue(new PlanDetailDao(home).queryUnexpiredByUserId("plans-new").isEmpty());
    }

    @Test
    public void aNewUsersFirstPlanGoesInTheDefaultGroup() throws Exception {
        StandInServer server = AppStart.server();
        HomeMainActivity home = AppStart.home("plans-first");
        RecyclerView groups = plans(home).getView().findViewById(R.id.group_recyclerview);
        // A new user's group list fills from the server; the test waits for its single entry.
        until(() -> groups.getAdapter().getItemCount() == 1);
        assertEquals("默认计划组", ((TextView) layout(groups).findViewById(R.id.tv_logo)).getText().toString());
        AddNewPlanActivity add = openAddPlan(home);
        ((EditText) add.findViewById(R.id.plan_title)).setText("First");
        ((EditText) add.findViewById(R.id.plan_content)).setText("begin");
        shadowOf(add).clickMenuItem(R.id.write_done);
        until(add::isFinishing);
        assertTrue(add.isFinishing());
        // The saved plan must carry this fixed `planGroupId`, the same group the single list entry
        // stands for.
        assertTrue(server.table("plans").values().stream().anyMatch(p -> "plans-first".equals(p.get("userid").getAsString())
                && p.get("planGroupId").getAsLong() == 100000000L));
        // Tapping the group's label opens that group's plan list, which must then show the one
        // plan.
        layout(groups).findViewById(R.id.tv_logo).performClick();
        RecyclerView inGroup = AppStart.next(home, PlanGroupActivity.class).findViewById(R.id.recyclerView);
        until(() -> ((BaseQuickAdapter<?, ?>) inGroup.getAdapter()).getData().size() == 1);
        assertEquals(1, ((BaseQuickAdapter<?, ?>) inGroup.getAdapter()).getData().size());
    }

    @Test
    public void syncStoresCloudPlansAndTheVipGatesHold() throws Exception {
        StandInServer server = AppStart.server();
        // `plan` gives each row a start five days before its end, so "Swim" is still running and
        // "Old" ended yesterday.
        plan(server, "plans-gate", "Swim", LocalDate.now().plusDays(3));
        plan(server, "plans-gate", "Old", LocalDate.now().minusDays(1));
        JsonObject group = new JsonObject();
        group.addProperty("groupId", 77L);
        group.addProperty("userid", "plans-gate");
        group.addProperty("groupName", "Sport");
        server.table("planGroups").put("77", group);
        HomeMainActivity home = AppStart.home("plans-gate");
        // Home syncs once a day at start; the header menu's item syncs on demand
        ((MainFragment) home.getSupportFragmentManager().getFragments().get(0)).onMenuItemClick(new RoboMenuItem(R.id.plan_home_menu_show_completed));
        PlanDetailDao store = new PlanDetailDao(home);
        until(() -> store.queryByUserId("plans-gate").size() == 2);
        // the plan past its end date stays stored but leaves the active lists
        assertEquals(1, store.queryUnexpiredByUserId("plans-gate").size());
        // Two dynamic launcher shortcuts must exist after the sync.
        assertEquals(2, home.getSystemService(ShortcutManager.class).getDynamicShortcuts().size());
        RecyclerView active = plans(home).getView().findViewById(R.id.plan_recyclerview);
        until(() -> active.getAdapter().getItemCount() == 1);
        assertEquals("Swim", ((PlanDetail) ((BaseQuickAdapter<?, ?>) active.getAdapter()).getData().get(0)).getTitle());
        // the sync banner takes its icon and words with it when it slides away
        TextView syncText = plans(home).getView().findViewById(R.id.fragment_plan_list_progress_text);
        // The banner is waited on until hidden; its text must still hold its final value.
        until(() -> !syncText.isShown());
        assertEquals("同步完成", syncText.getText().toString());
        assertFalse(syncText.isShown());

        AddNewPlanActivity add = openAddPlan(home);
        add.findViewById(R.id.permission_layout).performClick();
        // The plan's permission is changed through the sheet's button, and the label is checked
        // against the `public_plan` string.
        ShadowDialog.getLatestDialog().findViewById(R.id.private_permission_btn).performClick();
        assertEquals(add.getString(R.string.public_plan), ((TextView) add.findViewById(R.id.permission_text)).getText().toString());
        ((EditText) add.findViewById(R.id.plan_title)).setText("Second");
        ((EditText) add.findViewById(R.id.plan_content)).setText("more");
        shadowOf(add).clickMenuItem(R.id.write_done);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(RechargeVipActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        AppStart.idle();
        assertEquals(2, count(server, "plans-gate"));

        // made VIP by the test: the next start reads it, and a second, private plan goes through
        server.users.get("plans-gate").addProperty("vip", 1);
        home = AppStart.next(AppStart.launch(), HomeMainActivity.class);
        add = openAddPlan(home);
        add.findViewById(R.id.permission_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.private_permission_btn).performClick();
        ((EditText) add.findViewById(R.id.plan_title)).setText("Second");
        ((EditText) add.findViewById(R.id.plan_content)).setText("more");
        shadowOf(add).clickMenuItem(R.id.write_done);
        until(add::isFinishing);
        assertEquals(3, count(server, "plans-gate"));
    }

    @Test
    public void detailMenuGuardsPermissionAndChargeThenMovesAndCharges() throws Exception {
        StandInServer server = AppStart.server();
        long id = plan(server, "plans-owner", "Read", LocalDate.now().plusDays(5));
        MyPlanDetailActivity2 detail = openDetail(AppStart.home("plans-owner"));
        // Without VIP, the permission item's dialog leads to the recharge screen, and the charge
        // screen opens with save disabled.
        shadowOf(detail).clickMenuItem(R.id.plan_detail_permission);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(RechargeVipActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        shadowOf(detail).clickMenuItem(R.id.plan_detail_charge);
        assertFalse(AppStart.next(detail, PlanBusinessSettingActivity.class).findViewById(R.id.btn_save).isEnabled());

        shadowOf(detail).clickMenuItem(R.id.plan_detail_move);
        MovePlanActivity move = AppStart.next(detail, MovePlanActivity.class);
        // A new group is created from the move screen. Its list then holds 2 entries, and position
        // 1 is picked as the move target.
        move.findViewById(R.id.tv_create_group).performClick();
        MaterialDialog named = (MaterialDialog) ShadowDialog.getLatestDialog();
        named.getInputEditText().setText("Books");
        named.getActionButton(DialogAction.POSITIVE).performClick();
        RecyclerView groups = move.findViewById(R.id.recyclerview);
        until(() -> groups.getAdapter().getItemCount() == 2);
        layout(groups).getChildAt(1).performClick();
        move.findViewById(R.id.tv_move).performClick();
        until(move::isFinishing);
        JsonObject row = server.table("plans").get(String.valueOf(id));
        // The plan's row must now point at the "Books" group, looked up by its `planGroupId`.
        assertEquals("Books", server.table("planGroups").get(row.get("planGroupId").getAsString()).get("groupName").getAsString());

        server.users.get("plans-owner").addProperty("vip", 1);
        HomeMainActivity home = AppStart.next(AppStart.launch(), HomeMainActivity.class);
        RecyclerView homeGroups = plans(home).getView().findViewById(R.id.group_recyclerview);
        until(() -> homeGroups.getAdapter().getItemCount() == 2);
        // After the VIP relaunch, the second group's label opens that group's screen, which lists
        // the moved plan.
        layout(homeGroups).getChildAt(1).findViewById(R.id.tv_logo).performClick();
        RecyclerView inGroup = AppStart.next(home, PlanGroupActivity.class).findViewById(R.id.recyclerView);
        until(() -> inGroup.getAdapter().getItemCount() == 1);

        detail = openDetail(home);
        shadowOf(detail).clickMenuItem(R.id.plan_detail_charge);
        PlanBusinessSettingActivity charge = AppStart.next(detail, PlanBusinessSettingActivity.class);
        ((CompoundButton) charge.findViewById(R.id.switch_charge)).setChecked(true);
        ((EditText) charge.findViewById(R.id.et_amount)).setText("9.9");
        charge.findViewById(R.id.btn_save).performClick();
        until(charge::isFinishing);
        // `row` is the object read earlier from the "plans" table, and its charge fields are
        // checked after the save. The amount is a double, so it is compared within 0.001.
        assertEquals(1, row.get("chargeType").getAsInt());
        assertEquals(9.9, row.get("amountMoney").getAsDouble(), 0.001);
    }

    @Test
    public void aPlanWhoseGroupIsDeletedStillOpensFromItsShortcut() throws Exception {
        StandInServer server = AppStart.server();
        long id = plan(server, "plans-ungroup", "Walk", LocalDate.now().plusDays(5));
        JsonObject group = new JsonObject();
        long groupId = server.nextId();
        group.addProperty("groupId", groupId);
        group.addProperty("userid", "plans-ungroup");
        group.addProperty("groupName", "Outdoor");
        server.table("planGroups").put(String.valueOf(groupId), group);
        // Puts the plan into the new group on the server before home starts, so home shows two
        // groups.
        server.table("plans").get(String.valueOf(id)).addProperty("planGroupId", groupId);
        HomeMainActivity home = AppStart.home("plans-ungroup");
        PlanListFragment plans = plans(home);
        RecyclerView groups = plans.getView().findViewById(R.id.group_recyclerview);
        until(() -> groups.getAdapter().getItemCount() == 2);
        // A long press on the group's label opens a list dialog. Its adapter position 1 is picked
        // and confirmed, and the test waits until the server no longer holds the group.
        layout(groups).getChildAt(1).findViewById(R.id.tv_logo).performLongClick();
        layout(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView()).findViewHolderForAdapterPosition(1).itemView.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        until(() -> !server.table("planGroups").containsKey(String.valueOf(groupId)));

        // the next sync keeps the plan as the server now has it; its launcher shortcut opens it by id
        plans.syncPlans();
        TextView synced = plans.getView().findViewById(R.id.fragment_plan_list_progress_text);
        // The banner's final text marks the end of the sync.
        until(() -> "同步完成".equals(synced.getText().toString()));
        Intent shortcut = home.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0).getIntent();
        // The first dynamic shortcut's intent alone must open the detail and show the plan's
        // title, without going through home.
        MyPlanDetailActivity2 detail = Robolectric.buildActivity(MyPlanDetailActivity2.class, shortcut).setup().get();
        assertEquals("Walk", ((TextView) detail.findViewById(R.id.plan_detail_title)).getText().toString());
    }

    @Test
    public void topicFoundOrMadeAndCoverCroppedAndUploaded() throws Exception {
        StandInServer server = AppStart.server();
        long id = plan(server, "plans-topic", "Yoga", LocalDate.now().plusDays(5));
        HomeMainActivity home = AppStart.home("plans-topic");
        AddNewPlanActivity add = openAddPlan(home);
        add.findViewById(R.id.topic_layout).performClick();
        SelectTopicActivity select = AppStart.next(add, SelectTopicActivity.class);
        ((EditText) select.findViewById(R.id.search_input)).setText("Stretch");
        RecyclerView topics = select.findViewById(R.id.topic_list);
        // For a title with no match, the list's footer hint is shown. Clicking the footer's
        // container creates the topic, returns it to the add screen and stores it on the server.
        until(() -> layout(topics).findViewById(R.id.footer_hint_text).isShown());
        ((View) topics.findViewById(R.id.footer_hint_text).getParent()).performClick();
        until(select::isFinishing);
        assertEquals("Stretch", ((TextView) add.findViewById(R.id.topic)).getText().toString());
        assertTrue(server.table("topics").values().stream().anyMatch(t -> "Stretch".equals(t.get("topicTitle").getAsString())));

        MyPlanDetailActivity2 detail = openDetail(home);
        shadowOf(detail).clickMenuItem(R.id.plan_detail_cover);
        ShadowDialog.getLatestDialog().findViewById(R.id.change_surface_plot).performClick();
        // The cover dialog starts an album pick for a result; the test answers it itself.
        Intent album = shadowOf(detail).getNextStartedActivityForResult().intent;
        File png = new File(detail.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 200×150 PNG in the cache gives the crop step a readable file at the path
            // handed back.
            Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MyImage picked = new MyImage();
        picked.setPath(png.getPath());
        // The album result returns the picked image as a parcelable list under
        // `IntentExtras.albumImages`. That result makes the detail start the crop activity, which
        // is built from the same intent.
        shadowOf(detail).receiveResult(album, 0, new Intent().putParcelableArrayListExtra(IntentExtras.albumImages,
                new ArrayList<>(Collections.singletonList(picked))));
        Intent crop = shadowOf(detail).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        AppStart.idle();
        cropper.findViewById(R.id.bt_commit_crop).performClick();
        assertTrue(cropper.isFinishing());
        // The crop result is delivered with no data. The upload is then checked by waiting for
        // "surfaceplot" on the plan row and by its value starting with the server's base URL.
        shadowOf(detail).receiveResult(crop, 0, null);
        JsonObject row = server.table("plans").get(String.valueOf(id));
        until(() -> row.has("surfaceplot"));
        assertTrue(row.get("surfaceplot").getAsString().startsWith(server.baseUrl()));
    }

    @Test
    public void endDateChangedInTheDetailShowsInTheList() throws Exception {
        StandInServer server = AppStart.server();
        long id = plan(server, "plans-end", "Walk", LocalDate.now().plusDays(5));
        HomeMainActivity home = AppStart.home("plans-end");
        RecyclerView list = plans(home).getView().findViewById(R.id.plan_recyclerview);
        MyPlanDetailActivity2 detail = openDetail(home);
        // The list's date label holds one more than the number of days to the end date: 5 days out
        // shows 6, and after moving the end 20 days out it shows 21.
        assertEquals("6天", ((TextView) layout(list).getChildAt(0).findViewById(R.id.plan_date)).getText().toString());
        shadowOf(detail).clickMenuItem(R.id.plan_detail_endtime);
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        DateWheelLayout wheels = (DateWheelLayout) shadowOf(picker).getView();
        // The picker opens on the current end date; its day wheel is checked against the end's day
        // of month.
        assertEquals(LocalDate.now().plusDays(5).getDayOfMonth(), wheels.getSelectedDay());
        LocalDate end = LocalDate.now().plusDays(20);
        wheels.setDefaultValue(DateEntity.target(end.getYear(), end.getMonthValue(), end.getDayOfMonth()));
        picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> "21天".equals(((TextView) layout(list).getChildAt(0).findViewById(R.id.plan_date)).getText().toString()));
        assertEquals("21天", ((TextView) layout(list).getChildAt(0).findViewById(R.id.plan_date)).getText().toString());
        // The server stores the new end in ISO form, the same form as `LocalDate.toString`.
        assertEquals(end.toString(), server.table("plans").get(String.valueOf(id)).get("endtime").getAsString());
    }

    @Test
    public void theEntriesUnderALongPlanListAreReachedByScrolling() throws Exception {
        StandInServer server = AppStart.server();
        // Five plans make the list long enough that the join button below it starts off screen.
        for (int i = 0; i < 5; i++) plan(server, "plans-many", "Plan " + i, LocalDate.now().plusDays(3));
        HomeMainActivity home = AppStart.home("plans-many");
        RecyclerView list = plans(home).getView().findViewById(R.id.plan_recyclerview);
        until(() -> list.getAdapter().getItemCount() == 5);
        View join = plans(home).getView().findViewById(R.id.join_plan);
        // Asks the parents to scroll the whole join button into view at once; a visible global
        // rect afterwards means it came on screen.
        join.requestRectangleOnScreen(new Rect(0, 0, join.getWidth(), join.getHeight()), true);
        AppStart.idle();
        assertTrue(join.getGlobalVisibleRect(new Rect()));
        join.performClick();
        AppStart.next(home, JoinPlanActivity.class);
    }

    /**
     * Waits for exactly one plan row, so it fits only tests that seeded a single plan. It then
     * clicks that row and returns the opened detail.
     */
    private static MyPlanDetailActivity2 openDetail(HomeMainActivity home) throws Exception {
        RecyclerView list = plans(home).getView().findViewById(R.id.plan_recyclerview);
        until(() -> list.getAdapter().getItemCount() == 1);
        layout(list).getChildAt(0).performClick();
        return AppStart.next(home, MyPlanDetailActivity2.class);
    }

    /**
     * Stores a plan row keyed by a fresh server id, which is also its `planid`. Its start is five
     * days before `end`; both dates are ISO strings.
     */
    private static long plan(StandInServer server, String user, String title, LocalDate end) {
        JsonObject plan = new JsonObject();
        long id = server.nextId();
        plan.addProperty("planid", id);
        plan.addProperty("userid", user);
        plan.addProperty("title", title);
        plan.addProperty("starttime", end.minusDays(5).toString());
        plan.addProperty("endtime", end.toString());
        server.table("plans").put(String.valueOf(id), plan);
        return id;
    }

    /**
     * Counts the user's plans currently on the server by matching `userid`.
     */
    static long count(StandInServer server, String user) {
        return server.table("plans").values().stream().filter(p -> user.equals(p.get("userid").getAsString())).count();
    }

    /**
     * Relies on `MainFragment` being home's first fragment and `PlanListFragment` being that
     * fragment's first child.
     */
    private static PlanListFragment plans(HomeMainActivity home) {
        MainFragment main = (MainFragment) home.getSupportFragmentManager().getFragments().get(0);
        return (PlanListFragment) main.getChildFragmentManager().getFragments().get(0);
    }

    /** The add tab's sheet, then its "new plan" button. */
    private static AddNewPlanActivity openAddPlan(HomeMainActivity home) throws Exception {
        // The tab bar's third child (index 2) opens the add sheet. After idling, the sheet is
        // found among home's fragments as a `BottomDialog`.
        ViewGroup bar = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabLayout)).getChildAt(0);
        bar.getChildAt(2).performClick();
        AppStart.idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomDialog) {
                f.getView().findViewById(R.id.tvAddPlan).performClick();
            }
        }
        return AppStart.next(home, AddNewPlanActivity.class);
    }

    /** Idles until done (replies come from the stand-in's threads), at most ~10 s. */
    private static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 40 rounds of idle plus a 200 ms sleep. It returns silently when time runs out,
        // so callers assert the condition afterwards.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            AppStart.idle();
            Thread.sleep(200);
        }
    }

    private static RecyclerView layout(RecyclerView list) {
        // `measure(0, 0)` passes unspecified specs; the fixed 1000×2000 layout then binds rows.
        // The list is returned so calls can be chained.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }
}

/*
 * Drives the app's social plan screens under Robolectric against a server object, seeding its
 * tables directly and then checking both the screens and the server tables after each step. Each
 * test starts from a fresh install. The helpers build plans owned by another user, open a plan's
 * detail by id, reach other screens through its menu items, read the visible menu titles, find the
 * square fragment nested in the main tab, and lay out list rows so they can be clicked. Calls that
 * start background work are followed by AppStart.idle() so their results are in place before the
 * assertions.
 */
package com.zensatra.superplan.activity.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.JoinPlanActivity;
import com.zensatra.superplan.activity.MyPlanDetailActivity2;
import com.zensatra.superplan.activity.MyBuyPlanActivity;
import com.zensatra.superplan.activity.PersonSupervisePlanActivity;
import com.zensatra.superplan.activity.SupervisionListActivity;
import com.zensatra.superplan.activity.honor.MyGoldCoinActivity;
import com.zensatra.superplan.db.model.PlanDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.constants.IntentExtras;
import api.constants.MessageKeys;
import app.db.SupervisionPlanDao;
import app.fragment.MainTabFragment;
import app.fragment.SquarePlanFragment;
import app.util.Navigator;
import standin.StandInServer;

/** Plans with others: the square, joining and leaving, members, supervision, paying for and reporting a plan. */
@RunWith(RobolectricTestRunner.class)
public class PlanSocialTest {
    /**
     * The server whose tables the tests seed and inspect; setUp fetches it again for every test,
     * right after the fresh install.
     */
    private StandInServer server;

    /**
     * Runs before every test so no plan, member or preference left by one test can leak into the
     * next.
     */
    @Before
    public void setUp() throws Exception {
        AppStart.freshInstall();
        server = AppStart.server();
    }

    /** A plan of owner in the stand-in, as another device made it. */
    private long plan(String owner, String title, String... props) {
        // The id comes from the server, so plans made later in a test get later ids;
        // squarePagesNewestFirst relies on this order for newest first.
        long id = server.nextId();
        JsonObject p = new JsonObject();
        p.addProperty("planid", id);
        p.addProperty("userid", owner);
        p.addProperty("title", title);
        p.addProperty("starttime", "2026-01-01");
        p.addProperty("endtime", "2026-12-31");
        // The extra props are read as key, value pairs; a trailing key with no value is dropped
        // because i + 1 must stay inside the array. For example, ("chargeType", "1",
        // "amountMoney", "12") adds two properties.
        for (int i = 0; i + 1 < props.length; i += 2) {
            p.addProperty(props[i], props[i + 1]);
        }
        // The row is keyed by the id as a string, the same key the tests later use with
        // get(String.valueOf(planId)).
        server.table("plans").put(String.valueOf(id), p);
        return id;
    }

    /**
     * Throws ClassCastException if the view is not a RecyclerView or its adapter is not a
     * BaseQuickAdapter.
     */
    private static BaseQuickAdapter<?, ?> list(View root, int id) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) root.findViewById(id)).getAdapter();
    }

    /**
     * Assumes the latest dialog is a MaterialDialog, then idles so the work behind the confirm
     * finishes before the caller asserts.
     */
    private static void positive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppStart.idle();
    }

    /** Row pos of the list id, laid out. */
    private static View row(View root, int id, int pos) {
        // A RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at a fixed 1000 by 4000 px first.
        RecyclerView list = root.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        // Returns null for a position that has no view holder after this layout, so a row that is
        // off the laid-out area fails here with a NullPointerException.
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The plan's detail, opened by its id, then the screen its menu item starts. */
    private static <T extends android.app.Activity> T fromDetail(HomeMainActivity home, long planId, int item, Class<T> type) {
        // The plan is opened by id alone, so the detail must load the plan from the server rather
        // than from extras.
        MyPlanDetailActivity2 detail = detail(home, planId);
        shadowOf(detail).clickMenuItem(item);
        return AppStart.next(detail, type);
    }

    private static MyPlanDetailActivity2 detail(HomeMainActivity home, long planId) {
        // Only the plan id is given; both other arguments are null.
        Navigator.openMyPlanDetailByIds(home, planId, null, null);
        return AppStart.next(home, MyPlanDetailActivity2.class);
    }

    /** The titles the detail's menu shows. */
    private static List<String> menu(MyPlanDetailActivity2 detail) {
        // A PopupMenu supplies an empty Menu to fill, so the detail's own create and prepare
        // callbacks can be run on it.
        Menu menu = new PopupMenu(detail, detail.getWindow().getDecorView()).getMenu();
        // Create then prepare, in this order: onPrepareOptionsMenu sets which items are visible,
        // and that depends on the plan's state.
        detail.onCreateOptionsMenu(menu);
        detail.onPrepareOptionsMenu(menu);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) shown.add(menu.getItem(i).getTitle().toString());
        }
        return shown;
    }

    private static SquarePlanFragment square(HomeMainActivity home) {
        // The square list sits two levels deep: the activity holds MainTabFragment, and its child
        // fragment manager holds SquarePlanFragment.
        MainTabFragment tab = fragment(home.getSupportFragmentManager().getFragments(), MainTabFragment.class);
        return fragment(tab.getChildFragmentManager().getFragments(), SquarePlanFragment.class);
    }

    private static <T extends Fragment> T fragment(java.util.List<Fragment> fragments, Class<T> type) {
        // findFirst().get() throws NoSuchElementException when no fragment of the type is
        // attached.
        return type.cast(fragments.stream().filter(type::isInstance).findFirst().get());
    }

    @Test
    public void squarePagesNewestFirst() throws Exception {
        // Twelve plans go into the square and a thirteenth does not. Only the twelve should ever
        // be listed, newest (highest id) first.
        server.addUser("ps_sq_owner", "pw");
        for (int i = 1; i <= 12; i++) {
            plan("ps_sq_owner", "square " + i, "inSquare", "1");
        }
        plan("ps_sq_owner", "not in square");
        HomeMainActivity home = AppStart.home("ps_square");
        SquarePlanFragment square = square(home);
        BaseQuickAdapter<?, ?> adapter = list(square.getView(), R.id.plan_recycler);
        // The first page holds 10 of the 12, starting with the last one created.
        assertEquals(10, adapter.getData().size());
        assertEquals("square 12", ((PlanDetail) adapter.getData().get(0)).getTitle());
        square.onLoadMore();
        AppStart.idle();
        // Loading more brings the remaining 2, so 12 in all. The last row is the first plan
        // created, and the plan outside the square never shows.
        assertEquals(12, adapter.getData().size());
        assertEquals("square 1", ((PlanDetail) adapter.getData().get(11)).getTitle());
    }

    @Test
    public void ownerPutsAPlanInTheSquareAndTakesItOut() throws Exception {
        long planId = plan("ps_sq_me", "my square plan");
        HomeMainActivity home = AppStart.home("ps_sq_me");
        MyPlanDetailActivity2 detail = detail(home, planId);
        // The owner sees the square and end-date items but not the join item.
        assertTrue(menu(detail).containsAll(Arrays.asList("放入广场", "修改结束日期")));
        assertFalse(menu(detail).contains("申请加入"));
        shadowOf(detail).clickMenuItem(R.id.plan_detail_square);
        AppStart.idle();
        // After the toggle, the menu offers the opposite action.
        assertTrue(menu(detail).contains("移出广场"));

        // another user finds it in the square, newest first, and opens it from there
        HomeMainActivity other = AppStart.home("ps_sq_viewer");
        SquarePlanFragment square = square(other);
        assertEquals("my square plan", ((PlanDetail) list(square.getView(), R.id.plan_recycler).getData().get(0)).getTitle());
        row(square.getView(), R.id.plan_recycler, 0).performClick();
        // A non-member sees exactly these three items in this order; List.of equality checks both
        // the set and the order.
        assertEquals(List.of("计划成员", "监督人", "举报"), menu(AppStart.next(other, MyPlanDetailActivity2.class)));

        // the owner takes it out again
        home = AppStart.home("ps_sq_me");
        detail = detail(home, planId);
        shadowOf(detail).clickMenuItem(R.id.plan_detail_square);
        AppStart.idle();
        // Taking the plan out writes inSquare 0 on the server row, not just a change in the menu.
        assertEquals(0, server.table("plans").get(String.valueOf(planId)).get("inSquare").getAsInt());
    }

    @Test
    public void askToJoinThenLeave() throws Exception {
        server.addUser("ps_j_owner", "pw");
        // The multipleMember prop is set on this plan, and the asker is offered the join item for
        // it.
        long planId = plan("ps_j_owner", "open plan", "multipleMember", "1");
        MyPlanDetailActivity2 detail = detail(AppStart.home("ps_j_asker"), planId);
        // A user who is not yet a member is not offered the exit item.
        assertFalse(menu(detail).contains("退出计划"));
        shadowOf(detail).clickMenuItem(R.id.plan_detail_join);
        AppStart.idle();

        // the owner is told by push, opens the requests and agrees
        HomeMainActivity owner = AppStart.home("ps_j_owner");
        // A push broadcast of type 19 makes the owner's plan list show the request banner that is
        // clicked next.
        owner.sendBroadcast(new Intent(MessageKeys.PUSH_ACTION)
                .putExtra(IntentExtras.pushMsgData, "{\"pushtype\":\"0\",\"content\":{\"msgtype\":\"19\"}}"));
        AppStart.idle();
        owner.findViewById(R.id.apply_hint).performClick();
        View root = AppStart.next(owner, ApplyEnterPlanMsgActivity.class).getWindow().getDecorView();
        assertEquals("ps_j_asker", ((android.widget.TextView) row(root, R.id.recyclerView, 0).findViewById(R.id.userNameTv)).getText().toString());
        row(root, R.id.recyclerView, 0).findViewById(R.id.accessBt).performClick();
        AppStart.idle();
        // Accepting writes a members row keyed planId/userid.
        assertNotNull(server.table("members").get(planId + "/ps_j_asker"));

        // the member leaves
        detail = detail(AppStart.home("ps_j_asker"), planId);
        assertFalse(menu(detail).contains("申请加入"));
        // Leaving deletes that row, and the menu offers joining again.
        shadowOf(detail).clickMenuItem(R.id.plan_detail_exit);
        AppStart.idle();
        assertNull(server.table("members").get(planId + "/ps_j_asker"));
        assertTrue(menu(detail).contains("申请加入"));
    }

    @Test
    public void joinRequestsApprovedOrRefused() throws Exception {
        server.addUser("ps_req_no", "pw");
        long planId = plan("ps_owner", "team plan");
        // Two pending requests (status -1) are seeded straight into the applies table, keyed
        // planId/userid. Row 0 is refused and row 1 accepted below.
        for (String who : new String[]{"ps_req_no", "ps_req_yes"}) {
            JsonObject apply = new JsonObject();
            apply.addProperty("userid", who);
            apply.addProperty("userName", who);
            apply.addProperty("planid", String.valueOf(planId));
            apply.addProperty("planName", "team plan");
            apply.addProperty("status", -1);
            server.table("applies").put(planId + "/" + who, apply);
        }
        server.addUser("ps_req_yes", "pw");
        HomeMainActivity home = AppStart.home("ps_owner");
        // a join request arrives by push (type 19): the plan list shows its banner
        home.sendBroadcast(new Intent(MessageKeys.PUSH_ACTION)
                .putExtra(IntentExtras.pushMsgData, "{\"pushtype\":\"0\",\"content\":{\"msgtype\":\"19\"}}"));
        AppStart.idle();
        View banner = home.findViewById(R.id.apply_hint);
        assertTrue(banner.isShown());
        banner.performClick();
        ApplyEnterPlanMsgActivity applies = AppStart.next(home, ApplyEnterPlanMsgActivity.class);
        View root = applies.getWindow().getDecorView();
        assertEquals(2, list(root, R.id.recyclerView).getData().size());
        row(root, R.id.recyclerView, 0).findViewById(R.id.statusText).performClick();
        AppStart.idle();
        // Row 1's accept button adds ps_req_yes as a member. ps_req_no gets no members row.
        row(root, R.id.recyclerView, 1).findViewById(R.id.accessBt).performClick();
        AppStart.idle();
        assertEquals("已拒绝", ((android.widget.TextView) row(root, R.id.recyclerView, 0).findViewById(R.id.statusText)).getText().toString());
        assertNull(server.table("members").get(planId + "/ps_req_no"));
        assertNotNull(server.table("members").get(planId + "/ps_req_yes"));

        // the new member finds the plan among the plans they joined
        HomeMainActivity member = AppStart.home("ps_req_yes");
        // the plan list's own button, under the list
        ViewGroup planList = (ViewGroup) member.findViewById(R.id.plan_recyclerview).getParent();
        // The join_plan button is found among the siblings of the plan list and clicked by id,
        // since it sits under the list rather than inside it.
        for (int i = 0; i < planList.getChildCount(); i++) {
            if (planList.getChildAt(i).getId() == R.id.join_plan) planList.getChildAt(i).performClick();
        }
        JoinPlanActivity joined = AppStart.next(member, JoinPlanActivity.class);
        BaseQuickAdapter<?, ?> plans = list(joined.getWindow().getDecorView(), R.id.recycler);
        // The new member's joined list holds just the one plan they were accepted to.
        assertEquals(1, plans.getData().size());
        assertEquals("team plan", ((PlanDetail) plans.getData().get(0)).getTitle());
    }

    @Test
    public void onlyTheOwnerKicksOut() throws Exception {
        server.addUser("ps_k_a", "pw");
        server.addUser("ps_k_b", "pw");
        server.addUser("ps_k_owner", "pw");
        long planId = plan("ps_k_owner", "kick plan");
        // Two members are seeded besides the owner, so the members screen lists 3 rows.
        for (String who : new String[]{"ps_k_a", "ps_k_b"}) {
            JsonObject m = new JsonObject();
            m.addProperty("planid", planId);
            m.addProperty("userid", who);
            server.table("members").put(planId + "/" + who, m);
        }
        // a member sees no kick-out button
        HomeMainActivity home = AppStart.home("ps_k_a");
        PlanMembersActivity members = fromDetail(home, planId, R.id.plan_detail_members, PlanMembersActivity.class);
        View root = members.getWindow().getDecorView();
        assertEquals(3, list(root, R.id.recyclerview).getData().size());
        // Seen by member ps_k_a, the row at position 2 shows no kick-out button.
        assertFalse(row(root, R.id.recyclerview, 2).findViewById(R.id.tv_kickout).getVisibility() == View.VISIBLE);

        home = AppStart.home("ps_k_owner");
        members = fromDetail(home, planId, R.id.plan_detail_members, PlanMembersActivity.class);
        root = members.getWindow().getDecorView();
        // For the owner, row 0 has no kick-out button, while row 2 can be kicked out.
        assertFalse(row(root, R.id.recyclerview, 0).findViewById(R.id.tv_kickout).getVisibility() == View.VISIBLE);
        // Kicking needs a confirm dialog. positive() confirms it, the list drops from 3 to 2 rows,
        // and only ps_k_b's members row is removed.
        row(root, R.id.recyclerview, 2).findViewById(R.id.tv_kickout).performClick();
        positive();
        assertEquals(2, list(root, R.id.recyclerview).getData().size());
        assertNull(server.table("members").get(planId + "/ps_k_b"));
        assertNotNull(server.table("members").get(planId + "/ps_k_a"));
    }

    @Test
    public void supervisedPlansAndSupervisors() throws Exception {
        long planId = plan("ps_sv_owner", "watched plan");
        JsonObject v = new JsonObject();
        v.addProperty("planid", planId);
        v.addProperty("userid", "ps_sv");
        v.addProperty("username", "ps_sv");
        // The supervision row ties user ps_sv to the plan as supervisor, keyed planId/userid like
        // the other link tables.
        server.table("supervisions").put(planId + "/ps_sv", v);
        // the first login's sync keeps the supervised plans locally
        app.util.AppPrefs.setFirstLoginOpenMain(true);
        HomeMainActivity home = AppStart.home("ps_sv");
        assertNotNull(new SupervisionPlanDao(home).queryByPlanId(planId));
        // The user_item_phone item opens the list of plans this user supervises.
        home.findViewById(R.id.user_item_phone).performClick();
        PersonSupervisePlanActivity supervised = AppStart.next(home, PersonSupervisePlanActivity.class);
        BaseQuickAdapter<?, ?> plans = list(supervised.getWindow().getDecorView(), R.id.recyclerView);
        assertEquals("watched plan", ((PlanDetail) plans.getData().get(0)).getTitle());

        // From the plan's detail, the supervision item lists its supervisors; the one seeded row
        // gives 1.
        SupervisionListActivity supervisors = fromDetail(home, planId, R.id.plan_detail_supervision, SupervisionListActivity.class);
        BaseQuickAdapter<?, ?> users = list(supervisors.getWindow().getDecorView(), R.id.recycler_view);
        assertEquals(1, users.getData().size());
    }

    @Test
    public void buyFromTheDetailWithBalanceOrCoins() throws Exception {
        server.addUser("ps_seller", "pw");
        // A plan priced in money (12) and one priced in coins (50), both with chargeType 1.
        long byMoney = plan("ps_seller", "money plan", "chargeType", "1", "amountMoney", "12");
        long byCoins = plan("ps_seller", "coin plan", "chargeType", "1", "amountCoin", "50");
        HomeMainActivity home = AppStart.home("ps_buyer");
        JsonObject buyer = server.users.get("ps_buyer");
        // The buyer's balance is set on the server's user object after login; the payment reads it
        // from there.
        buyer.addProperty("balance", 5.0);

        // too little balance: refused, nothing moves
        ConfirmPlanOrderActivity order = fromDetail(home, byMoney, R.id.plan_detail_buy, ConfirmPlanOrderActivity.class);
        order.findViewById(R.id.payButton).performClick();
        // The first confirm asks to pay. With 5 against a price of 12, a second dialog then shows
        // the shortfall text, and no balance or order changes.
        positive();
        assertEquals("你的余额不足,是否立即前往充值!", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertEquals(5.0, buyer.get("balance").getAsDouble(), 0);
        assertTrue(server.table("planOrders").isEmpty() || !server.table("planOrders").containsKey(byMoney + "/ps_buyer"));

        // With 20 the purchase goes through: 20 - 12 leaves 8 for the buyer, the seller's balance
        // reads 12, and the order screen finishes.
        buyer.addProperty("balance", 20.0);
        order.findViewById(R.id.payButton).performClick();
        positive();
        assertTrue(order.isFinishing());
        assertEquals(8.0, buyer.get("balance").getAsDouble(), 0);
        assertEquals(12.0, server.users.get("ps_seller").get("balance").getAsDouble(), 0);

        // coins: the count Mine read decides (none: the way to get coins), the stand-in checks and moves them
        app.util.AppPrefs.setMyCoinNum(0);
        ConfirmCoinPlanOrderActivity coinOrder = fromDetail(home, byCoins, R.id.plan_detail_buy_coin, ConfirmCoinPlanOrderActivity.class);
        coinOrder.findViewById(R.id.payButton).performClick();
        positive();
        positive();
        AppStart.next(coinOrder, MyGoldCoinActivity.class);
        // The server user and AppPrefs are both set to 60: the prefs value lets the screen go
        // ahead, and the server deducts 50, leaving 10.
        buyer.addProperty("goldCoin", 60);
        app.util.AppPrefs.setMyCoinNum(60);
        coinOrder.findViewById(R.id.payButton).performClick();
        positive();
        assertTrue(coinOrder.isFinishing());
        assertEquals(10, buyer.get("goldCoin").getAsLong());

        // both are among the plans bought (Mine tab)
        home.findViewById(R.id.user_item_buy_long_plan).performClick();
        MyBuyPlanActivity bought = AppStart.next(home, MyBuyPlanActivity.class);
        // Both purchases, by money and by coins, show in the bought list.
        assertEquals(2, list(bought.getWindow().getDecorView(), R.id.recycler).getData().size());
        // Once bought, the detail no longer offers the balance purchase item.
        assertFalse(menu(detail(home, byMoney)).contains("余额购买"));
    }

    @Test
    public void reportACopiedPlan() throws Exception {
        long copy = plan("ps_copier", "copied plan");
        long origin = plan("ps_author", "ps original plan");
        HomeMainActivity home = AppStart.home("ps_reporter");
        ReportActivity report = fromDetail(home, copy, R.id.plan_detail_report, ReportActivity.class);
        report.findViewById(R.id.lay_content_report).performClick();
        ReportContentActivity form = AppStart.next(report, ReportContentActivity.class);
        ((EditText) form.findViewById(R.id.et_op_content)).setText("copied from mine");
        // Submitting with no original plan picked is refused with a toast, before any request is
        // sent.
        form.findViewById(R.id.tv_submit).performClick();
        assertEquals("原计划或者原文地址不能为空", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.tv_add_plan).performClick();
        // The add-plan button starts SelectPlanActivity for a result; the test builds that
        // activity itself from the same intent.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        SelectPlanActivity select = Robolectric.buildActivity(SelectPlanActivity.class, pick).setup().get();
        ((EditText) select.findViewById(R.id.id_ed_search)).setText("original");
        select.findViewById(R.id.id_tv_search).performClick();
        AppStart.idle();
        // Clicking the first search hit sets the select screen's result, which is handed back to
        // the form by receiveResult.
        row(select.getWindow().getDecorView(), R.id.id_search_recyclerView, 0).performClick();
        shadowOf(form).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        form.findViewById(R.id.tv_submit).performClick();
        AppStart.idle();
        assertTrue(form.isFinishing());
        // The report row is found by the reported plan's id. It must name the picked original and
        // carry report type 2.
        JsonObject row = server.table("planReports").values().stream()
                .filter(r -> r.get("reportPlanid").getAsLong() == copy).findFirst().get();
        assertEquals(origin, row.get("originPlanid").getAsLong());
        assertEquals(2, row.get("reportType").getAsInt());
    }
}

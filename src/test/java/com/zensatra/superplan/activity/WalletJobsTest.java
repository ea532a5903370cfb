/*
 * Drives the wallet screens reached from Home's profile tab against the server from AppStart. It
 * checks both what the screens show and what the server's users and tables hold afterwards. Each
 * test opens Home for its own user id, reaches a screen through fromProfile or a Navigator call,
 * and waits with AppStart.until for asynchronous results. In the payment tests, a WeChat reply for
 * an order that is not yet marked paid leaves balance and VIP state unchanged. The ledger test
 * writes rows straight into server tables to represent what other devices did.
 */
package com.zensatra.superplan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.honor.LevelIntroduceActivity;
import com.zensatra.superplan.activity.honor.MyGoldCoinActivity;
import com.zensatra.superplan.activity.honor.MyLevelActivity;
import com.zensatra.superplan.activity.plan.RewardMyListActivity;
import com.zensatra.superplan.activity.plan.WithDrawActivity;
import com.zensatra.superplan.activity.plan.WithDrawDetailActivity;
import com.zensatra.superplan.activity.user.MyWalletActivity;
import com.zensatra.superplan.bean.model.TradeRecord;
import com.zensatra.superplan.activity.user.MyWalletDetailActivity;
import com.zensatra.superplan.netdao.NetNoteDao;
import com.zensatra.superplan.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.wallet.RechargeHistoryFragment;
import app.ui.wallet.TradeRecordFragment;
import app.ui.wallet.WithdrawListFragment;
import app.util.AppPrefs;
import app.util.Navigator;
import standin.StandInServer;

/** The wallet jobs from the profile tab: VIP, top-up, ledger, withdrawals, level, coins. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    /**
     * Server returned by AppStart; the tests read and write its users and tables directly.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.server();
        // Runs before every test. Each test uses its own user ids, so server rows left by one test
        // do not match another test's filters.
        AppStart.freshInstall();
    }

    /** Home → profile tab → the row with this id, and the screen it opens. */
    private static <T extends Activity> T fromProfile(HomeMainActivity home, int row, Class<T> type) {
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(4).performClick();
        // Index 4 inside the tab layout's first child is the profile tab; idling lets the switch
        // finish before the row in that tab is clicked.
        AppStart.idle();
        home.findViewById(row).performClick();
        return AppStart.next(home, type);
    }

    private JsonObject orderOf(String userid) {
        // reduce keeps the last matching order in the order the table's values come, and a null
        // result means no order exists yet, which the until checks rely on.
        return server.table("orders").values().stream().filter(o -> userid.equals(o.get("userid").getAsString())).reduce((a, b) -> b).orElse(null);
    }

    private static void wechatPaid(Activity from) {
        // A successful WeChat pay response, passed to WXPayEntryActivity through AppStart. Whether
        // it counts depends on the server order's paid flag, as the tests show.
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        AppStart.wechatReplies(from, resp, WXPayEntryActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void buyVipStaysUnpaidUntilTheOrderIsPaid() throws Exception {
        RechargeVipActivity vip = fromProfile(AppStart.home("vip1"), R.id.user_item_vip, RechargeVipActivity.class);
        RecyclerView options = vip.findViewById(R.id.recharge_list);
        AppStart.until(() -> options.getAdapter().getItemCount() == 3);
        assertEquals("你还不是会员", text(vip, R.id.expir_text));
        // Paying before the agreement is checked opens a MaterialDialog. Its positive button ticks
        // the checkbox and lets the order be created.
        vip.findViewById(R.id.pay_btn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(((CheckBox) vip.findViewById(R.id.agreement_check)).isChecked());
        AppStart.until(() -> orderOf("vip1") != null);
        // The reply arrives while the order is unpaid, so the order ends with tradeStatus 0.
        // Neither the local VIP flag nor the server user's vip field changes.
        wechatPaid(vip);
        AppStart.until(() -> orderOf("vip1").get("tradeStatus").getAsInt() == 0);
        assertFalse(AppPrefs.isVip());
        assertEquals(0, server.users.get("vip1").get("vip").getAsInt());
        ((RadioButton) vip.findViewById(R.id.alipay_radio)).setChecked(true);
        // Keeps the WeChat order's number before paying with Alipay; the new order gets a
        // different number, and the until waits for that change.
        String wechatOrder = orderOf("vip1").get("outTradeNo").getAsString();
        vip.findViewById(R.id.pay_btn).performClick();
        AppStart.until(() -> !wechatOrder.equals(orderOf("vip1").get("outTradeNo").getAsString()));
        assertEquals("支付宝", orderOf("vip1").get("payChannel").getAsString());
        assertEquals(0, server.users.get("vip1").get("vip").getAsInt());
        // the test's own call: WeChat's order is paid, then WeChat's reply is verified
        server.table("orders").get(wechatOrder).addProperty("paid", true);
        // Marking the earlier WeChat order paid and replying again makes the user a VIP, even
        // though the latest order is the Alipay one. The expiry text and stored end time then
        // match the server's vipendtime.
        wechatPaid(vip);
        AppStart.until(() -> text(vip, R.id.expir_text).startsWith("会员到期日期:"));
        assertTrue(AppPrefs.isVip());
        assertEquals(server.users.get("vip1").get("vipendtime").getAsString(), AppPrefs.getVipEndtime());
        vip.findViewById(R.id.share_btn).performClick();
        assertEquals("你已经是会员用户了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void topUpShowsTheBalanceTheServerKeeps() throws Exception {
        MyWalletActivity wallet = fromProfile(AppStart.home("top1"), R.id.user_item_my_gold_coin, MyWalletActivity.class);
        RecyclerView amounts = wallet.findViewById(R.id.rechargelist);
        AppStart.until(() -> amounts.getAdapter().getItemCount() == 3);
        assertEquals("0.00", text(wallet, R.id.mywallet_balance));
        wallet.findViewById(R.id.mywallet_topup_btn).performClick();
        AppStart.until(() -> orderOf("top1") != null);
        JsonObject order = orderOf("top1");
        assertEquals(1, order.get("payType").getAsInt());
        wechatPaid(wallet);
        // The first reply comes before the order is paid, so tradeStatus becomes 0 and the shown
        // balance stays 0.00.
        AppStart.until(() -> order.get("tradeStatus").getAsInt() == 0);
        assertEquals("0.00", text(wallet, R.id.mywallet_balance));
        // This is the same JsonObject the orders table holds, so setting paid lets the second
        // reply credit it: the screen shows 6.00 and the server balance is 6.0.
        order.addProperty("paid", true);
        wechatPaid(wallet);
        AppStart.until(() -> "6.00".equals(text(wallet, R.id.mywallet_balance)));
        assertEquals(6.0, server.users.get("top1").get("balance").getAsDouble(), 0);
    }

    /**
     * Finds an attached page fragment by class and, when it has arguments, by detailType; a
     * fragment without arguments matches any detailType. It fails with the class's simple name
     * when none matches, and the fragment's view must already exist.
     */
    private static RecyclerView ledger(MyWalletDetailActivity detail, Class<?> type, int detailType) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && (f.getArguments() == null || f.getArguments().getInt("detailType") == detailType)) {
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static int rows(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    @Test
    public void theLedgerShowsSpendingTopUpsIncomeAndWithdrawals() throws Exception {
        server.addUser("seller1", "pw");
        JsonObject note = new JsonObject();
        note.addProperty("noteId", "n-led1");
        note.addProperty("noteTitle", "Paid note");
        note.addProperty("userId", "seller1");
        note.addProperty("notePrice", 10.0);
        server.table("notes").put("n-led1", note);
        MyWalletActivity wallet = fromProfile(AppStart.home("led1"), R.id.user_item_my_gold_coin, MyWalletActivity.class);
        // Balance is set to 30 after Home has loaded. Buying the 10.0 note leaves the buyer 20 and
        // gives the seller 7, a 70% share of the price.
        server.users.get("led1").addProperty("balance", 30.0);
        NetNoteDao.payNote(wallet, "n-led1", null);
        AppStart.until(() -> server.users.get("seller1").get("balance").getAsDouble() == 7.0);
        assertEquals(20.0, server.users.get("led1").get("balance").getAsDouble(), 0);
        // what other devices did: someone bought led1's note, an earlier top-up, a withdrawal
        JsonObject sale = new JsonObject();
        // A sale of led1's own note: amount 20 with income 14, the same 70% share as the purchase
        // above.
        sale.addProperty("noteTitle", "My note");
        sale.addProperty("noteUserId", "led1");
        sale.addProperty("userId", "seller1");
        sale.addProperty("amount", 20.0);
        sale.addProperty("income", 14.0);
        server.table("trades").put(String.valueOf(server.nextId()), sale);
        JsonObject topUp = new JsonObject();
        topUp.addProperty("userid", "led1");
        topUp.addProperty("tradeStatus", 1);
        topUp.addProperty("totalAmount", 30.0);
        server.table("orders").put("T-led1", topUp);
        JsonObject drawn = new JsonObject();
        drawn.addProperty("withDrawId", 77);
        drawn.addProperty("userid", "led1");
        drawn.addProperty("withdrawAmount", 12.0);
        drawn.addProperty("status", 1);
        server.table("withdrawals").put("77", drawn);
        wallet.findViewById(R.id.mywallet_detail_btn).performClick();
        MyWalletDetailActivity detail = AppStart.next(wallet, MyWalletDetailActivity.class);
        // Waits until each of the four pages holds exactly one row: TradeRecordFragment with
        // detailType 0 and 1, the recharge history and the withdrawal list.
        AppStart.until(() -> rows(ledger(detail, TradeRecordFragment.class, 0)) == 1 && rows(ledger(detail, TradeRecordFragment.class, 1)) == 1
                && rows(ledger(detail, RechargeHistoryFragment.class, 0)) == 1 && rows(ledger(detail, WithdrawListFragment.class, 0)) == 1);
        // detailType 0 shows the 10.0 spent, and detailType 1 shows the 14.0 income, not the sale
        // amount of 20.
        assertEquals(10.0, ((TradeRecord) item(ledger(detail, TradeRecordFragment.class, 0))).getAmount(), 0);
        assertEquals(14.0, ((TradeRecord) item(ledger(detail, TradeRecordFragment.class, 1))).getAmount(), 0);
        shadowOf(detail).clickMenuItem(R.id.mywalletdetail_help);
        // The help dialog names the 3:7 split behind the 7-of-10 and 14-of-20 figures.
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains("3:7"));
    }

    private static Object item(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(0);
    }

    @Test
    public void withdrawIncomeWithinTheLimits() throws Exception {
        HomeMainActivity home = AppStart.home("draw1");
        // Balance is set on the server after Home loads; the wallet is checked only once it shows
        // 50.00.
        server.users.get("draw1").addProperty("balance", 50.0);
        MyWalletActivity wallet = fromProfile(home, R.id.user_item_my_gold_coin, MyWalletActivity.class);
        AppStart.until(() -> "50.00".equals(text(wallet, R.id.mywallet_balance)));
        wallet.findViewById(R.id.mywallet_withdraw_btn).performClick();
        WithDrawActivity draw = AppStart.next(wallet, WithDrawActivity.class);
        ((EditText) draw.findViewById(R.id.id_ed_alipay_account)).setText("draw1@example.com");
        ((EditText) draw.findViewById(R.id.id_ed_name)).setText("Draw One");
        // Each pair is an amount and the toast it must produce: empty, 5 (below the 10 minimum), a
        // lone dot (which gets the same toast as 5), and 60 (above the 50 balance). The next check
        // shows none of them created a withdrawal row.
        String[][] refused = {{"", "请填写要提现的金额"}, {"5", "提现的金额最少10元"}, {".", "提现的金额最少10元"}, {"60", "提现金额超过余额"}};
        for (String[] r : refused) {
            ((EditText) draw.findViewById(R.id.id_ed_amount)).setText(r[0]);
            draw.findViewById(R.id.id_btn_commint).performClick();
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(server.table("withdrawals").values().stream().noneMatch(w -> "draw1".equals(w.get("userid").getAsString())));
        ((EditText) draw.findViewById(R.id.id_ed_amount)).setText("20");
        // Typing 20 updates the fee line to 19.60, which is 20 less 0.40, a 2% charge.
        assertEquals("19.60 元", text(draw, R.id.id_tv_fee));
        draw.findViewById(R.id.id_btn_commint).performClick();
        // The confirmation dialog appears asynchronously, so the wait checks both its type and
        // that it is showing, rather than taking any earlier dialog.
        AppStart.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(draw.isFinishing());
        // Back in the wallet, the balance falls from 50.00 to 30.00, and the server holds a
        // withdrawal of 20 for draw1.
        AppStart.until(() -> "30.00".equals(text(wallet, R.id.mywallet_balance)));
        assertEquals(20.0, server.table("withdrawals").values().stream().filter(w -> "draw1".equals(w.get("userid").getAsString()))
                .findFirst().get().get("withdrawAmount").getAsDouble(), 0);
    }

    @Test
    public void viewOneWithdrawal() throws Exception {
        MyWalletActivity wallet = fromProfile(AppStart.home("draw2"), R.id.user_item_my_gold_coin, MyWalletActivity.class);
        // The row is added after the wallet opened, so the detail screen's own request must find
        // it. Status 0 maps to the status text checked below.
        JsonObject drawn = new JsonObject();
        drawn.addProperty("withDrawId", 88);
        drawn.addProperty("userid", "draw2");
        drawn.addProperty("withdrawAmount", 15.0);
        drawn.addProperty("zfbAccount", "draw2@example.com");
        drawn.addProperty("status", 0);
        server.table("withdrawals").put("88", drawn);
        wallet.findViewById(R.id.mywallet_detail_btn).performClick();
        MyWalletDetailActivity detail = AppStart.next(wallet, MyWalletDetailActivity.class);
        RecyclerView list = ledger(detail, WithdrawListFragment.class, 0);
        // The wait needs both the row in the data and a bound view holder, because the click below
        // uses the item view.
        AppStart.until(() -> rows(list) == 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        WithDrawDetailActivity one = AppStart.next(detail, WithDrawDetailActivity.class);
        AppStart.until(() -> "15.00".equals(text(one, R.id.amountText)));
        assertEquals("draw2@example.com", text(one, R.id.zfbAccountText));
        assertEquals("未完成，等待打款中", text(one, R.id.statusText));
    }

    @Test
    public void myLevelFollowsMyExperience() throws Exception {
        HomeMainActivity home = AppStart.home("lvl1");
        // Experience 350 gives Lv.3 with 250 still needed, so in this setup the next level starts
        // at 600.
        server.users.get("lvl1").addProperty("epvalue", 350);
        MyLevelActivity level = fromProfile(home, R.id.user_item_my_level_coin, MyLevelActivity.class);
        AppStart.until(() -> "Lv.3".equals(text(level, R.id.level_text)));
        assertEquals("当前经验值 350", text(level, R.id.experience));
        assertEquals("到达下一等级还需 250 经验", text(level, R.id.tv_43));
        level.findViewById(R.id.relative_layout_3).performClick();
        AppStart.next(level, LevelIntroduceActivity.class);
    }

    @Test
    public void goldCoinsAndTheRewardsIReceived() throws Exception {
        HomeMainActivity home = AppStart.home("coin1");
        server.addUser("fan1", "pw");
        // A reward of 5 coins from fan1 to coin1 is written straight into the rewards table, and
        // coin1's goldCoin is set to 5.
        server.users.get("fan1").addProperty("goldCoin", 20);
        JsonObject reward = new JsonObject();
        reward.addProperty("userid", "fan1");
        reward.addProperty("userName", "Fan One");
        reward.addProperty("tarUserId", "coin1");
        reward.addProperty("coinNum", 5);
        server.table("rewards").put(String.valueOf(server.nextId()), reward);
        server.users.get("coin1").addProperty("goldCoin", 5);
        // the code's one route here is the coin order screen's: Navigator.openMyGoldCoin
        Navigator.openMyGoldCoin(home);
        MyGoldCoinActivity coins = AppStart.next(home, MyGoldCoinActivity.class);
        AppStart.until(() -> "5".equals(text(coins, R.id.tv_40)));
        // This row opens the list of rewards received; its one row shows fan1's 5 coins with a
        // plus sign.
        coins.findViewById(R.id.text_view_13).performClick();
        RewardMyListActivity rewards = AppStart.next(coins, RewardMyListActivity.class);
        RecyclerView list = rewards.findViewById(R.id.id_recyclerView);
        AppStart.until(() -> rows(list) == 1 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("+5金币", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_tv_coinnum)).getText().toString());
    }
}

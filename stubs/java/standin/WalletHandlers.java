// Part of the stand-in for the app's own server (see StandInServer): the wallet. It keeps the pay
// orders ("orders"), note trades ("trades"), coin rewards ("rewards") and withdrawals
// ("withdrawals"); balances, coins and VIP are fields of the user rows. Billing answers unpaid: a
// prepay makes an order that no WeChat or Alipay here ever pays; only a test may set its "paid".
package standin;

import static standin.AccountHandlers.NEED_LOGIN;
import static standin.AccountHandlers.str;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/** RechargeApi, TradeApi, RewardApi and WithdrawApi. */
class WalletHandlers {
    /** Recharge options: {amountId, amount, VIP months}; rechargeType/payType 0 = VIP, 1 = wallet. */
    static final int[][] VIP_OPTIONS = {{1, 18, 1}, {2, 45, 3}, {3, 128, 12}};
    static final int[][] WALLET_OPTIONS = {{11, 6, 0}, {12, 30, 0}, {13, 98, 0}};
    /** A seller keeps 7 tenths of a sale, the platform 3 (MyWalletDetailActivity's 3:7). */
    static final double SELLER_SHARE = 0.7;

    static void register(StandInServer s) {
        s.on("recharge", "findRechargeList", c -> {
            JsonArray list = new JsonArray();
            for (int[] it : c.num("rechargeType", 0) == 0 ? VIP_OPTIONS : WALLET_OPTIONS) {
                list.add(option(it, c.num("rechargeType", 0) == 0));
            }
            return ok("rechargeBeanList", list, "showShareBtn", true);
        });
        s.on("recharge", "wxPrePay", c -> {
            JsonObject order = newOrder(s, c, "微信支付");
            if (order == null) return fail(c.user == null ? NEED_LOGIN : "充值项不存在");
            JsonObject bean = new JsonObject();
            bean.addProperty("appid", "standin-app");
            bean.addProperty("partnerid", "standin-partner");
            bean.addProperty("prepayid", "wx" + str(order, "outTradeNo"));
            bean.addProperty("outTradeNo", str(order, "outTradeNo"));
            return ok("prePayBean", bean);
        });
        s.on("recharge", "aliPrePay", c -> {
            JsonObject order = newOrder(s, c, "支付宝");
            if (order == null) return fail(c.user == null ? NEED_LOGIN : "充值项不存在");
            return ok("orderInfo", "out_trade_no=" + str(order, "outTradeNo") + "&total_amount=" + order.get("totalAmount"),
                    "outTradeNo", str(order, "outTradeNo"));
        });
        s.on("recharge", "verifyWxPay", c -> verify(s, c));
        s.on("recharge", "verifyaliPay", c -> verify(s, c));

        s.on("trade", "findBalance", c -> c.user == null ? fail(NEED_LOGIN) : ok("balance", c.user.get("balance").getAsDouble()));
        s.on("trade", "findRechargeDetail", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            String me = str(c.user, "userid");
            return ok("rechargeList", page(s.table("orders"), o -> me.equals(str(o, "userid")) && o.get("tradeStatus").getAsInt() == 1,
                    c.num("pageIndex", 1)));
        });
        s.on("trade", "findTradeDetail", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            String me = str(c.user, "userid");
            boolean income = c.num("detailType", 0) == 1;
            List<JsonObject> mine = page(s.table("trades"), t -> me.equals(str(t, income ? "noteUserId" : "userId")), c.num("pageIndex", 1));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : mine) {
                JsonObject row = t.deepCopy();
                row.add("amount", t.get(income ? "income" : "amount"));
                rows.add(row);
            }
            return ok("tradeRecordList", rows);
        });
        // Buying a shared note (a "notes" row with notePrice and owner userId) from the balance.
        s.on("trade", "payNote", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            JsonObject note = s.table("notes").get(String.valueOf(c.str("noteId")));
            if (note == null) return fail("笔记不存在");
            double price = note.has("notePrice") ? note.get("notePrice").getAsDouble() : 0;
            double balance = c.user.get("balance").getAsDouble();
            if (price > balance) return fail("余额不足");
            c.user.addProperty("balance", balance - price);
            JsonObject seller = s.users.get(String.valueOf(str(note, "userId")));
            double income = Math.round(price * SELLER_SHARE * 100) / 100.0;
            if (seller != null) seller.addProperty("balance", seller.get("balance").getAsDouble() + income);
            JsonObject trade = new JsonObject();
            trade.addProperty("noteId", str(note, "noteId"));
            trade.addProperty("noteTitle", str(note, "noteTitle"));
            trade.addProperty("noteUserId", str(note, "userId"));
            trade.addProperty("userId", str(c.user, "userid"));
            trade.addProperty("amount", price);
            trade.addProperty("income", income);
            trade.addProperty("payTime", now());
            s.table("trades").put(String.valueOf(s.nextId()), trade);
            return ok();
        });

        s.on("reward", "rewardPlanunit", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            JsonObject to = s.users.get(String.valueOf(c.str("tarUserId")));
            long coins = c.num("coinNum", 0);
            long mine = c.user.get("goldCoin").getAsLong();
            if (to == null || coins <= 0) return fail("打赏失败");
            if (coins > mine) return fail("金币不足");
            c.user.addProperty("goldCoin", mine - coins);
            to.addProperty("goldCoin", to.get("goldCoin").getAsLong() + coins);
            JsonObject reward = new JsonObject();
            reward.addProperty("planunitid", c.num("planunitId", 0));
            reward.addProperty("userid", str(c.user, "userid"));
            reward.addProperty("userName", str(c.user, "username"));
            reward.addProperty("userIcon", str(c.user, "siconpath"));
            reward.addProperty("toUserid", str(to, "userid"));
            reward.addProperty("coinNum", coins);
            reward.addProperty("createtime", now());
            s.table("rewards").put(String.valueOf(s.nextId()), reward);
            return ok("message", "打赏成功");
        });
        s.on("reward", "findRewardList", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            String me = str(c.user, "userid");
            return ok("rewardList", page(s.table("rewards"), r -> me.equals(str(r, "toUserid")), c.num("pageIndex", 1)));
        });

        s.on("withdraw", "commitWithDraw", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            double amount = c.args.has("withDrawAmount") ? c.args.get("withDrawAmount").getAsDouble() : 0;
            double balance = c.user.get("balance").getAsDouble();
            if (amount < 10) return fail("提现的金额最少10元");
            if (amount > balance) return fail("余额不足");
            c.user.addProperty("balance", balance - amount);
            long id = s.nextId();
            JsonObject bean = new JsonObject();
            bean.addProperty("withDrawId", id);
            bean.addProperty("userid", str(c.user, "userid"));
            bean.addProperty("userName", str(c.user, "username"));
            bean.addProperty("withdrawAmount", amount);
            bean.addProperty("realAmount", Math.round(amount * 98) / 100.0);
            bean.addProperty("zfbAccount", c.str("zfbAccount"));
            bean.addProperty("zfbRealName", c.str("zfbRealName"));
            bean.addProperty("status", 0);
            bean.addProperty("createtime", now());
            s.table("withdrawals").put(String.valueOf(id), bean);
            return ok();
        });
        s.on("withdraw", "findWithDrawById", c -> {
            JsonObject bean = s.table("withdrawals").get(String.valueOf(c.num("withDrawId", 0)));
            return bean == null || c.user == null || !str(c.user, "userid").equals(str(bean, "userid")) ? fail("提现记录不存在") : ok("drawBean", bean);
        });
        s.on("withdraw", "findMyWithDrawList", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            String me = str(c.user, "userid");
            return ok("drawBeans", page(s.table("withdrawals"), w -> me.equals(str(w, "userid")), c.num("pageIndex", 1)));
        });
    }

    static JsonObject option(int[] it, boolean vip) {
        JsonObject bean = new JsonObject();
        bean.addProperty("amountId", it[0]);
        bean.addProperty("amount", it[1]);
        bean.addProperty("months", it[2]);
        bean.addProperty("describetext", vip ? it[2] + "个月会员 ¥" + it[1] : it[1] + "元");
        return bean;
    }

    /** An unpaid order for the caller's chosen option (payType 0 VIP, 1 wallet), or null. */
    static JsonObject newOrder(StandInServer s, StandInServer.Call c, String channel) {
        if (c.user == null) return null;
        boolean vip = c.num("payType", 0) == 0;
        for (int[] it : vip ? VIP_OPTIONS : WALLET_OPTIONS) {
            if (it[0] == c.num("amountId", -1)) {
                JsonObject order = new JsonObject();
                order.addProperty("outTradeNo", "T" + s.nextId());
                order.addProperty("userid", str(c.user, "userid"));
                order.addProperty("payType", vip ? 0 : 1);
                order.addProperty("payTypeDesc", vip ? "会员" : "充值");
                order.addProperty("tradeDesc", option(it, vip).get("describetext").getAsString());
                order.addProperty("totalAmount", it[1]);
                order.addProperty("months", it[2]);
                order.addProperty("vipAmoutId", vip ? it[0] : 0);
                order.addProperty("payChannel", channel);
                order.addProperty("createTime", now());
                order.addProperty("tradeStatus", 0);
                order.addProperty("paid", false);
                s.table("orders").put(str(order, "outTradeNo"), order);
                return order;
            }
        }
        return null;
    }

    /** Credits a paid order once (VIP months or balance); an unpaid one is refused. */
    static JsonObject verify(StandInServer s, StandInServer.Call c) {
        JsonObject order = s.table("orders").get(String.valueOf(c.str("outTradeNo")));
        if (c.user == null) return fail(NEED_LOGIN);
        if (order == null || !str(c.user, "userid").equals(str(order, "userid"))) return fail("订单不存在");
        if (!order.get("paid").getAsBoolean()) return fail("订单未支付");
        if (order.get("tradeStatus").getAsInt() == 0) {
            order.addProperty("tradeStatus", 1);
            if (order.get("payType").getAsInt() == 0) {
                String end = str(c.user, "vipendtime");
                LocalDate from = end != null && c.user.get("vip").getAsInt() == 1 && LocalDate.parse(end).isAfter(LocalDate.now())
                        ? LocalDate.parse(end) : LocalDate.now();
                c.user.addProperty("vip", 1);
                c.user.addProperty("vipendtime", from.plusMonths(order.get("months").getAsInt()).toString());
            } else {
                c.user.addProperty("balance", c.user.get("balance").getAsDouble() + order.get("totalAmount").getAsDouble());
            }
        }
        return ok();
    }

    /** The rows that match, newest first, one 1-based page of 20. */
    static List<JsonObject> page(java.util.Map<String, JsonObject> table, Predicate<JsonObject> mine, long index) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject row : table.values()) if (mine.test(row)) all.add(row);
        Collections.reverse(all);
        int from = (int) Math.min(all.size(), Math.max(0, (index - 1) * 20));
        return all.subList(from, Math.min(all.size(), from + 20));
    }

    static String now() {
        return LocalDateTime.now().toString().replace('T', ' ').substring(0, 19);
    }
}

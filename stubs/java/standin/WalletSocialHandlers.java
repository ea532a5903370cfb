// Part of the stand-in for the app's own server (see StandInServer): wallet and VIP billing.
// Billing answers unpaid: a prepay makes an order, and verifying it fails, since no
// WeChat or Alipay here ever pays one.
package standin;

import static standin.AccountHandlers.NEED_LOGIN;
import static standin.AccountHandlers.str;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** RechargeApi, TradeApi, WithdrawApi, RewardApi. */
class WalletSocialHandlers {
    static final int PAGE = 20;

    static void register(StandInServer s) {
        List<JsonObject> withdraws = new CopyOnWriteArrayList<>();

        s.on("recharge", "findRechargeList", c -> {
            JsonArray list = new JsonArray();
            boolean vip = c.num("rechargeType", 0) == 0;
            int[][] items = vip ? new int[][]{{1, 18, 1}, {2, 45, 3}, {3, 128, 12}} : new int[][]{{11, 6, 0}, {12, 30, 0}, {13, 98, 0}};
            for (int[] it : items) {
                JsonObject bean = new JsonObject();
                bean.addProperty("amountId", it[0]);
                bean.addProperty("amount", it[1]);
                bean.addProperty("months", it[2]);
                bean.addProperty("describetext", vip ? it[2] + "个月会员 ¥" + it[1] : it[1] + "元");
                list.add(bean);
            }
            return ok("rechargeBeanList", list, "showShareBtn", false);
        });
        s.on("recharge", "wxPrePay", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            JsonObject bean = new JsonObject();
            bean.addProperty("appid", "standin-app");
            bean.addProperty("partnerid", "standin-partner");
            bean.addProperty("prepayid", "wx" + System.nanoTime());
            bean.addProperty("outTradeNo", "T" + System.nanoTime());
            return ok("prePayBean", bean);
        });
        s.on("recharge", "aliPrePay", c -> c.user == null ? fail(NEED_LOGIN)
                : ok("orderInfo", "out_trade_no=A" + System.nanoTime(), "outTradeNo", "A" + System.nanoTime()));
        s.on("recharge", "verifyWxPay", c -> fail("订单未支付"));
        s.on("recharge", "verifyaliPay", c -> fail("订单未支付"));

        s.on("trade", "findBalance", c -> c.user == null ? fail(NEED_LOGIN) : ok("balance", c.user.get("balance").getAsDouble()));
        s.on("trade", "findTradeDetail", c -> ok("tradeRecordList", new JsonArray()));
        s.on("trade", "findRechargeDetail", c -> ok("rechargeList", new JsonArray()));
        s.on("reward", "findRewardList", c -> ok("rewardList", new JsonArray()));

        s.on("withdraw", "commitWithDraw", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            double amount = c.args.has("withDrawAmount") ? c.args.get("withDrawAmount").getAsDouble() : 0;
            double balance = c.user.get("balance").getAsDouble();
            if (amount <= 0 || amount > balance) return fail("余额不足");
            c.user.addProperty("balance", balance - amount);
            JsonObject bean = new JsonObject();
            bean.addProperty("withDrawId", withdraws.size() + 1);
            bean.addProperty("userid", str(c.user, "userid"));
            bean.addProperty("withdrawAmount", amount);
            bean.addProperty("zfbAccount", c.str("zfbAccount"));
            bean.addProperty("zfbRealName", c.str("zfbRealName"));
            bean.addProperty("status", 0);
            bean.addProperty("createtime", java.time.LocalDateTime.now().toString().replace('T', ' ').substring(0, 19));
            withdraws.add(bean);
            return ok();
        });
        s.on("withdraw", "findWithDrawById", c -> {
            long id = c.num("withDrawId", 0);
            return id >= 1 && id <= withdraws.size() ? ok("drawBean", withdraws.get((int) id - 1)) : fail("提现记录不存在");
        });
        s.on("withdraw", "findMyWithDrawList", c -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject w : withdraws) if (c.user != null && str(c.user, "userid").equals(str(w, "userid"))) mine.add(0, w);
            return ok("drawBeans", page(mine, c.num("pageIndex", 1)));
        });
    }

    /** One 1-based page of PAGE items. */
    private static List<JsonObject> page(List<JsonObject> all, long index) {
        int from = (int) Math.min(all.size(), Math.max(0, (index - 1) * PAGE));
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }
}

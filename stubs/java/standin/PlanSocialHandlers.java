// Part of the stand-in for the app's own server (see StandInServer): plans with others. It keeps plan
// members ("members": planid, userid), join requests ("applies": PlanApplyBean fields), supervisors
// ("supervisions": SupervisionPlan fields), bought plans ("planOrders") and plan reports ("planReports"),
// and reads the plans ("plans": the square is inSquare 1) and users the other handlers keep.
package standin;

import static standin.AccountHandlers.NEED_LOGIN;
import static standin.AccountHandlers.str;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** The square, joining and leaving, members, supervisors, paying for a plan and reporting one. */
class PlanSocialHandlers {
    static final int PAGE = 10;

    static void register(StandInServer s) {
        Map<String, JsonObject> plans = s.table("plans");
        Map<String, JsonObject> members = s.table("members");
        Map<String, JsonObject> applies = s.table("applies");
        Map<String, JsonObject> orders = s.table("planOrders");

        s.on("plan", "findSquarePlanList", c -> ok("planlist", forCaller(c, members, orders, page(plans, c.num("lastPlanId", 0),
                p -> p.has("inSquare") && p.get("inSquare").getAsInt() == 1))));
        s.on("planGroup", "findJoinPlanList", c -> c.user == null ? fail(NEED_LOGIN)
                : ok("planlist", forCaller(c, members, orders, page(plans, c.num("lastPlanId", 0), p -> members.containsKey(str(p, "planid") + "/" + me(c))))));
        s.on("trade", "findMyBuyPlan", c -> c.user == null ? fail(NEED_LOGIN)
                : ok("planlist", forCaller(c, members, orders, page(plans, 0, p -> orders.containsKey(str(p, "planid") + "/" + me(c))))));
        // A plan found by id also says whether the caller is its member and has bought it.
        StandInServer.Handler find = s.handler("plan", "findPlan");
        s.on("plan", "findPlan", c -> {
            JsonObject reply = find.handle(c).getAsJsonObject();
            if (reply.has("planDetail")) {
                reply.add("planDetail", forCaller(c, members, orders, List.of(reply.getAsJsonObject("planDetail"))).get(0));
            }
            return reply;
        });

        // The owner puts a plan in the square or takes it out.
        s.on("plan", "addSquarePlan", c -> PlanHandlers.change(c, plans, p -> p.addProperty("inSquare", 1)));
        s.on("plan", "removeSquarePlan", c -> PlanHandlers.change(c, plans, p -> p.addProperty("inSquare", 0)));

        // Asking to join another user's plan leaves a request for its owner; a member leaves.
        s.on("plan", "applyEnterPlan", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            JsonObject plan = plans.get(c.str("planId"));
            if (plan == null) return fail("计划不存在");
            String planid = str(plan, "planid");
            if (ownerOf(plans, planid).equals(me(c))) return fail("不能申请加入自己的计划");
            if (members.containsKey(planid + "/" + me(c))) return fail("你已是计划成员");
            JsonObject apply = new JsonObject();
            apply.addProperty("userid", me(c));
            apply.addProperty("userName", str(c.user, "username"));
            apply.addProperty("userIcon", str(c.user, "siconpath"));
            apply.addProperty("applyTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            apply.addProperty("planid", planid);
            apply.addProperty("planName", str(plan, "title"));
            apply.addProperty("status", -1);
            applies.put(planid + "/" + me(c), apply);
            return okMessage("申请已发送");
        });
        s.on("plan", "exitPlan", c -> c.user == null ? fail(NEED_LOGIN)
                : members.remove(c.str("planId") + "/" + me(c)) == null ? fail("你不是计划成员") : okMessage("已退出计划"));

        // Requests to join the caller's plans; dealing with one makes the requester a member or not.
        s.on("plan", "findApplymsgList", c -> c.user == null ? fail(NEED_LOGIN) : ok("planApplyBeans",
                applies.values().stream().filter(a -> ownerOf(plans, str(a, "planid")).equals(me(c))).toArray()));
        s.on("plan", "dealApplymsg", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            String planid = c.str("planId");
            if (!ownerOf(plans, planid).equals(me(c))) return fail("只有计划创建者才能处理申请");
            JsonObject apply = applies.get(planid + "/" + c.str("tarUserId"));
            if (apply == null || apply.get("status").getAsInt() != -1) return fail("申请不存在或已处理");
            int status = (int) c.num("status", 0);
            apply.addProperty("status", status);
            if (status == 1) {
                join(members, planid, c.str("tarUserId"));
            }
            return okMessage(status == 1 ? "已同意" : "已拒绝");
        });

        s.on("plan", "findPlanMembers", c -> {
            String planid = c.str("planId");
            List<JsonObject> users = members.values().stream().filter(m -> planid.equals(str(m, "planid")))
                    .map(m -> s.users.get(str(m, "userid"))).filter(u -> u != null).collect(Collectors.toList());
            JsonObject owner = s.users.get(ownerOf(plans, planid));
            if (owner != null) users.add(0, owner);
            return ok("userList", users.stream().map(AccountHandlers::publicInfo).toArray());
        });
        s.on("plan", "kickoutPlan", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            if (!ownerOf(plans, c.str("planId")).equals(me(c))) return fail("只有计划创建者才能踢人");
            return members.remove(c.str("planId") + "/" + c.str("tarUserId")) == null ? fail("该用户不是计划成员") : okMessage("已踢出");
        });

        // Who supervises a plan, 20 a page from pageIndex 1.
        s.on("supervision", "findPlanSupervisionUsers", c -> {
            String planid = c.str("planId");
            long index = Math.max(1, c.num("pageIndex", 1));
            return ok("supervisePlans", s.table("supervisions").values().stream().filter(v -> planid.equals(str(v, "planid")))
                    .skip((index - 1) * 20).limit(20).toArray());
        });

        // payType 0 pays amountMoney from the balance, 1 pays amountCoin in gold coins; the owner is paid.
        s.on("trade", "payPlan", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            JsonObject plan = plans.get(c.str("planId"));
            if (plan == null) return fail("计划不存在");
            String key = str(plan, "planid") + "/" + me(c);
            if (str(plan, "userid").equals(me(c))) return fail("不能购买自己的计划");
            if (orders.containsKey(key)) return fail("已购买过该计划");
            boolean coins = c.num("payType", 0) == 1;
            String field = coins ? "goldCoin" : "balance";
            double price = plan.has(coins ? "amountCoin" : "amountMoney") ? plan.get(coins ? "amountCoin" : "amountMoney").getAsDouble() : 0;
            double have = c.user.get(field).getAsDouble();
            if (have < price) return fail(coins ? "金币不足" : "余额不足");
            move(c.user, field, -price, coins);
            JsonObject owner = s.users.get(str(plan, "userid"));
            if (owner != null) move(owner, field, price, coins);
            JsonObject order = new JsonObject();
            order.addProperty("planid", plan.get("planid").getAsLong());
            order.addProperty("userid", me(c));
            order.addProperty("payType", coins ? 1 : 0);
            order.addProperty("amount", price);
            orders.put(key, order);
            plan.addProperty("buyersNum", (plan.has("buyersNum") ? plan.get("buyersNum").getAsInt() : 0) + 1);
            return okMessage("购买成功");
        });

        // The report form looks up the copied plan's source by words of its title (and users by name).
        s.on("search", "homeSearch", c -> {
            String words = String.valueOf(c.str("searchname"));
            return ok("planList", page(plans, 0, p -> String.valueOf(str(p, "title")).contains(words)),
                    "userList", s.users.values().stream().filter(u -> String.valueOf(str(u, "username")).contains(words))
                            .map(AccountHandlers::publicInfo).toArray());
        });
        s.on("report", "reportPlan", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            if (plans.get(c.str("reportPlanid")) == null) return fail("计划不存在");
            JsonObject report = c.args.deepCopy();
            report.addProperty("userid", me(c));
            s.table("planReports").put(String.valueOf(s.nextId()), report);
            return okMessage("举报成功，我们会尽快处理");
        });
    }

    /** The page of plans that pass, newest first, below the cursor lastPlanId (0: from the newest). */
    static List<JsonObject> page(Map<String, JsonObject> plans, long lastPlanId, Predicate<JsonObject> keep) {
        return plans.values().stream().filter(keep)
                .filter(p -> lastPlanId == 0 || p.get("planid").getAsLong() < lastPlanId)
                .sorted((a, b) -> Long.compare(b.get("planid").getAsLong(), a.get("planid").getAsLong()))
                .limit(PAGE).collect(Collectors.toList());
    }

    /** Copies of the plans with the caller's isMember and isPay. */
    static List<JsonObject> forCaller(StandInServer.Call c, Map<String, JsonObject> members, Map<String, JsonObject> orders, List<JsonObject> plans) {
        return plans.stream().map(p -> {
            JsonObject copy = p.deepCopy();
            String key = str(p, "planid") + "/" + (c.user == null ? "" : me(c));
            copy.addProperty("isMember", members.containsKey(key));
            copy.addProperty("isPay", orders.containsKey(key));
            return copy;
        }).collect(Collectors.toList());
    }

    static String me(StandInServer.Call c) {
        return str(c.user, "userid");
    }

    static String ownerOf(Map<String, JsonObject> plans, String planid) {
        JsonObject plan = planid == null ? null : plans.get(planid);
        return plan == null ? "" : String.valueOf(str(plan, "userid"));
    }

    static void join(Map<String, JsonObject> members, String planid, String userid) {
        JsonObject member = new JsonObject();
        member.addProperty("planid", Long.parseLong(planid));
        member.addProperty("userid", userid);
        members.put(planid + "/" + userid, member);
    }

    static void move(JsonObject user, String field, double amount, boolean whole) {
        double now = user.get(field).getAsDouble() + amount;
        if (whole) user.addProperty(field, (long) now);
        else user.addProperty(field, now);
    }

    static JsonObject okMessage(String message) {
        JsonObject body = ok();
        body.addProperty("message", message);
        return body;
    }
}

// Part of the stand-in for the app's own server (see StandInServer): the plain requests of the older
// screens (constant/DataInterface URLs: query or form parameters in, plain JSON out) for sign-up and
// the yearly plan lists, answered from the users and the "plans" table, a unit posted to one's own
// plan (kept in "units") and the follow ("监督") of a plan (kept in "supervisions").
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.TreeSet;

/** servlet/RegisterServlet, AddNewPlanUnitServlet, plan/findPlanList.do (findlist, findlistattention, findPlanYears), plan/attention.do. */
class LegacyHandlers {
    static void register(StandInServer s) {
        s.on("servlet", "RegisterServlet", c -> {
            JsonObject reply = new JsonObject();
            String id = c.str("userid");
            if (id == null || id.isEmpty() || AccountHandlers.find(s, id) != null) {
                reply.addProperty("code", 0);
                reply.addProperty("message", "账号已存在");
                return reply;
            }
            JsonObject user = AccountHandlers.newUser(s, id, c.str("password"));
            user.addProperty("username", c.str("username"));
            user.addProperty("deviceid", c.str("deviceid"));
            reply.addProperty("code", 1);
            reply.addProperty("message", "注册成功");
            reply.addProperty("token", AccountHandlers.signIn(s, user).get("token").getAsString());
            reply.addProperty("username", c.str("username"));
            reply.addProperty("iconurl", AccountHandlers.str(user, "iconpath"));
            return reply;
        });
        s.on("servlet", "AddNewPlanUnitServlet", c -> {
            JsonObject unit = com.google.gson.JsonParser.parseString(c.str("planunit")).getAsJsonObject();
            JsonObject plan = s.table("plans").get(AccountHandlers.str(unit, "planid"));
            JsonObject reply = new JsonObject();
            boolean mine = plan != null && AccountHandlers.str(plan, "userid").equals(AccountHandlers.str(unit, "userid"));
            reply.addProperty("code", mine ? 1 : 0);
            reply.addProperty("message", mine ? "发表成功" : "只能发表到自己的计划");
            if (mine) {
                s.table("units").put(AccountHandlers.str(unit, "planUnitId"), unit);
            }
            return reply;
        });
        // the older plan detail's lists of one plan: its units, its days' schedule text, my likes in it
        s.on("servlet", "FindPlanUnitListServlet", c -> ofPlan(s.table("units"), c.str("planid"), null));
        s.on("servlet", "FindCalendarDayListServlet", c -> ofPlan(s.table("days"), c.str("planid"), null));
        s.on("servlet", "FindLikeListServlet", c -> ofPlan(s.table("likes"), c.str("planid"), c.str("userid")));
        s.on("plan/findPlanList", "findlist", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject plan : s.table("plans").values()) {
                String start = AccountHandlers.str(plan, "starttime");
                if (String.valueOf(c.str("userid")).equals(AccountHandlers.str(plan, "userid"))
                        && (c.str("dateyear") == null || start == null || start.startsWith(c.str("dateyear")))) {
                    list.add(plan);
                }
            }
            return list;
        });
        // the plans userid supervises ("supervisions" rows: planid, supervisor userid)
        s.on("plan/findPlanList", "findlistattention", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject v : s.table("supervisions").values()) {
                JsonObject plan = s.table("plans").get(AccountHandlers.str(v, "planid"));
                if (plan != null && String.valueOf(c.str("userid")).equals(AccountHandlers.str(v, "userid"))) {
                    list.add(plan);
                }
            }
            return list;
        });
        // the older plan detail's follow ("监督") button: a "supervisions" row (planid, userid, username)
        s.on("plan/attention", "findAttention", c -> {
            JsonArray rows = ofPlan(s.table("supervisions"), c.str("planid"), String.valueOf(c.str("userid")));
            return rows.isEmpty() ? com.google.gson.JsonNull.INSTANCE : rows.get(0);
        });
        s.on("plan/attention", "add", c -> {
            boolean known = c.user != null && s.table("plans").containsKey(String.valueOf(c.str("planid")));
            if (known) {
                JsonObject row = new JsonObject();
                row.addProperty("planid", c.num("planid", 0));
                row.addProperty("userid", c.str("userid"));
                row.addProperty("username", AccountHandlers.str(c.user, "username"));
                s.table("supervisions").put(c.str("planid") + "/" + c.str("userid"), row);
            }
            return code(known);
        });
        s.on("plan/attention", "delete", c -> code(s.table("supervisions").values().removeIf(v ->
                String.valueOf(c.str("planid")).equals(AccountHandlers.str(v, "planid")) && String.valueOf(c.str("userid")).equals(AccountHandlers.str(v, "userid")))));
        s.on("plan/findPlanList", "findPlanYears", c -> {
            TreeSet<String> years = new TreeSet<>();
            for (JsonObject plan : s.table("plans").values()) {
                String start = AccountHandlers.str(plan, "starttime");
                if (String.valueOf(c.str("userid")).equals(AccountHandlers.str(plan, "userid")) && start != null && start.length() >= 4) {
                    years.add(start.substring(0, 4));
                }
            }
            JsonArray list = new JsonArray();
            years.forEach(list::add);
            return list;
        });
    }

    private static JsonObject code(boolean ok) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", ok ? 1 : 0);
        return reply;
    }

    /** The rows of a plan (and of a user, if given). */
    private static JsonArray ofPlan(java.util.Map<String, JsonObject> table, String planid, String userid) {
        JsonArray list = new JsonArray();
        for (JsonObject row : table.values()) {
            if (String.valueOf(planid).equals(AccountHandlers.str(row, "planid"))
                    && (userid == null || userid.equals(AccountHandlers.str(row, "userid")))) {
                list.add(row);
            }
        }
        return list;
    }
}

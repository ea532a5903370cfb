// Part of the stand-in for the app's own server (see StandInServer): the plain requests of the older
// screens (constant/DataInterface URLs: query or form parameters in, plain JSON out) for sign-up and
// the yearly plan lists, answered from the users and the "plans" table, and a unit posted to one's own
// plan (kept in "units").
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.TreeSet;

/** servlet/RegisterServlet, AddNewPlanUnitServlet, plan/findPlanList.do (findlist, findlistattention, findPlanYears). */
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
}

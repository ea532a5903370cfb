// Part of the stand-in for the app's own server (see StandInServer): plan days. It keeps each day's
// schedule text ("days": CalendarDay fields), the to-dos ("todos": TodoListItem fields) and the
// reminders others leave on a day ("reminds": Remind fields), and reads the plans and their units.
package standin;

import static standin.AccountHandlers.NEED_LOGIN;
import static standin.AccountHandlers.str;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/** PlanApi's day calls, and the older remind/remind.do calls (plain JSON, DataInterface URLs). */
class DayHandlers {
    static void register(StandInServer s) {
        Map<String, JsonObject> plans = s.table("plans");
        Map<String, JsonObject> days = s.table("days");
        Map<String, JsonObject> todos = s.table("todos");
        Map<String, JsonObject> reminds = s.table("reminds");

        s.on("plan", "findPlanCalenderDayList", c -> ok("calendarDayList",
                days.values().stream().filter(d -> String.valueOf(c.str("planId")).equals(str(d, "planid"))).toArray()));
        s.on("plan", "addOrUpdateCalendarDay", c -> {
            JsonObject plan = own(c, plans);
            if (plan == null) return fail(c.user == null ? NEED_LOGIN : "只能编辑自己的计划");
            String date = day(c.str("year") + "-" + c.str("month") + "-" + c.str("day"));
            JsonObject row = days.computeIfAbsent(c.str("planId") + "/" + date, k -> new JsonObject());
            for (String key : new String[]{"year", "month", "day"}) row.addProperty(key, c.num(key, 0));
            row.addProperty("planid", plan.get("planid").getAsLong());
            row.addProperty("content", c.str("content"));
            row.addProperty("rewardContent", c.str("rewardContent"));
            return PlanSocialHandlers.okMessage("保存成功");
        });

        s.on("plan", "findPlanToDoListOfDayFor40", c -> ok("toDolist", todos.values().stream()
                .filter(t -> String.valueOf(c.str("planId")).equals(str(t, "planid")) && day(c.str("dateDay")).equals(str(t, "date"))).toArray()));
        s.on("plan", "addPlanTodoList", c -> {
            JsonObject plan = own(c, plans);
            if (plan == null) return fail(c.user == null ? NEED_LOGIN : "只能编辑自己的计划");
            long id = s.nextId();
            JsonObject todo = new JsonObject();
            todo.addProperty("todoListId", id);
            todo.addProperty("planid", plan.get("planid").getAsLong());
            todo.addProperty("date", day(c.str("date")));
            todo.addProperty("content", c.str("content"));
            todo.addProperty("status", 0);
            todo.addProperty("userId", str(c.user, "userid"));
            todo.addProperty("createtime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            todos.put(String.valueOf(id), todo);
            return ok("todoListItem", todo);
        });
        s.on("plan", "editPlanTodoList", c -> {
            JsonObject todo = todos.get(String.valueOf(c.str("todoListId")));
            if (todo == null || c.user == null || !str(c.user, "userid").equals(str(todo, "userId"))) return fail("待办不存在");
            if (c.str("content") != null) todo.addProperty("content", c.str("content"));
            todo.addProperty("status", c.num("status", 0));
            return ok();
        });
        s.on("plan", "deletePlanTodoList", c -> {
            JsonObject todo = todos.get(String.valueOf(c.str("todoListId")));
            if (todo == null || c.user == null || !str(c.user, "userid").equals(str(todo, "userId"))) return fail("待办不存在");
            todos.remove(String.valueOf(c.str("todoListId")));
            return PlanSocialHandlers.okMessage("已删除");
        });
        // A day's units: the plan's units ("units") whose time falls on that day.
        s.on("plan", "findPlanUnitListOfDayFor40", c -> ok("unitlist", s.table("units").values().stream()
                .filter(u -> String.valueOf(c.str("planId")).equals(str(u, "planid")) && day(c.str("dateDay")).equals(day(str(u, "time")))).toArray()));

        s.on("remind/remind", "add", c -> {
            JsonObject remind = JsonParser.parseString(String.valueOf(c.str("remind"))).getAsJsonObject();
            JsonObject user = s.users.get(String.valueOf(str(remind, "userid")));
            if (user == null || plans.get(String.valueOf(str(remind, "planid"))) == null) return plain(0, "提醒失败");
            remind.addProperty("username", str(user, "username"));
            reminds.put(String.valueOf(s.nextId()), remind);
            return plain(1, "提醒成功");
        });
        s.on("remind/remind", "findRemind", c -> {
            JsonArray list = new JsonArray();
            reminds.values().stream().filter(r -> onDay(r, c)).forEach(list::add);
            return list;
        });
        s.on("remind/remind", "findTheDayRemindNum", c -> {
            JsonObject reply = plain(1, "ok");
            reply.addProperty("num", reminds.values().stream().filter(r -> onDay(r, c)).count());
            return reply;
        });
    }

    /** The caller's own plan planId, or null. */
    static JsonObject own(StandInServer.Call c, Map<String, JsonObject> plans) {
        JsonObject plan = plans.get(String.valueOf(c.str("planId")));
        return plan == null || c.user == null || !str(c.user, "userid").equals(str(plan, "userid")) ? null : plan;
    }

    /** A date as the app writes it ("2026-1-5", "2026-01-05", "2026-01-05 08:00:00") as yyyy-MM-dd. */
    static String day(String date) {
        if (date == null) return "";
        String[] p = date.trim().split(" ")[0].split("-");
        try {
            return String.format("%04d-%02d-%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            return date;
        }
    }

    static boolean onDay(JsonObject remind, StandInServer.Call c) {
        return String.valueOf(c.str("planid")).equals(str(remind, "planid")) && day(c.str("date")).equals(day(str(remind, "date")));
    }

    static JsonObject plain(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }
}

// Part of the stand-in for the app's own server (see StandInServer): plans ("plans", PlanDetail
// fields), plan groups ("planGroups", PlanGroup), plan types ("planTypes", PlanType) and topics
// ("topics", TopicBean), and the plans each user supervises, as the plan screens call them.
package standin;

import static standin.AccountHandlers.NEED_LOGIN;
import static standin.AccountHandlers.str;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** PlanApi, PlanGroupApi, TopicApi, SupervisionApi and the plan cover upload. */
class PlanHandlers {
    /** The default group's id (PlanGroupAdapter, MovePlanActivity; PlanDetailDao's fallback for a plan without one). */
    static final long NO_GROUP = 100000000L;

    static void register(StandInServer s) {
        Map<String, JsonObject> plans = s.table("plans");
        Map<String, JsonObject> groups = s.table("planGroups");
        Map<String, JsonObject> topics = s.table("topics");
        String[] types = {"学习", "工作", "健身", "阅读", "生活", "兴趣", "其他"};
        for (int i = 0; i < types.length; i++) {
            JsonObject type = new JsonObject();
            type.addProperty("typeId", i + 1);
            type.addProperty("typeName", types[i]);
            type.addProperty("groupName", i < 2 ? "成长" : "日常");
            s.table("planTypes").put(String.valueOf(i + 1), type);
        }

        s.on("plan", "addplan", c -> {
            if (c.user == null) {
                return fail(NEED_LOGIN);
            }
            JsonObject plan = c.args.deepCopy();
            long id = s.nextId();
            plan.addProperty("planid", id);
            plan.addProperty("userid", str(c.user, "userid"));
            plan.remove("content");
            plan.addProperty("contentdescribe", c.str("content"));
            plan.addProperty("userIcon", str(c.user, "siconpath"));
            plan.addProperty("createtime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            JsonObject type = s.table("planTypes").get(c.str("planTypeId"));
            plan.addProperty("planTypeName", type == null ? null : str(type, "typeName"));
            plan.addProperty("attentionCount", "0");
            plan.addProperty("timepct", "0");
            plan.addProperty("workpct", "0");
            JsonObject topic = topics.get(String.valueOf(c.str("topicId")));
            if (topic != null) {
                topic.addProperty("planCount", topic.get("planCount").getAsInt() + 1);
            }
            plans.put(String.valueOf(id), plan);
            return ok("planDetail", plan);
        });
        // the caller's plans (rows without dates, which no plan screen made, are left out); in hand: not ended
        String today = LocalDate.now().toString();
        s.on("plan", "findInhandPlanlist", c -> c.user == null ? fail(NEED_LOGIN)
                : ok("planlist", list(plans, p -> mine(c, p) && p.has("endtime") && today.compareTo(str(p, "endtime")) <= 0)));
        s.on("plan", "syncPlanlist", c -> c.user == null ? fail(NEED_LOGIN) : ok("planlist", list(plans, p -> mine(c, p) && p.has("endtime"))));
        s.on("plan", "findPlan", c -> {
            JsonObject plan = plans.get(String.valueOf(c.str("planId")));
            return plan == null ? fail("计划不存在") : ok("planDetail", plan);
        });
        s.on("plan", "findAllPlanTypeList", c -> ok("plantypes", new ArrayList<>(s.table("planTypes").values())));
        s.on("plan", "deletePlan", c -> change(c, plans, p -> plans.remove(str(p, "planid"))));
        s.on("plan", "updatepermission", c -> change(c, plans, p -> p.addProperty("permission", c.num("permission", 0))));
        s.on("plan", "updatePlanContent", c -> change(c, plans, p -> p.addProperty("contentdescribe", c.str("content"))));
        s.on("plan", "updatePlanEndTime", c -> change(c, plans, p -> p.addProperty("endtime", c.str("endtime"))));
        s.on("plan", "changeChargeType", c -> change(c, plans, p -> {
            p.addProperty("chargeType", c.num("chargeType", 0));
            p.add("amountMoney", c.args.get("amountMoney"));
            p.add("amountCoin", c.args.get("amountCoin"));
        }));
        // NetUtil.uploadPlanSurface posts the cropped cover; the reply is flat JSON.
        s.on("servlet", "UploadSurfaceServlet", c -> {
            JsonObject plan = plans.get(String.valueOf(c.query.get("planid")));
            if (plan == null || c.raw == null || c.raw.length == 0) {
                return fail("上传失败");
            }
            String url = s.putFile(c.query.getOrDefault("name", "surface"), c.raw);
            plan.addProperty("surfaceplot", url);
            plan.addProperty("surfaceicon", url);
            JsonObject reply = new JsonObject();
            reply.addProperty("surfaceplot", url);
            reply.addProperty("surfaceicon", url);
            return reply;
        });

        s.on("planGroup", "createPlanGroup", c -> {
            if (c.user == null) {
                return fail(NEED_LOGIN);
            }
            JsonObject group = new JsonObject();
            long id = s.nextId();
            group.addProperty("groupId", id);
            group.addProperty("userid", str(c.user, "userid"));
            group.addProperty("groupName", c.str("groupName"));
            group.addProperty("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            groups.put(String.valueOf(id), group);
            return ok("planGroup", group);
        });
        // every user has the default group first (the app never creates it; "defaultGroups" by userid), then their own
        s.on("planGroup", "findPlanGroupList", c -> {
            if (c.user == null) {
                return fail(NEED_LOGIN);
            }
            List<JsonObject> list = new ArrayList<>();
            list.add(defaultGroup(s, c));
            groups.values().stream().filter(g -> mine(c, g)).forEach(list::add);
            return ok("planGroups", list);
        });
        s.on("planGroup", "reNamePlanGroup", c -> changeGroup(s, c, groups, g -> g.addProperty("groupName", c.str("newName"))));
        // its plans go back to the default group, the id the app's plan queries read as "no group"
        s.on("planGroup", "deletePlanGroup", c -> c.num("groupId", 0) == NO_GROUP ? fail("默认计划组不可删除") : changeGroup(s, c, groups, g -> {
            groups.remove(str(g, "groupId"));
            plans.values().stream().filter(p -> str(g, "groupId").equals(str(p, "planGroupId")))
                    .forEach(p -> p.addProperty("planGroupId", NO_GROUP));
        }));
        s.on("planGroup", "movePlanToGroup", c -> {
            JsonObject group = groups.get(String.valueOf(c.str("destGroupId")));
            if (c.num("destGroupId", 0) != NO_GROUP && (group == null || !mine(c, group))) {
                return fail("计划组不存在");
            }
            return change(c, plans, p -> p.addProperty("planGroupId", c.num("destGroupId", 0)));
        });

        s.on("topic", "createTopic", c -> {
            if (c.user == null) {
                return fail(NEED_LOGIN);
            }
            String title = c.str("title");
            if (title == null || title.trim().isEmpty()) {
                return fail("话题不能为空");
            }
            for (JsonObject topic : topics.values()) {
                if (title.equals(str(topic, "topicTitle"))) {
                    return ok("topicBean", topic);
                }
            }
            JsonObject topic = new JsonObject();
            long id = s.nextId();
            topic.addProperty("topicId", id);
            topic.addProperty("userId", str(c.user, "userid"));
            topic.addProperty("topicTitle", title);
            topic.addProperty("noteCount", 0);
            topic.addProperty("planCount", 0);
            topics.put(String.valueOf(id), topic);
            return ok("topicBean", topic);
        });
        // Hot: the most used first, at most 20.
        s.on("topic", "findHotTopicList", c -> ok("topicBeanList", topics.values().stream()
                .sorted(Comparator.comparingInt((JsonObject t) -> t.get("planCount").getAsInt() + t.get("noteCount").getAsInt()).reversed())
                .limit(20).toArray()));
        s.on("topic", "searchTopicList", c -> ok("topicBeanList", topics.values().stream()
                .filter(t -> c.str("searchKey") != null && str(t, "topicTitle").contains(c.str("searchKey"))).toArray()));

        // the plans tarUserId supervises: PlanSocialHandlers' "supervisions" rows (planid, supervisor userid)
        s.on("supervision", "findUserSupervisionPlans", c -> ok("planList", s.table("supervisions").values().stream()
                .filter(v -> String.valueOf(c.str("tarUserId")).equals(AccountHandlers.str(v, "userid")))
                .map(v -> s.table("plans").get(AccountHandlers.str(v, "planid"))).filter(p -> p != null).toArray()));
    }

    static boolean mine(StandInServer.Call c, JsonObject row) {
        return str(c.user, "userid").equals(str(row, "userid"));
    }

    /** Rows that pass, newest (highest planid) first. */
    static List<JsonObject> list(Map<String, JsonObject> plans, Predicate<JsonObject> keep) {
        List<JsonObject> rows = new ArrayList<>();
        plans.values().stream().filter(keep).forEach(rows::add);
        rows.sort(Comparator.comparingLong((JsonObject p) -> p.get("planid").getAsLong()).reversed());
        return rows;
    }

    /** Applies edit to the caller's own plan planId. */
    static JsonObject change(StandInServer.Call c, Map<String, JsonObject> plans, java.util.function.Consumer<JsonObject> edit) {
        if (c.user == null) {
            return fail(NEED_LOGIN);
        }
        JsonObject plan = plans.get(String.valueOf(c.str("planId")));
        if (plan == null || !mine(c, plan)) {
            return fail("计划不存在");
        }
        edit.accept(plan);
        return ok();
    }

    /** The caller's default group, made on first use. */
    static JsonObject defaultGroup(StandInServer s, StandInServer.Call c) {
        return s.table("defaultGroups").computeIfAbsent(str(c.user, "userid"), userid -> {
            JsonObject group = new JsonObject();
            group.addProperty("groupId", NO_GROUP);
            group.addProperty("userid", userid);
            group.addProperty("groupName", "默认计划组");
            group.addProperty("createTime", "2000-01-01 00:00:00");
            return group;
        });
    }

    static JsonObject changeGroup(StandInServer s, StandInServer.Call c, Map<String, JsonObject> groups, java.util.function.Consumer<JsonObject> edit) {
        if (c.user == null) {
            return fail(NEED_LOGIN);
        }
        JsonObject group = c.num("groupId", 0) == NO_GROUP ? defaultGroup(s, c) : groups.get(String.valueOf(c.str("groupId")));
        if (group == null || !mine(c, group)) {
            return fail("计划组不存在");
        }
        edit.accept(group);
        return ok();
    }
}

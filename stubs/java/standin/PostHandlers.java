// Part of the stand-in for the app's own server (see StandInServer): posts and plan units ("units"), their
// comments and replies ("comments"), likes ("likes") and rewards ("rewards") (reports: SocialHandlers); my posts,
// my timeline and the topic pages are read from them and from "plans" and "topics".
package standin;

import static standin.AccountHandlers.NEED_LOGIN;
import static standin.AccountHandlers.str;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Rows use the app's bean names (PlanDetailUnit, Comment, Like, RewardPlanunitBean). For the unread
 * badges: a comment's "tarUserId" is whom it is addressed to and "readStatus" 1 means unread; a like's
 * "tarUserId" and "unread" ("1"/"0") the same. Lists come in pages of 20, newest first.
 */
class PostHandlers {
    static final int PAGE = 20;
    /** Replies a comment carries in the comment list; the rest come by loadMoreReplyComments. */
    static final int SHOWN_REPLIES = 2;

    static void register(StandInServer s) {
        Map<String, JsonObject> units = s.table("units");
        Map<String, JsonObject> comments = s.table("comments");
        Map<String, JsonObject> likes = s.table("likes");

        s.on("plan", "findPlanUnitFor40", c -> {
            JsonObject unit = units.get(c.str("planUnitId"));
            return ok("planDetailUnit", unit, "hasLike", unit != null && likes.containsKey(likeKey(c, "u" + c.str("planUnitId"))));
        });
        s.on("plan", "deletePlanUnit", c -> {
            JsonObject unit = units.get(c.str("planUnitId"));
            if (c.user == null) return fail(NEED_LOGIN);
            if (unit == null) return fail("该条动态已被删除");
            if (!me(c).equals(str(unit, "userid"))) return fail("只能删除自己的动态");
            units.remove(c.str("planUnitId"));
            comments.values().removeIf(row -> c.str("planUnitId").equals(str(row, "planunitid")));
            likes.values().removeIf(row -> c.str("planUnitId").equals(str(row, "planunitid")));
            return ok();
        });
        s.on("plan", "editPlanUnit", c -> {
            JsonObject unit = units.get(c.str("planUnitId"));
            if (c.user == null) return fail(NEED_LOGIN);
            if (unit == null) return fail("该条动态已被删除");
            if (!me(c).equals(str(unit, "userid"))) return fail("自己发表的动态才可以编辑");
            unit.addProperty("content", c.str("content"));
            return ok();
        });
        s.on("note", "addNote", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            if (c.str("content") == null || c.str("content").trim().isEmpty()) return fail("内容不能为空");
            JsonObject unit = newUnit(s, c.user, c.str("content"), 2);
            unit.addProperty("fromdevice", c.str("fromdevice"));
            unit.addProperty("topicId", c.num("topicId", 0));
            unit.addProperty("topicTitle", c.str("topicTitle"));
            unit.addProperty("noteId", c.str("noteId"));
            return ok("planDetailUnit", unit);
        });
        s.on("note", "findMyNoteList", c -> ok("unitlist", page(units, row -> me(c).equals(str(row, "userid"))
                && isPost(row), "time", "planUnitId", c.num("pageIndex", 1))));
        s.on("note", "findMyTimeline", c -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject plan : s.table("plans").values()) {
                String made = str(plan, "createtime") != null ? str(plan, "createtime")
                        : str(plan, "starttime") != null ? str(plan, "starttime") + " 00:00:00" : null;
                if (me(c).equals(str(plan, "userid")) && made != null) {
                    items.add(timeline(1, plan.get("planid").getAsLong(), str(plan, "title"), made, str(plan, "surfaceicon")));
                }
            }
            for (JsonObject unit : units.values()) {
                if (me(c).equals(str(unit, "userid")) && isPost(unit) && str(unit, "time") != null) {
                    JsonObject item = timeline(2, unit.get("planUnitId").getAsLong(), str(unit, "content"), str(unit, "time"), null);
                    item.addProperty("noteId", str(unit, "noteId"));
                    items.add(item);
                }
            }
            return ok("timelinelist", page(items, "createTime", "objectId", c.num("pageIndex", 1)));
        });

        s.on("comment", "findPlanUnitComments551", c -> {
            JsonArray list = page(comments, row -> Objects.equals(c.str("planUnitId"), str(row, "planunitid"))
                    && str(row, "replyCommentid") == null, "publictime", "commentid", c.num("pageindex", 1));
            JsonArray answer = new JsonArray();
            for (int i = 0; i < list.size(); i++) {
                JsonObject comment = seenBy(likes, c, list.get(i).getAsJsonObject());
                List<JsonObject> replies = replies(comments, str(comment, "commentid"));
                JsonArray shown = new JsonArray();
                replies.stream().limit(SHOWN_REPLIES).forEach(r -> shown.add(seenBy(likes, c, r)));
                comment.add("replyComments", shown);
                comment.addProperty("replyCommentNum", replies.size());
                answer.add(comment);
            }
            return ok("comments", answer);
        });
        s.on("comment", "loadMoreReplyComments", c -> {
            List<JsonObject> replies = replies(comments, c.str("replyCommentid"));
            int from = SHOWN_REPLIES;
            for (int i = 0; i < replies.size(); i++) {
                if (str(replies.get(i), "commentid").equals(c.str("lastId"))) from = i + 1;
            }
            JsonArray more = new JsonArray();
            replies.stream().skip(from).limit(PAGE).forEach(r -> more.add(seenBy(likes, c, r)));
            return ok("comments", more);
        });
        s.on("comment", "addComment", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            JsonObject unit = units.get(c.str("planUnitId"));
            if (unit == null) return fail("该条动态已被删除");
            if (c.str("content") == null || c.str("content").trim().isEmpty()) return fail("评论内容不能为空");
            String parentId = blankToNull(c.str("replyCommentid"));
            JsonObject parent = parentId == null ? null : comments.get(parentId);
            if (parentId != null && parent == null) return fail("该评论已被删除");
            String replyUser = blankToNull(c.str("replyUserId"));
            JsonObject comment = new JsonObject();
            String id = String.valueOf(s.nextId());
            comment.addProperty("commentid", id);
            comment.addProperty("userid", me(c));
            comment.addProperty("userName", str(c.user, "username"));
            comment.addProperty("userIcon", str(c.user, "siconpath"));
            comment.addProperty("content", c.str("content"));
            comment.addProperty("publictime", now());
            comment.addProperty("planid", c.num("planId", 0));
            comment.addProperty("planUnitId", unit.get("planUnitId").getAsLong());
            comment.addProperty("planunitid", str(unit, "planUnitId"));
            comment.addProperty("replyCommentid", parentId);
            comment.addProperty("replyUserid", replyUser);
            comment.addProperty("replyUserName", replyUser == null || !s.users.containsKey(replyUser) ? null : str(s.users.get(replyUser), "username"));
            comment.addProperty("likenum", 0);
            String to = replyUser != null ? replyUser : parent != null ? str(parent, "userid") : str(unit, "userid");
            comment.addProperty("tarUserId", to);
            comment.addProperty("readStatus", to.equals(me(c)) ? 0 : 1);
            comments.put(id, comment);
            inc(unit, "commentNum", 1);
            return ok("message", "评论成功", "comment", comment);
        });
        s.on("comment", "deleteComment", c -> {
            JsonObject comment = comments.get(String.valueOf(c.str("commentId")));
            if (c.user == null) return fail(NEED_LOGIN);
            if (comment == null) return fail("该评论已被删除");
            JsonObject unit = units.get(str(comment, "planunitid"));
            JsonObject parent = str(comment, "replyCommentid") == null ? null : comments.get(str(comment, "replyCommentid"));
            if (!me(c).equals(str(comment, "userid")) && (unit == null || !me(c).equals(str(unit, "userid")))
                    && (parent == null || !me(c).equals(str(parent, "userid")))) {
                return fail("只能删除自己的评论");
            }
            int before = comments.size();
            String id = str(comment, "commentid");
            comments.values().removeIf(row -> id.equals(str(row, "commentid")) || id.equals(str(row, "replyCommentid")));
            if (unit != null) inc(unit, "commentNum", comments.size() - before);
            return ok("message", "删除成功");
        });

        s.on("like", "likePlanUnit", c -> like(s, c, units.get(c.str("planUnitId")), "u", "planUnitId", "likeNum", true));
        s.on("like", "unLikePlanUnit", c -> like(s, c, units.get(c.str("planUnitId")), "u", "planUnitId", "likeNum", false));
        s.on("like", "likeComment", c -> like(s, c, comments.get(String.valueOf(c.str("commentid"))), "c", "commentid", "likenum", true));
        s.on("like", "unLikeComment", c -> like(s, c, comments.get(String.valueOf(c.str("commentid"))), "c", "commentid", "likenum", false));

        s.on("reward", "rewardPlanunit", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            JsonObject unit = units.get(c.str("planunitId"));
            JsonObject target = s.users.get(String.valueOf(c.str("tarUserId")));
            long coins = c.num("coinNum", 0);
            if (unit == null || target == null) return fail("该条动态已被删除");
            if (target == c.user) return fail("不能自己打赏自己");
            if (coins <= 0 || c.user.get("goldCoin").getAsLong() < coins) return fail("你的金币余额不足");
            c.user.addProperty("goldCoin", c.user.get("goldCoin").getAsLong() - coins);
            target.addProperty("goldCoin", target.get("goldCoin").getAsLong() + coins);
            inc(unit, "rewardNum", 1);
            JsonObject reward = new JsonObject();
            reward.addProperty("planunitid", unit.get("planUnitId").getAsLong());
            reward.addProperty("userid", me(c));
            reward.addProperty("userName", str(c.user, "username"));
            reward.addProperty("userIcon", str(c.user, "siconpath"));
            reward.addProperty("createtime", now());
            reward.addProperty("coinNum", coins);
            reward.addProperty("tarUserId", str(target, "userid"));
            s.table("rewards").put(String.valueOf(s.nextId()), reward);
            return ok("message", "打赏成功");
        });
        s.on("topic", "findTopicDetail", c -> {
            JsonObject topic = s.table("topics").get(c.str("topicId"));
            if (topic == null) return fail("话题不存在");
            JsonObject bean = topic.deepCopy();
            bean.addProperty("noteCount", units.values().stream().filter(inTopic(c)).count());
            bean.addProperty("planCount", s.table("plans").values().stream().filter(inTopic(c)).count());
            return ok("topicBean", bean);
        });
        s.on("topic", "findTopicNoteList", c -> ok("unitlist", page(units, inTopic(c), "time", "planUnitId", c.num("pageIndex", 1))));
        s.on("topic", "findTopicPlanList", c -> ok("planlist", page(s.table("plans"), inTopic(c), "createtime", "planid", c.num("pageIndex", 1))));
    }

    /** A new unit of the user's, kept in "units" (unitType 2: a post that belongs to no plan). */
    static JsonObject newUnit(StandInServer s, JsonObject user, String content, int unitType) {
        JsonObject unit = new JsonObject();
        long id = s.nextId();
        unit.addProperty("planUnitId", id);
        unit.addProperty("unitType", unitType);
        unit.addProperty("userid", str(user, "userid"));
        unit.addProperty("username", str(user, "username"));
        unit.addProperty("userIcon", str(user, "siconpath"));
        unit.addProperty("content", content);
        unit.addProperty("time", now());
        unit.addProperty("planid", 0);
        unit.addProperty("topicId", 0);
        unit.addProperty("likeNum", 0);
        unit.addProperty("commentNum", 0);
        unit.addProperty("rewardNum", 0);
        s.table("units").put(String.valueOf(id), unit);
        return unit;
    }

    /** Likes or unlikes a unit ("u") or a comment ("c"): one like per user, the count follows. */
    private static JsonObject like(StandInServer s, StandInServer.Call c, JsonObject row, String kind, String idField, String countField, boolean like) {
        if (c.user == null) return fail(NEED_LOGIN);
        if (row == null) return fail("内容已被删除");
        Map<String, JsonObject> likes = s.table("likes");
        String key = likeKey(c, kind + str(row, idField));
        if (like == likes.containsKey(key)) return fail(like ? "已经赞过了" : "还没有赞过");
        if (like) {
            JsonObject bean = new JsonObject();
            bean.addProperty("userid", me(c));
            bean.addProperty("userName", str(c.user, "username"));
            bean.addProperty("userIcon", str(c.user, "siconpath"));
            bean.addProperty("publictime", now());
            bean.addProperty("planunitid", str(row, kind.equals("u") ? "planUnitId" : "planunitid"));
            bean.addProperty("planid", str(row, "planid"));
            bean.addProperty(kind.equals("u") ? "planUnitContent" : "commentid", str(row, kind.equals("u") ? "content" : "commentid"));
            bean.addProperty("tarUserId", str(row, "userid"));
            bean.addProperty("unread", me(c).equals(str(row, "userid")) ? "0" : "1");
            likes.put(key, bean);
        } else {
            likes.remove(key);
        }
        inc(row, countField, like ? 1 : -1);
        return ok("message", like ? "点赞成功" : "已取消点赞");
    }

    private static String likeKey(StandInServer.Call c, String target) {
        return target + "/" + (c.user == null ? "" : me(c));
    }

    /** A copy of a comment with "like" as the caller sees it. */
    private static JsonObject seenBy(Map<String, JsonObject> likes, StandInServer.Call c, JsonObject comment) {
        JsonObject copy = comment.deepCopy();
        copy.addProperty("like", likes.containsKey(likeKey(c, "c" + str(comment, "commentid"))));
        return copy;
    }

    private static void inc(JsonObject row, String field, int delta) {
        row.addProperty(field, (row.has(field) ? row.get(field).getAsInt() : 0) + delta);
    }

    private static List<JsonObject> replies(Map<String, JsonObject> comments, String parentId) {
        return comments.values().stream().filter(row -> Objects.equals(parentId, str(row, "replyCommentid")))
                .sorted(Comparator.comparing(row -> row.get("commentid").getAsLong())).collect(Collectors.toList());
    }

    private static Predicate<JsonObject> inTopic(StandInServer.Call c) {
        return row -> row.has("topicId") && !row.get("topicId").isJsonNull() && c.str("topicId").equals(row.get("topicId").getAsString());
    }

    /** Page pageIndex (1-based) of the rows that match, newest first by the time field, then the id field. */
    private static JsonArray page(Map<String, JsonObject> table, Predicate<JsonObject> filter, String time, String id, long pageIndex) {
        return page(table.values().stream().filter(filter).collect(Collectors.toList()), time, id, pageIndex);
    }

    private static JsonArray page(List<JsonObject> rows, String time, String id, long pageIndex) {
        JsonArray page = new JsonArray();
        rows.stream().sorted(Comparator.comparing((JsonObject row) -> String.valueOf(str(row, time)))
                        .thenComparing(row -> row.get(id).getAsLong()).reversed())
                .skip((Math.max(pageIndex, 1) - 1) * PAGE).limit(PAGE).forEach(page::add);
        return page;
    }

    private static JsonObject timeline(int type, long id, String title, String time, String surfaceicon) {
        JsonObject item = new JsonObject();
        item.addProperty("objectType", type);
        item.addProperty("objectId", id);
        item.addProperty("title", title);
        item.addProperty("createTime", time);
        item.addProperty("surfaceicon", surfaceicon);
        return item;
    }

    private static boolean isPost(JsonObject unit) {
        return unit.has("unitType") && unit.get("unitType").getAsInt() == 2;
    }

    private static String me(StandInServer.Call c) {
        return c.user == null ? "" : str(c.user, "userid");
    }

    private static String blankToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}

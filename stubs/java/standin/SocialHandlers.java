// Part of the stand-in for the app's own server (see StandInServer): who follows whom ("follows"),
// chat messages ("chats"), the follow feed, suggested users, likes and comments to me and a
// user's profile lists, read from "units", "likes", "comments" and "plans".
package standin;

import static standin.AccountHandlers.NEED_LOGIN;
import static standin.AccountHandlers.str;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * FollowUserApi, NoteApi follow feed and user posts, LikeApi/CommentApi to-me pages and unread counts,
 * PlanChatApi, PlanApi.findUserAllPlanlist. A "follows" row is {userid (the follower), followUserid,
 * createtime, seq}; likes and comments to me are those whose "tarUserId" is me, unread while the
 * like's "unread" is "1" or the comment's "readStatus" is 1; reading a page marks its rows read.
 */
class SocialHandlers {
    static final int PAGE = 20;

    static void register(StandInServer s) {
        Map<String, JsonObject> follows = s.table("follows");
        Map<String, JsonObject> units = s.table("units");
        Map<String, JsonObject> likes = s.table("likes");
        Map<String, JsonObject> comments = s.table("comments");

        s.on("follow", "follow", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            String to = c.str("followUserid");
            if (!s.users.containsKey(String.valueOf(to))) return fail("用户不存在");
            if (to.equals(me(c))) return fail("不能关注自己");
            if (follows.containsKey(me(c) + "/" + to)) return fail("已经关注了");
            JsonObject row = new JsonObject();
            row.addProperty("userid", me(c));
            row.addProperty("followUserid", to);
            row.addProperty("createtime", now());
            row.addProperty("seq", s.nextId());
            follows.put(me(c) + "/" + to, row);
            return ok("message", "关注成功");
        });
        s.on("follow", "unfollow", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            return follows.remove(me(c) + "/" + c.str("followUserid")) == null ? fail("还没有关注") : ok("message", "已取消关注");
        });
        s.on("follow", "findFollowUsers", c -> ok("users", users(s, c,
                sorted(follows, r -> target(c).equals(str(r, "userid")), "seq"), "followUserid")));
        s.on("follow", "findFansUsers", c -> ok("users", users(s, c,
                sorted(follows, r -> target(c).equals(str(r, "followUserid")), "seq"), "userid")));
        // Suggested: people who post, newest post first, not me and not yet followed.
        s.on("follow", "findRecommendFollowUsers", c -> {
            List<JsonObject> authors = new ArrayList<>();
            for (JsonObject unit : sorted(units, u -> true, "planUnitId")) {
                String id = str(unit, "userid");
                JsonObject user = s.users.get(String.valueOf(id));
                if (user != null && !authors.contains(user) && (c.user == null || !id.equals(me(c)) && !follows.containsKey(me(c) + "/" + id))) {
                    authors.add(user);
                }
            }
            return ok("users", authors.stream().limit(PAGE).map(AccountHandlers::publicInfo).collect(Collectors.toList()));
        });

        s.on("note", "findFollowContentList", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            List<JsonObject> feed = new ArrayList<>();
            for (JsonObject unit : page(sorted(units, u -> follows.containsKey(me(c) + "/" + str(u, "userid")), "planUnitId"), c.num("pageIndex", 1))) {
                JsonObject item = unit.deepCopy();
                item.addProperty("contentType", 1);
                item.addProperty("clickLiked", likes.containsKey("u" + str(unit, "planUnitId") + "/" + me(c)));
                feed.add(item);
            }
            return ok("followContentlist", feed);
        });
        s.on("note", "findUserNoteList", c -> ok("unitlist", page(sorted(units, u -> String.valueOf(c.str("tarUserId")).equals(str(u, "userid"))
                && u.get("unitType").getAsInt() == 2, "planUnitId"), c.num("pageIndex", 1))));
        s.on("like", "findLikePlanunitList", c -> {
            List<JsonObject> liked = new ArrayList<>();
            for (Map.Entry<String, JsonObject> e : likes.entrySet()) {
                JsonObject unit = units.get(String.valueOf(str(e.getValue(), "planunitid")));
                if (e.getKey().startsWith("u") && String.valueOf(c.str("tarUserId")).equals(str(e.getValue(), "userid")) && unit != null) liked.add(unit);
            }
            liked.sort(Comparator.comparingLong((JsonObject u) -> u.get("planUnitId").getAsLong()).reversed());
            return ok("unitlist", page(liked, c.num("pageindex", 1)));
        });
        // A user's plans, newest first, in pages of PAGE after the cursor lastPlanId (0: from the top).
        s.on("plan", "findUserAllPlanlist", c -> {
            long last = c.num("lastPlanId", 0);
            return ok("planlist", sorted(s.table("plans"), p -> String.valueOf(c.str("userid")).equals(str(p, "userid"))
                    && (last == 0 || p.get("planid").getAsLong() < last), "planid").stream().limit(PAGE).collect(Collectors.toList()));
        });

        s.on("like", "findLikeToMe", c -> c.user == null ? fail(NEED_LOGIN)
                : ok("likes", read(page(sorted(likes, toMe(c), "publictime"), c.num("pageindex", 1)), "unread", "0")));
        s.on("comment", "findCommentToMe", c -> c.user == null ? fail(NEED_LOGIN)
                : ok("comments", read(page(sorted(comments, toMe(c), "commentid"), c.num("pageindex", 1)), "readStatus", 0)));
        s.on("like", "findUnreadNum", c -> ok("unreadNum", c.user == null ? 0
                : likes.values().stream().filter(toMe(c).and(r -> "1".equals(str(r, "unread")))).count()));
        s.on("comment", "findUnreadNum", c -> ok("unreadNum", c.user == null ? 0
                : comments.values().stream().filter(toMe(c).and(r -> "1".equals(str(r, "readStatus")))).count()));

        s.on("planChat", "sendMessage", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            if (!s.users.containsKey(String.valueOf(c.str("touserid")))) return fail("用户不存在");
            JsonObject msg = c.args.deepCopy();
            msg.addProperty("fromuserid", me(c));
            msg.addProperty("time", System.currentTimeMillis());
            s.table("chats").put(String.valueOf(s.nextId()), msg);
            return ok();
        });

        // Chat reports (beReportContent: the reported user) are kept with all reports in "reports";
        // where the posts part has its own handler for the pair, that one answers.
        if (s.handler("report", "reportContent") == null) {
            s.on("report", "reportContent", c -> {
                if (c.user == null) return fail(NEED_LOGIN);
                JsonObject report = c.args.deepCopy();
                report.addProperty("userid", me(c));
                report.addProperty("createtime", now());
                s.table("reports").put(String.valueOf(s.nextId()), report);
                return ok("message", "举报成功，我们会尽快处理");
            });
        }

        // A profile says whether the caller follows that user and counts follows and fans.
        StandInServer.Handler info = s.handler("user", "finduserinfo");
        s.on("user", "finduserinfo", c -> {
            JsonElement reply = info.handle(c);
            String tar = String.valueOf(c.str("tarUserId"));
            if (reply.getAsJsonObject().has("userinfo")) {
                JsonObject user = reply.getAsJsonObject().getAsJsonObject("userinfo");
                user.addProperty("follownum", follows.values().stream().filter(r -> tar.equals(str(r, "userid"))).count());
                user.addProperty("befollownum", follows.values().stream().filter(r -> tar.equals(str(r, "followUserid"))).count());
                reply.getAsJsonObject().addProperty("hasFollow", c.user != null && follows.containsKey(me(c) + "/" + tar));
            }
            return reply;
        });
    }

    private static String me(StandInServer.Call c) {
        return str(c.user, "userid");
    }

    /** The user a list is asked for: tarUserId, else the caller. */
    private static String target(StandInServer.Call c) {
        String id = c.str("tarUserId");
        return id != null ? id : c.user == null ? "" : me(c);
    }

    /** Rows addressed to the caller by someone else. */
    private static Predicate<JsonObject> toMe(StandInServer.Call c) {
        return r -> me(c).equals(str(r, "tarUserId")) && !me(c).equals(str(r, "userid"));
    }

    /** The page of users named by each row's field, each marked followed if the caller follows them. */
    private static List<JsonObject> users(StandInServer s, StandInServer.Call c, List<JsonObject> rows, String field) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : page(rows, c.num("pageindex", 1))) {
            JsonObject user = AccountHandlers.publicInfo(s.users.get(str(row, field)));
            user.addProperty("followed", c.user != null && s.table("follows").containsKey(me(c) + "/" + str(row, field)));
            list.add(user);
        }
        return list;
    }

    /** The matching rows, newest (largest key field, numeric where it is) first. */
    private static List<JsonObject> sorted(Map<String, JsonObject> table, Predicate<JsonObject> filter, String key) {
        Comparator<JsonObject> order = Comparator.comparing((JsonObject r) -> String.valueOf(str(r, key)).length())
                .thenComparing(r -> String.valueOf(str(r, key)));
        return table.values().stream().filter(filter).sorted(order.reversed()).collect(Collectors.toList());
    }

    /** Marks rows read and answers copies of them as they were. */
    private static List<JsonObject> read(List<JsonObject> rows, String field, Object value) {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject row : rows) {
            copies.add(row.deepCopy());
            row.add(field, StandInServer.gson.toJsonTree(value));
        }
        return copies;
    }

    /** One 1-based page of PAGE items. */
    static List<JsonObject> page(List<JsonObject> all, long index) {
        int from = (int) Math.min(all.size(), Math.max(0, (index - 1) * PAGE));
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}

// Part of the stand-in for the app's own server (see StandInServer): follows and chat (the wallet
// is in WalletHandlers).
package standin;

import static standin.AccountHandlers.NEED_LOGIN;
import static standin.AccountHandlers.str;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** FollowUserApi, LikeApi/CommentApi to-me pages, PlanChatApi. */
class WalletSocialHandlers {
    static final int PAGE = 20;

    static void register(StandInServer s) {
        Map<String, Set<String>> follows = new ConcurrentHashMap<>();
        Map<String, List<JsonObject>> chats = new ConcurrentHashMap<>();

        s.on("follow", "follow", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            if (!s.users.containsKey(String.valueOf(c.str("followUserid")))) return fail("用户不存在");
            follows.computeIfAbsent(str(c.user, "userid"), k -> ConcurrentHashMap.newKeySet()).add(c.str("followUserid"));
            return ok();
        });
        s.on("follow", "unfollow", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            Set<String> set = follows.get(str(c.user, "userid"));
            if (set != null) set.remove(c.str("followUserid"));
            return ok();
        });
        s.on("follow", "findFollowUsers", c -> {
            List<JsonObject> users = new ArrayList<>();
            for (String id : follows.getOrDefault(target(c), Set.of())) users.add(s.users.get(id));
            return ok("users", page(users, c.num("pageindex", 1)));
        });
        s.on("follow", "findFansUsers", c -> {
            List<JsonObject> users = new ArrayList<>();
            for (Map.Entry<String, Set<String>> e : follows.entrySet()) {
                if (e.getValue().contains(target(c))) users.add(s.users.get(e.getKey()));
            }
            return ok("users", page(users, c.num("pageindex", 1)));
        });
        s.on("follow", "findRecommendFollowUsers", c -> {
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject u : s.users.values()) {
                String id = str(u, "userid");
                if (c.user == null || (!id.equals(str(c.user, "userid")) && !follows.getOrDefault(str(c.user, "userid"), Set.of()).contains(id))) users.add(u);
            }
            return ok("users", page(users, 1));
        });
        s.on("like", "findLikeToMe", c -> ok("likes", new JsonArray()));
        s.on("comment", "findCommentToMe", c -> ok("comments", new JsonArray()));
        // Nothing here likes or comments on a user's posts yet, so nothing is unread.
        s.on("like", "findUnreadNum", c -> ok("unreadNum", 0));
        s.on("comment", "findUnreadNum", c -> ok("unreadNum", 0));

        s.on("planChat", "sendMessage", c -> {
            if (!s.users.containsKey(String.valueOf(c.str("touserid")))) return fail("用户不存在");
            JsonObject msg = c.args.deepCopy();
            msg.addProperty("time", System.currentTimeMillis());
            chats.computeIfAbsent(c.str("touserid"), k -> new CopyOnWriteArrayList<>()).add(msg);
            return ok();
        });
    }

    /** The user a list is asked for: tarUserId, else the caller. */
    private static String target(StandInServer.Call c) {
        String id = c.str("tarUserId");
        return id != null ? id : c.user == null ? "" : str(c.user, "userid");
    }

    /** One 1-based page of PAGE items. */
    private static List<JsonObject> page(List<JsonObject> all, long index) {
        int from = (int) Math.min(all.size(), Math.max(0, (index - 1) * PAGE));
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }
}

// Part of the stand-in for the app's own server (see StandInServer): accounts, users and growth.
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The account, user and growth methods (AccountApi, UserApi, GrowthApi, checkUpdate). */
class AccountHandlers {
    static final String NEED_LOGIN = "请先登录";
    /** Experience that ends each level (level 1 ends at 100, ...). */
    static final int[] LEVEL_EXPERIENCE = {100, 300, 600, 1000, 1500, 2100, 2800, 3600, 4500, 5500};

    static void register(StandInServer s) {
        Map<String, String> dailyCounts = new ConcurrentHashMap<>();

        s.on("account", "dologin", c -> {
            JsonObject user = find(s, c.uid);
            if (user == null || c.str("password") == null || !c.str("password").equals(s.passwords.get(str(user, "userid")))) {
                return fail("账号或密码错误");
            }
            // the device of the last login, which Home's single-device check reads (HomeHandlers)
            user.addProperty("deviceid", c.str("deviceid"));
            return ok("userInfo", signIn(s, user));
        });
        s.on("account", "doRegister", c -> {
            String id = c.str("userId");
            if (id == null || id.isEmpty() || find(s, id) != null) {
                return fail("账号已存在");
            }
            JsonObject user = newUser(s, id, c.str("password"));
            if (c.num("isPhone", 0) == 1) {
                user.addProperty("phonenumber", id);
            }
            user.addProperty("deviceid", c.str("deviceid"));
            return ok("userinfo", signIn(s, user));
        });
        s.on("account", "registerComplete", c -> {
            JsonObject user = s.users.get(String.valueOf(c.str("userId")));
            if (user == null) {
                return fail("用户不存在");
            }
            user.addProperty("username", c.str("userName"));
            user.addProperty("iconpath", c.str("avatarUrl"));
            user.addProperty("siconpath", c.str("avatarThumbUrl"));
            return ok("userinfo", signIn(s, user));
        });
        s.on("account", "updateAccount", c -> {
            if (c.user == null) {
                return fail(NEED_LOGIN);
            }
            JsonObject other = find(s, c.str("account"));
            if (other != null && other != c.user) {
                return fail("账号已被使用");
            }
            c.user.addProperty("userAccount", c.str("account"));
            return ok();
        });
        s.on("account", "wxLogin", c -> {
            for (JsonObject user : s.users.values()) {
                if (c.str("wxUnionid") != null && c.str("wxUnionid").equals(str(user, "wxUnionid"))) {
                    return ok("userInfo", signIn(s, user));
                }
            }
            return fail("未注册");
        });
        s.on("account", "wxRegister", c -> {
            if (c.str("wxUnionid") == null || c.str("wxUnionid").isEmpty()) {
                return fail("微信授权失败");
            }
            JsonObject user = newUser(s, "wx" + (s.users.size() + 10001), UUID.randomUUID().toString());
            user.addProperty("wxUnionid", c.str("wxUnionid"));
            user.addProperty("username", c.str("userName"));
            user.addProperty("iconpath", c.str("userIcon"));
            user.addProperty("siconpath", c.str("userIcon"));
            user.addProperty("deviceid", c.str("deviceid"));
            return ok("userinfo", signIn(s, user));
        });

        s.on("user", "getSmsCode", c -> {
            if (c.num("type", 1) == 0 && find(s, c.str("phonenumber")) != null) {
                return fail("该手机号已注册");
            }
            String code = String.format("%06d", s.random.nextInt(1000000));
            s.smsCodes.put(c.str("phonenumber"), code);
            System.out.println("stand-in server: SMS code for " + c.str("phonenumber") + " is " + code);
            return ok("success", true);
        });
        s.on("user", "verifySmsCode", c -> smsOk(s, c) ? ok() : fail("验证码错误"));
        s.on("user", "bindPhoneNumber", c -> {
            if (c.user == null) {
                return fail(NEED_LOGIN);
            }
            if (!smsOk(s, c)) {
                return fail("验证码错误");
            }
            c.user.addProperty("phonenumber", c.str("phonenumber"));
            return ok();
        });
        s.on("user", "resetPwd", c -> {
            JsonObject user = find(s, c.str("phonenumber"));
            if (user == null || !smsOk(s, c)) {
                return fail(user == null ? "该手机号未注册" : "验证码错误");
            }
            s.passwords.put(str(user, "userid"), c.str("newpwd"));
            return ok();
        });
        s.on("user", "changePwd", c -> {
            if (c.user == null || !String.valueOf(c.str("oldpwd")).equals(s.passwords.get(str(c.user, "userid")))) {
                return fail(c.user == null ? NEED_LOGIN : "原密码错误");
            }
            s.passwords.put(str(c.user, "userid"), c.str("newpwd"));
            return ok();
        });
        s.on("user", "finduserinfo", c -> {
            JsonObject user = s.users.get(String.valueOf(c.str("tarUserId")));
            return user == null ? fail("用户不存在") : ok("userinfo", publicInfo(user), "hasFollow", false);
        });
        // the profile's motto, a plain GET superplan/user/updateMaxim?userid=&maxim= (reply {"code":1})
        s.on("superplan/user", "updateMaxim", c -> {
            JsonObject user = s.users.get(String.valueOf(c.str("userid")));
            if (user != null) {
                user.addProperty("maxim", c.str("maxim"));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", user == null ? 0 : 1);
            return reply;
        });
        s.on("user", "findUserInfoByAccount", c -> {
            JsonObject user = find(s, c.str("account"));
            return user == null ? fail("用户不存在") : ok("userinfo", publicInfo(user));
        });
        s.on("user", "bindClientid", c -> {
            if (c.user == null) {
                return fail(NEED_LOGIN);
            }
            c.user.addProperty("clientid", c.str("clientid"));
            return ok();
        });
        s.on("user", "logoffAccount", c -> {
            if (c.user == null) {
                return fail(NEED_LOGIN);
            }
            String id = str(c.user, "userid");
            s.users.remove(id);
            s.passwords.remove(id);
            s.sessions.values().removeIf(id::equals);
            return ok();
        });
        s.on("user", "addFeedback", c -> {
            if (c.user == null) {
                return fail(NEED_LOGIN);
            }
            if (c.str("content") == null || c.str("content").isEmpty()) {
                return fail("内容为空");
            }
            JsonObject feedback = new JsonObject();
            feedback.addProperty("userid", str(c.user, "userid"));
            feedback.addProperty("content", c.str("content"));
            feedback.addProperty("createtime", PostHandlers.now());
            s.table("feedbacks").put(String.valueOf(s.nextId()), feedback);
            return ok();
        });
        s.on("user", "getSplashImageUrl", c -> ok("imageUrl", s.baseUrl() + "superplan/images/splash.png"));
        s.on("user", "findMineData", c -> {
            if (c.user == null) {
                return fail(NEED_LOGIN);
            }
            JsonObject mine = new JsonObject();
            mine.addProperty("userId", str(c.user, "userid"));
            long experience = c.user.get("epvalue").getAsLong();
            // the level is the first whose threshold the experience has not reached
            int level = 1;
            while (level < LEVEL_EXPERIENCE.length && experience >= LEVEL_EXPERIENCE[level - 1]) {
                level++;
            }
            c.user.addProperty("level", level);
            mine.addProperty("experience", experience);
            mine.addProperty("uLevel", level);
            mine.addProperty("goldCoin", c.user.get("goldCoin").getAsLong());
            mine.addProperty("balance", c.user.get("balance").getAsDouble());
            mine.addProperty("excRatio", 100);
            return ok("mineData", mine);
        });

        // Growth: flat replies {action, goldCoin, experience}; action is false once the day's cap
        // (2 per action type, 1 for share) or the one-time reward is used up.
        s.on("growth", "actionDaily", c -> {
            int type = (int) c.num("actionType", 0);
            String key = c.user == null ? null : str(c.user, "userid") + "/" + LocalDate.now() + "/" + type;
            int done = key == null ? Integer.MAX_VALUE : Integer.parseInt(dailyCounts.getOrDefault(key, "0"));
            if (done >= (type == 3 ? 1 : 2)) {
                return growth(null, 0, 0);
            }
            dailyCounts.put(key, String.valueOf(done + 1));
            return growth(c.user, 5, 10);
        });
        s.on("growth", "actionRegister", c -> once(c, "rewardRegister", 100, 50));
        s.on("growth", "actionFirstNewPlan", c -> once(c, "rewardFirstPlan", 50, 20));

        // WeChat's open API (its host goes through the base URL too): an auth code the WeChat app
        // handed out is a row of "wechatAuth" (unionid, openid, nickname, headimgurl), put there as
        // WeChat would; it is exchanged for an access token, which then reads the profile.
        s.on("sns", "oauth2/access_token", c -> {
            JsonObject auth = s.table("wechatAuth").get(String.valueOf(c.str("code")));
            if (auth == null) {
                JsonObject error = new JsonObject();
                error.addProperty("errcode", 40029);
                error.addProperty("errmsg", "invalid code");
                return error;
            }
            // Here a code can be exchanged any number of times, and each exchange writes a new
            // token over the row's last one, which stops the old token from matching in userinfo;
            // WeChat accepts a code only once. The reply is the whole row, nickname and headimgurl
            // included, with no expires_in or refresh_token, unlike WeChat's token reply.
            auth.addProperty("access_token", UUID.randomUUID().toString());
            return auth;
        });
        s.on("sns", "userinfo", c -> {
            // The profile is looked up by the token alone, and any openid sent is ignored;
            // WeChat's userinfo also takes the openid. The reply is the auth row itself, so it
            // carries the access_token too, which WeChat's profile reply does not.
            for (JsonObject auth : s.table("wechatAuth").values()) {
                if (String.valueOf(c.str("access_token")).equals(str(auth, "access_token"))) {
                    return auth;
                }
            }
            JsonObject error = new JsonObject();
            error.addProperty("errcode", 40014);
            error.addProperty("errmsg", "invalid access_token");
            return error;
        });

        s.on("checkUpdate", "superplanCheckupdate", c -> ok("versionCode", s.latestVersionCode, "updateUrl", s.latestApkUrl,
                "showRecommendNoteFragment", s.showRecommendNotes));
    }

    /** Finds a user by user id, phone number or account name. */
    static JsonObject find(StandInServer s, String account) {
        if (account == null) {
            return null;
        }
        if (s.users.containsKey(account)) {
            return s.users.get(account);
        }
        for (JsonObject user : s.users.values()) {
            if (account.equals(str(user, "phonenumber")) || account.equals(str(user, "userAccount"))) {
                return user;
            }
        }
        return null;
    }

    static JsonObject newUser(StandInServer s, String id, String password) {
        JsonObject user = new JsonObject();
        user.addProperty("userid", id);
        user.addProperty("username", id);
        user.addProperty("userAccount", id);
        user.addProperty("status", 0);
        user.addProperty("vip", 0);
        user.addProperty("level", 1);
        user.addProperty("epvalue", 0);
        user.addProperty("goldCoin", 0);
        user.addProperty("balance", 0.0);
        user.addProperty("siconpath", "/default/icon.png");
        user.addProperty("iconpath", "/default/icon.png");
        s.users.put(id, user);
        s.passwords.put(id, password);
        return user;
    }

    /** Opens a session: a new token, which the reply's user info carries. */
    static JsonObject signIn(StandInServer s, JsonObject user) {
        String token = UUID.randomUUID().toString();
        s.sessions.put(token, str(user, "userid"));
        JsonObject info = user.deepCopy();
        info.addProperty("token", token);
        return info;
    }

    static JsonObject publicInfo(JsonObject user) {
        JsonObject info = user.deepCopy();
        info.remove("clientid");
        info.remove("wxUnionid");
        return info;
    }

    static boolean smsOk(StandInServer s, StandInServer.Call c) {
        String code = s.smsCodes.get(String.valueOf(c.str("phonenumber")));
        return code != null && code.equals(c.str("smscode"));
    }

    static JsonObject once(StandInServer.Call c, String flag, int coins, int experience) {
        if (c.user == null || c.user.has(flag)) {
            return growth(null, 0, 0);
        }
        c.user.addProperty(flag, true);
        return growth(c.user, coins, experience);
    }

    /** Credits the user and answers the flat growth reply. */
    static JsonObject growth(JsonObject user, int coins, int experience) {
        JsonObject reply = new JsonObject();
        reply.addProperty("action", user != null);
        if (user != null) {
            user.addProperty("goldCoin", user.get("goldCoin").getAsLong() + coins);
            user.addProperty("epvalue", user.get("epvalue").getAsLong() + experience);
            reply.addProperty("goldCoin", coins);
            reply.addProperty("experience", experience);
        }
        return reply;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}

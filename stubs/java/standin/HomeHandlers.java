// Part of the stand-in for the app's own server (see StandInServer): the single-device login check
// Home makes; it keeps nothing of its own and reads the device of the account's last login ("deviceid").
package standin;

import com.google.gson.JsonObject;

/** GET superplan/user/checkLogin?userid=&deviceid= (raw {"code":int}, no envelope). */
class HomeHandlers {
    static void register(StandInServer s) {
        // 1: the account last logged in on another device; 0: this one, or no device known
        s.on("superplan/user", "checkLogin", c -> {
            JsonObject user = s.users.get(String.valueOf(c.str("userid")));
            String last = user == null ? null : AccountHandlers.str(user, "deviceid");
            JsonObject reply = new JsonObject();
            reply.addProperty("code", last != null && !last.equals(c.str("deviceid")) ? 1 : 0);
            return reply;
        });
    }
}

// Part of the stand-in for the app's own server (see StandInServer): the plans each user keeps and the
// plans each user supervises, as Home reads them at start. Later issues add the calls that make and change them.
package standin;

import static standin.StandInServer.ok;

import com.google.gson.JsonArray;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** PlanApi and SupervisionApi. */
class PlanHandlers {
    static void register(StandInServer s) {
        Map<String, JsonArray> plans = new ConcurrentHashMap<>();
        Map<String, JsonArray> supervised = new ConcurrentHashMap<>();

        s.on("plan", "syncPlanlist", c -> ok("planlist", c.user == null ? new JsonArray()
                : plans.getOrDefault(AccountHandlers.str(c.user, "userid"), new JsonArray())));
        // the plans tarUserId supervises: PlanSocialHandlers' "supervisions" rows (planid, supervisor userid)
        s.on("supervision", "findUserSupervisionPlans", c -> ok("planList", s.table("supervisions").values().stream()
                .filter(v -> String.valueOf(c.str("tarUserId")).equals(AccountHandlers.str(v, "userid")))
                .map(v -> s.table("plans").get(AccountHandlers.str(v, "planid"))).filter(p -> p != null).toArray()));
    }
}

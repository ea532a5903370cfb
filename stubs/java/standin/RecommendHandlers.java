// Part of the stand-in for the app's own server (see StandInServer): the discover tab's recommended pages,
// read from the rows the other handlers keep: other users' public plans ("plans"), their posts ("units",
// unitType 2) and their notes shared openly ("notes": shared 1, sharePermission 0).
package standin;

import static standin.AccountHandlers.str;
import static standin.StandInServer.ok;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.Map;

/** RecommendApi (findRecommendPlanList, findRecommendPlanunitList) and LocalNoteApi.findRecommendNoteList. */
class RecommendHandlers {
    static final int PAGE = 20;

    static void register(StandInServer s) {
        Map<String, JsonObject> plans = s.table("plans");
        // newest first, PlanSocialHandlers' pages below the last plan id shown (rows without dates, which
        // no plan screen made, are left out, as PlanHandlers' lists do)
        s.on("recommend", "findRecommendPlanList", c -> ok("planlist", PlanSocialHandlers.page(plans, c.num("lastPlanId", 0),
                p -> !mine(c, str(p, "userid")) && !isPrivate(p) && p.has("starttime") && p.has("endtime"))));
        // posts (unitType 2), newest first, 20 below the last unit id shown
        s.on("recommend", "findRecommendPlanunitList", c -> {
            long last = c.num("lastPlanunitId", 0);
            return ok("unitlist", s.table("units").values().stream()
                    .filter(u -> !mine(c, str(u, "userid")) && num(u, "unitType") == 2 && (last == 0 || u.get("planUnitId").getAsLong() < last))
                    .sorted(Comparator.comparingLong((JsonObject u) -> u.get("planUnitId").getAsLong()).reversed())
                    .limit(PAGE).toArray());
        });
        // newest update first, 20 a page; the page index counts from 0 (RecommendNoteFragment)
        s.on("localNote", "findRecommendNoteList", c -> ok("noteList", s.table("notes").values().stream()
                .filter(n -> !mine(c, str(n, "userId")) && num(n, "shared") == 1 && num(n, "sharePermission") == 0)
                .sorted(Comparator.comparing((JsonObject n) -> String.valueOf(str(n, "updateTime"))).reversed())
                .skip(Math.max(0, c.num("pageIndex", 0)) * PAGE).limit(PAGE).toArray()));
    }

    private static boolean mine(StandInServer.Call c, String userid) {
        return c.user != null && str(c.user, "userid").equals(userid);
    }

    private static boolean isPrivate(JsonObject plan) {
        return num(plan, "permission") == 1;
    }

    private static int num(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsInt() : 0;
    }
}

// Stand-in for the merchant backend, for tests and local runs: the account's members (counts,
// 30-day trends, loyalty groups, online, new today and not yet reported arrivals). Seed dates are
// day offsets (first_seen_days_ago, arrival_days_ago) counted back from today.
package stubserver;

import com.google.gson.*;
import java.time.LocalDate;
import java.util.*;

public class MemberRoutes {
    public static void install(MerchantServer s) {
        s.route("GET", "/members/member_counts.json", r -> {
            JsonArray ms = members(r.need());
            int loyal = 0, online = 0;
            int[] incNew = new int[30], incLoyal = new int[30];
            for (JsonElement e : ms) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("loyalty").getAsInt() == 0) loyal++;
                if (m.get("online").getAsBoolean()) online++;
                LocalDate first = firstSeen(m);
                for (int i = 0; i < 30; i++) {
                    LocalDate day = LocalDate.now().minusDays(29 - i);
                    if (first.equals(day)) incNew[i]++;
                    else if (arrivals(m).contains(day)) incLoyal[i]++;
                }
            }
            JsonObject o = MerchantServer.obj("total_count", ms.size(), "loyal_count", loyal,
                    "new_count", newToday(ms).size(), "online_count", online);
            o.add("trends", MerchantServer.obj("inc_new", incNew, "inc_loyal", incLoyal));
            return o;
        });
        s.route("GET", "/members/member_summary.json", r -> {
            JsonArray ms = members(r.need());
            List<List<String>> groups = new ArrayList<>();
            for (int i = 0; i < 4; i++) groups.add(new ArrayList<>());
            for (JsonElement e : ms)
                groups.get(e.getAsJsonObject().get("loyalty").getAsInt()).add(e.getAsJsonObject().get("mobile").getAsString());
            return MerchantServer.obj("new_count", String.valueOf(newToday(ms).size()),
                    "loyals", String.join(",", groups.get(0)), "normals", String.join(",", groups.get(1)),
                    "looses", String.join(",", groups.get(2)), "losts", String.join(",", groups.get(3)));
        });
        s.route("GET", "/online_members.mob", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : members(r.need())) if (e.getAsJsonObject().get("online").getAsBoolean()) out.add(customer(e));
            return out;
        });
        s.route("GET", "/members/new_members.json", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : newToday(members(r.need()))) out.add(customer(m));
            return out;
        });
        s.route("GET", "/members/arrival_members.json", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : members(r.need())) {
                JsonObject m = e.getAsJsonObject();
                if (m.has("reported") && !m.get("reported").getAsBoolean()) {
                    out.add(customer(m));
                    m.addProperty("reported", true);
                }
            }
            return out;
        });
    }

    static JsonArray members(JsonObject account) {
        return MerchantServer.list(account, "members");
    }

    static LocalDate firstSeen(JsonObject m) {
        return LocalDate.now().minusDays(m.get("first_seen_days_ago").getAsInt());
    }

    static List<LocalDate> arrivals(JsonObject m) {
        List<LocalDate> l = new ArrayList<>();
        if (m.has("arrival_days_ago"))
            for (JsonElement d : m.getAsJsonArray("arrival_days_ago")) l.add(LocalDate.now().minusDays(d.getAsInt()));
        return l;
    }

    static List<JsonObject> newToday(JsonArray ms) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : ms) if (firstSeen(e.getAsJsonObject()).equals(LocalDate.now())) l.add(e.getAsJsonObject());
        return l;
    }

    /** The Customer reply {mobile, loyalty} for a member. */
    static JsonObject customer(JsonElement e) {
        JsonObject m = e.getAsJsonObject();
        return MerchantServer.obj("mobile", m.get("mobile"), "loyalty", m.get("loyalty"));
    }
}

// Stand-in for the merchant backend, for tests and local runs: the account's alliance merchants
// ("alliance") and its blacklist ("black_list"), 10 a page. Blacklisting moves a merchant from the
// first list to the end of the second.
package stubserver;

import com.google.gson.*;
import java.util.*;

public class AllianceRoutes {
    static final int PAGE_SIZE = 10;

    public static void install(MerchantServer s) {
        s.route("GET", "/alliance_enterprise/find_alliance_enterprise.json",
                r -> page(MerchantServer.list(r.need(), "alliance"), r.intParam("page", 1)));
        s.route("GET", "/enterprise_reject_coalition/find_black_list_enterprise.json",
                r -> page(MerchantServer.list(r.need(), "black_list"), r.intParam("page", 1)));
        s.route("POST", "/enterprise_reject_coalition/add_reject_coalition.json", r -> {
            JsonObject a = r.need();
            // Each value is one [own enterprise id, merchant id] pair as text, e.g. "[101, 203]".
            List<JsonObject> moved = new ArrayList<>();
            for (String v : r.params("reject_coalition")) {
                String[] pair = v.replaceAll("[\\[\\]\\s]", "").split(",");
                JsonObject m = MerchantServer.find(MerchantServer.list(a, "alliance"), "enterprise_id", pair[pair.length - 1]);
                if (m == null) return MerchantServer.obj("op", "error", "message", "联盟商家不存在: " + v);
                moved.add(m);
            }
            if (moved.isEmpty()) return MerchantServer.obj("op", "error", "message", "请选择商家");
            JsonArray rest = new JsonArray();
            for (JsonElement e : MerchantServer.list(a, "alliance")) if (!moved.contains(e.getAsJsonObject())) rest.add(e);
            a.add("alliance", rest);
            for (JsonObject m : moved) MerchantServer.list(a, "black_list").add(m);
            return MerchantServer.obj("op", "ok", "message", "已将" + moved.size() + "家商家加入黑名单");
        });
    }

    /** Page n (from 1) of the list; past the end it is empty. */
    static JsonArray page(JsonArray list, int n) {
        JsonArray out = new JsonArray();
        for (int i = (n - 1) * PAGE_SIZE; i < Math.min(list.size(), n * PAGE_SIZE); i++) out.add(list.get(i));
        return out;
    }
}

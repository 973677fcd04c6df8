// Stand-in for the merchant backend, for tests and local runs: the account's coupon orders and the
// pay sites where they are redeemed. Seed coupons are {"id", "member", "ad_name", "status",
// "days_ago", "at"}: status "1" unused or "2" consumed, updated at "HH:mm:ss" on the day counted
// back from today. Coupon ids are unique across accounts.
package stubserver;

import com.google.gson.*;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class CouponRoutes {
    static final int PAGE_SIZE = 10;

    public static void install(MerchantServer s) {
        s.route("GET", "/dashboard/find_coupon.json", r -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : coupons(r.need())) all.add(item(e.getAsJsonObject()));
            all.sort((x, y) -> {
                int c = y.get("updated_at").getAsString().compareTo(x.get("updated_at").getAsString());
                return c != 0 ? c : y.get("id").getAsInt() - x.get("id").getAsInt();
            });
            int from = (r.intParam("page", 1) - 1) * PAGE_SIZE;
            return from < 0 || from >= all.size() ? new JsonArray() : all.subList(from, Math.min(from + PAGE_SIZE, all.size()));
        });
        s.route("GET", "/dashboard/coupons_exist.json", r -> coupon(r.need(), r.param("id")) == null
                ? MerchantServer.obj("op", "error", "message", "订单不存在")
                : MerchantServer.obj("op", "ok", "message", "订单存在"));
        // One map per site, its name to its id: [{"总店": "1"}, ...].
        s.route("GET", "/dashboard/find_options.json", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : sites(r.need()))
                out.add(MerchantServer.obj(e.getAsJsonObject().get("name").getAsString(), e.getAsJsonObject().get("id").getAsString()));
            return out;
        });
        // The app reads op and message of the first element.
        s.route("POST", "/dashboard/do_pay_coupons.json", r -> {
            JsonObject a = r.need();
            JsonObject c = coupon(a, r.param("id"));
            String error = null;
            if (c == null) error = "订单不存在";
            else if (c.get("status").getAsString().equals("2")) error = "该订单已消费，不能重复消费";
            else if (site(a, r.param("pay_site_id")) == null) error = "消费地点不存在";
            JsonArray out = new JsonArray();
            if (error != null) {
                out.add(MerchantServer.obj("op", "error", "message", error));
                return out;
            }
            c.addProperty("status", "2");
            c.addProperty("pay_site_id", r.param("pay_site_id"));
            c.addProperty("days_ago", 0);
            c.addProperty("at", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
            out.add(MerchantServer.obj("op", "ok", "message", "消费成功"));
            return out;
        });
    }

    static JsonArray coupons(JsonObject account) {
        return MerchantServer.list(account, "coupons");
    }

    static JsonArray sites(JsonObject account) {
        return MerchantServer.list(account, "pay_sites");
    }

    static JsonObject coupon(JsonObject account, String id) {
        return MerchantServer.find(coupons(account), "id", String.valueOf(id).trim());
    }

    static JsonObject site(JsonObject account, String id) {
        return MerchantServer.find(sites(account), "id", id);
    }

    /** The OrderCouponItem reply {id, member, ad_name, status, updated_at} of a coupon. */
    static JsonObject item(JsonObject c) {
        String updated = LocalDate.now().minusDays(c.get("days_ago").getAsInt()) + " " + c.get("at").getAsString();
        return MerchantServer.obj("id", c.get("id").getAsInt(), "member", c.get("member").getAsString(),
                "ad_name", c.get("ad_name").getAsString(), "status", c.get("status").getAsString(), "updated_at", updated);
    }
}

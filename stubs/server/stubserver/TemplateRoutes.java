// Stand-in for the merchant backend, for tests and local runs: the SMS template categories and
// their templates, shared by all accounts (a login is still needed). Templates come in pages of
// PAGE_SIZE counted from page 0, in stored order; a page past the end is empty. Seed templates carry
// "days_ago", counted back from today, for created_at/updated_at.
package stubserver;

import com.google.gson.*;
import java.time.LocalDate;

public class TemplateRoutes {
    static final int PAGE_SIZE = 3;

    public static void install(MerchantServer s) {
        s.route("GET", "/msg_templetes/categories", r -> {
            r.need();
            JsonArray out = new JsonArray();
            for (JsonElement e : s.list("msg_template_categories"))
                out.add(MerchantServer.obj("id", e.getAsJsonObject().get("id"), "category_name", e.getAsJsonObject().get("category_name")));
            return out;
        });
        s.route("GET", "/msg_templetes", r -> {
            r.need();
            int category = r.intParam("category_id", 0), page = r.intParam("page", 0), at = 0;
            JsonArray out = new JsonArray();
            for (JsonElement e : s.list("msg_templates")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("category_id").getAsInt() != category) continue;
                if (at / PAGE_SIZE == page) {
                    String date = LocalDate.now().minusDays(t.get("days_ago").getAsInt()) + " 10:00:00";
                    out.add(MerchantServer.obj("id", t.get("id"), "category_id", t.get("category_id"), "content", t.get("content"),
                            "created_at", date, "updated_at", date, "price", t.get("price")));
                }
                at++;
            }
            return out;
        });
    }
}

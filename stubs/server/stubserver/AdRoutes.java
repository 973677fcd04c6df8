// Stand-in for the merchant backend, for tests and local runs: surrounding promotion ads
// ("enterprise_ads" of an account), their daily view/click/pull (order)/pay (deal) counts per site
// ("stats"), the sites ("ad_sites"), and the ad image templates: general ("ad_general_templates")
// and the account's own ("ad_templates"). Seed dates are day offsets from today (publish_in,
// finish_in, expire_in, created_in, assess_in; days_ago in stats), turned into dates at start.
// Seed templates carry a colour and get a PNG of it. Status: 1 not started, 2 running, 3 ended,
// 4 stopped; is_valid: 0 awaiting review, 1 approved, 2 rejected.
package stubserver;

import com.google.gson.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import javax.imageio.ImageIO;

public class AdRoutes {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] COUNTS = {"view", "click", "pull", "pay"};

    public static void install(MerchantServer s) {
        seed(s);
        s.route("GET", "/enterprise_ads/query_ads.mob", r -> {
            JsonObject a = r.need();
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : ads(a)) out.add(item(a, e.getAsJsonObject()));
            out.sort((x, y) -> y.get("id").getAsInt() - x.get("id").getAsInt());
            return page(out, r.intParam("page", 1), r.intParam("iDisplayLength", 15));
        });
        s.route("POST", "/enterprise_ads/do_stop_ad.mob", r -> setStopped(r, true));
        s.route("POST", "/enterprise_ads/do_enable_ad.mob", r -> setStopped(r, false));
        s.route("POST", "/enterprise_ads/destroy.json", r -> {
            JsonObject a = r.need(), ad = ad(a, r.param("ids"));
            if (ad == null) return MerchantServer.obj("op", "error", "message", "广告不存在");
            MerchantServer.without(a, "enterprise_ads", ad);
            return MerchantServer.obj("op", "ok", "message", "删除成功");
        });
        s.route("GET", "/enterprise_ads/day_ad_chart.mob", r -> {
            JsonObject ad = ad(r.need(), r.param("ad_id"));
            JsonObject out = new JsonObject();
            // The 30 days before today, one {date: count} per day.
            for (String k : COUNTS) {
                JsonArray days = new JsonArray();
                for (int i = 30; i >= 1; i--) {
                    String day = LocalDate.now().minusDays(i).toString();
                    days.add(MerchantServer.obj(day, ad == null ? 0 : sum(ad, k, null, day, day)));
                }
                out.add(k + "_total", days);
            }
            return out;
        });
        s.route("GET", "/enterprise_ads/get_ad_effect.json", r -> {
            JsonObject ad = ad(r.need(), r.param("ad_id"));
            List<JsonObject> rows = new ArrayList<>();
            String from = day(r.param("start_date")), to = day(r.param("end_date"));
            if (ad != null)
                for (JsonElement site : ad.getAsJsonArray("sites")) {
                    int[] n = new int[4];
                    for (int i = 0; i < 4; i++) n[i] = sum(ad, COUNTS[i], site.getAsString(), from, to);
                    JsonObject name = s.find("ad_sites", "id", site.getAsString());
                    rows.add(MerchantServer.obj("site_cn", name == null ? "" : name.get("name").getAsString(),
                            "展现数", String.valueOf(n[0]), "点击数", String.valueOf(n[1]),
                            "订购数", String.valueOf(n[2]), "成单数", String.valueOf(n[3]),
                            "点击率(%)", rate(n[1], n[0]), "订购率(%)", rate(n[2], n[1])));
                }
            return page(rows, r.intParam("page", 1), r.intParam("iDisplayLength", 10));
        });
        s.route("GET", "/enterprise_ads/get_sites.mob", r -> {
            r.need();
            return s.list("ad_sites");
        });
        s.route("GET", "/enterprise_ads/get_ad_templates.mob", r -> {
            JsonObject a = r.need();
            JsonObject out = new JsonObject();
            out.add("person", templates(a));
            out.add("general", s.list("ad_general_templates"));
            return out;
        });
        s.route("POST", "/enterprise_ads/create_template.mob", r -> {
            JsonObject a = r.need();
            MerchantServer.Part p = r.part("uploaded_data");
            if (p == null) return MerchantServer.obj("op", "error", "message", "请选择图片");
            templates(a).add(MerchantServer.obj("template_id", nextTemplateId(s), "name", r.param("name"),
                    "image", s.storeUpload(p.data, p.filename)));
            return MerchantServer.obj("op", "ok", "message", "上传成功");
        });
        s.route("POST", "/enterprise_ads/destroy_template.json", r -> {
            JsonObject a = r.need();
            for (JsonElement e : templates(a))
                if (e.getAsJsonObject().get("template_id").getAsString().equals(r.param("id"))) {
                    MerchantServer.without(a, "ad_templates", e);
                    return MerchantServer.obj("op", "ok", "message", "删除成功");
                }
            return MerchantServer.obj("op", "error", "message", "模板不存在");
        });
        s.route("POST", "/enterprise_ads/create.mob", r -> {
            JsonObject a = r.need();
            String now = LocalDateTime.now().format(TIME);
            JsonObject ad = MerchantServer.obj("id", s.nextAccountId("enterprise_ads", "id"), "is_valid", 0, "stopped", false, "assessor", 0, "return_mes", "", "created_at", now, "updated_at", now);
            fill(s, a, ad, r, false);
            ad.add("stats", new JsonArray());
            ads(a).add(ad);
            return MerchantServer.obj("op", "ok", "message", "发布成功");
        });
        s.route("POST", "/enterprise_ads/update.json", r -> {
            JsonObject a = r.need(), ad = ad(a, r.param("id"));
            if (ad == null) return MerchantServer.obj("op", "error", "message", "广告不存在");
            fill(s, a, ad, r, true);
            // A changed ad goes back to review.
            ad.addProperty("is_valid", 0);
            ad.addProperty("return_mes", "");
            ad.addProperty("updated_at", LocalDateTime.now().format(TIME));
            return MerchantServer.obj("op", "ok", "message", "修改成功");
        });
    }

    /** Seed offsets to dates, and a PNG for each seed template. */
    static void seed(MerchantServer s) {
        LocalDate today = LocalDate.now();
        List<JsonElement> all = new ArrayList<>();
        for (JsonElement e : s.list("ad_general_templates")) all.add(e);
        for (JsonElement a : s.list("accounts")) for (JsonElement e : templates(a.getAsJsonObject())) all.add(e);
        for (JsonElement e : all) {
            JsonObject t = e.getAsJsonObject();
            if (t.has("color")) t.addProperty("image", png(s, t.remove("color").getAsString(), t.get("template_id").getAsString()));
        }
        for (JsonElement a : s.list("accounts"))
            for (JsonElement e : ads(a.getAsJsonObject())) {
                JsonObject ad = e.getAsJsonObject();
                for (String k : new String[]{"publish", "finish", "expire"})
                    if (ad.has(k + "_in")) ad.addProperty(k + "_at", today.plusDays(ad.remove(k + "_in").getAsInt()).toString());
                if (ad.has("created_in")) {
                    String t = today.plusDays(ad.remove("created_in").getAsInt()) + " 10:00:00";
                    ad.addProperty("created_at", t);
                    ad.addProperty("updated_at", t);
                }
                if (ad.has("assess_in")) {
                    LocalDate d = today.plusDays(ad.remove("assess_in").getAsInt());
                    ad.addProperty("assess_time", d + "T15:30:00+08:00");
                    ad.addProperty("assess_time_format", d + " 15:30");
                }
                JsonObject t = template(s, a.getAsJsonObject(), ad.get("template_id").getAsString());
                if (t != null) ad.add("image", t.get("image"));
                for (JsonElement st : ad.getAsJsonArray("stats")) {
                    JsonObject o = st.getAsJsonObject();
                    if (o.has("days_ago")) o.addProperty("date", today.minusDays(o.remove("days_ago").getAsInt()).toString());
                }
            }
    }

    static String png(MerchantServer s, String color, String id) {
        BufferedImage img = new BufferedImage(240, 150, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) for (int y = 0; y < 150; y++) img.setRGB(x, y, Integer.parseInt(color, 16));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (java.io.IOException e) { throw new RuntimeException(e); }
        return s.storeUpload(out.toByteArray(), "ad_template_" + id + ".png");
    }

    /** The fields the create and update forms send; update nests most under enterprise_ad[...]. */
    static void fill(MerchantServer s, JsonObject a, JsonObject ad, MerchantServer.Request r, boolean update) {
        for (String k : new String[]{"remark", "name", "url", "order_ins", "expire_at", "template_id", "price", "favorable_price"}) {
            String v = r.param(update ? "enterprise_ad[" + k + "]" : k);
            if (v == null) continue;
            if (k.equals("template_id")) {
                ad.addProperty(k, Integer.parseInt(v.trim()));
                JsonObject t = template(s, a, v.trim());
                if (t != null) ad.add("image", t.get("image"));
            } else if (k.endsWith("price")) ad.addProperty(k, Double.parseDouble(v.trim()));
            else ad.addProperty(k, v);
        }
        String range = r.param("date_range");
        if (range != null) {
            String[] d = range.split("至");
            ad.addProperty("publish_at", d[0].trim());
            ad.addProperty("finish_at", d[1].trim());
        }
        String sites = r.param("issue_range_site");
        if (sites != null) {
            JsonArray ids = new JsonArray();
            for (String id : sites.split(",")) if (!id.trim().isEmpty()) ids.add(new JsonPrimitive(Integer.parseInt(id.trim())));
            ad.add("sites", ids);
        }
    }

    static Object setStopped(MerchantServer.Request r, boolean stopped) {
        JsonObject ad = ad(r.need(), r.param("ids"));
        if (ad == null) return MerchantServer.obj("op", "error", "message", "广告不存在");
        ad.addProperty("stopped", stopped);
        return MerchantServer.obj("op", "ok", "message", stopped ? "已停用" : "已启用");
    }

    /** The SurroundPromotionItem reply: the stored fields, totals, and status. */
    static JsonObject item(JsonObject a, JsonObject ad) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> f : ad.entrySet())
            if (!f.getKey().equals("stats") && !f.getKey().equals("sites") && !f.getKey().equals("stopped")) o.add(f.getKey(), f.getValue());
        for (String k : COUNTS) o.addProperty(k + "_total", sum(ad, k, null, null, null));
        o.addProperty("enterprise_id", a.get("enterprise_id").getAsInt());
        o.addProperty("status", status(ad));
        return o;
    }

    static int status(JsonObject ad) {
        String today = LocalDate.now().toString();
        if (ad.get("stopped").getAsBoolean()) return 4;
        if (today.compareTo(day(ad.get("publish_at").getAsString())) < 0) return 1;
        if (today.compareTo(day(ad.get("finish_at").getAsString())) > 0) return 3;
        return 2;
    }

    /** The ad's count of one kind, for one site or all (null), between two days (null: no bound). */
    static int sum(JsonObject ad, String kind, String site, String from, String to) {
        int n = 0;
        for (JsonElement e : ad.getAsJsonArray("stats")) {
            JsonObject st = e.getAsJsonObject();
            String d = st.get("date").getAsString();
            if ((site == null || st.get("site").getAsString().equals(site))
                    && (from == null || d.compareTo(from) >= 0) && (to == null || d.compareTo(to) <= 0))
                n += st.get(kind).getAsInt();
        }
        return n;
    }

    static String rate(int part, int whole) {
        return String.format(Locale.US, "%.2f", whole == 0 ? 0.0 : 100.0 * part / whole);
    }

    /** The "yyyy-MM-dd" part of a date or date-time, or null. */
    static String day(String date) {
        return date == null || date.length() < 10 ? null : date.substring(0, 10);
    }

    static List<JsonObject> page(List<JsonObject> all, int page, int size) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static JsonArray ads(JsonObject account) {
        return MerchantServer.list(account, "enterprise_ads");
    }

    static JsonObject ad(JsonObject account, String id) {
        return MerchantServer.find(ads(account), "id", String.valueOf(id).trim());
    }

    static JsonArray templates(JsonObject account) {
        return MerchantServer.list(account, "ad_templates");
    }

    /** One of the account's own templates or a general one. */
    static JsonObject template(MerchantServer s, JsonObject account, String id) {
        JsonObject own = MerchantServer.find(templates(account), "template_id", id);
        return own != null ? own : s.find("ad_general_templates", "template_id", id);
    }

    /** Ids stay unique across the accounts' and the general templates. */
    static int nextTemplateId(MerchantServer s) {
        int next = s.nextAccountId("ad_templates", "template_id");
        for (JsonElement e : s.list("ad_general_templates")) next = Math.max(next, e.getAsJsonObject().get("template_id").getAsInt() + 1);
        return next;
    }
}

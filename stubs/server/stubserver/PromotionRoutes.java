// Stand-in for the merchant backend, for tests and local runs: the account's in-shop promotions
// (posts with up to three photos), newest first, 15 a page. Seed posts are {"id", "content",
// "from", "minutes_ago", "images": [{"id", "color"}]}; at start each gets its "created_at" counted
// back from now, and each image colour is drawn as a PNG, stored as an upload and kept as "src".
package stubserver;

import com.google.gson.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import javax.imageio.ImageIO;

public class PromotionRoutes {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int PAGE = 15;

    public static void install(MerchantServer s) {
        LocalDateTime now = LocalDateTime.now();
        for (JsonElement a : s.list("accounts"))
            for (JsonElement e : promotions(a.getAsJsonObject())) {
                JsonObject p = e.getAsJsonObject();
                if (p.has("minutes_ago")) p.addProperty("created_at", now.minusMinutes(p.remove("minutes_ago").getAsInt()).format(TIME));
                for (JsonElement i : p.getAsJsonArray("images")) {
                    JsonObject img = i.getAsJsonObject();
                    if (img.has("color")) img.addProperty("src", png(s, img.remove("color").getAsString(), img.get("id").getAsString()));
                }
            }
        s.route("GET", "/promotions", r -> {
            JsonObject a = r.need();
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : promotions(a)) all.add(e.getAsJsonObject());
            all.sort((x, y) -> {
                int c = y.get("created_at").getAsString().compareTo(x.get("created_at").getAsString());
                return c != 0 ? c : y.get("id").getAsInt() - x.get("id").getAsInt();
            });
            JsonArray out = new JsonArray();
            int from = (Math.max(r.intParam("page", 1), 1) - 1) * PAGE;
            for (int i = from; i < Math.min(from + PAGE, all.size()); i++) {
                JsonObject p = all.get(i);
                out.add(MerchantServer.obj("id", p.get("id"), "sender_name", a.get("enterprise_name"), "avatar", a.get("avatar_uri"),
                        "from", p.get("from"), "content", p.get("content"), "created_at", p.get("created_at"), "images", p.get("images")));
            }
            return out;
        });
        s.route("POST", "/promotions", r -> {
            JsonObject a = r.need();
            String content = r.param("content") == null ? "" : r.param("content");
            List<MerchantServer.Part> files = new ArrayList<>(r.parts("uploaded_data"));
            files.addAll(r.parts("uploaded_data[]"));
            if (content.isEmpty() && files.isEmpty()) return MerchantServer.obj("success", false, "error", "内容不能为空");
            JsonArray images = new JsonArray();
            int imageId = nextImageId(s);
            for (MerchantServer.Part f : files) images.add(MerchantServer.obj("id", imageId++, "src", s.storeUpload(f.data, f.filename)));
            JsonObject p = MerchantServer.obj("id", s.nextAccountId("promotions", "id"), "content", content, "from", "手机客户端",
                    "created_at", LocalDateTime.now().format(TIME));
            p.add("images", images);
            promotions(a).add(p);
            return MerchantServer.obj("success", true);
        });
        s.route("POST", "/promotions/remove", r -> {
            JsonObject a = r.need();
            JsonObject p = MerchantServer.find(promotions(a), "id", r.param("id"));
            if (p == null) return MerchantServer.obj("success", false, "error", "信息不存在");
            MerchantServer.without(a, "promotions", p);
            return MerchantServer.obj("success", true);
        });
    }

    static JsonArray promotions(JsonObject account) {
        return MerchantServer.list(account, "promotions");
    }

    /** One more than the largest image id of any post. */
    static int nextImageId(MerchantServer s) {
        int max = 0;
        for (JsonElement a : s.list("accounts"))
            for (JsonElement e : promotions(a.getAsJsonObject()))
                for (JsonElement i : e.getAsJsonObject().getAsJsonArray("images")) max = Math.max(max, i.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    /** A solid 160x160 PNG of the colour, stored as an upload; returns its path. */
    static String png(MerchantServer s, String color, String id) {
        BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 160; x++) for (int y = 0; y < 160; y++) img.setRGB(x, y, Integer.parseInt(color, 16));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (java.io.IOException e) { throw new RuntimeException(e); }
        return s.storeUpload(out.toByteArray(), "promotion_" + id + ".png");
    }
}

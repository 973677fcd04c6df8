// Stand-in for the merchant backend, for tests and local runs: the portal (Wi-Fi login page) of the
// account. Server-wide "portal_login_templates" (themes) and "portal_images" (backgrounds by
// category); per account "portal" {portal_id, login_template_id, image, mines}. Seeded pictures are
// /portal_art/RRGGBB_WxH.png paths, drawn here as solid PNGs; uploads go to /uploads/.
package stubserver;

import com.google.gson.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

public class PortalRoutes {
    public static void install(MerchantServer s) {
        s.route("GET", "/login_templates.mob", r -> {
            JsonObject p = portal(s, r.need());
            JsonObject t = s.find("portal_login_templates", "id", p.get("login_template_id"));
            JsonObject mine = MerchantServer.obj("id", t.get("id"), "template_image", t.get("template_image"),
                    "template_overview", t.get("template_overview"), "preview_url", previewUrl(p));
            JsonArray themes = new JsonArray();
            for (JsonElement e : s.list("portal_login_templates")) {
                JsonObject o = e.getAsJsonObject();
                themes.add(MerchantServer.obj("id", o.get("id"), "template_image", o.get("template_image"),
                        "template_overview", o.get("template_overview"), "name", o.get("name")));
            }
            JsonObject out = MerchantServer.obj("mine", mine);
            out.add("template_images", themes);
            out.add("current_login_image", current(p));
            return out;
        });
        s.route("POST", "/login_templates/update_login_template", r -> {
            JsonObject p = portal(s, r.need());
            JsonObject t = s.find("portal_login_templates", "id", r.intParam("login_template_id", 0));
            if (t == null) return MerchantServer.obj("op", "error", "message", "主题不存在");
            p.add("login_template_id", t.get("id"));
            return MerchantServer.obj("op", "ok", "message", "主题设置成功");
        });
        s.route("GET", "/template_images.mob", r -> {
            JsonObject p = portal(s, r.need());
            JsonArray mines = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("mines")) {
                JsonObject m = e.getAsJsonObject();
                mines.add(MerchantServer.obj("image", m.get("image"), "overview_image", m.get("overview_image"),
                        "image_id", m.get("image_id"), "portal_id", p.get("portal_id")));
            }
            JsonObject images = new JsonObject(); // category -> images, in seed order
            for (JsonElement e : s.list("portal_images")) {
                JsonObject o = e.getAsJsonObject();
                String c = o.get("category").getAsString();
                if (!images.has(c)) images.add(c, new JsonArray());
                images.getAsJsonArray(c).add(MerchantServer.obj("image", o.get("image"), "overview_image", o.get("overview_image"),
                        "id", o.get("id"), "portal_id", p.get("portal_id")));
            }
            JsonObject out = MerchantServer.obj("current", current(p));
            out.add("mines", mines);
            out.add("images", images);
            return out;
        });
        // portal_id with "image_id" applies one of the account's own images, with "id" a server image.
        s.route("POST", "/template_images/update_mine_image", r -> {
            JsonObject p = portal(s, r.need());
            if (r.intParam("portal_id", 0) != p.get("portal_id").getAsInt())
                return MerchantServer.obj("op", "error", "message", "门户不存在");
            JsonObject img = r.param("image_id") != null ? mine(p, r.intParam("image_id", 0))
                    : s.find("portal_images", "id", r.intParam("id", 0));
            if (img == null) return MerchantServer.obj("op", "error", "message", "图片不存在");
            p.add("image", img.get("image"));
            return MerchantServer.obj("op", "ok", "message", "设置成功");
        });
        s.route("POST", "/template_images/destroy_image", r -> {
            JsonObject p = portal(s, r.need());
            JsonObject m = mine(p, r.intParam("image_id", 0));
            if (m == null) return MerchantServer.obj("op", "error", "message", "图片不存在");
            MerchantServer.without(p, "mines", m);
            return MerchantServer.obj("op", "ok", "message", "删除成功");
        });
        s.route("POST", "/template_images/upload_image", r -> {
            JsonObject p = portal(s, r.need());
            MerchantServer.Part part = r.part("uploaded_data");
            if (part == null) return MerchantServer.obj("success", false, "error", "没有上传图片");
            String path = s.storeUpload(part.data, part.filename);
            int id = 0; // image ids are unique across accounts
            for (JsonElement a : s.list("accounts"))
                for (JsonElement e : portal(s, a.getAsJsonObject()).getAsJsonArray("mines"))
                    id = Math.max(id, e.getAsJsonObject().get("image_id").getAsInt());
            p.getAsJsonArray("mines").add(MerchantServer.obj("image_id", id + 1, "image", path, "overview_image", path));
            return MerchantServer.obj("success", true);
        });
        // The public portal page, as a phone joining the merchant's Wi-Fi sees it (no session).
        s.route("GET", "/portals/{portal_id}/preview", r -> {
            for (JsonElement e : s.list("accounts")) {
                JsonObject a = e.getAsJsonObject(), p = portal(s, a);
                if (!p.get("portal_id").getAsString().equals(r.param("portal_id"))) continue;
                JsonObject t = s.find("portal_login_templates", "id", p.get("login_template_id"));
                String image = p.get("image").getAsString();
                return MerchantServer.Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + a.get("enterprise_name").getAsString() + "</title></head>"
                        + "<body style=\"margin:0;text-align:center;background:url('" + t.get("template_image").getAsString() + "') center/cover\">"
                        + (image.isEmpty() ? "" : "<img id=\"portal_image\" src=\"" + image + "\" style=\"width:100%\">")
                        + "<h2>" + a.get("enterprise_name").getAsString() + "</h2>"
                        + "<p>欢迎使用免费Wi-Fi</p><button>一键上网</button></body></html>");
            }
            return MerchantServer.Reply.status(404);
        });
        s.route("GET", "/portal_art/{file}", r -> {
            Matcher m = Pattern.compile("([0-9A-Fa-f]{6})_(\\d+)x(\\d+)\\.png").matcher(r.param("file"));
            if (!m.matches()) return MerchantServer.Reply.status(404);
            BufferedImage img = new BufferedImage(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new Color(Integer.parseInt(m.group(1), 16)));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return MerchantServer.Reply.bytes(out.toByteArray(), "image/png");
        });
    }

    /** The account's portal, created empty (first theme, no image) if the seed has none. */
    static JsonObject portal(MerchantServer s, JsonObject account) {
        if (!account.has("portal")) {
            JsonObject p = MerchantServer.obj("portal_id", 200 + account.get("user_id").getAsInt(),
                    "login_template_id", s.list("portal_login_templates").get(0).getAsJsonObject().get("id"), "image", "");
            p.add("mines", new JsonArray());
            account.add("portal", p);
        }
        return account.getAsJsonObject("portal");
    }

    static JsonObject mine(JsonObject portal, int imageId) {
        for (JsonElement e : portal.getAsJsonArray("mines"))
            if (e.getAsJsonObject().get("image_id").getAsInt() == imageId) return e.getAsJsonObject();
        return null;
    }

    static JsonObject current(JsonObject portal) {
        return MerchantServer.obj("image", portal.get("image"), "portal_id", portal.get("portal_id"));
    }

    static String previewUrl(JsonObject portal) {
        return "/portals/" + portal.get("portal_id").getAsString() + "/preview";
    }
}

// Stand-in for the merchant backend, for tests and local runs: login and the account's profile.
package stubserver;

import com.google.gson.JsonObject;

public class AccountRoutes {
    public static void install(MerchantServer s) {
        s.route("POST", "/sessions/create_mobile.json", r -> {
            JsonObject a = s.find("accounts", "login", r.param("login"));
            if (a == null || !a.get("password").getAsString().equals(r.param("password")))
                return MerchantServer.obj("op", "error", "message", "用户名或密码错误");
            s.startSession(r, a);
            return loginInfo(a);
        });
        s.route("GET", "/users/user_profile", r -> loginInfo(r.need()));
        s.route("POST", "/users/update_avatar", r -> {
            JsonObject a = r.need();
            MerchantServer.Part p = r.part("uploaded_data");
            a.addProperty("avatar_uri", s.storeUpload(p.data, p.filename));
            return MerchantServer.obj("success", true);
        });
        s.route("GET", "/profiles.json", r -> r.need().get("profile"));
        s.route("POST", "/profiles/update_profile.json", r -> {
            JsonObject profile = r.need().getAsJsonObject("profile");
            for (String k : new String[]{"address", "contacter", "contact_phone", "remark"})
                profile.addProperty(k, r.param("profile[tenant][" + k + "]"));
            return profile;
        });
        s.route("POST", "/profiles/reset_password.json", r -> {
            JsonObject a = r.need();
            String password = r.param("profile[password]");
            if (!a.get("password").getAsString().equals(r.param("old_password")))
                return MerchantServer.obj("op", "error", "message", "原密码错误");
            if (password == null || password.isEmpty() || !password.equals(r.param("profile[password_confirmation]")))
                return MerchantServer.obj("op", "error", "message", "两次输入的新密码不一致");
            a.addProperty("password", password);
            return MerchantServer.obj("op", "ok", "message", "密码修改成功");
        });
        s.route("GET", "/profiles/get_brand_name.json", r -> MerchantServer.obj("brand_name", r.need().get("brand_name")));
    }

    /** The LoginInfo reply for an account. */
    static JsonObject loginInfo(JsonObject a) {
        JsonObject o = MerchantServer.obj("op", "ok");
        for (String k : new String[]{"login", "user_id", "username", "avatar_uri", "enterprise_id", "enterprise_name"}) o.add(k, a.get(k));
        return o;
    }
}

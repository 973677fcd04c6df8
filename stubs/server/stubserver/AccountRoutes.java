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
    }

    /** The LoginInfo reply for an account. */
    static JsonObject loginInfo(JsonObject a) {
        JsonObject o = MerchantServer.obj("op", "ok");
        for (String k : new String[]{"login", "user_id", "username", "avatar_uri", "enterprise_id", "enterprise_name"}) o.add(k, a.get(k));
        return o;
    }
}

// Stand-in for the merchant backend that the app calls through model/RemoteService, for tests and
// local runs. State comes from stubs/server/seed.json and lives in memory as a Gson tree.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

public class MerchantServer {
    public interface Route { Object handle(Request r) throws Exception; }

    /** A non-JSON reply: return it or throw it from a route. */
    public static class Reply extends RuntimeException {
        public final int status; public final byte[] body; public final String type;
        public Reply(int status, byte[] body, String type) {
            super(null, null, false, false); this.status = status; this.body = body; this.type = type;
        }
        public static Reply status(int s) { return new Reply(s, new byte[0], "text/plain"); }
        public static Reply bytes(byte[] b, String type) { return new Reply(200, b, type); }
        public static Reply html(String s) { return bytes(s.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8"); }
    }

    public static class Part {
        public String name, filename, type; public byte[] data;
        public String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    public static final String COOKIE = "_wangpu_session";
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    public final JsonObject state;
    final List<Object[]> routes = new ArrayList<>(); // {method, Pattern, names, Route}
    final Map<String, String> sessions = new HashMap<>(); // session id -> login
    final Map<String, byte[]> uploads = new HashMap<>(); // "/uploads/..." -> bytes
    HttpServer http;

    MerchantServer(JsonObject state) {
        this.state = state;
        route("GET", "/uploads/{file}", r -> {
            byte[] b = uploads.get(r.path);
            if (b == null) return Reply.status(404);
            String t = URLConnection.guessContentTypeFromName(r.path);
            return Reply.bytes(b, t == null ? "application/octet-stream" : t);
        });
        AccountRoutes.install(this);
        MemberRoutes.install(this);
        PunchCardRoutes.install(this);
        CouponRoutes.install(this);
        AllianceRoutes.install(this);
        PortalRoutes.install(this);
        AdRoutes.install(this);
        PromotionRoutes.install(this);
        TemplateRoutes.install(this);
    }

    public static MerchantServer start(int port) throws IOException {
        String seed = System.getProperty("stubserver.seed", "stubs/server/seed.json");
        return start(port, seed);
    }

    public static MerchantServer start(int port, String seedFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8);
        MerchantServer s = new MerchantServer(new JsonParser().parse(text).getAsJsonObject());
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3000;
        MerchantServer s = args.length > 1 ? start(port, args[1]) : start(port);
        System.out.println(s.url());
    }

    /** Path segments written as {name} match one segment and are readable through param(name). */
    public void route(String method, String path, Route r) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
        StringBuilder re = new StringBuilder();
        int last = 0;
        while (m.find()) {
            re.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+?)");
            names.add(m.group(1));
            last = m.end();
        }
        re.append(Pattern.quote(path.substring(last)));
        routes.add(new Object[]{method, Pattern.compile(re.toString()), names, r});
    }

    // ---- state helpers ----

    /** The array under key in the state, created empty if missing. */
    public JsonArray list(String key) {
        return list(state, key);
    }

    /** The array under key in the object (the state or an account), created empty if missing. */
    public static JsonArray list(JsonObject owner, String key) {
        if (!owner.has(key)) owner.add(key, new JsonArray());
        return owner.getAsJsonArray(key);
    }

    /** First object in list(key) whose field has the given value (compared as text), or null. */
    public JsonObject find(String key, String field, Object value) {
        return find(list(key), field, value);
    }

    /** First object in the array whose field has the given value (compared as text), or null. */
    public static JsonObject find(JsonArray list, String field, Object value) {
        for (JsonElement e : list) {
            JsonElement f = e.getAsJsonObject().get(field);
            if (f != null && !f.isJsonNull() && f.getAsString().equals(String.valueOf(value))) return e.getAsJsonObject();
        }
        return null;
    }

    /** One more than the largest "id" in list(key). */
    public int nextId(String key) {
        int max = 0;
        for (JsonElement e : list(key)) if (e.getAsJsonObject().has("id")) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    /** Drops one element of the object's array under key; the key gets a new array without it. */
    public static void without(JsonObject owner, String key, JsonElement gone) {
        JsonArray rest = new JsonArray();
        for (JsonElement e : owner.getAsJsonArray(key)) if (e != gone) rest.add(e);
        owner.add(key, rest);
    }

    /** One more than the largest field of the objects under key in any account, so ids stay unique across accounts. */
    public int nextAccountId(String key, String field) {
        int max = 0;
        for (JsonElement a : list("accounts"))
            for (JsonElement e : list(a.getAsJsonObject(), key)) max = Math.max(max, e.getAsJsonObject().get(field).getAsInt());
        return max + 1;
    }

    /** A JSON object from name/value pairs: obj("op", "ok", "id", 3). */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    public synchronized String storeUpload(byte[] data, String originalName) {
        String name = originalName == null ? "file" : originalName.replaceAll("[^\\w.-]", "_");
        String path = "/uploads/" + (uploads.size() + 1) + "_" + name;
        uploads.put(path, data);
        return path;
    }

    /** Starts a session for the account and sets its cookie on the reply; returns the session id. */
    public synchronized String startSession(Request r, JsonObject account) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, account.get("login").getAsString());
        r.ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
        return id;
    }

    // ---- dispatch ----

    synchronized void serve(HttpExchange ex) throws IOException {
        int status = 200; byte[] body; String type = "application/json; charset=utf-8";
        try {
            Request r = new Request(this, ex);
            Object out = Reply.status(404);
            for (Object[] rt : routes) {
                Matcher m = ((Pattern) rt[1]).matcher(r.path);
                if (!rt[0].equals(r.method) || !m.matches()) continue;
                List<?> names = (List<?>) rt[2];
                for (int i = 0; i < names.size(); i++) r.add((String) names.get(i), m.group(i + 1));
                try { out = ((Route) rt[3]).handle(r); } catch (Reply e) { out = e; }
                break;
            }
            if (out instanceof Reply) { Reply p = (Reply) out; status = p.status; body = p.body; type = p.type; }
            else body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500; body = String.valueOf(e).getBytes(StandardCharsets.UTF_8); type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    public static class Request {
        public final MerchantServer server;
        public final HttpExchange ex;
        public final String method, path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final List<Part> parts = new ArrayList<>();
        String session;

        Request(MerchantServer server, HttpExchange ex) throws IOException {
            this.server = server; this.ex = ex;
            method = ex.getRequestMethod(); path = ex.getRequestURI().getPath();
            decode(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("application/x-www-form-urlencoded")) decode(new String(body, StandardCharsets.ISO_8859_1));
            else if (ct.startsWith("multipart/form-data")) multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
                for (String c : h.split("[;,]")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(COOKIE)) session = kv[1].replace("\"", "");
                }
        }

        void add(String k, String v) { params.computeIfAbsent(k, x -> new ArrayList<>()).add(v); }

        void decode(String s) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                String[] p = kv.split("=", 2);
                add(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
        }

        void multipart(byte[] b, String boundary) {
            String all = "\r\n" + new String(b, StandardCharsets.ISO_8859_1); // one char per byte
            String delim = "\r\n--" + boundary;
            int at = all.indexOf(delim);
            while (at >= 0 && !all.startsWith("--", at + delim.length())) {
                int start = at + delim.length() + 2, next = all.indexOf(delim, start);
                if (next < 0) break;
                int split = all.indexOf("\r\n\r\n", start);
                Part p = new Part();
                for (String h : new String(all.substring(start, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).split("\r\n")) {
                    String lower = h.toLowerCase();
                    if (lower.startsWith("content-type:")) p.type = h.substring(13).trim();
                    if (lower.startsWith("content-disposition:")) {
                        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(h);
                        while (m.find()) if (m.group(1).equals("name")) p.name = m.group(2); else if (m.group(1).equals("filename")) p.filename = m.group(2);
                    }
                }
                p.data = all.substring(split + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                parts.add(p);
                if (p.filename == null) add(p.name, p.text()); // text parts also count as fields
                at = next;
            }
        }

        /** First value of a query parameter, form field, text part or {path} segment; null if absent. */
        public String param(String name) { List<String> v = params.get(name); return v == null ? null : v.get(0); }
        public List<String> params(String name) { return params.getOrDefault(name, List.of()); }
        public int intParam(String name, int dflt) { String v = param(name); return v == null || v.isEmpty() ? dflt : Integer.parseInt(v.trim()); }

        public Part part(String name) { List<Part> l = parts(name); return l.isEmpty() ? null : l.get(0); }
        public List<Part> parts(String name) {
            List<Part> l = new ArrayList<>();
            for (Part p : parts) if (p.name.equals(name)) l.add(p);
            return l;
        }

        /** The session's account, or null without a valid session cookie. */
        public JsonObject account() {
            String login = session == null ? null : server.sessions.get(session);
            return login == null ? null : server.find("accounts", "login", login);
        }

        /** The session's account; throws a 401 reply without one. */
        public JsonObject need() {
            JsonObject a = account();
            if (a == null) throw Reply.status(401);
            return a;
        }
    }
}

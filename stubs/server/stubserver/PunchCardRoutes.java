// Stand-in for the merchant backend, for tests and local runs: the account's employees and their
// clock records (punch card). Seed records are {"days_ago", "in", "out"} with "HH:mm" times counted
// back from today; "out" may be missing. Office hours are "office_hour"/"non_office_hour" on the
// account. Status of a day: 0 normal, 1 late and left early, 2 late, 3 left early.
package stubserver;

import com.google.gson.*;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class PunchCardRoutes {
    static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");

    public static void install(MerchantServer s) {
        s.route("GET", "/employees.mob", r -> {
            JsonObject a = r.need();
            JsonArray out = new JsonArray();
            for (JsonElement e : employees(a)) {
                JsonObject m = e.getAsJsonObject();
                List<JsonObject> days = days(a, m);
                String checking = days.isEmpty() ? "" : days.get(0).has("last_clock_time")
                        ? days.get(0).get("last_clock_time").getAsString() : days.get(0).get("first_clock_time").getAsString();
                int[] late = lateCounts(days);
                out.add(MerchantServer.obj("name", m.get("name"), "mobile", m.get("mobile"), "id", m.get("id"),
                        "checking_at", checking, "late_num_day", String.valueOf(late[0]),
                        "late_num_this_month", String.valueOf(late[1]), "late_num_last_month", String.valueOf(late[2]),
                        "hour", hour(a, "office_hour") + "--" + hour(a, "non_office_hour"), "isClassfity", 2));
            }
            return out;
        });
        s.route("GET", "/employees/late_stat", r -> {
            JsonObject a = r.need();
            int[] late = new int[3];
            for (JsonElement e : employees(a)) {
                int[] l = lateCounts(days(a, e.getAsJsonObject()));
                for (int i = 0; i < 3; i++) late[i] += l[i];
            }
            return MerchantServer.obj("late_num_day", String.valueOf(late[0]), "late_num_this_month", String.valueOf(late[1]),
                    "late_num_last_month", String.valueOf(late[2]),
                    "office_hour", hour(a, "office_hour"), "non_office_hour", hour(a, "non_office_hour"));
        });
        s.route("POST", "/employees/late_details", r -> {
            JsonObject a = r.need();
            String st = String.valueOf(r.param("stat_type")).trim();
            if (!st.matches("[123]")) return MerchantServer.Reply.status(400);
            int type = Integer.parseInt(st);
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : employees(a)) {
                JsonObject m = e.getAsJsonObject();
                for (JsonObject d : days(a, m)) {
                    if (isLate(d) && inStat(d, type)) {
                        JsonObject o = MerchantServer.obj("name", m.get("name"), "mobile", m.get("mobile"));
                        for (Map.Entry<String, JsonElement> f : d.entrySet()) o.add(f.getKey(), f.getValue());
                        out.add(o);
                    }
                }
            }
            out.sort((x, y) -> y.get("first_clock_time").getAsString().compareTo(x.get("first_clock_time").getAsString()));
            return out;
        });
        s.route("POST", "/employees/show/{id}.mob", r -> {
            JsonObject a = r.need();
            JsonObject m = employee(a, r.param("id"));
            return m == null ? new JsonArray() : days(a, m);
        });
        s.route("GET", "/employees/create_employee.json", r -> {
            JsonObject a = r.need();
            List<String> values = r.params("employees");
            if (values.isEmpty()) return MerchantServer.obj("op", "error", "message", "没有要添加的员工");
            Set<String> mobiles = new HashSet<>();
            for (JsonElement e : employees(a)) mobiles.add(e.getAsJsonObject().get("mobile").getAsString());
            List<JsonObject> added = new ArrayList<>();
            int id = s.nextAccountId("employees", "id");
            for (String v : values) {
                String t = v.trim().replaceAll("^'|'$", "");
                int colon = t.indexOf(':');
                String mobile = colon < 0 ? t.trim() : t.substring(0, colon).trim(), name = colon < 0 ? "" : t.substring(colon + 1).trim();
                if (!mobile.matches("\\d{11}")) return MerchantServer.obj("op", "error", "message", "手机号码不正确: " + mobile);
                if (name.isEmpty()) return MerchantServer.obj("op", "error", "message", "缺少姓名: " + mobile);
                if (!mobiles.add(mobile)) return MerchantServer.obj("op", "error", "message", "手机号码已存在: " + mobile);
                JsonObject m = MerchantServer.obj("id", id++, "name", name, "mobile", mobile);
                m.add("clocks", new JsonArray());
                added.add(m);
            }
            for (JsonObject m : added) employees(a).add(m);
            return MerchantServer.obj("op", "ok", "message", "成功添加" + added.size() + "名员工");
        });
        s.route("POST", "/employees/destroy_employee", r -> {
            JsonObject a = r.need();
            JsonObject m = employee(a, r.param("id"));
            if (m == null) return MerchantServer.obj("op", "error", "message", "员工不存在");
            MerchantServer.without(a, "employees", m);
            return MerchantServer.obj("op", "ok", "message", "删除成功");
        });
        s.route("POST", "/enterprises/set_office_time.json", r -> {
            JsonObject a = r.need();
            String on = r.param("office_hour"), off = r.param("non_office_hour"), hhmm = "([01]\\d|2[0-3]):[0-5]\\d";
            if (!a.get("enterprise_id").getAsString().equals(r.param("enterprise_id")) || on == null || off == null
                    || !on.matches(hhmm) || !off.matches(hhmm) || on.compareTo(off) >= 0)
                return MerchantServer.obj("op", "error");
            a.addProperty("office_hour", on);
            a.addProperty("non_office_hour", off);
            return MerchantServer.obj("op", "ok");
        });
    }

    static JsonArray employees(JsonObject account) {
        return MerchantServer.list(account, "employees");
    }

    static JsonObject employee(JsonObject account, String id) {
        return MerchantServer.find(employees(account), "id", id);
    }

    static String hour(JsonObject account, String key) {
        return account.has(key) ? account.get(key).getAsString() : key.equals("office_hour") ? "09:00" : "18:00";
    }

    /** The PunchCardListInfo replies {status, first_clock_time, last_clock_time, sampledate} of an employee, newest first. */
    static List<JsonObject> days(JsonObject account, JsonObject employee) {
        LocalTime on = LocalTime.parse(hour(account, "office_hour")), off = LocalTime.parse(hour(account, "non_office_hour"));
        List<JsonObject> out = new ArrayList<>();
        if (employee.has("clocks"))
            for (JsonElement e : employee.getAsJsonArray("clocks")) {
                JsonObject c = e.getAsJsonObject();
                String date = LocalDate.now().minusDays(c.get("days_ago").getAsInt()).toString();
                LocalTime in = LocalTime.parse(c.get("in").getAsString());
                LocalTime last = c.has("out") ? LocalTime.parse(c.get("out").getAsString()) : null;
                boolean late = in.isAfter(on), early = last != null && last.isBefore(off);
                JsonObject d = MerchantServer.obj("status", late && early ? "1" : late ? "2" : early ? "3" : "0",
                        "first_clock_time", date + " " + in.format(HMS), "sampledate", date);
                if (last != null) d.addProperty("last_clock_time", date + " " + last.format(HMS));
                out.add(d);
            }
        out.sort((x, y) -> y.get("first_clock_time").getAsString().compareTo(x.get("first_clock_time").getAsString()));
        return out;
    }

    static boolean isLate(JsonObject day) {
        String st = day.get("status").getAsString();
        return st.equals("1") || st.equals("2");
    }

    /** Whether the day falls in stat_type 1 (today), 2 (this month, today included) or 3 (last month). */
    static boolean inStat(JsonObject day, int type) {
        LocalDate d = LocalDate.parse(day.get("sampledate").getAsString()), today = LocalDate.now();
        YearMonth month = YearMonth.from(today).minusMonths(type == 3 ? 1 : 0);
        return type == 1 ? d.equals(today) : YearMonth.from(d).equals(month) && !d.isAfter(today);
    }

    /** Late days {today, this month, last month}. */
    static int[] lateCounts(List<JsonObject> days) {
        int[] n = new int[3];
        for (JsonObject d : days)
            for (int t = 1; t <= 3; t++) if (isLate(d) && inStat(d, t)) n[t - 1]++;
        return n;
    }
}

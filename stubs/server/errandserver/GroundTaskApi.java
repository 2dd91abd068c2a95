/*
 * Replacement server, module(s) "ground_task": the nearby orders with their four "吐槽" counts,
 * and the nearby runners.
 */
package errandserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class GroundTaskApi {

    static void register(Server s) {
        // The city's orders, nearest first.
        s.on("ground_task", "playground", p -> {
            List<JsonObject> tasks = s.rows("tasks", t -> Server.str(t, "city_id").equals(p.get("city_id")));
            tasks.sort(Comparator.comparingDouble(t -> far(km(t, "map_lat", "map_lng", p))));
            for (JsonObject t : tasks) {
                tucao(t);
            }
            JsonObject out = new JsonObject();
            out.add("list", Server.page(tasks, p));
            return out;
        });
        s.on("ground_task", "tucao", p -> {
            JsonObject task = s.find("tasks", "task_id", p.get("task_id"));
            if (task == null) {
                throw new Server.ApiError(1001, "订单不存在");
            }
            if (s.find("users", "user_id", p.get("user_id")) == null) {
                throw new Server.ApiError(1002, "请先登录");
            }
            String key = p.get("tucao_id");
            if (!Arrays.asList("bao", "fu", "bie", "cao").contains(key)) {
                throw new Server.ApiError(1003, "吐槽类型不对");
            }
            JsonObject tucao = tucao(task);
            tucao.addProperty(key, String.valueOf(Integer.parseInt(Server.str(tucao, key)) + 1));
            return null;
        });
        // The city's runners, nearest first.
        s.on("ground_task", "near_paoke", p -> {
            List<JsonObject> runners = new ArrayList<>();
            for (JsonObject u : s.rows("users", u -> "1".equals(Server.str(u, "is_paoke"))
                    && Server.str(u, "city_id").equals(p.get("city_id")))) {
                runners.add(runner(s, u, p));
            }
            runners.sort(Comparator.comparingDouble(r -> far(km(r, "lat", "lng", p))));
            JsonObject out = new JsonObject();
            out.add("list", Server.page(runners, p));
            return out;
        });
    }

    /** The order's four counts, all "0" on an order that has none yet. */
    private static JsonObject tucao(JsonObject task) {
        if (!task.has("tucao")) {
            JsonObject tucao = new JsonObject();
            for (String key : new String[]{"bao", "fu", "bie", "cao"}) {
                tucao.addProperty(key, "0");
            }
            task.add("tucao", tucao);
        }
        return task.getAsJsonObject("tucao");
    }

    /** Kilometres from the caller's lat/lng to the record's, null if unknown. */
    static Double km(JsonObject o, String latField, String lngField, Map<String, String> p) {
        return StoreApi.km(p.get("lat"), p.get("lng"), Server.str(o, latField), Server.str(o, lngField));
    }

    /** Unknown distances sort last. */
    static double far(Double km) {
        return km == null ? Double.MAX_VALUE : km;
    }

    /**
     * A user as the app's Runner: range in km from the caller's lat/lng, the orders finished
     * (service_num), and collect "1" when the caller (user_id) has collected them.
     */
    static JsonObject runner(Server s, JsonObject user, Map<String, String> p) {
        JsonObject r = user.deepCopy();
        Double km = km(user, "lat", "lng", p);
        r.addProperty("range", km == null ? "" : String.format(Locale.ROOT, "%.1f", km));
        r.addProperty("service_num", String.valueOf(s.rows("tasks", t -> Server.str(t, "paoke_id").equals(Server.str(user, "user_id"))
                && ("7".equals(Server.str(t, "status_id")) || "8".equals(Server.str(t, "status_id")))).size()));
        for (String list : new String[]{"titles", "prove"}) {
            if (!r.has(list)) {
                r.add(list, new JsonArray());
            }
        }
        boolean collected = !s.rows("collects", c -> Server.str(c, "user_id").equals(p.get("user_id"))
                && Server.str(c, "paoke_id").equals(Server.str(user, "user_id"))).isEmpty();
        r.addProperty("collect", collected ? "1" : "0");
        return r;
    }
}

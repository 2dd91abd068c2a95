/*
 * Replacement server, module(s) "collectPaoke": the runners a user has collected ("collects":
 * user_id, paoke_id), sorted by distance, grade or who is online; collecting one, cancelling one or
 * all.
 */
package errandserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class CollectApi {

    static void register(Server s) {
        s.on("collectPaoke", "getCollectPaoke", p -> {
            List<JsonObject> runners = new ArrayList<>();
            for (JsonElement e : s.list("collects")) {
                JsonObject collect = e.getAsJsonObject();
                JsonObject runner = s.find("users", "user_id", Server.str(collect, "paoke_id"));
                if (!Server.str(collect, "user_id").equals(p.get("user_id")) || runner == null
                        || !"1".equals(Server.str(runner, "is_paoke"))) {
                    continue;
                }
                runners.add(GroundTaskApi.runner(s, runner, p));
            }
            if ("grade".equals(p.get("select"))) {
                runners.sort(Comparator.comparingInt((JsonObject r) -> Integer.parseInt(Server.str(r, "score"))).reversed());
            } else if ("visibly".equals(p.get("select"))) {
                runners.sort(Comparator.comparing((JsonObject r) -> Server.str(r, "work_status")).reversed());
            } else {
                runners.sort(Comparator.comparingDouble((JsonObject r) ->
                        Server.str(r, "range").isEmpty() ? Double.MAX_VALUE : Double.parseDouble(Server.str(r, "range"))));
            }
            int page = Integer.parseInt(p.getOrDefault("page", "0"));
            int from = page * Math.max(0, Integer.parseInt(p.getOrDefault("curPage", "1")) - 1);
            JsonArray list = new JsonArray();
            for (int i = from; i < runners.size() && (page == 0 || i < from + page); i++) {
                list.add(runners.get(i));
            }
            JsonObject result = new JsonObject();
            result.add("list", list);
            return result;
        });
        s.on("collectPaoke", "addCollectPaoke", p -> {
            String userId = Server.str(UserTaskApi.user(s, p), "user_id");
            JsonObject runner = s.find("users", "user_id", p.get("paoke_id"));
            if (runner == null || !"1".equals(Server.str(runner, "is_paoke"))) {
                throw new Server.ApiError(1001, "跑客不存在");
            }
            if (!s.rows("collects", c -> Server.str(c, "user_id").equals(userId)
                    && Server.str(c, "paoke_id").equals(p.get("paoke_id"))).isEmpty()) {
                throw new Server.ApiError(1003, "已经收藏过了");
            }
            JsonObject collect = new JsonObject();
            collect.addProperty("user_id", userId);
            collect.addProperty("paoke_id", p.get("paoke_id"));
            s.list("collects").add(collect);
            return null;
        });
        s.on("collectPaoke", "removeCollectPaoke", p -> {
            String userId = Server.str(UserTaskApi.user(s, p), "user_id");
            if (!s.list("collects").remove(s.rows("collects", c -> Server.str(c, "user_id").equals(userId)
                    && Server.str(c, "paoke_id").equals(p.get("paoke_id"))).stream().findFirst().orElse(null))) {
                throw new Server.ApiError(1001, "没有收藏该跑客");
            }
            return null;
        });
        s.on("collectPaoke", "removeCollectPaokeAll", p -> {
            String userId = Server.str(UserTaskApi.user(s, p), "user_id");
            s.list("collects").asList().removeIf(c -> Server.str(c.getAsJsonObject(), "user_id").equals(userId));
            return null;
        });
    }
}

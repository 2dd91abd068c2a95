/*
 * Replacement server, module "home": the app's configuration and city list, the home page's
 * categories (tags) and ads, and for a kind of errand or a shop the tip range and the times an
 * order can be wanted for.
 */
package errandserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;

class HomeApi {

    static void register(Server s) {
        s.on("home", "getconfig", p -> {
            JsonObject config = new JsonObject();
            config.addProperty("message", "");
            config.add("appconfig", s.db.get("appconfig"));
            config.add("citylist", s.list("cities"));
            config.add("allcitylist", s.list("cities"));
            return config;
        });
        // list: the categories of the grid ("tags"); selectlist: every kind of order, as an order's
        // task_type names it (the errands of "task_types" and the categories); actlist: the city's ads.
        s.on("home", "getTagsArray", p -> {
            JsonObject info = new JsonObject();
            info.add("list", s.list("tags"));
            JsonArray select = new JsonArray();
            for (JsonObject type : s.rows("task_types", t -> true)) {
                JsonObject kind = new JsonObject();
                kind.addProperty("id", Server.str(type, "id"));
                kind.addProperty("tag_name", Server.str(type, "name"));
                select.add(kind);
            }
            s.list("tags").forEach(select::add);
            info.add("selectlist", select);
            JsonArray ads = new JsonArray();
            s.rows("ads", a -> Server.str(a, "city_id").equals(p.get("city_id"))).forEach(ads::add);
            info.add("actlist", ads);
            info.addProperty("total", String.valueOf(s.list("tags").size()));
            info.addProperty("message", "");
            return info;
        });
        // No id yet (the app sends "null" while it waits for an earlier order): the general choices.
        s.on("home", "getTagInfo", p -> {
            JsonObject type = taskType(s, p.get("id"));
            if (type == null && !p.getOrDefault("id", "null").matches("null|")) {
                throw new Server.ApiError(1001, "没有这项服务");
            }
            return timeData(s, type);
        });
        s.on("home", "getTagInfoByStoreId", p -> {
            JsonObject store = s.find("stores", "store_id", p.get("id"));
            if (store == null) {
                throw new Server.ApiError(1001, "没有这家商户");
            }
            return timeData(s, store.has("money") ? store : s.find("tags", "id", Server.str(store, "tag_id")));
        });
    }

    /**
     * The kind of errand an id names: one of "task_types" (buy, deliver, run an errand, activity),
     * a home category of "tags", or an ad's title, which makes an activity order.
     */
    static JsonObject taskType(Server s, String id) {
        JsonObject type = s.find("task_types", "id", id);
        if (type == null) {
            type = s.find("tags", "id", id);
        }
        if (type == null && s.find("ads", "title", id) != null) {
            type = s.find("task_types", "id", "5");
        }
        return type;
    }

    /** The tip range of the record (or the seed's "tip"), and today's remaining hours and tomorrow's. */
    private static JsonObject timeData(Server s, JsonObject from) {
        JsonObject result = new JsonObject();
        result.add("money", from != null && from.has("money") ? from.get("money") : s.db.get("tip"));
        JsonArray list = new JsonArray();
        LocalDateTime now = LocalDateTime.now();
        if (now.getHour() + 1 <= 21) {
            list.add(day("今天", now.getHour() + 1));
        }
        list.add(day("明天", 8));
        result.add("list", list);
        return result;
    }

    private static JsonObject day(String name, int fromHour) {
        JsonObject day = new JsonObject();
        day.addProperty("timeName", name);
        JsonArray times = new JsonArray();
        for (int h = fromHour; h <= 21; h++) {
            JsonObject time = new JsonObject();
            time.addProperty("time", String.format("%02d:00", h));
            times.add(time);
        }
        day.add("childList", times);
        return day;
    }
}

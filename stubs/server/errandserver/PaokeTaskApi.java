/*
 * Replacement server, module(s) "paoke_task": the order pool that runners take orders from.
 */
package errandserver;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

class PaokeTaskApi {

    static void register(Server s) {
        // The city's orders of one type (type_id, if given). select: "can" only the ones still
        // waiting for a runner, other than the runner's (user_id) own; "distance" nearest, "new" newest, "price" highest tip first;
        // otherwise the waiting ones first, newest first.
        s.on("paoke_task", "taskNear", p -> {
            String select = p.getOrDefault("select", "");
            String type = p.get("type_id");
            List<JsonObject> tasks = s.rows("tasks", t -> Server.str(t, "city_id").equals(p.get("city_id"))
                    && (type == null || type.equals(Server.str(t, "task_type")))
                    && (!"can".equals(select) || UserTaskApi.WAITING.equals(Server.str(t, "status_id"))
                    && !Server.str(t, "user_id").equals(p.get("user_id"))));
            Comparator<JsonObject> newest = Comparator.comparing(t -> Server.str(t, "add_time"));
            newest = newest.reversed();
            if ("distance".equals(select)) {
                tasks.sort(Comparator.comparingDouble(
                        t -> GroundTaskApi.far(GroundTaskApi.km(t, "map_lat", "map_lng", p))));
            } else if ("price".equals(select)) {
                tasks.sort(Comparator.comparingDouble(t -> -Double.parseDouble(Server.str(t, "total_tip"))));
            } else if ("new".equals(select)) {
                tasks.sort(newest);
            } else {
                tasks.sort(Comparator.<JsonObject, Boolean>comparing(
                        t -> !UserTaskApi.WAITING.equals(Server.str(t, "status_id"))).thenComparing(newest));
            }
            JsonObject out = new JsonObject();
            out.add("list", Server.page(tasks, p));
            return out;
        });
    }
}

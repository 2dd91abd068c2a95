/*
 * Replacement server, module(s) "paoke_task": the order pool that runners take orders from;
 * taking one (a runner with the deposit paid, is_bail "1"); reminding its user to pay.
 */
package errandserver;

import com.google.gson.JsonObject;

import java.util.Arrays;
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
        s.on("paoke_task", "grabTask", p -> {
            JsonObject runner = s.find("users", "user_id", p.get("paoke_id"));
            if (runner == null) {
                throw new Server.ApiError(1002, "请先登录");
            }
            if (!"1".equals(Server.str(runner, "is_paoke"))) {
                throw new Server.ApiError(1001, "您还不是跑客，暂时不能接单");
            }
            if (!"1".equals(Server.str(runner, "is_bail"))) {
                throw new Server.ApiError(1065, "接单前请先交押金");
            }
            JsonObject task = UserTaskApi.task(s, p);
            if (!UserTaskApi.WAITING.equals(Server.str(task, "status_id"))) {
                throw new Server.ApiError(1001, "订单已被接走或已取消");
            }
            if (Server.str(task, "user_id").equals(p.get("paoke_id"))) {
                throw new Server.ApiError(1001, "不能接自己的订单");
            }
            task.addProperty("paoke_id", p.get("paoke_id"));
            task.addProperty("status_id", "4");
            task.addProperty("status", "已接单");
            return null;
        });
        // The runner (user_id) reminds the user of an order taken and not yet paid: counted on the order.
        s.on("paoke_task", "noticePay", p -> {
            JsonObject task = UserTaskApi.task(s, p);
            if (!Server.str(task, "paoke_id").equals(p.get("user_id"))
                    || !Arrays.asList("4", "5", "6").contains(Server.str(task, "status_id"))) {
                throw new Server.ApiError(1001, "订单当前不需要付款");
            }
            UserTaskApi.count(task, "notice_pay");
            return null;
        });
    }
}

/*
 * Replacement server, module(s) "paoke_comment, paokeTitles": the tags a comment on a runner may
 * carry; a user's comment on the runner of an order waiting for it (which completes the order);
 * a runner's comments ("comments", as the app's Comment reads them), by type, with their counts.
 */
package errandserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class CommentApi {

    /** A comment's type by the app's filter "1", "2", "3". */
    private static final List<String> TYPES = Arrays.asList("好评", "中评", "差评");

    static void register(Server s) {
        s.on("paokeTitles", "getTitlesArray", p -> {
            JsonObject result = new JsonObject();
            result.add("list", s.list("paoke_titles"));
            return result;
        });
        s.onEncoded("paoke_comment", "addPaokeComment", p -> {
            JsonObject user = UserTaskApi.user(s, p);
            JsonObject task = UserTaskApi.task(s, p);
            if (!Server.str(task, "user_id").equals(p.get("user_id")) || !"7".equals(Server.str(task, "status_id"))
                    || !Server.str(task, "paoke_id").equals(p.get("paoke_id"))) {
                throw new Server.ApiError(1001, "该订单不能评价");
            }
            double score;
            try {
                score = Double.parseDouble(p.get("score"));
            } catch (NumberFormatException | NullPointerException e) {
                score = 0;
            }
            if (score < 1 || score > 5) {
                throw new Server.ApiError(1001, "请给跑客打分");
            }
            JsonArray titles = new JsonArray();
            for (String id : p.getOrDefault("paoke_titles", "").split(",")) {
                JsonObject title = s.find("paoke_titles", "id", id);
                if (title != null) {
                    titles.add(title);
                }
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("task_id", Server.str(task, "task_id"));
            comment.addProperty("user_id", Server.str(user, "user_id"));
            comment.addProperty("paoke_id", p.get("paoke_id"));
            comment.addProperty("score", String.valueOf(score));
            comment.addProperty("type", TYPES.get(score >= 4 ? 0 : score >= 3 ? 1 : 2));
            comment.addProperty("content", p.getOrDefault("content", ""));
            comment.add("titles", titles);
            // cansee "0": the name is hidden
            boolean hidden = "0".equals(p.get("cansee"));
            comment.addProperty("user_name", hidden ? "匿名用户" : Server.str(user, "nick_name"));
            comment.addProperty("head", hidden ? "" : Server.str(user, "head"));
            comment.addProperty("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            s.list("comments").add(comment);
            task.addProperty("status_id", "8");
            task.addProperty("status", "已完成");
            return null;
        });
        // The runner's (paoke_id) comments of a type ("1" good, "2" mid, "3" bad, else all), newest first.
        s.on("paoke_comment", "getPaokeComment", p -> {
            List<JsonObject> all = s.rows("comments", c -> Server.str(c, "paoke_id").equals(p.get("paoke_id")));
            JsonObject num = new JsonObject();
            num.addProperty("total", String.valueOf(all.size()));
            String[] keys = {"good", "mid", "bad"};
            for (int i = 0; i < keys.length; i++) {
                String type = TYPES.get(i);
                num.addProperty(keys[i], String.valueOf(all.stream().filter(c -> type.equals(Server.str(c, "type"))).count()));
            }
            int filter = Arrays.asList("1", "2", "3").indexOf(p.getOrDefault("type", ""));
            if (filter >= 0) {
                all.removeIf(c -> !TYPES.get(filter).equals(Server.str(c, "type")));
            }
            Collections.reverse(all);
            JsonObject result = new JsonObject();
            result.add("num", num);
            result.add("list", Server.page(all, p));
            return result;
        });
    }
}

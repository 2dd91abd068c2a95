/*
 * Replacement server, module(s) "member".
 */
package errandserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class MemberApi {

    static void register(Server s) {
        // Finds the user of that mobile, or creates a new one (fields of UserInfo.User and MyCenter.User).
        s.on("member", "login", p -> {
            String mobile = p.getOrDefault("mobile", "").trim();
            if (mobile.isEmpty()) {
                throw new Server.ApiError(1001, "请输入手机号");
            }
            JsonObject user = s.find("users", "phone_mob", mobile);
            if (user == null) {
                user = new JsonObject();
                user.addProperty("user_id", s.newId());
                user.addProperty("nick_name", mobile);
                user.addProperty("phone_mob", mobile);
                for (String f : new String[]{"head", "rank_name", "store_id", "sign", "store_name", "paoke_tags", "ke_fu"}) {
                    user.addProperty(f, "");
                }
                for (String f : new String[]{"is_identify", "is_paoke", "gender", "is_store", "p_score", "pm_score", "day",
                        "rank", "score", "account", "service_num", "today_service_num", "can_bail", "is_bail",
                        "work_status", "is_train", "service_tip", "today_service_tip", "red_bag"}) {
                    user.addProperty(f, "0");
                }
                user.add("titles", new JsonArray());
                user.add("prove", new JsonArray());
                s.list("users").add(user);
            }
            JsonObject result = new JsonObject();
            result.add("user", user);
            return result;
        });
    }
}

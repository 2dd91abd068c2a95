/*
 * Replacement server, module "home": the app's configuration and city list.
 */
package errandserver;

import com.google.gson.JsonObject;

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
    }
}

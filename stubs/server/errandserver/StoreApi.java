/*
 * Replacement server, module(s) "store, goods": shops of a category by distance, their goods, and
 * the delivery cost between two places.
 */
package errandserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class StoreApi {

    static void register(Server s) {
        s.on("store", "getStores", p -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.list("stores")) {
                JsonObject store = e.getAsJsonObject();
                if (!Server.str(store, "tag_id").equals(p.get("tag_id"))
                        || (p.containsKey("city_id") && !Server.str(store, "city_id").equals(p.get("city_id")))) {
                    continue;
                }
                JsonObject row = new JsonObject();
                for (String field : new String[]{"store_id", "logo", "store_name", "address"}) {
                    row.addProperty(field, Server.str(store, field));
                }
                Double km = km(p.get("lat"), p.get("lng"), Server.str(store, "lat"), Server.str(store, "lng"));
                row.addProperty("distance", km == null ? "" : String.format(Locale.ROOT, "%.1f", km));
                found.add(row);
            }
            found.sort((a, b) -> Double.compare(sortKm(a), sortKm(b)));
            JsonArray storeList = new JsonArray();
            found.forEach(storeList::add);
            JsonObject result = new JsonObject();
            result.add("storeList", storeList);
            return result;
        });
        s.on("goods", "getGoods", p -> {
            if (s.find("stores", "store_id", p.get("store_id")) == null) {
                throw new Server.ApiError(1001, "没有这家商户");
            }
            JsonArray goodsList = new JsonArray();
            for (JsonElement e : s.list("goods")) {
                if (Server.str(e.getAsJsonObject(), "store_id").equals(p.get("store_id"))) {
                    goodsList.add(e);
                }
            }
            JsonObject result = new JsonObject();
            result.add("goodsList", goodsList);
            return result;
        });
        s.on("store", "getCost", p -> {
            JsonObject to = s.find("addresses", "addr_id", p.get("addr_id"));
            if (to == null) {
                throw new Server.ApiError(1001, "请选择送货地址");
            }
            JsonObject from = s.find("stores", "store_id", p.get("store_id"));
            if (from == null) {
                from = s.find("addresses", "addr_id", p.get("qu_id"));
            }
            if (from == null) {
                throw new Server.ApiError(1001, "请选择取货地址");
            }
            Double km = km(Server.str(from, "lat"), Server.str(from, "lng"), Server.str(to, "lat"), Server.str(to, "lng"));
            if (km == null) {
                throw new Server.ApiError(1001, "地址没有定位，请重新选择位置");
            }
            JsonObject result = new JsonObject();
            result.addProperty("cost", cost(s, km));
            result.addProperty("distance", String.format(Locale.ROOT, "%.1f", km));
            return result;
        });
    }

    /** Straight-line kilometres between two points, or null when either has no coordinates. */
    static Double km(String lat1, String lng1, String lat2, String lng2) {
        try {
            double a = Math.toRadians(Double.parseDouble(lat1));
            double b = Math.toRadians(Double.parseDouble(lat2));
            double dLng = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
            double h = Math.pow(Math.sin((b - a) / 2), 2) + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(dLng / 2), 2);
            return 6371 * 2 * Math.asin(Math.sqrt(h));
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /** The seed's "delivery" price: start_cost up to start_km, then km_cost for each further km begun. */
    static String cost(Server s, double km) {
        JsonObject price = s.db.getAsJsonObject("delivery");
        double extra = Math.ceil(Math.max(0, km - price.get("start_km").getAsDouble()));
        return String.valueOf(price.get("start_cost").getAsInt() + (int) extra * price.get("km_cost").getAsInt());
    }

    private static double sortKm(JsonObject row) {
        String d = Server.str(row, "distance");
        return d.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(d);
    }
}

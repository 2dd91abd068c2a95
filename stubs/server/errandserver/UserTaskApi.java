/*
 * Replacement server, module(s) "user_task": placing an errand or a shop order (stored in "tasks",
 * waiting for a runner in its city), the photos sent with it, and "order again"; the orders a user
 * sent and the orders a runner took; one order's details; adding to a waiting order's tip,
 * cancelling it, reminding its runner; paying for an order (the amount after tip, delivery cost,
 * extra money and coupon, from the balance or through Alipay/WeChat) and recharging the balance.
 * An order's status_id: "3" waits for a runner, "4" taken, "5" under way, "6" delivered and
 * unpaid, "7" paid and waiting for a comment, "8" done, "1" expired or cancelled.
 */
package errandserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class UserTaskApi {

    static final String WAITING = "3";
    /** The states of an order under way (the app's status filter "1"). */
    static final List<String> DOING = Arrays.asList("3", "4", "5", "6");

    static void register(Server s) {
        s.onUpload("user_task", "uploadTaskImg", p -> {
            JsonObject url = new JsonObject();
            url.addProperty("url", s.fileUrl(p.get("file")));
            JsonObject result = new JsonObject();
            result.addProperty("message", "ok");
            result.add("result", url);
            return result;
        });
        s.onEncoded("user_task", "addTask", p -> {
            JsonObject task = newTask(s, p);
            if (p.getOrDefault("title", "").trim().isEmpty()) {
                throw new Server.ApiError(1001, "描述不能为空");
            }
            JsonObject qu = s.find("addresses", "addr_id", p.get("qu_id"));
            if (qu != null) {
                task.addProperty("qu_id", Server.str(qu, "addr_id"));
                task.addProperty("name_fetch", Server.str(qu, "consignee"));
                task.addProperty("mobile_fetch", Server.str(qu, "phone_mob"));
                task.addProperty("address_fetch", Server.str(qu, "address"));
                task.addProperty("quLat", Server.str(qu, "lat"));
                task.addProperty("quLng", Server.str(qu, "lng"));
            } else if ("3".equals(p.get("task_type"))) {
                throw new Server.ApiError(1001, "请选择取货地址");
            }
            return place(s, task);
        });
        s.onEncoded("user_task", "addTask_goods", p -> {
            JsonObject task = newTask(s, p);
            JsonObject store = s.find("stores", "store_id", p.get("store_id"));
            if (store == null) {
                throw new Server.ApiError(1001, "没有这家商户");
            }
            task.addProperty("store_id", Server.str(store, "store_id"));
            task.addProperty("name_fetch", Server.str(store, "store_name"));
            task.addProperty("address_fetch", Server.str(store, "address"));
            task.addProperty("quLat", Server.str(store, "lat"));
            task.addProperty("quLng", Server.str(store, "lng"));
            JsonArray goodsList = new JsonArray();
            for (String item : p.getOrDefault("goodsList", "").split(";")) {
                if (item.isEmpty()) {
                    continue;
                }
                String[] idAndNum = item.split(",");
                JsonObject goods = s.find("goods", "goods_id", idAndNum[0]);
                if (goods == null || !Server.str(goods, "store_id").equals(Server.str(store, "store_id"))
                        || idAndNum.length != 2 || !idAndNum[1].matches("[1-9][0-9]*")) {
                    throw new Server.ApiError(1001, "商品有误: " + item);
                }
                JsonObject bought = goods.deepCopy();
                bought.addProperty("num", idAndNum[1]);
                goodsList.add(bought);
            }
            if (goodsList.size() == 0) {
                throw new Server.ApiError(1001, "请选择商品");
            }
            task.add("goods_list", goodsList);
            return place(s, task);
        });
        s.on("user_task", "taskagain", p -> {
            JsonObject task = s.find("tasks", "task_id", p.get("task_id"));
            if (task == null || !Server.str(task, "user_id").equals(p.get("user_id"))) {
                throw new Server.ApiError(1001, "订单不存在");
            }
            JsonObject type = HomeApi.taskType(s, Server.str(task, "task_type"));
            JsonObject list = new JsonObject();
            list.add("task", task);
            list.add("config", type != null && type.has("config") ? type.get("config") : new JsonObject());
            JsonObject result = new JsonObject();
            result.add("list", list);
            return result;
        });
        // How many orders the user sent or took are under way (in the city, if given).
        s.on("user_task", "getDoing", p -> {
            String id = user(s, p).get("user_id").getAsString();
            JsonObject out = new JsonObject();
            out.addProperty("doing", String.valueOf(s.rows("tasks", t -> DOING.contains(Server.str(t, "status_id"))
                    && (id.equals(Server.str(t, "user_id")) || id.equals(Server.str(t, "paoke_id")))
                    && (!p.containsKey("city_id") || Server.str(t, "city_id").equals(p.get("city_id")))).size()));
            return out;
        });
        // The user's orders in the city, each with its runner (an empty one until taken).
        s.on("user_task", "myBillTask", p -> {
            String id = user(s, p).get("user_id").getAsString();
            List<JsonObject> mine = s.rows("tasks", t -> id.equals(Server.str(t, "user_id"))
                    && Server.str(t, "city_id").equals(p.get("city_id")));
            String doing = String.valueOf(mine.stream().filter(t -> status(t, "1")).count());
            String wait = String.valueOf(mine.stream().filter(t -> status(t, "2")).count());
            JsonObject out = list(s, mine, "paoke_id", p);
            out.addProperty("doing", doing);
            out.addProperty("wait", wait);
            return out;
        });
        // The orders in the city the runner took, each with the user who sent it.
        s.on("user_task", "myAcceptTask", p -> {
            String id = user(s, p).get("user_id").getAsString();
            return list(s, s.rows("tasks", t -> id.equals(Server.str(t, "paoke_id"))
                    && Server.str(t, "city_id").equals(p.get("city_id"))), "user_id", p);
        });
        s.on("user_task", "reCharge", p -> {
            user(s, p);
            double money = MemberApi.amount(p.get("money"));
            if (money <= 0) {
                throw new Server.ApiError(1001, "请输入正确的金额");
            }
            JsonObject result = new JsonObject();
            result.add("list", billing(s, p.get("payment_id"), money, "充值"));
            return result;
        });
        s.on("user_task", "getRealPay", p -> {
            JsonObject user = user(s, p);
            JsonObject task = payable(s, p);
            JsonObject coupon = coupon(s, p);
            double extra = MemberApi.amount(p.get("money"));
            JsonObject list = new JsonObject();
            list.addProperty("realpay", MemberApi.money(realPay(task, extra, coupon)));
            list.addProperty("server_money", MemberApi.money(extra));
            list.addProperty("tip", Server.str(task, "total_tip"));
            list.addProperty("money", Server.str(user, "account"));
            if (coupon != null) {
                list.addProperty("coupon_money", Server.str(coupon, "money"));
                list.addProperty("coupon_name", Server.str(coupon, "coupon_name"));
                list.addProperty("coupon_id", Server.str(coupon, "id"));
            }
            JsonObject result = new JsonObject();
            result.add("list", list);
            return result;
        });
        // Paid in full (needPay "0"): the coupon is used, the runner is credited with what was paid and
        // the order waits for the user's comment.
        s.on("user_task", "receiveConfirm", p -> {
            JsonObject user = user(s, p);
            JsonObject task = payable(s, p);
            JsonObject coupon = coupon(s, p);
            double total = realPay(task, MemberApi.amount(p.get("money")), coupon);
            return pay(s, p, user, total, "支付订单 " + Server.str(task, "task_name"), () -> {
                if (coupon != null) {
                    coupon.addProperty("status", "2");
                }
                task.addProperty("realpay", MemberApi.money(total));
                task.addProperty("redbag", coupon == null ? "0" : Server.str(coupon, "money"));
                task.addProperty("pay_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
                task.addProperty("status_id", "7");
                task.addProperty("status", "待评价");
                JsonObject runner = s.find("users", "user_id", Server.str(task, "paoke_id"));
                if (runner != null) {
                    runner.addProperty("account", MemberApi.money(Double.parseDouble(Server.str(runner, "account")) + total));
                    MemberApi.record(s, runner, "in", total, "订单收入 " + Server.str(task, "task_name"));
                }
            });
        });
        // One order as a one-row list, with its runner (an empty one until taken).
        s.on("user_task", "taskInfo", p -> {
            JsonObject task = task(s, p);
            return list(s, s.rows("tasks", t -> t == task), "paoke_id", p);
        });
        s.onEncoded("user_task", "addTip", p -> {
            JsonObject task = own(s, p);
            if (!WAITING.equals(Server.str(task, "status_id"))) {
                throw new Server.ApiError(1001, "订单已被接，不能再加小费");
            }
            if (!p.getOrDefault("money", "").matches("[1-9][0-9]*")) {
                throw new Server.ApiError(1001, "小费不正确");
            }
            task.addProperty("total_tip", new BigDecimal(Server.str(task, "total_tip"))
                    .add(new BigDecimal(p.get("money"))).toPlainString());
            return null;
        });
        s.onEncoded("user_task", "cancelTask", p -> {
            JsonObject task = own(s, p);
            if (!WAITING.equals(Server.str(task, "status_id"))) {
                throw new Server.ApiError(1001, "订单已被接，不能取消");
            }
            task.addProperty("status_id", "1");
            task.addProperty("status", "已取消");
            task.addProperty("cancel_msg", p.getOrDefault("msg", ""));
            return null;
        });
        // Reminds the runner: counted on the order.
        s.on("user_task", "pressHe", p -> {
            JsonObject task = own(s, p);
            if (Server.str(task, "paoke_id").isEmpty()) {
                throw new Server.ApiError(1001, "还没有跑客接单");
            }
            count(task, "press");
            return null;
        });
    }

    static JsonObject user(Server s, Map<String, String> p) throws Server.ApiError {
        JsonObject user = s.find("users", "user_id", p.get("user_id"));
        if (user == null) {
            throw new Server.ApiError(1002, "请先登录");
        }
        return user;
    }

    static JsonObject task(Server s, Map<String, String> p) throws Server.ApiError {
        JsonObject task = s.find("tasks", "task_id", p.get("task_id"));
        if (task == null) {
            throw new Server.ApiError(1001, "订单不存在");
        }
        return task;
    }

    /** The order, if the caller (user_id) placed it. */
    private static JsonObject own(Server s, Map<String, String> p) throws Server.ApiError {
        JsonObject task = task(s, p);
        if (!Server.str(task, "user_id").equals(p.get("user_id"))) {
            throw new Server.ApiError(1001, "不是您的订单");
        }
        return task;
    }

    /** Adds one to the order's count of that field. */
    static void count(JsonObject task, String field) {
        task.addProperty(field, String.valueOf(Integer.parseInt("0" + Server.str(task, field)) + 1));
    }

    /** The app's status filter: "1" under way, "2" waiting for a comment, else all. */
    private static boolean status(JsonObject task, String filter) {
        String id = Server.str(task, "status_id");
        return "1".equals(filter) ? DOING.contains(id) : !"2".equals(filter) || "7".equals(id);
    }

    /** A page of the orders that pass the status filter, newest first, as {task, user}. */
    private static JsonObject list(Server s, List<JsonObject> tasks, String userField, Map<String, String> p) {
        tasks.removeIf(t -> !status(t, p.getOrDefault("status", "")));
        tasks.sort(Comparator.comparing((JsonObject t) -> Server.str(t, "add_time")).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : tasks) {
            JsonObject user = s.find("users", "user_id", Server.str(t, userField));
            JsonObject row = new JsonObject();
            row.add("task", t);
            row.add("user", user != null ? GroundTaskApi.runner(s, user, p) : noRunner());
            row.add("goods_list", t.get("goods_list"));
            rows.add(row);
        }
        JsonObject out = new JsonObject();
        out.add("list", Server.page(rows, p));
        return out;
    }

    /** The app shows a runner with every order; before one takes it, an empty one. */
    private static JsonObject noRunner() {
        JsonObject r = new JsonObject();
        r.addProperty("score", "0");
        r.add("prove", new JsonArray());
        r.add("titles", new JsonArray());
        return r;
    }

    /** The fields every order has: who placed it, where it goes, its kind, tip, time and photos. */
    private static JsonObject newTask(Server s, Map<String, String> p) throws Server.ApiError {
        JsonObject user = s.find("users", "user_id", p.get("user_id"));
        if (user == null) {
            throw new Server.ApiError(1002, "请先登录");
        }
        JsonObject song = s.find("addresses", "addr_id", p.get("song_id"));
        if (song == null || !Server.str(song, "user_id").equals(p.get("user_id"))) {
            throw new Server.ApiError(1001, "请选择送货地址");
        }
        JsonObject type = HomeApi.taskType(s, p.get("task_type"));
        if (type == null) {
            throw new Server.ApiError(1001, "没有这项服务");
        }
        if (s.find("cities", "city_id", p.get("city_id")) == null) {
            throw new Server.ApiError(1001, "请选择城市");
        }
        if (!p.getOrDefault("tip", "").matches("[0-9]+(\\.[0-9]+)?")) {
            throw new Server.ApiError(1001, "服务费不正确");
        }
        JsonObject task = new JsonObject();
        task.addProperty("task_id", s.newId());
        task.addProperty("order_sn_main", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + Server.str(task, "task_id"));
        for (String field : new String[]{"user_id", "nick_name", "head", "phone_mob", "gender"}) {
            task.addProperty(field, Server.str(user, field));
        }
        task.addProperty("city_id", p.get("city_id"));
        task.addProperty("task_type", p.get("task_type"));
        task.addProperty("task_type_text", type.has("app_name") ? Server.str(type, "app_name") : Server.str(type, "name"));
        task.addProperty("task_name", p.getOrDefault("title", ""));
        task.addProperty("activity_id", p.getOrDefault("activity_id", ""));
        task.addProperty("song_id", Server.str(song, "addr_id"));
        task.addProperty("name", Server.str(song, "consignee"));
        task.addProperty("mobile", Server.str(song, "phone_mob"));
        task.addProperty("address", Server.str(song, "address"));
        task.addProperty("songLat", Server.str(song, "lat"));
        task.addProperty("songLng", Server.str(song, "lng"));
        task.addProperty("map_lat", p.get("map_lat"));
        task.addProperty("map_lng", p.get("map_lng"));
        task.addProperty("tip", p.get("tip"));
        task.addProperty("total_tip", p.get("tip"));
        task.addProperty("end_time", "0".equals(p.get("valid_time")) ? "尽快" : p.getOrDefault("valid_time", ""));
        task.addProperty("push_paoke", p.getOrDefault("push_paokes", ""));
        JsonArray images = new JsonArray();
        for (String url : p.getOrDefault("img", "").split(",")) {
            if (!url.isEmpty()) {
                JsonObject image = new JsonObject();
                image.addProperty("img_url", url);
                images.add(image);
            }
        }
        task.add("task_img", images);
        return task;
    }

    /** Prices the trip from pickup to delivery, then stores the order as waiting in its city. */
    private static Object place(Server s, JsonObject task) {
        Double km = StoreApi.km(Server.str(task, "quLat"), Server.str(task, "quLng"),
                Server.str(task, "songLat"), Server.str(task, "songLng"));
        task.addProperty("cost", km == null ? "0" : StoreApi.cost(s, km));
        task.addProperty("add_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        task.addProperty("status_id", "3");
        task.addProperty("status", "待接单");
        task.addProperty("isPrivilegeOrder", 0);
        JsonObject tucao = new JsonObject();
        for (String field : new String[]{"bao", "fu", "bie", "cao"}) {
            tucao.addProperty(field, "0");
        }
        task.add("tucao", tucao);
        s.list("tasks").add(task);
        return null;
    }

    /**
     * Pays total for the user: with is_vcount "1" the balance pays what it can; when nothing is left
     * to pay, that part leaves the balance (an expense record) and done runs, and needPay is "0".
     * Otherwise what is left goes to Alipay or WeChat and nothing changes here until they are paid.
     */
    static JsonObject pay(Server s, Map<String, String> p, JsonObject user, double total, String remark, Runnable done)
            throws Server.ApiError {
        double balance = MemberApi.amount(Server.str(user, "account"));
        double fromBalance = "1".equals(p.get("is_vcount")) ? Math.min(balance, total) : 0;
        JsonObject list;
        if (total - fromBalance > 0) {
            list = billing(s, p.get("payment_id"), total - fromBalance, remark);
        } else {
            if (fromBalance > 0) {
                user.addProperty("account", MemberApi.money(balance - fromBalance));
                MemberApi.record(s, user, "out", fromBalance, remark);
            }
            done.run();
            list = new JsonObject();
            list.addProperty("needPay", "0");
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        return result;
    }

    /** What Alipay (payment_id 1) or WeChat (2) needs to take needPay (no report of theirs comes here). */
    private static JsonObject billing(Server s, String paymentId, double needPay, String subject) {
        String outOrderId = s.newId();
        JsonObject list = new JsonObject();
        list.addProperty("needPay", MemberApi.money(needPay));
        // The WeChat fields here are built from a new local id and the clock, and carry no
        // signature. With WeChat Pay itself, the prepay id comes back from WeChat's own order API,
        // and the app's pay request also carries a signature over these fields.
        if ("2".equals(paymentId)) {
            list.addProperty("partnerid", "1900000109");
            list.addProperty("prepayid", "wx" + outOrderId);
            list.addProperty("noncestr", outOrderId);
            list.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            list.addProperty("mpackage", "Sign=WXPay");
        } else {
            JsonObject keys = alipayKeys(s);
            list.addProperty("partner", "2088000000000001");
            list.addProperty("seller", "pay@errand.example");
            list.addProperty("orderId", subject);
            list.addProperty("outOrderId", outOrderId);
            list.addProperty("alipayPrivatelyKey", Server.str(keys, "privateKey"));
            list.addProperty("alipayPublicKey", Server.str(keys, "publicKey"));
            list.addProperty("notifyUrl", s.mainDomain() + "user_task&act=payNotify");
        }
        return list;
    }

    /** The merchant's RSA key pair for Alipay, made once: PKCS#8 private and X.509 public, Base64. */
    private static JsonObject alipayKeys(Server s) {
        if (!s.db.has("alipay")) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                KeyPair pair = generator.generateKeyPair();
                JsonObject keys = new JsonObject();
                keys.addProperty("privateKey", Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
                keys.addProperty("publicKey", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
                s.db.add("alipay", keys);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return s.db.getAsJsonObject("alipay");
    }

    /** The user's order that a runner took or delivered (status_id 4 or 6): the ones the app lets pay. */
    private static JsonObject payable(Server s, Map<String, String> p) throws Server.ApiError {
        JsonObject task = s.find("tasks", "task_id", p.get("task_id"));
        if (task == null || !Server.str(task, "user_id").equals(p.get("user_id"))) {
            throw new Server.ApiError(1001, "订单不存在");
        }
        if (!"4".equals(Server.str(task, "status_id")) && !"6".equals(Server.str(task, "status_id"))) {
            throw new Server.ApiError(1001, "订单当前不能支付");
        }
        return task;
    }

    /** The chosen coupon (coupon_id), which must be the user's and usable; none when not given. */
    private static JsonObject coupon(Server s, Map<String, String> p) throws Server.ApiError {
        if (p.getOrDefault("coupon_id", "").isEmpty()) {
            return null;
        }
        JsonObject coupon = s.find("coupons", "id", p.get("coupon_id"));
        if (coupon == null || !Server.str(coupon, "user_id").equals(p.get("user_id"))
                || !"1".equals(MemberApi.couponStatus(coupon))) {
            throw new Server.ApiError(1001, "红包不可用");
        }
        return coupon;
    }

    /** Tip (with added tips), delivery cost and extra money, less the coupon; never below 0. */
    private static double realPay(JsonObject task, double extra, JsonObject coupon) throws Server.ApiError {
        double total = MemberApi.amount(Server.str(task, "total_tip")) + MemberApi.amount(Server.str(task, "cost")) + extra;
        return Math.max(0, total - (coupon == null ? 0 : MemberApi.amount(Server.str(coupon, "money"))));
    }
}

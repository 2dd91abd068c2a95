/*
 * Replacement server, module(s) "member": login by mobile number; the user's own record, with a
 * runner's figures taken from the orders they finished, and the runner's work switch; a user's
 * addresses (list, add, edit, delete, default); a user's coupons, account (the balance is the user's
 * "account"; income and expense records in "accounts"), withdrawals and the runner's deposit.
 */
package errandserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.List;
import java.util.Map;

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
                user.addProperty("reg_time", LocalDate.now().toString());
                s.list("users").add(user);
            }
            JsonObject result = new JsonObject();
            result.add("user", user);
            return result;
        });
        s.on("member", "userinfo", p -> {
            JsonObject user = UserTaskApi.user(s, p).deepCopy();
            String id = Server.str(user, "user_id");
            String today = LocalDate.now().toString();
            int num = 0;
            int todayNum = 0;
            BigDecimal tip = BigDecimal.ZERO;
            BigDecimal todayTip = BigDecimal.ZERO;
            for (JsonObject t : s.rows("tasks", t -> id.equals(Server.str(t, "paoke_id"))
                    && ("7".equals(Server.str(t, "status_id")) || "8".equals(Server.str(t, "status_id"))))) {
                BigDecimal money = new BigDecimal(Server.str(t, "total_tip"));
                num++;
                tip = tip.add(money);
                if (Server.str(t, "pay_time").startsWith(today)) {
                    todayNum++;
                    todayTip = todayTip.add(money);
                }
            }
            user.addProperty("service_num", String.valueOf(num));
            user.addProperty("service_tip", tip.toPlainString());
            user.addProperty("today_service_num", String.valueOf(todayNum));
            user.addProperty("today_service_tip", todayTip.toPlainString());
            // reg_time "yyyy-MM-dd HH:mm"; the day it was is day 1
            String reg = Server.str(user, "reg_time");
            user.addProperty("day", String.valueOf(reg.length() < 10 ? 1
                    : ChronoUnit.DAYS.between(LocalDate.parse(reg.substring(0, 10)), LocalDate.now()) + 1));
            JsonObject city = s.find("cities", "city_id", p.get("city_id"));
            user.addProperty("ke_fu", city == null ? "" : Server.str(city, "ke_fu"));
            JsonObject out = new JsonObject();
            out.add("user", user);
            return out;
        });
        s.on("member", "updateWorkStatus", p -> {
            JsonObject user = UserTaskApi.user(s, p);
            if (!"1".equals(p.get("status")) && !"0".equals(p.get("status"))) {
                throw new Server.ApiError(1003, "状态不对");
            }
            user.addProperty("work_status", p.get("status"));
            return null;
        });
        s.onEncoded("member", "getUserAddress", p -> {
            JsonArray address = new JsonArray();
            for (JsonElement e : s.list("addresses")) {
                if (Server.str(e.getAsJsonObject(), "user_id").equals(p.get("user_id"))) {
                    address.add(e);
                }
            }
            JsonObject result = new JsonObject();
            result.add("address", address);
            return result;
        });
        s.onEncoded("member", "addAddress", p -> {
            if (s.find("users", "user_id", p.get("user_id")) == null) {
                throw new Server.ApiError(1002, "请先登录");
            }
            JsonObject address = new JsonObject();
            address.addProperty("addr_id", s.newId());
            address.addProperty("user_id", p.get("user_id"));
            fill(s, address, p);
            s.list("addresses").add(address);
            JsonObject result = new JsonObject();
            result.addProperty("addr_id", Server.str(address, "addr_id"));
            return result;
        });
        s.onEncoded("member", "updateAddress", p -> {
            fill(s, address(s, p.get("addr_id")), p);
            return null;
        });
        s.on("member", "delAddress", p -> {
            s.list("addresses").remove(address(s, p.get("addr_id")));
            return null;
        });
        s.on("member", "setDefaultAddress", p -> {
            makeDefault(s, address(s, p.get("addr_id")));
            return null;
        });
        s.onEncoded("member", "updateUserInfo", p -> {
            JsonObject user = UserTaskApi.user(s, p);
            if (p.getOrDefault("nick_name", "").trim().isEmpty()) {
                throw new Server.ApiError(1001, "昵称不能为空");
            }
            user.addProperty("nick_name", p.get("nick_name").trim());
            user.addProperty("gender", "1".equals(p.get("gender")) ? "1" : "0");
            return null;
        });
        // The stored file becomes the user's head; the reply is ImageData {code, result{url}}.
        s.onUpload("member", "uploadUserHead", p -> {
            JsonObject user = UserTaskApi.user(s, p);
            user.addProperty("head", s.fileUrl(p.get("file")));
            JsonObject url = new JsonObject();
            url.addProperty("url", user.get("head").getAsString());
            JsonObject result = new JsonObject();
            result.add("result", url);
            return result;
        });
        // A runner application (fields of RealInfo.list): the user is under review (is_identify "1").
        s.onEncoded("member", "paokeIdentifyApply", p -> {
            JsonObject user = UserTaskApi.user(s, p);
            String[] cards = p.getOrDefault("identity_card", "").split(",");
            if (p.getOrDefault("name", "").trim().isEmpty() || cards.length != 3 || !p.getOrDefault("photo", "").startsWith("http")) {
                throw new Server.ApiError(1001, "申请资料不完整");
            }
            JsonObject info = s.find("identifies", "user_id", Server.str(user, "user_id"));
            if (info == null) {
                info = new JsonObject();
                info.addProperty("user_id", Server.str(user, "user_id"));
                s.list("identifies").add(info);
            }
            for (String f : new String[]{"name", "photo", "age", "transport", "trade", "job", "identity_card_id", "linkman", "linkman_mobile"}) {
                info.addProperty(f, p.getOrDefault(f, ""));
            }
            for (int i = 0; i < 3; i++) {
                info.addProperty("card" + (i + 1), cards[i]);
            }
            user.addProperty("is_identify", "1");
            return null;
        });
        s.on("member", "getIdentify", p -> {
            JsonObject user = UserTaskApi.user(s, p);
            JsonObject info = s.find("identifies", "user_id", Server.str(user, "user_id"));
            if (info == null) {
                throw new Server.ApiError(1002, "尚未提交实名认证");
            }
            JsonObject list = info.deepCopy();
            JsonObject city = s.find("cities", "city_id", p.get("city_id"));
            list.addProperty("kefu", city == null ? "" : Server.str(city, "ke_fu"));
            JsonObject result = new JsonObject();
            result.add("list", list);
            return result;
        });
        s.onEncoded("member", "addMsg", p -> {
            JsonObject user = UserTaskApi.user(s, p);
            if (p.getOrDefault("msg", "").trim().isEmpty()) {
                throw new Server.ApiError(1001, "留言不能为空");
            }
            JsonObject msg = new JsonObject();
            msg.addProperty("user_id", Server.str(user, "user_id"));
            msg.addProperty("msg", p.get("msg"));
            s.list("messages").add(msg);
            return null;
        });
        // The user's coupons, newest first; type "1" (the pay screen) lists only the usable ones.
        s.on("member", "getUserCoupon", p -> {
            String id = Server.str(UserTaskApi.user(s, p), "user_id");
            List<JsonObject> coupons = s.rows("coupons", c -> "1".equals(couponStatus(c)) || !"1".equals(p.get("type")));
            coupons.removeIf(c -> !id.equals(Server.str(c, "user_id")));
            Collections.reverse(coupons);
            JsonObject result = new JsonObject();
            result.add("list", Server.page(coupons, p));
            return result;
        });
        s.onEncoded("member", "getMyAccount", p -> account(s, p, "in"));
        s.onEncoded("member", "getMyAccountPay", p -> account(s, p, "out"));
        s.on("member", "extraction", p -> {
            JsonObject user = UserTaskApi.user(s, p);
            JsonObject result = new JsonObject();
            result.addProperty("money", Server.str(user, "account"));
            result.addProperty("notice", "提现申请提交后，审核通过即转入您的账户");
            result.addProperty("account", Server.str(user, "extraction_account"));
            return result;
        });
        // The amount leaves the balance at once and shows in the expense list while it is reviewed.
        s.onEncoded("member", "extractionMoney", p -> {
            JsonObject user = UserTaskApi.user(s, p);
            double money = amount(p.get("money"));
            if (money <= 0) {
                throw new Server.ApiError(1001, "请输入正确的金额");
            }
            if (money > amount(Server.str(user, "account"))) {
                throw new Server.ApiError(1001, "提现金额不能超过账户余额");
            }
            user.addProperty("account", money(amount(Server.str(user, "account")) - money));
            user.addProperty("extraction_account", p.get("account"));
            record(s, user, "out", money, ("2".equals(p.get("account_type")) ? "提现到微信 " : "提现到支付宝 ")
                    + p.get("account") + "(审核中)");
            return null;
        });
        s.on("member", "bail", p -> {
            JsonObject user = UserTaskApi.user(s, p);
            JsonObject result = new JsonObject();
            result.addProperty("title", Server.str(s.db.getAsJsonObject("bail"), "title"));
            result.addProperty("money", Server.str(user, "account"));
            result.addProperty("bail", Server.str(s.db.getAsJsonObject("bail"), "money"));
            return result;
        });
        // A paid deposit sets the user's is_bail, which taking orders asks for.
        s.on("member", "addBail", p -> {
            JsonObject user = UserTaskApi.user(s, p);
            if ("1".equals(Server.str(user, "is_bail"))) {
                throw new Server.ApiError(1001, "您已交过保证金");
            }
            return UserTaskApi.pay(s, p, user, amount(Server.str(s.db.getAsJsonObject("bail"), "money")), "保证金",
                    () -> user.addProperty("is_bail", "1"));
        });
    }

    /** A money text as a number: "" is 0; anything else that is not a number is refused. */
    static double amount(String money) throws Server.ApiError {
        try {
            double value = money == null || money.isEmpty() ? 0 : Double.parseDouble(money);
            if (value >= 0) {
                return value;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Server.ApiError(1001, "请输入正确的金额");
    }

    /** Amounts as the app shows them: "0.0", "12.5". */
    static String money(double value) {
        return String.valueOf(Math.round(value * 100) / 100.0);
    }

    /** An income ("in") or expense ("out") record of the user, as data/Account reads it. */
    static void record(Server s, JsonObject user, String type, double money, String remark) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", Server.str(user, "user_id"));
        row.addProperty("type", type);
        row.addProperty("money", money(money));
        row.addProperty("remark", remark);
        row.addProperty("add_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        row.addProperty("royalty", "");
        s.list("accounts").add(row);
    }

    /** "1" usable, "2" used, "3" expired: a usable coupon past its endtime (yyyy-MM-dd) expires. */
    static String couponStatus(JsonObject coupon) {
        if ("1".equals(Server.str(coupon, "status"))
                && Server.str(coupon, "endtime").compareTo(LocalDate.now().toString()) < 0) {
            coupon.addProperty("status", "3");
        }
        return Server.str(coupon, "status");
    }

    /** The balance and a page of the user's income or expense records, newest first. */
    private static Object account(Server s, Map<String, String> p, String type) throws Server.ApiError {
        JsonObject user = UserTaskApi.user(s, p);
        List<JsonObject> rows = s.rows("accounts", r -> Server.str(r, "user_id").equals(p.get("user_id"))
                && Server.str(r, "type").equals(type));
        Collections.reverse(rows);
        JsonObject result = new JsonObject();
        result.addProperty("money", Server.str(user, "account"));
        result.add("list", Server.page(rows, p));
        return result;
    }

    private static JsonObject address(Server s, String addrId) throws Server.ApiError {
        JsonObject address = s.find("addresses", "addr_id", addrId);
        if (address == null) {
            throw new Server.ApiError(1001, "地址不存在");
        }
        return address;
    }

    /** Writes what was sent (lat/lng only when a place was picked) and makes it the default if asked. */
    private static void fill(Server s, JsonObject address, Map<String, String> p) throws Server.ApiError {
        for (String field : new String[]{"consignee", "phone_mob", "address"}) {
            if (p.getOrDefault(field, "").trim().isEmpty()) {
                throw new Server.ApiError(1001, "姓名、电话和地址不能为空");
            }
        }
        for (String field : new String[]{"consignee", "phone_mob", "address", "address_detail", "address_new"}) {
            address.addProperty(field, p.getOrDefault(field, ""));
        }
        try {
            double lat = Double.parseDouble(p.get("lat"));
            double lng = Double.parseDouble(p.get("lng"));
            address.addProperty("lat", String.valueOf(lat));
            address.addProperty("lng", String.valueOf(lng));
        } catch (NumberFormatException | NullPointerException e) {
            // no place picked ("null"): the coordinates stay as they were
        }
        address.addProperty("defaults", "0");
        if ("1".equals(p.get("is_default"))) {
            makeDefault(s, address);
        }
    }

    private static void makeDefault(Server s, JsonObject address) {
        for (JsonElement e : s.list("addresses")) {
            if (Server.str(e.getAsJsonObject(), "user_id").equals(Server.str(address, "user_id"))) {
                e.getAsJsonObject().addProperty("defaults", "0");
            }
        }
        address.addProperty("defaults", "1");
    }
}

// Stand-in for the meipobang backend's controllers: every /api.php and /sj.php action over an in-memory store.
package com.beltevan.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Api {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static class Err extends RuntimeException {
        final int code;

        Err(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Upload {
        String filename;
        byte[] bytes;
    }

    static class Res {
        String msg = "操作成功";
        Object data = new LinkedHashMap<String, Object>();
        Map<String, Object> page;
        String html;
    }

    static final String[] USER_KEYS = {"uid", "ucode", "phone", "nack_name", "head_img", "sex", "address", "location_address", "city_name",
            "company", "company_name", "mark", "sign", "msg_open", "add_friends", "resources_status", "money", "user_integral", "success_num",
            "success_order", "fail_order", "refuse_order", "friend_count", "res_count"};
    static final String[] RES_KEYS = {"sex", "age", "city", "nexus", "money", "money_type", "default_img", "img_visible", "praise",
            "publish_time", "recommendation", "number", "success_number", "say_number", "say_success_number", "status", "term", "imgs",
            "height", "stature", "degree", "career", "marital_status", "car", "house", "monthly_profit", "constellation", "zodiac",
            "life_situation", "furlough", "business_travel", "f_other", "card_id", "card_study", "card_work", "card_car", "card_house",
            "card_other", "f_sex", "f_age", "f_city", "f_height", "f_stature", "f_degree", "f_career", "f_marital_status", "f_car", "f_house",
            "f_monthly_profit", "f_hopeta", "edit_time", "lat", "lng"};
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("login/login", "regist/code", "regist/regist", "userinfo/password_code", "userinfo/find_password",
            "global/citylist", "resources/resourcesfield", "global/uploadimg", "global/uploadsound", "global/article", "global/resourcesshare",
            "appversion/app_new", "sj:userinfo/other", "sj:user/all_users"));

    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, Map<String, Object>> res = new LinkedHashMap<>();
    final Map<String, Double> frozen = new HashMap<>();
    final Set<String> praises = new HashSet<>();
    final Map<String, Long> collections = new LinkedHashMap<>();
    final Map<String, Map<String, Long>> visitors = new HashMap<>();
    final Map<String, Map<String, String>> friends = new HashMap<>();
    final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    final Set<String> hiddenOrders = new HashSet<>();
    final Map<String, Map<String, Object>> payOrders = new LinkedHashMap<>();
    final List<Map<String, Object>> sysmsgs = new ArrayList<>();
    final List<Map<String, Object>> chats = new ArrayList<>();
    final List<Map<String, Object>> turnover = new ArrayList<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    final Map<String, Map<String, Object>> agencies = new LinkedHashMap<>();
    final List<Map<String, Object>> cities = Seed.cities();
    final List<Map<String, Object>> fields = Seed.fields();
    final SecureRandom random = new SecureRandom();
    final File uploads;
    boolean billingPaid;
    int seq = 1000;

    Api(File uploads) {
        this.uploads = uploads;
        Seed.agency(this);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String s(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static double num(Object o) {
        try {
            return Double.parseDouble(s(o).replaceAll("[^0-9.\\-]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format("%.2f", d);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Err err(String msg) {
        return new Err(1, msg);
    }

    String id() {
        return String.valueOf(++seq);
    }

    // ---------- users ----------
    Map<String, Object> newUser(String phone, String password) {
        String uid = id();
        Map<String, Object> u = map("uid", uid, "ucode", "", "phone", phone, "password", password, "nack_name", "用户" + phone.substring(Math.max(0, phone.length() - 4)),
                "head_img", "", "sex", "0", "address", "", "location_address", "", "city_name", "", "company", "0", "company_name", "", "mark", "",
                "sign", "", "msg_open", "1", "add_friends", "0", "resources_status", "0", "money", 0.0, "user_integral", "0", "success_num", "0",
                "success_order", "0", "fail_order", "0", "refuse_order", "0", "real_name", "", "lat", "", "lng", "");
        users.put(uid, u);
        return u;
    }

    Map<String, Object> byPhone(String phone) {
        for (Map<String, Object> u : users.values()) if (phone.equals(u.get("phone"))) return u;
        return null;
    }

    Map<String, Object> user(String uid) {
        Map<String, Object> u = users.get(uid);
        if (u == null) throw err("用户不存在");
        return u;
    }

    void inc(Map<String, Object> m, String k, int d) {
        m.put(k, String.valueOf((long) num(m.get(k)) + d));
    }

    void credit(Map<String, Object> u, double d, String content, String type) {
        u.put("money", num(u.get("money")) + d);
        turnover.add(map("id", id(), "uid", u.get("uid"), "money", money(d), "type", type, "content", content, "addtime", now()));
    }

    Map<String, String> friendsOf(String uid) {
        Map<String, String> f = friends.get(uid);
        if (f == null) friends.put(uid, f = new LinkedHashMap<>());
        return f;
    }

    int resCount(String uid) {
        int n = 0;
        for (Map<String, Object> r : res.values()) if (uid.equals(r.get("uid")) && !"-1".equals(r.get("status"))) n++;
        return n;
    }

    Map<String, Object> userInfo(Map<String, Object> u, boolean self) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : USER_KEYS) m.put(k, s(u.get(k)));
        if (!self) m.put("ucode", "");
        m.put("money", money(num(u.get("money"))));
        m.put("friend_count", String.valueOf(friendsOf(s(u.get("uid"))).size()));
        m.put("res_count", String.valueOf(resCount(s(u.get("uid")))));
        return m;
    }

    static String distance(Object lat1, Object lng1, Object lat2, Object lng2) {
        if (s(lat1).isEmpty() || s(lat2).isEmpty() || s(lng1).isEmpty() || s(lng2).isEmpty()) return null;
        double a1 = Math.toRadians(num(lat1)), a2 = Math.toRadians(num(lat2)), dl = Math.toRadians(num(lng2) - num(lng1));
        double d = Math.acos(Math.min(1, Math.sin(a1) * Math.sin(a2) + Math.cos(a1) * Math.cos(a2) * Math.cos(dl))) * 6371000;
        return String.valueOf(Math.round(d));
    }

    Map<String, Object> meipo(Map<String, Object> u, String viewer, Map<String, String> p) {
        String uid = s(u.get("uid"));
        Map<String, String> vf = viewer == null ? new HashMap<String, String>() : friendsOf(viewer);
        boolean agency = agencies.containsKey(uid); // city and integral mark an agency row (MeipomenAdapter)
        Map<String, Object> m = map("uid", uid, "f_uid", uid, "nack_name", u.get("nack_name"), "head_img", u.get("head_img"), "phone", u.get("phone"),
                "mark", vf.containsKey(uid) ? vf.get(uid) : u.get("mark"), "company", u.get("company"), "company_name", u.get("company_name"),
                "address", u.get("address"), "city", agency ? u.get("city_name") : null, "distance", p == null ? null : distance(p.get("lat"), p.get("lng"), u.get("lat"), u.get("lng")),
                "lat", u.get("lat"), "lng", u.get("lng"), "real_name", u.get("real_name"), "integral", agency ? u.get("user_integral") : null,
                "user_integral", u.get("user_integral"), "success_num", u.get("success_num"), "res_count", String.valueOf(resCount(uid)),
                "is_friend", vf.containsKey(uid) ? "1" : "0");
        return m;
    }

    // ---------- resources ----------
    Map<String, Object> resource(String rid) {
        Map<String, Object> r = res.get(rid);
        if (r == null) throw err("资源不存在");
        return r;
    }

    Map<String, Object> resView(Map<String, Object> r, Map<String, String> p) {
        Map<String, Object> m = new LinkedHashMap<>(r);
        m.put("distance", p == null ? null : distance(p.get("lat"), p.get("lng"), r.get("lat"), r.get("lng")));
        return m;
    }

    Map<String, Object> detail(Map<String, Object> r, String me) {
        Map<String, Object> m = resView(r, null);
        m.put("userinfo", userInfo(user(s(r.get("uid"))), false));
        m.put("isMyRes", r.get("uid").equals(me) ? "1" : "0");
        m.put("collection", collections.containsKey(me + ":" + r.get("rid")) ? "1" : "0");
        return m;
    }

    Map<String, Object> newResource(String uid) {
        String rid = id();
        Map<String, Object> r = map("rid", rid, "uid", uid, "code", String.valueOf(100000 + Integer.parseInt(rid)));
        for (String k : RES_KEYS) r.put(k, "");
        r.putAll(map("money", "0", "money_type", "1", "img_visible", "0", "praise", "0", "publish_time", "0", "number", "0", "success_number", "0",
                "say_number", "0", "say_success_number", "0", "status", "0", "term", "0", "edit_time", String.valueOf(now())));
        res.put(rid, r);
        return r;
    }

    void putJsonText(Map<String, Object> r, String jsontext) {
        for (JsonElement e : JsonParser.parseString(jsontext).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            String k = o.get("name").getAsString();
            if (!k.equals("rid") && !k.equals("uid") && !k.equals("code"))
                r.put(k, o.get("value") == null || o.get("value").isJsonNull() ? "" : o.get("value").getAsString());
        }
        r.put("edit_time", String.valueOf(now()));
    }

    static final Set<String> NOT_FILTERS = new HashSet<>(Arrays.asList("ucode", "page", "pagesize", "order", "lat", "lng", "uid", "money_type_index"));

    boolean matches(Map<String, Object> r, Map<String, String> p) {
        for (Map.Entry<String, String> e : p.entrySet()) {
            String k = e.getKey(), v = e.getValue();
            if (NOT_FILTERS.contains(k) || v == null || v.isEmpty() || v.equals("不限") || v.equals("null")) continue;
            if (k.endsWith("_egt") || k.endsWith("_elt")) {
                Object f = r.get(k.substring(0, k.length() - 4));
                if (f == null || s(f).isEmpty()) return false;
                if (k.endsWith("_egt") ? num(f) < num(v) : num(f) > num(v)) return false;
            } else if (r.containsKey(k)) {
                Set<String> want = new HashSet<>(Arrays.asList(v.split(",")));
                boolean any = false;
                for (String have : s(r.get(k)).split(",")) any |= want.contains(have);
                if (!any) return false;
            }
        }
        String mt = p.get("money_type_index");
        return mt == null || mt.isEmpty() || mt.equals(r.get("money_type"));
    }

    List<Map<String, Object>> sortRes(List<Map<String, Object>> l, final String order, final Map<String, String> p) {
        Collections.sort(l, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                if ("distance".equals(order)) {
                    String da = distance(p.get("lat"), p.get("lng"), a.get("lat"), a.get("lng")), db = distance(p.get("lat"), p.get("lng"), b.get("lat"), b.get("lng"));
                    return Double.compare(da == null ? Double.MAX_VALUE : num(da), db == null ? Double.MAX_VALUE : num(db));
                }
                String k = "hot".equals(order) ? "praise" : "publish_time";
                return Double.compare(num(b.get(k)), num(a.get(k)));
            }
        });
        return l;
    }

    // ---------- paging ----------
    List<Object> page(Res out, List<?> all, Map<String, String> p) {
        int page = Math.max(1, (int) num(p.get("page") == null ? "1" : p.get("page")));
        int size = p.get("pagesize") == null || p.get("pagesize").isEmpty() ? 10 : (int) num(p.get("pagesize"));
        int start = (page - 1) * size;
        out.page = map("start", start, "totalcount", all.size(), "numberofpage", size, "totalpage", (all.size() + size - 1) / size, "page", page);
        return new ArrayList<Object>(all.subList(Math.min(start, all.size()), Math.min(start + size, all.size())));
    }

    // ---------- messages ----------
    Map<String, Object> chat(String from, String to, int type, String content, String oid) {
        Map<String, Object> f = users.get(from), t = users.get(to);
        Map<String, Object> m = map("cId", Integer.parseInt(id()), "from_uid", from, "to_uid", to, "uid_logo", f == null ? "" : s(f.get("head_img")),
                "uid_name", f == null ? "系统消息" : s(f.get("nack_name")), "touid_logo", t == null ? "" : s(t.get("head_img")),
                "touid_name", t == null ? "" : s(t.get("nack_name")), "content", content, "type", type, "sign", "", "is_read", 0, "addtime", now(), "oid", oid);
        chats.add(m);
        return m;
    }

    // delivers a stored chat message to a user if online, else it stays unread for no_read
    void deliver(String uid, Map<String, Object> m) {
        if (Server.push(uid, GSON.toJson(map("data", m))) && uid.equals(m.get("to_uid"))) m.put("is_read", 1);
    }

    // system message: kept in the list (SystemInfos) and pushed as a chat frame whose content is a JSON string
    void sys(String uid, int type, Object content, Object pushContent) {
        if (type != 26) sysmsgs.add(map("id", id(), "uid", uid, "type", type, "addtime", now(), "content", content));
        deliver(uid, chat("0", uid, type, GSON.toJson(pushContent), "0"));
    }

    Map<String, Object> note(Map<String, Object> from, String text) {
        return map("content", text, "from_uid", from.get("uid"), "from_head_img", from.get("head_img"));
    }

    // ---------- orders ----------
    Map<String, Object> order(String oid, String me) {
        Map<String, Object> o = orders.get(oid);
        if (o == null || !(me.equals(o.get("from_uid")) || me.equals(o.get("to_uid")))) throw err("订单不存在");
        return o;
    }

    Map<String, Object> orderView(Map<String, Object> o, boolean withRes) {
        Map<String, Object> m = new LinkedHashMap<>(o);
        m.put("from_userinfo", userInfo(user(s(o.get("from_uid"))), false));
        m.put("to_userinfo", userInfo(user(s(o.get("to_uid"))), false));
        if (withRes) {
            m.put("from_resinfo", res.get(s(o.get("from_rid"))));
            m.put("to_resinfo", res.get(s(o.get("to_rid"))));
        }
        return m;
    }

    void orderEvent(Map<String, Object> o, String to, String text) {
        sys(to, 22, orderView(o, true), map("content", text, "oid", o.get("oid")));
    }

    void refund(Map<String, Object> o) {
        if (Boolean.TRUE.equals(o.remove("paid"))) credit(user(s(o.get("from_uid"))), num(o.get("money")), "说媒退款", "3");
    }

    Map<String, Object> payOrder(String uid, double amount, String kind, String ref) {
        String num = "MP" + System.currentTimeMillis() + id();
        Map<String, Object> po = map("order_num", num, "uid", uid, "money", amount, "kind", kind, "ref", ref, "paid", false);
        payOrders.put(num, po);
        return po;
    }

    // marks a payment order paid and applies it
    void paid(Map<String, Object> po) {
        po.put("paid", true);
        Map<String, Object> u = user(s(po.get("uid")));
        String ref = s(po.get("ref"));
        switch (s(po.get("kind"))) {
            case "recharge":
                credit(u, num(po.get("money")), "充值", "1");
                break;
            case "order":
                Map<String, Object> o = orders.get(ref);
                o.put("paid", true);
                o.put("status", 1);
                deliver(s(o.get("to_uid")), chat(s(o.get("from_uid")), s(o.get("to_uid")), 26, s(o.get("message")), ref));
                break;
            case "publish":
                frozen.put(ref, num(po.get("money")));
                publish(resource(ref));
                break;
        }
        sys(s(u.get("uid")), 25, map("content", "支付成功 " + money(num(po.get("money"))) + "元"), map("content", "支付成功"));
    }

    void publish(Map<String, Object> r) {
        r.put("status", "1");
        r.put("publish_time", String.valueOf(now()));
        Map<String, Object> owner = user(s(r.get("uid")));
        for (String f : friendsOf(s(r.get("uid"))).keySet())
            sys(f, 40, note(owner, s(owner.get("nack_name")) + "发布了新的单身资源"), map("content", "好友圈有新动态", "rid", r.get("rid")));
    }

    void makeFriends(String a, String b) {
        friendsOf(a).put(b, "");
        friendsOf(b).put(a, "");
    }

    String saveUpload(Upload f, String dir) throws Exception {
        String name = f.filename == null ? "" : f.filename;
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : (dir.equals("sound") ? ".amr" : ".jpg");
        String path = "/Uploads/" + dir + "/" + id() + ext;
        File out = new File(uploads, path.substring("/Uploads/".length()));
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), f.bytes);
        return path;
    }

    String newCode(String phone) {
        String code = String.valueOf(1000 + random.nextInt(9000)) + random.nextInt(100);
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    void checkCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) throw err("验证码错误");
        codes.remove(phone);
    }

    // ---------- dispatch ----------
    synchronized Res call(String route, Map<String, String> p, Map<String, Upload> files) throws Exception {
        String me = sessions.get(s(p.get("ucode")));
        if (me == null && !OPEN.contains(route)) throw new Err(903, "请先登录");
        Map<String, Object> u = me == null ? null : users.get(me);
        Res out = new Res();
        List<Map<String, Object>> l = new ArrayList<>();
        switch (route) {
            // login / regist / userinfo
            case "login/login": {
                Map<String, Object> x = byPhone(s(p.get("phone")));
                if (x == null || !x.get("password").equals(p.get("password"))) throw err("手机号或密码错误");
                String ucode = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                sessions.put(ucode, s(x.get("uid")));
                x.put("ucode", ucode);
                out.msg = "登录成功";
                out.data = userInfo(x, true);
                break;
            }
            case "regist/code":
                if (byPhone(s(p.get("phone"))) != null) throw err("该手机号已注册");
                newCode(s(p.get("phone")));
                out.msg = "验证码已发送";
                break;
            case "userinfo/password_code":
                if (byPhone(s(p.get("phone"))) == null) throw err("该手机号未注册");
                newCode(s(p.get("phone")));
                out.msg = "验证码已发送";
                break;
            case "regist/regist":
                if (byPhone(s(p.get("phone"))) != null) throw err("该手机号已注册");
                if (s(p.get("password")).isEmpty()) throw err("请输入密码");
                checkCode(s(p.get("phone")), p.get("code"));
                newUser(s(p.get("phone")), p.get("password"));
                out.msg = "注册成功";
                out.data = map("phone", p.get("phone"));
                break;
            case "userinfo/find_password": {
                Map<String, Object> x = byPhone(s(p.get("phone")));
                if (x == null) throw err("该手机号未注册");
                if (s(p.get("password")).isEmpty()) throw err("请输入密码");
                checkCode(s(p.get("phone")), p.get("code"));
                x.put("password", p.get("password"));
                out.msg = "密码重置成功";
                break;
            }
            case "userinfo/my":
                out.data = userInfo(u, true);
                break;
            case "userinfo/edit_info":
                for (String k : new String[]{"nack_name", "address", "msg_open", "add_friends", "head_img"})
                    if (p.containsKey(k)) u.put(k, p.get(k));
                if (files.containsKey("head_img")) u.put("head_img", saveUpload(files.get("head_img"), "head"));
                out.msg = "修改成功";
                out.data = userInfo(u, true);
                break;
            case "userinfo/edit_password":
                if (!s(p.get("old_password")).equals(u.get("password"))) throw err("原密码错误");
                if (p.containsKey("code") && !s(p.get("code")).isEmpty()) checkCode(s(u.get("phone")), p.get("code"));
                u.put("password", p.get("password"));
                out.msg = "修改成功";
                out.data = map("uid", me);
                break;
            case "userinfo/location_device":
                for (String k : new String[]{"device_type", "device_number", "lat", "lng", "location_address"})
                    if (p.containsKey(k)) u.put(k, p.get(k));
                if (!s(p.get("location_address")).isEmpty()) u.put("city_name", p.get("location_address"));
                break;
            // user
            case "user/userview":
                out.data = meipo(user(s(p.get("uid"))), me, null);
                break;
            case "user/all_users":
            case "sj:user/all_users":
            case "user/companyusers":
            case "user/searchusers": {
                List<Map<String, Object>> sj = new ArrayList<>();
                String kw = s(p.get("keyword"));
                for (Map<String, Object> x : users.values()) {
                    boolean agency = agencies.containsKey(x.get("uid"));
                    if (route.equals("user/companyusers")) {
                        if (x.get("company").equals(p.get("sid"))) l.add(meipo(x, me, p));
                    } else if (route.equals("user/searchusers")) {
                        if (!kw.isEmpty() && (s(x.get("nack_name")).contains(kw) || s(x.get("phone")).contains(kw) || s(x.get("company_name")).contains(kw)))
                            (agency ? sj : l).add(meipo(x, me, p));
                    } else if (agency == route.startsWith("sj:") && !x.get("uid").equals(me)) l.add(meipo(x, me, p));
                }
                final String order = s(p.get("order"));
                Collections.sort(l, new Comparator<Map<String, Object>>() {
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        if (order.equals("distance"))
                            return Double.compare(a.get("distance") == null ? Double.MAX_VALUE : num(a.get("distance")), b.get("distance") == null ? Double.MAX_VALUE : num(b.get("distance")));
                        String k = order.equals("success") ? "success_num" : "user_integral";
                        return Double.compare(num(b.get(k)), num(a.get(k)));
                    }
                });
                out.data = route.equals("user/searchusers") ? map("user", page(out, l, p), "sj", sj) : page(out, l, p);
                break;
            }
            case "user/report":
                reports.add(map("uid", me, "to_uid", p.get("uid"), "rid", p.get("rid"), "report_type", p.get("report_type"), "content", p.get("content"), "addtime", now()));
                out.msg = "举报成功";
                break;
            // friends
            case "userfriend/addfriend": {
                Map<String, Object> f = user(s(p.get("f_uid")));
                if (f.get("uid").equals(me)) throw err("不能添加自己为好友");
                if (friendsOf(me).containsKey(f.get("uid"))) throw err("已经是好友了");
                if ("1".equals(f.get("add_friends")) || !"0".equals(s(f.get("company"))) && !s(f.get("company")).isEmpty()) {
                    makeFriends(me, s(f.get("uid")));
                    sys(me, 27, map("content", "您已和" + f.get("nack_name") + "成为好友"), map("content", "您已和" + f.get("nack_name") + "成为好友"));
                    out.msg = "添加成功";
                } else {
                    String text = u.get("nack_name") + "请求添加您为好友";
                    sys(s(f.get("uid")), 21, note(u, text), note(u, text));
                    out.msg = "好友请求已发送";
                }
                break;
            }
            case "userfriend/agreefriend":
            case "userfriend/refusefriend": {
                boolean agree = route.endsWith("agreefriend");
                Map<String, Object> f = user(s(p.get("f_uid")));
                for (Map<String, Object> m : sysmsgs)
                    if (s(m.get("id")).equals(p.get("msg_id")) && me.equals(m.get("uid"))) m.put("type", agree ? 32 : 31);
                if (agree) makeFriends(me, s(f.get("uid")));
                String text = u.get("nack_name") + (agree ? "同意了您的好友请求" : "拒绝了您的好友请求");
                sys(s(f.get("uid")), 27, map("content", text), map("content", text));
                break;
            }
            case "userfriend/deletefriend":
                friendsOf(me).remove(s(p.get("f_uid")));
                friendsOf(s(p.get("f_uid"))).remove(me);
                out.msg = "删除成功";
                break;
            case "userfriend/editfriendmark":
                if (!friendsOf(me).containsKey(s(p.get("f_uid")))) throw err("对方不是您的好友");
                friendsOf(me).put(s(p.get("f_uid")), s(p.get("mark")));
                out.msg = "修改成功";
                break;
            case "userfriend/getmyfriend": {
                for (String f : friendsOf(me).keySet()) l.add(meipo(user(f), me, null));
                final String k = "success_num".equals(p.get("order")) ? "success_num" : "user_integral";
                Collections.sort(l, new Comparator<Map<String, Object>>() {
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        return Double.compare(num(b.get(k)), num(a.get(k)));
                    }
                });
                out.data = map("2", page(out, l, p));
                break;
            }
            case "userfriend/matchesfriend":
                for (String phone : s(p.get("phonetext")).split(",")) {
                    Map<String, Object> x = byPhone(phone.replaceAll("[^0-9+]", ""));
                    if (x == null || x.get("uid").equals(me)) continue;
                    boolean pending = false;
                    for (Map<String, Object> m : sysmsgs)
                        pending |= m.get("uid").equals(x.get("uid")) && ((Integer) m.get("type")) == 21 && ((Map<?, ?>) m.get("content")).get("from_uid").equals(me);
                    l.add(map("uid", x.get("uid"), "phone", x.get("phone"), "nack_name", x.get("nack_name"), "head_img", x.get("head_img"),
                            "add_friend", friendsOf(me).containsKey(x.get("uid")) ? "1" : pending ? "2" : "0"));
                }
                out.data = l;
                break;
            // resources
            case "resources/add_resources": {
                Map<String, Object> r = newResource(me);
                putJsonText(r, s(p.get("jsontext")));
                u.put("resources_status", "1");
                out.msg = "添加成功";
                out.data = map("rid", r.get("rid"));
                break;
            }
            case "resources/edit_resources": {
                String rid = null;
                for (JsonElement e : JsonParser.parseString(s(p.get("jsontext"))).getAsJsonArray())
                    if (e.getAsJsonObject().get("name").getAsString().equals("rid")) rid = e.getAsJsonObject().get("value").getAsString();
                Map<String, Object> r = resource(rid);
                if (!me.equals(r.get("uid"))) throw err("无权修改该资源");
                putJsonText(r, s(p.get("jsontext")));
                out.msg = "修改成功";
                out.data = map("rid", rid);
                break;
            }
            case "resources/list_resources":
            case "resources/user_resources": {
                boolean mine = route.endsWith("user_resources");
                String owner = s(p.get("uid")).isEmpty() ? me : p.get("uid");
                for (Map<String, Object> r : res.values())
                    if ((mine ? owner.equals(r.get("uid")) && (owner.equals(me) ? !"-1".equals(r.get("status")) : "1".equals(r.get("status"))) : "1".equals(r.get("status")))
                            && matches(r, p)) l.add(resView(r, p));
                out.data = page(out, sortRes(l, s(p.get("order")), p), p);
                break;
            }
            case "resources/resources_view": {
                Map<String, Object> r = resource(s(p.get("rid")));
                String owner = s(r.get("uid"));
                if (!owner.equals(me)) {
                    if (!visitors.containsKey(owner)) visitors.put(owner, new LinkedHashMap<String, Long>());
                    visitors.get(owner).remove(me);
                    visitors.get(owner).put(me, now());
                }
                out.data = detail(r, me);
                break;
            }
            case "resources/public_resources": {
                Map<String, Object> r = resource(s(p.get("rid")));
                if (!me.equals(r.get("uid"))) throw err("无权发布该资源");
                String mt = s(p.get("money_type"));
                for (String k : new String[]{"money_type", "number", "term", "money", "recommendation"}) r.put(k, s(p.get(k)));
                if (s(r.get("money")).isEmpty()) r.put("money", "0");
                r.put("success_number", "0");
                if (mt.equals("3")) {
                    out.data = map("pay_ordernum", payOrder(me, num(r.get("money")) * num(r.get("number")), "publish", s(r.get("rid"))).get("order_num"));
                } else {
                    publish(r);
                    out.msg = "发布成功";
                }
                break;
            }
            case "resources/del_resources": {
                Map<String, Object> r = resource(s(p.get("rid")));
                if (!me.equals(r.get("uid"))) throw err("无权删除该资源");
                unfreeze(r, u);
                r.put("status", "-1");
                out.msg = "删除成功";
                break;
            }
            case "resources/praise_add": {
                Map<String, Object> r = resource(s(p.get("rid")));
                if (!praises.add(me + ":" + r.get("rid"))) throw err("您已经赞过了");
                inc(r, "praise", 1);
                out.msg = "点赞成功";
                out.data = map("praise", r.get("praise"));
                break;
            }
            case "resources/collection_add":
                resource(s(p.get("rid")));
                if (collections.containsKey(me + ":" + p.get("rid"))) throw err("您已经收藏过了");
                collections.put(me + ":" + p.get("rid"), now());
                out.msg = "收藏成功";
                break;
            case "resources/collection_del":
                collections.remove(me + ":" + p.get("rid"));
                out.msg = "取消收藏成功";
                break;
            case "resources/collection_lists":
                for (String k : collections.keySet())
                    if (k.startsWith(me + ":")) l.add(0, resView(res.get(k.substring(me.length() + 1)), p));
                out.data = page(out, l, p);
                break;
            case "resources/my_visitor": {
                String owner = s(p.get("uid")).isEmpty() ? me : p.get("uid");
                Map<String, Long> v = visitors.containsKey(owner) ? visitors.get(owner) : new HashMap<String, Long>();
                for (Map.Entry<String, Long> e : v.entrySet()) l.add(0, map("edit_time", String.valueOf(e.getValue()), "fromuser", meipo(user(e.getKey()), me, null)));
                out.data = page(out, l, p);
                break;
            }
            case "resources/friendresources":
                for (Map<String, Object> r : res.values())
                    if ("1".equals(r.get("status")) && friendsOf(me).containsKey(r.get("uid"))) {
                        Map<String, Object> m = resView(r, null);
                        m.put("userinfo", userInfo(user(s(r.get("uid"))), false));
                        l.add(m);
                    }
                out.data = page(out, sortRes(l, "new", p), p);
                break;
            case "resources/resourcesfield":
                out.data = fields;
                break;
            case "resources/income": {
                Map<String, Object> src = resource(s(p.get("rid")));
                Map<String, Object> r = newResource(me);
                for (String k : RES_KEYS) if (!k.equals("status")) r.put(k, src.get(k));
                r.putAll(map("status", "0", "praise", "0", "publish_time", "0", "number", "0", "success_number", "0", "say_number", "0", "say_success_number", "0"));
                u.put("resources_status", "1");
                out.data = map("rid", r.get("rid"));
                break;
            }
            case "resources/filefreezemoneylist":
                for (Map<String, Object> r : res.values())
                    if (me.equals(r.get("uid")) && frozen.containsKey(r.get("rid")))
                        l.add(map("rid", r.get("rid"), "uid", me, "publish_time", (long) num(r.get("publish_time")), "status", r.get("status"),
                                "money_type", (int) num(r.get("money_type")), "money", num(r.get("money")), "number", (int) num(r.get("number")),
                                "success_number", (int) num(r.get("success_number")), "term", (long) num(r.get("term")), "recommendation", r.get("recommendation"),
                                "say_number", r.get("say_number"), "say_success_number", r.get("say_success_number"), "default_img", r.get("default_img"), "code", r.get("code")));
                out.data = page(out, l, p);
                break;
            case "resources/filefreezemoney": {
                Map<String, Object> r = resource(s(p.get("rid")));
                if (!me.equals(r.get("uid")) || !frozen.containsKey(r.get("rid"))) throw err("没有冻结的赏金");
                unfreeze(r, u);
                r.put("status", "0");
                out.msg = "解冻成功";
                break;
            }
            // orders
            case "order/getorder": {
                Map<String, Object> from = resource(s(p.get("from_rid"))), to = resource(s(p.get("to_rid")));
                if (!me.equals(from.get("uid"))) throw err("请选择自己的单身资源");
                if (me.equals(to.get("uid"))) throw err("不能申请自己的资源");
                if (!"1".equals(to.get("status"))) throw err("该资源未发布");
                for (Map<String, Object> o : orders.values())
                    if (o.get("from_rid").equals(from.get("rid")) && o.get("to_rid").equals(to.get("rid")) && ((Integer) o.get("status")) <= 3 && ((Integer) o.get("status")) != 2)
                        throw err("您已经申请过了");
                String oid = id();
                int mt = (int) num(to.get("money_type"));
                double money = num(to.get("money"));
                Map<String, Object> o = map("oid", Integer.parseInt(oid), "order_num", "", "from_uid", me, "from_rid", from.get("rid"), "to_uid", to.get("uid"),
                        "to_rid", to.get("rid"), "money_type", mt, "money", money, "create_time", now(), "message", s(p.get("message")), "status", 1,
                        "from_success", 0, "to_success", 0, "from_evaluate", 0, "from_evaluate_time", 0, "to_evaluate", 0, "to_evaluate_time", 0);
                orders.put(oid, o);
                inc(to, "say_number", 1);
                if (mt == 2 && money > 0) {
                    o.put("status", 0);
                    o.put("order_num", payOrder(me, money, "order", oid).get("order_num"));
                } else deliver(s(to.get("uid")), chat(me, s(to.get("uid")), 26, s(p.get("message")), oid));
                out.msg = "申请成功";
                out.data = map("status", o.get("status"), "order_num", o.get("order_num"), "oid", oid);
                break;
            }
            case "order/vieworder":
                out.data = orderView(order(s(p.get("oid")), me), true);
                break;
            case "order/listorder": {
                String st = s(p.get("status"));
                for (Map<String, Object> o : orders.values()) {
                    int os = (Integer) o.get("status");
                    if (!(me.equals(o.get("from_uid")) || me.equals(o.get("to_uid"))) || hiddenOrders.contains(o.get("oid") + ":" + me)) continue;
                    if (st.equals("1") ? os == 1 : st.equals("2") ? os == 3 : st.equals("4") ? os == 2 || os == 4 || os == 5 : os > 0) l.add(0, orderView(o, false));
                }
                out.data = page(out, l, p);
                break;
            }
            case "order/agreeorder": {
                Map<String, Object> o = order(s(p.get("oid")), me);
                if (!me.equals(o.get("to_uid")) || (Integer) o.get("status") != 1) throw err("该申请已处理");
                boolean agree = "3".equals(p.get("status"));
                o.put("status", agree ? 3 : 2);
                if (!agree) {
                    refund(o);
                    inc(u, "refuse_order", 1);
                }
                orderEvent(o, s(o.get("from_uid")), u.get("nack_name") + (agree ? "同意了您的说媒申请" : "拒绝了您的说媒申请"));
                out.data = orderView(o, true);
                break;
            }
            case "order/cancelorder": {
                Map<String, Object> o = order(s(p.get("oid")), me);
                if (!me.equals(o.get("from_uid")) || (Integer) o.get("status") > 1) throw err("该申请不能取消");
                refund(o);
                orders.remove(s(p.get("oid")));
                out.msg = "取消成功";
                break;
            }
            case "order/evaluateorder": {
                Map<String, Object> o = order(s(p.get("oid")), me);
                // the grade is kept on the graded side: from_uid grades to_uid (to_evaluate), as EndOrderListRecyclerAdapter reads it
                String side = me.equals(o.get("from_uid")) ? "to" : "from", other = side.equals("to") ? s(o.get("to_uid")) : s(o.get("from_uid"));
                if ((Integer) o.get(side + "_evaluate") != 0) throw err("您已经评价过了");
                int stars = (int) num(p.get("evaluate"));
                o.put(side + "_evaluate", stars);
                o.put(side + "_evaluate_time", (int) now());
                inc(user(other), "user_integral", stars);
                out.msg = "评价成功";
                break;
            }
            case "order/successorder":
            case "order/failorder": {
                Map<String, Object> o = order(s(p.get("oid")), me);
                if ((Integer) o.get("status") != 3) throw err("该订单已结束");
                String side = me.equals(o.get("from_uid")) ? "from" : "to", other = side.equals("from") ? s(o.get("to_uid")) : s(o.get("from_uid"));
                Map<String, Object> to = res.get(s(o.get("to_rid")));
                if (route.endsWith("failorder")) {
                    o.put("status", 4);
                    refund(o);
                    inc(u, "fail_order", 1);
                    inc(user(other), "fail_order", 1);
                    orderEvent(o, other, "说媒失败");
                } else {
                    o.put(side + "_success", 1);
                    if ((Integer) o.get("from_success") == 1 && (Integer) o.get("to_success") == 1) {
                        o.put("status", 5);
                        double m = num(o.get("money"));
                        if (Boolean.TRUE.equals(o.remove("paid"))) credit(user(s(o.get("to_uid"))), m, "说媒成功收入", "2");
                        if (to != null && frozen.containsKey(to.get("rid")) && m > 0) {
                            frozen.put(s(to.get("rid")), frozen.get(to.get("rid")) - m);
                            credit(user(s(o.get("from_uid"))), m, "说媒成功赏金", "2");
                        }
                        if (to != null) {
                            inc(to, "success_number", 1);
                            inc(to, "say_success_number", 1);
                        }
                        for (String x : new String[]{me, other}) {
                            inc(user(x), "success_num", 1);
                            inc(user(x), "success_order", 1);
                        }
                        orderEvent(o, other, "说媒成功");
                    } else orderEvent(o, other, u.get("nack_name") + "确认了说媒成功");
                }
                out.data = orderView(o, true);
                break;
            }
            case "order/deloverorder":
                for (Map<String, Object> o : orders.values()) {
                    int os = (Integer) o.get("status");
                    if ((me.equals(o.get("from_uid")) || me.equals(o.get("to_uid"))) && (os == 2 || os == 4 || os == 5)) hiddenOrders.add(o.get("oid") + ":" + me);
                }
                out.msg = "删除成功";
                break;
            // turnover
            case "turnover/pay_ordernum": {
                Map<String, Object> po = payOrders.get(s(p.get("order_num")));
                if (po == null || !me.equals(po.get("uid"))) throw err("订单不存在");
                if (Boolean.TRUE.equals(po.get("paid"))) throw err("订单已支付");
                double amount = num(po.get("money"));
                String type = s(p.get("pay_type"));
                if (type.equals("3")) {
                    if (num(u.get("money")) < amount) throw new Err(2, "余额不足");
                    credit(u, -amount, "余额支付", "4");
                    paid(po);
                    out.msg = "支付成功";
                    out.data = map("order_num", po.get("order_num"), "status", "1");
                } else {
                    if (billingPaid) paid(po);
                    String nonce = Long.toHexString(random.nextLong());
                    out.data = type.equals("1") ? map("sign", "out_trade_no=" + po.get("order_num") + "&total_fee=" + money(amount) + "&nonce=" + nonce)
                            : map("appid", "wx-stand-in", "partnerid", "stand-in", "prepayid", po.get("order_num"), "noncestr", nonce,
                            "timestamp", String.valueOf(now()), "package", "Sign=WXPay", "sign", nonce);
                }
                break;
            }
            case "turnover/recharge": {
                if (num(p.get("money")) <= 0) throw err("请输入充值金额");
                out.data = map("pay_ordernum", payOrder(me, num(p.get("money")), "recharge", "").get("order_num"));
                break;
            }
            case "turnover/withdraw": {
                double m = num(p.get("money"));
                if (m <= 0) throw err("请输入提现金额");
                if (num(u.get("money")) < m) throw new Err(2, "余额不足");
                credit(u, -m, "提现", "5");
                sys(me, 24, map("content", "提现申请已提交 " + money(m) + "元"), map("content", "提现申请已提交"));
                out.msg = "提现申请已提交";
                break;
            }
            case "turnover/lists":
                for (Map<String, Object> t : turnover) if (me.equals(t.get("uid"))) l.add(0, t);
                out.data = page(out, l, p);
                break;
            // system messages, chat history
            case "systemmsg/lists":
                for (Map<String, Object> m : sysmsgs) if (me.equals(m.get("uid"))) l.add(0, m);
                out.data = page(out, l, p);
                break;
            case "systemmsg/single_lists": {
                String other = s(p.get("select_uid")), oid = s(p.get("oid"));
                boolean noOrder = oid.isEmpty() || oid.equals("0");
                for (Map<String, Object> m : chats) {
                    String mo = s(m.get("oid"));
                    if ((me.equals(m.get("from_uid")) && other.equals(m.get("to_uid")) || other.equals(m.get("from_uid")) && me.equals(m.get("to_uid")))
                            && (noOrder ? mo.isEmpty() || mo.equals("0") : mo.equals(oid))) l.add(m);
                }
                out.data = page(out, l, p);
                break;
            }
            // global
            case "global/citylist":
                out.data = cities;
                break;
            case "global/uploadimg":
            case "global/uploadsound": {
                Upload f = files.get(route.endsWith("img") ? "images" : "sound");
                if (f == null) throw err("请选择文件");
                out.msg = "上传成功";
                out.data = map("url", saveUpload(f, route.endsWith("img") ? "images" : "sound"));
                break;
            }
            case "global/article":
                out.html = Seed.article(s(p.get("id")));
                if (out.html == null) throw err("文章不存在");
                break;
            case "global/resourcesshare": {
                Map<String, Object> r = resource(s(p.get("rid")));
                out.html = "<html><head><meta charset=\"utf-8\"><title>" + r.get("recommendation") + "</title></head><body>"
                        + ("0".equals(r.get("img_visible")) && !s(r.get("default_img")).isEmpty() ? "<img src=\"" + r.get("default_img") + "\" width=\"100%\">" : "")
                        + "<h3>" + r.get("sex") + " " + r.get("age") + "岁 " + r.get("city") + "</h3><p>编号 " + r.get("code") + "</p><p>" + r.get("recommendation") + "</p></body></html>";
                break;
            }
            case "appversion/app_new":
                out.data = map("version", "1.1", "url", "http://app-server.example" + Server.APK, "title", "媒婆帮 1.1",
                        "total_size", new File(uploads, Server.APK.substring("/Uploads/".length())).length());
                break;
            case "userback/add":
                if (s(p.get("content")).isEmpty()) throw err("请输入反馈内容");
                feedback.add(map("uid", me, "content", p.get("content"), "addtime", now()));
                out.msg = "反馈成功";
                break;
            // agencies
            case "sj:userinfo/other": {
                Map<String, Object> a = agencies.get(s(p.get("uid")));
                if (a == null) throw err("婚介所不存在");
                out.data = a;
                break;
            }
            default:
                throw new Err(404, "接口不存在");
        }
        return out;
    }

    void unfreeze(Map<String, Object> r, Map<String, Object> u) {
        Double left = frozen.remove(r.get("rid"));
        if (left != null && left > 0) credit(u, left, "赏金解冻", "3");
    }

    // ---------- websocket ----------
    synchronized List<Map<String, Object>> noRead(String uid) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> m : chats)
            if (uid.equals(s(m.get("to_uid"))) && ((Integer) m.get("is_read")) == 0) {
                m.put("is_read", 1);
                l.add(m);
            }
        return l;
    }

    synchronized void send(JsonObject d) {
        String from = str(d, "from_uid"), to = str(d, "to_uid");
        Map<String, Object> m = chat(from, to, d.has("type") ? d.get("type").getAsInt() : 1, str(d, "content"), str(d, "oid").isEmpty() ? "0" : str(d, "oid"));
        for (String k : new String[]{"uid_logo", "uid_name", "touid_logo", "touid_name", "sign"}) if (!str(d, k).isEmpty()) m.put(k, str(d, k));
        deliver(to, m);
        if (!from.equals(to)) Server.push(from, GSON.toJson(map("data", m)));
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}

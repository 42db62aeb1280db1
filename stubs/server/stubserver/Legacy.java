package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.arr;
import static stubserver.StubServer.list;
import static stubserver.StubServer.map;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.put;

/** The legacy web service: /{lang}/mywebservices/{endpoint}, answers in its state/resultCode style. */
class Legacy {
    static final String EXPIRED = "session expired";
    static final String SMS_NUMBER = "30001234";

    private final StubServer s;
    private final State st;
    /** endpoint -> {kind of answer (O object, A array, T text), needs a known token, handler} */
    private final Map<String, Object[]> table = map();
    private final Map<String, Long> smsAt = map();
    private final Map<String, String[]> recovery = map();

    Legacy(StubServer s) {
        this.s = s;
        this.st = s.st;
        add("tokenGenerator", 'A', false, this::tokenGenerator);
        add("keyCities", 'O', false, r -> cities());
        add("updateapp", 'O', false, this::updateApp);
        add("getApiUrl config", 'O', false, this::config);
        add("news getNews", 'O', true, r -> obj("state", true, "news_id", 1, "title", "پروازهای جدید",
                "text", "پروازهای مستقیم تهران به کیش اضافه شد."));
        add("info getInfo", 'T', true, r -> "aboutus".equals(r.p("key page name")) ? Data.ABOUT
                : "help".equals(r.p("key page name")) ? Data.HELP : "");
        add("sendLoginSmsCode sendSmsCode send_login_sms_code", 'O', true, this::sendSms);
        add("login", 'O', true, this::login);
        add("register", 'O', true, this::register);
        add("changepass changePassword change_password", 'O', true, this::changePass);
        add("logout", 'O', true, r -> {
            st.tokens.put(r.p("token"), "");
            return obj("state", true);
        });
        add("profile", 'O', true, this::profile);
        add("recoverypass", 'O', true, this::recoveryPass);
        add("chargeCode validateChargeCode charge_code", 'O', true, this::chargeCode);
        add("charge", 'T', true, this::charge);
        add("chargeList", 'A', true, r -> arr(mine(st.charges, member(r))));
        add("refund_list refundList refunds", 'A', true, r -> arr(mine(st.refunds, member(r))));
        add("refund", 'O', true, this::refund);
        add("basket", 'A', true, r -> packages());
        add("basketActive", 'T', true, this::basketActive);
        add("usages", 'A', true, this::usages);
        add("userSelection", 'T', true, this::userSelection);
        add("askList", 'A', true, this::askList);
        add("askDetails", 'O', true, this::askDetails);
        add("askAdd", 'O', true, this::askAdd);
        add("passenger_suggestion", 'O', true, r -> obj("state", true, "passengers",
                arr(st.passengers.getOrDefault(member(r), list()))));
        add("get_city", 'O', true, this::getCity);
        add("ways", 'O', true, this::ways);
        add("dates", 'O', true, this::dates);
        add("finish", 'O', true, this::finish);
        add("realprice", 'O', true, this::realPrice);
        add("reserve_step1", 'O', true, this::step1);
        add("reserve_info", 'O', true, this::reserveInfo);
        add("reserve_step2", 'O', true, this::step2);
        add("reserve_payment", 'O', true, this::payment);
        add("select_seat selectSeats select_seats", 'O', true, this::selectSeats);
        add("reserve_confirm", 'O', true, this::confirm);
        add("reserveList", 'A', true, this::reserveList);
        add("reserveDetails reserve_details getReserveList", 'O', true, this::reserveDetails);
        add("reserve_getfine", 'O', true, this::getFine);
        add("reserve_cancel", 'O', true, this::cancel);
        add("bank_callback", 'T', false, r -> page("بازگشت از درگاه", r.p("return_url")));
        add("ticket", 'T', false, this::ticketPage);
    }

    private void add(String names, char kind, boolean auth, StubServer.H h) {
        for (String n : names.split(" ")) table.put(n, new Object[]{kind, auth, h});
    }

    Object handle(String name, String extra, StubServer.Req r) throws Exception {
        Object[] e = table.get(name);
        if (e == null) return null;
        if (extra != null) r.q.put("_id", extra);
        if ((Boolean) e[1] && !st.tokens.containsKey(r.p("token"))) {
            char kind = (Character) e[0];
            return kind == 'A' ? new JSONArray().put(EXPIRED) : kind == 'T' ? EXPIRED : obj("state", false, "message", EXPIRED);
        }
        return ((StubServer.H) e[2]).run(r);
    }

    // ---- helpers ----

    /** The member a call is for: member_id when known, else the one the token logged in. */
    String member(StubServer.Req r) {
        String id = r.p("member_id memberId id_member");
        if (id != null && st.members.containsKey(id)) return id;
        String t = st.tokens.get(r.p("token"));
        return t == null || t.isEmpty() ? null : t;
    }

    private static List<JSONObject> mine(List<JSONObject> all, String memberId) {
        List<JSONObject> out = list();
        for (JSONObject o : all) if (o.optString("member_id").equals(memberId)) out.add(o);
        return out;
    }

    static StubServer.Out page(String title, String back) {
        String link = back == null ? "" : "<p><a href=\"" + back.replace("\"", "") + "\">بازگشت به برنامه</a></p>";
        return StubServer.Out.html("<html><head><meta charset=utf-8></head><body dir=rtl><h3>" + title + "</h3>" + link + "</body></html>");
    }

    static String mobile0(String key) {
        return key.isEmpty() ? "" : "0" + key;
    }

    // ---- start-up ----

    private Object tokenGenerator(StubServer.Req r) {
        String t = st.newToken();
        st.pushTokens.put(t, r.p("pushtoken", ""));
        return new JSONArray().put(t);
    }

    static JSONObject cities() {
        JSONObject o = new JSONObject();
        for (String[] c : Data.CITIES) put(o, c[0], c[1]);
        return o;
    }

    private Object updateApp(StubServer.Req r) {
        return obj("android", obj("changelog", new JSONArray().put("جستجوی سریع تر پروازها").put("رزرو هتل"),
                "new_ver", st.appVersion, "update_Required", st.updateRequired, "url", r.base() + "/files/app.apk"));
    }

    private Object config(StubServer.Req r) {
        return obj("scheme", "http", "base_url", r.host, "directory", "mywebservices", "base_image_url", r.host,
                "api", obj("scheme", "http", "base_url", r.host, "hotel_directory", "hotel", "payment_directory", "payments"));
    }

    // ---- members ----

    private Object sendSms(StubServer.Req r) {
        String key = State.mobileKey(r.p("mobile username"));
        if (st.byMobile(key) == null) return obj("resultCode", "not_registered");
        Long at = smsAt.get(key);
        if (at != null && System.currentTimeMillis() - at < 60_000 && st.sms.containsKey(key))
            return obj("resultCode", "already_sent");
        st.sms.put(key, st.code(5));
        smsAt.put(key, System.currentTimeMillis());
        return obj("resultCode", "sent");
    }

    private Object login(StubServer.Req r) {
        String user = r.p("mobile email username"), code = r.p("code"), pass = r.p("password");
        if (user == null || (code == null && pass == null)) return obj("resultCode", "missing arguments");
        JSONObject m = st.byLogin(user);
        if (m == null) return obj("resultCode", "fail");
        if (m.optInt("fails") >= 5) return obj("resultCode", "lock");
        String key = m.optString("mobile");
        if (code != null) {
            if (!code.equals(st.sms.get(key))) return failed(m);
            st.sms.remove(key);
            put(m, "active", true);
        } else {
            if (!pass.equals(m.optString("password")) || pass.isEmpty()) return failed(m);
            if (!m.optBoolean("active")) return obj("resultCode", "inactive");
        }
        put(m, "fails", 0);
        st.tokens.put(r.p("token"), m.optString("id"));
        return obj("resultCode", obj("member_id", m.optString("id"), "fname", m.optString("fname"), "lname", m.optString("lname")));
    }

    private JSONObject failed(JSONObject m) {
        put(m, "fails", m.optInt("fails") + 1);
        return obj("resultCode", "fail");
    }

    private Object register(StubServer.Req r) {
        String mobile = r.p("mobile"), pass = r.p("password", "");
        if (st.byMobile(mobile) != null) return obj("resultCode", "-1", "active", false);
        if (State.mobileKey(mobile).length() != 10 || pass.isEmpty()) return obj("resultCode", "-2", "active", false);
        JSONObject m = st.addMember(mobile, r.p("email"), pass, r.p("fname"), r.p("lname"), false);
        return obj("resultCode", m.optString("id"), "active", false, "sms_number", SMS_NUMBER);
    }

    private Object changePass(StubServer.Req r) {
        String id = member(r), pass = r.p("password newpass new_password");
        if (id == null || pass == null || pass.isEmpty()) return obj("state", false, "resultCode", "error");
        put(st.members.get(id), "password", pass);
        return obj("state", true, "resultCode", "ok");
    }

    private Object profile(StubServer.Req r) {
        String id = member(r);
        if (id == null) return obj("state", false, "message", "member not found");
        JSONObject m = st.members.get(id), u = st.activeUsage(id);
        String credit = String.valueOf(m.optInt("credit"));
        return obj("state", true, "fname", m.optString("fname"), "lname", m.optString("lname"), "credit", credit,
                "usable_credit", credit, "mobile", mobile0(m.optString("mobile")),
                "email", m.optString("email").isEmpty() ? "null" : m.optString("email"),
                "restLink", u == null ? 0 : u.optInt("usable"), "type", u != null && u.optInt("paid") == 0 ? 1 : 0,
                "use", m.optString("use"), "restDay", u == null ? 0L : (u.optLong("end") - System.currentTimeMillis()) / 1000);
    }

    /** Keeps the new password until the user texts the given code to SMS_NUMBER (see StubServer.smsFromUser). */
    private Object recoveryPass(StubServer.Req r) {
        JSONObject m = st.byLogin(r.p("mobile email"));
        String pass = r.p("newpass password", "");
        if (m == null || pass.isEmpty()) return obj("resultCode", "fail", "state", false);
        String code = st.code(6);
        recovery.put(m.optString("mobile"), new String[]{code, pass});
        return obj("resultCode", code, "sms_number", SMS_NUMBER, "state", true);
    }

    boolean smsFromUser(String mobile, String text) {
        String key = State.mobileKey(mobile);
        String[] rec = recovery.get(key);
        if (rec == null || text == null || !text.trim().equals(rec[0])) return false;
        JSONObject m = st.byMobile(key);
        put(m, "password", rec[1]);
        put(m, "active", true);
        put(m, "fails", 0);
        recovery.remove(key);
        return true;
    }

    // ---- wallet, packages, refunds ----

    /** The bank page for a wallet charge: records the charge unpaid; only a test hook pays it. */
    private Object charge(StubServer.Req r) {
        String id = member(r), price = r.p("price", "");
        if (id == null || !price.matches("[0-9]+")) return page("درخواست نامعتبر", r.p("redirect_url"));
        st.charges.add(0, obj("id", st.nextId(), "member_id", id, "price", price, "status", 0, "created", State.now()));
        return page("درگاه پرداخت: " + price + " ریال (در انتظار پرداخت)", r.p("redirect_url"));
    }

    private Object refund(StubServer.Req r) {
        String id = member(r);
        int toman = (int) (Double.parseDouble(r.p("price amount", "0")) / 10);
        JSONObject m = id == null ? null : st.members.get(id);
        if (m == null || toman < 5000 || toman > m.optInt("credit")) return obj("state", false, "message", "amount");
        put(m, "credit", m.optInt("credit") - toman);
        st.refunds.add(0, obj("id", st.nextId(), "member_id", id, "price", String.valueOf(toman), "created", State.now(),
                "modified", State.now(), "status", "new", "type", "wallet", "name", r.p("name", ""),
                "card", r.p("card", ""), "iban", r.p("iban sheba", "")));
        return obj("state", true);
    }

    private JSONArray packages() {
        JSONArray a = new JSONArray();
        for (String[] p : Data.PACKAGES)
            a.put(obj("id", p[0], "name", p[1], "links", p[2], "day", p[3], "agencyprice", p[4], "personprice", p[5], "disposable", p[6]));
        return a;
    }

    private Object basketActive(StubServer.Req r) {
        String id = member(r), pid = r.p("id", "").trim().toLowerCase();
        if (id == null) return "error";
        JSONObject m = st.members.get(id);
        String[] pack = null, coupon = null;
        for (String[] c : Data.COUPONS) if (c[0].equals(pid)) coupon = c;
        for (String[] p : Data.PACKAGES) if (p[0].equals(coupon != null ? coupon[1] : pid)) pack = p;
        if (pack == null) return "error";
        if (coupon != null && used(m, "coupons", coupon[0])) return "used";
        // a disposable package is free, once per member
        boolean once = pack[6].equals("1");
        if (once && used(m, "disposables", pack[0])) return "used";
        if (st.activeUsage(id) != null) return "otherActive";
        int price = once ? 0 : Integer.parseInt(m.optString("use").equals("agency") ? pack[4] : pack[5]);
        if (coupon != null) price -= price * Integer.parseInt(coupon[2]) / 100;
        if (m.optInt("credit") < price) return "noCharge";
        put(m, "credit", m.optInt("credit") - price);
        if (coupon != null) markUsed(m, "coupons", coupon[0]);
        if (once) markUsed(m, "disposables", pack[0]);
        long now = System.currentTimeMillis();
        st.usages.computeIfAbsent(id, k -> list()).add(0, obj("name", pack[1], "links", pack[2],
                "usable", Integer.parseInt(pack[2]), "start", now, "end", now + Long.parseLong(pack[3]) * 86_400_000L, "paid", price));
        return "done";
    }

    /** A known charge code charges the member's wallet by its amount, once per member. */
    private Object chargeCode(StubServer.Req r) {
        JSONObject m = st.members.get(member(r));
        String code = r.p("code", "");
        String[] c = null;
        for (String[] k : Data.CHARGE_CODES) if (k[0].equals(code)) c = k;
        boolean used = c != null && m != null && used(m, "charge_codes", code);
        boolean valid = c != null && m != null && !used;
        long now = System.currentTimeMillis();
        if (valid) {
            put(m, "credit", m.optInt("credit") + Integer.parseInt(c[1]));
            markUsed(m, "charge_codes", code);
        }
        return obj("state", true, "code_data", obj("is_valid", valid, "amount", c == null ? 0.0 : Double.parseDouble(c[1]),
                "status", valid ? "charged" : used ? "used" : "invalid", "creation_time", c == null ? 0L : Long.parseLong(c[2]),
                "exp_time", c == null ? 0L : Long.parseLong(c[3]), "using_time", valid ? now / 1000 : 0L,
                "max_use_possibility", c == null ? 0 : 1000, "max_use_every_user", c == null ? 0 : 1));
    }

    /** Whether the member has used this coupon, disposable package or charge code (kind: the list's key). */
    private static boolean used(JSONObject m, String kind, String id) {
        return (m.optString(kind) + ",").contains("," + id + ",");
    }

    private static void markUsed(JSONObject m, String kind, String id) {
        put(m, kind, m.optString(kind) + "," + id);
    }

    private Object usages(StubServer.Req r) {
        JSONArray a = new JSONArray();
        for (JSONObject u : st.usages.getOrDefault(member(r), list())) {
            boolean on = u.optLong("end") > System.currentTimeMillis() && u.optInt("usable") > 0;
            a.put(obj("name", u.optString("name"), "links", u.optString("links"), "usable", String.valueOf(u.optInt("usable")),
                    "stime", day(u.optLong("start")), "etime", day(u.optLong("end")), "status", on ? "enable" : "disable"));
        }
        return a;
    }

    private static String day(long millis) {
        return Data.jalali(java.time.Instant.ofEpochMilli(millis).atZone(Data.TEHRAN).toLocalDate());
    }

    /** A seller link opened by a member: one link of the active package is used up. */
    private Object userSelection(StubServer.Req r) {
        String id = r.p("id");
        JSONObject u = id == null ? null : st.activeUsage(id);
        if (u == null) return "noPackage";
        put(u, "usable", u.optInt("usable") - 1);
        return "ok";
    }

    // ---- support ----

    private Object askList(StubServer.Req r) {
        List<JSONObject> all = list();
        for (JSONObject a : st.asks.values()) if (a.optString("member_id").equals(member(r))) all.add(0, a);
        int limit = Math.max(1, r.i("limit", 10)), from = (Math.max(1, r.i("page", 1)) - 1) * limit;
        JSONArray out = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + limit); i++) {
            JSONObject a = all.get(i);
            out.put(obj("id", a.optString("id"), "title", a.optString("title"), "body", a.optString("body"),
                    "created", a.optString("created"), "modified", a.optString("modified"), "status", a.optString("status")));
        }
        return out;
    }

    private Object askDetails(StubServer.Req r) {
        JSONObject a = st.asks.get(r.p("id", ""));
        if (a == null) return obj("state", false, "message", "not found");
        return obj("Ask", obj("id", a.optString("id"), "title", a.optString("title"), "body", a.optString("body"),
                "created", a.optString("created"), "status", a.optString("status")), "Reply", a.optJSONArray("replies"));
    }

    private Object askAdd(StubServer.Req r) {
        String body = r.p("body", "").trim(), id = r.p("id");
        if (body.isEmpty()) return obj("state", false);
        if (id != null) {
            JSONObject a = st.asks.get(id);
            if (a == null || a.optString("status").equals("lock")) return obj("state", "false");
            st.reply(id, body, null);
            return obj("state", "true");
        }
        JSONObject m = st.byLogin(r.p("mobile email"));
        String mid = m != null ? m.optString("id") : member(r);
        if (mid == null) return obj("state", false, "message", "member not found");
        String aid = st.nextId();
        st.asks.put(aid, obj("id", aid, "member_id", mid, "title", r.p("title", ""), "body", body, "created", State.now(),
                "modified", State.now(), "status", "new", "replies", new JSONArray()));
        return obj("state", true, "id", aid);
    }

    // ---- search ----

    private static boolean train(StubServer.Req r) {
        return r.p("types type", "").contains("train");
    }

    private Object getCity(StubServer.Req r) {
        String from = r.p("from");
        JSONArray out = new JSONArray();
        List<String> seen = list();
        for (String[] rt : Data.routes(train(r))) {
            String code = from == null ? rt[0] : rt[1];
            if ((from == null || rt[0].equals(from)) && !seen.contains(code)) {
                seen.add(code);
                out.put(obj("id", code, "city", Data.cityName(code)));
            }
        }
        return obj("getCity", out);
    }

    private Object ways(StubServer.Req r) {
        if (r.p("types", "").contains("rent")) return s.rest.rentWays();
        JSONObject out = new JSONObject();
        for (String[] rt : Data.routes(train(r))) {
            int min = Integer.MAX_VALUE;
            for (int d = 0; d < Data.DAYS; d++)
                for (JSONObject t : Data.tickets(rt[0], rt[1], Data.today().plusDays(d), train(r), st, r.base()))
                    min = Math.min(min, t.optInt("finalprice"));
            if (min == Integer.MAX_VALUE) continue;
            if (!out.has(rt[0])) put(out, rt[0], new JSONObject());
            put(out.optJSONObject(rt[0]), rt[1], obj("price", String.valueOf(min)));
        }
        return out;
    }

    private Object dates(StubServer.Req r) {
        JSONObject out = new JSONObject();
        for (int d = 0; d < Data.DAYS; d++) {
            LocalDate day = Data.today().plusDays(d);
            int min = Integer.MAX_VALUE;
            for (JSONObject t : Data.tickets(r.p("from"), r.p("to"), day, train(r), st, r.base()))
                min = Math.min(min, t.optInt("finalprice"));
            // keys as yyyy/MM/dd: the day adapters split them on "/", the fragments slice them by position
            if (min != Integer.MAX_VALUE)
                put(out, Data.jalali(day).replace('-', '/'), obj("day", Data.weekday(day), "minprice", String.valueOf(min)));
        }
        return out;
    }

    /** One day's tickets, sorted as asked ("finalprice asc-time asc" ...) and paged. */
    private Object finish(StubServer.Req r) {
        List<JSONObject> all = Data.tickets(r.p("from"), r.p("to"), Data.fromJalali(r.p("date")), train(r), st, r.base());
        Comparator<JSONObject> cmp = null;
        for (String part : r.p("sort", "finalprice asc-time asc").split("-")) {
            String[] fd = part.trim().split(" ");
            String f = fd[0];
            boolean num = f.equals("finalprice") || f.equals("available") || f.equals("price");
            Comparator<JSONObject> c = num ? Comparator.comparingLong(t -> t.optLong(f))
                    : Comparator.comparing(t -> t.optString(f));
            if (fd.length > 1 && fd[1].equals("desc")) c = c.reversed();
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        all.sort(cmp);
        int limit = Math.max(1, r.i("limit", 15)), from = (Math.max(1, r.i("page", 1)) - 1) * limit;
        return obj("Tickets", arr(all.subList(Math.min(from, all.size()), Math.min(all.size(), from + limit))));
    }

    private Object realPrice(StubServer.Req r) {
        JSONObject t = Data.ticket(r.p("fromcity"), r.p("tocity"), r.p("server_id"), r.p("flight"), r.p("ts", ""), st, r.base());
        if (t == null) return obj("display_info", "removed", "price", "0", "available", "0");
        return obj("display_info", "ok", "price", t.optString("finalprice"), "available", t.optString("available"));
    }

    // ---- flight / train reservation ----

    private Object step1(StubServer.Req r) {
        JSONObject t = Data.ticket(r.p("fromcity"), r.p("tocity"), r.p("server_id"), r.p("flight"), r.p("ts", ""), st, r.base());
        if (t == null || !t.optString("type").contains("warranty")) return obj("state", false, "message", "ticket removed");
        boolean domestic = !t.optString("fromcity").equals("IST") && !t.optString("tocity").equals("IST");
        String id = st.nextId(), mid = st.tokens.get(r.p("token"));
        st.reserves.put(id, obj("id", id, "member_id", mid == null ? "" : mid, "ticket", t, "status", "pending", "payment", 0,
                "created", State.now(), "passengers", new JSONArray(), "seats", new JSONArray(), "totalprice", 0));
        return obj("state", true, "message", "ok", "result", id, "domestic", domestic, "nameFa", domestic ? 1 : 0, "nameEn", domestic ? 0 : 1);
    }

    /** The reservation's ticket as it stands now (seats left), or null when it is gone. */
    private JSONObject live(JSONObject res, String base) {
        JSONObject t = res.optJSONObject("ticket");
        return Data.ticket(t.optString("fromcity"), t.optString("tocity"), t.optString("server_id"), t.optString("flight"), t.optString("ts"), st, base);
    }

    private Object reserveInfo(StubServer.Req r) {
        JSONObject res = st.reserves.get(r.p("id reserve_id", ""));
        if (res == null) return obj("state", false, "display_info", "reserve not found", "message", "reserve not found");
        if (res.optString("status").equals("canceled")) return obj("state", false, "display_info", "canceled");
        JSONObject t = live(res, r.base());
        if (t == null) return obj("state", false, "display_info", "lowcap");
        return obj("state", true, "price", t.optString("finalprice"), "available", t.optString("available"),
                "is_compartment", t.optBoolean("is_compartment"), "coupe_capacity", t.optInt("coupe_capacity"));
    }

    private static final String[] PAX = {"fname", "lname", "latinfname", "latinlname", "nationalcode", "gender", "age",
            "birthday", "nationality", "passportnumber", "passportexpdate", "passportplaceissue"};

    private Object step2(StubServer.Req r) {
        JSONObject res = st.reserves.get(r.p("data[Reservation][id] id", ""));
        if (res == null || !res.optString("status").equals("pending")) return obj("state", false, "message", "reserve not found");
        JSONArray pax = new JSONArray();
        JSONObject bad = new JSONObject();
        List<String> codes = list();
        JSONObject tk = res.optJSONObject("ticket"); // Iranians show a national code on domestic flights, a passport abroad
        boolean domestic = !tk.optString("fromcity").equals("IST") && !tk.optString("tocity").equals("IST");
        for (int n = 1; r.p("data[Passenger][" + n + "][fname]") != null || r.p("data[Passenger][" + n + "][latinfname]") != null; n++) {
            JSONObject p = new JSONObject();
            for (String f : PAX) put(p, f, r.p("data[Passenger][" + n + "][" + f + "]", ""));
            put(p, "gender", p.optString("gender").equals("2") ? 2 : 1);
            String nc = p.optString("nationalcode");
            if (domestic && p.optString("nationality", "IR").matches("IR|") && !nc.matches("[0-9]{10}"))
                put(bad, String.valueOf(n), obj("nationalcode", "کد ملی نامعتبر است"));
            if (!nc.isEmpty() && codes.contains(nc)) return obj("state", false, "message", "duplicate");
            codes.add(nc);
            pax.put(p);
        }
        if (pax.length() == 0)
            return obj("state", false, "message", "data", "data", obj("reservations", obj("0", obj("passengers", new JSONArray().put("مسافری وارد نشده است")))));
        if (bad.length() > 0) return obj("state", false, "message", "data", "data", obj("passengers", bad));
        JSONObject t = live(res, r.base());
        if (t == null || t.optInt("available") < seatCount(pax)) return obj("state", false, "message", "notpossible");
        String mid = member(r);
        if (mid == null) {
            String mobile = r.p("data[Reservation][mobile] mobile", "");
            JSONObject m = st.byMobile(mobile);
            if (m == null && State.mobileKey(mobile).length() != 10) return obj("state", false, "message", "member not logged in");
            mid = (m != null ? m : st.addMember(mobile, r.p("data[Reservation][email]"), "", "", "", false)).optString("id");
        }
        List<JSONObject> saved = st.passengers.computeIfAbsent(mid, k -> list());
        for (int i = 0; i < pax.length(); i++) {
            JSONObject p = pax.optJSONObject(i);
            saved.removeIf(o -> o.optString("nationalcode").equals(p.optString("nationalcode"))
                    && o.optString("fname").equals(p.optString("fname")));
            saved.add(p);
        }
        put(res, "member_id", mid);
        put(res, "passengers", pax);
        put(res, "email", r.p("data[Reservation][email]", ""));
        return obj("state", true, "member_id", mid);
    }

    /** Seats a passenger list takes: infants sit on a lap. */
    private static int seatCount(JSONArray pax) {
        int n = 0;
        for (int i = 0; i < pax.length(); i++) if (!pax.optJSONObject(i).optString("age").equals("inf")) n++;
        return n;
    }

    private static int total(JSONObject res) {
        int price = res.optJSONObject("ticket").optInt("finalprice"), sum = 0;
        JSONArray pax = res.optJSONArray("passengers");
        for (int i = 0; i < pax.length(); i++) sum += pax.optJSONObject(i).optString("age").equals("inf") ? price / 10 : price;
        return sum;
    }

    /** payment=0: what to pay and whether credit covers it; payment=1: the bank page (stays unpaid). */
    private Object payment(StubServer.Req r) {
        JSONObject res = st.reserves.get(r.p("id", ""));
        if (res == null || res.optJSONArray("passengers").length() == 0)
            return "1".equals(r.p("payment")) ? page("رزرو یافت نشد", r.p("redirect_url")) : obj("state", false, "message", "reserve not found");
        int total = total(res);
        put(res, "totalprice", total);
        if ("1".equals(r.p("payment")))
            return page("درگاه پرداخت رزرو " + res.optString("id") + ": " + total + "0 ریال (در انتظار پرداخت)", r.p("redirect_url"));
        JSONObject m = st.members.get(res.optString("member_id"));
        int credit = m == null ? 0 : m.optInt("credit");
        JSONObject t = res.optJSONObject("ticket");
        return obj("state", true, "sufficientCredit", credit >= total ? 1 : 0, "totalPrice", total,
                "seatMap", t.optBoolean("train") ? "" : seatMap(res).toString());
    }

    private static final String[] COLS = {"A", "B", "", "C", "D"};

    private JSONObject seatMap(JSONObject res) {
        String key = ticketKey(res);
        List<String> taken = st.seatsTaken.getOrDefault(key, list());
        JSONArray rows = new JSONArray(), labels = new JSONArray();
        for (int row = 1; row <= 8; row++) {
            JSONArray cells = new JSONArray();
            for (int c = 0; c < COLS.length; c++) {
                String id = row + COLS[c];
                boolean other = (row * 7 + c + key.length()) % 5 == 0;
                cells.put(COLS[c].isEmpty() ? obj("status", "space")
                        : obj("status", other || taken.contains(id) ? "reserved" : "available", "code", id,
                        "class", "economy", "id", id));
            }
            rows.put(cells);
            labels.put(String.valueOf(row));
        }
        return obj("reservationId", res.optString("id"), "seats", rows, "columnLabels", arr(java.util.Arrays.asList(COLS)),
                "rowLabels", labels, "exitRows", new JSONArray().put("4"));
    }

    private static String ticketKey(JSONObject res) {
        return res.optJSONObject("ticket").optString("id");
    }

    private Object selectSeats(StubServer.Req r) {
        JSONObject res = st.reserves.get(r.p("reserve_id reservationId id", ""));
        if (res == null) return obj("state", false);
        String key = ticketKey(res);
        JSONArray mine = res.optJSONArray("seats");
        List<String> taken = st.seatsTaken.computeIfAbsent(key, k -> list());
        for (int i = 0; i < mine.length(); i++) taken.remove(mine.optString(i));
        JSONObject map = seatMap(res);
        String[] want = r.p("seats seat", "").split(",");
        List<String> free = list();
        JSONArray rows = map.optJSONArray("seats");
        for (int i = 0; i < rows.length(); i++)
            for (int j = 0; j < rows.optJSONArray(i).length(); j++) {
                JSONObject c = rows.optJSONArray(i).optJSONObject(j);
                if (c.optString("status").equals("available")) free.add(c.optString("id"));
            }
        JSONArray chosen = new JSONArray();
        for (String w : want)
            if (!w.trim().isEmpty()) chosen.put(w.trim());
        for (int i = 0; i < chosen.length(); i++)
            if (!free.contains(chosen.optString(i)) || chosen.length() > seatCount(res.optJSONArray("passengers"))) {
                for (int k = 0; k < mine.length(); k++) taken.add(mine.optString(k));
                return obj("state", false);
            }
        for (int i = 0; i < chosen.length(); i++) taken.add(chosen.optString(i));
        put(res, "seats", chosen);
        return obj("state", true);
    }

    private Object confirm(StubServer.Req r) {
        JSONObject res = st.reserves.get(r.p("id", ""));
        if (res == null) return obj("state", false, "message", "reserve not found", "display_info", "removed");
        if (res.optString("status").equals("finished"))
            return obj("state", true, "refrence", res.optString("refrence"), "ticket_url", res.optString("ticket_url"));
        if (!res.optString("status").equals("pending") || res.optJSONArray("passengers").length() == 0)
            return obj("state", false, "message", "notpossible", "display_info", "closed");
        JSONObject t = live(res, r.base());
        int seats = seatCount(res.optJSONArray("passengers")), total = total(res);
        if (t == null || t.optInt("available") < seats) return obj("state", false, "message", "capacity", "display_info", "lowcap");
        JSONObject m = st.members.get(res.optString("member_id"));
        if (res.optInt("payment") != 1) {
            if (m == null || m.optInt("credit") < total) return obj("state", false, "message", "credit", "display_info", "lowCredit");
            put(m, "credit", m.optInt("credit") - total);
        }
        String key = ticketKey(res);
        st.sold.put(key, st.sold.getOrDefault(key, 0) + seats);
        put(res, "status", "finished");
        put(res, "totalprice", total);
        put(res, "refrence", "PNR" + res.optString("id"));
        put(res, "ticket_url", r.base() + "/fa/mywebservices/ticket/" + res.optString("id"));
        return obj("state", true, "refrence", res.optString("refrence"), "ticket_url", res.optString("ticket_url"));
    }

    private Object ticketPage(StubServer.Req r) {
        JSONObject res = st.reserves.get(r.p("_id id", ""));
        if (res == null || !res.optString("status").equals("finished")) return null;
        JSONObject t = res.optJSONObject("ticket");
        return page(t.optString("airline") + " " + t.optString("flight") + " — " + Data.cityName(t.optString("fromcity"))
                + " → " + Data.cityName(t.optString("tocity")) + " — " + res.optString("refrence"), null);
    }

    private Object reserveList(StubServer.Req r) {
        String mid = member(r), only = r.p("reserve_id");
        JSONArray out = new JSONArray();
        List<JSONObject> all = list();
        for (JSONObject res : st.reserves.values())
            if (res.optString("member_id").equals(mid) && (only == null || res.optString("id").equals(only))) all.add(0, res);
        for (JSONObject res : all) {
            JSONObject t = res.optJSONObject("ticket");
            LocalDate d = java.time.Instant.ofEpochSecond(t.optLong("ts")).atZone(Data.TEHRAN).toLocalDate();
            out.put(obj("id", res.optString("id"), "member_id", mid, "fromcity", t.optString("fromcity"), "tocity", t.optString("tocity"),
                    "date", Data.jalali(d) + " " + t.optString("time"), "ts", res.optString("created").substring(0, 16),
                    "status", res.optString("status"), "totalprice", String.valueOf(res.optInt("totalprice")),
                    "ticket_url", res.optString("ticket_url"), "refrence", res.optString("refrence"),
                    "payment", res.optInt("payment"), "need_delay_button", res.optBoolean("delayed"),
                    "airline", t.optString("airline"), "flight", t.optString("flight")));
        }
        return out;
    }

    /** Finds a reservation by id; failing that, the member's newest one whose status is the value sent. */
    private JSONObject findReserve(String v, StubServer.Req r) {
        JSONObject res = st.reserves.get(v == null ? "" : v);
        if (res != null) return res;
        String mid = member(r);
        for (JSONObject o : st.reserves.values())
            if (o.optString("member_id").equals(mid) && o.optString("status").equals(v)) res = o;
        return res;
    }

    private Object reserveDetails(StubServer.Req r) {
        JSONObject res = findReserve(r.p("reserve_id id"), r);
        if (res == null) return obj("state", false, "message", "reserve not found");
        JSONArray names = new JSONArray();
        JSONArray pax = res.optJSONArray("passengers");
        for (int i = 0; i < pax.length(); i++) {
            JSONObject p = pax.optJSONObject(i);
            String last = p.optString("latinlname").isEmpty() ? p.optString("lname") : p.optString("latinlname");
            String first = p.optString("latinfname").isEmpty() ? p.optString("fname") : p.optString("latinfname");
            names.put(last.toUpperCase() + "/" + first.toUpperCase());
        }
        return obj("state", true, "passengers", obj("name", names), "need_delay_button", res.optBoolean("delayed"));
    }

    /** Cancellation fine: 10% more than three days ahead, 30% more than a day ahead, else 50%. */
    private static int finePercent(JSONObject res) {
        long left = res.optJSONObject("ticket").optLong("ts") - System.currentTimeMillis() / 1000;
        return left > 3 * 86400 ? 10 : left > 86400 ? 30 : 50;
    }

    private Object getFine(StubServer.Req r) {
        JSONObject res = findReserve(r.p("reserve_id id"), r);
        if (res == null || !res.optString("status").equals("finished"))
            return obj("state", false, "message", "این رزرو قابل استرداد نیست");
        int pct = finePercent(res), fine = res.optInt("totalprice") * pct / 100;
        return obj("state", true, "message", "جریمه استرداد " + pct + " درصد: " + fine + " تومان", "fine", fine);
    }

    private Object cancel(StubServer.Req r) {
        JSONObject res = findReserve(r.p("id reserve_id"), r);
        if (res == null || !res.optString("status").equals("finished"))
            return obj("state", false, "message", "این رزرو قابل استرداد نیست");
        int back = res.optInt("totalprice") - res.optInt("totalprice") * finePercent(res) / 100;
        JSONObject m = st.members.get(res.optString("member_id"));
        if (m != null) put(m, "credit", m.optInt("credit") + back);
        String key = ticketKey(res);
        st.sold.put(key, Math.max(0, st.sold.getOrDefault(key, 0) - seatCount(res.optJSONArray("passengers"))));
        put(res, "status", "canceled");
        return obj("state", true, "message", back + " تومان به اعتبار شما برگشت");
    }
}

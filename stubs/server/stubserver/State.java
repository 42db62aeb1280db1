package stubserver;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.put;

/** What the stand-in server keeps in memory; records are plain JSONObjects. */
class State {
    private final SecureRandom rnd = new SecureRandom();
    private int seq = 1000;

    /** device token -> member id ("" = guest) */
    final Map<String, String> tokens = new LinkedHashMap<>();
    final Map<String, String> rentTokens = new LinkedHashMap<>();
    /** device token -> the push token sent when it was issued */
    final Map<String, String> pushTokens = new LinkedHashMap<>();
    /** mobile key -> last SMS code */
    final Map<String, String> sms = new LinkedHashMap<>();
    final Map<String, JSONObject> members = new LinkedHashMap<>();
    final List<JSONObject> charges = list();
    final Map<String, JSONObject> reserves = new LinkedHashMap<>();
    final Map<String, JSONObject> hotelReserves = new LinkedHashMap<>();
    final List<JSONObject> refunds = list();
    final Map<String, JSONObject> asks = new LinkedHashMap<>();
    /** member id -> package usages, newest first */
    final Map<String, List<JSONObject>> usages = new LinkedHashMap<>();
    /** member id -> saved passengers */
    final Map<String, List<JSONObject>> passengers = new LinkedHashMap<>();
    /** ticket key -> seats sold; ticket key -> seat ids taken */
    final Map<String, Integer> sold = new LinkedHashMap<>();
    final Map<String, List<String>> seatsTaken = new LinkedHashMap<>();
    String appVersion = "1.0";
    boolean updateRequired = false;

    String nextId() {
        return String.valueOf(++seq);
    }

    String newToken() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 16; i++) b.append(Integer.toHexString(rnd.nextInt(16)));
        tokens.put(b.toString(), "");
        return b.toString();
    }

    String code(int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append(rnd.nextInt(10));
        return b.toString();
    }

    /** Last ten digits of a mobile, so 09121234567, +98 9121234567 and 9121234567 agree. */
    static String mobileKey(String mobile) {
        if (mobile == null) return "";
        String d = mobile.replaceAll("[^0-9]", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    JSONObject byMobile(String mobile) {
        String k = mobileKey(mobile);
        for (JSONObject m : members.values())
            if (!k.isEmpty() && k.equals(m.optString("mobile"))) return m;
        return null;
    }

    JSONObject byLogin(String user) {
        if (user == null) return null;
        for (JSONObject m : members.values())
            if (user.trim().equalsIgnoreCase(m.optString("email"))) return m;
        return byMobile(user);
    }

    JSONObject addMember(String mobile, String email, String pass, String fname, String lname, boolean active) {
        String id = nextId();
        JSONObject m = obj("id", id, "mobile", mobileKey(mobile), "email", email == null ? "" : email.trim(),
                "password", pass == null ? "" : pass, "fname", fname == null ? "" : fname, "lname", lname == null ? "" : lname,
                "active", active, "credit", 0, "use", "personal", "coupons", "");
        members.put(id, m);
        return m;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    boolean payCharge(String memberId) {
        for (JSONObject c : charges)
            if (c.optString("member_id").equals(memberId) && c.optInt("status") == 0) {
                put(c, "status", 1);
                JSONObject m = members.get(memberId);
                put(m, "credit", m.optInt("credit") + (int) (Double.parseDouble(c.optString("price")) / 10));
                return true;
            }
        return false;
    }

    void reply(String askId, String body, String admin) {
        JSONObject a = asks.get(askId);
        JSONObject rep = obj("id", nextId(), "body", body, "created", now());
        if (admin != null) put(rep, "admin", admin);
        a.optJSONArray("replies").put(rep);
        put(a, "modified", now());
        put(a, "status", admin != null ? "processing" : "new");
    }

    /** The member's active package (enabled, not expired, links left), or null. */
    JSONObject activeUsage(String memberId) {
        List<JSONObject> l = usages.get(memberId);
        if (l == null) return null;
        for (JSONObject u : l)
            if (u.optLong("end") > System.currentTimeMillis() && u.optInt("usable") > 0) return u;
        return null;
    }
}

/*
 * A stand-in for the app's servers, for local runs and tests. It is not the real service: one
 * JDK HttpServer on one port answers the legacy web service (/{lang}/mywebservices/...), the
 * hotel and payment REST API (/hotel/..., /payments/...), the rent-a-car API (/rentapi/...) and
 * the static images (/Cities/, /Stations/, /airlines/, ...), from a small data set in Data and
 * state kept in memory. Point AppConfig's scheme and host fields (and the rent-API host) at
 * 127.0.0.1:port. Payments stay unpaid until a test calls one of the mark...Paid hooks; SMS
 * codes are only readable through smsCode().
 *
 * Standalone: java stubserver.StubServer <port>   (org.json on the class path)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    /** One request: method, path, query and form/JSON body values merged, and the Host header. */
    static class Req {
        String method, path, host, body;
        final Map<String, String> q = new LinkedHashMap<>();

        String p(String names) {
            for (String n : names.split(" "))
                if (q.get(n) != null) return q.get(n);
            return null;
        }

        String p(String names, String def) {
            String v = p(names);
            return v == null ? def : v;
        }

        int i(String names, int def) {
            try {
                return Integer.parseInt(p(names).trim());
            } catch (Exception e) {
                return def;
            }
        }

        String base() {
            return "http://" + host;
        }
    }

    /** An answer other than JSON: HTML, PNG or plain text with its own status. */
    static class Out {
        final int code;
        final String type;
        final byte[] body;

        Out(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Out html(String s) {
            return new Out(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    interface H {
        Object run(Req r) throws Exception;
    }

    private final HttpServer http;
    final State st = new State();
    final Legacy legacy = new Legacy(this);
    final Rest rest = new Rest(this);
    private final List<String> urls = new ArrayList<>();

    public StubServer(int port) throws IOException {
        this("127.0.0.1", port);
    }

    /**
     * The app builds its URLs with Uri.Builder.authority(host), which can't carry a port, so runs
     * serve it on port 80 of a loopback address (any of 127.0.0.0/8) and set that as the host.
     */
    public StubServer(String address, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(address, port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 1 ? args[1] : "127.0.0.1",
                args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on http://" + s.http.getAddress().getHostString() + ":" + s.port() + "/");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            s.stop();
        }
    }

    // ---- test hooks (Java calls only; never reachable over HTTP) ----

    /** The last SMS code sent to this mobile (any form: 0912..., +98 912..., 912...), or null. */
    public synchronized String smsCode(String mobile) {
        return st.sms.get(State.mobileKey(mobile));
    }

    /** A text the user sends from this mobile to the SMS number (confirms a recoverypass request). */
    public synchronized boolean smsFromUser(String mobile, String text) {
        return legacy.smsFromUser(mobile, text);
    }

    /** Whether any request URL so far held this text (decoded), as server and proxy logs would. */
    public synchronized boolean urlsHold(String text) {
        for (String url : urls)
            if (URLDecoder.decode(url, StandardCharsets.UTF_8).contains(text)) return true;
        return false;
    }

    /** Adds an active member and returns its id. */
    public synchronized String addMember(String mobile, String password, String fname, String lname) {
        return st.addMember(mobile, null, password, fname, lname, true).optString("id");
    }

    /** Id of the member with this mobile, or null. */
    public synchronized String memberId(String mobile) {
        JSONObject m = st.byMobile(mobile);
        return m == null ? null : m.optString("id");
    }

    /** Sets a member's wallet credit (Toman). */
    public synchronized void setCredit(String memberId, int toman) {
        put(st.members.get(memberId), "credit", toman);
    }

    public synchronized int credit(String memberId) {
        return st.members.get(memberId).optInt("credit");
    }

    /** Marks the member's latest unpaid wallet charge paid and adds it to the credit. */
    public synchronized boolean markChargePaid(String memberId) {
        return st.payCharge(memberId);
    }

    /** Marks the bank payment of a flight/train reservation paid (reserveList then shows payment 1). */
    public synchronized boolean markReservationPaid(String reserveId) {
        JSONObject r = st.reserves.get(reserveId);
        if (r == null) return false;
        put(r, "payment", 1);
        return true;
    }

    /** The airline delayed or cancelled this reservation's flight: my tickets then offers the delay/cancellation support button. */
    public synchronized boolean markFlightDelayed(String reserveId) {
        JSONObject r = st.reserves.get(reserveId);
        if (r == null) return false;
        put(r, "delayed", true);
        return true;
    }

    /** Marks a hotel reservation's bank payment paid (details/{id} then answers payed true). */
    public synchronized boolean markHotelPaid(String reserveId) {
        JSONObject r = st.hotelReserves.get(reserveId);
        if (r == null) return false;
        put(r, "payed", true);
        return true;
    }

    /** Status of a flight/train reservation (pending, processing, finished, canceled...), or null. */
    public synchronized String reservationStatus(String reserveId) {
        JSONObject r = st.reserves.get(reserveId);
        return r == null ? null : r.optString("status");
    }

    /** Another customer buys seats on a flight (server_id, flight and ts as the app sends them). */
    public synchronized void sellSeats(String serverId, String flight, long ts, int seats) {
        st.sold.merge(serverId + ":" + flight + ":" + ts, seats, Integer::sum);
    }

    /** Status of a hotel reservation (draft, temp, confirmed), or null. */
    public synchronized String hotelStatus(String reserveId) {
        JSONObject r = st.hotelReserves.get(reserveId);
        return r == null ? null : r.optString("status");
    }

    /** Sets the version updateapp announces; by default it is not newer than the app. */
    public synchronized void setAppVersion(String version, boolean required) {
        st.appVersion = version;
        st.updateRequired = required;
    }

    /** Adds a support reply from staff to ticket id. */
    public synchronized boolean adminReply(String ticketId, String body) {
        if (!st.asks.containsKey(ticketId)) return false;
        st.reply(ticketId, body, "پشتیبانی");
        return true;
    }

    /** Adds a member's support ticket, as askAdd does, and returns its id. */
    public synchronized String addTicket(String memberId, String title, String body) {
        String id = st.nextId();
        st.asks.put(id, obj("id", id, "member_id", memberId, "title", title, "body", body, "created", State.now(),
                "modified", State.now(), "status", "new", "replies", new JSONArray()));
        return id;
    }

    /** Locks or closes a support ticket ("lock", "closed"). */
    public synchronized boolean setTicketStatus(String ticketId, String status) {
        if (!st.asks.containsKey(ticketId)) return false;
        put(st.asks.get(ticketId), "status", status);
        return true;
    }

    /** The push token the app sent with tokenGenerator when it was given this device token. */
    public synchronized String pushToken(String deviceToken) {
        return st.pushTokens.get(deviceToken);
    }

    /** Issues a device token as tokenGenerator would. */
    public synchronized String newToken() {
        return st.newToken();
    }

    /** Forgets a device token, as the server does when a session expires: its calls answer "session expired". */
    public synchronized void expireToken(String token) {
        st.tokens.remove(token);
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        Object res;
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            r.host = ex.getRequestHeaders().getFirst("Host");
            if (r.host == null) r.host = "127.0.0.1:" + port();
            parseForm(ex.getRequestURI().getRawQuery(), r.q);
            r.body = read(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (r.body.trim().startsWith("{")) {
                JSONObject b = new JSONObject(r.body);
                for (java.util.Iterator<String> it = b.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (!r.q.containsKey(k)) r.q.put(k, b.get(k).toString());
                }
            } else if (ct == null || ct.contains("form")) {
                parseForm(r.body, r.q);
            }
            synchronized (this) {
                urls.add(ex.getRequestURI().toString());
                res = route(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = new Out(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        Out out = res instanceof Out ? (Out) res
                : res == null ? new Out(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8))
                : new Out(200, res instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8",
                res.toString().getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(out.code, out.body.length == 0 ? -1 : out.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.body);
        }
    }

    private Object route(Req r) throws Exception {
        String[] seg = r.path.replaceAll("^/+", "").split("/");
        String first = seg[0], low = r.path.toLowerCase();
        if (low.endsWith(".png") || low.endsWith(".jpg"))
            return new Out(200, "image/png", Data.png(r.path));
        if (seg.length >= 3 && seg[1].equals("mywebservices"))
            return legacy.handle(seg[2], seg.length > 3 ? seg[3] : null, r);
        if (first.equals("hotel") || first.equals("payments") || first.equals("rentapi"))
            return rest.handle(first, seg.length > 1 ? seg[1] : "", seg.length > 2 ? seg[2] : null, r);
        if (r.path.equals("/files/app.apk"))
            return new Out(200, "application/vnd.android.package-archive", Data.apk());
        if (first.equals("seller"))
            return Out.html("<html><body dir=rtl><h3>" + r.p("flight", "") + "</h3></body></html>");
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toString("UTF-8");
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            String k = dec(eq < 0 ? kv : kv.substring(0, eq)), v = eq < 0 ? "" : dec(kv.substring(eq + 1));
            if (!into.containsKey(k)) into.put(k, v);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---- small JSON helpers shared by the handlers ----

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static JSONArray arr(List<?> items) {
        JSONArray a = new JSONArray();
        for (Object x : items) a.put(x);
        return a;
    }

    static <T> List<T> list() {
        return new ArrayList<>();
    }

    static <K, V> Map<K, V> map() {
        return new HashMap<>();
    }
}

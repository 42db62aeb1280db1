/*
 * Checks each ApiRequests call, and one RequestHelper call, against a JDK HttpServer on a free
 * loopback port. For every request the server records the method, the raw URL query and the form
 * body, then answers with the current body and status. A default ProxySelector sends every
 * connection to that server, so setUp can point the AppConfig hosts at plain names like api.test,
 * and tearDown restores the selector and the saved fields. Each test goes through call(), which
 * clears the shared result, fires the request and pumps the main looper until a callback fills
 * result. expect() and expectLegacy() then assert on what the server recorded.
 */
package ir.lanririx.lanririx.helper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.Banner;

/**
 * Each request's method, path and query values, and the answer reaching its callback, against a
 * local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class ApiRequestsTest {

    private HttpServer server;
    /**
     * Answer body and HTTP status for the next request; volatile because the server thread reads
     * them while the test thread sets them.
     */
    private volatile String body = "{}";
    private volatile int status = 200;
    /**
     * Set by the handler for the latest request only, so each expect() must follow its own call().
     */
    private volatile String method;
    /**
     * Merges the form body into the query, so POST fields can be read with getQueryParameter like
     * GET ones.
     */
    private volatile Uri uri;
    /**
     * Only the URL's own raw query, null when the URL has none; used to tell URL fields from body
     * fields.
     */
    private volatile String urlQuery;
    /**
     * Filled by whichever callback fires, with response text or the VolleyError; null means no
     * answer yet.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    private Context context;
    /**
     * Path prefix of the legacy services, built in setUp from the api_language string and
     * AppConfig.servicesPath.
     */
    private String base;
    private ProxySelector defaultSelector;
    /**
     * AppConfig values overwritten in setUp, in the order tearDown puts them back.
     */
    private String[] saved;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; the second 0 asks for the default backlog.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Registered at the root, so this handler runs on the server's thread for every path.
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            urlQuery = exchange.getRequestURI().getRawQuery();
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // a form body's fields are read as the query's
            uri = Uri.parse(exchange.getRequestURI() + (form.isEmpty() ? "" : (urlQuery == null ? "?" : "&") + form));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // The length is the UTF-8 byte count, not the string length, so non-ASCII answers are
            // sent whole.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Uri.Builder.authority() would escape the ":" of "127.0.0.1:port", so the hosts keep plain
        // names and every request goes to the local server as its proxy.
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
        // Kept so tearDown can put the JVM-wide selector back for later tests.
        defaultSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI u) {
                // Every URI, whatever its host, goes through the local server.
                return Collections.singletonList(proxy);
            }

            @Override
            public void connectFailed(URI u, SocketAddress sa, IOException e) {
            }
        });
        saved = new String[] {AppConfig.apiScheme, AppConfig.websiteScheme, AppConfig.websiteHost, AppConfig.apiHost, AppConfig.rentHost};
        // Plain http lets the local server, acting as proxy, read each request.
        AppConfig.apiScheme = AppConfig.websiteScheme = "http";
        AppConfig.websiteHost = "web.test";
        AppConfig.apiHost = "api.test";
        AppConfig.rentHost = "rent.test";
        context = RuntimeEnvironment.getApplication();
        base = "/" + context.getString(R.string.api_language) + "/" + AppConfig.servicesPath + "/";
        // commit() writes synchronously, so the token, login flag and member id are stored before
        // the first request is built; expectLegacy expects token=tok and member_id=42 from these.
        context.getSharedPreferences("tockenpreferences", Context.MODE_PRIVATE).edit().putString("token", "tok").commit();
        context.getSharedPreferences("lanririxLogin", Context.MODE_PRIVATE).edit().putBoolean("IsLoggedIn", true).commit();
        context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("id", "42").commit();
    }

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting for exchanges still in progress.
        server.stop(0);
        ProxySelector.setDefault(defaultSelector);
        AppConfig.apiScheme = saved[0];
        AppConfig.websiteScheme = saved[1];
        AppConfig.websiteHost = saved[2];
        AppConfig.apiHost = saved[3];
        AppConfig.rentHost = saved[4];
    }

    /**
     * Clears result first so a value left from an earlier call cannot end the wait at once. If no
     * callback arrives in time the return is null, and the caller's assertion fails.
     */
    private Object call(String answer, Runnable request) throws InterruptedException {
        body = answer;
        result.set(null);
        request.run();
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /**
     * Runs up to 1000 rounds, each idling the main looper, where Volley delivers callbacks, and
     * then sleeping 10 ms; that is about ten seconds at most. It returns quietly on timeout.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The object, array and string callbacks all store success as text and errors as the
     * VolleyError itself, so tests can compare strings or check instanceof.
     */
    private ApiRequests.ObjectCallback objects() {
        return new ApiRequests.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                result.set(response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                result.set(error);
            }
        };
    }

    private ApiRequests.ArrayCallback arrays() {
        return new ApiRequests.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                result.set(response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                result.set(error);
            }
        };
    }

    private ApiRequests.StringCallback strings() {
        return new ApiRequests.StringCallback() {
            @Override
            public void onSuccess(String response) {
                result.set(response);
            }

            @Override
            public void onError(VolleyError error) {
                result.set(error);
            }
        };
    }

    /** Asserts method, host, path and the given name/value pairs of the last request. */
    private void expect(String expectedMethod, String host, String path, String... query) {
        assertEquals(expectedMethod, method);
        assertEquals(host, uri.getHost());
        assertEquals(path, uri.getPath());
        // query holds name and value pairs. A null value asserts the parameter is absent, and each
        // assertion is labelled with the parameter name.
        for (int i = 0; i < query.length; i += 2)
            assertEquals(query[i], query[i + 1], uri.getQueryParameter(query[i]));
    }

    /** The legacy calls also carry reseller_id, the device token and (here) member_id. */
    private void expectLegacy(String expectedMethod, String endpoint, String... query) {
        // Checks the call's own fields first, then the three fields every legacy call carries;
        // both checks repeat the method, host and path.
        expect(expectedMethod, "web.test", base + endpoint, query);
        expect(expectedMethod, "web.test", base + endpoint, "reseller_id", context.getString(R.string.reseller_id), "token", "tok", "member_id", "42");
    }

    @Test
    public void legacyObjectRequests() throws Exception {
        // The object answer comes back unchanged through the callback, so only the first call
        // needs to compare it.
        String ok = "{\"state\":true}";
        assertEquals(ok, call(ok, () -> ApiRequests.getNews(context, objects())));
        expectLegacy("GET", "news");
        call(ok, () -> ApiRequests.sendLoginSmsCode(context, "09120000000", objects()));
        expectLegacy("GET", "sendLoginSmsCode", "mobile", "09120000000");
        call(ok, () -> ApiRequests.login(context, "09120000000", "12345", "code", objects()));
        // A one-time-code login sends the code under code, with one_time_password=true and an
        // empty pushtoken.
        expectLegacy("POST", "login", "mobile", "09120000000", "code", "12345", "one_time_password", "true", "pushtoken", "");
        assertNull(urlQuery); // the code goes in the body, not the URL
        call(ok, () -> ApiRequests.login(context, "a@b.c", "secret", "password", objects()));
        // A password login sends email and password and leaves one_time_password out.
        expectLegacy("POST", "login", "email", "a@b.c", "password", "secret", "one_time_password", null);
        call(ok, () -> ApiRequests.register(context, "F", "L", "+98 912", "", "pw", objects()));
        expectLegacy("POST", "register", "fname", "F", "lname", "L", "mobile", "+98 912", "email", "", "password", "pw");
        call(ok, () -> ApiRequests.changePassword(context, "newpw", objects()));
        expectLegacy("POST", "changepass", "password", "newpw");
        call(ok, () -> ApiRequests.logout(context, objects()));
        expectLegacy("POST", "logout");
        call(ok, () -> ApiRequests.getProfile(context, objects()));
        expectLegacy("POST", "profile");
        call(ok, () -> ApiRequests.validateChargeCode(context, "42", "C1", objects()));
        expectLegacy("GET", "chargeCode", "code", "C1");
        call(ok, () -> ApiRequests.refund(context, "50000", "N", "", "IR12", objects()));
        expectLegacy("POST", "refund", "price", "50000", "name", "N", "card", "", "iban", "IR12");
        call(ok, () -> ApiRequests.addSupportTicket(context, "email", "a@b.c", "T", "B", objects()));
        expectLegacy("POST", "askAdd", "email", "a@b.c", "title", "T", "body", "B");
        // RequestHelper has its own callback type, so this one is written inline and stores
        // results the same way as objects().
        call(ok, () -> RequestHelper.getReserveList("42", "7", context, new RequestHelper.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                result.set(response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                result.set(error);
            }
        }));
        expectLegacy("GET", "reserveDetails", "reserve_id", "7");
        // sent before a token exists: reseller_id only
        call(ok, () -> ApiRequests.getApiUrl(context, objects()));
        // token null asserts that no token is sent, even though setUp stored one.
        expect("GET", "web.test", base + "getApiUrl", "reseller_id", context.getString(R.string.reseller_id), "token", null);
    }

    @Test
    public void legacyOtherAnswers() throws Exception {
        // The callback gets only the credit value, 1200 from this answer, and writes prefixed text
        // into result itself; the value is read from the profile endpoint.
        call("{\"credit\":\"1200\"}", () -> ApiRequests.getCredit(context, credit -> result.set("credit " + credit)));
        assertEquals("credit 1200", result.get());
        expectLegacy("POST", "profile");
        // A non-JSON answer reaches the string callback as it is.
        assertEquals("<b>help</b>", call("<b>help</b>", () -> ApiRequests.getInfo(context, "help", strings())));
        expectLegacy("POST", "info", "key", "help");
        assertEquals("[{\"id\":\"1\"}]", call("[{\"id\":\"1\"}]", () -> ApiRequests.getRefundList("42", context, arrays())));
        expectLegacy("GET", "refund_list");
        String suggestions = "{\"state\":true,\"passengers\":[{\"fname\":\"A\"}]}";
        // The array handed on is the passengers field of the object answer, not the whole answer.
        assertEquals("[{\"fname\":\"A\"}]", call(suggestions, () -> ApiRequests.getPassengerSuggestions("42", context, arrays())));
        expectLegacy("GET", "passenger_suggestion");
        // seats joins the last constructor argument of each Banner with commas, so 11 and 12 give
        // 11,12.
        call("{\"state\":true}", () -> ApiRequests.selectSeats(context,
                Arrays.asList(new Banner("space", "1A", "y", "11"), new Banner("space", "1B", "y", "12")), "R9", strings()));
        expectLegacy("POST", "select_seat", "reserve_id", "R9", "seats", "11,12");
        // no callback: the answer is kept in the preferences
        body = suggestions;
        // Member id 41 is passed as the argument, unlike the stored 42, and the URL must carry it.
        ApiRequests.savePassengerSuggestions("41", context);
        // There is no callback, so the wait is on the preference key being written.
        waitFor(() -> context.getSharedPreferences("passenger_suggestion", Context.MODE_PRIVATE).contains("passenger_suggestion_response"));
        expect("GET", "web.test", base + "passenger_suggestion", "member_id", "41");
        // The stored value is the raw answer text, identical to the body sent.
        assertEquals(suggestions, AppUtils.getStringPref(context, "passenger_suggestion", "passenger_suggestion_response"));
    }

    @Test
    public void hotelAndPaymentRequests() throws Exception {
        // Hotel and payment calls go to the api host without the language prefix, and none of the
        // legacy common fields are checked.
        String ok = "{\"code\":200,\"data\":{}}";
        assertEquals(ok, call(ok, () -> ApiRequests.getCities(context, objects())));
        expect("GET", "api.test", "/hotel/cities");
        call(ok, () -> ApiRequests.getHotelSuggestions(context, objects()));
        expect("GET", "api.test", "/hotel/offers");
        // The numeric nights, adults and children arguments arrive as text: 2, 1 and 0.
        call(ok, () -> ApiRequests.searchHotels(context, "5", "2024-01-02", 2, 1, 0, objects()));
        expect("GET", "api.test", "/hotel/search", "city_id", "5", "check_in", "2024-01-02", "nights", "2", "adults", "1", "children", "0");
        call(ok, () -> ApiRequests.searchRooms(context, "2024-01-02", 2, 1, 0, "H1", "A1", objects()));
        expect("GET", "api.test", "/hotel/rooms", "check_in", "2024-01-02", "nights", "2", "hotel_id", "H1", "application_id", "A1");
        call(ok, () -> ApiRequests.tempReserve(context, "R1", "42", "[]", "e@x.y", "RC", objects()));
        expect("POST", "api.test", "/hotel/temp_reserve", "reserve_id", "R1", "user", "42", "passengers", "[]", "email", "e@x.y", "room_code", "RC");
        // With the email login type the address is sent under email, and the true flag arrives as
        // foreign_sim=true.
        call(ok, () -> ApiRequests.tempReserveWithLoginType(context, "R1", "email", "e@x.y", "[]", true, "RC", objects()));
        expect("POST", "api.test", "/hotel/temp_reserve", "email", "e@x.y", "foreign_sim", "true", "room_code", "RC");
        call(ok, () -> ApiRequests.checkCredit(context, "R1", "42", "t2", objects()));
        expect("GET", "api.test", "/payments/check_credit", "reserve_id", "R1", "member_id", "42", "token", "t2");
        call(ok, () -> ApiRequests.confirmReserve(context, "R1", "42", "t2", objects()));
        expect("POST", "api.test", "/hotel/confirm", "reserve_id", "R1", "member_id", "42", "token", "t2");
        call(ok, () -> ApiRequests.requestBankPayment(context, "R1", "42", "hotel_reserve", "10", "app://back", objects()));
        expect("POST", "api.test", "/payments/request", "type", "hotel_reserve", "amount", "10", "callback_url", "app://back");
        call(ok, () -> ApiRequests.getReserveDetails(context, "R1", objects()));
        // The reserve id goes in the path, not the query.
        expect("GET", "api.test", "/payments/details/R1");
        call(ok, () -> ApiRequests.getHotelReservations(context, "t2", objects()));
        // member_id 42 comes from the userInfo preference, not from an argument.
        expect("GET", "api.test", "/hotel/reserveReport", "member_id", "42", "token", "t2");
    }

    @Test
    public void rentRequests() throws Exception {
        // Rent calls use the rent host under /rentapi/; empty arguments are still sent, as the
        // empty city and station show.
        String ok = "{\"resultcode\":1}";
        assertEquals(ok, call(ok, () -> ApiRequests.rentLogin(context, objects())));
        expect("POST", "rent.test", "/rentapi/login");
        call(ok, () -> ApiRequests.getStations(context, "All", "", "", "rt", objects()));
        expect("GET", "rent.test", "/rentapi/stations", "country", "All", "city", "", "station", "", "token", "rt");
        call(ok, () -> ApiRequests.getRentWays(context, objects()));
        expect("GET", "rent.test", "/rentapi/ways");
        call(ok, () -> ApiRequests.searchTrips(context, "P", "20240102", "1000", "D", "20240105", "1000", "rt", objects()));
        expect("GET", "rent.test", "/rentapi/search", "pick_station", "P", "pick_date", "20240102", "pick_time", "1000",
                "drop_station", "D", "drop_date", "20240105", "drop_time", "1000", "token", "rt");
    }

    @Test
    public void errorsReachOnError() throws Exception {
        // A 500 status sends every callback type to onError, whatever the body.
        status = 500;
        assertTrue(call("{}", () -> ApiRequests.getNews(context, objects())) instanceof VolleyError);
        assertTrue(call("[]", () -> ApiRequests.getRefundList("42", context, arrays())) instanceof VolleyError);
        assertTrue(call("x", () -> ApiRequests.getInfo(context, "help", strings())) instanceof VolleyError);
        // Back to 200, so in the next check only the missing field can cause the error.
        status = 200;
        // an answer without "passengers" is an error for the suggestions
        assertTrue(call("{}", () -> ApiRequests.getPassengerSuggestions("42", context, arrays())) instanceof VolleyError);
    }
}

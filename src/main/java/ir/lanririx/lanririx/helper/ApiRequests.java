/*
 * Builds the app's HTTP calls, sends them through Volley and hands each answer to a small callback
 * interface. Each public method builds a URL from one of three roots. The legacy web service comes
 * from legacyUrl and gets member, reseller and device token parameters from withAuth. The hotel,
 * payment and rent roots come from AppUtils, and there tokens are passed in explicitly. Every
 * request goes through enqueue, which logs the path, sets the timeout and retry policy and queues
 * it through AppController. The shared success listeners pass the answer text to
 * AppUtils.handleSessionExpired before calling the caller's onSuccess.
 */
package ir.lanririx.lanririx.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.Banner;

/**
 * Requests to the web service (legacy {lang}/{servicesPath} calls), the hotel and payment API and
 * the rent API. Each answer reaches the caller's callback on the main thread.
 */
public class ApiRequests {

    /**
     * Result of a request whose answer is a JSON object; onError gets Volley's error for network,
     * HTTP status or parse failures.
     */
    public interface ObjectCallback {
        void onSuccess(JSONObject response);

        void onError(VolleyError error);
    }

    public interface ArrayCallback {
        void onSuccess(JSONArray response);

        void onError(VolleyError error);
    }

    public interface StringCallback {
        void onSuccess(String response);

        void onError(VolleyError error);
    }

    /**
     * Receives the member's credit as the text of the profile's "credit" field.
     */
    public interface CreditListener {
        void onCredit(String credit);
    }

    // ── URLs ──────────────────────────────────────────────────────────────────

    /**
     * {apiScheme}://{websiteHost}/{lang}/{servicesPath}/{endpoint}
     */
    static Uri.Builder legacyUrl(Context context, String endpoint) {
        // Returned unbuilt so callers can append query parameters; appendPath percent-encodes each
        // segment, and the language segment comes from the api_language string resource.
        return new Uri.Builder()
                .scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(context.getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath(endpoint);
    }

    /**
     * Adds member_id (when given, else when logged in), reseller_id and the device token, as the
     * direct calls do.
     */
    static String withAuth(Context context, Uri.Builder builder, String memberId) {
        // A null memberId leaves member_id out entirely rather than sending an empty value.
        if (memberId != null)
            builder.appendQueryParameter("member_id", memberId);
        // build() finishes the builder, so every caller-specific parameter must already be
        // appended; the auth parameters always come last in the query.
        return builder.appendQueryParameter("reseller_id", context.getString(R.string.reseller_id))
                .appendQueryParameter("token", AppUtils.getDeviceToken(context))
                .build().toString();
    }

    static String withAuth(Context context, Uri.Builder builder) {
        // With no user logged in, member_id is omitted and only reseller_id and token are added.
        return withAuth(context, builder, AppUtils.isLoggedIn(context) ? AppUtils.getUserId(context) : null);
    }

    private static Uri.Builder hotelUrl(String endpoint) {
        // AppUtils returns a finished URL string; parsing it back into a builder lets callers
        // append query parameters, and Uri.Builder.toString() builds it later.
        return Uri.parse(AppUtils.buildHotelAppUrl(endpoint)).buildUpon();
    }

    private static Uri.Builder paymentUrl(String endpoint) {
        return Uri.parse(AppUtils.buildHotelUrl(endpoint)).buildUpon();
    }

    private static Uri.Builder rentUrl(String endpoint) {
        return Uri.parse(AppUtils.buildRentUrl(endpoint)).buildUpon();
    }

    // ── Sending ───────────────────────────────────────────────────────────────

    private static void enqueue(Request<?> request) {
        // the query carries the token, so only the path is logged
        Log.i("ApiRequests", "URL -----> " + request.getUrl().split("\\?")[0]);
        // 15 s timeout, one retry, and a backoff multiplier of 0 so the retry keeps the same 15 s,
        // giving at most two attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 0.0F));
        AppController.getInstance().addRequest(request);
    }

    private static Response.ErrorListener errorListener(final ObjectCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        };
    }

    private static Response.Listener<JSONObject> objectListener(final Context context, final ObjectCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The session check sees the raw answer text first; onSuccess runs afterward
                // whatever that check finds.
                AppUtils.handleSessionExpired(context, response.toString());
                callback.onSuccess(response);
            }
        };
    }

    static void sendObject(final Context context, int method, String url, final ObjectCallback callback) {
        // The JSON body is null, so every parameter travels in the URL query, for POST as well as
        // GET.
        enqueue(new JsonObjectRequest(method, url, null, objectListener(context, callback), errorListener(callback)));
    }

    /**
     * A POST whose URL's query goes as a form body instead, so that a password or code it carries
     * stays out of the URL (and so out of server and proxy logs).
     */
    public static JsonObjectRequest formRequest(String url, Response.Listener<JSONObject> listener,
                                                Response.ErrorListener errorListener) {
        final Uri uri = Uri.parse(url);
        // clearQuery strips the query from the address the request goes to; the same query, still
        // held in uri, becomes the body.
        return new JsonObjectRequest(Request.Method.POST, uri.buildUpon().clearQuery().build().toString(), null,
                listener, errorListener) {
            @Override
            public String getBodyContentType() {
                // Replaces JsonObjectRequest's JSON content type so the server reads the body as
                // form fields; the answer is still parsed as a JSON object.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public byte[] getBody() {
                // getEncodedQuery gives the query already percent-encoded as key=value pairs
                // joined by &, which is form-urlencoded syntax, so it is sent unchanged.
                return uri.getEncodedQuery().getBytes(StandardCharsets.UTF_8);
            }
        };
    }

    private static void sendString(final Context context, int method, String url, final StringCallback callback) {
        // Same flow as sendObject, for answers that are plain text.
        enqueue(new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.handleSessionExpired(context, response);
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        }));
    }

    // ── Legacy web service ────────────────────────────────────────────────────

    public static void getApiUrl(Context context, ObjectCallback callback) {
        // Sent before a device token exists, so only reseller_id goes along (like keyCities).
        String url = legacyUrl(context, "getApiUrl")
                .appendQueryParameter("reseller_id", context.getString(R.string.reseller_id)).build().toString();
        sendObject(context, Request.Method.GET, url, callback);
    }

    public static void getNews(Context context, ObjectCallback callback) {
        sendObject(context, Request.Method.GET, withAuth(context, legacyUrl(context, "news")), callback);
    }

    public static void sendLoginSmsCode(Context context, String mobile, ObjectCallback callback) {
        Uri.Builder builder = legacyUrl(context, "sendLoginSmsCode").appendQueryParameter("mobile", mobile);
        sendObject(context, Request.Method.GET, withAuth(context, builder), callback);
    }

    /**
     * loginType is "password" or "code" (an SMS code, sent as a one-time password).
     */
    public static void login(Context context, String user, String password, String loginType, ObjectCallback callback) {
        // The identifier picks its parameter name: a value with @ goes as email, anything else as
        // mobile. loginType itself names the secret's parameter, so "password" sends password=…
        // and "code" sends code=….
        Uri.Builder builder = legacyUrl(context, "login")
                .appendQueryParameter(user.contains("@") ? "email" : "mobile", user)
                .appendQueryParameter(loginType, password);
        // Only the SMS-code login adds one_time_password=true.
        if (loginType.equals("code"))
            builder.appendQueryParameter("one_time_password", String.valueOf(true));
        // pushtoken is AppUtils.pendingText as read at the moment of the call.
        builder.appendQueryParameter("pushtoken", AppUtils.pendingText);
        // Goes through formRequest, so the password or code, the device token and every other
        // query value are sent in the POST body instead of the URL.
        enqueue(formRequest(withAuth(context, builder), objectListener(context, callback), errorListener(callback)));
    }

    public static void register(Context context, String fname, String lname, String mobile, String email,
                                String password, ObjectCallback callback) {
        Uri.Builder builder = legacyUrl(context, "register")
                .appendQueryParameter("fname", fname)
                .appendQueryParameter("lname", lname)
                .appendQueryParameter("mobile", mobile)
                .appendQueryParameter("email", email)
                .appendQueryParameter("password", password)
                .appendQueryParameter("pushtoken", AppUtils.pendingText);
        sendObject(context, Request.Method.POST, withAuth(context, builder), callback);
    }

    public static void changePassword(Context context, String password, ObjectCallback callback) {
        // Only the new password is sent; the member is known only through the member_id and token
        // that withAuth appends.
        Uri.Builder builder = legacyUrl(context, "changepass").appendQueryParameter("password", password);
        sendObject(context, Request.Method.POST, withAuth(context, builder), callback);
    }

    public static void logout(Context context, ObjectCallback callback) {
        // Carries nothing beyond withAuth's parameters.
        sendObject(context, Request.Method.POST, withAuth(context, legacyUrl(context, "logout")), callback);
    }

    public static void getProfile(Context context, ObjectCallback callback) {
        // Also the source that getCredit below reads.
        sendObject(context, Request.Method.POST, withAuth(context, legacyUrl(context, "profile")), callback);
    }

    /**
     * The member's credit (toman) from the profile; nothing is reported on failure.
     */
    public static void getCredit(final Context context, final CreditListener listener) {
        getProfile(context, new ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // getString throws JSONException when "credit" is missing and turns a numeric
                    // value into its text.
                    String credit = response.getString("credit");
                    // kept where ReserveAirplaneDialog and ReserveTrainDialog read it (UserCreditManager.getCreditInfo)
                    context.getSharedPreferences("user_credit", Context.MODE_PRIVATE).edit().putString("credit", credit).apply();
                    listener.onCredit(credit);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Failures are only logged, and the listener is never called.
                Log.i("ApiRequests", "getCredit onError -----> " + error);
            }
        });
    }

    public static void validateChargeCode(Context context, String memberId, String code, ObjectCallback callback) {
        Uri.Builder builder = legacyUrl(context, "chargeCode").appendQueryParameter("code", code);
        // Uses the explicit memberId overload, so a null memberId sends no member_id even when a
        // user is logged in.
        sendObject(context, Request.Method.GET, withAuth(context, builder, memberId), callback);
    }

    /**
     * pageName is the info key, e.g. "help" or "aboutus"; the answer is HTML.
     */
    public static void getInfo(Context context, String pageName, StringCallback callback) {
        Uri.Builder builder = legacyUrl(context, "info").appendQueryParameter("key", pageName);
        // sendString because the answer is HTML, not JSON.
        sendString(context, Request.Method.POST, withAuth(context, builder), callback);
    }

    public static void getRefundList(String memberId, final Context context, final ArrayCallback callback) {
        // JsonArrayRequest because the answer's top level is an array; its listener repeats the
        // session check that the object answers get.
        enqueue(new JsonArrayRequest(Request.Method.GET, withAuth(context, legacyUrl(context, "refund_list"), memberId), null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        AppUtils.handleSessionExpired(context, response.toString());
                        callback.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        }));
    }

    /**
     * price is in rials.
     */
    public static void refund(Context context, String price, String name, String card, String iban, ObjectCallback callback) {
        Uri.Builder builder = legacyUrl(context, "refund")
                .appendQueryParameter("price", price)
                .appendQueryParameter("name", name)
                .appendQueryParameter("card", card)
                .appendQueryParameter("iban", iban);
        // price must already be text; nothing here converts or checks it.
        sendObject(context, Request.Method.POST, withAuth(context, builder), callback);
    }

    /**
     * loginType is "mobile" or "email", the name of the query value that carries username.
     */
    public static void addSupportTicket(Context context, String loginType, String username, String title, String body,
                                        ObjectCallback callback) {
        Uri.Builder builder = legacyUrl(context, "askAdd")
                .appendQueryParameter(loginType, username)
                .appendQueryParameter("title", title)
                .appendQueryParameter("body", body);
        // loginType is used verbatim as the parameter name.
        sendObject(context, Request.Method.POST, withAuth(context, builder), callback);
    }

    /**
     * Delivers the "passengers" array of the passenger_suggestion answer.
     */
    public static void getPassengerSuggestions(String memberId, Context context, final ArrayCallback callback) {
        sendObject(context, Request.Method.GET, withAuth(context, legacyUrl(context, "passenger_suggestion"), memberId),
                new ObjectCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // A missing or non-array "passengers" becomes a ParseError wrapping
                            // the JSONException, so the caller gets onError rather than a null
                            // array. The session check has already run in objectListener.
                            callback.onSuccess(response.getJSONArray("passengers"));
                        } catch (JSONException e) {
                            callback.onError(new ParseError(e));
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        callback.onError(error);
                    }
                });
    }

    /**
     * Keeps the whole passenger_suggestion answer where the reserve screens read it for guests.
     */
    public static void savePassengerSuggestions(String memberId, final Context context) {
        sendObject(context, Request.Method.GET, withAuth(context, legacyUrl(context, "passenger_suggestion"), memberId),
                new ObjectCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The raw answer text is stored under the names passenger_suggestion and
                        // passenger_suggestion_response; on failure nothing is written, so the
                        // older value stays.
                        AppUtils.saveStringPref(context, "passenger_suggestion", "passenger_suggestion_response", response.toString());
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Log.i("ApiRequests", "savePassengerSuggestions onError -----> " + error);
                    }
                });
    }

    /**
     * The seats are model.Banner items whose link is the seat id; they go as one comma-separated value.
     */
    public static void selectSeats(Context context, List<Banner> seats, String reserveId, StringCallback callback) {
        // Seats whose links are "12" and "15" become the single value 12,15; an empty list sends
        // an empty seats value.
        List<String> ids = new ArrayList<>();
        for (Banner seat : seats)
            ids.add(seat.getLink());
        Uri.Builder builder = legacyUrl(context, "select_seat")
                .appendQueryParameter("reserve_id", reserveId)
                .appendQueryParameter("seats", TextUtils.join(",", ids));
        sendString(context, Request.Method.POST, withAuth(context, builder), callback);
    }

    // ── Hotel and payment API ─────────────────────────────────────────────────

    public static void getCities(Context context, ObjectCallback callback) {
        // The hotel and payment calls carry no withAuth parameters; where identity is needed,
        // member_id and token are explicit arguments.
        sendObject(context, Request.Method.GET, hotelUrl("cities").toString(), callback);
    }

    public static void getHotelSuggestions(Context context, ObjectCallback callback) {
        sendObject(context, Request.Method.GET, hotelUrl("offers").toString(), callback);
    }

    /**
     * checkIn is a Gregorian yyyy-MM-dd date.
     */
    public static void searchHotels(Context context, String cityId, String checkIn, int nights, int adults, int children,
                                    ObjectCallback callback) {
        // Counts go as decimal text, so nights 3 is sent as nights=3.
        Uri.Builder builder = hotelUrl("search")
                .appendQueryParameter("city_id", cityId)
                .appendQueryParameter("check_in", checkIn)
                .appendQueryParameter("nights", String.valueOf(nights))
                .appendQueryParameter("adults", String.valueOf(adults))
                .appendQueryParameter("children", String.valueOf(children));
        sendObject(context, Request.Method.GET, builder.toString(), callback);
    }

    public static void searchRooms(Context context, String checkIn, int nights, int adults, int children, String hotelId,
                                   String applicationId, ObjectCallback callback) {
        Uri.Builder builder = hotelUrl("rooms")
                .appendQueryParameter("check_in", checkIn)
                .appendQueryParameter("nights", String.valueOf(nights))
                .appendQueryParameter("adults", String.valueOf(adults))
                .appendQueryParameter("children", String.valueOf(children))
                .appendQueryParameter("hotel_id", hotelId)
                .appendQueryParameter("application_id", applicationId);
        sendObject(context, Request.Method.GET, builder.toString(), callback);
    }

    /**
     * user is the member id when logged in, else the guest's mobile; passengers is a JSON text.
     */
    public static void tempReserve(Context context, String reserveId, String user, String passengers, String email,
                                   String roomCode, ObjectCallback callback) {
        Uri.Builder builder = hotelUrl("temp_reserve")
                .appendQueryParameter("reserve_id", reserveId)
                .appendQueryParameter("user", user)
                .appendQueryParameter("passengers", passengers)
                .appendQueryParameter("email", email)
                .appendQueryParameter("room_code", roomCode);
        // A POST through sendObject, so reserve_id, passengers and the other values ride in the
        // URL query.
        sendObject(context, Request.Method.POST, builder.toString(), callback);
    }

    /**
     * For guests with a SIM outside Iran: loginType ("mobile" or "email") names the value loginName.
     */
    public static void tempReserveWithLoginType(Context context, String reserveId, String loginType, String loginName,
                                                String passengers, boolean foreignSim, String roomCode,
                                                ObjectCallback callback) {
        Uri.Builder builder = hotelUrl("temp_reserve")
                .appendQueryParameter("reserve_id", reserveId)
                .appendQueryParameter(loginType, loginName)
                .appendQueryParameter("passengers", passengers)
                .appendQueryParameter("foreign_sim", String.valueOf(foreignSim))
                .appendQueryParameter("room_code", roomCode);
        sendObject(context, Request.Method.POST, builder.toString(), callback);
    }

    public static void checkCredit(Context context, String reserveId, String memberId, String token, ObjectCallback callback) {
        // Uses the payment root from AppUtils.buildHotelUrl, while confirmReserve below uses the
        // hotel app root.
        Uri.Builder builder = paymentUrl("check_credit")
                .appendQueryParameter("reserve_id", reserveId)
                .appendQueryParameter("member_id", memberId)
                .appendQueryParameter("token", token);
        sendObject(context, Request.Method.GET, builder.toString(), callback);
    }

    public static void confirmReserve(Context context, String reserveId, String memberId, String token, ObjectCallback callback) {
        Uri.Builder builder = hotelUrl("confirm")
                .appendQueryParameter("reserve_id", reserveId)
                .appendQueryParameter("member_id", memberId)
                .appendQueryParameter("token", token);
        sendObject(context, Request.Method.POST, builder.toString(), callback);
    }

    /**
     * amount is in rials; the bank returns to callbackUrl. The answer's data.url is the bank page.
     */
    public static void requestBankPayment(Context context, String reserveId, String memberId, String type, String amount,
                                          String callbackUrl, ObjectCallback callback) {
        // callbackUrl is percent-encoded as a single query value, so any query of its own survives
        // inside it.
        Uri.Builder builder = paymentUrl("request")
                .appendQueryParameter("reserve_id", reserveId)
                .appendQueryParameter("member_id", memberId)
                .appendQueryParameter("type", type)
                .appendQueryParameter("amount", amount)
                .appendQueryParameter("callback_url", callbackUrl);
        sendObject(context, Request.Method.POST, builder.toString(), callback);
    }

    public static void getReserveDetails(Context context, String reserveId, ObjectCallback callback) {
        // The reserve id becomes a percent-encoded path segment after "details", not a query
        // value.
        sendObject(context, Request.Method.GET, paymentUrl("details").appendPath(reserveId).toString(), callback);
    }

    public static void getHotelReservations(Context context, String token, ObjectCallback callback) {
        // member_id is read from AppUtils.getUserId whether or not the user is logged in; only the
        // token comes from the caller.
        Uri.Builder builder = hotelUrl("reserveReport")
                .appendQueryParameter("member_id", AppUtils.getUserId(context))
                .appendQueryParameter("token", token);
        sendObject(context, Request.Method.GET, builder.toString(), callback);
    }

    // ── Rent API ──────────────────────────────────────────────────────────────

    /**
     * The answer's "token" is passed to the other rent requests.
     */
    public static void rentLogin(Context context, ObjectCallback callback) {
        // Sends no parameters of its own.
        sendObject(context, Request.Method.POST, rentUrl("login").toString(), callback);
    }

    public static void getStations(Context context, String country, String city, String station, String token,
                                   ObjectCallback callback) {
        // The filters go as query values next to the rent token.
        Uri.Builder builder = rentUrl("stations")
                .appendQueryParameter("country", country)
                .appendQueryParameter("city", city)
                .appendQueryParameter("station", station)
                .appendQueryParameter("token", token);
        sendObject(context, Request.Method.GET, builder.toString(), callback);
    }

    public static void getRentWays(Context context, ObjectCallback callback) {
        // Needs no token.
        sendObject(context, Request.Method.GET, rentUrl("ways").toString(), callback);
    }

    /**
     * Dates are Gregorian yyyyMMdd, times HHmm.
     */
    public static void searchTrips(Context context, String pickStation, String pickDate, String pickTime, String dropStation,
                                   String dropDate, String dropTime, String token, ObjectCallback callback) {
        // Pick and drop values go as separate query parameters, each with the token last.
        Uri.Builder builder = rentUrl("search")
                .appendQueryParameter("pick_station", pickStation)
                .appendQueryParameter("pick_date", pickDate)
                .appendQueryParameter("pick_time", pickTime)
                .appendQueryParameter("drop_station", dropStation)
                .appendQueryParameter("drop_date", dropDate)
                .appendQueryParameter("drop_time", dropTime)
                .appendQueryParameter("token", token);
        sendObject(context, Request.Method.GET, builder.toString(), callback);
    }
}

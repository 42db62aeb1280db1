/*
 * Covers session-expiry handling, phone-number formatting, voice-text normalizing, the rent URL
 * and the splash screen's config callback. Instead of a real network, setUp builds a Volley
 * RequestQueue whose stub network records each URL and answers every request with the same JSON
 * array. It puts that queue into AppController's private volleyQueue field by reflection, so app
 * code sends its requests there, and tests poll the recorded URLs with requested(). AppConfig
 * fields that tests or the app change are saved in setUp and restored in tearDown.
 */
package ir.lanririx.lanririx.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.SplashActivity;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.session.SessionManager;
import ir.lanririx.lanririx.session.TokenManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Session expiry, phone numbers and host settings; requests go to a recording Volley network. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class JoinedRulesTest {
    private Context context;
    private RequestQueue queue;
    /**
     * Filled from Volley's network threads, so it is synchronized; requested() also locks it while
     * iterating.
     */
    private final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
    private String[] saved;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // NoCache makes every request reach the stub network, which answers every URL with the
        // same one-element array.
        queue = new RequestQueue(new NoCache(), request -> {
            urls.add(request.getUrl());
            return new NetworkResponse("[\"t2\"]".getBytes());
        });
        queue.start();
        // The private field is overwritten through reflection so app requests reach the stub
        // instead of a real network.
        Field field = AppController.class.getDeclaredField("volleyQueue");
        field.setAccessible(true);
        field.set(AppController.getInstance(), queue);
        saved = new String[]{AppConfig.apiScheme, AppConfig.websiteScheme, AppConfig.websiteHost, AppConfig.apiHost,
                AppConfig.staticHost, AppConfig.servicesPath, AppConfig.paymentsPath, AppConfig.hotelPath, AppConfig.rentHost};
    }

    @After
    public void tearDown() {
        // Cancels any request still queued before the dispatcher threads stop.
        queue.cancelAll(request -> true);
        queue.stop();
        AppConfig.apiScheme = saved[0];
        AppConfig.websiteScheme = saved[1];
        AppConfig.websiteHost = saved[2];
        AppConfig.apiHost = saved[3];
        AppConfig.staticHost = saved[4];
        AppConfig.servicesPath = saved[5];
        AppConfig.paymentsPath = saved[6];
        AppConfig.hotelPath = saved[7];
        AppConfig.rentHost = saved[8];
    }

    /**
     * Polls up to 200 times, 50 ms apart (about ten seconds), for a recorded URL containing part.
     * When idle is true it first runs pending main-looper tasks, for requests queued from there.
     */
    private boolean requested(String part, boolean idle) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (idle) shadowOf(Looper.getMainLooper()).idle();
            synchronized (urls) {
                for (String u : urls) if (u.contains(part)) return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private void logIn() {
        // Leaves a signed-in user with token t1, the state the expiry tests start from.
        new SessionManager(context).saveLogin("09121234567", "secret");
        context.getSharedPreferences("tockenpreferences", Context.MODE_PRIVATE).edit().putString("token", "t1").commit();
    }

    @Test
    public void sessionExpiredLogsOutSignedInUserAndAsksNewToken() throws Exception {
        logIn();
        AppUtils.handleSessionExpired(context, "[\"session expired\"]");

        assertFalse(new SessionManager(context).isLoggedIn());
        assertFalse(new TokenManager(context).hasToken());
        assertEquals(context.getString(R.string.you_are_logged_out), ShadowToast.getTextOfLatestToast());
        // Expiry then triggers a request to the token generator service.
        assertTrue(requested("/mywebservices/tokenGenerator?", true));
    }

    @Test
    public void sessionExpiredWhenSignedOutOnlyAsksNewToken() throws Exception {
        AppUtils.handleSessionExpired(context, "[\"session expired\"]");

        // A signed-out user is not told anything, but a new token is still requested.
        assertNull(ShadowToast.getLatestToast());
        assertTrue(requested("/mywebservices/tokenGenerator?", true));
    }

    @Test
    public void otherAnswersChangeNothing() throws Exception {
        logIn();
        AppUtils.handleSessionExpired(context, "{\"status\":\"ok\"}");

        assertTrue(new SessionManager(context).isLoggedIn());
        assertEquals("t1", new TokenManager(context).getToken());
        assertNull(ShadowToast.getLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // Gives any request queued by the call time to be recorded, so the empty list shows none
        // was made.
        Thread.sleep(300);
        assertTrue(urls.isEmpty());
    }

    @Test
    public void phoneNumbersGetCountryCode() {
        // A leading 0, 98, 00 or a formatted + number all end as +, the country code, a space and
        // the digits: 00447911123456 becomes +44 7911123456.
        assertEquals("+98 9121234567", AppUtils.formatPhoneNumber(context, "09121234567"));
        assertEquals("+98 9121234567", AppUtils.formatPhoneNumber(context, "989121234567"));
        assertEquals("+44 7911123456", AppUtils.formatPhoneNumber(context, "00447911123456"));
        assertEquals("+1 6505551234", AppUtils.formatPhoneNumber(context, "+1 (650) 555-1234"));

        // A number without a prefix takes its country code from the network country, set here to
        // ir.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("ir");
        assertEquals("+98 9121234567", AppUtils.formatPhoneNumber(context, "9121234567"));
    }

    @Test
    public void spokenOrdinalsAndCityNamesAreNormalized() {
        assertEquals("31 بهمن", AppUtils.trimVoiceText(context, "سی و یکم بهمن"));
        assertEquals("از تهران به دبی", AppUtils.trimVoiceText(context, "از طهران به دوبی"));
        assertEquals("همدان", AppUtils.trimVoiceText(context, "همدون"));
    }

    @Test
    public void rentHostIsASetting() {
        assertEquals("http://www.rentals.example/rentapi/stations", AppUtils.buildRentUrl("stations"));
        AppConfig.rentHost = "127.0.0.1";
        // Changing AppConfig.rentHost changes the built URL straight away.
        assertEquals("http://127.0.0.1/rentapi/stations", AppUtils.buildRentUrl("stations"));
    }

    @Test
    public void configAnswerWithoutKeysKeepsDefaults() throws Exception {
        // get() without create() gives the activity object without running its lifecycle.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).get();
        // createConfigCallback is private, so it is reached by reflection.
        Method create = SplashActivity.class.getDeclaredMethod("createConfigCallback");
        create.setAccessible(true);
        Object callback = create.invoke(activity);
        Method onSuccess = null;
        // Walks the callback's class and its superclasses for the one-argument onSuccess taking a
        // JSONObject, since the callback's type is not visible here.
        for (Class<?> c = callback.getClass(); c != null && onSuccess == null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals("onSuccess") && m.getParameterTypes().length == 1
                        && m.getParameterTypes()[0] == JSONObject.class) onSuccess = m;
        onSuccess.setAccessible(true);

        // The answer carries only a site scheme and an api scheme; every other field must keep its
        // default.
        onSuccess.invoke(callback, new JSONObject("{\"scheme\":\"http\",\"api\":{\"scheme\":\"https\"}}"));

        assertEquals("http", AppConfig.websiteScheme);
        assertEquals("www.booking-site.example", AppConfig.websiteHost);
        assertEquals("mywebservices", AppConfig.servicesPath);
        assertEquals("sttc.booking-site.example", AppConfig.staticHost);
        assertEquals("https", AppConfig.apiScheme);
        assertEquals("api.booking-site.example", AppConfig.apiHost);
        assertEquals("hotel", AppConfig.hotelPath);
        assertEquals("payments", AppConfig.paymentsPath);
        // The cities list is then asked for under the kept host and directory.
        assertTrue(requested("http://www.booking-site.example/" + activity.getString(R.string.api_language)
                + "/mywebservices/keyCities?", false));
    }
}

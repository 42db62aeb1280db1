/*
 * Drives MyFirebaseMessagingService with intents shaped like the messaging library's delivery,
 * then inspects what NotificationManager holds: texts, colours in the custom layouts, the channel
 * and the intent a click starts. setUp starts AppHarness's server, clears the FirebaseApp
 * instances and reinstalls the providers; tearDown stops the server. deliver() clears earlier
 * notifications first, so each check sees the first notification the latest message posted, or
 * null if it posted none.
 */
package ir.lanririx.lanririx.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.SplashActivity;
import ir.lanririx.lanririx.activities.support.SupportDetailActivity;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.session.SessionManager;
import ir.lanririx.lanririx.session.TokenManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message delivered to the messaging service becomes the app's notification. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        FirebaseApp.clearInstancesForTest(); // a new process: the system creates the providers first
        AppHarness.installProviders();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /** Hands the service a data message the way Firebase's receiver does, and returns what it posted. */
    private Notification deliver(String... keysAndValues) {
        // Cleared first so get(0) below can only come from this message.
        notifications.cancelAll();
        // A fresh service instance for each delivery.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Intent fcm = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "/topics/GooglePlay").putExtra("google.message_id", "0:" + System.nanoTime()); // ids seen before are dropped
        // Pairs are added as string extras; a trailing key without a value is ignored.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) fcm.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        service.handleIntent(fcm);
        // Gives the service's background work time to post before the manager is read.
        AppHarness.settle(100);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(0);
    }

    private static Intent clickIntent(Notification n) {
        // The saved intent is the one the notification's PendingIntent would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private View applied(android.widget.RemoteViews views) {
        // Inflates the RemoteViews into a throwaway parent so their TextViews can be read.
        return views.apply(app, new FrameLayout(app));
    }

    private static TextView text(View root, int id) {
        return root.findViewById(id);
    }

    @Test
    public void messageWithPictureIsBroadcastAndPostedWithItsTextsAndOpensTheApp() throws Exception {
        List<String> broadcast = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("pushNotification"));

        // An image_url on the static host makes this the picture form of the notification.
        Notification n = deliver("title", "تخفیف ویژه", "body", "پرواز کیش با ۲۰٪ تخفیف",
                "image_url", "http://" + AppConfig.staticHost + "/Cities/KIH.png");

        assertEquals(1, broadcast.size());
        assertEquals("پرواز کیش با ۲۰٪ تخفیف", broadcast.get(0));
        assertNotNull(n);
        assertNotNull(shadowOf(notifications).getNotification(101)); // the picture post
        // The notification uses the default channel, and that channel has been created on the
        // manager.
        assertEquals("default", n.getChannelId());
        assertNotNull(notifications.getNotificationChannel("default"));
        assertEquals("تخفیف ویژه", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("پرواز کیش با ۲۰٪ تخفیف", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        View big = applied(n.bigContentView);
        assertEquals("تخفیف ویژه", text(big, R.id.tv_title).getText().toString());
        assertEquals("پرواز کیش با ۲۰٪ تخفیف", text(big, R.id.tv_message).getText().toString());
        // With no click_action, a click opens SplashActivity.
        assertEquals(SplashActivity.class.getName(), clickIntent(n).getComponent().getClassName());
    }

    @Test
    public void titleAndMessageColoursAreParsedIntoBothLayouts() {
        // One colour comes as #RRGGBB and one as a name; both must apply in the collapsed and the
        // expanded layout.
        Notification n = deliver("title", "t", "body", "b", "title_color", "#FF0000", "message_color", "blue");
        assertNotNull(shadowOf(notifications).getNotification(100)); // text only
        for (View layout : new View[] {applied(n.contentView), applied(n.bigContentView)}) {
            assertEquals(Color.RED, text(layout, R.id.tv_title).getCurrentTextColor());
            assertEquals(Color.BLUE, text(layout, R.id.tv_message).getCurrentTextColor());
        }
        // A message without a body posts nothing.
        assertNull(deliver("title", "no body"));
        // a title colour alone still posts, with the title coloured
        n = deliver("title", "t", "body", "b", "title_color", "#FF0000");
        assertEquals(Color.RED, text(applied(n.contentView), R.id.tv_title).getCurrentTextColor());
    }

    private void install(String packageName) {
        // Registers an installed package so store targets can be resolved.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Labels each assertion with the click action. String.valueOf turns absent data into the text
     * null, so a missing URI can be compared too.
     */
    private void assertTarget(String clickAction, String extra, String action, String data, String targetPackage) {
        Intent target = clickIntent(deliver("title", "t", "body", "b", "click_action", clickAction, "extra", extra));
        assertEquals(clickAction, action, target.getAction());
        assertEquals(clickAction, data, String.valueOf(target.getData()));
        assertEquals(clickAction, targetPackage, target.getPackage());
    }

    @Test
    public void eachClickActionOpensItsTarget() {
        // All five store packages are installed first, since a store target is posted only when
        // its package is present.
        for (String store : new String[] {"com.farsitel.bazaar", "ir.mservices.market", "com.android.vending",
                "net.jhoobin.jhub", "net.jhoobin.jhub.charkhune"}) install(store);
        // Actions without an extra use the app's own package id.
        String view = Intent.ACTION_VIEW, edit = Intent.ACTION_EDIT, own = "ir.lanririx.lanririx";
        assertTarget("OPEN.CAFEBAZAAR.LANRIRIX.COMMENTS", null, edit, "bazaar://details?id=" + own, "com.farsitel.bazaar");
        assertTarget("OPEN.APP.IN.MYKET", "com.x", view, "myket://details?id=com.x", "ir.mservices.market");
        assertTarget("OPEN.APP.IN.CAFEBAZAAR", "com.x", view, "bazaar://details?id=com.x", "com.farsitel.bazaar");
        assertTarget("OPEN.MYKET.APP.COMMENTS", "com.x", view, "myket://comment?id=com.x", "ir.mservices.market");
        assertTarget("OPEN.CAFEBAZAAR.APP.COMMENTS", "com.x", edit, "bazaar://details?id=com.x", "com.farsitel.bazaar");
        assertTarget("OPEN.APP.IN.GOOGLEPLAY", "com.x", view, "market://details?id=com.x", "com.android.vending");
        assertTarget("OPEN.APP.IN.PARSHUB", "com.x", view, "jhoobin://search?q=com.x", "net.jhoobin.jhub");
        assertTarget("OPEN.APP.IN.CHARKHONEH", "com.x", view, "jhoobin://search?q=com.x", "net.jhoobin.jhub.charkhune");
        assertTarget("OPEN.LANRIRIX.IN.MYKET", null, view, "myket://details?id=" + own, "ir.mservices.market");
        assertTarget("OPEN.LANRIRIX.IN.CAFEBAZAAR", null, view, "bazaar://details?id=" + own, "com.farsitel.bazaar");
        assertTarget("OPEN.LANRIRIX.IN.GOOGLEPLAY", null, view, "market://details?id=" + own, "com.android.vending");
        assertTarget("OPEN.LANRIRIX.IN.PARSHUB", null, view, "jhoobin://search?q=" + own, "net.jhoobin.jhub");
        assertTarget("OPEN.LANRIRIX.IN.CHARKHONEH", null, view, "jhoobin://search?q=" + own, "net.jhoobin.jhub.charkhune");
        assertTarget("OPEN.MYKET.LANRIRIX.COMMENTS", null, view, "myket://comment?id=" + own, "ir.mservices.market");
        // the first installed market of the list wins
        String markets = "{\"app_package_name\":\"com.x\",\"markets\":[{\"package_name\":\"ir.not.installed\",\"url\":\"none://\"},"
                + "{\"package_name\":\"ir.mservices.market\",\"url\":\"myket://details?id=\"},"
                + "{\"package_name\":\"com.farsitel.bazaar\",\"url\":\"bazaar://details?id=\"}]}";
        // Markets are tried in list order. The first entry's package is not installed, so the
        // second entry's url followed by com.x is opened, in that entry's package.
        assertTarget("OPEN.APP.IN.MARKET.BASED.ON.PRIORITY", markets, view, "myket://details?id=com.x", "ir.mservices.market");
        assertTarget("OPEN.APP.IN.MARKET.COMMENTING.BASED.ON.PRIORITY", markets, edit, "myket://details?id=com.x", "ir.mservices.market");
        assertTarget("OPEN.URL", "example.com/offers", view, "http://example.com/offers", null);

        // The support-detail action opens SplashActivity for a guest, and SupportDetailActivity
        // with the id extra once a user is signed in.
        Intent guest = clickIntent(deliver("body", "b", "click_action", "OPEN.SUPPORT.DETAIL.ACTIVITY", "extra", "42"));
        assertEquals(SplashActivity.class.getName(), guest.getComponent().getClassName());
        new SessionManager(app).saveLogin("09121234567", "secret");
        Intent member = clickIntent(deliver("body", "b", "click_action", "OPEN.SUPPORT.DETAIL.ACTIVITY", "extra", "42"));
        assertEquals(SupportDetailActivity.class.getName(), member.getComponent().getClassName());
        assertEquals("42", member.getStringExtra("id"));
        // An unknown action falls back to SplashActivity.
        Intent unknown = clickIntent(deliver("body", "b", "click_action", "SOMETHING.ELSE"));
        assertEquals(SplashActivity.class.getName(), unknown.getComponent().getClassName());
    }

    @Test
    public void storeThatIsNotInstalledPostsNothing() {
        // The action's store package is not installed in this test, so nothing is posted.
        assertNull(deliver("title", "t", "body", "b", "click_action", "OPEN.APP.IN.MYKET", "extra", "com.x"));
    }

    @Test
    public void newTokenIsSentWithTheNextDeviceTokenRequest() throws Exception {
        // pendingText is static app state, put back in finally so later tests see it as it was.
        String before = AppUtils.pendingText;
        try {
            // The new push token is only kept here; the launched app sends it with its next
            // device-token request.
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");
            AppHarness.launch();
            TokenManager tokens = new TokenManager(app);
            AppHarness.waitUntil("device token", 10000, tokens::hasToken);
            // The test server maps the device token it issued back to the push token sent with
            // that request.
            assertEquals("fcm-token-1", AppHarness.server.pushToken(tokens.getToken()));
        } finally {
            AppUtils.pendingText = before;
        }
    }
}

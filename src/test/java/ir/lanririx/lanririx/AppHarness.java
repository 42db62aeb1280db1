package ir.lanririx.lanririx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import ir.lanririx.lanririx.activities.SplashActivity;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.model.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Plays the host's part for the tests and the start runner: starts the server stand-in on port 80
 * of a loopback address and points AppConfig's hosts at it, launches SplashActivity as the launcher
 * does, runs the main looper, and starts each activity the app asks for. The app does the rest.
 */
public final class AppHarness {

    public static StubServer server;
    public static String host;

    private AppHarness() {
    }

    private static String[] saved;

    public static StubServer startServer() throws IOException {
        // Saved before anything changes, so stopServer can restore the real schemes and hosts for
        // later runs.
        saved = new String[] {AppConfig.websiteScheme, AppConfig.apiScheme, AppConfig.websiteHost,
                AppConfig.apiHost, AppConfig.staticHost, AppConfig.rentHost};
        Random random = new Random();
        for (int attempt = 0; ; attempt++) {
            // Every 127.x.y.z address is loopback, so a random one lets port 80 be bound even
            // while another run holds it on a different address.
            host = "127." + (1 + random.nextInt(250)) + "." + random.nextInt(250) + "." + (1 + random.nextInt(250));
            try {
                server = new StubServer(host, 80);
                break;
            } catch (BindException e) {
                // Allows 22 tries in total, counting attempts 0 to 21, and then rethrows the last
                // BindException. Any other IOException propagates at once.
                if (attempt > 20) throw e;
            }
        }
        AppConfig.websiteScheme = AppConfig.apiScheme = "http";
        AppConfig.websiteHost = AppConfig.apiHost = AppConfig.staticHost = AppConfig.rentHost = host;
        return server;
    }

    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
        // Requires startServer to have run first, otherwise saved is null.
        AppConfig.websiteScheme = saved[0];
        AppConfig.apiScheme = saved[1];
        AppConfig.websiteHost = saved[2];
        AppConfig.apiHost = saved[3];
        AppConfig.staticHost = saved[4];
        AppConfig.rentHost = saved[5];
    }

    /** Runs the main looper, with its clock, until the condition holds; fails after the timeout. */
    public static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // Advances the looper clock 100 ms per turn so delayed messages run. The short sleep
            // gives the server and network threads real time to respond.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper, with its clock, for the given real time. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The timeout is a minute beyond the wanted time, so the wait itself does not time out
        // under load.
        waitUntil("time to pass", ms + 60000, () -> System.currentTimeMillis() >= end);
    }

    /** Waits until the app starts an activity of the given class and returns its intent. */
    public static Intent nextStarted(Class<? extends Activity> type, long timeoutMs) {
        Intent[] found = new Intent[1];
        waitUntil(type.getSimpleName() + " to start", timeoutMs, () -> {
            Intent next;
            // Drains started intents until one matches. Intents for other classes are consumed and
            // cannot be found later.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits until the app starts an activity of the given class, and creates and resumes it. */
    public static <T extends Activity> T follow(Class<T> type) {
        // Allows up to 20 s. setup creates, starts and resumes the activity.
        return Robolectric.buildActivity(type, nextStarted(type, 20000)).setup().get();
    }

    /** Creates the content providers the manifest declares, as the system does when the app starts. */
    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            // Provider class names come from the manifest, and a class that cannot be loaded fails
            // the launch.
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create();
        }
    }

    public static SplashActivity launch() throws Exception {
        FirebaseApp.clearInstancesForTest(); // a new process has no Firebase app yet
        installProviders();
        // Uses the action and category a launcher sends, so the activity receives the same intent.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /** From the launcher to the main screen. */
    public static TabActivity start() throws Exception {
        launch();
        return follow(TabActivity.class);
    }
}

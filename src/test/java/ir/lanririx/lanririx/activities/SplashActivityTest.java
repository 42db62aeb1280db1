/*
 * Each test gets a fresh local server. The tests cover the first start saving a token and the city
 * cache, the news dialog showing once per news id, a required update stopping at its dialog, and
 * the version comparison.
 */
package ir.lanririx.lanririx.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import androidx.fragment.app.Fragment;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.dialogs.ReserveAirplaneDialog;
import ir.lanririx.lanririx.session.TokenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    @Test
    public void startReachesTabsWithTokenStoredAndCitiesCached() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TabActivity tabs = AppHarness.start();
        assertTrue(new TokenManager(app).hasToken());
        // The save time stays 0 when the city list was never stored, so any positive value shows
        // that caching took place.
        assertTrue(app.getSharedPreferences("key_cities_full", Context.MODE_PRIVATE).getLong("lastSaveTime", 0) > 0);
        // The news dialog can appear after the tabs screen is already up, so the test waits for it
        // instead of checking once.
        AppHarness.waitUntil("news dialog", 10000, () -> tabs.getSupportFragmentManager().findFragmentByTag("news_dialog") != null);
    }

    @Test
    public void newsShowsOncePerNewsId() throws Exception {
        TabActivity first = AppHarness.start();
        AppHarness.waitUntil("news dialog", 10000, () -> first.getSupportFragmentManager().findFragmentByTag("news_dialog") != null);
        // A second launch in the same test keeps the stored preferences, so the news id shown by
        // the first launch is already recorded.
        TabActivity second = AppHarness.start();
        // Gives the dialog three seconds to appear before the test asserts that it is absent.
        AppHarness.settle(3000);
        Fragment again = second.getSupportFragmentManager().findFragmentByTag("news_dialog");
        assertNull(again);
    }

    @Test
    public void requiredUpdateShowsTheUpdateDialogAndStops() throws Exception {
        // The server reports version 99.0.0 with the second argument set, which this test treats
        // as a required update.
        AppHarness.server.setAppVersion("99.0.0", true);
        // Both storage permissions are granted before launch, so the app finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = AppHarness.launch();
        AppHarness.waitUntil("update dialog", 15000, () -> splash.getSupportFragmentManager().findFragmentByTag("Dialog1") != null);
        assertTrue(splash.getSupportFragmentManager().findFragmentByTag("Dialog1") instanceof ReserveAirplaneDialog);
        AppHarness.settle(2000);
        // When no activity has started after two more seconds, the app has stayed on the splash
        // screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void compareVersionsComparesLevelByLevelThenByLength() {
        // Levels are compared as numbers: 10 beats 9 at the second level, and 2 is less than 10.
        // When all shared levels are equal, the shorter version counts as smaller, so 1.0 is less
        // than 1.0.0.
        assertEquals(1, SplashActivity.compareVersions("1.10.0", "1.9.5"));
        assertEquals(-1, SplashActivity.compareVersions("1.0", "1.0.0"));
        assertEquals(0, SplashActivity.compareVersions("2.3.1", "2.3.1"));
        assertEquals(-1, SplashActivity.compareVersions("2.3.1", "10.0"));
    }
}

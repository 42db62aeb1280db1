/*
 * Each test starts the server and the whole app, taps one drawer item by its position through
 * DrawerSteps, and checks the view intent the app starts next.
 */
package ir.lanririx.lanririx.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.fragments.menu.DrawerSteps;
import ir.lanririx.lanririx.helper.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer's Telegram and Instagram items open their pages. */
@RunWith(RobolectricTestRunner.class)
public class SocialLinksTest {

    private TabActivity tabs;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        tabs = AppHarness.start();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
        // The flag is static, so it is cleared here to keep it from carrying into the next test in
        // the same process.
        AppUtils.flag = false;
    }

    /**
     * Takes the oldest activity intent the app has started that no call has taken yet, and returns
     * null when there is none.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void telegramOpensTheChannelOnTheWebWithoutTheApp() {
        // Position 8 is the channel entry and position 9 the page entry. Reordering the drawer
        // breaks these tests.
        DrawerSteps.tapItem(tabs, 8);
        Intent view = next();
        // A VIEW action hands the link to whatever handles it, which here is the web page because
        // the messenger app is not installed.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://t.me/s/lanririx", view.getDataString());
    }

    @Test
    public void telegramOpensTheChannelInTheAppWhenInstalled() {
        // A package with this name is registered with the package manager shadow, so the app finds
        // the messenger installed and builds its own scheme link instead of the web one.
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        telegram.applicationInfo = new ApplicationInfo();
        telegram.applicationInfo.packageName = telegram.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(telegram);
        DrawerSteps.tapItem(tabs, 8);
        assertEquals("tg://resolve?domain=lanririx", next().getDataString());
    }

    @Test
    public void instagramOpensThePage() {
        DrawerSteps.tapItem(tabs, 9);
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.instagram.com/lanririx", view.getDataString());
    }
}

/*
 * Checks TabActivity's back handling at a tab root against the EXIT_DIALOG shared preferences that
 * AppUtils.updateExitDialogPrefs writes. Before each test the local test server and a TabActivity
 * are started through AppHarness, and a SecurityManager is installed whose checkExit counts and
 * refuses System.exit, so an exit becomes a number the test can read. back() presses back, lets
 * the app settle, and returns the ExitDialog fragment if one was added. The tests cover back
 * without a booking, the dialog shown once after a booking, the dialog repeating after a second
 * unrated booking, and the "not satisfied" path that leads to a support e-mail.
 */
package ir.lanririx.lanririx.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.helper.AppUtils;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Back at a tab root asks for a rating after a booking armed it, otherwise for a second tap. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private TabActivity tabs;
    /**
     * Count of refused System.exit calls; JUnit builds a new instance for each test, so it starts
     * at zero every time.
     */
    private int exits;

    /** The app ends its process with System.exit; the test keeps its JVM and counts the calls. */
    private final SecurityManager noExit = new SecurityManager() {
        // The permission checks are empty so that installing this manager blocks nothing but
        // exits, including the later reset to null.
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Counted before throwing, so the call is recorded even though it never returns
            // normally.
            exits++;
            throw new SecurityException("exit " + status);
        }
    };

    @Before
    @SuppressWarnings("removal")
    public void setUp() throws Exception {
        AppHarness.startServer();
        tabs = AppHarness.start();
        // Installed only after the activity is running, so startup is not affected by the exit
        // check.
        System.setSecurityManager(noExit);
    }

    @After
    @SuppressWarnings("removal")
    public void tearDown() {
        // Removed so that later tests in the same JVM run without the exit check.
        System.setSecurityManager(null);
        AppHarness.stopServer();
    }

    private SharedPreferences flags() {
        // The file holds the "notDisplayed" and "notCommented" flags that the assertions read.
        return app.getSharedPreferences("EXIT_DIALOG", Context.MODE_PRIVATE);
    }

    private ExitDialog back() {
        tabs.onBackPressed();
        AppHarness.settle(200);
        // Null when the back press showed no dialog and took the toast path instead.
        return (ExitDialog) tabs.getSupportFragmentManager().findFragmentByTag("ExitDialog");
    }

    @Test
    public void withoutABookingBackAsksForASecondTapThenExits() {
        assertNull(back());
        assertEquals(app.getString(R.string.click_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertEquals(0, exits);
        // The second press within the toast's prompt is the one that finishes the activity and
        // calls System.exit.
        tabs.onBackPressed();
        assertEquals(1, exits);
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void aBookingShowsTheDialogOnceWhileNotYetShown() {
        AppUtils.updateExitDialogPrefs(app); // as a successful booking does
        ExitDialog dialog = back();
        assertNotNull(dialog);
        // The default of true makes this fail if the key was never written; showing the dialog
        // must set it to false.
        assertFalse(flags().getBoolean("notDisplayed", true));
        dialog.dismiss();
        AppHarness.settle(200);
        // With "notDisplayed" now false and no new booking, back falls through to the toast.
        assertNull(back());
        assertEquals(app.getString(R.string.click_again_to_exit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterTheNextBookingItAsksUntilTheUserRates() {
        AppUtils.updateExitDialogPrefs(app);
        back().dismiss();
        AppHarness.settle(200);
        AppUtils.updateExitDialogPrefs(app); // a second booking, still not rated
        // The default of false makes this fail unless the second booking wrote the flag.
        assertTrue(flags().getBoolean("notCommented", false));
        back().dismiss();
        AppHarness.settle(200);
        // A third press still shows the dialog because the user has not rated yet.
        ExitDialog dialog = back();
        assertNotNull(dialog);

        PackageInfo myket = new PackageInfo();
        myket.packageName = "ir.mservices.market";
        myket.applicationInfo = new ApplicationInfo();
        myket.applicationInfo.packageName = myket.packageName;
        // The package is registered as installed so the rating button can target it; the Intent's
        // package and comment URI are then checked.
        shadowOf(app.getPackageManager()).installPackage(myket);
        dialog.getView().findViewById(R.id.btn_yes).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("myket://comment?id=ir.lanririx.lanririx", store.getDataString());
        assertEquals("ir.mservices.market", store.getPackage());
        // Rating clears "notCommented" and then exits once, which the counter shows.
        assertFalse(flags().getBoolean("notCommented", true));
        assertEquals(1, exits);
    }

    @Test
    public void notSatisfiedOffersAnEmailToSupport() {
        AppUtils.updateExitDialogPrefs(app);
        ExitDialog dialog = back();
        dialog.getView().findViewById(R.id.btn_no).performClick();
        // Choosing "no" swaps the rating button for the send button.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.btn_yes).getVisibility());
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.btn_send).getVisibility());
        dialog.getView().findViewById(R.id.btn_send).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The started Intent is a chooser, and the ACTION_SEND mail Intent sits inside its
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.mail_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(tabs.isFinishing());
    }
}

/*
 * Logs a seeded member in through the drawer before each test, then works on the profile screen
 * opened from the drawer header. The setUp order matters: the server must run before addMember,
 * the country is set before the app starts, and logIn needs the started TabActivity. Tests wait on
 * observable results, such as view text, the latest toast, the session store or the activity
 * finishing, rather than on fixed sleeps. tearDown stops the server and resets AppUtils.flag.
 */
package ir.lanririx.lanririx.activities.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.fragments.menu.ChangePasswordDialog;
import ir.lanririx.lanririx.fragments.menu.DrawerSteps;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.session.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The drawer header opens the profile; change the password; log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    private static final String MOBILE = "09121234567";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The id the harness server returns for the seeded member; setCredit is keyed by it.
     */
    private String memberId;
    private TabActivity tabs;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        DrawerSteps.country("ir");
        memberId = AppHarness.server.addMember(MOBILE, "secret1", "Ali", "Rezaei");
        tabs = AppHarness.start();
        DrawerSteps.logIn(tabs, MOBILE, "secret1");
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
        AppUtils.flag = false;
    }

    /**
     * Taps the header image, follows the launched ProfileActivity, and waits until the mobile
     * field is filled, which marks the profile data as loaded.
     */
    private ProfileActivity openProfile() {
        DrawerSteps.tapHeader(tabs, R.id.iv_header);
        ProfileActivity profile = AppHarness.follow(ProfileActivity.class);
        AppHarness.waitUntil("profile", 10000, () -> text(profile, R.id.tv_mobile).length() > 0);
        return profile;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheAccountAndCredit() {
        // Set before the profile opens so that the loaded screen carries it; 25000 is expected
        // grouped with a comma as "25,000", followed by the toman label.
        AppHarness.server.setCredit(memberId, 25000);
        ProfileActivity profile = openProfile();
        assertEquals(MOBILE, text(profile, R.id.tv_mobile));
        // The member was added without an email, so the placeholder text is expected.
        assertEquals(app.getString(R.string.email_doesnt_exist), text(profile, R.id.tv_email));
        assertEquals(app.getString(R.string.accpunt_personal) + " / " + app.getString(R.string.account_non_free),
                text(profile, R.id.tv_account));
        assertEquals(app.getString(R.string.zero_link), text(profile, R.id.tv_basket));
        assertEquals("Ali Rezaei", text(profile, R.id.tv_name));
        assertEquals("25,000 " + app.getString(R.string.profile_toman), text(profile, R.id.tv_charge_amount));
    }

    @Test
    public void changeThePassword() {
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.btn_change_password).performClick();
        // Lets the dialog's fragment commit so it can be found by its tag.
        AppHarness.settle(200);
        ChangePasswordDialog dialog = (ChangePasswordDialog) profile.getSupportFragmentManager()
                .findFragmentByTag("change_password_dialog");
        ((EditText) dialog.getView().findViewById(R.id.et_new_password)).setText("newpass1");
        dialog.getView().findViewById(R.id.btn_change).performClick();
        // Success shows only through the latest toast; after it the dialog must remove itself from
        // the fragment manager.
        AppHarness.waitUntil("changed", 10000, () -> app.getString(R.string.password_is_changed).equals(ShadowToast.getTextOfLatestToast()));
        AppHarness.waitUntil("dialog closed", 5000, () -> profile.getSupportFragmentManager().findFragmentByTag("change_password_dialog") == null);
    }

    @Test
    public void changePasswordRejectsAShortOne() {
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.btn_change_password).performClick();
        AppHarness.settle(200);
        ChangePasswordDialog dialog = (ChangePasswordDialog) profile.getSupportFragmentManager()
                .findFragmentByTag("change_password_dialog");
        EditText password = dialog.getView().findViewById(R.id.et_new_password);
        // Three characters are rejected at once with an error on the field, so no wait is needed,
        // and the change button stays enabled for another try.
        password.setText("abc");
        dialog.getView().findViewById(R.id.btn_change).performClick();
        assertEquals(app.getString(R.string.recovery_pass_error_pass_short), String.valueOf(password.getError()));
        assertTrue(dialog.getView().findViewById(R.id.btn_change).isEnabled());
    }

    @Test
    public void logOutClearsTheSession() {
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.btn_logout).performClick();
        AppHarness.waitUntil("logged out", 10000, () -> !AppUtils.isLoggedIn(app));
        // Besides the logged-in check, the stored user id must be gone and the screen must finish.
        assertNull(new SessionManager(app).getUserDetails().get("id"));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void logOutClearsTheSessionEvenWhenTheServerFails() {
        ProfileActivity profile = openProfile();
        AppConfig.websiteHost = "127.0.0.2"; // nothing answers there; stopServer restores the host
        // Logging out must still clear the stored login even though the server call fails; the
        // wait below is doubled to leave time for the failed connection.
        profile.findViewById(R.id.btn_logout).performClick();
        AppHarness.waitUntil("logged out", 20000, () -> !AppUtils.isLoggedIn(app));
        assertNull(new SessionManager(app).getLoginDetails().get("password"));
        assertTrue(profile.isFinishing());
    }
}

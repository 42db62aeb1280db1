/*
 * Robolectric tests run the drawer's account flows against the AppHarness fake server: password
 * and SMS-code login, registration with mobile confirmation, password recovery, a login-gated
 * item, and an expired session. Each test seeds members on the server, starts TabActivity, and
 * fills the dialogs that DrawerSteps finds by tag. It then checks the saved session through
 * SessionManager, AppUtils and TokenManager, or the server's records. setUp starts the server and
 * sets the country to "ir". tearDown stops the server and clears static state in AppUtils and
 * LoginFragment, since static state outlives a test.
 */
package ir.lanririx.lanririx.fragments.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.activities.menu.ChargeActivity;
import ir.lanririx.lanririx.activities.support.SupportListActivity;
import ir.lanririx.lanririx.dialogs.RecoveryPassInfoDialog;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.session.SessionManager;
import ir.lanririx.lanririx.session.TokenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Log in, register and confirm the mobile, recover a password; all from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Shared mobile number, in Iranian 09… form to suit the "ir" country set in setUp.
     */
    static final String MOBILE = "09121234567";
    /**
     * Application context, used to read the stored session and preferences and to resolve expected
     * message strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        // The default country for every test; the recovery test switches it to "de" before
        // starting the app.
        DrawerSteps.country("ir");
    }

    @After
    public void tearDown() throws Exception {
        AppHarness.stopServer();
        // AppUtils.flag is static, so it is reset here to keep one test's value from carrying into
        // the next.
        AppUtils.flag = false;
        // Both fields are static, so reflection sets them with a null target; leaving them set
        // would replay a login-gated action in later tests.
        for (String name : new String[] {"callback", "callbackClass"}) { // set by a login-gated drawer item
            java.lang.reflect.Field f = LoginFragment.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * Both helpers expect the fragment's view to exist and to contain the id; otherwise the cast
     * or lookup throws.
     */
    static void type(Fragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    static void tap(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
    }

    @Test
    public void logInWithPasswordSavesTheSession() throws Exception {
        String id = AppHarness.server.addMember(MOBILE, "secret1", "Ali", "Rezaei");
        // Seeds a credit of 50000 for the member created just above.
        AppHarness.server.setCredit(id, 50000);
        // the member bought the one-month package (30 links) on another device
        new java.net.URL("http://" + AppHarness.host + "/fa/mywebservices/basketActive?id=1&member_id=" + id
                + "&token=" + AppHarness.server.newToken()).openStream().close();
        TabActivity tabs = AppHarness.start();
        DrawerSteps.logIn(tabs, MOBILE, "secret1");
        assertFalse(AppHarness.server.urlsHold("secret1")); // sent in the body, kept out of URL logs
        SessionManager session = new SessionManager(app);
        assertEquals(MOBILE, session.getLoginDetails().get("mobile"));
        assertEquals("secret1", session.getLoginDetails().get("password"));
        assertEquals(id, session.getUserDetails().get("id"));
        assertEquals("Ali", session.getUserDetails().get("fname"));
        assertEquals("Rezaei", session.getUserDetails().get("lname"));
        // "tag" is the login dialog's tag, so the dialog has closed once no fragment holds that
        // tag.
        AppHarness.waitUntil("login dialog closed", 5000, () -> tabs.getSupportFragmentManager().findFragmentByTag("tag") == null);
        android.content.SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(app);
        // basket_status is written only after login, so the wait ends once the usage data has been
        // saved. The one-month package then shows as enabled with 30 usable links.
        AppHarness.waitUntil("usages", 10000, () -> prefs.contains("basket_status"));
        assertEquals("enable", prefs.getString("basket_status", null));
        assertEquals(30, prefs.getInt("usable_links", 0));
        View header = DrawerSteps.drawer(tabs);
        assertEquals("Ali Rezaei", ((TextView) header.findViewById(R.id.nav_header_fullname)).getText().toString());
        // Once logged in, the header shows the full name and hides the login button.
        assertEquals(View.GONE, header.findViewById(R.id.btn_login).getVisibility());
    }

    @Test
    public void logInWithTheSmsCodeSubmitsItselfAtFiveDigits() throws Exception {
        String id = AppHarness.server.addMember(MOBILE, "secret1", "Ali", "Rezaei");
        TabActivity tabs = AppHarness.start();
        DrawerSteps.tapHeader(tabs, R.id.btn_login);
        LoginFragment login = DrawerSteps.dialog(tabs, "tag", LoginFragment.class);
        type(login, R.id.et_mobile, MOBILE);
        // Switching the login mode makes the server issue an SMS code for this mobile, which the
        // test polls for.
        tap(login, R.id.tv_login_mode);
        AppHarness.waitUntil("sms code", 10000, () -> AppHarness.server.smsCode(MOBILE) != null);
        // No login button is tapped: typing the code alone must log in, and the user id must match
        // the seeded member.
        type(login, R.id.et_password, AppHarness.server.smsCode(MOBILE));
        AppHarness.waitUntil("login", 10000, () -> AppUtils.isLoggedIn(app));
        assertEquals(id, AppUtils.getUserId(app));
    }

    @Test
    public void wrongPasswordShowsTheMessageAndKeepsTheGuest() throws Exception {
        AppHarness.server.addMember(MOBILE, "secret1", "Ali", "Rezaei");
        TabActivity tabs = AppHarness.start();
        DrawerSteps.tapHeader(tabs, R.id.btn_login);
        LoginFragment login = DrawerSteps.dialog(tabs, "tag", LoginFragment.class);
        type(login, R.id.et_mobile, MOBILE);
        type(login, R.id.et_password, "wrong1");
        tap(login, R.id.btn_login);
        TextView message = login.getView().findViewById(R.id.tv_message);
        AppHarness.waitUntil("message", 10000, () -> message.getVisibility() == View.VISIBLE);
        // A wrong password shows the server's wrong-user-or-password text in the dialog's message
        // view.
        assertEquals(app.getString(R.string.wrong_user_or_pass), message.getText().toString());
        assertFalse(AppUtils.isLoggedIn(app));
    }

    @Test
    public void loginRejectsAnEmptyMobile() throws Exception {
        TabActivity tabs = AppHarness.start();
        DrawerSteps.tapHeader(tabs, R.id.btn_login);
        LoginFragment login = DrawerSteps.dialog(tabs, "tag", LoginFragment.class);
        type(login, R.id.et_password, "secret1");
        tap(login, R.id.btn_login);
        EditText mobile = login.getView().findViewById(R.id.et_mobile);
        // String.valueOf turns the CharSequence error into text, and a missing error would read
        // "null".
        assertEquals(app.getString(R.string.register_error_phone_number), String.valueOf(mobile.getError()));
        // Waiting a second leaves time for any stray request before checking that the user is
        // still a guest.
        AppHarness.settle(1000);
        assertFalse(AppUtils.isLoggedIn(app));
    }

    @Test
    public void registerThenConfirmTheMobileWithTheSmsCode() throws Exception {
        TabActivity tabs = AppHarness.start();
        DrawerSteps.tapHeader(tabs, R.id.btn_register);
        RegisterDialog register = DrawerSteps.dialog(tabs, "tag", RegisterDialog.class);
        type(register, R.id.et_first_name, "Sara");
        type(register, R.id.et_last_name, "Ahmadi");
        type(register, R.id.et_mobile, MOBILE);
        type(register, R.id.et_email, "sara@example.com");
        type(register, R.id.et_password, "secret1");
        tap(register, R.id.btn_register);
        // The confirmation dialog appears under "confirm_dialog" after registering, and the member
        // stays logged out until the SMS code is typed.
        ConfirmMobileDialog confirm = DrawerSteps.dialog(tabs, "confirm_dialog", ConfirmMobileDialog.class);
        AppHarness.waitUntil("sms code", 10000, () -> AppHarness.server.smsCode(MOBILE) != null);
        assertFalse(AppUtils.isLoggedIn(app));
        // As with login, typing the code submits it without a button tap.
        type(confirm, R.id.et_sms_code, AppHarness.server.smsCode(MOBILE));
        AppHarness.waitUntil("login", 10000, () -> AppUtils.isLoggedIn(app));
        assertEquals(AppHarness.server.memberId(MOBILE), AppUtils.getUserId(app));
        assertEquals("Sara", new SessionManager(app).getUserDetails().get("fname"));
    }

    @Test
    public void registerRejectsAPasswordShorterThanSix() throws Exception {
        TabActivity tabs = AppHarness.start();
        DrawerSteps.tapHeader(tabs, R.id.btn_register);
        RegisterDialog register = DrawerSteps.dialog(tabs, "tag", RegisterDialog.class);
        type(register, R.id.et_mobile, MOBILE);
        type(register, R.id.et_password, "12345");
        tap(register, R.id.btn_register);
        EditText password = register.getView().findViewById(R.id.et_password);
        // "12345" is five characters, one short of the six the form requires, so no member is
        // created on the server.
        assertEquals(app.getString(R.string.recovery_pass_error_pass_short), String.valueOf(password.getError()));
        AppHarness.settle(1000);
        assertNull(AppHarness.server.memberId(MOBILE));
    }

    @Test
    public void anInactiveAccountGoesToConfirmTheMobile() throws Exception {
        TabActivity tabs = AppHarness.start();
        DrawerSteps.tapHeader(tabs, R.id.btn_register);
        RegisterDialog register = DrawerSteps.dialog(tabs, "tag", RegisterDialog.class);
        type(register, R.id.et_mobile, MOBILE);
        type(register, R.id.et_password, "secret1");
        tap(register, R.id.btn_register);
        // Dismissing the confirmation leaves the registered account unconfirmed.
        DrawerSteps.dialog(tabs, "confirm_dialog", ConfirmMobileDialog.class).dismiss();
        AppHarness.settle(300);
        DrawerSteps.tapHeader(tabs, R.id.btn_login);
        LoginFragment login = DrawerSteps.dialog(tabs, "tag", LoginFragment.class);
        type(login, R.id.et_mobile, MOBILE);
        type(login, R.id.et_password, "secret1");
        tap(login, R.id.btn_login);
        // Logging in to the unconfirmed account reopens mobile confirmation instead of logging in.
        ConfirmMobileDialog confirm = DrawerSteps.dialog(tabs, "confirm_dialog", ConfirmMobileDialog.class);
        assertNotNull(confirm);
        assertFalse(AppUtils.isLoggedIn(app));
    }

    @Test
    public void recoverPasswordOfAForeignNumberShowsTheCodeToText() throws Exception {
        DrawerSteps.country("de");
        // The account is stored as "+49 1512345678", while the recovery form is given the 0049
        // form without a space.
        String foreign = "+49 1512345678";
        AppHarness.server.addMember(foreign, "old-pass", "Max", "Muster");
        TabActivity tabs = AppHarness.start();
        DrawerSteps.tapHeader(tabs, R.id.btn_login);
        LoginFragment login = DrawerSteps.dialog(tabs, "tag", LoginFragment.class);
        tap(login, R.id.fragment_login_textview_forgot_password);
        RecoveryPassFragment recovery = DrawerSteps.dialog(tabs, "recoverypass_fragment", RecoveryPassFragment.class);
        // a number with no account is told so
        type(recovery, R.id.et_mobile, "00491512345679");
        type(recovery, R.id.et_password, "new-pass");
        tap(recovery, R.id.btn_recover);
        TextView error = recovery.getView().findViewById(R.id.tv_error);
        AppHarness.waitUntil("recovery refused", 10000, () -> error.getVisibility() == View.VISIBLE);
        // A number one digit off has no account, so recovery shows recovery_pass_error1.
        assertEquals(app.getString(R.string.recovery_pass_error1), error.getText().toString());
        type(recovery, R.id.et_mobile, "00491512345678");
        type(recovery, R.id.et_password, "new-pass");
        tap(recovery, R.id.btn_recover);
        RecoveryPassInfoDialog info = DrawerSteps.dialog(tabs, "RecoveryPassInfo_fragment", RecoveryPassInfoDialog.class);
        // For a foreign number, the code is shown on screen for the user to text. The server must
        // accept that code as a text from the stored number.
        String code = ((TextView) info.getView().findViewById(R.id.tv_sms_code)).getText().toString();
        assertTrue(AppHarness.server.smsFromUser(foreign, code));
        assertFalse(AppHarness.server.urlsHold("new-pass"));
        // Logging in with the new password shows that recovery replaced "old-pass".
        DrawerSteps.logIn(tabs, "00491512345678", "new-pass");
    }

    @Test
    public void aLoginGatedItemOpensLoginFirstThenItsScreen() throws Exception {
        AppHarness.server.addMember(MOBILE, "secret1", "Ali", "Rezaei");
        TabActivity tabs = AppHarness.start();
        // Drawer item 0 is login-gated: it opens the login dialog first and, after login, starts
        // ChargeActivity.
        DrawerSteps.tapItem(tabs, 0);
        LoginFragment login = DrawerSteps.dialog(tabs, "tag", LoginFragment.class);
        type(login, R.id.et_mobile, MOBILE);
        type(login, R.id.et_password, "secret1");
        tap(login, R.id.btn_login);
        assertNotNull(AppHarness.nextStarted(ChargeActivity.class, 10000));
        assertTrue(AppUtils.isLoggedIn(app));
    }

    @Test
    public void anExpiredSessionLogsTheUserOut() throws Exception {
        AppHarness.server.addMember(MOBILE, "secret1", "Ali", "Rezaei");
        TabActivity tabs = AppHarness.start();
        DrawerSteps.logIn(tabs, MOBILE, "secret1");
        String token = new TokenManager(app).getToken();
        // The server now rejects the saved token, so the next authorised request made from the
        // support screen fails.
        AppHarness.server.expireToken(token);
        DrawerSteps.tapItem(tabs, 7);
        AppHarness.follow(SupportListActivity.class);
        // That failure logs the user out, clears the saved id, and obtains a token different from
        // the expired one.
        AppHarness.waitUntil("logged out", 10000, () -> !AppUtils.isLoggedIn(app));
        assertNull(new SessionManager(app).getUserDetails().get("id"));
        AppHarness.waitUntil("new token", 10000, () -> new TokenManager(app).hasToken());
        assertNotEquals(token, new TokenManager(app).getToken());
    }
}

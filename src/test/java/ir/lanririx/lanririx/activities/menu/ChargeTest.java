/*
 * Tests charging the wallet. openFromDrawer logs a guest in through the drawer prompt. playBank
 * then acts out the bank trip: BankActivity opens the payment page in the browser, the test
 * fetches the page and optionally marks the charge paid on the server, the redirect link reaches
 * BankTemp, and BankActivity, brought back, checks the payment and finishes. Its result is then
 * handed to the screen that asked for it.
 */
package ir.lanririx.lanririx.activities.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.activities.bank.BankActivity;
import ir.lanririx.lanririx.activities.bank.BankTemp;
import ir.lanririx.lanririx.dialogs.BasketDialog;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Charging the wallet at the bank from the drawer: unpaid by default, credited once the bank is paid. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

    /**
     * setUp registers a member with these credentials on the server, and the login prompt is
     * filled with them.
     */
    public static final String MOBILE = "09121112233", PASSWORD = "secret1";
    /**
     * The id addMember returns. markChargePaid and credit look the member up by it.
     */
    String member;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        // The server has to be running before a member can be added to it.
        member = AppHarness.server.addMember(MOBILE, PASSWORD, "Sara", "Karimi");
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /** Opens a drawer item as a guest: the login prompt comes first, then the item's screen (null: leaves it to the caller). */
    public static <T extends Activity> T openFromDrawer(int position, Class<T> screen) throws Exception {
        // Starts the whole app again on each call.
        TabActivity tabs = AppHarness.start();
        // Position 0 opens the charge screen in these tests.
        tabs.onItemSelected(position);
        // A guest choosing a drawer item gets a login dialog tagged "tag" before the item opens.
        AppHarness.waitUntil("login prompt", 5000, () -> tabs.getSupportFragmentManager().findFragmentByTag("tag") != null);
        DialogFragment login = (DialogFragment) tabs.getSupportFragmentManager().findFragmentByTag("tag");
        ((EditText) login.getView().findViewById(R.id.et_mobile)).setText(MOBILE);
        ((EditText) login.getView().findViewById(R.id.et_password)).setText(PASSWORD);
        // On a successful login the app goes on to start the chosen screen.
        login.getView().findViewById(R.id.btn_login).performClick();
        // Passing null leaves the started screen to the caller, which can then build it and keep
        // its controller to drive the lifecycle.
        return screen == null ? null : AppHarness.follow(screen);
    }

    /** Submits an amount and plays the bank. */
    static ActivityController<BankActivity> payAtBank(Activity from, EditText amount, String toman, boolean pay, String member) throws Exception {
        // The amount is entered in toman.
        amount.setText(toman);
        from.findViewById(R.id.btn).performClick();
        Intent toBank = AppHarness.nextStarted(BankActivity.class, 5000);
        // The bank receives rials, which is toman times ten, so "2000" has to arrive as "20000".
        assertEquals(toman + "0", toBank.getStringExtra("price"));
        return playBank(from, toBank, pay, member);
    }

    /**
     * Plays the bank for a wallet charge the app asked for: the browser opens the page, the test pays
     * it or not, the bank sends the user back to the app, and the result reaches the caller.
     */
    public static ActivityController<BankActivity> playBank(Activity from, Intent toBank, boolean pay, String member) throws Exception {
        // Type 1 is the value the app sends for a wallet charge. Other payment types are not
        // checked here.
        assertEquals(1, toBank.getIntExtra("bank_payment_type", 0));
        // setup creates, starts and resumes BankActivity, which then opens the payment page as the
        // next started activity.
        ActivityController<BankActivity> bank = Robolectric.buildActivity(BankActivity.class, toBank).setup();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri page = browser.getData();
        // The page has to carry the same rial price, plus a redirect link that leads back into the
        // app.
        assertEquals(toBank.getStringExtra("price"), page.getQueryParameter("price"));
        assertEquals("lanririx://return_to_app", page.getQueryParameter("redirect_url"));
        // The page is fetched and read to the end, as a browser would, before the charge is marked
        // paid.
        try (InputStream in = new URL(page.toString()).openStream()) {
            while (in.read() >= 0) { }
        }
        // Without pay, the charge stays unpaid on the server.
        if (pay) assertTrue(AppHarness.server.markChargePaid(member));
        // The browser covering the bank screen is modeled by pausing and stopping it.
        bank.pause().stop();
        // BankTemp receives the redirect link the way the system would deliver it.
        ActivityController<BankTemp> back = Robolectric.buildActivity(BankTemp.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(page.getQueryParameter("redirect_url")))).setup();
        // It finishes at once and shows nothing itself.
        assertTrue(back.get().isFinishing());
        // Bringing BankActivity back to the front is what makes it check the payment with the
        // server.
        bank.restart().start().resume();
        // BankActivity finishes once the server has answered the check.
        AppHarness.waitUntil("bank check", 10000, () -> bank.get().isFinishing());
        // Robolectric does not pass results back on its own. Delivering the result against the
        // original intent lets the caller's result handler match its request.
        shadowOf(from).receiveResult(toBank, shadowOf(bank.get()).getResultCode(), shadowOf(bank.get()).getResultIntent());
        return bank;
    }

    /**
     * Returns the message passed to the dialog tagged "Dialog", or null when no such dialog is
     * showing. The cast fails if another fragment type uses that tag.
     */
    static String dialogText(Activity activity) {
        BasketDialog dialog = (BasketDialog) ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("Dialog");
        return dialog == null ? null : dialog.getArguments().getString("param1");
    }

    @Test
    public void chargeStaysUnpaidByDefault() throws Exception {
        ChargeActivity charge = openFromDrawer(0, ChargeActivity.class);
        ActivityController<BankActivity> bank = payAtBank(charge, charge.findViewById(R.id.et_amount), "2000", false, member);
        // An unpaid charge makes the bank screen end with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bank.get()).getResultCode());
        AppHarness.waitUntil("cancel dialog", 5000, () -> charge.getSupportFragmentManager().findFragmentByTag("Dialog") != null);
        assertEquals(charge.getString(R.string.charge_result_canceled), dialogText(charge));
        assertEquals(0, AppHarness.server.credit(member));
    }

    @Test
    public void paidChargeCreditsTheWalletAndTheCreditShows() throws Exception {
        // This test needs the charge screen's controller so it can pause and resume it around the
        // bank trip, so it builds the screen itself.
        openFromDrawer(0, null);
        ActivityController<ChargeActivity> screen = Robolectric.buildActivity(ChargeActivity.class,
                AppHarness.nextStarted(ChargeActivity.class, 20000)).setup();
        ChargeActivity charge = screen.get();
        TextView credit = charge.findViewById(R.id.tv_charge_amount);
        // The credit reads "0 " followed by its unit once the first fetch has arrived.
        AppHarness.waitUntil("credit", 10000, () -> credit.getText().toString().startsWith("0 "));
        // Paused the way it would be while the bank screen covers it.
        screen.pause();
        ActivityController<BankActivity> bank = payAtBank(charge, charge.findViewById(R.id.et_amount), "2000", true, member);
        assertEquals(Activity.RESULT_OK, shadowOf(bank.get()).getResultCode());
        // Resumed after the result has been delivered, so the screen shows its dialog and reloads
        // the credit.
        screen.resume();
        AppHarness.waitUntil("done dialog", 5000, () -> charge.getSupportFragmentManager().findFragmentByTag("Dialog") != null);
        assertEquals(charge.getString(R.string.charge_result_ok), dialogText(charge));
        // The wallet is credited 2000, the amount typed in toman, not the 20000 rials sent to the
        // bank.
        assertEquals(2000, AppHarness.server.credit(member));
        AppHarness.waitUntil("new credit", 10000, () -> {
            TextView shown = charge.findViewById(R.id.tv_charge_amount);
            // The new credit is shown with digit grouping, so 2000 appears as "2,000 ".
            return shown.getText().toString().startsWith("2,000 ");
        });
    }

    @Test
    public void bankScreenRecreatedOnThePaymentPageChecksThePaymentOnReturn() throws Exception {
        ChargeActivity charge = openFromDrawer(0, ChargeActivity.class);
        ((EditText) charge.findViewById(R.id.et_amount)).setText("2000");
        charge.findViewById(R.id.btn).performClick();
        Intent toBank = AppHarness.nextStarted(BankActivity.class, 5000);
        ActivityController<BankActivity> bank = Robolectric.buildActivity(BankActivity.class, toBank).setup();
        Uri page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        try (InputStream in = new URL(page.toString()).openStream()) {
            while (in.read() >= 0) { }
        }
        assertTrue(AppHarness.server.markChargePaid(member));
        bank.pause().stop();
        // A bank screen recreated while away on the payment page has to check the payment on
        // return without opening the page again.
        bank.recreate();
        // An empty queue shows that the recreated screen started no new browser visit.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppHarness.waitUntil("bank check", 10000, () -> bank.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bank.get()).getResultCode());
        assertEquals(2000, AppHarness.server.credit(member));
    }

    @Test
    public void chargeCodeChargesTheWalletOnce() throws Exception {
        ChargeActivity charge = openFromDrawer(0, ChargeActivity.class);
        // Tapping this text switches the form from an amount to a charge code.
        charge.findViewById(R.id.tv_have_charge_code).performClick();
        EditText code = charge.findViewById(R.id.et_charge_code);
        code.setText("GIFT50000");
        charge.findViewById(R.id.btn).performClick();
        AppHarness.waitUntil("done dialog", 10000, () -> charge.getSupportFragmentManager().findFragmentByTag("Dialog") != null);
        assertEquals(charge.getString(R.string.charge_result_ok), dialogText(charge));
        // The server credited 50000 for this code.
        assertEquals(50000, AppHarness.server.credit(member));
        AppHarness.waitUntil("new credit", 10000, () -> ((TextView) charge.findViewById(R.id.tv_charge_amount)).getText().toString().startsWith("50,000 "));

        // the same code a second time is refused and charges nothing
        ((DialogFragment) charge.getSupportFragmentManager().findFragmentByTag("Dialog")).dismiss();
        // Submits the same code again, since it is still in the field.
        charge.findViewById(R.id.btn).performClick();
        // A refused code shows up as an error on the code field rather than as a dialog.
        AppHarness.waitUntil("code error", 10000, () -> code.getError() != null);
        assertEquals(charge.getString(R.string.charge_code_invalid), code.getError().toString());
        assertNull(charge.getSupportFragmentManager().findFragmentByTag("Dialog"));
        // The credit is unchanged, so the code was applied only once.
        assertEquals(50000, AppHarness.server.credit(member));
    }

    @Test
    public void amountUnderTheMinimumIsRefused() throws Exception {
        ChargeActivity charge = openFromDrawer(0, ChargeActivity.class);
        EditText amount = charge.findViewById(R.id.et_amount);
        // 900 is below the minimum the screen accepts.
        amount.setText("900");
        charge.findViewById(R.id.btn).performClick();
        assertEquals(charge.getString(R.string.charge_enter_minimum_amount), String.valueOf(amount.getError()));
        // Nothing was started, so the bank was never reached.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        charge.findViewById(R.id.tv_have_charge_code).performClick();
        EditText code = charge.findViewById(R.id.et_charge_code);
        // Submitting with the code field left empty asks for a code.
        charge.findViewById(R.id.btn).performClick();
        assertEquals(charge.getString(R.string.enter_charge_code), String.valueOf(code.getError()));
    }
}

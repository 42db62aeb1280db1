/*
 * Runs the refund flow end to end against the harness server. A member with 80000 credit is
 * seeded, the refund list is opened from the drawer, and its add button leads to the request form;
 * submitting the form lowers the credit held on the server. The static helpers openForm, fill,
 * rows and cell build on ChargeTest's drawer helper and credentials. Fresh list and form screens
 * built afterwards with Robolectric are checked for the saved request and the remembered account.
 */
package ir.lanririx.lanririx.activities.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.dialogs.BasketDialog;

import java.math.BigInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Refunds from the drawer: the list of requests (sortable) and a new request to a bank account. */
@RunWith(RobolectricTestRunner.class)
public class RefundsTest {

    String member;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        member = AppHarness.server.addMember(ChargeTest.MOBILE, ChargeTest.PASSWORD, "Sara", "Karimi");
        AppHarness.server.setCredit(member, 80000);
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /** An Iranian account number (22 digits) with its mod-97 check digits, without the IR prefix. */
    static String iban(String bban) {
        // Follows the IBAN mod-97 rule: the country letters and two zero check digits are appended
        // in numeric form, and 98 minus the remainder gives a check from 2 to 98. %02d pads a
        // one-digit check, so a 22-digit input always yields 24 digits.
        int check = 98 - new BigInteger(bban + "182700").mod(BigInteger.valueOf(97)).intValue();
        return String.format("%02d", check) + bban;
    }

    static RefundAddActivity openForm() throws Exception {
        RefundListActivity list = ChargeTest.openFromDrawer(3, RefundListActivity.class);
        AppHarness.waitUntil("add button", 10000, () -> list.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.fab).performClick();
        RefundAddActivity form = AppHarness.follow(RefundAddActivity.class);
        // The form prefills the amount with the member's credit, so a non-empty field shows that
        // the credit has arrived.
        AppHarness.waitUntil("credit", 10000, () -> ((EditText) form.findViewById(R.id.et_amount)).getText().length() > 0);
        return form;
    }

    static void fill(RefundAddActivity form, String amount, String owner, String card, String iban) {
        ((EditText) form.findViewById(R.id.et_amount)).setText(amount);
        ((EditText) form.findViewById(R.id.et_owner)).setText(owner);
        ((EditText) form.findViewById(R.id.et_card)).setText(card);
        ((EditText) form.findViewById(R.id.et_iban)).setText(iban);
        // Submits at once; callers wait for the outcome themselves, while validation errors appear
        // on the fields synchronously.
        form.findViewById(R.id.btn_refund).performClick();
    }

    static RecyclerView rows(RefundListActivity list, int count) {
        RecyclerView rv = list.findViewById(R.id.rv_refund);
        AppHarness.waitUntil("refunds", 10000, () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        // A RecyclerView creates no view holders until it is measured and laid out; an exact
        // 1080x1920 pass lets findViewHolderForAdapterPosition return the few rows used here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    static String cell(RecyclerView rv, int position, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void refundIsRequestedAndListedAndItsAccountRemembered() throws Exception {
        RefundAddActivity form = openForm();
        assertEquals("80,000", ((EditText) form.findViewById(R.id.et_amount)).getText().toString());
        String account = iban("0170000000123456789012");
        fill(form, "30000", "Sara Karimi", "6037991234567890", account);
        // The answer dialog is added under the tag "RefundAddActivity", and its param1 names the
        // outcome message.
        AppHarness.waitUntil("answer", 10000, () -> form.getSupportFragmentManager().findFragmentByTag("RefundAddActivity") != null);
        assertEquals("refund_response_true",
                ((BasketDialog) form.getSupportFragmentManager().findFragmentByTag("RefundAddActivity")).getArguments().getString("param1"));
        // 80000 minus the 30000 requested leaves 50000 on the server.
        assertEquals(50000, AppHarness.server.credit(member));

        RefundListActivity list = Robolectric.buildActivity(RefundListActivity.class).setup().get();
        assertEquals("30,000", cell(rows(list, 1), 0, R.id.tv_amount));
        RefundAddActivity again = Robolectric.buildActivity(RefundAddActivity.class).setup().get();
        assertEquals("Sara Karimi", ((EditText) again.findViewById(R.id.et_owner)).getText().toString());
        assertEquals(account, ((EditText) again.findViewById(R.id.et_iban)).getText().toString());
    }

    @Test
    public void amountOverTheCreditAndABadIbanAreRefused() throws Exception {
        RefundAddActivity form = openForm();
        EditText amount = form.findViewById(R.id.et_amount), iban = form.findViewById(R.id.et_iban);
        fill(form, "90000", "Sara Karimi", "", iban("0170000000123456789012"));
        // 90000 exceeds the 80000 credit, so the amount field is flagged.
        assertEquals(form.getString(R.string.error_amount_max), String.valueOf(amount.getError()));
        String bad = iban("0170000000123456789012");
        // Changing a single digit always breaks the mod-97 check. A trailing 9 becomes 8 and any
        // other digit becomes 9, so the value really changes.
        bad = bad.substring(0, bad.length() - 1) + (bad.endsWith("9") ? "8" : "9");
        // Cleared so that the next assertion proves 20000 passes the amount check, rather than
        // reading the old error.
        amount.setError(null);
        fill(form, "20000", "Sara Karimi", "", bad);
        assertNull(amount.getError());
        assertEquals(form.getString(R.string.error_iban), String.valueOf(iban.getError()));
        // Waits a second for any request to surface; neither a result dialog nor a credit change
        // may appear.
        AppHarness.settle(1000);
        assertNull(form.getSupportFragmentManager().findFragmentByTag("RefundAddActivity"));
        assertEquals(80000, AppHarness.server.credit(member));
    }

    @Test
    public void refundsSortByAmountThenReverse() throws Exception {
        RefundAddActivity form = openForm();
        String account = iban("0170000000123456789012");
        for (String amount : new String[] {"9000", "12000", "7000"}) {
            // The expected balance is taken before submitting, e.g. 80000 - 9000 = 71000 for the
            // first refund. The loop waits for that balance so the requests never overlap.
            int left = AppHarness.server.credit(member) - Integer.parseInt(amount);
            fill(form, amount, "Sara Karimi", "", account);
            AppHarness.waitUntil("refund " + amount, 10000, () -> AppHarness.server.credit(member) == left);
        }
        RefundListActivity list = Robolectric.buildActivity(RefundListActivity.class).setup().get();
        RecyclerView rv = rows(list, 3);
        list.findViewById(R.id.layout_amount).performClick();
        // Laid out again after each click so the view holders show the re-sorted data.
        rows(list, 3);
        assertEquals("7,000", cell(rv, 0, R.id.tv_amount));
        assertEquals("9,000", cell(rv, 1, R.id.tv_amount));
        assertEquals("12,000", cell(rv, 2, R.id.tv_amount));
        // A second click on the same header reverses the order, putting 12,000 first.
        list.findViewById(R.id.layout_amount).performClick();
        rows(list, 3);
        assertEquals("12,000", cell(rv, 0, R.id.tv_amount));
    }
}

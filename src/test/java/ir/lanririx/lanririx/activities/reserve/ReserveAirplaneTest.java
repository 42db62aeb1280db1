/*
 * Drives the flight booking screens under Robolectric against the HTTP server that AppHarness
 * starts before each test. openReserve walks from the flight tab through search, a day and a
 * ticket with at least two seats to a ReserveAirplane activity. toPayment then adds two adults and
 * sends step 2 until the pay button shows. The tests build on these steps and check the
 * MessageType of the "Dialog1" result dialog and the credit or reservation status kept by the
 * server. Waiting is done by polling AppHarness.waitUntil with a label and a limit in
 * milliseconds, or by AppHarness.settle.
 */
package ir.lanririx.lanririx.activities.reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.activities.bank.BankActivity;
import ir.lanririx.lanririx.datelist.DateListAirplaneFragment;
import ir.lanririx.lanririx.f.airplane.AirplaneTabFragment;
import ir.lanririx.lanririx.flight.days.WarrantyDaysFragment;
import ir.lanririx.lanririx.fragments.menu.DrawerSteps;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.status.GuarantyState;
import ir.lanririx.lanririx.model.status.MessageType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Booking a flight from a ticket's Reserve button to the result, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class ReserveAirplaneTest {

    @Before
    public void setUp() throws Exception {
        // JUnit runs tearDown after every test, passed or failed, so the server started here is
        // always stopped.
        AppHarness.startServer();
        DrawerSteps.country("ir");
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /**
     * Depth-first search through a manager's fragments and, for added fragments only, their child
     * managers, since getChildFragmentManager throws on a fragment that is not attached. Returns
     * the first match or null.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at a fixed 1080×1920 before the lookup; a position outside the laid-out rows still
        // gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** From the flight tab: search, a day, a guaranteed ticket's Reserve button. */
    private ReserveAirplane openReserve() throws Exception {
        return openReserve(AppHarness.start());
    }

    private ReserveAirplane openReserve(TabActivity tabs) throws Exception {
        FragmentManager fm = tabs.getSupportFragmentManager();
        AppHarness.waitUntil("flight tab", 20000, () -> find(fm, AirplaneTabFragment.class) != null
                && find(fm, AirplaneTabFragment.class).getView() != null);
        AirplaneTabFragment tab = find(fm, AirplaneTabFragment.class);
        // The search click is repeated on every poll until the days fragment appears, since an
        // early click may come before the tab can search.
        AppHarness.waitUntil("cities", 20000, () -> {
            if (find(fm, WarrantyDaysFragment.class) != null) return true;
            if (tab.getView() != null) tab.getView().findViewById(R.id.ft1_btn_search).performClick();
            return false;
        });
        WarrantyDaysFragment days = find(fm, WarrantyDaysFragment.class);
        // the second day: the first may be today, whose tickets leave while the test books
        AppHarness.waitUntil("days", 20000, () -> days.getView() != null
                && row(days.getView().findViewById(R.id.dl_container), 1) != null);
        row(days.getView().findViewById(R.id.dl_container), 1).performClick();
        AppHarness.waitUntil("date list", 20000, () -> find(fm, DateListAirplaneFragment.class) != null);
        DateListAirplaneFragment list = find(fm, DateListAirplaneFragment.class);
        RecyclerView rv = list.getView().findViewById(R.id.date_list_container);
        // a guaranteed ticket (booked in the app) with two seats left, on this day or the next ones
        for (int day = 0; ; day++) {
            AppHarness.waitUntil("tickets", 20000, () -> rv.getAdapter() != null && row(rv, 0) != null);
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                int type = rv.getAdapter().getItemViewType(i);
                // Only rows whose view type is an open or closed guaranty code are tried; every
                // other row type is skipped.
                if (type != GuarantyState.GUARANTY_OPEN.getCode() && type != GuarantyState.GUARANTY_CLOSE.getCode()) continue;
                // Scrolling first brings the row into the laid-out range so row can find its
                // holder.
                rv.scrollToPosition(i);
                View ticket = row(rv, i);
                // At least two seats are needed because toPayment adds two adult passengers.
                if (number(ticket.findViewById(R.id.date_list_item_text_available)) >= 2) {
                    ticket.findViewById(R.id.date_list_item_parent_layout).performClick();
                    AppHarness.settle(200);
                    // The row is looked up again after the settle because the click may have
                    // rebound its holder.
                    row(rv, i).findViewById(R.id.date_list_item_btn_open_url).performClick();
                    return AppHarness.follow(ReserveAirplane.class);
                }
            }
            assertTrue("no ticket with two seats", day < 5);
            list.getView().findViewById(R.id.icon_next_day).performClick();
            AppHarness.settle(300);
        }
    }

    /** The number a view shows, read from its digits (Persian or Latin, with separators). */
    private static long number(View view) {
        // Digit characters are appended in order, so "1,250,000" gives 1250000 and text without
        // digits gives 0. Character.isDigit also accepts Persian digits, and getNumericValue gives
        // their value.
        long n = 0;
        for (char c : ((TextView) view).getText().toString().toCharArray())
            if (Character.isDigit(c)) n = n * 10 + Character.getNumericValue(c);
        return n;
    }

    private static Fragment tagged(ReserveAirplane reserve, String tag) {
        return reserve.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static MessageType result(ReserveAirplane reserve) {
        // The result's MessageType is read back from the "param3" argument of the fragment tagged
        // "Dialog1".
        AppHarness.waitUntil("result dialog", 20000, () -> tagged(reserve, "Dialog1") != null);
        return (MessageType) tagged(reserve, "Dialog1").getArguments().getSerializable("param3");
    }

    /** Opens the passenger form from the "add passenger" button. */
    private static View openForm(ReserveAirplane reserve) {
        reserve.findViewById(R.id.tv_add_passenger).performClick();
        AppHarness.waitUntil("passenger form", 5000, () -> tagged(reserve, "Passenger Fragment") != null
                && tagged(reserve, "Passenger Fragment").getView() != null);
        return tagged(reserve, "Passenger Fragment").getView();
    }

    private static void fill(View form, String fname, String lname, String code) {
        ((EditText) form.findViewById(R.id.ac_fname)).setText(fname);
        ((EditText) form.findViewById(R.id.ac_lname)).setText(lname);
        ((EditText) form.findViewById(R.id.et_nationalcode)).setText(code);
        // Saving goes through the form's own button, so its validation runs, and the settle gives
        // it time to react.
        form.findViewById(R.id.btn_save).performClick();
        AppHarness.settle(100);
    }

    private static void addPassenger(ReserveAirplane reserve, String fname, String lname, String code) {
        fill(openForm(reserve), fname, lname, code);
        // The form fragment going away is the sign the save was accepted; a rejected save leaves
        // it there, and the wait fails after 5 s.
        AppHarness.waitUntil("passenger saved", 5000, () -> tagged(reserve, "Passenger Fragment") == null);
    }

    /** A ticket opened, two adults entered, the mobile typed, step 2 sent: the payment panel is up. */
    private static ReserveAirplane toPayment(ReserveAirplane reserve, String mobile) throws Exception {
        AppHarness.waitUntil("step 1", 20000, () -> reserve.findViewById(R.id.tv_add_passenger).isEnabled());
        addPassenger(reserve, "علی", "رضایی", "0499370899");
        addPassenger(reserve, "مریم", "رضایی", "0084575948");
        // A null mobile leaves the field as it is, which the logged-in test relies on.
        if (mobile != null) ((EditText) reserve.findViewById(R.id.reserve_reservation_phone_pay_layout)).setText(mobile);
        reserve.findViewById(R.id.reserve_reservation_btn).performClick();
        // isShown is true only when the view and all its ancestors are visible and attached, so
        // this waits for the payment panel itself.
        AppHarness.waitUntil("payment", 20000, () -> reserve.findViewById(R.id.reserve_iran_pay_btn).isShown());
        return reserve;
    }

    @Test
    public void twoPassengersWithSeatsArePaidFromCredit() throws Exception {
        // The member logs in with 5,000,000 credit before booking, so the payment can come from
        // credit.
        String member = AppHarness.server.addMember("09121112233", "secret", "Ali", "Rezaei");
        AppHarness.server.setCredit(member, 5_000_000);
        TabActivity tabs = AppHarness.start();
        DrawerSteps.logIn(tabs, "09121112233", "secret");
        ReserveAirplane reserve = toPayment(openReserve(tabs), null);

        // The seat map came with the payment answer: two passengers may take two seats, no more.
        reserve.findViewById(R.id.btn_select_seat).performClick();
        AppHarness.waitUntil("seat map", 5000, () -> tagged(reserve, "dialog") != null && tagged(reserve, "dialog").getView() != null);
        View seatsDialog = tagged(reserve, "dialog").getView();
        RecyclerView grid = seatsDialog.findViewById(R.id.recyclerview);
        String full = reserve.getString(R.string.error_passenger_count);
        int picked = 0, first = -1, position = 0;
        // Clicks seats in order, skipping the aisle column, until the latest toast is the
        // passenger-count error. A click with no toast counts as a pick, and the first such
        // position is remembered; any other toast neither counts nor stops the loop. Afterward,
        // position-1 is the seat that was refused.
        for (; !full.equals(ShadowToast.getTextOfLatestToast()); position++) {
            if (position % 5 == 2) continue; // the aisle
            // Reset before each click so the toast read afterward belongs to this click.
            ShadowToast.reset();
            grid.scrollToPosition(position);
            row(grid, position).performClick();
            if (ShadowToast.getTextOfLatestToast() == null && picked++ == 0) first = position;
        }
        assertEquals(2, picked);
        // giving a seat back frees its place for another
        ShadowToast.reset();
        // Clicking the first picked seat again frees it, so the refused seat at position-1 must
        // now be taken with no toast.
        row(grid, first).performClick();
        grid.scrollToPosition(position - 1);
        row(grid, position - 1).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        seatsDialog.findViewById(R.id.btn_ok).performClick();
        AppHarness.waitUntil("seats sent", 10000, () -> tagged(reserve, "dialog") == null);
        assertNotEquals(reserve.getString(R.string.error_selectseat), ShadowToast.getTextOfLatestToast());

        assertEquals(MessageType.MESSAGE_SUCCESSFUL_RESERVE, result(reserve));
        // The header price counts per passenger: with a header of 1,200,000 the member keeps
        // 5,000,000 − 2,400,000 = 2,600,000.
        assertEquals(5_000_000 - 2 * number(reserve.findViewById(R.id.reserve_header_price_value)), AppHarness.server.credit(member));
    }

    @Test
    public void unpaidBankPaymentDoesNotConfirm() throws Exception {
        ReserveAirplane reserve = toPayment(openReserve(), "09123334455");
        reserve.findViewById(R.id.reserve_iran_pay_btn).performClick();
        Intent toBank = AppHarness.nextStarted(BankActivity.class, 5000);
        // getIntExtra's default of 0 makes a missing extra fail this check.
        assertEquals(2, toBank.getIntExtra("bank_payment_type", 0));
        ActivityController<BankActivity> bank = Robolectric.buildActivity(BankActivity.class, toBank).setup();
        // the bank page opens in the browser; coming back, the app asks the server about the payment
        bank.pause().resume();
        // The activity finishes once the server has answered the payment check, and with nothing
        // paid its result is RESULT_CANCELED.
        AppHarness.waitUntil("payment check", 20000, () -> bank.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bank.get()).getResultCode());
        // Robolectric does not hand the finished activity's result back on its own, so it is
        // delivered to the reserve screen with the original intent.
        shadowOf(reserve).receiveResult(toBank, shadowOf(bank.get()).getResultCode(), shadowOf(bank.get()).getResultIntent());

        assertEquals(MessageType.MESSAGE_UNSUCCESSFUL_PAYMENT, result(reserve));
        assertEquals("pending", AppHarness.server.reservationStatus(toBank.getStringExtra("reserve_id")));
    }

    @Test
    public void lowCapacityLetsAPassengerGoAndBooksTheRest() throws Exception {
        String member = AppHarness.server.addMember("09121112233", "secret", "Ali", "Rezaei");
        AppHarness.server.setCredit(member, 5_000_000);
        ReserveAirplane reserve = toPayment(openReserve(), "09121112233");
        // another customer takes all seats but one before this booking is confirmed
        Intent flight = reserve.getIntent();
        // Sells all but one of the seats the header shows. With capacity 9, 8 are sold and one
        // seat is left for two passengers, so payment must fail for low capacity.
        AppHarness.server.sellSeats(flight.getStringExtra("server_id"), flight.getStringExtra("flight"),
                flight.getLongExtra("ts", 0), (int) number(reserve.findViewById(R.id.reserve_header_capacity_value)) - 1);
        reserve.findViewById(R.id.reserve_iran_pay_btn).performClick();
        assertEquals(MessageType.MESSAGE_UNSUCCESSFUL_RESERVE_LOW_CAPACITY, result(reserve));
        AppHarness.waitUntil("capacity left", 10000, () -> reserve.findViewById(R.id.reserve_reservation_btn).isShown());
        tagged(reserve, "Dialog1").getView().findViewById(R.id.reserve_dialog_btn3).performClick(); // remove some passengers
        AppHarness.waitUntil("dialog closed", 5000, () -> tagged(reserve, "Dialog1") == null);

        RecyclerView list = reserve.findViewById(R.id.reserve_list);
        // Removes the second passenger, leaving one to fit the single seat left.
        row(list, 1).findViewById(R.id.icon_remove).performClick();
        assertEquals(1, reserve.getPassengerCount());
        reserve.findViewById(R.id.reserve_reservation_btn).performClick();
        AppHarness.waitUntil("payment", 20000, () -> reserve.findViewById(R.id.reserve_iran_pay_btn).isShown());
        reserve.findViewById(R.id.reserve_iran_pay_btn).performClick();
        assertEquals(MessageType.MESSAGE_SUCCESSFUL_RESERVE, result(reserve));
        // Only one passenger is charged this time, so credit drops by one header price.
        assertEquals(5_000_000 - number(reserve.findViewById(R.id.reserve_header_price_value)), AppHarness.server.credit(member));
    }

    @Test
    public void invalidNationalCodeKeepsTheFormOpen() throws Exception {
        ReserveAirplane reserve = openReserve();
        AppHarness.waitUntil("step 1", 20000, () -> reserve.findViewById(R.id.tv_add_passenger).isEnabled());
        View form = openForm(reserve);
        fill(form, "علی", "رضایی", "0499370898"); // last digit does not match the check digit
        TextView error = form.findViewById(R.id.tv_nationalcode);
        // A rejected national code shows the error text under the field and leaves the form
        // fragment in place.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(reserve.getString(R.string.national_code_not_valid), error.getText().toString());
        assertNotNull(tagged(reserve, "Passenger Fragment"));
        ((EditText) form.findViewById(R.id.et_nationalcode)).setText("0499370899");
        form.findViewById(R.id.btn_save).performClick();
        AppHarness.waitUntil("passenger saved", 5000, () -> tagged(reserve, "Passenger Fragment") == null);
        assertEquals(1, reserve.getPassengerCount());
        // a domestic flight asks no Latin name: the row shows the name typed
        View saved = row(reserve.findViewById(R.id.reserve_list), 0);
        assertEquals("علی رضایی", ((TextView) saved.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void childAgeClassIsCheckedAgainstTheBirthDate() throws Exception {
        ReserveAirplane reserve = openReserve();
        AppHarness.waitUntil("step 1", 20000, () -> reserve.findViewById(R.id.tv_add_passenger).isEnabled());
        addPassenger(reserve, "علی", "رضایی", "0499370899");
        View form = openForm(reserve);
        ((Spinner) form.findViewById(R.id.spinner_age)).setSelection(1); // child
        // settle lets the form react to the age class change before a date is picked.
        AppHarness.settle(100);
        TextView error = form.findViewById(R.id.tv_birth_date);

        // born today: too young for a child seat
        pickBirthYear(reserve, form, 0);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(reserve.getString(R.string.child_age_error), error.getText().toString());
        // five years old on the flight day: a child
        pickBirthYear(reserve, form, 5);
        assertEquals(View.GONE, error.getVisibility());
        fill(form, "سارا", "رضایی", "0084575948");
        AppHarness.waitUntil("child saved", 5000, () -> tagged(reserve, "Passenger Fragment") == null);
        assertEquals(2, reserve.getPassengerCount());
    }

    /** Opens the birth-date picker, goes back the given number of years on its year page, and confirms. */
    private static void pickBirthYear(ReserveAirplane reserve, View form, int yearsBack) {
        // The birth-date picker is the fragment tagged "tag".
        form.findViewById(R.id.et_birth_date).performClick();
        AppHarness.waitUntil("birth date picker", 5000, () -> tagged(reserve, "tag") != null && tagged(reserve, "tag").getView() != null);
        View picker = tagged(reserve, "tag").getView();
        if (yearsBack > 0) {
            picker.findViewById(R.id.year).performClick();
            AppHarness.waitUntil("year page", 5000, () -> picker.findViewById(android.R.id.list) != null);
            ListView years = picker.findViewById(android.R.id.list);
            // Counts back from the last entry of the year list, so yearsBack 5 takes the entry
            // five places before the end; yearsBack 0 keeps the picker's year.
            int last = years.getAdapter().getCount() - 1;
            // The row is built through the adapter's getView rather than taken from the ListView,
            // so it can be clicked without the list being laid out.
            years.getAdapter().getView(last - yearsBack, null, years).findViewById(R.id.year).performClick();
        }
        picker.findViewById(R.id.done).performClick();
        AppHarness.waitUntil("picker closed", 5000, () -> tagged(reserve, "tag") == null);
    }
}

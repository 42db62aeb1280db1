/*
 * Drives hotel booking through the real screens against the harness server. A search lists hotels,
 * the first hotel's first room is expanded and reserved, two guest cards are filled on
 * AddHotelPassengers, and the reserve screen ends at a pay button. Robolectric does not launch the
 * activities an app starts, so each child screen is built by hand from the captured intent and its
 * result is fed back with receiveResult. Payment then comes from credit, from BankActivity, or
 * from credit with the shortfall charged at the bank. confirmed checks the server status and the
 * success dialog.
 */
package ir.lanririx.lanririx.activities.reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.activities.bank.BankActivity;
import ir.lanririx.lanririx.datelist.HotelDetailsFragment;
import ir.lanririx.lanririx.f.airplane.HotelSearchTest;
import ir.lanririx.lanririx.model.status.MessageType;
import ir.lanririx.lanririx.flight.days.HotelsListFragment;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A room of a found hotel booked by a guest for two, paid from credit, at the bank, or the
 * shortfall charged at the bank; and the passenger card's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelBookingTest {

    /**
     * Serves both as the guest's mobile and as the mobile of the member the credit tests create,
     * so the two match.
     */
    private static final String MOBILE = "09121234567";

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /** From the start to the booking screen of the first room of the cheapest hotel. */
    static ReserveHotel openRoom(TabActivity tabs) {
        HotelsListFragment list = HotelSearchTest.search(tabs);
        RecyclerView hotels = list.getView().findViewById(R.id.rv_hotels);
        HotelSearchTest.layout(hotels);
        hotels.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHarness.waitUntil("details", 10000, () -> HotelSearchTest.find(tabs, HotelDetailsFragment.class) != null);
        RecyclerView rooms = HotelSearchTest.find(tabs, HotelDetailsFragment.class).getView().findViewById(R.id.rv_rooms);
        AppHarness.waitUntil("rooms", 10000, () -> rooms.getAdapter() != null && rooms.getAdapter().getItemCount() > 0);
        HotelSearchTest.layout(rooms);
        // The room row must be expanded, and the list laid out again, before the row's reserve
        // button exists to be clicked.
        rooms.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_collapsed).performClick();
        AppHarness.settle(200);
        HotelSearchTest.layout(rooms);
        rooms.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_reserve).performClick();
        return AppHarness.follow(ReserveHotel.class);
    }

    static void fillCard(View card, String first, String last, String code) {
        ((EditText) card.findViewById(R.id.et_first_name)).setText(first);
        ((EditText) card.findViewById(R.id.et_last_name)).setText(last);
        ((EditText) card.findViewById(R.id.et_code)).setText(code);
        ((Spinner) card.findViewById(R.id.sp_gender)).setSelection(1);
        AppHarness.settle(100);
        card.findViewById(R.id.btn_accept).performClick();
        AppHarness.settle(200);
    }

    /** From the start to the pay button of a room of the cheapest hotel, booked by a guest for two. */
    static ReserveHotel bookToPayment() throws Exception {
        inIran();
        ReserveHotel reserve = openRoom(AppHarness.start());
        ((EditText) reserve.findViewById(R.id.et_mobile)).setText(MOBILE);
        reserve.findViewById(R.id.tv_add_passengers).performClick();
        // The passenger screen is started for a result; the test captures that intent and builds
        // the screen itself.
        Intent request = AppHarness.nextStarted(AddHotelPassengers.class, 10000);
        AddHotelPassengers add = Robolectric.buildActivity(AddHotelPassengers.class, request).setup().get();
        RecyclerView cards = add.findViewById(R.id.rv_passengers);
        HotelSearchTest.layout(cards);
        fillCard(cards.findViewHolderForAdapterPosition(0).itemView, "Ali", "Rezaei", "1234567891");
        // Laid out again so that a view holder exists for the second card once the first card has
        // been accepted.
        HotelSearchTest.layout(cards);
        fillCard(cards.findViewHolderForAdapterPosition(1).itemView, "Sara", "Rezaei", "0012345679");
        // The screen's own accept button is searched for outside the card list, because each card
        // has a btn_accept as well.
        acceptAll(add.findViewById(android.R.id.content), cards).performClick();
        // Hands the passenger screen's result to the reserve screen as if that screen had
        // returned.
        shadowOf(reserve).receiveResult(request, Activity.RESULT_OK, shadowOf(add).getResultIntent());

        reserve.findViewById(R.id.btn_reserve).performClick();
        View pay = reserve.findViewById(R.id.btn_payment);
        // The reserve request is asynchronous; the pay button becoming visible marks it done.
        AppHarness.waitUntil("payment button", 10000, () -> pay.getVisibility() == View.VISIBLE);
        return reserve;
    }

    private static void confirmed(ReserveHotel reserve) {
        AppHarness.waitUntil("success dialog", 10000, () -> reserve.getSupportFragmentManager().findFragmentByTag("Dialog1") != null);
        // The reserve id is read from the reserve screen's own intent, and the success message
        // must contain it after an H.
        String reserveId = reserve.getIntent().getStringExtra("reserve_id");
        assertEquals("confirmed", AppHarness.server.hotelStatus(reserveId));
        Bundle dialog = reserve.getSupportFragmentManager().findFragmentByTag("Dialog1").getArguments();
        assertEquals(MessageType.MESSAGE_HOTEL_SUCCESSFUL_RESERVE, dialog.getSerializable("param3"));
        assertTrue(dialog.getString("param1").contains("H" + reserveId));
    }

    @Test
    public void roomIsBookedForTwoGuestsFromCredit() throws Exception {
        String member = AppHarness.server.addMember(MOBILE, "secret", "Ali", "Rezaei");
        AppHarness.server.setCredit(member, 50_000_000);
        ReserveHotel reserve = bookToPayment();
        reserve.findViewById(R.id.btn_payment).performClick();
        confirmed(reserve);
        int total = reserve.getIntent().getIntExtra("total_price", 0);
        // Credit drops by a tenth of total_price: with a total of 2,000,000, the balance goes from
        // 50,000,000 to 49,800,000.
        assertEquals(50_000_000 - total / 10, AppHarness.server.credit(member));
    }

    /** Pays on the bank page (the test's own call marks it paid, or not) and comes back to the booking. */
    private static void payAtBank(ReserveHotel reserve, boolean paid) {
        reserve.findViewById(R.id.btn_payment).performClick();
        Intent bankIntent = AppHarness.nextStarted(BankActivity.class, 10000);
        // A full bank payment is expected with bank_payment_type 3; the shortfall case below
        // expects 1.
        assertEquals(3, bankIntent.getIntExtra("bank_payment_type", 0));
        ActivityController<BankActivity> bank = Robolectric.buildActivity(BankActivity.class, bankIntent).setup();
        // Marked paid before the bank screen resumes, so the check it makes on return sees the new
        // status.
        if (paid) AppHarness.server.markHotelPaid(reserve.getIntent().getStringExtra("reserve_id"));
        bank.pause().resume(); // back from the bank page
        // The bank screen finishes after its check; only then are its result code and data
        // forwarded to the reserve screen.
        AppHarness.waitUntil("bank check", 10000, () -> bank.get().isFinishing());
        shadowOf(reserve).receiveResult(bankIntent, shadowOf(bank.get()).getResultCode(), shadowOf(bank.get()).getResultIntent());
    }

    @Test
    public void roomIsBookedThroughTheBankOncePaid() throws Exception {
        ReserveHotel reserve = bookToPayment();
        payAtBank(reserve, true);
        confirmed(reserve);
    }

    @Test
    public void unpaidBankPageConfirmsNothing() throws Exception {
        ReserveHotel reserve = bookToPayment();
        payAtBank(reserve, false);
        AppHarness.waitUntil("payment dialog", 10000, () -> reserve.getSupportFragmentManager().findFragmentByTag("Dialog1") != null);
        assertEquals(MessageType.MESSAGE_UNSUCCESSFUL_PAYMENT,
                reserve.getSupportFragmentManager().findFragmentByTag("Dialog1").getArguments().getSerializable("param3"));
        // An unpaid booking stays in temp status on the server.
        assertEquals("temp", AppHarness.server.hotelStatus(reserve.getIntent().getStringExtra("reserve_id")));
    }

    @Test
    public void creditShortfallIsChargedAtTheBankThenTheRoomIsBooked() throws Exception {
        String member = AppHarness.server.addMember(MOBILE, "secret", "Ali", "Rezaei");
        AppHarness.server.setCredit(member, 1_000_000);
        ReserveHotel reserve = bookToPayment();
        reserve.findViewById(R.id.btn_payment).performClick();
        Intent bankIntent = AppHarness.nextStarted(BankActivity.class, 10000);
        int total = reserve.getIntent().getIntExtra("total_price", 0);
        assertEquals(1, bankIntent.getIntExtra("bank_payment_type", 0));
        // The bank is asked for total minus 10,000,000, which is ten times the 1,000,000 credit
        // and matches the tenth used when credit pays. For example, a total of 12,000,000 leaves
        // 2,000,000 to charge.
        assertEquals(String.valueOf(total - 10_000_000), bankIntent.getStringExtra("price"));
        ActivityController<BankActivity> bank = Robolectric.buildActivity(BankActivity.class, bankIntent).setup();
        // the browser opens the charge page, and the test's own call pays it
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getDataString()).openConnection();
        // The charge URL from the browser intent is fetched over HTTP and must answer 200 before
        // the charge is marked paid.
        assertEquals(200, page.getResponseCode());
        page.disconnect();
        assertTrue(AppHarness.server.markChargePaid(member));
        bank.pause().resume();
        AppHarness.waitUntil("bank check", 10000, () -> bank.get().isFinishing());
        shadowOf(reserve).receiveResult(bankIntent, shadowOf(bank.get()).getResultCode(), shadowOf(bank.get()).getResultIntent());
        confirmed(reserve);
        // Both the charge and the whole credit go to the booking, leaving 0.
        assertEquals(0, AppHarness.server.credit(member));
    }

    @Test
    public void cardWithAnEmptyNameOrAWrongNationalCodeIsNotSaved() {
        // Two adults are requested, yet a card that fails its checks keeps the list at a single
        // card.
        Intent request = new Intent().putExtra("adult", 2).putExtra("child", 0);
        AddHotelPassengers add = Robolectric.buildActivity(AddHotelPassengers.class, request).setup().get();
        RecyclerView cards = add.findViewById(R.id.rv_passengers);
        HotelSearchTest.layout(cards);
        View card = cards.findViewHolderForAdapterPosition(0).itemView;
        // An empty last name must put an error on that field.
        fillCard(card, "Ali", "", "1234567891");
        assertNotNull(((EditText) card.findViewById(R.id.et_last_name)).getError());
        // This code differs from the accepted 1234567891 only in its last digit, and it must be
        // rejected.
        fillCard(card, "Ali", "Rezaei", "1234567890");
        assertNotNull(((EditText) card.findViewById(R.id.et_code)).getError());
        HotelSearchTest.layout(cards);
        assertEquals(1, cards.getAdapter().getItemCount());
        // The rejected card stays expanded for correction.
        assertEquals(View.VISIBLE, cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_expanded).getVisibility());
    }

    /** A SIM of an Iranian network: guests book with their mobile number. */
    static void inIran() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("ir");
    }

    /** The screen's own accept button, not the one on a passenger card. */
    static View acceptAll(View v, View list) {
        // A depth-first search that skips the whole card-list subtree, so the first btn_accept it
        // finds lies outside every card; it returns null when there is none.
        if (v == list) return null;
        if (v.getId() == R.id.btn_accept) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = acceptAll(((ViewGroup) v).getChildAt(i), list);
                if (found != null) return found;
            }
        }
        return null;
    }
}

/*
 * Books trains end to end against the server that AppHarness starts before each test and stops
 * after it. One helper walks from the start screen through the day's train list to the booking
 * screen. Others open the passenger dialog, fill it with a generated valid national code, and wait
 * until the passenger count rises. The tests cover payment through the bank screen and the
 * server's reservation status, refusal of a bad national code, removing rows by position, the
 * nine-passenger limit and the four-berth coupe limit.
 */
package ir.lanririx.lanririx.activities.reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.bank.BankActivity;
import ir.lanririx.lanririx.dialogs.BasketDialog;
import ir.lanririx.lanririx.dialogs.ReserveTrainDialog;
import ir.lanririx.lanririx.f.airplane.TrainSearchTest;
import ir.lanririx.lanririx.model.status.MessageType;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Booking a train from the day's list: passengers, reservation, bank payment and the result. */
@RunWith(RobolectricTestRunner.class)
public class ReserveTrainTest {

    /** On the stand-in's Tehran-Mashhad route: the family wagon sells four-berth coupes, the men's wagon open seats. */
    private static final String FAMILY_COUPE = "RJ300", MEN_ONLY = "FD301";
    /**
     * Counter behind nationalCode. JUnit makes a new instance for each test, so it starts at 0 in
     * every test and each call within a test gives a different code.
     */
    private int codes = 0;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /** From the start to the booking screen of one train, once the ticket's details have come. */
    private static ReserveTrain openReserve(String trainNumber) throws Exception {
        // Tapping the row's parent expands it. The list is laid out again after the 200 ms settle,
        // so the row's open button is a bound, current view before it is clicked.
        RecyclerView list = TrainSearchTest.openDayList(AppHarness.start());
        TrainSearchTest.row(list, trainNumber).findViewById(R.id.date_list_item_parent_layout).performClick();
        AppHarness.settle(200);
        TrainSearchTest.row(TrainSearchTest.layout(list), trainNumber).findViewById(R.id.date_list_item_btn_open_url).performClick();
        ReserveTrain reserve = AppHarness.follow(ReserveTrain.class);
        // The capacity progress bar goes GONE once the ticket's details have arrived; the test
        // waits up to 15 seconds for that before touching the form.
        AppHarness.waitUntil("ticket details", 15000,
                () -> reserve.findViewById(R.id.progressbar_capacity).getVisibility() == View.GONE);
        return reserve;
    }

    /** A valid national code: nine digits and their check digit. */
    private String nationalCode() {
        // The first call gives 123456007. Weights 10 down to 2 give 10+18+24+28+30+30+0+0+14 =
        // 154, and 154 % 11 = 0, so the code is 1234560070. The second call gives 123456014, a sum
        // of 151, remainder 8 and check digit 11 - 8 = 3.
        String nine = String.format("%09d", 123456000 + ++codes * 7);
        int sum = 0;
        for (int i = 0; i < 9; i++) sum += (nine.charAt(i) - '0') * (10 - i);
        int rem = sum % 11;
        // A remainder of 0 or 1 is itself the check digit; any other remainder r gives 11 - r.
        return nine + (rem < 2 ? rem : 11 - rem);
    }

    /** Opens the passenger dialog and saves an adult man; returns the dialog's view. */
    private static View enterPassenger(ReserveTrain reserve, String name, String code) {
        reserve.findViewById(R.id.tv_add_passenger).performClick();
        AppHarness.waitUntil("passenger dialog", 5000, () -> dialog(reserve) != null && dialog(reserve).getView() != null);
        View v = dialog(reserve).getView();
        ((TextView) v.findViewById(R.id.ac_fname)).setText(name);
        ((TextView) v.findViewById(R.id.ac_lname)).setText("رضایی");
        ((TextView) v.findViewById(R.id.et_nationalcode)).setText(code);
        ((Spinner) v.findViewById(R.id.spinner_sex)).setSelection(1);
        // Lets the spinner selection and the text changes reach the dialog before save reads them.
        AppHarness.settle(100);
        v.findViewById(R.id.btn_save).performClick();
        AppHarness.settle(100);
        return v;
    }

    private static Fragment dialog(ReserveTrain reserve) {
        // Null means the passenger dialog is closed or was never opened.
        return reserve.getSupportFragmentManager().findFragmentByTag("Passenger Fragment");
    }

    private void addPassengers(ReserveTrain reserve, int n) {
        for (int i = 0; i < n; i++) {
            int before = reserve.getPassengerCount();
            enterPassenger(reserve, "علی", nationalCode());
            // Waiting for the count to rise by one and for the dialog to close keeps the next
            // click from reaching a dialog that is still open.
            AppHarness.waitUntil("passenger added", 5000, () -> reserve.getPassengerCount() == before + 1 && dialog(reserve) == null);
        }
    }

    @Test
    public void bookTwoPassengersPaidAtTheBank() throws Exception {
        ReserveTrain reserve = openReserve(MEN_ONLY);
        addPassengers(reserve, 2);
        ((TextView) reserve.findViewById(R.id.reserve_reservation_phone_pay_layout)).setText("09121234567");
        // Reserving shows the pay button once a price comes back, so the pay click has to wait for
        // VISIBLE.
        reserve.findViewById(R.id.reserve_reservation_btn).performClick();
        AppHarness.waitUntil("price to pay", 15000, () -> reserve.findViewById(R.id.reserve_iran_pay_btn).getVisibility() == View.VISIBLE);
        reserve.findViewById(R.id.reserve_iran_pay_btn).performClick();

        // The booking screen, not the test, starts the bank screen; its intent carries the
        // reservation id the server knows.
        Intent toBank = AppHarness.nextStarted(BankActivity.class, 10000);
        String reserveId = toBank.getStringExtra("reserve_id");
        ActivityController<BankActivity> bank = Robolectric.buildActivity(BankActivity.class, toBank).setup();
        assertEquals("pending", AppHarness.server.reservationStatus(reserveId));
        AppHarness.server.markReservationPaid(reserveId);
        // Pausing and resuming the bank screen is what makes it check the payment, after which it
        // finishes with RESULT_OK.
        bank.pause().resume(); // back from the bank's page
        AppHarness.waitUntil("bank check", 15000, () -> bank.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bank.get()).getResultCode());
        // Robolectric does not carry the bank's result back by itself, so it is handed to the
        // booking screen here.
        shadowOf(reserve).receiveResult(toBank, Activity.RESULT_OK, shadowOf(bank.get()).getResultIntent());

        // The test waits for the server to report the reservation finished before it looks for the
        // result dialog.
        AppHarness.waitUntil("booked", 15000, () -> "finished".equals(AppHarness.server.reservationStatus(reserveId)));
        AppHarness.waitUntil("result dialog", 10000, () -> resultDialog(reserve) == MessageType.MESSAGE_SUCCESSFUL_RESERVE);
        // param1 holds the booking result as JSON; the reference is "PNR" followed by the
        // reservation id.
        JSONObject result = new JSONObject(reserve.getSupportFragmentManager().findFragmentByTag("Dialog1").getArguments().getString("param1"));
        assertEquals(2, result.getInt("passengers"));
        assertEquals("PNR" + reserveId, result.getString("reference"));
    }

    private static MessageType resultDialog(ReserveTrain reserve) {
        Fragment f = reserve.getSupportFragmentManager().findFragmentByTag("Dialog1");
        // Any other fragment under the same tag yields null, so the wait keeps polling until the
        // train dialog carries its message type in param3.
        return f instanceof ReserveTrainDialog ? (MessageType) f.getArguments().getSerializable("param3") : null;
    }

    @Test
    public void wrongNationalCodeIsRefused() throws Exception {
        ReserveTrain reserve = openReserve(MEN_ONLY);
        // 123456789 has the check digit 1.
        View form = enterPassenger(reserve, "علی", "1234567890");
        TextView error = form.findViewById(R.id.tv_nationalcode);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(reserve.getString(R.string.national_code_not_valid), error.getText().toString());
        assertEquals(0, reserve.getPassengerCount());
    }

    @Test
    public void removeTakesTheRowTappedAfterAnEarlierRemoval() throws Exception {
        ReserveTrain reserve = openReserve(MEN_ONLY);
        addPassengers(reserve, 3);
        RecyclerView list = reserve.findViewById(R.id.reserve_list);
        // Both clicks hit adapter position 1. The first removes the second passenger; the second
        // removes the one that moved up into that slot. Laying out again before each click rebinds
        // the holders, so the second tap uses current positions and one passenger is left.
        for (int i = 0; i < 2; i++) {
            TrainSearchTest.layout(list).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon_remove).performClick();
        }
        assertEquals(1, reserve.getPassengerCount());
    }

    @Test
    public void atMostNinePassengers() throws Exception {
        ReserveTrain reserve = openReserve(MEN_ONLY);
        // Nine passengers reach the limit, so a tenth tap must show the toast and open no dialog.
        addPassengers(reserve, 9);
        reserve.findViewById(R.id.tv_add_passenger).performClick();
        AppHarness.settle(300);
        assertNull(dialog(reserve));
        assertEquals(reserve.getString(R.string.limited_passenger_count_3), ShadowToast.getTextOfLatestToast());
        assertEquals(9, reserve.getPassengerCount());
    }

    @Test
    public void aCoupeTakesNoMoreThanItsBerths() throws Exception {
        ReserveTrain reserve = openReserve(FAMILY_COUPE);
        addPassengers(reserve, 4);
        reserve.findViewById(R.id.tv_add_passenger).performClick();
        // With four passengers in the coupe, the add tap shows a BasketDialog tagged coupe instead
        // of the passenger dialog.
        AppHarness.waitUntil("coupe notice", 5000, () -> reserve.getSupportFragmentManager().findFragmentByTag("coupe") instanceof BasketDialog);
        assertNull(dialog(reserve));
        assertEquals(4, reserve.getPassengerCount());
    }
}

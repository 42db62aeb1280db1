/*
 * Drives the my-reservations screens end to end against the local server that AppHarness starts
 * for each test. bookTicket and bookHotel make bookings directly over HTTP by posting form fields
 * to the server's endpoints, and they top up the member's wallet through AppHarness.server, so the
 * screens open onto existing reservations. Each test then opens the reservations screen from the
 * drawer through ChargeTest.openFromDrawer and lays the RecyclerView out with laidOut before
 * reading rows. After each tap it checks both the rows and the server's reservation status and
 * credit. setUp must run before any helper, since member and the server exist only from then until
 * tearDown.
 */
package ir.lanririx.lanririx.fragments.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.menu.ChargeTest;
import ir.lanririx.lanririx.activities.menu.MyTicketBase;
import ir.lanririx.lanririx.dialogs.ReserveAirplaneDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My reservations from the drawer: a ticket booked on the stand-in is listed, expanded and cancelled with its fine. */
@RunWith(RobolectricTestRunner.class)
public class MyReservationsTest {

    /**
     * Member id returned by the server in setUp; every booking and credit change in this class is
     * made against it.
     */
    String member;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        // The member is registered under ChargeTest's MOBILE and PASSWORD constants, the same
        // values ChargeTest holds.
        member = AppHarness.server.addMember(ChargeTest.MOBILE, ChargeTest.PASSWORD, "Sara", "Karimi");
    }

    @After
    public void tearDown() {
        // Stopping the server after each test means every setUp works against a server of its own.
        AppHarness.stopServer();
    }

    /** Calls the stand-in as the booking screens would; the answer as text. */
    static String call(String path, String... kv) throws Exception {
        // Prefixes the path of the flight booking endpoints; the hotel endpoints take a different
        // path and go through callAt directly.
        return callAt("fa/mywebservices/" + path, kv);
    }

    /**
     * Posts kv as an x-www-form-urlencoded body to path on AppHarness.host and returns the
     * response body as UTF-8 text. kv is read as key, value pairs, and the loop bound drops a
     * trailing key that has no value, so ("a", "1", "b") sends just a=1. Keys are URL-encoded too,
     * so data[Reservation][id] goes out as data%5BReservation%5D%5Bid%5D. HttpURLConnection throws
     * from getInputStream on an error status, so a failing endpoint fails the test with an
     * IOException instead of returning text.
     */
    static String callAt(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2)
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + AppHarness.host + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            // Copies the response one byte at a time until read returns -1 at the end of the
            // stream.
            for (int n; (n = in.read()) >= 0; ) b.write(n);
        }
        return b.toString("UTF-8");
    }

    /** Books and pays (from the wallet) a Tehran–Mashhad flight some days ahead; returns its id and price. */
    static String[] bookTicket(String member, int daysAhead) throws Exception {
        // One token is shared by every call of this booking, from the date search through to the
        // confirm.
        String token = AppHarness.server.newToken();
        JSONObject dates = new JSONObject(call("dates", "from", "THR", "to", "MHD", "token", token));
        // The date keys are sorted as strings and daysAhead of them are skipped, so daysAhead 2
        // picks the third key. Its slashes then become dashes for the finish search.
        TreeSet<String> days = new TreeSet<>();
        for (Iterator<String> it = dates.keys(); it.hasNext(); ) days.add(it.next());
        String day = days.stream().skip(daysAhead).findFirst().get().replace('/', '-');
        JSONArray tickets = new JSONObject(call("finish", "from", "THR", "to", "MHD", "date", day, "token", token)).getJSONArray("Tickets");
        JSONObject t = null;
        // Takes the first ticket whose type contains "warranty".
        for (int i = 0; i < tickets.length() && t == null; i++)
            if (tickets.getJSONObject(i).getString("type").contains("warranty")) t = tickets.getJSONObject(i);
        // Step one reserves the chosen flight and answers with the reservation id in result, and
        // step two and the confirm both use that id.
        String id = new JSONObject(call("reserve_step1", "fromcity", "THR", "tocity", "MHD", "server_id", t.getString("server_id"),
                "flight", t.getString("flight"), "ts", t.getString("ts"), "token", token)).getString("result");
        // Step two attaches the member and one passenger to that id; the test stops here unless
        // the answer holds "state":true.
        assertTrue(call("reserve_step2", "data[Reservation][id]", id, "member_id", member, "token", token,
                "data[Passenger][1][fname]", "سارا", "data[Passenger][1][lname]", "کریمی", "data[Passenger][1][latinfname]", "Sara",
                "data[Passenger][1][latinlname]", "Karimi", "data[Passenger][1][nationalcode]", "0012345678",
                "data[Passenger][1][gender]", "2", "data[Passenger][1][age]", "adl").contains("\"state\":true"));
        // Adds exactly the ticket's finalprice to the wallet before confirming, so the confirm can
        // be paid from credit.
        AppHarness.server.setCredit(member, AppHarness.server.credit(member) + t.getInt("finalprice"));
        assertTrue(call("reserve_confirm", "id", id, "token", token).contains("\"state\":true"));
        // A paid booking reads "finished" on the server, and the tests detect a cancel by the
        // change to "canceled".
        assertEquals("finished", AppHarness.server.reservationStatus(id));
        // finalprice is returned as text; the second test parses it to check the refund.
        return new String[] {id, t.getString("finalprice")};
    }

    /** Books a confirmed hotel room (paid from the wallet) as the hotel screens would; returns its voucher address. */
    static String bookHotel(String member) throws Exception {
        // Searches hotel 101 for one adult and two nights, checking in ten days after today's
        // date. It keeps the reserve_id and the room_code of the first room of the first hotel
        // found.
        JSONObject found = new JSONObject(callAt("hotel/rooms", "hotel_id", "101", "check_in",
                java.time.LocalDate.now().plusDays(10).toString(), "nights", "2", "adults", "1")).getJSONObject("data");
        String id = found.getString("reserve_id");
        String room = found.getJSONArray("hotels").getJSONObject(0).getJSONArray("rooms").getJSONObject(0).getString("room_code");
        // Holds that room for the member, with one passenger given as a JSON array.
        callAt("hotel/temp_reserve", "reserve_id", id, "room_code", room, "member_id", member,
                "passengers", "[{\"first_name\":\"Sara\",\"last_name\":\"Karimi\"}]");
        // Adds 10,000,000 to the wallet so that confirm can be paid from credit. The print_file in
        // the answer is the address that the hotel row's show button must open.
        AppHarness.server.setCredit(member, AppHarness.server.credit(member) + 10_000_000);
        return new JSONObject(callAt("hotel/confirm", "reserve_id", id, "member_id", member)).getJSONObject("data").getString("print_file");
    }

    /**
     * Measures and lays the list out explicitly at 1080 by 4000 so that view holders exist before
     * rows are read. The tests call it again after any tap that changes a row, so the holder they
     * read reflects the row's current state.
     */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * A booking two days ahead is expanded and cancel is tapped, which must show the fine dialog
     * with a number in its text while the server still reads "finished". Closing the dialog must
     * leave the booking unchanged. A second tap on cancel must show no fine dialog after a second
     * of settling, and the booking must still be "finished".
     */
    @Test
    public void cancelIsSentOnlyAfterTheFineIsAccepted() throws Exception {
        String id = bookTicket(member, 2)[0];
        // Drawer row 2 opens the reservations screen, and the list is read once its adapter holds
        // the single booking.
        MyTicketBase mine = ChargeTest.openFromDrawer(2, MyTicketBase.class);
        RecyclerView list = mine.findViewById(R.id.fragment_my_ticket_recycler);
        AppHarness.waitUntil("my tickets", 10000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The row is expanded first and then laid out again, so the cancel button that is tapped
        // belongs to the expanded row.
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.my_ticket_item_parent_layout).performClick();
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.my_ticket_item_btn_cancel).performClick();
        AppHarness.waitUntil("fine", 10000, () -> mine.getSupportFragmentManager().findFragmentByTag("reserve_getfine") != null);
        ReserveAirplaneDialog fine = (ReserveAirplaneDialog) mine.getSupportFragmentManager().findFragmentByTag("reserve_getfine");
        // The dialog fragment can be found by its tag before its view exists; running the pending
        // transactions creates the view so its text can be read.
        mine.getSupportFragmentManager().executePendingTransactions();
        assertTrue(((TextView) fine.getView().findViewById(R.id.reserve_dialog_text1)).getText().toString().matches(".*[0-9]+.*"));
        fine.getView().findViewById(R.id.reserve_dialog_btn_close).performClick();
        AppHarness.settle(1000);
        assertEquals("finished", AppHarness.server.reservationStatus(id));
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.my_ticket_item_btn_cancel).performClick();
        AppHarness.settle(1000);
        assertEquals(null, mine.getSupportFragmentManager().findFragmentByTag("reserve_getfine"));
        assertEquals("finished", AppHarness.server.reservationStatus(id));
    }

    /**
     * Books one hotel stay and two flights, and marks the older flight delayed on the server. paid
     * is read after both flights, whose costs were topped up beforehand, so it is the balance the
     * refund is measured against.
     */
    @Test
    public void bookedTicketIsListedExpandedAndCancelledWithItsFine() throws Exception {
        String voucher = bookHotel(member);
        String older = bookTicket(member, 6)[0];
        AppHarness.server.markFlightDelayed(older);
        String[] booked = bookTicket(member, 8);
        String newer = booked[0];
        int paid = AppHarness.server.credit(member);
        MyTicketBase mine = ChargeTest.openFromDrawer(2, MyTicketBase.class);
        // The screen opens on page 1, the flights page; page 0 holds the hotel reservations.
        assertEquals(1, ((ViewPager) mine.findViewById(R.id.view_pager)).getCurrentItem());
        RecyclerView list = mine.findViewById(R.id.fragment_my_ticket_recycler);
        AppHarness.waitUntil("my tickets", 10000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        View row = laidOut(list).findViewHolderForAdapterPosition(0).itemView;
        // Row 0 is the booking eight days ahead, so the newer flight is listed first, with its
        // code shown as PNR followed by the id.
        assertEquals("PNR" + newer, ((TextView) row.findViewById(R.id.my_ticket_item_code_value)).getText().toString());

        row.findViewById(R.id.my_ticket_item_parent_layout).performClick();
        // The passenger text fills in after the expand, so the row is read again on each poll
        // until it shows "1. " followed by the passenger's latin last name in capitals.
        AppHarness.waitUntil("passengers", 10000, () -> {
            View r = laidOut(list).findViewHolderForAdapterPosition(0).itemView;
            return ((TextView) r.findViewById(R.id.tv_passengers)).getText().toString().contains("1. KARIMI");
        });
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.my_ticket_item_btn_cancel).performClick();
        AppHarness.waitUntil("fine", 10000, () -> mine.getSupportFragmentManager().findFragmentByTag("reserve_getfine") != null);
        ReserveAirplaneDialog fine = (ReserveAirplaneDialog) mine.getSupportFragmentManager().findFragmentByTag("reserve_getfine");
        mine.getSupportFragmentManager().executePendingTransactions();
        String shown = ((TextView) fine.getView().findViewById(R.id.reserve_dialog_text1)).getText().toString();
        // Showing the fine alone must not cancel anything, so the status is still "finished" at
        // this point.
        assertEquals("finished", AppHarness.server.reservationStatus(newer));

        // Accepting with btn1 sends the cancel, and the test then waits for the server to read
        // "canceled".
        fine.getView().findViewById(R.id.reserve_dialog_btn1).performClick();
        AppHarness.waitUntil("cancelled", 10000, () -> "canceled".equals(AppHarness.server.reservationStatus(newer)));
        // The fine is taken as the digits that follow the last ": " and are themselves followed by
        // a space; for example, "...: 150000 ..." gives 150000.
        int fineToman = Integer.parseInt(shown.replaceAll(".*: ([0-9]+) .*", "$1"));
        // The refund is the price less the fine: with a price of 1500000 and a fine of 150000, the
        // credit must equal paid plus 1350000.
        assertEquals(paid + Integer.parseInt(booked[1]) - fineToman, AppHarness.server.credit(member));
        // The cancel affects only the newer booking.
        assertEquals("finished", AppHarness.server.reservationStatus(older));
        View kept = laidOut(list).findViewHolderForAdapterPosition(1).itemView;
        kept.findViewById(R.id.my_ticket_item_parent_layout).performClick();
        // Once expanded, row 1 (the delayed older flight) shows the delay-or-airline-cancelation
        // area, and tapping that area must open the support dialog.
        View delay = laidOut(list).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_delay_or_airline_cancelation);
        assertEquals(View.VISIBLE, delay.getVisibility());
        delay.performClick();
        AppHarness.waitUntil("support dialog", 5000, () -> mine.getSupportFragmentManager().findFragmentByTag("support_dialog") instanceof NewSupportDialog);
        // The show button must start ACTION_VIEW on an address ending in /ticket/ followed by the
        // older booking's id.
        laidOut(list).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.my_ticket_item_btn_show).performClick();
        Intent ticket = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ticket.getAction());
        assertTrue(ticket.getDataString().endsWith("/ticket/" + older));

        ViewPager pager = mine.findViewById(R.id.view_pager);
        pager.setCurrentItem(0);
        HotelReservationsFragment hotels = null;
        // The hotel page's fragment is found by its type among the activity's fragments.
        for (androidx.fragment.app.Fragment f : mine.getSupportFragmentManager().getFragments())
            if (f instanceof HotelReservationsFragment) hotels = (HotelReservationsFragment) f;
        RecyclerView hotelList = hotels.getView().findViewById(R.id.fragment_my_ticket_recycler);
        AppHarness.waitUntil("my hotels", 10000, () -> hotelList.getAdapter() != null && hotelList.getAdapter().getItemCount() == 1);
        // The hotel row is expanded the same way as a flight row. Its passengers must include the
        // booker, and its show button must open exactly the voucher address that confirm returned.
        laidOut(hotelList).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.my_ticket_item_parent_layout).performClick();
        View hotel = laidOut(hotelList).findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((TextView) hotel.findViewById(R.id.tv_passengers)).getText().toString().contains("Sara Karimi"));
        hotel.findViewById(R.id.my_ticket_item_btn_show).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(voucher, open.getDataString());
    }
}

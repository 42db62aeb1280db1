/*
 * Runs the "all sellers" search against the local test server from AppHarness: from the flight tab
 * into AllTabFragment, then AllDaysFragment, then a day's tickets in DateListAllFragment. One test
 * checks that the date confirmed in the picker reaches the ticket list's "date" argument. The
 * other follows a row sold by another seller through a price refresh, the login dialog shown to a
 * guest, the not-activated package dialog shown to a member, and, once call() has activated a
 * package, the opening of the seller's web page and the usage the server then reports. Fragment
 * lookup and layout come from FlightSearchTest's static helpers.
 */
package ir.lanririx.lanririx.f.airplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.datelist.DateListAllFragment;
import ir.lanririx.lanririx.datepicker2.DateSelector;
import ir.lanririx.lanririx.flight.days.AllDaysFragment;
import ir.lanririx.lanririx.fragments.menu.LoginFragment;
import ir.lanririx.lanririx.helper.AppUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** All sellers' tickets of a day, and a seller's page opened only behind login and an active package. */
@RunWith(RobolectricTestRunner.class)
public class AllSellersTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
        // allTabsMode is static and would otherwise carry the all-sellers mode into the next test.
        TabActivity.allTabsMode = false;
    }

    /** The test's own call on the stand-in's service, as the member would make it elsewhere. */
    static String call(String endpoint, String query) throws Exception {
        // A fresh token is requested from the server for every call; the query must be one or more
        // name=value pairs, since more are appended with "&".
        URL url = new URL("http://" + AppHarness.host + "/fa/mywebservices/" + endpoint + "?" + query
                + "&reseller_id=1&token=" + AppHarness.server.newToken());
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter makes next() return the whole response body; an empty body makes
            // next() throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    /**
     * Opens the second day row and returns the ticket list of the first day, from that one onward,
     * that has both a guaranteed row and another seller's row.
     */
    static RecyclerView openDay(TabActivity tabs) {
        AllDaysFragment days = FlightSearchTest.find(tabs, AllDaysFragment.class);
        RecyclerView dayRows = days.getView().findViewById(R.id.dl_container);
        AppHarness.waitUntil("days", 10000, () -> dayRows.getAdapter() != null && dayRows.getAdapter().getItemCount() >= 2);
        FlightSearchTest.layout(dayRows);
        dayRows.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHarness.waitUntil("date list", 10000, () -> FlightSearchTest.find(tabs, DateListAllFragment.class) != null);
        View list = FlightSearchTest.find(tabs, DateListAllFragment.class).getView();
        RecyclerView tickets = list.findViewById(R.id.date_list_container);
        // the first day, from that one on, with both a guaranteed ticket and another seller's
        for (int day = 0; ; day++) {
            AppHarness.waitUntil("tickets", 10000, () -> tickets.getAdapter() != null && tickets.getAdapter().getItemCount() >= 1);
            // Waits for rows that arrive after the first batch, so the row types checked below are
            // final.
            AppHarness.settle(1500);
            FlightSearchTest.layout(tickets);
            if (firstRow(tickets, true) >= 0 && firstRow(tickets, false) >= 0) return tickets;
            // Days 0 to 3 are examined; if the fourth also lacks both kinds, the test fails
            // instead of moving on.
            assertTrue("no day with both kinds of ticket", day < 3);
            // Moving to the next day reloads the same RecyclerView, which the loop waits on again.
            list.findViewById(R.id.icon_next_day).performClick();
        }
    }

    @Test
    public void aPickedDaySearchesAllSellersOnThatDate() throws Exception {
        TabActivity tabs = AppHarness.start();
        FlightSearchTest.flightTab(tabs).getView().findViewById(R.id.layout_all_sellers).performClick();
        AppHarness.waitUntil("all tab", 10000, () -> FlightSearchTest.find(tabs, AllTabFragment.class) != null);
        View all = FlightSearchTest.find(tabs, AllTabFragment.class).getView();
        AppHarness.waitUntil("cities", 10000, () -> ((EditText) all.findViewById(R.id.ac_destcity)).getText().length() > 0);
        all.findViewById(R.id.ft1_btn_cal).performClick();
        AppHarness.settle(500);
        ((DialogFragment) tabs.getSupportFragmentManager().findFragmentByTag("tag")).getView().findViewById(R.id.done).performClick();
        AppHarness.settle(300);
        all.findViewById(R.id.ft1_btn_search).performClick();
        AppHarness.waitUntil("date list", 10000, () -> FlightSearchTest.find(tabs, DateListAllFragment.class) != null);
        DateSelector today = new DateSelector();
        // Month and day are zero-padded, so year 1405, month 3, day 7 gives "1405-03-07".
        assertEquals(String.format(Locale.US, "%d-%02d-%02d", today.getYear(), today.getMonth(), today.getDay()),
                FlightSearchTest.find(tabs, DateListAllFragment.class).getArguments().getString("date"));
    }

    @Test
    public void sellerPageOpensOnlyForALoggedInMemberWithLinksLeft() throws Exception {
        // addMember returns the member id that the later service calls use.
        String member = AppHarness.server.addMember("09121234567", "secret1", "Ali", "Rezaei");
        AppHarness.server.setCredit(member, 100000);

        TabActivity tabs = AppHarness.start();
        AirplaneTabFragment tab = FlightSearchTest.flightTab(tabs);
        tab.getView().findViewById(R.id.layout_all_sellers).performClick();
        AppHarness.waitUntil("all tab", 10000, () -> FlightSearchTest.find(tabs, AllTabFragment.class) != null);
        AllTabFragment all = FlightSearchTest.find(tabs, AllTabFragment.class);
        // The destination field must be enabled and filled, or the search would run with no route.
        AppHarness.waitUntil("cities", 10000, () -> all.getView().findViewById(R.id.ac_destcity).isEnabled()
                && ((EditText) all.getView().findViewById(R.id.ac_destcity)).getText().length() > 0);
        all.getView().findViewById(R.id.ft1_btn_search).performClick();
        AppHarness.waitUntil("days list", 10000, () -> FlightSearchTest.find(tabs, AllDaysFragment.class) != null);
        RecyclerView tickets = openDay(tabs);

        // another seller's price is refreshed from the stand-in before it is shown
        RecyclerView list = tickets;
        int row = sellerRow(list);
        // View type 3 marks a seller row whose price has not been refreshed yet; the wait below
        // ends when the refresh changes the type.
        assertEquals(3, list.getAdapter().getItemViewType(row));
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.date_list_item_btn_refresh).performClick();
        AppHarness.waitUntil("real price", 10000, () -> list.getAdapter().getItemViewType(row) != 3);
        FlightSearchTest.layout(list);

        // a guest is asked to log in first
        sellerButton(tickets).performClick();
        AppHarness.settle(200);
        // The login dialog is added under the tag "tag", the same tag the date picker uses.
        LoginFragment login = (LoginFragment) tabs.getSupportFragmentManager().findFragmentByTag("tag");
        assertNotNull(login);
        AppHarness.settle(200);
        ((EditText) login.getView().findViewById(R.id.et_mobile)).setText("09121234567");
        ((EditText) login.getView().findViewById(R.id.et_password)).setText("secret1");
        login.getView().findViewById(R.id.btn_login).performClick();
        // Login finishes asynchronously, so the next click waits until AppUtils reports the user
        // as logged in.
        AppHarness.waitUntil("login", 10000, () -> AppUtils.isLoggedIn(tabs));
        AppHarness.settle(500);

        // a member who never had a package is offered to activate one
        sellerButton(tickets).performClick();
        AppHarness.settle(200);
        assertNotNull(tabs.getSupportFragmentManager().findFragmentByTag("not_activated_basket"));
        ((DialogFragment) tabs.getSupportFragmentManager().findFragmentByTag("not_activated_basket")).dismiss();
        // Activates package 1 for the member directly on the server; the reply must be "done".
        assertEquals("done", call("basketActive", "member_id=" + member + "&id=1"));

        // back to the days and into the day again: the list reads the member's package
        for (int i = 0; i < 3 && FlightSearchTest.find(tabs, DateListAllFragment.class) != null; i++) {
            tabs.onBackPressed(); // the first press may only close the "check price" guide
            AppHarness.settle(300);
        }
        // Opening the day again reloads the list, so it sees the package that is now active.
        tickets = openDay(tabs);
        sellerButton(tickets).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Skips started Intents other than ACTION_VIEW; if none is left, web ends as null and the
        // next assertion fails.
        while (web != null && !Intent.ACTION_VIEW.equals(web.getAction()))
            web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(web);
        assertTrue(web.getDataString().contains("/seller/"));
        // The selection is logged asynchronously, so the usage report is polled until it shows
        // "usable":"29"; service errors become AssertionError so the wait stops the test.
        AppHarness.waitUntil("selection logged", 10000, () -> {
            try {
                return call("usages", "member_id=" + member).contains("\"usable\":\"29\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The first guaranteed ticket's row (booked in the app), or the first other seller's; -1 when none. */
    static int firstRow(RecyclerView tickets, boolean guaranteed) {
        // `<=` binds tighter than `==`, so each row's (type <= 1) is compared with guaranteed; for
        // types [0, 3], guaranteed=false returns 1 and guaranteed=true returns 0.
        for (int i = 0; i < tickets.getAdapter().getItemCount(); i++)
            if (tickets.getAdapter().getItemViewType(i) <= 1 == guaranteed) return i;
        return -1;
    }

    /** The row of the first ticket sold by another seller (not bookable in the app). */
    static int sellerRow(RecyclerView tickets) {
        // Fails the test outright instead of returning -1, so callers can use the row directly.
        int row = firstRow(tickets, false);
        if (row < 0) throw new AssertionError("no seller row");
        return row;
    }

    static View sellerButton(RecyclerView tickets) {
        // The holder is null when the row is not laid out, so callers lay out the list first.
        return tickets.findViewHolderForAdapterPosition(sellerRow(tickets)).itemView.findViewById(R.id.date_list_item_btn_open_url);
    }
}

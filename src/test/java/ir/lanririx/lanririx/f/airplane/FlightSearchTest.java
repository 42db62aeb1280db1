/*
 * Drives the flight tab of TabActivity against the local test server from AppHarness. A typed
 * destination leads to WarrantyDaysFragment's day rows, and a day row leads to
 * DateListAirplaneFragment's tickets, whose order, price sort and share action are checked. A
 * second test works through DatePickerFragment's month grid, recomputing from DateSelector and
 * Calendar where today's cell must sit, then checks that a past day is refused and that a later
 * day is the one searched. A third opens a route from an offer card. AllSellersTest reuses the
 * static helpers here.
 */
package ir.lanririx.lanririx.f.airplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.datelist.DateListAirplaneFragment;
import ir.lanririx.lanririx.flight.days.WarrantyDaysFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.widget.GridView;

import ir.lanririx.lanririx.app.DatePickerFragment;
import ir.lanririx.lanririx.datepicker2.DateSelection;
import ir.lanririx.lanririx.datepicker2.DateSelector;
import ir.lanririx.lanririx.datepicker2.PersianLeapYears;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The flight tab's search, from TabActivity to the days list and the tickets of a day. */
@RunWith(RobolectricTestRunner.class)
public class FlightSearchTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
        // allTabsMode is static and would otherwise leak into later tests in the same JVM.
        TabActivity.allTabsMode = false;
    }

    /**
     * Returns the first resumed fragment of that type in fragment-manager order, or null;
     * fragments kept on the back stack are not resumed, so they are skipped.
     */
    static <T extends Fragment> T find(TabActivity tabs, Class<T> type) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isResumed()) return type.cast(f);
        return null;
    }

    /**
     * Width is fixed at 1080 and height may grow up to 4000, and the view is then laid out at its
     * measured height so that more rows than one screen get holders.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    static AirplaneTabFragment flightTab(TabActivity tabs) {
        AppHarness.waitUntil("flight tab", 10000, () -> find(tabs, AirplaneTabFragment.class) != null);
        AirplaneTabFragment tab = find(tabs, AirplaneTabFragment.class);
        AutoCompleteTextView src = tab.getView().findViewById(R.id.ac_srccity);
        AutoCompleteTextView dest = tab.getView().findViewById(R.id.ac_destcity);
        // The city fields are filled asynchronously; a search made earlier would run with empty
        // fields.
        AppHarness.waitUntil("cities", 10000, () -> src.isEnabled() && dest.isEnabled()
                && src.getText().length() > 0 && dest.getText().length() > 0);
        return tab;
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given string; a partial match
     * does not count.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static List<Long> prices(RecyclerView tickets) {
        layout(tickets);
        List<Long> out = new ArrayList<>();
        for (int i = 0; i < tickets.getAdapter().getItemCount(); i++) {
            TextView price = tickets.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.date_list_item_text_final_price);
            // Keeps only the digits of the shown price, so "1,250,000 Rials" becomes 1250000; a
            // row with no digits throws NumberFormatException.
            out.add(Long.parseLong(price.getText().toString().replaceAll("[^0-9]", "")));
        }
        return out;
    }

    @Test
    public void typedRouteListsDaysThenADaysTicketsSortedByPrice() throws Exception {
        TabActivity tabs = AppHarness.start();
        AirplaneTabFragment tab = flightTab(tabs);
        AutoCompleteTextView dest = tab.getView().findViewById(R.id.ac_destcity);

        // a city the list does not have is refused
        dest.setText("لندن");
        tab.getView().findViewById(R.id.ft1_btn_search).performClick();
        AppHarness.settle(300);
        assertNull(find(tabs, WarrantyDaysFragment.class));
        // The whole window is searched, so the message counts wherever it is shown.
        assertTrue(shows(tabs.getWindow().getDecorView(), tabs.getString(R.string.invalid_dest)));

        dest.setText("شیراز");
        tab.getView().findViewById(R.id.ft1_btn_search).performClick();
        AppHarness.waitUntil("days list", 10000, () -> find(tabs, WarrantyDaysFragment.class) != null);
        WarrantyDaysFragment days = find(tabs, WarrantyDaysFragment.class);
        RecyclerView dayRows = days.getView().findViewById(R.id.dl_container);
        AppHarness.waitUntil("days", 10000, () -> dayRows.getAdapter() != null && dayRows.getAdapter().getItemCount() >= 2);
        layout(dayRows);
        // The second day row is the one opened.
        dayRows.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHarness.waitUntil("date list", 10000, () -> find(tabs, DateListAirplaneFragment.class) != null);
        DateListAirplaneFragment list = find(tabs, DateListAirplaneFragment.class);
        RecyclerView tickets = list.getView().findViewById(R.id.date_list_container);
        AppHarness.waitUntil("tickets", 10000, () -> tickets.getAdapter() != null && tickets.getAdapter().getItemCount() >= 2);
        AppHarness.settle(1000);
        // The picked city is stored by its code in the "city_state_flight" preferences.
        assertEquals("SYZ", tabs.getSharedPreferences("city_state_flight", 0).getString("destSpinner", null));
        List<Long> cheapestFirst = prices(tickets);
        List<Long> ascending = new ArrayList<>(cheapestFirst);
        Collections.sort(ascending);
        // The list must start out ordered cheapest first, which equals its own sorted copy.
        assertEquals(ascending, cheapestFirst);

        // price column twice: dearest first
        list.getView().findViewById(R.id.layout_final_price).performClick();
        AppHarness.settle(1000);
        list.getView().findViewById(R.id.layout_final_price).performClick();
        AppHarness.waitUntil("tickets again", 10000, () -> tickets.getAdapter().getItemCount() >= 2);
        AppHarness.settle(1000);
        List<Long> dearestFirst = prices(tickets);
        List<Long> expected = new ArrayList<>(cheapestFirst);
        expected.sort(Collections.reverseOrder());
        // After two taps on the price column, the list must be the first order reversed.
        assertEquals(expected, dearestFirst);

        // a row opens and shares its ticket
        tickets.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.date_list_item_parent_layout).performClick();
        AppHarness.settle(300);
        layout(tickets);
        tickets.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started Intent is a chooser, and the shared text is inside its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("شیراز"));
    }

    @Test
    public void monthGridRefusesPastDaysAndAPickedDaySearchesThatDate() throws Exception {
        TabActivity tabs = AppHarness.start();
        AirplaneTabFragment tab = flightTab(tabs);
        tab.getView().findViewById(R.id.ft1_btn_cal).performClick();
        AppHarness.settle(500);
        DatePickerFragment picker = (DatePickerFragment) tabs.getSupportFragmentManager().findFragmentByTag("tag");
        layout(picker.getDialog().getWindow().getDecorView());
        AppHarness.settle(200);
        // The grid is found through today's cell, so the test needs no knowledge of the dialog's
        // layout.
        GridView grid = (GridView) DateSelection.getTodayView().getParent(); // today's cell sits in this month's grid

        DateSelector today = new DateSelector();
        // Months 1 to 6 have 31 days and 7 to 11 have 30; month 12 has 30 in a leap year, else 29.
        int length = today.getMonth() <= 6 ? 31 : today.getMonth() < 12 ? 30 : PersianLeapYears.isLeapYear(today.getYear()) ? 30 : 29;
        Calendar first = Calendar.getInstance();
        // Steps back to the month's first day: on day 10 this adds -9.
        first.add(Calendar.DATE, 1 - today.getDay());
        // Calendar.SATURDAY is 7, so a Sunday (1) gives (1 - 7 + 7) % 7 = 1, the second column.
        int offset = (first.get(Calendar.DAY_OF_WEEK) - Calendar.SATURDAY + 7) % 7; // weeks start on Saturday
        // Seven leading cells, then offset blank cells, then one cell per day of the month.
        assertEquals(7 + offset + length, grid.getAdapter().getCount());
        // Day d sits at index 7 + offset + d - 1, so with offset 1, day 10 is at index 17.
        assertEquals(String.valueOf(today.getDay()), ((TextView) cell(grid, 7 + offset + today.getDay() - 1)).getText().toString());

        // Only after the 1st is there an earlier day in this month's grid.
        if (today.getDay() > 1) {
            cell(grid, 7 + offset + today.getDay() - 2).performClick();
            assertEquals(tabs.getString(R.string.past_date), ShadowToast.getTextOfLatestToast());
            // The refused click must leave today as the selection.
            assertEquals(today.getDay(), DateSelection.getDay());
        }
        // Picks tomorrow, or today again when today is the month's last day.
        int pick = today.getDay() < length ? today.getDay() + 1 : today.getDay();
        cell(grid, 7 + offset + pick - 1).performClick();
        assertEquals(pick, DateSelection.getDay());
        picker.getView().findViewById(R.id.done).performClick();
        AppHarness.settle(300);

        tab.getView().findViewById(R.id.ft1_btn_search).performClick();
        AppHarness.waitUntil("date list", 10000, () -> find(tabs, DateListAirplaneFragment.class) != null);
        DateListAirplaneFragment list = find(tabs, DateListAirplaneFragment.class);
        RecyclerView tickets = list.getView().findViewById(R.id.date_list_container);
        View noTicket = list.getView().findViewById(R.id.date_list_err_text); // on a month's last day, today's may be gone
        // Ends once rows arrive or the no-ticket message shows, since the picked day may have no
        // tickets.
        AppHarness.waitUntil("tickets", 10000, () -> tickets.getAdapter() != null
                && (tickets.getAdapter().getItemCount() > 0 || noTicket.getVisibility() == View.VISIBLE));
        assertTrue(shows(list.getView(), String.valueOf(pick)));

        // the next day
        TextView header = list.getView().findViewById(R.id.date_list_header_day);
        String shown = header.getText().toString();
        list.getView().findViewById(R.id.icon_next_day).performClick();
        AppHarness.settle(300);
        AppHarness.waitUntil("next day's tickets", 10000, () -> tickets.getAdapter().getItemCount() >= 2);
        // The header must change once the next day is loaded.
        assertNotEquals(shown, header.getText().toString());
    }

    @Test
    public void offerCardOpensThatRoutesDays() throws Exception {
        TabActivity tabs = AppHarness.start();
        AirplaneTabFragment tab = flightTab(tabs);
        RecyclerView offers = tab.getView().findViewById(R.id.ofc_card_recycler);
        AppHarness.waitUntil("offers", 10000, () -> offers.getAdapter().getItemCount() >= 2);
        layout(offers);
        // The second offer card is the one opened.
        offers.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHarness.waitUntil("days list", 10000, () -> find(tabs, WarrantyDaysFragment.class) != null);
        RecyclerView dayRows = find(tabs, WarrantyDaysFragment.class).getView().findViewById(R.id.dl_container);
        AppHarness.waitUntil("days", 10000, () -> dayRows.getAdapter() != null && dayRows.getAdapter().getItemCount() >= 2);
    }

    static View cell(GridView grid, int index) {
        // Builds a new cell from the adapter with no recycled view, so the click reaches whatever
        // listener the adapter sets on the cells it creates.
        return grid.getAdapter().getView(index, null, grid);
    }
}

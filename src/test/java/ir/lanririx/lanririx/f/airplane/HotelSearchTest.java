/*
 * Drives the hotel tab end to end against the local server that AppHarness starts before each test
 * and stops after it. The static search goes from the city field and date picker to a filled hotel
 * list. The test then opens one hotel, checks its details screen and its map intent, and goes back
 * to the list. Every step waits on an AppHarness.waitUntil condition instead of assuming timing.
 * The helpers are static, so the search can run from any test that holds a TabActivity.
 */
package ir.lanririx.lanririx.f.airplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.datelist.HotelDetailsFragment;
import ir.lanririx.lanririx.datepicker2.DateSelector;
import ir.lanririx.lanririx.flight.days.HotelsListFragment;
import ir.lanririx.lanririx.helper.AppUtils;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hotel tab's search, from TabActivity to the hotels of a city and the rooms of one. */
@RunWith(RobolectricTestRunner.class)
public class HotelSearchTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /**
     * Returns the first resumed fragment of the given type held by the activity's own fragment
     * manager, or null, which lets it serve as a waitUntil condition. Fragments in child managers
     * are not seen, and one that is not resumed is skipped.
     */
    public static <T extends Fragment> T find(TabActivity tabs, Class<T> type) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isResumed()) return type.cast(f);
        return null;
    }

    /**
     * Measures and lays out the view at a fixed 1080 by 1920 pixels. A RecyclerView creates its
     * item views only during layout, so without this findViewHolderForAdapterPosition and
     * getChildAt find nothing.
     */
    public static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /**
     * Sends a down and then an up event at the view's top-left corner, both at time zero. Unlike
     * performClick, this goes through the view's touch handling.
     */
    static void press(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** From the start to the hotel list of Tehran for two nights, two adults, check-in today. */
    public static HotelsListFragment search(TabActivity tabs) {
        AppHarness.waitUntil("hotel tab", 10000, () -> find(tabs, HotelTabFragment.class) != null);
        View tab = find(tabs, HotelTabFragment.class).getView();
        AutoCompleteTextView city = tab.findViewById(R.id.ac_city);
        AppHarness.waitUntil("cities", 10000, city::isEnabled);
        city.setText("تهران");
        tab.findViewById(R.id.btn_check_in).performClick();
        AppHarness.waitUntil("date picker", 5000, () -> tabs.getSupportFragmentManager().findFragmentByTag("datePickerDialog") != null);
        // Pressing done without moving the picker keeps its starting date, which the test later
        // expects to be today in Tehran's zone.
        tabs.getSupportFragmentManager().findFragmentByTag("datePickerDialog").getView().findViewById(R.id.done).performClick();
        press(tab.findViewById(R.id.ic_increase_nights)); // from the first start's 1 night to 2; 2 adults stay
        tab.findViewById(R.id.btn_search).performClick();
        AppHarness.waitUntil("hotel list", 10000, () -> find(tabs, HotelsListFragment.class) != null);
        HotelsListFragment list = find(tabs, HotelsListFragment.class);
        RecyclerView rv = list.getView().findViewById(R.id.rv_hotels);
        // Waits for at least one hotel row, so a caller can read the adapter's count right away.
        AppHarness.waitUntil("hotels", 10000, () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void searchListsTheCitysHotelsAndOneOpensWithItsRooms() throws Exception {
        TabActivity tabs = AppHarness.start();
        HotelsListFragment list = search(tabs);
        RecyclerView rv = list.getView().findViewById(R.id.rv_hotels);
        // The local server's results for this city give exactly two rows.
        assertEquals(2, rv.getAdapter().getItemCount());
        // check-in today, two nights: check-out the day after tomorrow
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Tehran"));
        assertEquals(today.toString(), list.getArguments().getString("check_in"));
        assertEquals(2, list.getArguments().getInt("nights"));
        // The day labels show only the day number that DateSelector gives for the date. Check-out
        // is two days after check-in because nights is 2.
        assertEquals(jalaliDay(today), text(list.getView(), R.id.tv_check_in_day));
        assertEquals(jalaliDay(today.plusDays(2)), text(list.getView(), R.id.tv_check_out_day));
        layout(rv);
        assertEquals("هتل فردوسی", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.tv_name));
        // Opens the second hotel, whose name is asserted on the details screen below.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHarness.waitUntil("details", 10000, () -> find(tabs, HotelDetailsFragment.class) != null);
        View details = find(tabs, HotelDetailsFragment.class).getView();
        RecyclerView rooms = details.findViewById(R.id.rv_rooms);
        AppHarness.waitUntil("rooms", 10000, () -> rooms.getAdapter() != null && rooms.getAdapter().getItemCount() > 0);
        // The facilities button is checked only by the dialog tagged HotelFacilityDialog being
        // added.
        details.findViewById(R.id.tv_facilities).performClick();
        AppHarness.waitUntil("facilities", 5000, () -> tabs.getSupportFragmentManager().findFragmentByTag("HotelFacilityDialog") != null);
        assertEquals("هتل آزادی", text(details, R.id.tv_hotel));
        // The slider's first child is taken as its ViewPager, and three pages are expected for
        // this hotel.
        ViewPager slides = (ViewPager) ((ViewGroup) details.findViewById(R.id.sv_slider)).getChildAt(0);
        assertEquals(3, slides.getAdapter().getCount());
        details.findViewById(R.id.tv_map).performClick();
        // The map button must start an ACTION_VIEW intent whose geo URI begins with the hotel's
        // coordinates followed by a query part.
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString().startsWith("geo:35.7796,51.3807?q="));
        assertEquals(2, AppUtils.getIntPref(tabs, "hotel_night")); // the search is remembered
        // Back from the hotel, the list searches again and shows each hotel once.
        tabs.getSupportFragmentManager().popBackStackImmediate();
        AppHarness.waitUntil("list again", 10000, () -> find(tabs, HotelsListFragment.class) != null);
        RecyclerView again = find(tabs, HotelsListFragment.class).getView().findViewById(R.id.rv_hotels);
        AppHarness.waitUntil("hotels again", 10000, () -> again.getAdapter() != null && again.getAdapter().getItemCount() > 0);
        // After rows appear, a further second lets any later response land, so a list that added
        // the same hotels twice would count more than 2.
        AppHarness.settle(1000);
        assertEquals(2, again.getAdapter().getItemCount());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Turns a Gregorian date into the day number DateSelector reports for it, as an unpadded
     * string; for example, day 5 gives "5".
     */
    static String jalaliDay(LocalDate date) {
        DateSelector selector = new DateSelector();
        selector.setGregorianDate(date.getYear(), date.getMonthValue(), date.getDayOfMonth());
        return String.valueOf(selector.getDay());
    }
}

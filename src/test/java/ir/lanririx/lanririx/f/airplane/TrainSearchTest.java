/*
 * Robolectric tests drive the train tab against the local server that AppHarness starts before
 * each test and stops after it. openDayList walks the whole search: it switches to the third tab,
 * waits for both station lists, taps search, waits for the days list, taps its second day, and
 * waits for that day's ticket rows. Each step finds its fragment by tag and polls it with
 * waitUntil. layout forces the RecyclerView to measure and lay out so it has child rows to
 * inspect, and row picks out one of those rows by its train number. The tests then check that a
 * guaranteed train books in the app, that another train opens its seller's URL, and that an
 * unmatched destination blocks the search.
 */
package ir.lanririx.lanririx.f.airplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.activities.reserve.ReserveTrain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Searching trains from the train tab: the days strip, then one day's tickets, guaranteed and sold elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class TrainSearchTest {

    @Before
    public void setUp() throws Exception {
        // Each test needs the harness server running before the app starts, because the station
        // lists and tickets are loaded from it.
        AppHarness.startServer();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /** From the train tab to one day's list; returns the list once its rows are laid out. */
    public static RecyclerView openDayList(TabActivity tabs) {
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(2);
        FragmentManager fm = tabs.getSupportFragmentManager();
        TrainSearchFragment search = (TrainSearchFragment) fm.findFragmentByTag("TabTrain");
        // Search is only tapped once both the source and destination station lists report loaded.
        AppHarness.waitUntil("train cities", 15000, () -> search.srcLoaded && search.destLoaded);
        search.getView().findViewById(R.id.ft1_btn_search).performClick();
        AppHarness.waitUntil("days list", 15000, () -> {
            // The days fragment may not be added yet, so its tag is null-checked before its view
            // is read.
            RecyclerView days = fm.findFragmentByTag("DaysListTrain") == null ? null
                    : fm.findFragmentByTag("DaysListTrain").getView().findViewById(R.id.dl_container);
            // Rows are counted only after a forced layout, and more than one is required because
            // the next step clicks the child at index 1.
            return days != null && layout(days).getChildCount() > 1;
        });
        RecyclerView days = fm.findFragmentByTag("DaysListTrain").getView().findViewById(R.id.dl_container);
        // Not the first day: today may have trains that have already left.
        days.getChildAt(1).performClick();
        AppHarness.waitUntil("tickets", 15000, () -> {
            RecyclerView list = fm.findFragmentByTag("DateListTrain") == null ? null
                    : fm.findFragmentByTag("DateListTrain").getView().findViewById(R.id.date_list_container);
            // The first row must contain the time view, so the wait only ends when real ticket
            // rows are bound, and the one test that counts them expects exactly three.
            return list != null && layout(list).getChildCount() >= 3
                    && list.getChildAt(0).findViewById(R.id.date_list_item_text_time) != null;
        });
        return fm.findFragmentByTag("DateListTrain").getView().findViewById(R.id.date_list_container);
    }

    /**
     * Measures at exactly 1080×1920 and lays out at that size, so the list binds as many rows as
     * fit there. It returns the same view so calls can be chained.
     */
    public static RecyclerView layout(RecyclerView v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        return v;
    }

    /** The row whose train number is shown as given. */
    public static View row(RecyclerView list, String trainNumber) {
        // Only children that are currently attached are searched, so a row laid out off the
        // 1920-pixel height is not found. A missing number throws an AssertionError, which fails
        // the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView number = list.getChildAt(i).findViewById(R.id.tv_flight_number);
            if (number != null && number.getText().toString().equals(trainNumber)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + trainNumber);
    }

    @Test
    public void searchListsTheDaysTrainsToBookOrBuyFromTheSeller() throws Exception {
        RecyclerView list = openDayList(AppHarness.start());
        // The server's day holds exactly three tickets, and all of them fit in the forced layout.
        assertEquals(3, list.getChildCount());
        // A guaranteed train is booked in the app.
        row(list, "FD301").findViewById(R.id.date_list_item_parent_layout).performClick();
        // Tapping the row changes it, so after settling the list is laid out again before the
        // booking button is looked up.
        AppHarness.settle(200);
        row(layout(list), "FD301").findViewById(R.id.date_list_item_btn_open_url).performClick();
        // Waits up to 5000 ms for a ReserveTrain start, whose extras carry the station codes and
        // ticket type.
        Intent reserve = AppHarness.nextStarted(ReserveTrain.class, 5000);
        assertEquals("THR", reserve.getStringExtra("fromcity"));
        assertEquals("MHD", reserve.getStringExtra("tocity"));
        assertEquals("warranty|train-men", reserve.getStringExtra("type"));
        // Any other train opens its seller's page.
        row(list, "SF302").findViewById(R.id.date_list_item_btn_open_url).performClick();
        // The seller page is opened as an ACTION_VIEW intent and read back from the application's
        // started-activity queue.
        Intent seller = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, seller.getAction());
        assertTrue(seller.getDataString().endsWith("/seller/?flight=SF302"));
    }

    @Test
    public void aStationThatMatchesNoneTypedOverTheChosenOneIsRefused() throws Exception {
        TabActivity tabs = AppHarness.start();
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(2);
        TrainSearchFragment search = (TrainSearchFragment) tabs.getSupportFragmentManager().findFragmentByTag("TabTrain");
        AppHarness.waitUntil("train cities", 15000, () -> search.srcLoaded && search.destLoaded);
        ((AutoCompleteTextView) search.getView().findViewById(R.id.ac_destcity)).setText("لندن");
        AppHarness.settle(300);
        search.getView().findViewById(R.id.ft1_btn_search).performClick();
        AppHarness.settle(1000);
        // When the search is refused, no days-list fragment is ever added, even after a full
        // second.
        assertNull(tabs.getSupportFragmentManager().findFragmentByTag("DaysListTrain"));
    }
}

/*
 * Covers the rent-car tab, the second page of TabActivity, against the local server. It checks the
 * search form with its country and station drop-downs, date dialog and day counter, and the car
 * list that the form opens. On that list it checks prices, expanding rows, a dial intent and
 * sorting headers. It also checks the stored station cache, which is reused when six days old and
 * fetched again when eight days old. Helpers drive the widgets as a user would, and each check
 * waits with AppHarness.waitUntil or pauses with AppHarness.settle before asserting. The cache
 * test writes the app's shared preferences before AppHarness.start, so the tab reads the seeded
 * values.
 */
package ir.lanririx.lanririx.f.airplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.datelist.DateListRentCarFragment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rent-car tab's search, from TabActivity to the list of cars, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class RentCarTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /**
     * Returns the first resumed fragment of the type in the activity's own fragment manager, or
     * null while none is resumed; nested fragments are not seen.
     */
    static <T extends Fragment> T find(TabActivity tabs, Class<T> type) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isResumed()) return type.cast(f);
        return null;
    }

    /**
     * A RecyclerView has no child views until it is measured and laid out, so this runs before any
     * getChildAt.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** Opens the rent-car tab and waits for its country list. */
    static RentCarFragment rentTab(TabActivity tabs) {
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(1);
        AppHarness.waitUntil("rent tab", 10000, () -> find(tabs, RentCarFragment.class) != null);
        RentCarFragment tab = find(tabs, RentCarFragment.class);
        AutoCompleteTextView country = tab.getView().findViewById(R.id.ac_country);
        // The form is used only once the country adapter has at least one entry, that is, once the
        // station data has arrived.
        AppHarness.waitUntil("countries", 10000, () -> country.getAdapter() != null && country.getAdapter().getCount() > 0);
        return tab;
    }

    /** Picks an entry from an AutoCompleteTextView's drop-down (the list's item click, as a tap on it gives). */
    static void pick(AutoCompleteTextView input, String item) {
        // onCommitCompletion acts only while the drop-down is showing, so the drop-down is opened
        // and given time first.
        input.showDropDown();
        AppHarness.settle(200);
        // Each adapter item equal to the text is committed at its own position, which runs the
        // list's item-click path. If no item matches, nothing is picked.
        for (int i = 0; i < input.getAdapter().getCount(); i++)
            if (input.getAdapter().getItem(i).equals(item)) input.onCommitCompletion(new CompletionInfo(i, i, item));
        AppHarness.settle(100);
    }

    static void tap(View v) {
        // Uses real uptime timestamps with the up 50 ms after the down, so the pair reads as a
        // short tap rather than two events at time zero.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Chooses the pick-up date in the platform date picker the date row opens. */
    static void chooseDate(RentCarFragment tab, Calendar day) {
        tab.getView().findViewById(R.id.layout_getcar_date).performClick();
        // The click opens a platform DatePickerDialog, taken here as the latest dialog Robolectric
        // tracked.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from 0, which is also what updateDate takes, so the month passes
        // through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Pressing the positive button hands the date to the form's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.settle(100);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsTheStationsTwoCarsForTheChosenDays() throws Exception {
        TabActivity tabs = AppHarness.start();
        RentCarFragment tab = rentTab(tabs);
        View form = tab.getView();
        pick(form.findViewById(R.id.ac_country), "AE");
        pick(form.findViewById(R.id.ac_station), "فرودگاه دبی");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 5);
        chooseDate(tab, day);
        // A single tap of the increase control must leave the day count at 4.
        tap(form.findViewById(R.id.ic_increase));
        assertEquals("4", text(form, R.id.tv_days_num));
        form.findViewById(R.id.btn_search).performClick();

        AppHarness.waitUntil("car list", 10000, () -> find(tabs, DateListRentCarFragment.class) != null);
        DateListRentCarFragment list = find(tabs, DateListRentCarFragment.class);
        RecyclerView cars = list.getView().findViewById(R.id.rv_rent);
        // Waits for exactly the two cars the server offers at this station.
        AppHarness.waitUntil("cars", 10000, () -> cars.getAdapter().getItemCount() == 2);
        layout(cars);
        // Prices are days times the daily rate, printed with thousands commas: 4 × 2,600,000 =
        // 10,400,000 and 4 × 4,200,000 = 16,800,000.
        assertEquals("Toyota Corolla or similar", text(cars.getChildAt(0), R.id.tv_car_name));
        assertEquals("10,400,000", text(cars.getChildAt(0), R.id.tv_rent_price));
        assertEquals("Nissan X-Trail or similar", text(cars.getChildAt(1), R.id.tv_car_name));
        assertEquals("16,800,000", text(cars.getChildAt(1), R.id.tv_rent_price));
        // The list header repeats the chosen country code.
        assertEquals("AE", text(list.getView(), R.id.tv_country));

        // a tapped car opens with its details and calls the rental desk
        cars.getChildAt(0).findViewById(R.id.layout_row).performClick();
        // Each poll lays the list out again, since the expanded part shows only after the row is
        // rebound and laid out.
        AppHarness.waitUntil("details", 5000, () -> {
            layout(cars);
            return cars.getChildAt(0).findViewById(R.id.layout_expand).getVisibility() == View.VISIBLE;
        });
        View car = cars.getChildAt(0);
        assertEquals(tabs.getString(R.string.gear_automatic), text(car, R.id.tv_gear));
        assertEquals(tabs.getString(R.string.unlimited), text(car, R.id.tv_kilometer));
        // Reserve must start ACTION_DIAL whose data equals the rent_tel string resource exactly.
        car.findViewById(R.id.btn_reserve).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(tabs.getString(R.string.rent_tel), call.getDataString());
    }

    @Test
    public void searchWithoutAStationStaysOnTheFormAndMarksTheStation() throws Exception {
        TabActivity tabs = AppHarness.start();
        RentCarFragment tab = rentTab(tabs);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 5);
        chooseDate(tab, day);
        tab.getView().findViewById(R.id.btn_search).performClick();
        AppHarness.settle(500);
        // Without a station, no fragment tagged DateListRentCar may be added, and the station
        // field's text turns red instead.
        assertNull(tabs.getSupportFragmentManager().findFragmentByTag("DateListRentCar"));
        assertEquals(Color.RED, ((TextView) tab.getView().findViewById(R.id.ac_station)).getCurrentTextColor());
    }

    /**
     * Joins the names of the first two laid-out rows with " | ", so either order compares as one
     * string; it needs at least two rows.
     */
    static String carNames(RecyclerView cars) {
        layout(cars);
        return text(cars.getChildAt(0), R.id.tv_car_name) + " | " + text(cars.getChildAt(1), R.id.tv_car_name);
    }

    @Test
    public void offerCardSearchesItsStationAndPriceHeaderSortsByPrice() throws Exception {
        TabActivity tabs = AppHarness.start();
        RentCarFragment tab = rentTab(tabs);
        RecyclerView offers = tab.getView().findViewById(R.id.ofc_card_recycler);
        // Three offer cards are expected, and the one whose label reads DXB is clicked. Its
        // station's car list opens without the form being filled.
        AppHarness.waitUntil("offers", 10000, () -> offers.getAdapter().getItemCount() == 3);
        layout(offers);
        for (int i = 0; i < 3; i++) {
            View card = offers.findViewHolderForAdapterPosition(i).itemView;
            if (text(card, R.id.tv_country).equals("DXB")) card.performClick();
        }
        AppHarness.waitUntil("car list", 10000, () -> find(tabs, DateListRentCarFragment.class) != null);
        View list = find(tabs, DateListRentCarFragment.class).getView();
        RecyclerView cars = list.findViewById(R.id.rv_rent);
        AppHarness.waitUntil("cars", 10000, () -> cars.getAdapter().getItemCount() == 2);
        String cheapFirst = "Toyota Corolla or similar | Nissan X-Trail or similar";
        String dearFirst = "Nissan X-Trail or similar | Toyota Corolla or similar";
        // A search started from an offer lists the cheapest car first.
        assertEquals(cheapFirst, carNames(cars));
        // 3 days (+7 to +10) at 2,600,000 a day
        assertEquals("7,800,000", text(cars.getChildAt(0), R.id.tv_rent_price));
        // The car header puts the dearer car first for these two names. The price header then
        // alternates: its first click gives cheapest first and its second the reverse.
        list.findViewById(R.id.layout_car).performClick();
        assertEquals(dearFirst, carNames(cars));
        list.findViewById(R.id.layout_rent_price).performClick();
        assertEquals(cheapFirst, carNames(cars));
        list.findViewById(R.id.layout_rent_price).performClick();
        assertEquals(dearFirst, carNames(cars));
    }

    /** A rent-API token, as the rent login gives one. */
    static String rentToken() throws Exception {
        // POSTs with no body to the local server's /rentapi/login and returns the token field of
        // the UTF-8 JSON reply. getInputStream throws on an error status, which fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + AppHarness.host + "/rentapi/login").openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("token");
        }
    }

    static List<String> countries(TabActivity tabs) {
        // Opens the rent tab of the given activity and returns its country entries in adapter
        // order, so each call needs a freshly started activity.
        AutoCompleteTextView country = rentTab(tabs).getView().findViewById(R.id.ac_country);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < country.getAdapter().getCount(); i++) out.add((String) country.getAdapter().getItem(i));
        return out;
    }

    @Test
    public void cachedStationsAreUsedForAWeekThenFetchedAgain() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("shared_rent_car", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // Seeds a server-issued token, a single station in country ZZ, and a save time six days
        // back. commit finishes writing before the activity starts.
        prefs.edit().putString("token", rentToken()).putString("stations", "[{\"country\":\"ZZ\",\"cityName\":\"Z\","
                + "\"stationCode\":\"ZZ01\",\"stationName\":\"Z1\",\"areaType\":\"city\",\"address\":\"-\","
                + "\"phoneNumber\":\"-\",\"email\":\"-\"}]").putLong("shared_rent_last_save", now - 6 * DateUtils.DAY_IN_MILLIS).commit();
        // At six days old the cached stations are used, so ZZ is the only country.
        assertEquals(Arrays.asList("ZZ"), countries(AppHarness.start()));

        // At eight days old the stations are fetched again. Countries come back in the server's
        // order TR, AE, GE, the save time moves to at least now, and the stored stations include
        // DXB01.
        prefs.edit().putLong("shared_rent_last_save", now - 8 * DateUtils.DAY_IN_MILLIS).commit();
        assertEquals(Arrays.asList("TR", "AE", "GE"), countries(AppHarness.start()));
        assertTrue(prefs.getLong("shared_rent_last_save", 0) >= now);
        assertTrue(prefs.getString("stations", "").contains("DXB01"));
    }
}

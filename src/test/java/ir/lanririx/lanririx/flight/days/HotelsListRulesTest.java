/*
 * Hosts the hotel list directly in a bare activity, fed by the local server, and checks its
 * filters. After each star click or text change, the test waits for the adapter's row count. setUp
 * leaves the list loaded with both hotels, and each test starts from there.
 */
package ir.lanririx.lanririx.flight.days;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.internet.AppController;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The hotel list's star buttons and text search narrow the found hotels (Mashhad: one 5-star, one 3-star). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class HotelsListRulesTest {

    private RecyclerView hotels;
    private View view;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        AppHarness.installProviders();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Check-in is tomorrow in the Asia/Tehran zone.
        String checkIn = LocalDate.now(ZoneId.of("Asia/Tehran")).plusDays(1).toString();
        HotelsListFragment list = HotelsListFragment.newInstance("مشهد", "2", checkIn, 1, 10, 1405, 2, 10, 1405, 1, 2, 0);
        // commitNow adds the fragment synchronously, so its view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        view = list.getView();
        hotels = view.findViewById(R.id.rv_hotels);
        AppHarness.waitUntil("hotels", 10000, () -> hotels.getAdapter().getItemCount() == 2);
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /**
     * Waits up to five seconds for the adapter to hold exactly count rows, and fails otherwise.
     */
    private void shows(int count) {
        AppHarness.waitUntil(count + " hotels", 5000, () -> hotels.getAdapter().getItemCount() == count);
    }

    @Test
    public void starButtonsDropAndBringBackTheirStarsButKeepOne() {
        view.findViewById(R.id.layout_five_star).performClick();
        shows(1);
        view.findViewById(R.id.layout_five_star).performClick();
        shows(2);
        // Only the five- and three-star buttons can change the rows here. This click on five drops
        // the 5-star hotel again, leaving the 3-star one.
        for (int id : new int[] {R.id.layout_one_star, R.id.layout_two_star, R.id.layout_four_star, R.id.layout_five_star})
            view.findViewById(id).performClick();
        shows(1);
        // the last selected star can't be dropped
        view.findViewById(R.id.layout_three_star).performClick();
        // Without this pause, shows(1) would pass at once, before a wrongful drop of the
        // three-star hotel could take effect.
        AppHarness.settle(300);
        shows(1);
    }

    @Test
    public void textSearchMatchesNameOrAddress() {
        EditText search = view.findViewById(R.id.et_search);
        // Each term must match the name or address of one hotel, both or neither, and empty text
        // brings both back.
        search.setText("درویشی");
        shows(1);
        search.setText("خیابان");
        shows(1);
        search.setText("امام رضا");
        shows(2);
        search.setText("تهران");
        shows(0);
        search.setText("");
        shows(2);
    }
}

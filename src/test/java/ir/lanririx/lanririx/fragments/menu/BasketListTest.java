/*
 * Renders a basket response on the basket screen without a server. The test builds the fragment in
 * a bare activity and passes a one-package JSON array straight to BasketResponseListener. It then
 * runs the main looper and lays out the list before reading the first card's fields. The static
 * AppConfig hosts are changed for the test and put back afterwards.
 */
package ir.lanririx.lanririx.fragments.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.AppConfig;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each field of a package from the basket list shows in its own place on the package card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class BasketListTest {

    /**
     * Captured when JUnit creates the test instance, before the test changes them, so restoreHosts
     * can put the static values back for later tests.
     */
    private final String[] saved = {AppConfig.apiScheme, AppConfig.websiteHost};

    @After
    public void restoreHosts() {
        AppConfig.apiScheme = saved[0];
        AppConfig.websiteHost = saved[1];
    }

    @Test
    public void packageFieldsReachTheirViews() throws Exception {
        AppConfig.apiScheme = "http";
        // The .invalid domain is reserved and never resolves, so no request the fragment makes
        // reaches a real host.
        AppConfig.websiteHost = "web.invalid";
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BasketFragment fragment = new BasketFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.fragment_basket_recycler);

        // onResponse is called directly with a handler on the main looper, and idling that looper
        // runs the work it posted.
        new BasketResponseListener(fragment, new Handler(Looper.getMainLooper()), fragment.getView(), list)
                .onResponse(new JSONArray("[{\"id\":\"8\",\"name\":\"Gold\",\"links\":\"40\",\"day\":\"30\","
                        + "\"agencyprice\":\"500000\",\"personprice\":\"20000\",\"disposable\":\"0\"}]"));
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring and laying out the list creates the card views that getChildAt reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        // links shows as the link count, day as the time, agencyprice as the price and personprice
        // as the person value, each as the string given.
        View card = list.getChildAt(0);
        assertEquals("Gold", text(card, R.id.frag_basket_item_nameBasket));
        assertEquals("40", text(card, R.id.frag_basket_item_number_of_link_value));
        assertEquals("30", text(card, R.id.frag_basket_item_time_value));
        assertEquals("500000", text(card, R.id.frag_basket_item_price_value));
        assertEquals("20000", text(card, R.id.frag_basket_item_person_value));
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}

/*
 * Feeds one reservation JSON straight to TicketsResponseListener, with no server involved, and
 * checks which row view or model field each JSON field reaches. The fragment is hosted in a bare
 * AppCompatActivity. The static AppConfig hosts are set for the test and put back afterwards.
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
import ir.lanririx.lanririx.model.AppConfig;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each field of a reserveList item shows where the my-tickets row shows it. */
@RunWith(RobolectricTestRunner.class)
public class MyTicketsListTest {

    /**
     * These values are captured when the instance is created, before the test changes them, so
     * restoreHosts can put the static AppConfig back for later tests.
     */
    private final String[] saved = {AppConfig.apiScheme, AppConfig.websiteHost};

    @After
    public void restoreHosts() {
        AppConfig.apiScheme = saved[0];
        AppConfig.websiteHost = saved[1];
    }

    @Test
    public void reservationFieldsReachTheirViews() throws Exception {
        AppConfig.apiScheme = "http";
        AppConfig.websiteHost = "web.invalid";
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MyTicketsFragment fragment = new MyTicketsFragment();
        // commitNow creates the fragment's view at once, so its RecyclerView can be looked up on
        // the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.fragment_my_ticket_recycler);

        JSONArray response = new JSONArray("[{\"id\":\"77\",\"member_id\":\"5\",\"fromcity\":\"THR\",\"tocity\":\"MHD\","
                + "\"date\":\"1403-02-10 08:30\",\"ts\":\"1403-02-01 12:00\",\"status\":\"finished\",\"totalprice\":\"1500000\","
                + "\"ticket_url\":\"http://web.invalid/t.pdf\",\"refrence\":\"PNR42\"}]");
        // The listener is given a Handler on the main looper; idling that looper runs anything it
        // posted before the list is laid out.
        new TicketsResponseListener(fragment, new Handler(Looper.getMainLooper()), list).onResponse(response);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        View row = list.getChildAt(0);
        assertEquals(activity.getString(R.string.my_ticket_adapter_finished), text(row, R.id.my_ticket_item_state));
        assertEquals("THR", text(row, R.id.my_ticket_item_from));
        assertEquals("MHD", text(row, R.id.my_ticket_item_to));
        // date and ts appear with their space replaced by a line break, so "1403-02-10 08:30"
        // becomes "1403-02-10\n08:30".
        assertEquals("1403-02-10\n08:30", text(row, R.id.my_ticket_item_time));
        assertEquals("PNR42", text(row, R.id.my_ticket_item_code_value));
        assertEquals("1403-02-01\n12:00", text(row, R.id.my_ticket_item_start_value));
        assertEquals("1500000", text(row, R.id.my_ticket_item_rest_pass_value));
        assertEquals(0, fragment.adapter.getItemViewType(0));
        // The model keeps ticket_url in its currency field and id in its customerName field.
        assertEquals("http://web.invalid/t.pdf", fragment.tickets.get(0).getCurrency());
        assertEquals("77", fragment.tickets.get(0).getCustomerName());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

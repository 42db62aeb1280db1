/*
 * Drives DateListTrainFragment through its ticket response path. The fragment is attached to a
 * bare activity, a one-ticket JSON response is handed straight to TicketResponseTask with a
 * listener posting to the main looper, and the resulting row is opened and its reserve button
 * clicked. The started Intent must carry the ticket's server id, ticket id, company name and
 * timestamp, and the flight number without its letters ("train345" gives "345"). AppConfig's host
 * fields are static and shared by every test in the process, so they are saved when the test is
 * constructed and restored after each test.
 */
package ir.lanririx.lanririx.datelist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.AppConfig;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A bookable train ticket hands its own server id, ticket id and train company to the booking. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class TrainListTest {

    /**
     * Captured when the test instance is built, before the test method overwrites both fields.
     */
    private final String[] saved = {AppConfig.apiScheme, AppConfig.websiteHost};

    @After
    public void restoreHosts() {
        AppConfig.apiScheme = saved[0];
        AppConfig.websiteHost = saved[1];
    }

    @Test
    public void reserveGetsTheTicketsOwnFields() throws Exception {
        try {
            // Picasso allows one singleton per process and throws IllegalStateException when it is
            // set again, so a second test in the same process keeps the first instance.
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
            // an earlier test in this process set it
        }
        AppConfig.apiScheme = "http";
        // A host under the reserved .invalid domain never resolves, so any web request made while
        // the fragment loads cannot reach a real server.
        AppConfig.websiteHost = "web.invalid";
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DateListTrainFragment fragment = DateListTrainFragment.newInstance("THR", "MHD", "", "07", "03", 1405, "1405-03-07");
        // commitNow attaches the fragment synchronously, so its view and list exist before the
        // response is delivered.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // The single ticket's "server_id", "id", "airline", "flight" and "ts" are the values the
        // reserve Intent is checked against below.
        JSONObject response = new JSONObject("{\"Tickets\":[{\"server_id\":\"S7\",\"realprice\":\"1\",\"airplane\":\"\","
                + "\"available\":\"12\",\"type\":\"warranty|normal\",\"url\":\"\",\"discount\":\"0\",\"finalprice\":\"900000\","
                + "\"flight\":\"train345\",\"airlineico\":\"raja\",\"airline\":\"Raja\",\"time\":\"08:15\",\"price\":\"950000\","
                + "\"description\":\"\",\"ts\":\"1800000000\",\"classCode\":\"4\",\"id\":\"T99\"}]}");
        // The task runs on the test thread, and the listener posts its results through a
        // main-looper Handler, so the idle() that follows is what lets the rows appear.
        new TicketResponseTask(new TicketResponseListener(fragment, new Handler(Looper.getMainLooper()), 0, 1, 0), response).run();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = fragment.getView().findViewById(R.id.date_list_container);
        // The RecyclerView has no child rows until it is measured and laid out, so getChildAt(0)
        // would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // A warranty ticket opens on a tap and then offers the reserve button.
        list.getChildAt(0).findViewById(R.id.date_list_item_parent_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap expands the row, so a second layout is needed before the reserve button inside
        // it can be reached.
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.date_list_item_btn_open_url).performClick();

        // Returns null when nothing was started, and then the assertions below fail with a
        // NullPointerException.
        Intent reserve = shadowOf(activity).getNextStartedActivity();
        assertEquals("S7", reserve.getStringExtra("server_id"));
        assertEquals("T99", reserve.getStringExtra("ticket_id"));
        assertEquals("Raja", reserve.getStringExtra("airline"));
        assertEquals("345", reserve.getStringExtra("flight"));
        assertEquals(1800000000L, reserve.getLongExtra("ts", 0));
    }
}

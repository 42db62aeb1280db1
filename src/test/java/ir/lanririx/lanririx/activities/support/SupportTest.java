/*
 * Serves each test's JSON reply from a local HttpServer, then builds the support list or detail
 * screen and checks where each field of the reply lands. Before each test the default
 * ProxySelector is replaced, so every request, whatever its host, goes to that server. The API
 * scheme and host are also pointed at plain HTTP on a fixed name, and a login is saved. Each test
 * sets body before building its activity, because the handler reads it on every request. tearDown
 * puts back the proxy selector, stops the server and restores the two AppConfig values.
 */
package ir.lanririx.lanririx.activities.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.session.SessionManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Support tickets and their conversation show each field the server sends in its own place. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class SupportTest {
    private HttpServer server;
    private ProxySelector system;
    /**
     * Read by the handler on the server's thread on every request.
     */
    private String body;
    /**
     * Captured when the instance is made, before setUp changes them, so tearDown can restore them.
     */
    private final String[] saved = {AppConfig.apiScheme, AppConfig.websiteHost};

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which the proxy then takes from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every path gets the same reply. The length sent is the UTF-8 byte count, which
            // differs from the character count for non-ASCII bodies.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Uri.Builder escapes a ":port", so the host keeps a plain name and the server is its proxy.
        system = ProxySelector.getDefault();
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI, web.test included, is sent through the local server acting as an HTTP
                // proxy.
                return Collections.singletonList(proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        AppConfig.apiScheme = "http";
        AppConfig.websiteHost = "web.test";
        // Stores a login through SessionManager so the screens run with a saved member session.
        new SessionManager(RuntimeEnvironment.getApplication()).saveLogin("09121234567", "secret");
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(system);
        server.stop(0);
        AppConfig.apiScheme = saved[0];
        AppConfig.websiteHost = saved[1];
    }

    @Test
    public void ticketRowShowsItsFieldsAndOpensById() throws Exception {
        body = "[{\"id\":\"21\",\"title\":\"Refund\",\"body\":\"Please\",\"created\":\"2026-01-01\","
                + "\"modified\":\"2026-01-02\",\"status\":\"closed\"}]";
        // The list loads as the activity is set up, from the body set just above.
        SupportListActivity activity = Robolectric.buildActivity(SupportListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_support_list);
        View row = firstRow(list);

        // Status closed maps to view type 2.
        assertEquals(2, list.getAdapter().getItemViewType(0)); // "closed"
        assertEquals("Refund", text(row, R.id.tv_title));
        assertEquals("2026-01-01", text(row, R.id.tv_created));
        assertEquals("2026-01-02", text(row, R.id.tv_modified));
        row.performClick();
        // Clicking a row starts the detail screen with the ticket's id, "21", as the id extra.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("21", open.getStringExtra("id"));
    }

    @Test
    public void conversationShowsBodiesTimesAndTheAdmin() throws Exception {
        body = "{\"Ask\":{\"id\":\"21\",\"title\":\"Refund\",\"body\":\"Please\",\"created\":\"2026-01-01 10:00\",\"status\":\"open\"},"
                + "\"Reply\":[{\"id\":\"2\",\"body\":\"Done\",\"created\":\"2026-01-02 09:00\",\"admin\":\"Sara\"}]}";
        // Setup loads conversation 21, the id it takes from the intent.
        SupportDetailActivity activity = Robolectric.buildActivity(SupportDetailActivity.class,
                new Intent().putExtra("id", "21")).setup().get();
        RecyclerView list = activity.findViewById(R.id.conversation_list);
        // The Ask object fills the first row with the sent-item views; each Reply entry follows
        // with the received-item views, which also show the admin.
        View asked = firstRow(list);
        View answer = list.getChildAt(1);

        assertEquals("Please", text(asked, R.id.conversation_send_item_body));
        assertEquals("2026-01-01 10:00", text(asked, R.id.conversation_send_item_time));
        assertEquals("Done", text(answer, R.id.conversation_recieve_item_body));
        assertEquals("2026-01-02 09:00", text(answer, R.id.conversation_recieve_item_time));
        assertEquals("Sara", text(answer, R.id.conversation_recieve_item_send_by));
    }

    /** Waits for the response to fill the list (replacing any loading row), then lays it out. */
    private static View firstRow(RecyclerView list) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart (about ten seconds), while the list is empty or holds
        // only the loading row of view type 0. Because && binds before ||, a single type-0 row
        // keeps the loop going but two rows end it.
        for (int i = 0; i < 200 && (list.getAdapter().getItemCount() == 0 || list.getAdapter().getItemViewType(0) == 0
                && list.getAdapter().getItemCount() == 1); i++) {
            // The sleep gives the HTTP thread time to answer; idle then runs what it posted to the
            // main looper.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Laying out at 1080 by 1920 creates the child views; if the polling ran out, the layout
        // still runs and the assertions report the missing rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

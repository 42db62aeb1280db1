/*
 * Checks the refund list's column sorting without a server. The activity is started against a host
 * that never resolves, and its private request callback is fetched by reflection and fed a two-row
 * JSON array. Its private refunds list is then read back by reflection after each header click.
 * The rows are chosen so that numeric order and text order differ.
 */
package ir.lanririx.lanririx.activities.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.RefundInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The refund list sorts by the amount and id as numbers and by the creation time as sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class RefundSortTest {

    /**
     * Captures the static host settings when the test instance is built, so the After method can
     * restore them for later tests.
     */
    private final String[] saved = {AppConfig.apiScheme, AppConfig.websiteHost};

    @After
    public void restoreHosts() {
        AppConfig.apiScheme = saved[0];
        AppConfig.websiteHost = saved[1];
    }

    @Test
    @SuppressWarnings("unchecked")
    public void headersSortByAmountIdAndCreation() throws Exception {
        AppConfig.apiScheme = "http";
        // The .invalid domain never resolves, so the activity's own request cannot load any real
        // rows.
        AppConfig.websiteHost = "web.invalid";
        RefundListActivity activity = Robolectric.buildActivity(RefundListActivity.class).setup().get();
        Method callback = RefundListActivity.class.getDeclaredMethod("createRequestCallback");
        callback.setAccessible(true);
        ((ApiRequests.ArrayCallback) callback.invoke(activity)).onSuccess(new JSONArray(
                "[{\"id\":\"9\",\"price\":\"1200\",\"created\":\"2026-02-01\",\"status\":\"done\",\"type\":\"a\",\"modified\":\"\"},"
                        + "{\"id\":\"10\",\"price\":\"300\",\"created\":\"2026-01-15\",\"status\":\"done\",\"type\":\"a\",\"modified\":\"\"}]"));
        // Runs the main-looper tasks the callback posted, so the list is filled before any
        // sorting.
        shadowOf(Looper.getMainLooper()).idle();
        Field field = RefundListActivity.class.getDeclaredField("refunds");
        field.setAccessible(true);
        List<RefundInfo> refunds = (List<RefundInfo>) field.get(activity);

        activity.findViewById(R.id.layout_amount).performClick();
        // As text, "1200" would sort before "300"; numeric order puts 300 first. In the same way
        // "9" precedes "10" only when compared as numbers.
        assertEquals("300", refunds.get(0).getCurrency());
        activity.findViewById(R.id.layout_id).performClick();
        assertEquals("9", refunds.get(0).getRefundId());
        activity.findViewById(R.id.layout_created_time).performClick();
        assertEquals("2026-01-15", refunds.get(0).getAmount());
    }
}

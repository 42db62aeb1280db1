/*
 * Drives the hotel passenger screen for one adult and no children. It fills the first passenger
 * card, accepts the card and then the screen, and reads back the JSON passenger array the activity
 * puts in its result intent. One helper lays the list out so its cards exist as child views. The
 * other finds the screen's accept button while skipping the list, since each card has a button
 * with the same id.
 */
package ir.lanririx.lanririx.activities.reserve;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.internet.AppController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What a hotel passenger card stores is what the booking sends for that passenger. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class HotelPassengersTest {

    @Test
    public void savedCardIsSentAsEntered() throws Exception {
        // The counts set how many cards the list offers; with one adult the only card is at index
        // 0.
        Intent intent = new Intent().putExtra("adult", 1).putExtra("child", 0);
        AddHotelPassengers activity = Robolectric.buildActivity(AddHotelPassengers.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_passengers);
        // Without a measure and layout pass the RecyclerView has no child views, and getChildAt(0)
        // would return null.
        layout(list);
        View card = list.getChildAt(0);
        ((EditText) card.findViewById(R.id.et_first_name)).setText("Ali");
        ((EditText) card.findViewById(R.id.et_last_name)).setText("Rezaei");
        ((EditText) card.findViewById(R.id.et_code)).setText("1234567891");
        ((Spinner) card.findViewById(R.id.sp_gender)).setSelection(1);
        // Runs work posted to the main looper, such as the spinner's selection callback, so the
        // card holds all four entries before its accept is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        card.findViewById(R.id.btn_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the card alone sets no result; the screen-level accept builds the passengers
        // extra and returns it.
        acceptAll(activity.findViewById(android.R.id.content), list).performClick();

        JSONObject sent = new JSONArray(shadowOf(activity).getResultIntent().getStringExtra("passengers")).getJSONObject(0);
        assertEquals("Ali", sent.getString("first_name"));
        assertEquals("Rezaei", sent.getString("last_name"));
        assertEquals("1234567891", sent.getString("nationalcode"));
        // The age code follows from the adult count given in the intent, and title 1 matches
        // spinner position 1.
        assertEquals("adl", sent.getString("age"));
        assertEquals("1", sent.getString("title"));
        // The expected nationality comes from the same helper rather than being written out, so
        // the check follows whatever that helper returns for 73.
        assertEquals(AppUtils.getCountryAbbreviation(activity, 73), sent.getString("nationality"));
    }

    /** The screen's own accept button, not the one on the passenger card. */
    private static View acceptAll(View v, View list) {
        // Returning null at the list prunes its whole subtree, so no card's btn_accept is ever
        // matched; the search is depth first and returns the first match, or null if the screen
        // has none.
        if (v == list) return null;
        if (v.getId() == R.id.btn_accept) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = acceptAll(((android.view.ViewGroup) v).getChildAt(i), list);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void layout(View v) {
        // Exact specs of 1080 by 1920 give the list a fixed size to bind its cards into.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }
}

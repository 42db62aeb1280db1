/*
 * Runs the flight tab's voice search against the local server. The mic first asks for the
 * record-audio permission through a dialog, and the test grants it by hand. Recognized phrases are
 * then handed straight to the voice dialog's speech recognizer. A route from a city to itself must
 * hide the confirm button. A full route with tomorrow's date must show it, open the date list of
 * tickets and store the destination code in the flight preferences.
 */
package ir.lanririx.lanririx.f.airplane;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.datelist.DateListAirplaneFragment;
import ir.lanririx.lanririx.datepicker2.DateSelector;
import ir.lanririx.lanririx.dialogs.SingleButtonDialog;
import ir.lanririx.lanririx.dialogs.VoiceDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** Spoken origin, destination and date become a search of that day's tickets. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /** What the recognizer heard, handed to the open dialog as the recognition service would. */
    static VoiceDialogFragment speak(TabActivity tabs, String text) {
        // Needs the dialog tagged VoiceDialog to be showing. Clicking its mic starts listening, so
        // a recognizer exists for the shadow to deliver results to.
        VoiceDialogFragment voice = (VoiceDialogFragment) tabs.getSupportFragmentManager().findFragmentByTag("VoiceDialog");
        voice.getView().findViewById(R.id.iv_mic).performClick();
        Bundle results = new Bundle();
        ArrayList<String> heard = new ArrayList<>();
        heard.add(text);
        // The results carry a single hypothesis under RESULTS_RECOGNITION, the key recognition
        // results are read from.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, heard);
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        AppHarness.settle(200);
        return voice;
    }

    @Test
    public void spokenRouteAndDateOpenThatDaysTickets() throws Exception {
        TabActivity tabs = AppHarness.start();
        AirplaneTabFragment tab = FlightSearchTest.flightTab(tabs);
        tab.getView().findViewById(R.id.iv_mic).performClick();
        AppHarness.settle(200);
        // The mic first shows a dialog tagged request_permission_dialog, and its button issues the
        // actual permission request.
        SingleButtonDialog ask = (SingleButtonDialog) tabs.getSupportFragmentManager().findFragmentByTag("request_permission_dialog");
        ask.getView().findViewById(R.id.btn).performClick();
        AppHarness.settle(200);
        ShadowActivity.PermissionsRequest request = shadowOf(tabs).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // Robolectric does not deliver a permission result by itself, so the grant is recorded on
        // the application and the result is passed to the activity directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tabs.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        AppHarness.waitUntil("voice dialog", 5000, () -> tabs.getSupportFragmentManager().findFragmentByTag("VoiceDialog") != null);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // DateSelector takes a month counted from 1, hence the +1 on Calendar's month. The
        // month-name array counts from 0, hence getMonth() - 1.
        DateSelector day = new DateSelector(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1,
                tomorrow.get(Calendar.DAY_OF_MONTH));
        String month = tabs.getResources().getStringArray(R.array.months)[day.getMonth() - 1];
        // the same city twice is not a route
        VoiceDialogFragment voice = speak(tabs, "از تهران به تهران");
        assertEquals(View.GONE, voice.getView().findViewById(R.id.btn_confirm).getVisibility());

        // The phrase is origin, destination, day number and month name, so day 7 of month 3 is
        // spoken as 7 followed by the array's third name.
        voice = speak(tabs, "از تهران به مشهد " + day.getDay() + " " + month);
        assertEquals(View.VISIBLE, voice.getView().findViewById(R.id.btn_confirm).getVisibility());
        voice.getView().findViewById(R.id.btn_confirm).performClick();

        AppHarness.waitUntil("date list", 10000, () -> FlightSearchTest.find(tabs, DateListAirplaneFragment.class) != null);
        RecyclerView tickets = FlightSearchTest.find(tabs, DateListAirplaneFragment.class).getView().findViewById(R.id.date_list_container);
        AppHarness.waitUntil("tickets", 10000, () -> tickets.getAdapter() != null && tickets.getAdapter().getItemCount() >= 2);
        assertEquals("MHD", tabs.getSharedPreferences("city_state_flight", 0).getString("destSpinner", null));
    }
}

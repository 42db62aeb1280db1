/*
 * Verifies how ReserveAirplane turns one passenger into request parameters, without a server. The
 * activity is built with the flight extras, and a passenger is added through its addPassenger
 * method. The private buildRequestParams is then invoked by reflection to get the map it would
 * send. The hosts are switched to one that never resolves for the test and restored afterwards.
 */
package ir.lanririx.lanririx.activities.reserve;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.Traveler;

import java.lang.reflect.Method;
import java.util.Map;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Each passenger field entered for a flight is sent under its own key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class FlightPassengersTest {

    private final String[] saved = {AppConfig.apiScheme, AppConfig.websiteHost};

    @After
    public void restoreHosts() {
        AppConfig.apiScheme = saved[0];
        AppConfig.websiteHost = saved[1];
    }

    @Test
    @SuppressWarnings("unchecked")
    public void passengerFieldsAreSentUnderTheirKeys() throws Exception {
        // Picasso allows one singleton per process and throws IllegalStateException if one is
        // already set, so a second attempt is ignored.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
            // an earlier test in this process set it
        }
        AppConfig.apiScheme = "http";
        AppConfig.websiteHost = "web.invalid";
        // Flight extras the reserve screen is built with, including a Unix-seconds timestamp as a
        // long.
        Intent flight = new Intent().putExtra("fromcity", "THR").putExtra("tocity", "MHD").putExtra("server_id", "1")
                .putExtra("ts", 1800000000L).putExtra("type", "warranty|normal").putExtra("flight", "IR123")
                .putExtra("classCode", "Y").putExtra("time", "10:00").putExtra("airlineico", "ir").putExtra("airline", "Iran Air");
        ReserveAirplane activity = Robolectric.buildActivity(ReserveAirplane.class, flight).setup().get();
        activity.addPassenger(73, Traveler.PassengerType.ADULT, "Ali", "Rezaei", "ALI", "REZAEI", "1234567891",
                Traveler.Gender.MALE, "", "P123", "1410/01/01", 5);
        Method build = ReserveAirplane.class.getDeclaredMethod("buildRequestParams");
        build.setAccessible(true);
        Map<String, String> params = (Map<String, String>) build.invoke(activity);

        // The first passenger's fields sit under index 1 of the Passenger array. Nationality 73
        // must come out as the abbreviation AppUtils gives for it, a male as "1" and an adult as
        // "adl".
        String p = "data[Passenger][1]";
        assertEquals(AppUtils.getCountryAbbreviation(activity, 73), params.get(p + "[nationality]"));
        assertEquals("1", params.get(p + "[gender]"));
        assertEquals("adl", params.get(p + "[age]"));
        assertEquals("Ali", params.get(p + "[fname]"));
        assertEquals("Rezaei", params.get(p + "[lname]"));
        assertEquals("ALI", params.get(p + "[latinfname]"));
        assertEquals("REZAEI", params.get(p + "[latinlname]"));
        assertEquals("1234567891", params.get(p + "[nationalcode]"));
        assertEquals("P123", params.get(p + "[passportnumber]"));
        assertEquals("1410/01/01", params.get(p + "[passportexpdate]"));
    }
}

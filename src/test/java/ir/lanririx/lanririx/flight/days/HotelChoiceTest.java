/*
 * Checks, with no server, that choosing a hotel in the list passes its id, application id,
 * description and coordinates into the details fragment's arguments. The list is hosted in a bare
 * activity, and its private click listener is obtained by reflection and fed a Hotel. The main
 * looper is then run so that the details fragment gets added.
 */
package ir.lanririx.lanririx.flight.days;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.helper.ItemSelectListener;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.Hotel;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The chosen hotel's id (its rooms are searched by it), description and position reach its details screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class HotelChoiceTest {

    @Test
    public void chosenHotelOpensWithItsOwnIdAndPlace() throws Exception {
        // Picasso allows one singleton per process, and setting it again throws
        // IllegalStateException, which is ignored here.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
            // an earlier test in this process set it
        }
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A FrameLayout with the id container_root_hotel is the content view, so transactions
        // aimed at that id have a view to hold their fragment.
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.container_root_hotel);
        activity.setContentView(container);
        HotelsListFragment list = HotelsListFragment.newInstance("Shiraz", "SYZ", "2027-01-01", 11, 10, 1405, 13, 10, 1405, 2, 2, 0);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container_root_hotel, list).commitNow();
        // The listener factory is private, so it is reached by reflection; renaming it makes this
        // lookup throw NoSuchMethodException.
        Method listener = HotelsListFragment.class.getDeclaredMethod("createHotelClickListener");
        listener.setAccessible(true);
        ((ItemSelectListener) listener.invoke(list)).onSelect(new Hotel("http://web.invalid/h.jpg", "Zandiyeh", "Karim Khan St",
                5, 40000000, "H12", "A3", "Near the citadel", "29.61,52.54"));
        // Idling the main looper runs the pending transaction that adds the fragment tagged
        // HotelDetails.
        shadowOf(Looper.getMainLooper()).idle();

        Bundle details = activity.getSupportFragmentManager().findFragmentByTag("HotelDetails").getArguments();
        assertEquals("H12", details.getString("hotel_id"));
        assertEquals("A3", details.getString("application_id"));
        assertEquals("Near the citadel", details.getString("hotel_description"));
        assertEquals("29.61,52.54", details.getString("hotel_latlong"));
    }
}

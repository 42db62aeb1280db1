/*
 * Opens the date picker on a bare activity with a preset Jalali date, taps its done button, and
 * checks the Gregorian Calendar that the picker passes to its listener.
 */
package ir.lanririx.lanririx.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.internet.AppController;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The travel date picker hands back the Gregorian day of the Jalali date it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class DatePickerFragmentTest {

    @Test
    public void doneReturnsTheShownDate() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A one-element array lets the lambda store the picked date, because a local variable
        // captured by a lambda must stay effectively final.
        final Calendar[] picked = new Calendar[1];
        // Caller id 0 with Jalali 1405/11/11, which the asserts below expect to come back as 31
        // January 2027.
        DatePickerFragment picker = DatePickerFragment.newInstanceWithDate(
                (callerId, date, year, month, day, dayName) -> picked[0] = date, 0, 1405, 11, 11);
        picker.show(activity.getSupportFragmentManager(), "date");
        // Running the main looper lets the show transaction finish, so getView() is non-null
        // before the click.
        shadowOf(Looper.getMainLooper()).idle();
        picker.getView().findViewById(R.id.done).performClick();

        // the last day of a month longer than the next one
        assertEquals(2027, picked[0].get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, picked[0].get(Calendar.MONTH));
        assertEquals(31, picked[0].get(Calendar.DAY_OF_MONTH));
    }
}

/*
 * Checks HotelRoomAdapter in a Robolectric activity by laying out a RecyclerView with two closed
 * rooms. A tap on the second row's collapsed header must switch only that room's model state to
 * OPEN and show its expanded part. Its reserve button must pass position 1 to the booking
 * callback, and a second tap must close the row again. Each click is followed by a layout pass so
 * that the rows on screen reflect the rebinding.
 */
package ir.lanririx.lanririx.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.HotelRoom;
import ir.lanririx.lanririx.model.status.OpenCloseState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A room row opens and closes on its own on a tap, and only an open row books its own room. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class HotelRoomAdapterTest {

    @Test
    public void tapOpensThenClosesOneRowAndReserveBooksThatRoom() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<HotelRoom> rooms = new ArrayList<>(Arrays.asList(
                new HotelRoom("101-S", "Single", "single", "tv", "", 14000000, 7000000, OpenCloseState.CLOSE),
                new HotelRoom("101-D", "Double", "double", "tv", "", 20000000, 10000000, OpenCloseState.CLOSE)));
        List<Integer> booked = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The last constructor argument is the booking callback; booked::add records every
        // position it receives, so the test can compare the list with [1].
        list.setAdapter(new HotelRoomAdapter(activity, "Azadi", "5", "Tehran", rooms, 2, 2, 0, booked::add));
        activity.setContentView(list);
        // Without a measure and layout pass the RecyclerView creates no view holders, and row()
        // would fail on a null holder.
        layout(list);

        row(list, 1).findViewById(R.id.layout_collapsed).performClick();
        // The tap changes the model and notifies the adapter, so visibility is read only after the
        // main looper has run and the list has been laid out again.
        layout(list);
        assertEquals(OpenCloseState.OPEN, rooms.get(1).getState());
        // Row 0 must stay closed, which shows that one row's tap leaves the other rooms alone.
        assertEquals(OpenCloseState.CLOSE, rooms.get(0).getState());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.layout_expanded).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.layout_expanded).getVisibility());

        row(list, 1).findViewById(R.id.btn_reserve).performClick();
        assertEquals(Arrays.asList(1), booked);

        // The same header tap, made on a row that is already open, is what closes it.
        row(list, 1).findViewById(R.id.layout_collapsed).performClick();
        layout(list);
        assertEquals(OpenCloseState.CLOSE, rooms.get(1).getState());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.layout_expanded).getVisibility());
    }

    /**
     * Throws NullPointerException when no holder is attached at that position, so it is called
     * only after layout().
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layout(View v) {
        // Runs queued main-looper work, such as adapter notifications, before measuring at a fixed
        // 1080 by 1920 size.
        shadowOf(Looper.getMainLooper()).idle();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }
}

package ir.lanririx.lanririx.datelist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.internet.AppController;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rent-car results are ordered and priced by "price", and an opened row shows the seats. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class RentCarListTest {

    @Test
    public void carsArePricedAndSortedByPrice() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The screen subscribes to a messaging topic on creation.
        if (FirebaseApp.getApps(activity).isEmpty()) FirebaseApp.initializeApp(activity, new FirebaseOptions.Builder().setApplicationId("1:1:android:1")
                .setApiKey("AIzaSyA0000000000000000000000000000000").setProjectId("test").build());
        DateListRentCarFragment fragment = DateListRentCarFragment.newInstance("Germany", "Berlin", "BER",
                "20270101", "1000", "BER", "20270105", "1000", "token");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The screen's own search has no server here; its failure is let through first.
        View error = fragment.getView().findViewById(R.id.tv_error);
        for (int i = 0; i < 200 && error.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Method callback = DateListRentCarFragment.class.getDeclaredMethod("createRentCarCallback");
        callback.setAccessible(true);
        // rateId runs against price, so ordering by rate id would put the dearer car first.
        ((ApiRequests.ObjectCallback) callback.invoke(fragment)).onSuccess(new JSONObject("{\"resultcode\":1,\"results\":["
                + "{\"carCategorySample\":\"Golf\",\"carCategorySeats\":\"5\",\"rateId\":\"1\",\"price\":\"3000000\"},"
                + "{\"carCategorySample\":\"Polo\",\"carCategorySeats\":\"4\",\"rateId\":\"2\",\"price\":\"1200000\"}]}"));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = fragment.getView().findViewById(R.id.rv_rent);
        layout(list);
        View first = list.getChildAt(0);
        assertEquals("Polo", text(first, R.id.tv_car_name));
        assertEquals("1,200,000", text(first, R.id.tv_rent_price));

        first.findViewById(R.id.layout_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layout(list);
        assertEquals("4", text(list.getChildAt(0), R.id.tv_capacity));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }
}

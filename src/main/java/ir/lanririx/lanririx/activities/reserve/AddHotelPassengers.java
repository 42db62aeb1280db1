/*
 * Collects hotel passenger details one row at a time and returns them to the calling activity as a
 * JSON string. onCreate builds one age key per occupant, adults first, then children, and seeds
 * the list with the first entry. Each save reported by the adapter appends the entry for the next
 * key until every occupant has a row, then reveals the accept button. Accept serializes every
 * entry and hands it back with RESULT_OK.
 */
package ir.lanririx.lanririx.activities.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ir.lanririx.lanririx.adapter.PassengerHotelAdapter;
import ir.lanririx.lanririx.binding.AddHotelPassengersBinding;
import ir.lanririx.lanririx.customviews.widgets.WrapContentLinearLayoutManager;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.PassengerEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddHotelPassengers extends AppCompatActivity {
    private AddHotelPassengersBinding binding;

    private PassengerHotelAdapter adapter;
    private ArrayList<PassengerEntry> passengers = new ArrayList<>();
    /**
     * One "adl" or "chd" key per occupant, in row order; its length is the number of rows the list
     * grows to.
     */
    private String[] ageRanges;
    /**
     * nextAgeIndex moves in step with passengers.size(), since each add reads
     * ageRanges[nextAgeIndex++].
     */
    private int adultCount = 0, childCount = 0, nextAgeIndex = 0;

    private View.OnClickListener createAcceptListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                JSONArray passengers_array = new JSONArray();
                for (int i = 0; i < passengers.size(); i++) {
                    PassengerEntry passenger = passengers.get(i);

                    JSONObject object = new JSONObject();
                    try {
                        // Each row becomes one JSON object; "age" carries the row's "adl"/"chd"
                        // key and "title" the numeric code of its status.
                        object.put("first_name", passenger.getFullName());
                        object.put("last_name", passenger.getTicketClass());
                        object.put("nationalcode", passenger.getTicketNumber());
                        object.put("age", passenger.getKey());
                        object.put("title", String.valueOf(passenger.getPassengerStatus().getCode()));
                        object.put("nationality", AppUtils.getCountryAbbreviation(getApplicationContext(), passenger.getNationality()));

                        // Only child rows get a "birthday", taken from the entry's subtitle.
                        if (passenger.getKey().equals("chd"))
                            object.put("birthday", passenger.getSubtitle());
                    } catch (JSONException e) {
                        // On a JSONException the partly filled object is still added to the array.
                        e.printStackTrace();
                    }
                    passengers_array.put(object);
                }
                Log.i("AddHotelPassengers", "Passengers -----> " + passengers_array.toString());


                // The starting intent is reused as the result, so its original extras travel back
                // along with "passengers".
                Intent intent = getIntent();
                intent.putExtra("activity_name", AddHotelPassengers.class.getName());
                intent.putExtra("passengers", passengers_array.toString());

                setResult(RESULT_OK, intent);
                finish();
            }
        };
    }

    private PassengerHotelAdapter.OnPassengersSavedListener createAddPassengerListener() {
        return new PassengerHotelAdapter.OnPassengersSavedListener() {
            @Override
            public void onSaved() {
                AppUtils.hideKeyboard(AddHotelPassengers.this);

                // Example with 2 adults and 1 child: keys are [adl, adl, chd] and onCreate adds
                // the first row. Saves one and two add rows for adl and chd. On save three the
                // size is 3, equal to the length, so the accept button is shown instead.
                if (passengers.size() < ageRanges.length) {
                    Log.i("AddHotelPassengers", "Accept - ageRanges[" + nextAgeIndex + "] -----> " + ageRanges[nextAgeIndex]);

                    passengers.add(new PassengerEntry(ageRanges[nextAgeIndex++]));
                    // After the add, size() equals the new last index plus one, so size() - 1
                    // is the position of the inserted item.
                    adapter.notifyItemInserted(passengers.size() - 1);
                } else
                    binding.btnAccept.setVisibility(View.VISIBLE);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AddHotelPassengersBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        AppUtils.isLoggedIn(getApplicationContext());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.getString("reserve_id");
            bundle.getString("room_code");
            // With no extras both counts stay 0.
            adultCount = bundle.getInt("adult");
            childCount = bundle.getInt("child");
        }

        if (passengers.size() == 0) {
            // Requires adultCount + childCount to be at least 1, because the first row reads
            // ageRanges[0].
            ageRanges = new String[adultCount + childCount];
            Log.i("AddHotelPassengers", "Check - adult + child -----> " + (adultCount + childCount));
            Log.i("AddHotelPassengers", "Check - ageRanges -----> " + ageRanges.length);

            for (int i = 0; i < adultCount; i++) {
                Log.i("AddHotelPassengers", "Check - i -----> " + i);
                ageRanges[i] = "adl";
                Log.i("AddHotelPassengers", "Check - ageRanges[" + i + "] -----> " + ageRanges[i]);
            }
            for (int j = adultCount; j < ageRanges.length; j++) {
                Log.i("AddHotelPassengers", "Check - j -----> " + j);
                ageRanges[j] = "chd";
                Log.i("AddHotelPassengers", "Check - ageRanges[" + j + "] -----> " + ageRanges[j]);
            }

            passengers.add(new PassengerEntry(ageRanges[nextAgeIndex++]));
        }

        adapter = new PassengerHotelAdapter(this, passengers, createAddPassengerListener());
        binding.rvPassengers.setLayoutManager(new WrapContentLinearLayoutManager(this));
        binding.rvPassengers.setAdapter(adapter);

        binding.btnAccept.setOnClickListener(createAcceptListener());
    }
}

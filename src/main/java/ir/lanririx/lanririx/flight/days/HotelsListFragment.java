/*
 * Shows hotel search results for one city and date range, and lets the user narrow them by star
 * rating or by text. Search parameters come in through the arguments bundle built by newInstance
 * and read in onCreate; onCreateView then starts the search, builds the list and wires the filter,
 * refresh and click listeners. Each search goes through createSearchCallback, whose results are
 * handed to the main thread, parsed into the shared hotels list and shown through HotelAdapter. A
 * generation counter makes only the newest search update the screen, and the loading shimmer hides
 * the list and turns off the filters until a response or error arrives.
 */
package ir.lanririx.lanririx.flight.days;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.adapter.HotelAdapter;
import ir.lanririx.lanririx.binding.FragmentHotelsListBinding;
import ir.lanririx.lanririx.customviews.widgets.WrapContentLinearLayoutManager;
import ir.lanririx.lanririx.datelist.HotelDetailsFragment;
import ir.lanririx.lanririx.dialogs.SingleButtonDialog;
import ir.lanririx.lanririx.root.RootFragment;
import ir.lanririx.lanririx.helper.ActionListener;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.helper.ItemSelectListener;
import ir.lanririx.lanririx.model.Hotel;
import ir.lanririx.lanririx.decoration.ScreenSpacingDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelsListFragment extends Fragment {

    private FragmentHotelsListBinding binding;
    private HotelAdapter adapter;
    private String cityName;
    private String cityId;
    private String checkIn;
    private int checkInDay;
    private int checkInMonth;
    private int checkInYear;
    private int checkOutDay;
    private int checkOutMonth;
    private int checkOutYear;
    private int nights;
    private int adults;
    private int children;
    // Star filter: a "star" prefix followed by the digits of the selected star ratings
    private String filterQuery = String.format(Locale.US, "%s%s", "star", "12345");
    /**
     * Number of selected ratings, kept in step with the five starXSelected flags and the digits in
     * filterQuery; the listeners stop it from going below 1.
     */
    private int starCount = 5;
    /**
     * The same list object is passed to the adapter in setupRecycler, so clearing or adding here
     * must be followed by notifyDataSetChanged for the list on screen to follow.
     */
    private List<Hotel> hotels = new ArrayList<>();
    /**
     * Raised each time createSearchCallback builds a callback, so only the callback made for the
     * latest request sees its own number still current.
     */
    private int searchGeneration;
    private boolean starOneSelected = true;
    private boolean starTwoSelected = true;
    private boolean starThreeSelected = true;
    private boolean starFourSelected = true;
    private boolean starFiveSelected = true;

    public HotelsListFragment() {
        // Required empty public constructor
    }

    /**
     * The keys written here must match the keys read back in onCreate. Note the singular "adult"
     * and "child" keys for the plural fields.
     */
    public static HotelsListFragment newInstance(String cityName, String cityId, String checkIn,
                                                 int checkInDay, int checkInMonth, int checkInYear,
                                                 int checkOutDay, int checkOutMonth, int checkOutYear,
                                                 int nights, int adults, int children) {
        HotelsListFragment fragment = new HotelsListFragment();
        Bundle args = new Bundle();
        args.putString("city_name", cityName);
        args.putString("city_id", cityId);
        args.putString("check_in", checkIn);
        args.putInt("nights", nights);
        args.putInt("adult", adults);
        args.putInt("child", children);
        args.putInt("check_in_day", checkInDay);
        args.putInt("check_in_month", checkInMonth);
        args.putInt("check_in_year", checkInYear);
        args.putInt("check_out_day", checkOutDay);
        args.putInt("check_out_month", checkOutMonth);
        args.putInt("check_out_year", checkOutYear);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments all fields keep their defaults (null strings, zero numbers), and the
        // search is then made with those values.
        if (getArguments() != null){
            cityName = getArguments().getString("city_name");
            cityId = getArguments().getString("city_id");
            checkIn = getArguments().getString("check_in");
            checkInDay = getArguments().getInt("check_in_day");
            checkInMonth = getArguments().getInt("check_in_month");
            checkInYear = getArguments().getInt("check_in_year");
            checkOutDay = getArguments().getInt("check_out_day");
            checkOutMonth = getArguments().getInt("check_out_month");
            checkOutYear = getArguments().getInt("check_out_year");
            nights = getArguments().getInt("nights");
            adults = getArguments().getInt("adult");
            children = getArguments().getInt("child");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false, because the framework adds the returned view to the
        // container itself.
        binding = FragmentHotelsListBinding.inflate(getLayoutInflater(), container, false);
        View view = binding.getRoot();

        // Emptied before a new search so the results from an earlier view of this fragment are not
        // kept when the view is built again.
        hotels.clear();
        // The request is started before setupRecycler creates the adapter; this works because the
        // callback posts its work to the main looper, so any result runs only after onCreateView
        // has returned and the adapter exists.
        ApiRequests.searchHotels(getActivity(), cityId, checkIn, nights, adults, children, createSearchCallback());

        setupRecycler();
        bindDates(container);

        binding.tvCity.setText(cityName);
        // Builds text like "3 night and 4 day" from the resource words: the day count is always
        // nights plus one.
        binding.tvStayingLength.setText(String.format(Locale.US, "%d %s %s %d %s",
                nights, getActivity().getString(R.string.night), getActivity().getString(R.string.and),
                (nights + 1), getActivity().getString(R.string.day)));

        binding.etSearch.addTextChangedListener(createTextWatcher());
        binding.oneStarLayout.setOnClickListener(createStarOneListener());
        binding.twoStarLayout.setOnClickListener(createStarTwoListener());
        binding.threeStarLayout.setOnClickListener(createStarThreeListener());
        binding.fourStarLayout.setOnClickListener(createStarFourListener());
        binding.fiveStarLayout.setOnClickListener(createStarFiveListener());
        binding.swipeRefreshLayout.setOnRefreshListener(createRefreshListener());

        // The list stays hidden and the filters stay off until the search callback calls
        // hideLoading.
        showLoading();

        return view;
    }

    /**
     * Each keystroke sends the whole current text to the adapter filter with a "name_address"
     * prefix, which the adapter can tell apart from the "star" prefix used by the star listeners.
     */
    private TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = String.format("%s%s", "name_address", s);
                adapter.getFilter().filter(query);

            }
        };
    }

    /**
     * Toggles the five-star rating. Deselecting removes its digit string from filterQuery and uses
     * the plain background; selecting appends the digit and restores the coloured background. When
     * this is the only rating left, a toast is shown and nothing changes. The filter is applied
     * again in every case.
     */
    private View.OnClickListener createStarFiveListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (starFiveSelected){
                    // Keeps at least one rating selected: with starCount at 1, deselecting would
                    // leave the filter with no digits to match.
                    if (starCount > 1){
                        starCount--;
                        binding.fiveStarLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.colorless_rounded_left));
                        filterQuery = filterQuery.replace(getActivity().getString(R.string.digit_five), "");
                        starFiveSelected = false;
                    }else {
                        Toast.makeText(getContext(), getActivity().getString(R.string.error_at_least_one_star_filter), Toast.LENGTH_LONG).show();
                    }
                }else {
                    starCount++;
                    binding.fiveStarLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.colorful_rounded_left));
                    // Appended at the end, so the digit order in filterQuery follows click order,
                    // not rating order.
                    filterQuery = filterQuery.concat(getActivity().getString(R.string.digit_five));
                    starFiveSelected = true;
                }
                adapter.getFilter().filter(filterQuery);
            }
        };
    }

    /**
     * Same toggle as the five-star listener for the four-star rating; the middle layouts use the
     * unrounded backgrounds.
     */
    private View.OnClickListener createStarFourListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (starFourSelected){
                    if (starCount > 1){
                        starCount--;
                        binding.fourStarLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.colorless_simple));
                        filterQuery = filterQuery.replace(getActivity().getString(R.string.digit_four), "");
                        starFourSelected = false;
                    }else {
                        Toast.makeText(getContext(), getActivity().getString(R.string.error_at_least_one_star_filter), Toast.LENGTH_LONG).show();
                    }
                }else {
                    starCount++;
                    binding.fourStarLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.colorful_simple));
                    filterQuery = filterQuery.concat(getActivity().getString(R.string.digit_four));
                    starFourSelected = true;
                }
                adapter.getFilter().filter(filterQuery);
            }
        };
    }

    /**
     * Same toggle for the one-star rating; this layout uses the right-rounded backgrounds, the end
     * opposite the five-star layout.
     */
    private View.OnClickListener createStarOneListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (starOneSelected){
                    if (starCount > 1){
                        starCount--;
                        binding.oneStarLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.colorless_rounded_right));
                        filterQuery = filterQuery.replace(getActivity().getString(R.string.digit_one), "");
                        starOneSelected = false;
                    }else {
                        Toast.makeText(getContext(), getActivity().getString(R.string.error_at_least_one_star_filter), Toast.LENGTH_LONG).show();
                    }
                }else {
                    starCount++;
                    binding.oneStarLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.colorful_rounded_right));
                    filterQuery = filterQuery.concat(getActivity().getString(R.string.digit_one));
                    starOneSelected = true;
                }
                adapter.getFilter().filter(filterQuery);
            }
        };
    }

    /**
     * Same toggle for the three-star rating, with the unrounded backgrounds.
     */
    private View.OnClickListener createStarThreeListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (starThreeSelected){
                    if (starCount > 1){
                        starCount--;
                        binding.threeStarLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.colorless_simple));
                        filterQuery = filterQuery.replace(getActivity().getString(R.string.digit_three), "");
                        starThreeSelected = false;
                    }else {
                        Toast.makeText(getContext(), getActivity().getString(R.string.error_at_least_one_star_filter), Toast.LENGTH_LONG).show();
                    }
                }else {
                    starCount++;
                    binding.threeStarLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.colorful_simple));
                    filterQuery = filterQuery.concat(getActivity().getString(R.string.digit_three));
                    starThreeSelected = true;
                }
                adapter.getFilter().filter(filterQuery);
            }
        };
    }

    /**
     * Same toggle for the two-star rating, with the unrounded backgrounds.
     */
    private View.OnClickListener createStarTwoListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (starTwoSelected){
                    if (starCount > 1){
                        starCount--;
                        binding.twoStarLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.colorless_simple));
                        filterQuery = filterQuery.replace(getActivity().getString(R.string.digit_two), "");
                        starTwoSelected = false;
                    }else {
                        Toast.makeText(getContext(), getActivity().getString(R.string.error_at_least_one_star_filter), Toast.LENGTH_LONG).show();
                    }
                }else {
                    starCount++;
                    binding.twoStarLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.colorful_simple));
                    filterQuery = filterQuery.concat(getActivity().getString(R.string.digit_two));
                    starTwoSelected = true;
                }
                adapter.getFilter().filter(filterQuery);
            }
        };
    }

    /**
     * Opens the details screen for the tapped hotel, passing on the search parameters plus the
     * hotel's own fields; the star rating goes as a string.
     */
    private ItemSelectListener createHotelClickListener() {
        return new ItemSelectListener() {
            @Override
            public void onSelect(Hotel hotel) {
                // The activity is null when the fragment is detached, and then the tap does
                // nothing.
                if (getActivity() != null) {
                    HotelDetailsFragment fragment = HotelDetailsFragment.newInstance(cityName, cityId, hotel.getName(),
                            hotel.getAddress(), String.valueOf(hotel.getStar()), hotel.getDescription(), hotel.getCoordinate(), checkIn,
                            checkInDay, checkInMonth, checkInYear, checkOutDay, checkOutMonth,
                            checkOutYear, nights, adults, children, hotel.getId(), hotel.getApplicationId());
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Put in container_root_hotel and added to the back stack as "HotelDetails",
                    // so Back brings the user back to this list.
                    fragmentTransaction.replace(R.id.container_root_hotel, fragment, "HotelDetails");
                    fragmentTransaction.addToBackStack("HotelDetails");
                    fragmentTransaction.commit();
                }
            }
        };
    }

    /**
     * Pull to refresh runs the same search again from scratch, with the shimmer as the only
     * loading indicator.
     */
    private SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once so it does not show next to the shimmer
                // that showLoading starts.
                binding.swipeRefreshLayout.setRefreshing(false);
                showLoading();
                try {
                    // The old results are removed and the adapter is told before the new request,
                    // so stale hotels are not shown under the shimmer.
                    hotels.clear();
                    adapter.notifyDataSetChanged();
                } catch (IndexOutOfBoundsException e) {
                    Log.i("HotelsList", "IndexOutOfBoundsException -----> " + e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A new callback raises searchGeneration, so a response from an earlier request
                // that is still pending is ignored when it arrives.
                ApiRequests.searchHotels(getActivity(), cityId, checkIn, nights, adults, children, createSearchCallback());
            }
        };
    }

    /**
     * The generation is captured when the callback is built, just before its request starts.
     * Example: first load has generation 1, two quick refreshes give 2 and 3; a late reply for 2
     * finds searchGeneration at 3 and is dropped.
     */
    private ApiRequests.ObjectCallback createSearchCallback() {
        // Results are posted to the main looper so every view and adapter update runs on the UI
        // thread, whatever thread ApiRequests calls back on.
        Handler handler = new Handler(Looper.getMainLooper());
        final int generation = ++searchGeneration;
        return new ApiRequests.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // isAdded stops work after the fragment has left its activity, and the
                        // generation check drops replies to older requests.
                        if (isAdded() && generation == searchGeneration) {

                            Log.i("HotelsList", "Hotel - search onResponse -----> " + response);

                            // If "code" is missing it stays 0, so the response goes to the error
                            // branch; if the message is missing, the error dialog gets null.
                            int code = 0;
                            String message = null;
                            try {
                                code = response.getInt("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                message = response.getString("message_fa");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Only code 200 is treated as success; any other code shows the
                            // server's message in an error dialog.
                            if (code == 200) {
                                parseHotels(response);
                            } else {
                                if (getActivity() != null){
                                    AppUtils.showErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), message);
                                }
                            }

                            // Runs on both the success and the error branch, so the filters turn
                            // back on and the shimmer stops whatever the code was.
                            hideLoading();

                            binding.rvHotels.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            // Reads data.hotels. If that path is missing, nothing is added and no dialog is shown;
            // if the array is empty, a dialog offers a way back; otherwise each entry becomes a
            // Hotel added to the shared list.
            private void parseHotels(JSONObject response) {
                JSONArray hotelsArray = null;
                try {
                    hotelsArray = response.getJSONObject("data").getJSONArray("hotels");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (hotelsArray != null) {
                    if (hotelsArray.length() > 0){
                        for (int i = 0; i < hotelsArray.length(); i++) {
                            // The try is inside the loop, so an entry missing any key is skipped
                            // and the rest are still added.
                            try {
                                JSONObject hotelObject = hotelsArray.getJSONObject(i);

                                JSONArray imagesArray = hotelObject.getJSONArray("images");
                                String image = null;
                                // Only the first image is kept; a hotel with an empty images array
                                // gets a null image.
                                if (imagesArray.length() > 0) {
                                    image = imagesArray.getString(0);
                                }

                                String name = hotelObject.getString("hotel_name");
                                // This variable holds the "address" field and goes to the Hotel
                                // constructor in third position.
                                String nameEn = hotelObject.getString("address");
                                int star = hotelObject.getInt("star");
                                int price = hotelObject.getInt("min_price");
                                String id = hotelObject.getString("hotel_id");
                                String applicationId = hotelObject.getString("application_id");
                                String description = hotelObject.getString("description");
                                String coordinate = hotelObject.getString("coordinate");
                                Hotel hotel = new Hotel(image, name, nameEn, star, price, id, applicationId, description, coordinate);
                                hotels.add(hotel);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Called once after the loop and not per item, so the whole list is
                        // redrawn from the filled collection.
                        adapter.notifyDataSetChanged();
                    }else {
                        if (getActivity() != null) {
                            SingleButtonDialog singleButtonDialog = SingleButtonDialog.newInstance(
                                    getActivity().getString(R.string.hotel_no_result),
                                    getActivity().getString(R.string.btn_return)
                            );
                            singleButtonDialog.setListener(createReturnListener());
                            // Shown with the tag "DaysListHotel", the same tag as the network
                            // error dialog below.
                            singleButtonDialog.show(getActivity().getSupportFragmentManager(), "DaysListHotel");
                        }
                    }
                }
            }

            // A network failure shows a server-not-responding dialog whose only button leaves this
            // screen through createReturnListener.
            @Override
            public void onError(VolleyError error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same check as in onSuccess: stale or detached callbacks do nothing, so
                        // they cannot open a dialog over a newer search.
                        if (isAdded() && generation == searchGeneration) {
                            Log.i("HotelsList", "Hotel - search error -----> " + error);

                            // Runs before the dialog is shown, so the shimmer stops and the
                            // filters turn back on even if the activity is gone.
                            hideLoading();

                            if (getActivity() != null) {
                                SingleButtonDialog singleButtonDialog = SingleButtonDialog.newInstance(
                                        getActivity().getString(R.string.server_not_respond),
                                        getActivity().getString(R.string.btn_return)
                                );
                                singleButtonDialog.setListener(createReturnListener());
                                singleButtonDialog.show(getActivity().getSupportFragmentManager(), "DaysListHotel");
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Swaps container_root_hotel for a new RootFragment built from fragment_root_hotel. It is not
     * added to the back stack, so Back does not return to this list.
     */
    private ActionListener createReturnListener() {
        return new ActionListener() {
            @Override
            public void onTriggered() {
                if (getActivity() != null) {
                    RootFragment fragment = RootFragment.newInstance(R.layout.fragment_root_hotel);
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.container_root_hotel, fragment);
                    fragmentTransaction.commit();
                }
            }
        };
    }

    /**
     * Writes the check-in and check-out dates to their views. Day and year are shown as numbers;
     * the month is passed to getPersianMonthName minus one, so month 1 goes in as index 0.
     */
    private void bindDates(ViewGroup container) {
        binding.tvCheckInDay.setText(String.valueOf(checkInDay));
        binding.tvCheckInMonth.setText(AppUtils.getPersianMonthName(getActivity(), (checkInMonth - 1)));
        binding.tvCheckInYear.setText(String.valueOf(checkInYear));
        binding.tvCheckOutDay.setText(String.valueOf(checkOutDay));
        binding.tvCheckOutMonth.setText(String.valueOf(AppUtils.getPersianMonthName(getActivity(), (checkOutMonth - 1))));
        binding.tvCheckOutYear.setText(String.valueOf(checkOutYear));
    }

    /**
     * Turns all five star layouts and the search box on or off together, so no filter can run on
     * the adapter while a search is loading.
     */
    private void setFiltersClickable(boolean enable){
        binding.oneStarLayout.setClickable(enable);
        binding.twoStarLayout.setClickable(enable);
        binding.threeStarLayout.setClickable(enable);
        binding.fourStarLayout.setClickable(enable);
        binding.fiveStarLayout.setClickable(enable);
        binding.etSearch.setEnabled(enable);
    }


    /**
     * The adapter gets the shared hotels list and the click listener that opens the details
     * screen.
     */
    private void setupRecycler() {

        adapter = new HotelAdapter(hotels, createHotelClickListener());

        binding.rvHotels.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        binding.rvHotels.setItemAnimator(new DefaultItemAnimator());
        // Adds the spacing decoration once, when the view is built; each call to addItemDecoration
        // adds another decoration.
        binding.rvHotels.addItemDecoration(new ScreenSpacingDecoration(8, getActivity(), 1.0));
        binding.rvHotels.setAdapter(adapter);
    }

    /**
     * Disables the filters, hides the list and shows the shimmer; hideLoading undoes each step.
     */
    private void showLoading() {
        setFiltersClickable(false);
        binding.shimmerViewContainer.startShimmer();
        binding.rvHotels.setVisibility(View.GONE);
        binding.shimmerViewContainer.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        setFiltersClickable(true);
        binding.rvHotels.setVisibility(View.VISIBLE);
        binding.shimmerViewContainer.setVisibility(View.GONE);
        binding.shimmerViewContainer.stopShimmer();
    }

    /**
     * Clears the binding so the fragment holds no view references once destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        binding = null;
    }

    /**
     * Stops the shimmer animation while the fragment is not in the foreground; it starts again
     * only when showLoading runs.
     */
    @Override
    public void onPause() {
        binding.shimmerViewContainer.stopShimmer();
        super.onPause();
    }
}

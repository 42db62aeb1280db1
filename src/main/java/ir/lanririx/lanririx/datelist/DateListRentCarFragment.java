/*
 * Shows the rental cars found for one pick-up and return search and lets the user reorder and
 * select them. newInstance packs the search values into arguments, onCreate reads them back, and
 * onCreateView builds the views, shows the dates, wires the sort headers and attaches an adapter
 * to the shared cars list. onStart and pull-to-refresh both clear that list and call
 * ApiRequests.searchTrips. The callback then moves to the main thread, fills the list, sorts it by
 * price, notifies the adapter and hides the shimmer. onCreateView must run before onStart and
 * before any callback, because the list, adapter and views are created there.
 */
package ir.lanririx.lanririx.datelist;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.adapter.RentCarAdapter;
import ir.lanririx.lanririx.customviews.widgets.WrapContentLinearLayoutManager;
import ir.lanririx.lanririx.decoration.ScreenSpacingDecoration;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.internet.NetworkUtils;
import ir.lanririx.lanririx.model.BookingDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateListRentCarFragment extends Fragment {
    private LinearLayoutManager layoutManager;
    /**
     * Passed only to ScreenSpacingDecoration as its third argument.
     */
    private double spacing = 1;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvError;

    private RentCarAdapter carAdapter;
    /**
     * This one instance is handed to RentCarAdapter, so the adapter reads it directly. Every add,
     * clear, sort or reverse must be followed by a notify call, or the rows and the data drift
     * apart.
     */
    private List<BookingDetails> cars;

    /**
     * Filled from the arguments in onCreate. The checkout and checkin values and the token go to
     * every searchTrips call, and country and stationName are shown and passed to the adapter.
     */
    private String country, stationName, checkoutStation, checkoutDate, checkoutTime,
            checkinStation, checkinDate, checkinTime, token;

    /**
     * The text and visibility of iconSortCar and iconSortPrice are the only record of the current
     * sort state; the click listeners read them back to decide the next step.
     */
    private TextView tvCountry, tvStation, iconSortCar, iconSortPrice, tvGetDay, tvGetMonth, tvGetYear,
            tvReturnDay, tvReturnMonth, tvReturnYear;
    private LinearLayout layoutCar, layoutRentPrice;

    // Shimmer
    private ShimmerFrameLayout shimmerView;

    /**
     * The position is checked against the current list size, because a click can arrive for a row
     * that no longer exists after the list was cleared. The nights field works as a 0/1 selection
     * flag. Any other value is left alone, but the row is still redrawn.
     */
    private RentCarAdapter.RentCarClickListener createCarClickListener() {
        return new RentCarAdapter.RentCarClickListener() {
            @Override
            public void onItemSelected(int position) {
                //toggle selection of the clicked item
                if (position < cars.size() && getActivity()!= null) {
                    // The row is scrolled into view before its flag is toggled, so the changed row
                    // is the one on screen.
                    AppUtils.scrollRecyclerTo(getActivity(), recyclerView, position);
                    BookingDetails bookingDetails = cars.get(position);
                    if (bookingDetails.getNights() == 0) { //car not selected, we select it
                        bookingDetails.setNights(1);
                    } else if (bookingDetails.getNights() == 1) { //car already selected, we unselect it
                        bookingDetails.setNights(0);
                    }
                    // Only this row is redrawn. The list order and the other rows stay as they
                    // are.
                    carAdapter.notifyItemChanged(position);
                }
            }
        };
    }

    /**
     * A resource id of 0 removes the background. Each sort listener passes 0 for the header it
     * does not own, so only one header is highlighted at a time.
     */
    private void setSortBackgrounds(int carBGResource, int pricBGResource) {
        layoutCar.setBackgroundResource(carBGResource);
        layoutRentPrice.setBackgroundResource(pricBGResource);
    }

    /**
     * The bundle keys must match the ones read in onCreate. checkoutDate and checkinDate must hold
     * digits at positions 4 and 5, or parsing in onCreateView throws.
     */
    public static DateListRentCarFragment newInstance(String country, String stationName, String checkoutStation, String checkoutDate,
                                                      String checkoutTime, String checkinStation, String checkinDate, String checkinTime, String token) {
        DateListRentCarFragment fragment = new DateListRentCarFragment();
        Bundle args = new Bundle();
        args.putString("country", country);
        args.putString("stationName", stationName);
        args.putString("checkoutStation", checkoutStation);
        args.putString("checkoutDate", checkoutDate);
        args.putString("checkoutTime", checkoutTime);
        args.putString("checkinStation", checkinStation);
        args.putString("checkinDate", checkinDate);
        args.putString("checkinTime", checkinTime);
        args.putString("token", token);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A new Handler and callback are built for every request. Both results are posted to the main
     * looper, so views and the list are only touched on the main thread, whichever thread
     * ApiRequests calls back on.
     */
    private ApiRequests.ObjectCallback createRentCarCallback() {
        final Handler handler = new Handler(Looper.getMainLooper());

        return new ApiRequests.ObjectCallback() {
            @Override
            public void onError(final VolleyError result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the fragment is no longer added, the whole error handling is skipped,
                        // because its context and views cannot be used.
                        if (isAdded()) {
                            try {
                                Log.i("DateListRentCar", "INTERNET CONNECTIVITY -----> " + NetworkUtils.isConnected(getContext()));
                                // When the device is online the failure is shown as the generic
                                // register error, and when it is offline the connectivity message
                                // is shown instead.
                                if (NetworkUtils.isConnected(getContext())) {
                                    tvError.setText(R.string.register_error);
                                } else {
                                    tvError.setText(R.string.internet_connectivity);
                                }
                            } catch (Exception e) {
                                // If the connectivity check itself throws, for example with no
                                // context, the generic error is shown.
                                tvError.setText(R.string.register_error);
                                e.printStackTrace();
                            }

                            tvError.setVisibility(View.VISIBLE);
                            // The list is emptied so that no earlier results remain under the
                            // error text.
                            cars.clear();
                            carAdapter.notifyDataSetChanged();

                            hideShimmer();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final JSONObject response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() != null) {
                            // Defaults to 0, so a missing or non-integer resultcode falls into the
                            // error branch below.
                            int resultCode = 0;
                            try {
                                resultCode = response.getInt("resultcode");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (resultCode == 1) {
                                JSONArray resultsArray = null;
                                try {
                                    // If results is missing or not an array, resultsArray stays
                                    // null. Nothing is added and the adapter is not notified, but
                                    // the shimmer is still hidden further down.
                                    resultsArray = response.getJSONArray("results");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (resultsArray != null) {
                                    for (int i = 0; i < resultsArray.length(); i++) {
                                        JSONObject jsonObject = null;
                                        // A new object is made for each entry, so no values carry
                                        // over from the previous car.
                                        BookingDetails bookingDetails = new BookingDetails();

                                        try {
                                            jsonObject = resultsArray.getJSONObject(i);
                                        } catch (JSONException e) {
                                            // A non-object entry shows the error and is skipped.
                                            // The loop still goes on, so the other valid entries
                                            // are listed under the visible error.
                                            tvError.setText(R.string.error_didnt_find_car_next_line);
                                            tvError.setVisibility(View.VISIBLE);
                                            e.printStackTrace();
                                            continue;
                                        }

                                        // Each field is read separately, so one missing key leaves
                                        // only that field unset and the rest of the car is kept.
                                        if (jsonObject != null) {
                                            try {
                                                // The JSON keys go into setters with unrelated
                                                // names, and the rest of the class reads them by
                                                // this same pairing. For example, price is stored in
                                                // contactPhone, which sortCarsByPrice reads, and
                                                // carCategorySample is stored in endDate, which the
                                                // car sort compares.
                                                bookingDetails.setBookingId(jsonObject.getString("carCategoryAirCond"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                bookingDetails.setTitle(jsonObject.getString("carCategoryAutomatic"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                bookingDetails.setStatus(jsonObject.getString("carCategoryBaggageQuantity"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                bookingDetails.setTag(jsonObject.getString("carCategoryCode"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                bookingDetails.setStartDate(jsonObject.getString("carCategoryDoors"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                bookingDetails.setLabel(jsonObject.getString("carCategoryName"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                bookingDetails.setEndDate(jsonObject.getString("carCategorySample"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                bookingDetails.setPrice(jsonObject.getString("carCategorySeats"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                bookingDetails.setInfo(jsonObject.getString("carCategoryStatusCode"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                bookingDetails.setDetail(jsonObject.getString("currency"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                bookingDetails.setRemark(jsonObject.getString("includedKm"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                bookingDetails.setExtra(jsonObject.getString("rateId"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                bookingDetails.setNote(jsonObject.getString("minAgeForCategory"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                bookingDetails.setReference(jsonObject.getString("carFuelType"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                bookingDetails.setComment(jsonObject.getString("currencyValue"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                bookingDetails.setContactPhone(jsonObject.getString("price"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                bookingDetails.setContactName(jsonObject.getString("pic"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // Each loaded car starts unselected, which is the
                                            // state the click listener toggles from.
                                            bookingDetails.setNights(0);
                                        }
                                        // Entries are appended, never replacing, so the list must
                                        // already be empty. Refresh and onStart both clear it
                                        // first.
                                        cars.add(bookingDetails);
                                    }
                                    // Every successful load ends in ascending price order,
                                    // whatever state the sort headers last showed.
                                    sortCarsByPrice();
                                    carAdapter.notifyDataSetChanged();
                                }
                            } else {
                                try {
                                    // The text starts as error_next_line, and then each server
                                    // message is appended on its own line. An empty errors array
                                    // appends error_didnt_find_car instead. A missing errors key
                                    // replaces the whole text with error_didnt_find_car_next_line.
                                    tvError.setText(R.string.error_next_line);
                                    JSONArray errorArray = response.getJSONArray("errors");
                                    if (errorArray.length() != 0) {
                                        for (int i = 0; i < errorArray.length(); i++) {
                                            tvError.append("\n" + errorArray.getString(i));
                                        }
                                    } else {
                                        tvError.append("\n" + getContext().getString(R.string.error_didnt_find_car));
                                    }
                                } catch (JSONException e) {
                                    tvError.setText(R.string.error_didnt_find_car_next_line);
                                    e.printStackTrace();
                                }

                                // As in onError, the list is emptied so that only the error is
                                // visible.
                                tvError.setVisibility(View.VISIBLE);
                                cars.clear();
                                carAdapter.notifyDataSetChanged();
                            }
                            // Reached for both result codes, so the loading placeholder always
                            // gives way to the list or the error.
                            hideShimmer();
                        }
                    }
                });
            }
        };
    }

    /**
     * Collections.sort is stable, so cars with equal prices keep their load order, and this
     * includes all unparsable ones. For example, prices "120.5", missing and "80" end up as 80,
     * 120.5, then the missing one.
     */
    private void sortCarsByPrice() {
        Collections.sort(cars, new Comparator<BookingDetails>() {
            @Override
            public int compare(BookingDetails obj1, BookingDetails obj2) {
                // Price is read from getContactPhone, where onSuccess stores "price". A missing or
                // non-numeric value sorts after every valid price.
                return Double.compare(parsePrice(obj1.getContactPhone()), parsePrice(obj2.getContactPhone()));
            }
        });
    }

    /**
     * Double.parseDouble rejects null with NullPointerException and bad text with
     * NumberFormatException. Both are caught and mapped to Double.MAX_VALUE, which compares above
     * every real price.
     */
    private static double parsePrice(String price) {
        try {
            return Double.parseDouble(price);
        } catch (NumberFormatException | NullPointerException e) {
            return Double.MAX_VALUE;
        }
    }

    /**
     * The first click, or any click while the up arrow shows, sorts ascending by endDate and shows
     * the down arrow. A click while the down arrow shows reverses the list and shows the up arrow.
     * The price arrow is hidden, so the next price click starts again from ascending.
     */
    private View.OnClickListener createCarSortListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iconSortPrice.setVisibility(View.GONE);

                if (iconSortCar.getVisibility() == View.GONE || iconSortCar.getText().toString().contentEquals(getContext().getString(R.string.arrow_upward))) {
                    iconSortCar.setText(R.string.arrow_downward);
                    iconSortCar.setVisibility(View.VISIBLE);

                    Collections.sort(cars, new Comparator<BookingDetails>() {
                        @Override
                        public int compare(BookingDetails obj1, BookingDetails obj2) {
                            // String.compareTo orders the text character by character, not as
                            // numbers. For example, "10" sorts before "9".
                            return obj1.getEndDate().compareTo(obj2.getEndDate());
                        }
                    });
                    carAdapter.notifyDataSetChanged();

                } else if (iconSortCar.getText().toString().contentEquals(getContext().getString(R.string.arrow_downward))) {
                    iconSortCar.setText(R.string.arrow_upward);
                    // Reversing, rather than sorting again, depends on the list still being in the
                    // order the previous click left it.
                    Collections.reverse(cars);
                    carAdapter.notifyDataSetChanged();

                }
                // Highlights the car header and clears the price header.
                setSortBackgrounds(R.drawable.sort_item_background_warranty, 0);
            }
        };
    }

    /**
     * Shares the arrow-state scheme of the car sort listener, but sorts through sortCarsByPrice
     * and hides the car arrow.
     */
    private View.OnClickListener createPriceSortListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iconSortCar.setVisibility(View.GONE);

                // This works the same way as the car sort. The down arrow means ascending by
                // price, and the up arrow means the reversed order.
                if (iconSortPrice.getVisibility() == View.GONE || iconSortPrice.getText().toString().contentEquals(getContext().getString(R.string.arrow_upward))) {
                    iconSortPrice.setText(R.string.arrow_downward);
                    iconSortPrice.setVisibility(View.VISIBLE);
                    sortCarsByPrice();
                    carAdapter.notifyDataSetChanged();
                } else if (iconSortPrice.getText().toString().contentEquals(getContext().getString(R.string.arrow_downward))) {
                    iconSortPrice.setText(R.string.arrow_upward);
                    Collections.reverse(cars);
                    carAdapter.notifyDataSetChanged();
                }
                // Highlights the price header and clears the car header.
                setSortBackgrounds(0, R.drawable.sort_item_background_warranty);
            }
        };
    }

    // Shimmer
    private void showShimmer() {
        // The list is hidden while the shimmer plays, and hideShimmer restores both. These two
        // calls must stay paired.
        recyclerView.setVisibility(View.GONE);
        shimmerView.setVisibility(View.VISIBLE);
        shimmerView.startShimmer();
    }

    private void hideShimmer() {
        recyclerView.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);
        shimmerView.stopShimmer();
    }

    /**
     * Runs each time the fragment becomes visible, so every return to it reloads the results from
     * scratch. The list is cleared first because onSuccess only appends.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Shimmer
        showShimmer();

        try {
            tvError.setVisibility(View.GONE);
            cars.clear();
            carAdapter.notifyDataSetChanged();
            // The request is asynchronous. The shimmer shown above stays until one of the callback
            // branches hides it.
            ApiRequests.searchTrips(getContext(), checkoutStation, checkoutDate, checkoutTime, checkinStation, checkinDate, checkinTime, token, createRentCarCallback());
        } catch (IndexOutOfBoundsException e) {
            // The stack trace of a new Throwable points at this logging statement inside onStart,
            // not at the code that threw.
            Log.i("DateListRentCar", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            Log.i("DateListRentCar", "IndexOutOfBoundsException -----> " + e);
        } catch (Exception e) {
            Log.i("DateListRentCar", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle currentState) {
        super.onSaveInstanceState(currentState);
        Log.i("DateListRentCar", "onSaveInstanceState -----> Called");
    }

    /**
     * The root view is made focusable and given focus so that its key listener receives key events
     * such as Back.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            if (getView() != null) {
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
            }
        } catch (IndexOutOfBoundsException e) {
            Log.i("DateListRentCar", "IndexOutOfBoundsException -----> " + e);
        } catch (Exception e) {
            Log.i("DateListRentCar", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        // getView is called here outside the null check above. The listener only logs a released
        // Back key and returns false, so the normal back handling still runs.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Log.i("DateListRentCar", "finish request -----> Canceled");
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subscribes the device to the rent_search messaging topic each time the fragment is
        // created.
        FirebaseMessaging.getInstance().subscribeToTopic("rent_search");

        // Without arguments, every search field stays null, and onCreateView then throws when it
        // parses checkoutDate.
        if (getArguments() != null) {
            country = getArguments().getString("country");
            stationName = getArguments().getString("stationName");
            checkoutStation = getArguments().getString("checkoutStation");
            checkoutDate = getArguments().getString("checkoutDate");
            checkoutTime = getArguments().getString("checkoutTime");
            checkinStation = getArguments().getString("checkinStation");
            checkinDate = getArguments().getString("checkinDate");
            checkinTime = getArguments().getString("checkinTime");
            token = getArguments().getString("token");
        }

        Log.i("DateListRentCar", "getCarStationCode -----> " + checkoutStation);
        Log.i("DateListRentCar", "getCarDate -----> " + checkoutDate);
        Log.i("DateListRentCar", "getCarTime -----> " + checkoutTime);
        Log.i("DateListRentCar", "returnCarStationCode -----> " + checkinStation);
        Log.i("DateListRentCar", "returnCarDate -----> " + checkinDate);
        Log.i("DateListRentCar", "returnCarTime -----> " + checkinTime);
        // Only the presence of the token is logged, not its value.
        Log.i("DateListRentCar", "rentToken -----> " + (token != null ? "present" : "null"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_date_list_rentcar, container, false);

        // The container is set to left-to-right on API 17 and up, so the date and sort layout keep
        // their order whatever the device locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            container.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // A fresh list is created with each view, and the adapter built below receives this same
        // instance.
        cars = new ArrayList<>();
        swipeRefreshLayout = view.findViewById(R.id.date_list_swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.rv_rent);
        tvCountry = view.findViewById(R.id.tv_country);
        tvStation = view.findViewById(R.id.tv_station);
        iconSortCar = view.findViewById(R.id.icon_sort_car);
        iconSortPrice = view.findViewById(R.id.icon_sort_price);
        layoutCar = view.findViewById(R.id.layout_car);
        layoutRentPrice = view.findViewById(R.id.layout_rent_price);
        tvError = view.findViewById(R.id.tv_error);

        // Date
        tvGetDay = view.findViewById(R.id.tv_get_day);
        tvGetMonth = view.findViewById(R.id.tv_get_month);
        tvGetYear = view.findViewById(R.id.tv_get_year);

        tvReturnDay = view.findViewById(R.id.tv_return_day);
        tvReturnMonth = view.findViewById(R.id.tv_return_month);
        tvReturnYear = view.findViewById(R.id.tv_return_year);

        shimmerView = view.findViewById(R.id.shimmer_view_container);

        // Setting Text
        tvCountry.setText(country);
        tvStation.setText(stationName);

        // The dates are read as four characters of year, then two digits of month, then the day
        // from index 6 to the end, as in a yyyyMMdd string. Only the month is turned into a
        // number, and AppUtils.getMonthName turns it into a name.
        String getDay = checkoutDate.substring(6);
        String returnDay = checkinDate.substring(6);
        int getMonth = Integer.parseInt(checkoutDate.substring(4,6));
        int returnMonth = Integer.parseInt(checkinDate.substring(4,6));
        String getYear = checkoutDate.substring(0, 4);
        String returnYear = checkinDate.substring(0, 4);

        tvGetDay.setText(getDay);
        tvGetMonth.setText(AppUtils.getMonthName(getActivity(), getMonth));
        tvGetYear.setText(getYear);

        tvReturnDay.setText(returnDay);
        tvReturnMonth.setText(AppUtils.getMonthName(getActivity(), returnMonth));
        tvReturnYear.setText(returnYear);

        //sort click listeners
        layoutCar.setOnClickListener(createCarSortListener());
        layoutRentPrice.setOnClickListener(createPriceSortListener());

        //rent car list
        layoutManager = new WrapContentLinearLayoutManager(getActivity());
        // The decoration is added each time the view is built. The view is newly inflated, so
        // decorations do not pile up on one RecyclerView.
        recyclerView.addItemDecoration(new ScreenSpacingDecoration(8, getActivity(), spacing));
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the country and station as well as the shared list and the click
        // listener.
        carAdapter = new RentCarAdapter(country, stationName, cars, getContext(), createCarClickListener());
        recyclerView.setAdapter(carAdapter);

        try {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The pull spinner is stopped at once. Unlike onStart, no shimmer is shown
                    // here, so the empty list stays visible until the callback fills it or shows
                    // an error.
                    swipeRefreshLayout.setRefreshing(false);

                    // Set default view
                    tvError.setVisibility(View.GONE);
                    // The list is cleared before the new request because onSuccess appends to it.
                    cars.clear();
                    carAdapter.notifyDataSetChanged();

                    // Try to refresh
                    ApiRequests.searchTrips(getContext(), checkoutStation, checkoutDate, checkoutTime, checkinStation, checkinDate, checkinTime, token, createRentCarCallback());
                }
            });
        } catch (IndexOutOfBoundsException e) {
            Log.i("DateListRentCar", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            Log.i("DateListRentCar", "IndexOutOfBoundsException -----> " + e);
        } catch (Exception e) {
            Log.i("DateListRentCar", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // The shimmer animation is stopped before the view hierarchy is torn down.
        shimmerView.stopShimmer();
        super.onDestroyView();
    }
}

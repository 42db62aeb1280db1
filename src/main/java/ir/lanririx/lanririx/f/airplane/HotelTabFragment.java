/*
 * Runs a hotel search tab where the user picks a city from a server-loaded list, a check-in date,
 * and counts of nights, adults and children; a valid search swaps the tab content for a
 * HotelsListFragment. onCreate restores the last saved search from preferences, and onCreateView
 * binds the views, writes those values into them, attaches every listener and sends two requests:
 * one for the city list, one for hotel offers shown in a two-column grid. The counter fields are
 * shared between the hold-to-repeat touch listeners, which change them through the increase and
 * decrease methods, and the search listener, which reads them with checkInCalendar and saves them
 * back before the fragment transaction. The resumed flag is set in onCreate, onCreateView and
 * onResume, cleared in onPause, onStop and onDestroy, and gates the search.
 */
package ir.lanririx.lanririx.f.airplane;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.content.res.ResourcesCompat;

import com.android.volley.VolleyError;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.adapter.CitySuggestionAdapter;
import ir.lanririx.lanririx.adapter.HotelOfferAdapter;
import ir.lanririx.lanririx.app.DatePickerFragment;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;
import ir.lanririx.lanririx.customviews.widgets.RtlGridLayoutManager;
import ir.lanririx.lanririx.flight.days.HotelsListFragment;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.internet.NetworkUtils;
import ir.lanririx.lanririx.model.HotelOffer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nothing is passed in through a Bundle: every input comes from stored preferences, the user or
 * the two server responses.
 */
public class HotelTabFragment extends Fragment {
    /**
     * Views
     */
    private RecyclerView offersRecycler;
    /**
     * Placeholder shown over the offers grid until the offers request answers; either offers
     * callback hides it again.
     */
    private ShimmerFrameLayout shimmerLayout;
    /**
     * Its vertical offset is copied into appBarOffset, one of the two conditions that enable
     * swipeRefreshLayout.
     */
    private AppBarLayout appBarLayout;
    /**
     * Enabled only while the app bar is fully expanded and the first grid item is completely
     * visible; a refresh restarts the hosting activity.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Stays as the layout leaves it until a code 200 cities response enables it and fills in the
     * stored city name.
     */
    private AutoCompleteTextView cityInput;
    /**
     * Built only if the fragment is visible when the cities response arrives; otherwise it keeps
     * its previous value, which may be null.
     */
    private CitySuggestionAdapter citySuggestionAdapter;
    /**
     * Hidden only on a code 200 cities response; the error path and other codes leave it showing.
     */
    private ProgressBarCircular cityProgressBar;
    /**
     * checkInButton opens the date picker; searchButton checks the city and check-in and then
     * opens the results list.
     */
    private Button checkInButton,
            searchButton;
    /**
     * Each icon gets its own touch listener with its own Handler, so holding one icon never drives
     * another counter.
     */
    private ImageView increaseNightsIcon,
            increaseAdultsIcon,
            increaseChildrenIcon,
            decreaseNightsIcon,
            decreaseAdultsIcon,
            decreaseChildrenIcon;
    /**
     * The counter texts are also read back: the increase and decrease methods parse the shown
     * number before changing it.
     */
    private TextView nightsText,
            adultsText,
            childrenText,
            checkInText,
            offersErrorText;

    /**
     * Holds city names and their id
     */
    private ArrayList<String> cityIds = new ArrayList<>(),
            cityNames = new ArrayList<>(),
            allCityNames = new ArrayList<>();

    /**
     * Holds the two-column RtlGridLayoutManager; the scroll listener asks it for the first
     * completely visible position.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Wraps hotelOffers directly, so the offers callback refills that same list and then notifies
     * this adapter.
     */
    private HotelOfferAdapter hotelAdapter;
    /**
     * Null until a date is picked or restoreSavedState finds a non-zero stored time; hasCheckIn
     * blocks the search while it is null.
     */
    private Calendar checkInCalendar = null;

    /**
     * These initial values are replaced in onCreate by whatever restoreSavedState reads from
     * preferences.
     */
    private int nights = 1,
            adults = 2,
            children = 0,
            checkInYear,
            checkInMonth,
            checkInDay;

    /**
     * Display text of the check-in, written by the date listener as "year / month / day" and
     * stored under hotel_checkin_string.
     */
    private String checkInString;
    /**
     * Epoch millis of checkInCalendar as last saved; 0 is treated by restoreSavedState as having
     * no check-in.
     */
    private long checkInMillis;

    /**
     * Shared with hotelAdapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<HotelOffer> hotelOffers = new ArrayList<>();

    /**
     * True between creation or resume and the next pause, stop or destroy; the search click does
     * nothing while it is false.
     */
    private boolean resumed = false;
    /**
     * Written by the app bar and scroll listeners; each of them re-evaluates whether
     * swipe-to-refresh is allowed from both values.
     */
    private int firstVisibleItem = 0, appBarOffset = 0;


    //region hotel listeners

    /**
     * Creates the touch listener for {@link #cityInput}
     */
    private View.OnTouchListener createCityTouchListener() {
        return new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Clearing focus and then showing the drop-down opens the suggestion list on every
                // touch, even when the field already had focus.
                cityInput.clearFocus();
                cityInput.showDropDown();

                // Returning false lets the field go on with its own touch handling after the
                // drop-down is shown.
                return false;
            }
        };
    }

    /**
     * Creates the item click listener for {@link #cityInput}
     */
    private AdapterView.OnItemClickListener createCityItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AppUtils.hideKeyboardFor(getActivity(), view);
                // allCityNames is a copy of cityNames taken after loading, so index normally
                // equals i; with duplicate names indexOf returns the first match, which is the
                // same string.
                int index = allCityNames.indexOf(cityNames.get(i));
                String city = allCityNames.get(index);

                Log.i("TabHotel", "onItemClick -----> " + index + " - " + city);

                // The stored name is read back when the city list next loads and prefills
                // cityInput.
                AppUtils.saveStringPreference(getContext(), "hotel_city", city);
            }
        };
    }

    /**
     * Creates the touch listener for {@link #increaseNightsIcon}
     * <br>
     * Also increases the {@link #nights} variable and sets the incremented value to {@link #nightsText}
     */
    private View.OnTouchListener createIncreaseNightsListener() {
        return new View.OnTouchListener() {
            private Handler handler;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A press changes the value at once, then after 500 ms repeats every 200 ms;
                // holding for 1.1 s gives changes at 0, 500, 700, 900 and 1100 ms, five in all.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A second ACTION_DOWN while a repeat chain is running is ignored, so only
                        // one chain ever posts increaseNights.
                        if (handler != null) return true;
                        // A Handler made here uses the looper of the thread delivering touch
                        // events, which is the main thread, so the runnable can update nightsText.
                        handler = new Handler();
                        handler.postDelayed(repeatRunnable, 500); // initial delay
                        increaseNights();
                        break;

                    case MotionEvent.ACTION_UP:
                        // With no break, ACTION_UP performs the click and then falls through into
                        // the ACTION_CANCEL branch, which stops the repeat chain.
                        view.performClick();
                    case MotionEvent.ACTION_CANCEL:
                        // An up or cancel that arrives without a matching down has nothing to
                        // stop.
                        if (handler == null) return true;
                        handler.removeCallbacks(repeatRunnable);
                        handler = null;
                        break;
                }
                // Returning true for every action keeps the following move, up and cancel events
                // coming to this listener, which the repeat chain needs in order to be stopped.
                return true;
            }

            Runnable repeatRunnable = new Runnable() {
                @Override
                public void run() {
                    increaseNights();
                    // The runnable reschedules itself, so it only stops when ACTION_UP or
                    // ACTION_CANCEL removes it.
                    handler.postDelayed(this, 200); // repeat delay
                }
            };
        };
    }

    /**
     * Creates the touch listener for {@link #increaseAdultsIcon}
     * <br>
     * Also increases the {@link #adults} variable and sets the incremented value to {@link #adultsText}
     */
    private View.OnTouchListener createIncreaseAdultsListener() {
        // Same hold-to-repeat scheme as the nights listener, stepping the adults count through
        // increaseAdults.
        return new View.OnTouchListener() {
            private Handler handler;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (handler != null) return true;
                        handler = new Handler();
                        handler.postDelayed(repeatRunnable, 500); // initial delay
                        increaseAdults();
                        break;

                    case MotionEvent.ACTION_UP:
                        view.performClick();
                    case MotionEvent.ACTION_CANCEL:
                        if (handler == null) return true;
                        handler.removeCallbacks(repeatRunnable);
                        handler = null;
                        break;
                }
                return true;
            }

            Runnable repeatRunnable = new Runnable() {
                @Override
                public void run() {
                    increaseAdults();
                    // The chain keeps posting after adults reaches 4; increaseAdults simply stops
                    // changing the value until the icon is released.
                    handler.postDelayed(this, 200); // repeat delay
                }
            };
        };
    }

    /**
     * Creates the touch listener for {@link #increaseChildrenIcon}
     * <br>
     * Also increases the {@link #children} variable and sets the incremented value to {@link #childrenText}
     */
    private View.OnTouchListener createIncreaseChildrenListener() {
        // Same hold-to-repeat scheme as the nights listener, stepping the children count through
        // increaseChildren.
        return new View.OnTouchListener() {
            private Handler handler;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (handler != null) return true;
                        handler = new Handler();
                        handler.postDelayed(repeatRunnable, 500); // initial delay
                        increaseChildren();
                        break;

                    case MotionEvent.ACTION_UP:
                        view.performClick();
                    case MotionEvent.ACTION_CANCEL:
                        if (handler == null) return true;
                        handler.removeCallbacks(repeatRunnable);
                        handler = null;
                        break;
                }
                return true;
            }

            Runnable repeatRunnable = new Runnable() {
                @Override
                public void run() {
                    increaseChildren();
                    handler.postDelayed(this, 200); // repeat delay
                }
            };
        };
    }

    /**
     * Creates the touch listener for {@link #decreaseNightsIcon}
     * <br>
     * Also decreases the {@link #nights} variable and sets the decremented value to {@link #nightsText}
     */
    private View.OnTouchListener createDecreaseNightsListener() {
        // Same hold-to-repeat scheme, lowering nights through decreaseNights, which stops at 1
        // while the chain keeps running.
        return new View.OnTouchListener() {
            private Handler handler;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (handler != null) return true;
                        handler = new Handler();
                        handler.postDelayed(repeatRunnable, 500); // initial delay
                        decreaseNights();
                        break;

                    case MotionEvent.ACTION_UP:
                        view.performClick();
                    case MotionEvent.ACTION_CANCEL:
                        if (handler == null) return true;
                        handler.removeCallbacks(repeatRunnable);
                        handler = null;
                        break;
                }
                return true;
            }

            Runnable repeatRunnable = new Runnable() {
                @Override
                public void run() {
                    decreaseNights();
                    handler.postDelayed(this, 200); // repeat delay
                }
            };
        };
    }

    /**
     * Creates the touch listener for {@link #decreaseAdultsIcon}
     * <br>
     * Also decreases the {@link #adults} variable and sets the decremented value to {@link #adultsText}
     */
    private View.OnTouchListener createDecreaseAdultsListener() {
        // Same hold-to-repeat scheme, lowering adults through decreaseAdults, which stops at 1.
        return new View.OnTouchListener() {
            private Handler handler;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (handler != null) return true;
                        handler = new Handler();
                        handler.postDelayed(repeatRunnable, 500); // initial delay
                        decreaseAdults();
                        break;

                    case MotionEvent.ACTION_UP:
                        view.performClick();
                    case MotionEvent.ACTION_CANCEL:
                        if (handler == null) return true;
                        handler.removeCallbacks(repeatRunnable);
                        handler = null;
                        break;
                }
                return true;
            }

            Runnable repeatRunnable = new Runnable() {
                @Override
                public void run() {
                    decreaseAdults();
                    handler.postDelayed(this, 200); // repeat delay
                }
            };
        };
    }

    /**
     * Creates the touch listener for {@link #decreaseChildrenIcon}
     * <br>
     * Also decreases the {@link #children} variable and sets the decremented value to {@link #childrenText}
     */
    private View.OnTouchListener createDecreaseChildrenListener() {
        // Same hold-to-repeat scheme, lowering children through decreaseChildren, which stops at
        // 0.
        return new View.OnTouchListener() {
            private Handler handler;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (handler != null) return true;
                        handler = new Handler();
                        handler.postDelayed(repeatRunnable, 500); // initial delay
                        decreaseChildren();
                        break;

                    case MotionEvent.ACTION_UP:
                        view.performClick();
                    case MotionEvent.ACTION_CANCEL:
                        if (handler == null) return true;
                        handler.removeCallbacks(repeatRunnable);
                        handler = null;
                        break;
                }
                return true;
            }

            Runnable repeatRunnable = new Runnable() {
                @Override
                public void run() {
                    decreaseChildren();
                    handler.postDelayed(this, 200); // repeat delay
                }
            };
        };
    }


    /**
     * Creates the click listener for {@link #checkInButton}
     */
    private View.OnClickListener createDatePickerListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The font is loaded on each click and applied to the picker before it is shown.
                Typeface faMedium = ResourcesCompat.getFont(getContext(), R.font.iransans_mobile_medium);

                DatePickerFragment datePicker = DatePickerFragment.newInstanceWithFlag(createDateSetListener(), false);

                // The picker opens on the last chosen or restored check-in, otherwise on the
                // current date.
                if (checkInCalendar != null)
                    datePicker.setDate(checkInCalendar);
                else datePicker.setDate(Calendar.getInstance());

                datePicker.setTypeface(faMedium);

                // The dialog is only shown when isStateSaved() is false. Otherwise a toast is shown
                // instead of the picker.
                if (!isStateSaved())
                    datePicker.show(getActivity().getSupportFragmentManager(), "datePickerDialog");
                else
                    Toast.makeText(getContext(), getActivity().getString(R.string.error_show_basket_dialog), Toast.LENGTH_LONG).show();
            }

            /**
             * Creates a new DateSetListener
             */
            private DatePickerFragment.DateSetListener createDateSetListener() {
                return new DatePickerFragment.DateSetListener() {
                    @Override
                    public void onDateSet(int callerId, Calendar calendar, int day, int month, int year, String dayName) {
                        // The calendar object is kept as is; the search clones it before adding
                        // nights, so this stored check-in is never moved.
                        checkInCalendar = calendar;
                        checkInYear = year;
                        checkInMonth = month;
                        checkInDay = day;
                        // Locale.US keeps the digits ASCII whatever the device locale is, and
                        // there is no zero padding, so month 7 and day 5 appear as 7 and 5, not 07
                        // and 05.
                        checkInString = String.format(Locale.US, "%d / %d / %d", year, month, day);
                        checkInText.setText(checkInString);
                        Log.i("TabHotel", "Gregorian Date -----> " + AppUtils.formatCalendar(calendar, "yyyy-MM-dd"));
                    }
                };
            }
        };
    }

    /**
     * Creates the click listener for {@link #searchButton}
     */
    private View.OnClickListener createSearchListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure, so at most one error
                // toast shows: city first, then check-in.
                if (getActivity() == null) return;
                if (!isCityValid()) return;
                if (!hasCheckIn()) return;

                // When resumed is false the click is dropped with no message.
                if (resumed) {
                    // Calendar.add rolls over months and years; with nights 3, a check-in on the
                    // 30th of a 30-day month gives a check-out on the 3rd of the next month.
                    Calendar calendarCheckOut = (Calendar) checkInCalendar.clone();
                    calendarCheckOut.add(Calendar.DATE, nights);

                    Log.i("TabHotel", "checkIn AD       -----> " + AppUtils.formatCalendar(checkInCalendar, "yyyy-MM-dd"));
                    Log.i("TabHotel", "Check In         -----> " + checkInYear + " - " + checkInMonth + " - " + checkInDay);
                    Log.i("TabHotel", "calendarCheckOut -----> " + AppUtils.formatCalendar(calendarCheckOut, "yyyy/MM/dd"));
                    Log.i("TabHotel", "Check Out        -----> " + AppUtils.getJalaliYearOf(calendarCheckOut) + " - " +
                            AppUtils.getJalaliMonthOf(calendarCheckOut) + " - " +
                            AppUtils.getJalaliDayOf(calendarCheckOut)
                    );

                    // The lookup key is the exact text in cityInput, which isCityValid has just
                    // matched against cityNames.
                    String room = AppUtils.getHotelPref(getContext(), cityInput.getText().toString());
                    // Check-in goes as a yyyy-MM-dd string from the calendar plus the picker's
                    // day, month and year; check-out goes as the day, month and year returned by
                    // the AppUtils Jalali getters.
                    HotelsListFragment htl = HotelsListFragment.newInstance(
                            cityInput.getText().toString(),
                            room,
                            AppUtils.formatCalendar(checkInCalendar, "yyyy-MM-dd"),
                            checkInDay,
                            checkInMonth,
                            checkInYear,
                            AppUtils.getJalaliDayOf(calendarCheckOut),
                            AppUtils.getJalaliMonthOf(calendarCheckOut),
                            AppUtils.getJalaliYearOf(calendarCheckOut),
                            nights,
                            adults,
                            children
                    );

                    // Refreshed right before saving so the stored millis describe the same
                    // calendar the search used.
                    checkInMillis = checkInCalendar.getTimeInMillis();

                    // Saved before the transaction so that the next onCreate restores exactly this
                    // search.
                    saveSearchState();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    // With addToBackStack, Back brings this fragment back and its onCreateView
                    // runs again, re-binding the views and requesting cities and offers anew.
                    ft.replace(R.id.container_root_hotel, htl, "DaysListHotel");
                    ft.addToBackStack("DaysListHotel");
                    ft.commit();
                }
            }

            /**
             * Responsible for saving the current search state
             */
            private void saveSearchState() {
                // Each key here must match the key read in restoreSavedState; a renamed key
                // restores nothing for that value.
                AppUtils.saveIntPref(getContext(), "hotel_night", nights);
                AppUtils.saveIntPref(getContext(), "hotel_adult", adults);
                AppUtils.saveIntPref(getContext(), "hotel_child", children);

                AppUtils.saveStringPreference(getContext(), "hotel_checkin_string", checkInString);
                AppUtils.saveLongPreference(getContext(), "hotel_checkin_calendar", checkInMillis);
                AppUtils.saveIntPref(getContext(), "hotel_checkin_year", checkInYear);
                AppUtils.saveIntPref(getContext(), "hotel_checkin_month", checkInMonth);
                AppUtils.saveIntPref(getContext(), "hotel_checkin_day", checkInDay);
            }
        };
    }

    /**
     * Creates a new ObjectCallback
     * <br>
     * To be used in {@link ApiRequests#getCities}
     */
    private ApiRequests.ObjectCallback createCityResponseListener(final View view) {
        return new ApiRequests.ObjectCallback() {
            // Response received from the server
            @Override
            public void onSuccess(JSONObject response) {
                // Responses that arrive after isAdded() turns false are dropped, so views are not
                // touched once the fragment is gone.
                if (!isAdded()) return;
                Log.i("TabHotel", "Hotel - cities response -----> " + response);

                // Code stays 0 when the field is missing or not a number, so any response without
                // code 200 is ignored and the field and progress bar keep their state.
                int code = 0;
                try {
                    code = response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (code == 200) {
                    JSONArray items = null;
                    try {
                        // The city list is expected under data.cities, as objects with name and id
                        // fields.
                        items = response.getJSONObject("data").getJSONArray("cities");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The three lists are cleared only when the array was found, so a 200 response
                    // with no array keeps the previous cities.
                    if (items != null) {
                        cityNames.clear();
                        cityIds.clear();
                        allCityNames.clear();
                        // A JSONException on one item is printed and the loop goes on with the
                        // next item.
                        for (int i = 0; i < items.length(); i++) {
                            try {
                                cityNames.add(items.getJSONObject(i).getString("name"));
                                cityIds.add(items.getJSONObject(i).getString("id"));

                                // Store cities and their ids
                                AppUtils.saveStringPref(getContext(), "shared_hotel", cityNames.get(i), cityIds.get(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // allCityNames is filled only after the loop, as a copy of the names
                        // loaded in this response.
                        allCityNames.addAll(cityNames);
                    }

                    // The field is enabled and prefilled even when no city array was found in the
                    // response.
                    cityInput.setEnabled(true);
                    String cityName = AppUtils.getStringPrefDefault(getContext(), "hotel_city");
                    // With no stored city the placeholder string is shown, which isCityValid
                    // rejects unless it equals a loaded name.
                    if (cityName != null && !cityName.isEmpty())
                        cityInput.setText(cityName);
                    else cityInput.setText(R.string.city);
                    cityProgressBar.setVisibility(View.GONE);

                    // The suggestion adapter is built only when isVisible() is true. Otherwise the
                    // existing adapter, possibly null, is set.
                    if (isVisible())
                        citySuggestionAdapter = new CitySuggestionAdapter(
                                getActivity(),
                                android.R.layout.simple_list_item_1,
                                R.id.textview,
                                cityNames,
                                createCitySelectListener(view),
                                createDismissListener()
                        );
                    // Called whether or not a new adapter was built.
                    cityInput.setAdapter(citySuggestionAdapter);
                }
            }

            /**
             * Creates a new CitySelectListener
             */
            private CitySuggestionAdapter.CitySelectListener createCitySelectListener(final View view) {
                return new CitySuggestionAdapter.CitySelectListener() {
                    @Override
                    public void onItemSelected(String name) {
                        cityInput.dismissDropDown();
                        AppUtils.hideKeyboardFor(getActivity(), view);
                        // Uses the same hotel_city key as the item click listener, so either
                        // selection path prefills the next load.
                        AppUtils.saveStringPreference(getContext(), "hotel_city", name);
                    }
                };
            }

            /**
             * Creates a new DismissListener
             */
            private CitySuggestionAdapter.DismissListener createDismissListener() {
                return new CitySuggestionAdapter.DismissListener() {
                    @Override
                    public void onNoMatch() {
                    }
                };
            }

            // Request failed
            @Override
            public void onError(VolleyError error) {
                // Only the error text is written; the progress bar stays visible and the city
                // lists keep their previous contents.
                if (!isAdded()) return;
                Log.i("TabHotel", "Hotel - cities error -----> " + error);
                cityInput.setText(R.string.main_city_name_error);
            }
        };
    }

    /**
     * Creates a new ObjectCallback
     * <br>
     * To be used in {@link ApiRequests#getHotelSuggestions}
     */
    private ApiRequests.ObjectCallback createOffersResponseListener(final Handler handler) {
        return new ApiRequests.ObjectCallback() {
            @Override
            public void onSuccess(final JSONObject response) {
                // All UI work is posted to the main-looper handler, so it runs on the main thread
                // whatever thread the request reports on.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked inside the runnable because the fragment can be removed between
                        // the post and the run.
                        if (!isAdded()) return;
                        // The shimmer is swapped for the grid before the code check, so a non-200
                        // answer shows the grid with its current contents.
                        hideShimmer(shimmerLayout, offersRecycler);

                        int code = 0;
                        try {
                            code = response.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (code == 200) {
                            JSONArray items = null;
                            try {
                                // Unlike the cities response, the offers are a top-level data
                                // array.
                                items = response.getJSONArray("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (items != null) {
                                hotelOffers.clear();
                                for (int i = 0; i < items.length(); i++) {
                                    // Each field falls back to null or 0 when its key is missing,
                                    // and the offer is still added with those values; this local
                                    // nights is the offer's own value, not the search counter.
                                    String city_id = null;
                                    String hotel_name = null;
                                    int price = 0;
                                    int nights = 0;
                                    int count = 0;

                                    try {
                                        city_id = items.getJSONObject(i).getString("city_id");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        hotel_name = items.getJSONObject(i).getString("hotel_name");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        price = items.getJSONObject(i).getInt("price");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        nights = items.getJSONObject(i).getInt("nights");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        count = items.getJSONObject(i).getInt("count");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    HotelOffer hotelOffer = new HotelOffer(city_id, hotel_name, price, nights, count);
                                    hotelOffers.add(hotelOffer);
                                }
                                // One notify after the whole list is rebuilt; a missing array
                                // leaves the list and the grid as they were.
                                hotelAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(final VolleyError error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        // Here the shimmer gives way to the error text instead of the grid.
                        hideShimmer(shimmerLayout, offersErrorText);

                        try {
                            if (getActivity() == null) return;

                            Log.i("TabHotel", "INTERNET CONNECTIVITY -----> " + NetworkUtils.isConnected(getActivity()));
                            // A connected device gets the generic error text; with no connection
                            // the connectivity message is shown.
                            if (NetworkUtils.isConnected(getActivity()))
                                offersErrorText.setText(R.string.register_error);
                            else
                                offersErrorText.setText(R.string.internet_connectivity);
                        } catch (Exception e) {
                            // Any exception in this block is only logged, so a failed error
                            // display cannot crash the callback.
                            Log.i("TabHotel", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                            Log.i("TabHotel", "Ways catch (Exception e) -----> " + e);
                            e.printStackTrace();
                        }

                    }
                });
            }
        };
    }

    /**
     * Creates a new HotelClickListener
     * <br>
     * To be used in {@link HotelOfferAdapter} in order to start a click action listener
     */
    private HotelOfferAdapter.HotelClickListener createOfferClickListener() {
        return new HotelOfferAdapter.HotelClickListener() {
            @Override
            public void onItemClick(int position) {
                // The offer's city id is mapped to the text written into cityInput; a search then
                // needs that text to appear in cityNames.
                String cityAbbrv = AppUtils.getCityAbbreviation(getContext(), hotelOffers.get(position).getCityId());
                cityInput.setText(cityAbbrv);
                if (getActivity() != null) {
                    String message = String.format("%s %s", cityAbbrv, getActivity().getString(R.string.city_selected));
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }
        };
    }
    //endregion

    public HotelTabFragment() {
    }

    /**
     * Takes no arguments; onCreate fills the state from preferences.
     */
    public static HotelTabFragment newInstance() {
        return new HotelTabFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set here as well as in onCreateView and onResume, so a click before the first resume is
        // already allowed.
        resumed = true;

        // The stored search is restored in onCreate, so the values are already set when
        // onCreateView writes them into the views.
        restoreSavedState();
    }

    /**
     * Restores the saved search state
     */
    private void restoreSavedState() {
        // These reads overwrite the field initializers, so for keys never saved the counts are
        // whatever getIntPref returns by default.
        nights = AppUtils.getIntPref(getContext(), "hotel_night");
        adults = AppUtils.getIntPref(getContext(), "hotel_adult");
        children = AppUtils.getIntPref(getContext(), "hotel_child");

        checkInYear = AppUtils.getIntPref(getContext(), "hotel_checkin_year");
        checkInMonth = AppUtils.getIntPref(getContext(), "hotel_checkin_month");
        checkInDay = AppUtils.getIntPref(getContext(), "hotel_checkin_day");
        checkInString = AppUtils.getStringPrefDefault(getContext(), "hotel_checkin_string");
        checkInMillis = AppUtils.getLongPrefDefault(getContext(), "hotel_checkin_calendar");

        // 0 is taken to mean no stored check-in, leaving checkInCalendar null so hasCheckIn blocks
        // the search until a date is picked.
        if (checkInMillis != 0) {
            checkInCalendar = Calendar.getInstance();
            checkInCalendar.setTimeInMillis(checkInMillis);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_tab_hotel, container, false);

        resumed = true;

        bindViews(view);

        // Writing the counts here keeps each text in step with its field, which the increase and
        // decrease methods depend on because they parse the text.
        nightsText.setText(String.valueOf(nights));
        adultsText.setText(String.valueOf(adults));
        childrenText.setText(String.valueOf(children));
        // The stored check-in string is shown as is, whatever getStringPrefDefault returned for
        // it.
        checkInText.setText(checkInString);

        checkInButton.setOnClickListener(createDatePickerListener());
        searchButton.setOnClickListener(createSearchListener());

        cityInput.setOnTouchListener(createCityTouchListener());
        cityInput.setOnItemClickListener(createCityItemClickListener());

        increaseNightsIcon.setOnTouchListener(createIncreaseNightsListener());
        increaseAdultsIcon.setOnTouchListener(createIncreaseAdultsListener());
        increaseChildrenIcon.setOnTouchListener(createIncreaseChildrenListener());
        decreaseNightsIcon.setOnTouchListener(createDecreaseNightsListener());
        decreaseAdultsIcon.setOnTouchListener(createDecreaseAdultsListener());
        decreaseChildrenIcon.setOnTouchListener(createDecreaseChildrenListener());

        swipeRefreshLayout.setOnRefreshListener(createRefreshListener());

        // Cities and offers are requested every time the view is created. The results replace
        // the existing lists.
        ApiRequests.getCities(getActivity(), createCityResponseListener(view));

        /*
         * Hotel offers loading
         * */
        hotelAdapter = new HotelOfferAdapter(getActivity(), hotelOffers, createOfferClickListener());
        // Two columns, vertical, not reversed; the scroll listener reads the first completely
        // visible position from this manager.
        layoutManager = new RtlGridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false);
        offersRecycler.setLayoutManager(layoutManager);
        offersRecycler.setAdapter(hotelAdapter);

        // The shimmer stays on until one of the offers callbacks hides it.
        showShimmer(shimmerLayout, offersRecycler);
        // Passed to the offers callback so that both its paths post their work to the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        ApiRequests.getHotelSuggestions(getActivity(), createOffersResponseListener(handler));

        return view;
    }

    /**
     * Registers the listeners on {@link #appBarLayout} and {@link #offersRecycler}
     */
    @Override
    public void onResume() {
        super.onResume();

        resumed = true;

        // The listeners are registered in onResume and removed in onPause. Only the app bar
        // listener is removed there, and it is passed a newly created instance.
        appBarLayout.addOnOffsetChangedListener(createAppBarOffsetListener());
        // The scroll listener updates firstVisibleItem only when the scroll state changes, not on
        // every scrolled pixel.
        offersRecycler.addOnScrollListener(createRecyclerScrollListener());
    }

    /**
     * Listens to {@link #appBarLayout} state to control SwipeRefreshLayout's {@link #swipeRefreshLayout} state
     */
    private AppBarLayout.OnOffsetChangedListener createAppBarOffsetListener() {
        return new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                appBarOffset = offset;
                // Refresh is allowed only at offset 0, the fully expanded bar; any collapse, such
                // as offset -40, disables it until the bar is back at 0.
                swipeRefreshLayout.setEnabled(appBarOffset == 0 && firstVisibleItem == 0);
            }
        };
    }

    /**
     * Listens to {@link #offersRecycler} state to control SwipeRefreshLayout's {@link #swipeRefreshLayout} state
     */
    private RecyclerView.OnScrollListener createRecyclerScrollListener() {
        return new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // findFirstCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1)
                // when no item is fully visible, which also disables refresh.
                firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                swipeRefreshLayout.setEnabled(appBarOffset == 0 && firstVisibleItem == 0);
            }
        };
    }

    @Override
    public void onStop() {
        super.onStop();
        // A search click after stop is dropped because of this flag.
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resumed = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The shimmer is stopped on pause and is not restarted by onResume.
        shimmerLayout.stopShimmer();
        resumed = false;
        appBarLayout.removeOnOffsetChangedListener(createAppBarOffsetListener());
    }

    private void showShimmer(ShimmerFrameLayout shimmer, View view) {
        // INVISIBLE rather than GONE keeps the hidden view's space in the layout, so the swap does
        // not shift the screen.
        view.setVisibility(View.INVISIBLE);
        shimmer.setVisibility(View.VISIBLE);
        shimmer.startShimmer();
    }

    private void hideShimmer(ShimmerFrameLayout shimmer, View view) {
        view.setVisibility(View.VISIBLE);
        shimmer.setVisibility(View.INVISIBLE);
        shimmer.stopShimmer();
    }

    private SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once; the refresh restarts TabActivity and finishes
                // the current one, so every tab is rebuilt and the saved search comes back from
                // preferences.
                swipeRefreshLayout.setRefreshing(false);
                if (getActivity() != null) {
                    Intent refreshIntent = new Intent(getActivity(), TabActivity.class);
                    startActivity(refreshIntent);
                    getActivity().finish();
                }
            }
        };
    }

    private void increaseAdults() {
        // The guard tests the field, then the value is re-read from the text; from "3" it parses 3
        // and shows 4, and the next call fails 4 < 4, so adults stays within 1 to 4.
        if (adults < 4) {
            adults = Integer.parseInt(adultsText.getText().toString());
            adults++;
            adultsText.setText(String.valueOf(adults));
        }
    }

    private void increaseChildren() {
        // Same scheme with a ceiling of 4, so children stays within 0 to 4.
        if (children < 4) {
            children = Integer.parseInt(childrenText.getText().toString());
            children++;
            childrenText.setText(String.valueOf(children));
        }
    }

    private void increaseNights() {
        // Same scheme with a ceiling of 9, so nights stays within 1 to 9, and the check-out is at
        // most nine days after the check-in.
        if (nights < 9) {
            nights = Integer.parseInt(nightsText.getText().toString());
            nights++;
            nightsText.setText(String.valueOf(nights));
        }
    }

    private void decreaseAdults() {
        // Floor of 1: from "2" the value becomes 1, and the next call fails 1 > 1.
        if (adults > 1) {
            adults = Integer.parseInt(adultsText.getText().toString());
            adults--;
            adultsText.setText(String.valueOf(adults));
        }
    }

    private void decreaseChildren() {
        // Floor of 0, so a search may have no children.
        if (children > 0) {
            children = Integer.parseInt(childrenText.getText().toString());
            children--;
            childrenText.setText(String.valueOf(children));
        }
    }

    private void decreaseNights() {
        // Floor of 1, so the check-out is always at least one day after the check-in.
        if (nights > 1) {
            nights = Integer.parseInt(nightsText.getText().toString());
            nights--;
            nightsText.setText(String.valueOf(nights));
        }
    }

    /**
     * Every view field is bound here. Listeners and callbacks that use them must not run before
     * onCreateView calls this.
     */
    private void bindViews(View view) {
        cityInput = view.findViewById(R.id.ac_city);
        cityProgressBar = view.findViewById(R.id.progressbar_city);
        checkInButton = view.findViewById(R.id.btn_check_in);
        searchButton = view.findViewById(R.id.btn_search);
        increaseNightsIcon = view.findViewById(R.id.ic_increase_nights);
        increaseAdultsIcon = view.findViewById(R.id.ic_increase_adults);
        increaseChildrenIcon = view.findViewById(R.id.ic_increase_children);
        decreaseNightsIcon = view.findViewById(R.id.ic_decrease_nights);
        decreaseAdultsIcon = view.findViewById(R.id.ic_decrease_adults);
        decreaseChildrenIcon = view.findViewById(R.id.ic_decrease_children);
        nightsText = view.findViewById(R.id.tv_nights_num);
        adultsText = view.findViewById(R.id.tv_adults_num);
        childrenText = view.findViewById(R.id.tv_children_num);
        checkInText = view.findViewById(R.id.tv_check_in);
        offersRecycler = view.findViewById(R.id.ofc_card_recycler);
        shimmerLayout = view.findViewById(R.id.shimmer_offers);
        appBarLayout = view.findViewById(R.id.app_bar_layout);
        swipeRefreshLayout = view.findViewById(R.id.layout_swipe_to_refresh);
        offersErrorText = view.findViewById(R.id.tv_offers_error);
    }

    /**
     * Only tests for null; whether the chosen date is in the past is not checked here.
     */
    private boolean hasCheckIn() {
        if (checkInCalendar == null) {
            Toast.makeText(getContext(), getActivity().getString(R.string.hotel_check_in_error), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private boolean isCityValid() {
        // An exact, case-sensitive match against the loaded names; while cityNames is empty,
        // before a successful load or after an error, every city fails.
        String cityName = cityInput.getText().toString();
        if (!cityNames.contains(cityName)) {
            Toast.makeText(getContext(), getActivity().getString(R.string.hotel_city_error), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }
}

/*
 * Builds the car-rental search tab: it loads the station list, fills the country and station
 * autocomplete inputs, lets the user pick a pick-up date and a day count, and shows a two-column
 * grid of offers. Stations come from the network, either after a login that supplies a token or
 * directly with a stored token, or from a cached JSON copy younger than a week. A search, or a tap
 * on an offer, replaces the container with DateListRentCarFragment, passing pick-up and return
 * dates as yyyyMMdd strings. getCarCalendar is shared with DatePickerClickListener and
 * DateSetListener, and isActive gates each navigation.
 */
package ir.lanririx.lanririx.f.airplane;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.adapter.RentCarOfferAdapter;
import ir.lanririx.lanririx.adapter.SuggestionAdapter;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;
import ir.lanririx.lanririx.datelist.DateListRentCarFragment;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.internet.NetworkUtils;
import ir.lanririx.lanririx.model.AnimationProvider;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.RentCarOffer;
import ir.lanririx.lanririx.model.Station;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentCarFragment extends Fragment {
    /**
     * Taken from the host activity in onCreateView; both navigation paths use it to replace
     * container_root_rentcar and push the step onto the back stack.
     */
    FragmentManager fragmentManager;
    /**
     * Rebuilt from countries and stationNames by setCountryAdapter and setStationAdapter each time
     * those lists change, rather than updated in place.
     */
    SuggestionAdapter countryAdapter, stationAdapter;
    View rootView = null;
    /**
     * token starts from preferences and is replaced by the login response; it is sent with the
     * stations request and passed on to DateListRentCarFragment. sharedStations holds the cached
     * stations JSON read in onCreateView.
     */
    private String token, sharedStations;
    /**
     * Rental length in days that search adds to the pick-up date. The step methods re-read it from
     * daysText and keep it within 1 to 20 when stepping starts inside that range.
     */
    private int days = 3;
    // OFFER VARIABLES
    private RentCarOfferAdapter offersAdapter;
    /**
     * Backs offersAdapter; the offers callback clears and refills it, and the offer click looks up
     * the tapped item here by adapter position.
     */
    private List<RentCarOffer> offers;
    // COUNTRY AND STATION VARIABLES
    private List<String> countries, stationNames, stationCodes;
    /**
     * Every parsed station; unlike stationNames and stationCodes it is not narrowed when a country
     * is picked, so it is the source for each refilter and for updateSelectedCountry.
     */
    private List<Station> stationList;
    private Button searchButton;
    private ImageView increaseIcon, decreaseIcon;
    private AutoCompleteTextView countryInput, stationInput;
    private ShimmerFrameLayout offersShimmer;
    private RecyclerView offersRecycler;
    private SwipeRefreshLayout swipeRefresh;
    private AppBarLayout appBar;
    private LinearLayoutManager layoutManager;
    private TextView daysText, getCarDateText, errorText;
    private LinearLayout dateLayout;
    private RelativeLayout stationLayout;
    private ProgressBarCircular countryProgress, stationProgress;
    private ImageView countryArrow, stationArrow;
    /**
     * Empty until a station is picked from the dropdown; validateStation rejects an empty code,
     * and selectedCountry is derived from the station name at search time.
     */
    private String selectedCountry = "", selectedStationName = "", selectedStationCode = "";
    /**
     * Package-private so the date listeners can read it to preset the dialog and write the chosen
     * date into it; created with the current time in onCreateView.
     */
    Calendar getCarCalendar;
    private Calendar returnCalendar;
    /**
     * Set true in onCreate, onCreateView and onResume and false in onPause, onStop and onDestroy;
     * both navigation paths check it together with isStateSaved.
     */
    private boolean isActive = false;
    /**
     * Pull-to-refresh is enabled only while both are 0, that is, with the app bar fully expanded
     * and the first grid item fully visible.
     */
    private int firstVisiblePosition = 0, appBarOffset = 0;
    private AnimationProvider animations;

    /**
     * Scans all stations and keeps the country of the last one whose name equals
     * selectedStationName. If none matches, selectedCountry keeps its previous value, which starts
     * as an empty string.
     */
    private void updateSelectedCountry() {
        for (int i = 0; i < stationList.size(); i++) {
            if (stationList.get(i).getStationName().contentEquals(selectedStationName))
                selectedCountry = stationList.get(i).getCountry();
        }
    }

    /**
     * The returned listener opens a picker on the current getCarCalendar date and, through
     * DateSetListener, writes the choice back into both the calendar and this text view.
     */
    private View.OnClickListener createDateClickListener(TextView getCarDateText) {
        return new DatePickerClickListener(this, getCarDateText);
    }


    /**
     * Handles the stations response. On success the array is parsed into the lists and adapters
     * and cached in preferences, so later views can skip the request.
     */
    private ApiRequests.ObjectCallback createStationsCallback() {
        return new ApiRequests.ObjectCallback() {
            @Override
            public void onError(VolleyError error) {
                // isAdded() gates the error UI so that views are only touched when that check
                // passes.
                if (isAdded()) {
                    showLocationError();

                    countryProgress.setVisibility(View.GONE);
                    stationProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The response can arrive after the fragment has been detached. getActivity() being
                // null means there is no activity whose views can be updated.
                if (getActivity() != null) {
                    try {
                        // Only a resultcode of 1 counts as success; any other code, or a JSON
                        // error, puts the location error text into both inputs.
                        if (response.getInt("resultcode") == 1) {
                            JSONArray stationsArray = response.getJSONArray("stations");
                            parseStations(stationsArray);
                            // Cached as the raw array string; onCreateView parses this same string
                            // back with new JSONArray while the cache is still fresh.
                            AppUtils.saveStringPref(getContext(), "shared_rent_car", "stations", stationsArray.toString());
                        } else
                            showLocationError();
                    } catch (JSONException e) {
                        showLocationError();
                        e.printStackTrace();
                    }
                    // The save time is written after every response that reaches this branch,
                    // whatever the result code; onCreateView compares it against one week.
                    AppUtils.saveLongPref(getContext(), "shared_rent_car", "shared_rent_last_save", System.currentTimeMillis());

                    // These run after both branches, so the inputs end up showing the country and
                    // station hint strings and both spinners are hidden.
                    countryProgress.setVisibility(View.GONE);
                    stationProgress.setVisibility(View.GONE);
                    countryInput.setText(R.string.country);
                    stationInput.setText(R.string.station);
                }
            }
        };
    }

    /**
     * Rotates the arrow back down when the dropdown closes. Returns null below API 17, where the
     * caller does not install dismiss listeners either.
     */
    private AutoCompleteTextView.OnDismissListener createDismissListener(ImageView arrowName) {
        if (AppConfig.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return new AutoCompleteTextView.OnDismissListener() {
                @Override
                public void onDismiss() {
                    arrowName.startAnimation(animations.getRotationTopToBottomAnimation());
                }
            };
        }
        return null;
    }

    /**
     * The bound is checked on the current field, then the value is re-read from daysText before
     * stepping. Example: days 19 passes, the text "19" becomes 20 and is shown; the next call sees
     * 20 and does nothing.
     */
    private void increaseDays() {
        if (days < 20) {
            days = Integer.parseInt(daysText.getText().toString());
            days++;
            daysText.setText(String.valueOf(days));
        }
    }

    // Holding the icon keeps increasing the days
    private View.OnTouchListener createIncreaseTouchListener() {
        return new View.OnTouchListener() {
            // After the first 500 ms delay it steps once and reposts itself every 200 ms until the
            // finger lifts. Holding for one second steps at 0, 500, 700 and 900 ms, four steps in
            // all.
            Runnable repeater = new Runnable() {
                @Override
                public void run() {
                    increaseDays();
                    handler.postDelayed(this, 200);
                }
            };
            private Handler handler;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // A non-null handler means a repeat is already running, so a further down
                    // event is consumed without starting a second chain.
                    if (handler == null) {
                        // new Handler() binds to the calling thread's looper, which for touch
                        // events is the main thread, so increaseDays runs there.
                        handler = new Handler();
                        handler.postDelayed(repeater, 500);
                    } else
                        return true;

                    // This immediate step makes a short tap change the value by exactly one.
                    increaseDays();
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // The listener returns true and so consumes the touch; performClick on lift
                    // still delivers the view's click and its accessibility event.
                    if (action == MotionEvent.ACTION_UP)
                        v.performClick();
                    // Nothing is pending when no down event started a repeat, for example after a
                    // lone up or cancel.
                    if (handler == null)
                        return true;

                    // Stops the repeat and clears the handler, so the next press starts again from
                    // the 500 ms delay.
                    handler.removeCallbacks(repeater);
                    handler = null;
                }
                return true;
            }
        };
    }

    /**
     * Must run after rootView is inflated, since each lookup searches it. It also wires the search
     * button and the date row, the latter to a picker bound to getCarDateText.
     */
    private void bindViews() {
        searchButton = rootView.findViewById(R.id.btn_search);
        increaseIcon = rootView.findViewById(R.id.ic_increase);
        decreaseIcon = rootView.findViewById(R.id.ic_decrease);
        daysText = rootView.findViewById(R.id.tv_days_num);
        getCarDateText = rootView.findViewById(R.id.tv_getcar_date);
        dateLayout = rootView.findViewById(R.id.layout_getcar_date);
        countryArrow = rootView.findViewById(R.id.iv_arrow_down_country);
        stationArrow = rootView.findViewById(R.id.iv_arrow_down_station);
        countryInput = rootView.findViewById(R.id.ac_country);
        stationInput = rootView.findViewById(R.id.ac_station);
        swipeRefresh = rootView.findViewById(R.id.layout_swipe_to_refresh);
        appBar = rootView.findViewById(R.id.app_bar_layout);
        offersShimmer = rootView.findViewById(R.id.shimmer_offers);
        countryProgress = rootView.findViewById(R.id.progressbar_country);
        stationProgress = rootView.findViewById(R.id.progressbar_station);
        stationLayout = rootView.findViewById(R.id.layout_station);
        offersRecycler = rootView.findViewById(R.id.ofc_card_recycler);
        errorText = rootView.findViewById(R.id.ofc_card_err_text);

        searchButton.setOnClickListener(createSearchClickListener());
        dateLayout.setOnClickListener(createDateClickListener(getCarDateText));
    }

    /**
     * Valid only when the text no longer shows the get_car_date placeholder, meaning a date was
     * chosen, and AppUtils.isFutureTime accepts getCarCalendar. Otherwise the date row shakes and
     * its text turns red.
     */
    private boolean validateGetCarDate() {
        if (!getCarDateText.getText().toString().contentEquals(getActivity().getString(R.string.get_car_date)) && AppUtils.isFutureTime(getCarCalendar))
            return true;
        else {
            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shaking);
            dateLayout.startAnimation(shake);
            getCarDateText.setTextColor(Color.RED);
            return false;
        }
    }

    private boolean validateStation() {
        // The text must differ from the station placeholder and a code must have been picked.
        // After a country change, resetStations puts the placeholder back, so an earlier code
        // alone does not pass.
        if (!stationInput.getText().toString().contentEquals(getActivity().getString(R.string.station)) && !selectedStationCode.isEmpty())
            return true;
        else {
            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shaking);
            stationLayout.startAnimation(shake);
            stationInput.setTextColor(Color.RED);
            return false;
        }
    }

    /**
     * Rebinds the dropdown to the freshly filtered stationNames and shows the placeholder, forcing
     * a new station pick after each country pick.
     */
    private void resetStations() {
        setStationAdapter();
        stationInput.setText(getActivity().getString(R.string.station));
    }

    public static RentCarFragment newInstance() {
        return new RentCarFragment();
    }

    /**
     * Starts a search from a tapped offer using fixed dates instead of the form: pick-up seven
     * days from now and return ten days from now, both at "1000", with the offer's station at both
     * ends. Example: a tap on the 1st of a month gives pick-up on the 8th and return on the 11th.
     */
    private RentCarOfferAdapter.RentCarClickListener createOfferClickListener() {
        return new RentCarOfferAdapter.RentCarClickListener() {
            @Override
            public void onItemClick(int p) {
                RentCarOffer offer = offers.get(p);
                String offerCountry = offer.getCountry(), offerStationName = offer.getStationName(), offerStationCode = offer.getStationCode();
                // These locals shadow the getCarCalendar field, so a tap on an offer leaves the
                // form's chosen date untouched.
                Calendar getCarCalendar = Calendar.getInstance(), returnCarCalendar = Calendar.getInstance();
                getCarCalendar.add(Calendar.DAY_OF_YEAR, 7);
                returnCarCalendar.add(Calendar.DAY_OF_YEAR, 10);
                // Navigates only while the fragment is active and isStateSaved() is false.
                // Otherwise the click is dropped.
                if (isActive && !isStateSaved()) {
                    DateListRentCarFragment f = DateListRentCarFragment.newInstance(offerCountry, offerStationName, offerStationCode, AppUtils.formatCalendar(getCarCalendar, "yyyyMMdd"), "1000", offerStationCode, AppUtils.formatCalendar(returnCarCalendar, "yyyyMMdd"), "1000", token);
                    Log.i("TabRentCar", "Offer Click -----> " + "Get: " + AppUtils.formatCalendar(getCarCalendar, "yyyyMMdd") + " - " + "Return: " + AppUtils.formatCalendar(returnCarCalendar, "yyyyMMdd"));
                    FragmentTransaction trans = fragmentManager.beginTransaction();
                    trans.replace(R.id.container_root_rentcar, f, "DateListRentCar");
                    trans.addToBackStack("DateListRentCar");
                    trans.commit();
                }

            }
        };
    }

    /**
     * Records the app bar's offset, which is 0 only while the bar is fully expanded; swipe refresh
     * needs both this and a top grid position.
     */
    private AppBarLayout.OnOffsetChangedListener createAppBarListener() {
        return new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                appBarOffset = offset;
                swipeRefresh.setEnabled(appBarOffset == 0 && firstVisiblePosition == 0);
            }
        };
    }

    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Updated on each scroll state change, not on every scrolled pixel. When no item
                // is completely visible the manager returns RecyclerView.NO_POSITION (-1), which
                // keeps refresh disabled.
                firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                swipeRefresh.setEnabled(appBarOffset == 0 && firstVisiblePosition == 0);
            }
        };
    }

    /**
     * Handles the login response. The token from it is stored in the field and used at once to
     * request all stations, so on this path stations load only after a login has succeeded.
     */
    private ApiRequests.ObjectCallback createLoginCallback() {
        return new ApiRequests.ObjectCallback() {
            @Override
            public void onError(VolleyError error) {
                if (isAdded()) {
                    Log.i("TabRentCar", "Rent Login VolleyError -----> " + error);
                    showLocationError();
                    countryProgress.setVisibility(View.GONE);
                    stationProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (getActivity() != null) {
                    try {
                        // A response without a token string throws here and falls into the catch,
                        // which shows the location error and hides both spinners.
                        token = response.getString("token");
                        ApiRequests.getStations(getActivity(), "All", "", "", token, createStationsCallback());


                    } catch (JSONException e) {
                        Log.i("TabRentCar", "Rent Login Error -----> " + e);
                        showLocationError();
                        countryProgress.setVisibility(View.GONE);
                        stationProgress.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    private ApiRequests.ObjectCallback createOffersCallback() {
        // Bound to the main looper, so every UI change below runs on the main thread, whatever
        // thread calls the callback.
        final Handler handler = new Handler(Looper.getMainLooper());
        return new ApiRequests.ObjectCallback() {
            @Override
            public void onError(final VolleyError error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the placeholder shimmer and shows the error text: register_error
                        // when the device reports a connection, internet_connectivity when it does
                        // not.
                        if (isAdded()) {
                            Log.i("TabRentCar", "loadOffers onErrorResponse -----> " + String.valueOf(error));
                            hideShimmer(offersShimmer, offersRecycler);
                            errorText.setVisibility(View.VISIBLE);
                            try {
                                if (getActivity() != null) {
                                    Log.i("TabRentCar", "INTERNET CONNECTIVITY -----> " + NetworkUtils.isConnected(getActivity()));
                                    if (NetworkUtils.isConnected(getActivity()))
                                        errorText.setText(R.string.register_error);
                                    else
                                        errorText.setText(R.string.internet_connectivity);
                                }
                            } catch (Exception e) {
                                Log.i("TabRentCar", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                                Log.i("TabRentCar", "Ways catch (Exception e) -----> " + e);
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final JSONObject response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            // The list is emptied and the adapter told before refilling, so old
                            // offers are not kept.
                            offers.clear();
                            offersAdapter.notifyDataSetChanged();
                            // The response is an object keyed by city code; each value is an array
                            // whose first element supplies the city name, station code and price.
                            // Example: two keys yield two offers. A key whose entry lacks a field
                            // is skipped by the per-key catch, and the rest still load.
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    String cityCode = response.names().getString(i);
                                    JSONArray jsonArray = response.getJSONArray(cityCode);
                                    JSONObject cityObject = jsonArray.getJSONObject(0);
                                    String cityName = cityObject.getString("name");
                                    String nearestStationCode = cityObject.getString("code");
                                    String cost = cityObject.getString("price");
                                    offers.add(new RentCarOffer(cityCode, cityName, nearestStationCode, cost));


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A single notify after the loop redraws the grid once for all added
                            // offers.
                            offersAdapter.notifyDataSetChanged();

                            hideShimmer(offersShimmer, offersRecycler);
                        }
                    }
                });
            }
        };
    }

    private View.OnClickListener createSearchClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The && short-circuits, so when the station is invalid the date is not checked in
                // the condition; the else branch then validates the date, so both fields can be
                // marked at once. If only the date is invalid, it is checked and marked a second
                // time.
                if (validateStation() && validateGetCarDate()) {
                    // Cloned so that adding the day count moves only the return date. Calendar.add
                    // rolls over months and years: pick-up on the 30th of a 30-day month plus 3
                    // days gives the 3rd of the next month.
                    returnCalendar = (Calendar) getCarCalendar.clone();
                    returnCalendar.add(Calendar.DAY_OF_YEAR, days);
                    Log.i("TabRentCar", "getCarCalendar -----> " + getCarDateText.getText().toString() + " - returnCarCalendar -----> " + AppUtils.formatCalendar(returnCalendar, "yyyy/MM/dd"));
                    if (isActive && !isStateSaved()) {
                        // A station can be picked without a country, since stationNames initially
                        // holds every station, so the country is derived from the station name
                        // here.
                        updateSelectedCountry();
                        // The pick-up date comes from the shown yyyy/MM/dd text with slashes
                        // removed, giving yyyyMMdd like the return date; the station code is used
                        // as both the pick-up and the return station.
                        DateListRentCarFragment f = DateListRentCarFragment.newInstance(selectedCountry, selectedStationName, selectedStationCode, getCarDateText.getText().toString().replaceAll("/", ""), "1000", selectedStationCode, AppUtils.formatCalendar(returnCalendar, "yyyyMMdd"), "1000", token);
                        FragmentTransaction trans = fragmentManager.beginTransaction();
                        trans.replace(R.id.container_root_rentcar, f, "DateListRentCar");
                        trans.addToBackStack("DateListRentCar");
                        trans.commit();
                    }
                } else {
                    validateGetCarDate();
                }
            }
        };
    }

    /**
     * Writes the error string into both inputs; validateStation still rejects this state because
     * no station code has been picked.
     */
    private void showLocationError() {
        countryInput.setText(R.string.main_city_name_error);
        stationInput.setText(R.string.main_city_name_error);
    }

    /**
     * Appends each station to stationList and its name, code and country to the three lists. An
     * entry missing any field throws and is skipped without stopping the loop. Afterwards,
     * duplicate countries are removed and both adapters are rebuilt.
     */
    private void parseStations(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String stationCountry = jsonObject.getString("country");
                String stationCityName = jsonObject.getString("cityName");
                String stationCode = jsonObject.getString("stationCode");
                String stationName = jsonObject.getString("stationName");
                String areaType = jsonObject.getString("areaType");
                String stationAddress = jsonObject.getString("address");
                String stationPhoneNumber = jsonObject.getString("phoneNumber");
                String email = jsonObject.getString("email");
                Station station = new Station();
                station.setCountry(stationCountry);
                station.setCityName(stationCityName);
                station.setStationCode(stationCode);
                station.setStationName(stationName);
                station.setAreaType(areaType);
                station.setAddress(stationAddress);
                station.setPhoneNumber(stationPhoneNumber);
                station.setEmail(email);
                stationList.add(station);
                stationNames.add(stationName);
                stationCodes.add(stationCode);
                countries.add(stationCountry);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        /* Remove duplicates */
        countries = new ArrayList<>(new LinkedHashSet<>(countries));
        setCountryAdapter();
        setStationAdapter();
    }

    private void setCountryAdapter() {
        // Skipped when detached or when no view was inflated, since the adapter needs the activity
        // and the input must exist.
        if (getActivity() != null && rootView != null) {
            countryAdapter = new SuggestionAdapter(getActivity(), android.R.layout.simple_list_item_1, R.id.textview, countries);
            Log.i("TabRentCar", "countries size -----> " + countries.size());
            countryInput.setAdapter(countryAdapter);
        }
    }

    private void setStationAdapter() {
        if (getActivity() != null && rootView != null) {
            stationAdapter = new SuggestionAdapter(getActivity(), android.R.layout.simple_list_item_1, R.id.textview, stationNames);
            Log.i("TabRentCar", "stationsNames size -----> " + stationNames.size());
            stationInput.setAdapter(stationAdapter);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden view's space in the layout, so swapping shimmer
     * and content does not shift other views.
     */
    private void showShimmer(ShimmerFrameLayout shimmerFrameLayout, View removeView) {
        removeView.setVisibility(View.INVISIBLE);
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        shimmerFrameLayout.startShimmer();
    }

    private void hideShimmer(ShimmerFrameLayout shimmerFrameLayout, View showView) {
        showView.setVisibility(View.VISIBLE);
        shimmerFrameLayout.setVisibility(View.INVISIBLE);
        shimmerFrameLayout.stopShimmer();
    }

    private SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Stops the spinner at once and restarts TabActivity, finishing the current one,
                // so a new fragment reloads the token, stations and offers in onCreateView.
                swipeRefresh.setRefreshing(false);
                // Restart the tab activity
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), TabActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        };
    }

    /**
     * Locale.US keeps ASCII digits in the yyyy/MM/dd pattern, which the search later turns into
     * yyyyMMdd by removing the slashes.
     */
    final void formatDate(TextView dateText, Calendar date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        dateText.setText(sdf.format(date.getTime()));
    }

    private void decreaseDays() {
        // Mirrors increaseDays: the lower bound 1 is checked on the field before the text is
        // re-read, e.g. days 2 steps to 1 and then stops.
        if (days > 1) {
            days = Integer.parseInt(daysText.getText().toString());
            days--;
            daysText.setText(String.valueOf(days));
        }
    }

    private View.OnTouchListener createDecreaseTouchListener() {
        return new View.OnTouchListener() {
            // Same timing as the increase listener: one step on press, then after 500 ms a step
            // every 200 ms while held; a lift or cancel removes the pending repeat and clears the
            // handler.
            Runnable repeater = new Runnable() {
                @Override
                public void run() {
                    decreaseDays();
                    handler.postDelayed(this, 200);
                }
            };
            private Handler handler;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    if (handler == null) {
                        handler = new Handler();
                        handler.postDelayed(repeater, 500);
                    } else
                        return true;

                    decreaseDays();
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (action == MotionEvent.ACTION_UP)
                        v.performClick();
                    if (handler == null)
                        return true;

                    handler.removeCallbacks(repeater);
                    handler = null;
                }
                return true;
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens navigation after onPause or onStop closed it.
        isActive = true;
        // A new listener object is created here. onPause removes a different, freshly created one,
        // so the pair does not match.
        appBar.addOnOffsetChangedListener(createAppBarListener());
        offersRecycler.addOnScrollListener(createScrollListener());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Together with onPause, this keeps navigation closed while the fragment is not visible.
        isActive = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
        // Created here, before onCreateView, because the dropdown touch and dismiss listeners use
        // it for the arrow rotations.
        animations = new AnimationProvider(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Uses getActivity() before the null check a few lines below.
        fragmentManager = getActivity().getSupportFragmentManager();
        isActive = true;
        // The lists are new for each view, so parseStations starts from empty lists each time the
        // view is created.
        countries = new ArrayList<>();
        stationNames = new ArrayList<>();
        stationCodes = new ArrayList<>();
        stationList = new ArrayList<>();
        LayoutInflater tabInflater = null;
        // The layout is inflated through the activity's inflater service rather than the inflater
        // passed in; if no activity is attached, rootView stays null and the view setup below is
        // skipped.
        if (getActivity() != null) {
            getActivity().setTitle(R.string.app_name);
            tabInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (tabInflater != null) {
            rootView = tabInflater.inflate(R.layout.fragment_tab_rentcar, container, false);
        }
        if (rootView != null) {
            bindViews();
            // Starts at the current time; DatePickerClickListener presets the dialog from it.
            getCarCalendar = Calendar.getInstance();
            increaseIcon.setOnTouchListener(createIncreaseTouchListener());
            decreaseIcon.setOnTouchListener(createDecreaseTouchListener());
        }
        showShimmer(offersShimmer, offersRecycler);
        swipeRefresh.setOnRefreshListener(createRefreshListener());

        // Get token from shared preferences
        token = AppUtils.getStringPref(getContext(), "shared_rent_car", "token");
        sharedStations = AppUtils.getStringPref(getContext(), "shared_rent_car", "stations");
        long sharedStationsLastSave = AppUtils.getLongPref(getContext(), "shared_rent_car", "shared_rent_last_save");
        // A stored token equal to the text "token" counts as none, so the code logs in first and
        // the login callback then requests stations. Otherwise, stations are fetched again when
        // the cached value equals "stations" or was saved at least a week ago. Example: a cache
        // saved eight days ago is refetched, while one saved three days ago is parsed below.
        if(token.contentEquals("token"))
            ApiRequests.rentLogin(getActivity(), createLoginCallback());
        else if(sharedStations.contentEquals("stations") || sharedStationsLastSave <= System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS) {
            ApiRequests.getStations(getActivity(), "All", "", "", token, createStationsCallback());}
        else {
            try {
                // A cache that fails to parse only prints the error, leaving the lists empty and
                // the spinners as they were.
                parseStations(new JSONArray(sharedStations));
                Log.i("TabRentCar", "stations country sharedStations -----> " + sharedStations);
                countryProgress.setVisibility(View.GONE);
                stationProgress.setVisibility(View.GONE);
                countryInput.setText(R.string.country);
                stationInput.setText(R.string.station);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Forces left-to-right layout even under a right-to-left locale; setLayoutDirection exists
        // only from API 17.
        if (rootView != null && currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);


        // The list and adapter are created before getRentWays is called below, since the offers
        // callback clears this list and notifies this adapter.
        offers = new ArrayList<>();
        offersAdapter = new RentCarOfferAdapter(getActivity(), offers, createOfferClickListener());

        if (rootView != null) {
            // Any touch clears focus and opens the full country list; returning false lets the
            // view still process the touch.
            countryInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    countryInput.clearFocus();
                    countryInput.showDropDown();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        countryArrow.startAnimation(animations.getRotationBottomToTopAnimation());
                    return false;
                }
            });
            countryInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    String countiesItem = countries.get(position);
                    Log.i("TabRentCar", "Countries Item " + position + " -----> " + countiesItem);
                    // Rebuilds the station names and codes from stationList for the picked
                    // country, matching case-insensitively, so repeated country picks start from
                    // the full set.
                    stationNames.clear();
                    stationCodes.clear();
                    for (int i = 0; i < stationList.size(); i++) {
                        Station station = stationList.get(i);
                        if (station.getCountry().equalsIgnoreCase(countiesItem)) {
                            stationNames.add(station.getStationName());
                            stationCodes.add(station.getStationCode());
                        }
                    }
                    resetStations();
                    try {
                        AppUtils.hideKeyboard(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The station input gets its open-on-touch behaviour only after a country is
                    // picked; each pick installs a fresh listener in place of the last.
                    stationInput.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View arg0, MotionEvent arg1) {
                            stationInput.clearFocus();
                            stationInput.showDropDown();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                stationArrow.startAnimation(animations.getRotationBottomToTopAnimation());
                            return false;
                        }
                    });
                    // Suggestions appear after one typed character.
                    stationInput.setThreshold(1);
                }
            });
            // setOnDismissListener exists only from API 17.
            if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                countryInput.setOnDismissListener(createDismissListener(countryArrow));
                stationInput.setOnDismissListener(createDismissListener(stationArrow));
            }
            stationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    stationInput.dismissDropDown();
                    // The same position indexes both parallel lists, giving a matching code and
                    // name.
                    selectedStationCode = stationCodes.get(position);
                    selectedStationName = stationNames.get(position);
                    Log.i("TabRentCar", "stations onClosedItemClick -----> " + selectedStationName + " - " + selectedStationCode);
                    try {
                        AppUtils.hideKeyboard(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Two columns, vertical; kept in a field because the scroll listener asks it for the first
        // completely visible position.
        layoutManager = new GridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false);
        offersRecycler.setLayoutManager(layoutManager);
        offersRecycler.setAdapter(offersAdapter);
        // Requested last, after the recycler has its adapter, so the callback can fill the grid.
        ApiRequests.getRentWays(getActivity(), createOffersCallback());

        // May be null if no inflater was obtained.
        return rootView;
    }

    @Override
    public void onDestroy() {
        isActive = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the shimmer animation while paused, and isActive set to false blocks navigation
        // from late clicks.
        offersShimmer.stopShimmer();
        isActive = false;
        appBar.removeOnOffsetChangedListener(createAppBarListener());
    }
}

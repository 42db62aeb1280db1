/*
 * Runs a flight search screen: a source and a destination city field, each filled from the
 * server's get_city list, an optional departure date, and a two-column grid of route offers from
 * the ways endpoint. onCreateView binds the views and then starts three Volley requests in turn:
 * home cities, destination cities for the stored home city, and offers. Each city response
 * preselects the city whose id equals the key read from the "city_state_flight" preferences, and
 * every later choice is written back there through saveCities. A search checks the ready flags and
 * city codes, then swaps the flight container for a days list or a date list. Each fragment
 * transaction is gated by fragmentVisible and isStateSaved.
 */
package ir.lanririx.lanririx.f.airplane;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.content.res.ResourcesCompat;

import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.adapter.CityAdapter;
import ir.lanririx.lanririx.adapter.FlightOfferAdapter;
import ir.lanririx.lanririx.app.DatePickerFragment;
import ir.lanririx.lanririx.datelist.DateListAllFragment;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;
import ir.lanririx.lanririx.customviews.widgets.RtlGridLayoutManager;
import ir.lanririx.lanririx.dialogs.SingleButtonDialog;
import ir.lanririx.lanririx.flight.days.AllDaysFragment;
import ir.lanririx.lanririx.helper.ActionListener;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.helper.ConfirmListener;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.internet.NetworkUtils;
import ir.lanririx.lanririx.model.AnimationProvider;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.Offer;
import ir.lanririx.lanririx.session.TokenManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from the search, date, swap and warranty views through the single onClick
 * switch, and picked dates through onDateSet; the microphone and both city fields use their own
 * listeners built in this class.
 */
public class AllTabFragment extends Fragment implements View.OnClickListener, DatePickerFragment.DateSetListener {

    /**
     * Holds the same list object as offers, so loadOffers fills that list in place and then calls
     * notifyDataSetChanged instead of building a new adapter.
     */
    private FlightOfferAdapter offersAdapter;

    /**
     * homeDisplayCities, homeCityNames and homeCityIds are parallel lists, filled together in
     * loadHomeCities, so index i in each refers to the same city; the display and name lists
     * receive identical strings. Name lookups go through indexOf, so when two cities share a name,
     * the first one's id is used.
     */
    private List<String> homeDisplayCities;
    /**
     * loadDestCities assigns a new list here before it sends its request; the destination adapter
     * is rebuilt from that list when the response arrives.
     */
    private List<String> destDisplayCities;
    private List<String> homeCityNames;
    private List<String> destCityNames;
    private AutoCompleteTextView srcCityName;
    private AutoCompleteTextView destCityName;
    private ImageView srcDownArrow;
    private ImageView destDownArrow;
    private ProgressBarCircular srcProgressbar;
    private ProgressBarCircular destProgressbar;
    private ShimmerFrameLayout shimmerOffers;
    private TextView offerError;
    private TextView dateTextView;
    private LinearLayout allSellersLayout;
    private LinearLayout warrantyLayout;
    private SwipeRefreshLayout swipeToRefresh;
    private RecyclerView offersRecycler;
    /**
     * Ids in server order, at the same index as the matching entry in homeCityNames; srcCityCode
     * is always taken from this list or from a select listener.
     */
    private List<String> homeCityIds;
    private List<String> destCityIds;
    private List<Offer> offers;
    /**
     * Set only by onDateSet. When it is non-null, a search opens the date list rather than the
     * days list, and it is cleared again after a date list has been opened.
     */
    private Calendar selectedDate;
    /**
     * Midnight of the picked day, parsed in onDateSet; the search compares it with yesterday() to
     * reject past dates.
     */
    private Date departureDate;
    private Button searchButton;
    private Button selectDateButton;
    private ImageView swapCities;
    private ImageView voiceSearchIcon;
    private FragmentManager fragmentManager;
    private View rootView = null;
    private AppBarLayout appBarLayout;
    private GridLayoutManager offerLayoutManager;
    private CityAdapter sourceAdapter;
    private CityAdapter destinationAdapter;
    private AnimationProvider animations;
    /**
     * Message resource for the search snackbar; the wrong-input listeners set it, and onClick
     * assigns it again from the source text check before showing it.
     */
    private int snackbarMessage = R.string.main_snackbar;
    /**
     * dayOfMonth, monthOfYear and year are read back from the picked Calendar, with one added to
     * the month because Calendar months start at zero; they feed only departureDate.
     */
    private int dayOfMonth;
    private int monthOfYear;
    private int year;
    /**
     * The picker's own year, month and day arguments, forwarded to the date list and shown in
     * dateTextView.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private String dayName;
    /**
     * A null code means there is no usable selection, and the search refuses to proceed; a load
     * clears the code before its request and sets it once the response picks a city.
     */
    private String srcCityCode = null;
    private String destCityCode = null;
    /**
     * Become true once a city response has chosen a city, whether by the stored key or the first
     * entry, and false on a request error; both search and swap require both flags.
     */
    private boolean homeCityReady = false;
    private boolean destCityReady = false;
    /**
     * Stored city ids read in onResume. They start empty, so a response handled before onResume
     * has run finds no match by key and takes the first city in the list.
     */
    private String homeCityKey = "";
    private String destCityKey = "";
    /**
     * Home city id read from preferences in onCreateView, used to request the first destination
     * list before the user picks anything.
     */
    private String selectedSourceCity = null;
    /**
     * Cleared by swapCities so that the next home select callback skips one destination reload;
     * that callback sets it back to true.
     */
    private boolean paramFlag = true;
    /**
     * Set in onCreate, onCreateView, onResume and the voice callback, and cleared in onPause,
     * onStop and onDestroy; the navigation methods and the snackbars act only while it is true.
     */
    private boolean fragmentVisible = false;
    /**
     * App bar offset and first fully visible grid position; pull-to-refresh is enabled only while
     * both are zero.
     */
    private int currentVerticalOffset = 0;
    private int currentScrollVerticalOffset = 0;

    public static AllTabFragment newInstance() {
        return new AllTabFragment();
    }

    /**
     * Returns a listener that turns the arrow back down when the drop-down closes. Below API 17 it
     * returns null, and onCreateView registers these listeners only on API 17 and up.
     */
    private AutoCompleteTextView.OnDismissListener createDismissListener(final ImageView arrowIcon) {
        if (AppConfig.sdkVersion >= 17) {
            return new AutoCompleteTextView.OnDismissListener() {
                @Override
                public void onDismiss() {
                    arrowIcon.startAnimation(animations.getRotationTopToBottomAnimation());
                }
            };
        } else {
            return null;
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the data view keeps its size while the placeholder
     * shimmer runs over the same area.
     */
    private void showShimmer(ShimmerFrameLayout shimmerLayout, final View enclosingDataLayout) {
        enclosingDataLayout.setVisibility(View.INVISIBLE);
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
    }

    private void hideShimmer(ShimmerFrameLayout shimmerLayout, final View enclosingDataLayout) {
        enclosingDataLayout.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.INVISIBLE);
        shimmerLayout.stopShimmer();
    }

    /**
     * A pull does not reload data here. It stops the spinner at once, starts a new TabActivity and
     * finishes the current one, so the whole screen is rebuilt. Nothing happens when the fragment
     * is detached.
     */
    private SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeToRefresh.setRefreshing(false);
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), TabActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        };
    }

    /**
     * Disables and empties the source field, requests the city list, and then on success or
     * failure restores the field and hides its progress bar. On success it rebuilds the three home
     * lists and the adapter, then selects a city by homeCityKey or falls back to the first entry.
     */
    private void loadHomeCities() {
        srcCityName.setEnabled(false);
        srcCityName.setText("");
        srcCityCode = null;
        TokenManager tokenManager = null;
        if (getActivity() != null) {
            tokenManager = new TokenManager(getActivity());
        }
        // The query carries the list types, the reseller id and the session token from
        // TokenManager; the path starts with the language segment and the services path.
        Uri.Builder uri = new Uri.Builder();
        if (tokenManager != null) {
            uri.scheme(AppConfig.apiScheme)
                    .authority(AppConfig.websiteHost)
                    .appendPath(getActivity().getString(R.string.api_language))
                    .appendPath(AppConfig.servicesPath)
                    .appendPath("get_city")
                    .appendQueryParameter("types", "warranty-normal")
                    .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                    .appendQueryParameter("token", tokenManager.getToken())
                    .build();
        }
        Log.i("TabAll", "get_city Home URL -----> " + uri.toString());
        // The response can arrive after the fragment has detached, so the listener does nothing
        // when getActivity is null.
        Request<JSONObject> opportunitiesRequest = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.GET, uri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject allCity) {
                if (getActivity() != null) {
                    Log.i("TabAll", "get_city Home Response -----> " + allCity.toString());
                    AppUtils.handleSessionExpired(getActivity(), allCity.toString());
                    try {
                        // The lists are emptied before parsing, so a response that fails part way
                        // leaves only the cities parsed before the failure.
                        homeDisplayCities.clear();
                        homeCityIds.clear();
                        homeCityNames.clear();
                        // Throws JSONException when the "getCity" key is missing, which skips to
                        // the catch below with the lists already emptied.
                        JSONArray jArray = allCity.getJSONArray("getCity");
                        homeCityReady = false;
                        for (int iIterator = 0; iIterator < jArray.length(); iIterator++) {
                            JSONObject cityObject = jArray.getJSONObject(iIterator);
                            String cityId = cityObject.getString("id");
                            String cityName;
                            // Entries may carry the name under "city" or under "name"; when both
                            // are absent, the inner getString throws and the whole parse stops at
                            // the outer catch.
                            try {
                                cityName = cityObject.getString("city");
                            } catch (JSONException error) {
                                cityName = cityObject.getString("name");
                                error.printStackTrace();
                            }
                            homeDisplayCities.add(cityName);
                            homeCityIds.add(cityId);
                            homeCityNames.add(cityName);
                            // The id is compared as a string, so a stored key of "A1" selects only
                            // an entry whose id is exactly "A1".
                            if (cityId.equals(homeCityKey)) {
                                if (rootView != null) {
                                    srcCityName.setText(cityName);
                                }
                                srcCityCode = cityId;
                                homeCityReady = true;
                            }
                        }
                        // Fallback when no id matched: with ids [A, B] and a stored key of C, the
                        // field shows A's name and srcCityCode becomes A.
                        if (!homeCityReady && homeCityNames.size() > 0 && homeCityIds.size() > 0) {
                            if (rootView != null) {
                                srcCityName.setText(homeCityNames.get(0));
                            }
                            srcCityCode = homeCityIds.get(0);
                            homeCityReady = true;
                        }
                        // A new adapter is built on each response, so the drop-down always
                        // reflects the lists just filled, together with fresh select and clear
                        // listeners.
                        if (getActivity() != null && rootView != null) {
                            sourceAdapter = new CityAdapter(getActivity(), android.R.layout.simple_list_item_1,
                                    R.id.textview, homeDisplayCities, createHomeSelectListener(), createHomeClearListener());
                            srcCityName.setAdapter(sourceAdapter);
                        }
                    } catch (JSONException error) {
                        Log.i("TabAll", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + error);
                        error.printStackTrace();
                    }
                    // Runs after both a successful and a failed parse, so the field is never left
                    // disabled once a response has arrived.
                    srcProgressbar.setVisibility(View.GONE);
                    srcCityName.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the source is marked not ready, which blocks search and swap
                // until a later load succeeds.
                if (isAdded()) {
                    homeCityReady = false;
                    try {
                        if (rootView != null) {
                            if (isAdded()) {
                                srcCityName.setText(R.string.main_city_name_error);
                            }
                        }
                    } catch (Resources.NotFoundException noResource) {
                        Log.i("TabAll", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + noResource);
                        noResource.printStackTrace();
                    }
                    srcProgressbar.setVisibility(View.GONE);
                    srcCityName.setEnabled(true);
                    Log.i("TabAll", "Home onErrorResponse -----> " + error.toString());
                }
            }
        });
        // Each attempt waits up to 15000 ms, and one retry is allowed. A backoff multiplier of 0
        // keeps the retry's timeout at 15000 ms, so the worst case is two 15-second attempts.
        int socketTimeout = 15000;
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 0.0F);
        opportunitiesRequest.setRetryPolicy(policy);
        AppController.getInstance().addRequest(opportunitiesRequest);
    }

    /**
     * Requests the destinations reachable from the given source id, sent as the "from" parameter,
     * and picks destCityKey or else the first entry. Unlike the home load, it reads getActivity
     * before its null check and builds the adapter even after a parse error.
     */
    private void loadDestCities(String setTo) {
        destCityName.setEnabled(false);
        destCityName.setText("");
        destCityCode = null;
        destDisplayCities = new ArrayList<>();
        Uri.Builder uri = new Uri.Builder();
        uri.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("get_city");
        TokenManager tokenManager = null;
        if (getActivity() != null) {
            tokenManager = new TokenManager(getActivity());
        }
        if (tokenManager != null) {
            // setTo is the source city id; the home item click and the home select listener pass
            // the newly chosen source.
            uri.appendQueryParameter("from", setTo)
                    .appendQueryParameter("types", "warranty-normal")
                    .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                    .appendQueryParameter("token", tokenManager.getToken())
                    .build();
        }
        Log.i("TabAll", "get_city Destination URL -----> " + uri.toString());

        // Gated on getActivity like the home response, because the request outlives the fragment's
        // views.
        Request<JSONObject> opportunitiesRequest2 = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.GET, uri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject allCity2) {
                if (getActivity() != null) {
                    AppUtils.handleSessionExpired(getActivity(), allCity2.toString());
                    Log.i("TabAll", "get_city Destination Response -----> " + allCity2);
                    try {
                        destDisplayCities.clear();
                        destCityIds.clear();
                        destCityNames.clear();
                        JSONArray tempJArray = allCity2.getJSONArray("getCity");
                        destCityReady = false;
                        for (int iIterator = 0; iIterator < tempJArray.length(); iIterator++) {
                            JSONObject tempObject = tempJArray.getJSONObject(iIterator);
                            String cityName;
                            String cityId = tempObject.getString("id");
                            try {
                                cityName = tempObject.getString("city");
                            } catch (JSONException error) {
                                cityName = tempObject.getString("name");
                                error.printStackTrace();
                            }
                            destDisplayCities.add(cityName);
                            destCityIds.add(cityId);
                            destCityNames.add(cityName);
                            // Example: with destCityKey B and a list [A, B], the field shows B's
                            // name and destCityCode becomes B. Without a match, the block below
                            // picks A.
                            if (cityId.equals(destCityKey)) {
                                if (rootView != null) {
                                    destCityName.setText(cityName);
                                }
                                destCityCode = cityId;
                                destCityReady = true;
                            }
                        }
                        if (!destCityReady && destCityNames.size() > 0 && destCityIds.size() > 0) {
                            if (rootView != null) {
                                destCityName.setText(destCityNames.get(0));
                            }
                            Log.i("TabAll", "holeDestinationNames -----> " + String.valueOf(destCityNames));
                            destCityCode = destCityIds.get(0);
                            destCityReady = true;
                        }
                    } catch (JSONException error) {
                        // Shown only while the fragment's state is not yet saved, because fragment
                        // manager work after a save is not permitted.
                        if (!isStateSaved()) {
                            AppUtils.showCityError(fragmentManager, getActivity());
                        }
                        Log.i("TabAll", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + error);
                        error.printStackTrace();
                    }
                    // Outside the try block, so the destination field gets an adapter over
                    // whatever entries were parsed, even after a JSON error.
                    if (getActivity() != null && rootView != null) {
                        destinationAdapter = new CityAdapter(getActivity(), android.R.layout.simple_list_item_1,
                                R.id.textview, destDisplayCities, createDestSelectListener(), createDestClearListener());
                        destCityName.setAdapter(destinationAdapter);
                    }
                    destProgressbar.setVisibility(View.GONE);
                    destCityName.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Marks the destination as not ready and shows the error text; the field is
                // re-enabled so that a new source choice can trigger another load.
                if (isAdded()) {
                    destCityReady = false;
                    try {
                        if (rootView != null) {
                            destCityName.setText(R.string.main_city_name_error);
                        }
                    } catch (Resources.NotFoundException noResource) {
                        if (!isStateSaved()) {
                            AppUtils.showCityError(fragmentManager, getActivity());
                        }
                        Log.i("TabAll", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + noResource);
                        noResource.printStackTrace();
                    }
                    destProgressbar.setVisibility(View.GONE);
                    destCityName.setEnabled(true);
                }
            }
        });
        // The same policy as the home request: two attempts at most, each limited to 15000 ms.
        int socketTimeout = 15000;
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 0.0F);
        opportunitiesRequest2.setRetryPolicy(policy);
        AppController.getInstance().addRequest(opportunitiesRequest2);
    }

    /**
     * Persists the home and destination ids in "city_state_flight"; onResume reads them back as
     * the preselection keys. Passing "0" leaves that key unchanged, so saveCities("A", "0") writes
     * only homeSpinner. Neither argument may be null, since equals is called on both. apply writes
     * to disk in the background.
     */
    private void saveCities(String homeCity, String destCity) {
        if (getActivity() != null) {
            SharedPreferences cities = getActivity().getSharedPreferences("city_state_flight", Context.MODE_PRIVATE);
            SharedPreferences.Editor cityEdit = cities.edit();
            if (!homeCity.equals("0")) {
                cityEdit.putString("homeSpinner", homeCity);
            }
            if (!destCity.equals("0")) {
                cityEdit.putString("destSpinner", destCity);
            }
            cityEdit.apply();
        }
    }

    /**
     * Clears the source code so that the next search fails validation; the adapter invokes this
     * when the typed text does not match a city.
     */
    private CityAdapter.WrongCityInputListener createHomeClearListener() {
        return new CityAdapter.WrongCityInputListener() {
            @Override
            public void onWrongInput() {
                srcCityCode = null;
                snackbarMessage = R.string.invalid_src;
            }
        };
    }

    /**
     * Same as the home clear listener, but for the destination.
     */
    private CityAdapter.WrongCityInputListener createDestClearListener() {
        return new CityAdapter.WrongCityInputListener() {
            @Override
            public void onWrongInput() {
                destCityCode = null;
                snackbarMessage = R.string.invalid_dest;
            }
        };
    }

    /**
     * Opens the days list for the tapped offer's origin and destination. Before reading from
     * offers, it checks that the holder still has an adapter position and that the position is
     * inside the list.
     */
    private FlightOfferAdapter.FlightOfferListener createOfferClickListener() {
        return new FlightOfferAdapter.FlightOfferListener() {
            @Override
            public void onItemClick(FlightOfferAdapter.FlightOfferHolder holder) {
                if (holder != null) {
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION
                            && holder.getAdapterPosition() < offers.size()) {
                        AppUtils.logFirebaseEvent(getContext(), "normal_search", "click", "clicked");
                        openDaysList(offers.get(holder.getAdapterPosition()).getOrigin(), offers.get(holder.getAdapterPosition()).getDestination());
                    }
                }
            }
        };
    }

    /**
     * Shows the shimmer over the grid, then requests the offers. The response is an object keyed
     * by country code; each value is an object keyed by city name whose entries hold a "price".
     * For example, {"X":{"Y":{"price":"100"}}} becomes a single Offer with country X, city Y and
     * price 100. On error, the grid is shown again with a message chosen by connectivity.
     */
    private void loadOffers() {
        showShimmer(shimmerOffers, offersRecycler);
        String offersUrl = null;
        TokenManager tokenManager = null;
        if (getActivity() != null) {
            tokenManager = new TokenManager(getActivity());
        }
        if (tokenManager != null) {
            Uri.Builder uri2 = new Uri.Builder();
            uri2.scheme(AppConfig.apiScheme)
                    .authority(AppConfig.websiteHost)
                    .appendPath(getActivity().getString(R.string.api_language))
                    .appendPath(AppConfig.servicesPath)
                    .appendPath("ways")
                    .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                    .appendQueryParameter("token", tokenManager.getToken())
                    .build();
            offersUrl = uri2.toString();
        }
        Log.i("TabAll", "ways URL -----> " + offersUrl);
        // Both callbacks post their work to the main looper, so the UI changes run as a later
        // message on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());

        Request<JSONObject> offersRequest = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.GET, offersUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject offersObject) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            Log.i("TabAll", "ways Response -----> " + offersObject.toString());
                            AppUtils.handleSessionExpired(getActivity(), offersObject.toString());
                            hideShimmer(shimmerOffers, offersRecycler);
                            // The grid is emptied and refreshed before parsing, so a parse failure
                            // leaves an empty grid rather than offers from an earlier load.
                            offers.clear();
                            offersAdapter.notifyDataSetChanged();
                            try {
                                // An empty response object runs no iterations, so names(), which
                                // returns null for an empty object, is never read.
                                for (int iIterator = 0; iIterator < offersObject.length(); iIterator++) {
                                    final String countryCode = offersObject.names().getString(iIterator);
                                    JSONObject subObject = offersObject.getJSONObject(countryCode);
                                    for (int jIterator = 0; jIterator < subObject.length(); jIterator++) {
                                        final String cityName = subObject.names().get(jIterator).toString();
                                        JSONObject subsubObject = subObject.getJSONObject(cityName);
                                        if (getActivity() != null) {
                                            // The image address is the static host, the "/Cities/"
                                            // path, the R.string.url segment and the city name
                                            // followed by ".jpg"; the price label comes from
                                            // R.string.tab1_toman.
                                            final String imageUrl = AppConfig.apiScheme + "://" + AppConfig.staticHost + "/Cities/" + getActivity().getString(R.string.url) + cityName + ".jpg";
                                            offers.add(new Offer(countryCode, cityName, subsubObject.getString("price"), imageUrl, getActivity().getString(R.string.tab1_toman)));
                                        }
                                    }
                                }
                                // A single refresh after the loops; if parsing stops part way, the
                                // offers added so far stay in the list without a further notify
                                // call.
                                offersAdapter.notifyDataSetChanged();
                            } catch (IndexOutOfBoundsException outOfBoundsException) {
                                Log.i("TabAll", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + outOfBoundsException);
                                Log.i("TabAll", "IndexOutOfBoundsException -----> " + outOfBoundsException);
                            } catch (JSONException error) {
                                Log.i("TabAll", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + error);
                                error.printStackTrace();
                            }
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // isAdded is checked because the posted runnable can run after the
                        // fragment has been removed.
                        if (isAdded()) {
                            Log.i("TabAll", "loadOffers onErrorResponse -----> " + String.valueOf(error));
                            hideShimmer(shimmerOffers, offersRecycler);
                            offerError.setVisibility(View.VISIBLE);
                            try {
                                if (getActivity() != null) {
                                    Log.i("TabAll", "INTERNET CONNECTIVITY -----> " + NetworkUtils.isConnected(getActivity()));
                                    // Connected but failed means a server-side error message; not
                                    // connected means the connectivity message.
                                    if (NetworkUtils.isConnected(getActivity())) {
                                        offerError.setText(R.string.register_error);
                                    } else {
                                        offerError.setText(R.string.internet_connectivity);
                                    }
                                }
                            } catch (Exception error2) {
                                Log.i("TabAll", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + error2);
                                Log.i("TabAll", "Ways catch (Exception e) -----> " + error2);
                                error2.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
        int socketTimeout = 15000;
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 0.0F);
        offersRequest.setRetryPolicy(policy);
        // Added with the "JSON_OBJ" tag, unlike the city requests, which are queued without a tag.
        AppController.getInstance().addRequestWithTag(offersRequest, "JSON_OBJ");
    }

    /**
     * With RECORD_AUDIO granted, it opens the voice dialog at once. Otherwise it first shows an
     * explanation dialog whose button requests the permission, and onRequestPermissionsResult then
     * opens the voice dialog. The explanation is skipped when the state is saved or there is no
     * fragment manager.
     */
    private View.OnClickListener createMicClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logFirebaseEvent(getContext(), "mic", "click", "clicked");
                if (AppUtils.hasPermissions(getContext(), Manifest.permission.RECORD_AUDIO)) {
                    AppUtils.showVoiceDialog(fragmentManager, isStateSaved(),
                            R.layout.fragment_voice_dialog_blue, createVoiceResultListener());
                } else {
                    if (getFragmentManager() != null && !isStateSaved()) {
                        SingleButtonDialog requestDialog = SingleButtonDialog.newInstance(getActivity().getString(R.string.request_audio_permission), getActivity().getString(R.string.persian_ok));
                        requestDialog.setListener(createPermissionListener());
                        requestDialog.show(getFragmentManager(), "request_permission_dialog");
                    }
                }
            }

            private ActionListener createPermissionListener() {
                return new ActionListener() {
                    @Override
                    public void onTriggered() {
                        // Request code 1 must match the case handled in onRequestPermissionsResult,
                        // which opens the voice dialog once the permission is granted.
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                    }
                };
            }
        };
    }

    /**
     * Handles a finished voice query: it stores both codes as the current selection, saves them,
     * and opens the date list when a date was spoken, or the days list otherwise. fragmentVisible
     * is set first because both open methods do nothing while it is false.
     */
    private ConfirmListener createVoiceResultListener() {
        return new ConfirmListener() {
            @Override
            public void onConfirm(boolean isDateChoosed, String src, String dest, String weekDay, String day, String month, int year) {
                AppUtils.logFirebaseEvent(getContext(), "voice_search", "click", "clicked");
                fragmentVisible = true;
                srcCityCode = src;
                destCityCode = dest;
                saveCities(srcCityCode, destCityCode);
                if (isDateChoosed) {
                    openDateList(src, dest, weekDay, day, month, year);
                } else {
                    openDaysList(src, dest);
                }
            }
        };
    }

    /**
     * Replaces the container with the airplane tab without adding to the back stack, so back does
     * not return here, and clears TabActivity.allTabsMode.
     */
    private void openWarranty() {
        if (fragmentVisible && !isStateSaved()) {
            Fragment warrantyFragment = AirplaneTabFragment.newInstance();
            FragmentTransaction fragTransact = fragmentManager.beginTransaction();
            fragTransact.replace(R.id.container_root_flight, warrantyFragment, "TabAirplane");
            fragTransact.commit();
            TabActivity.allTabsMode = false;
        }
    }

    /**
     * The target fragment is created in any case, but the transaction is committed only while
     * visible and unsaved. It goes onto the "DaysListAll" back stack entry, so back returns to
     * this search form.
     */
    private void openDaysList(String source, String destination) {
        Fragment fShown = AllDaysFragment.newInstance(source, destination);
        if (fragmentVisible && !isStateSaved()) {
            FragmentTransaction fragTransact = fragmentManager.beginTransaction();
            fragTransact.replace(R.id.container_root_flight, fShown, "DaysListAll");
            fragTransact.addToBackStack("DaysListAll");
            fragTransact.commit();
        }
    }

    private void openDateList(String source, String destination, String weekDay, String day, String month, int year) {
        // Passed along as year-month-day joined by hyphens, the form the list's query takes.
        String date = year + "-" + month + "-" + day;
        // The list receives both the separate date parts and the joined string.
        Fragment fShown = DateListAllFragment.newInstance(source, destination, weekDay, day, month, year, date);
        if (fragmentVisible && !isStateSaved()) {
            FragmentTransaction fragTransact = fragmentManager.beginTransaction();
            fragTransact.replace(R.id.container_root_flight, fShown, "DateListAll");
            fragTransact.addToBackStack("DateListAll");
            fragTransact.commit();
        }
    }

    /**
     * On a parse error, the result is the Date created above, which is the current time, so a bad
     * string acts as "now". SimpleDateFormat does not enforce digit counts when parsing separated
     * numeric fields, so the unpadded months and days built in onDateSet still parse.
     */
    private Date parseDate(String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        Date dateOut = new Date();
        try {
            dateOut = sdf.parse(dateString);
        } catch (ParseException error) {
            Log.i("TabAll", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + error);
            error.printStackTrace();
        }
        return dateOut;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentVisible = true;
        // Created here because the touch, dismiss and swap handlers all read animations; onCreate
        // runs before onCreateView attaches them.
        animations = new AnimationProvider(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentVisible = true;
        if (getActivity() != null) {
            SharedPreferences citiesInfo = getActivity().getSharedPreferences("city_state_flight", Context.MODE_PRIVATE);
            // When nothing has been saved yet, the defaults "THR" and "MHD" act as the preselected
            // home and destination ids.
            homeCityKey = citiesInfo.getString("homeSpinner", "THR");
            destCityKey = citiesInfo.getString("destSpinner", "MHD");
        }
        // A new listener is added on each resume. onPause removes a separately created listener
        // object.
        appBarLayout.addOnOffsetChangedListener(createAppBarListener());
        offersRecycler.addOnScrollListener(createScrollListener());
    }

    /**
     * Records the app bar offset and enables refresh only when the bar is fully expanded (offset
     * 0) and the grid's first item is fully visible.
     */
    private AppBarLayout.OnOffsetChangedListener createAppBarListener() {
        return new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                currentVerticalOffset = verticalOffset;
                swipeToRefresh.setEnabled(currentVerticalOffset == 0 && currentScrollVerticalOffset == 0);
            }
        };
    }

    /**
     * Updates only when the scroll state changes, not on every scroll step. If no item is fully
     * visible, the position is -1, which keeps refresh disabled.
     */
    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                currentScrollVerticalOffset = offerLayoutManager.findFirstCompletelyVisibleItemPosition();
                swipeToRefresh.setEnabled(currentVerticalOffset == 0 && currentScrollVerticalOffset == 0);
            }
        };
    }

    /**
     * Order matters here. The lists are created before any load so that the callbacks can clear
     * and fill them, and the offers list and adapter exist before the recycler is bound.
     * loadOffers runs last because showShimmer needs offersRecycler. The fragment manager is the
     * activity's own, so the navigation methods replace the activity's flight container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int sdkVersion = Build.VERSION.SDK_INT;
        fragmentManager = getActivity().getSupportFragmentManager();
        fragmentVisible = true;
        homeDisplayCities = new ArrayList<>();
        destDisplayCities = new ArrayList<>();
        homeCityNames = new ArrayList<>();
        destCityNames = new ArrayList<>();
        homeCityIds = new ArrayList<>();
        destCityIds = new ArrayList<>();

        LayoutInflater layoutInflater = null;
        if (getActivity() != null) {
            getActivity().setTitle(R.string.app_name);
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (layoutInflater != null) {
            // Inflated with the inflater service obtained from the activity rather than the
            // inflater passed in; the root is forced to left-to-right on API 17 and up.
            rootView = layoutInflater.inflate(R.layout.fragment_tab_all, container, false);
        }
        if (rootView != null) {
            if (sdkVersion >= 17) {
                rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
        offers = new ArrayList<>();
        offersAdapter = new FlightOfferAdapter(getActivity(), offers, createOfferClickListener());

        srcProgressbar = rootView.findViewById(R.id.progressbar_src);
        destProgressbar = rootView.findViewById(R.id.progressbar_dest);

        searchButton = rootView.findViewById(R.id.ft1_btn_search);
        selectDateButton = rootView.findViewById(R.id.ft1_btn_cal);
        swapCities = rootView.findViewById(R.id.iv_replace_cities);
        voiceSearchIcon = rootView.findViewById(R.id.iv_mic);
        // Search, date and swap share the onClick switch; the microphone has its own listener
        // because of the permission flow.
        searchButton.setOnClickListener(this);
        selectDateButton.setOnClickListener(this);
        swapCities.setOnClickListener(this);
        voiceSearchIcon.setOnClickListener(createMicClickListener());

        dateTextView = rootView.findViewById(R.id.view_header_cal_text);

        srcCityName = rootView.findViewById(R.id.ac_srccity);
        destCityName = rootView.findViewById(R.id.ac_destcity);

        srcDownArrow = rootView.findViewById(R.id.iv_arrow_down_src);
        destDownArrow = rootView.findViewById(R.id.iv_arrow_down_dest);

        swipeToRefresh = rootView.findViewById(R.id.layout_swipe_to_refresh);
        swipeToRefresh.setOnRefreshListener(createRefreshListener());

        appBarLayout = rootView.findViewById(R.id.app_bar_layout);
        shimmerOffers = rootView.findViewById(R.id.shimmer_offers);

        allSellersLayout = rootView.findViewById(R.id.layout_all_sellers);
        warrantyLayout = rootView.findViewById(R.id.layout_warranty);
        allSellersLayout.setOnClickListener(this);
        warrantyLayout.setOnClickListener(this);

        // The home and destination loads run in parallel; the destination request uses the stored
        // home id rather than waiting for the home response.
        loadHomeCities();

        try {
            if (getActivity() != null) {
                selectedSourceCity = getActivity().getSharedPreferences("city_state_flight", Context.MODE_PRIVATE).getString("homeSpinner", "THR");
            }
        } catch (Exception error) {
            Log.i("TabAll", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + error);
            error.printStackTrace();
        }

        // A stored home id is required to request destinations; an empty value leaves the
        // destination field without a list.
        if (selectedSourceCity != null && !selectedSourceCity.isEmpty()) {
            loadDestCities(selectedSourceCity);
        }

        if (rootView != null) {
            // Maps the tapped row to an id through its name: with display [P, Q] and ids [1, 2],
            // tapping row 1 gives Q, which is index 1 in the names, so id 2. It then saves only
            // the home id and reloads destinations for the new source. The size check keeps
            // indexOf aligned with the id list.
            srcCityName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (position < homeDisplayCities.size()) {
                            if (homeCityNames.size() == homeCityIds.size()) {
                                String srcCity = homeCityIds.get(homeCityNames.indexOf(homeDisplayCities.get(position)));
                                srcCityCode = srcCity;
                                saveCities(srcCityCode, "0");
                                loadDestCities(srcCityCode);
                            }
                        }
                    } catch (Exception error) {
                        Log.i("TabAll", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + error);
                        Log.i("TabAll", "homeSpinner onItemSelected error -----> " + error);
                        error.printStackTrace();
                    }
                    try {
                        hideKeyboard();
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            });

            // Each touch clears focus, opens the full drop-down and turns the arrow up; the
            // dismiss listener turns it back. Returning false lets the field still handle the
            // touch itself.
            srcCityName.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    srcCityName.clearFocus();
                    srcCityName.showDropDown();
                    AppConfig.debugMode = false;
                    if (Build.VERSION.SDK_INT >= 17) {
                        srcDownArrow.startAnimation(animations.getRotationBottomToTopAnimation());
                    }
                    return false;
                }
            });
            if (sdkVersion >= 17) {
                srcCityName.setOnDismissListener(createDismissListener(srcDownArrow));
                destCityName.setOnDismissListener(createDismissListener(destDownArrow));
            }

            // Unlike the source click, choosing a destination saves only the destination id and
            // reloads nothing.
            destCityName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (position < destDisplayCities.size()) {
                            if (destCityIds.size() == destCityNames.size()) {
                                String destCity = destCityIds.get(destCityNames.indexOf(destDisplayCities.get(position)));
                                destCityCode = destCity;
                                saveCities("0", destCityCode);
                            }
                        }
                    } catch (Exception error) {
                        Log.i("TabAll", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + error);
                        Log.i("TabAll", "destSpinner onItemSelected error -----> " + error);
                        error.printStackTrace();
                    }
                    try {
                        hideKeyboard();
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            });

            destCityName.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    destCityName.clearFocus();
                    destCityName.showDropDown();
                    AppConfig.debugMode = false;
                    if (Build.VERSION.SDK_INT >= 17) {
                        destDownArrow.startAnimation(animations.getRotationBottomToTopAnimation());
                    }
                    return false;
                }
            });
        }
        if (getActivity() != null && rootView != null) {

            offersRecycler = rootView.findViewById(R.id.ofc_card_recycler);
            offerError = rootView.findViewById(R.id.ofc_card_err_text);
            // Two columns, laid out vertically; the layout manager is kept in a field so the
            // scroll listener can read the first fully visible position.
            offerLayoutManager = new RtlGridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false);
            offersRecycler.setLayoutManager(offerLayoutManager);
            offersRecycler.setAdapter(offersAdapter);
        }
        loadOffers();
        return rootView;
    }

    /**
     * Hides the keyboard using the window of whichever view currently has focus; with no focused
     * view, it does nothing.
     */
    private void hideKeyboard() {
        try {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception error) {
            Log.i("TabAll", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + error);
            error.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the shimmer animation and marks the fragment as not visible, so pending callbacks
        // no longer navigate or show snackbars.
        shimmerOffers.stopShimmer();
        fragmentVisible = false;
        appBarLayout.removeOnOffsetChangedListener(createAppBarListener());
    }

    @Override
    public void onStop() {
        super.onStop();
        fragmentVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragmentVisible = false;
    }

    /**
     * Every click hides the keyboard first. Search validates and navigates, the date button opens
     * the picker, swap exchanges the cities, and the warranty layout opens the airplane tab.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        hideKeyboard();
        Log.i("TabAll", "Search -----> " + srcCityCode + " to " + destCityCode);
        switch (id) {
            case R.id.ft1_btn_search:
                boolean srcMatch = false;
                boolean destMatch = false;
                // Only the source match decides which error message is shown
                srcMatch = srcCityName.getText().toString().equals(AppUtils.getCityAbbreviation(getContext(), srcCityCode));
                destMatch = destCityName.getText().toString().equals(AppUtils.getCityAbbreviation(getContext(), destCityCode));
                // Rejects the search when either list is not ready, either code is null, or both
                // codes are the same; for example, source A and destination A is rejected.
                if (!homeCityReady || !destCityReady || srcCityCode == null || destCityCode == null || srcCityCode.equals(destCityCode)) {
                    if (fragmentVisible) {
                        // When the source text does not equal the abbreviation for srcCityCode,
                        // the source message is shown; otherwise the fault is reported on the
                        // destination.
                        if (!srcMatch) {
                            snackbarMessage = R.string.invalid_src;
                        } else {
                            snackbarMessage = R.string.invalid_dest;
                        }
                        try {
                            // Snackbar.make throws when no suitable parent view is found, and in
                            // that case the same message is shown as a toast.
                            Snackbar.make(v, getActivity().getString(snackbarMessage), Snackbar.LENGTH_LONG).show();
                        } catch (Exception error) {
                            Toast.makeText(getContext(), getActivity().getString(snackbarMessage), Toast.LENGTH_LONG).show();
                            error.printStackTrace();
                        }
                    }
                } else {
                    AppUtils.logFirebaseEvent(getContext(), "normal_search", "click", "clicked");
                    if (selectedDate != null) {
                        // departureDate is midnight of the picked day, and yesterday is now minus
                        // one day. At 10:00, a pick of today gives yesterday 10:00, which is
                        // before today 00:00, so it passes. A pick of yesterday gives yesterday
                        // 10:00, which is not before yesterday 00:00, so it is rejected. Today and
                        // later pass; earlier days are rejected.
                        if (yesterday().before(departureDate)) {
                            openDateList(srcCityCode, destCityCode, dayName, AppUtils.padTwoDigits(selectedDay), AppUtils.padTwoDigits(selectedMonth), selectedYear);
                            // Cleared once the list is open, so the next search without a fresh
                            // pick goes to the days list.
                            selectedDate = null;
                        } else {
                            if (fragmentVisible) {
                                Snackbar.make(v, getActivity().getString(R.string.past_date), Snackbar.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        openDaysList(srcCityCode, destCityCode);
                    }
                }
                break;
            case R.id.ft1_btn_cal:
                // Falls back to the default typeface when detached. The picker starts at the
                // previous pick or at today, and is shown only while visible and unsaved;
                // otherwise a toast is shown.
                Typeface userSelectedFont = Typeface.DEFAULT;
                if (getActivity() != null) {
                    userSelectedFont = ResourcesCompat.getFont(getContext(), R.font.iransans_mobile_medium);
                }
                DatePickerFragment mDatePickerFragmemt = DatePickerFragment.newInstanceWithFlag(this, false);
                if (selectedDate != null) {
                    mDatePickerFragmemt.setDate(selectedDate);
                } else {
                    mDatePickerFragmemt.setDate(Calendar.getInstance());
                }
                mDatePickerFragmemt.setTypeface(userSelectedFont);
                if (fragmentVisible && !isStateSaved()) {
                    mDatePickerFragmemt.show(fragmentManager, "tag");
                } else {
                    Toast.makeText(getContext(), getActivity().getString(R.string.error_show_basket_dialog), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_replace_cities:
                // Swapping needs both lists loaded, because the swap looks up positions in both id
                // lists.
                if (homeCityReady && destCityReady) {
                    swapCities();
                    swapCities.startAnimation(animations.getRotationOneTimeAnimation());
                }
                break;

            case R.id.layout_warranty:
                openWarranty();
                break;

            default:
                break;
        }
    }

    /**
     * Exchanges the two codes, then positions each drop-down at the new code's index, which is -1
     * when the id is absent, and sets each field's text from the "key_cities_full" preference for
     * that id. Finally it saves both ids. paramFlag is cleared so that the next home select
     * callback skips one destination reload.
     */
    private void swapCities() {
        AppConfig.debugMode = true;
        paramFlag = false;
        String temp = srcCityCode;
        srcCityCode = destCityCode;
        destCityCode = temp;
        try {
            Log.i("TabAll", "replaceCities Src -----> " + srcCityCode);
            Log.i("TabAll", "replaceCities Dest -----> " + destCityCode);
            int srcPos = homeCityIds.indexOf(srcCityCode);
            int destPos = destCityIds.indexOf(destCityCode);
            srcCityName.setListSelection(srcPos);
            srcCityName.setText(AppUtils.getStringPref(getContext(), "key_cities_full", srcCityCode));
            destCityName.setListSelection(destPos);
            destCityName.setText(AppUtils.getStringPref(getContext(), "key_cities_full", destCityCode));
            saveCities(srcCityCode, destCityCode);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        srcCityName.dismissDropDown();
    }

    /**
     * The displayed text and the forwarded values use the picker's day, month and year arguments,
     * while the past-date check uses the fields read from the Calendar c.
     */
    @Override
    public void onDateSet(int requestType, Calendar c, int day, int month, int year, String dayOfWeek) {
        selectedDate = c;
        String date = day + " / " + month + " / " + year;

        if (rootView != null) {
            dateTextView.setText(date);
        }
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        dayName = dayOfWeek;
        dayOfMonth = selectedDate.get(Calendar.DATE);
        monthOfYear = selectedDate.get(Calendar.MONTH) + 1;
        this.year = selectedDate.get(Calendar.YEAR);
        // The string is parsed with the yyyy/MM/dd pattern.
        departureDate = parseDate(this.year + "/" + monthOfYear + "/" + dayOfMonth);
    }

    /**
     * Returns the current time of day minus one day, not midnight; onClick relies on this when
     * comparing it with departureDate.
     */
    private Date yesterday() {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    /**
     * Saves only the destination, closes the drop-down and hides the keyboard; no list is
     * reloaded.
     */
    private CityAdapter.CitySelectListener createDestSelectListener() {
        return new CityAdapter.CitySelectListener() {
            @Override
            public void onCitySelected(String cityId) {
                destCityCode = cityId;
                saveCities("0", destCityCode);
                destCityName.dismissDropDown();
                hideKeyboard();
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, sent by the microphone's permission dialog, is handled. A denial or
        // an empty result array does nothing.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.showVoiceDialog(fragmentManager, isStateSaved(),
                            R.layout.fragment_voice_dialog_blue, createVoiceResultListener());
                }
                return;
            }

        }
    }

    /**
     * Reloads destinations for the new source unless a swap has just cleared paramFlag, in which
     * case it skips the reload once and sets the flag back. It then saves only the home id.
     */
    private CityAdapter.CitySelectListener createHomeSelectListener() {
        return new CityAdapter.CitySelectListener() {
            @Override
            public void onCitySelected(String cityId) {
                srcCityCode = cityId;
                if (paramFlag) {
                    loadDestCities(srcCityCode);
                } else {
                    paramFlag = true;
                }
                saveCities(srcCityCode, "0");
                srcCityName.dismissDropDown();
                hideKeyboard();
            }
        };
    }
}

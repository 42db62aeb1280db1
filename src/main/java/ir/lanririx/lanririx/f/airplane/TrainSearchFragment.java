/*
 * Runs the train search screen: an origin and a destination autocomplete picker, an optional
 * travel date, a two-column grid of suggested routes, and voice search. When the view is created
 * it sends three Volley GET requests: origin cities, destinations for the last saved origin, and
 * route offers. Each URL is built from AppConfig hosts, a reseller id and a TokenManager token,
 * and each callback fills the parallel name/code lists and adapters. Chosen codes persist in the
 * "city_state_train" preferences and are read back to preselect cities. Searching, tapping an
 * offer or confirming a voice query replaces container_root_train with a day-list or date-list
 * fragment.
 */
package ir.lanririx.lanririx.f.airplane;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.content.res.ResourcesCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.adapter.CityAdapter;
import ir.lanririx.lanririx.adapter.TrainOfferAdapter;
import ir.lanririx.lanririx.app.DatePickerFragment;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;
import ir.lanririx.lanririx.customviews.widgets.RtlGridLayoutManager;
import ir.lanririx.lanririx.datelist.DateListTrainFragment;
import ir.lanririx.lanririx.flight.days.DaysListTrainFragment;
import ir.lanririx.lanririx.dialogs.SingleButtonDialog;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on the search, calendar and swap buttons all arrive in onClick, which switches on the
 * view id. A date chosen in DatePickerFragment comes back through onDateSet.
 */
public class TrainSearchFragment extends Fragment implements View.OnClickListener, DatePickerFragment.DateSetListener {

    Button searchButton;
    TextView errorText;
    Button calendarButton;
    private ImageView replaceButton;
    private ImageView micButton;
    /**
     * These are the name lists handed to the CityAdapters. loadDestinationCities gives
     * destCityNames a fresh instance, so the adapter created for the previous origin keeps the old
     * list until a response installs a new adapter.
     */
    private List<String> destCityNames, srcCityNames; //  Displayed
    /**
     * These are parallel lists filled in the same loop, so allSrcCityNames.get(i) is the name of
     * allSrcCodes.get(i). The item-click handlers map a name to its code with indexOf, so when two
     * cities share a name, the first one's code is used.
     */
    List<String> allSrcCityNames, allDestCityNames, allSrcCodes, allDestCodes; // all
    CityAdapter srcCityAdapter, destCityAdapter;
    private AutoCompleteTextView srcCityView, destCityView;
    private ImageView srcArrow, destArrow;
    TextView dateText;
    View rootView = null;
    String dayName;
    /**
     * snackbarMessage starts as main_snackbar. The wrong-input listeners and the failed-search
     * branch of onClick overwrite it before it is shown.
     */
    int year, month, day, selectedDay, selectedMonth, selectedYear, snackbarMessage = R.string.main_snackbar;
    private Calendar calendar;
    Date date;
    /**
     * These stay null until a city response or a user choice sets them, and a wrong-input listener
     * resets them to null. A search goes ahead only when both are non-null and different.
     */
    String srcCityCode = null, destCityCode = null;
    /**
     * Each flag becomes true only when a response set a code, either the saved one or the first
     * entry. Both must be true before onClick allows a search or a swap.
     */
    boolean srcLoaded = false, destLoaded = false;
    /**
     * onResume fills these from preferences. The city responses compare every id against them to
     * decide which entry to preselect.
     */
    String savedSrcCode = "", savedDestCode = "";
    /**
     * onCreateView reads this from preferences so the destination request can go out before the
     * user picks an origin.
     */
    String lastSrcCode = null;
    FragmentManager fragmentManager;
    private AppBarLayout appBar;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView offersRecycler;
    private List<Offer> offers;
    private TrainOfferAdapter offersAdapter;
    private GridLayoutManager layoutManager;
    private AnimationProvider animationHelper;
    private ShimmerFrameLayout shimmer;
    private ProgressBarCircular srcProgress;
    private ProgressBarCircular destProgress;
    /**
     * When true, a source selection reloads destinations. swapCities sets it to false, so the next
     * source selection skips one reload and sets it back to true.
     */
    boolean suppressSrcFetch = true;
    /**
     * Set to true in onCreate, onCreateView, onResume and on voice confirm, and to false in
     * onPause, onStop and onDestroy. Navigation, snackbars and the date picker check it before
     * touching fragments.
     */
    private boolean resumed = false;
    /**
     * Both the scroll listener and the app bar listener write these. Pull-to-refresh is enabled
     * only while both are 0, that is, with the first card fully visible and the app bar fully
     * expanded.
     */
    private int firstVisiblePos = 0, appBarOffset = 0;

    // ─── factory ──────────────────────────────────────────────────────────────

    public static TrainSearchFragment newInstance() {
        // Takes no arguments and sets no Bundle. All state is loaded from preferences and the
        // network once the view exists.
        return new TrainSearchFragment();
    }

    // ─── lifecycle ────────────────────────────────────────────────────────────

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resumed = true;
        // The AnimationProvider must exist before the touch, dismiss and swap handlers run,
        // because each of them asks it for a rotation animation.
        animationHelper = new AnimationProvider(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (getActivity() != null) {
            // The defaults "THR" and "MHD" are used when nothing has been stored yet. These values
            // are what loadHomeCities and loadDestinationCities try to preselect.
            savedSrcCode = getActivity().getSharedPreferences("city_state_train", Context.MODE_PRIVATE).getString("homeSpinner", "THR");
            savedDestCode = getActivity().getSharedPreferences("city_state_train", Context.MODE_PRIVATE).getString("destSpinner", "MHD");
        }
        // A new listener object is created here and again in onPause. Removal there passes a
        // different instance than the one added.
        appBar.addOnOffsetChangedListener(createAppBarListener());
        // Both listeners update the shared offset and position fields and recompute whether
        // swipe-to-refresh may start.
        offersRecycler.addOnScrollListener(createScrollListener());
    }

    @Override
    public void onStop() {
        super.onStop();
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
        // Stops the placeholder animation while the screen is not visible. loadOffers restarts it
        // through showShimmer.
        shimmer.stopShimmer();
        resumed = false;
        appBar.removeOnOffsetChangedListener(createAppBarListener());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int currentAPIVersion = Build.VERSION.SDK_INT;

        // This is the activity's support manager. Every transaction and dialog in this class goes
        // through it, which is why each replace targets container_root_train in the activity
        // layout.
        fragmentManager = getActivity().getSupportFragmentManager();

        resumed = true;
        srcCityNames = new ArrayList<String>();
        destCityNames = new ArrayList<String>();
        allSrcCityNames = new ArrayList<String>();
        allDestCityNames = new ArrayList<String>();
        allSrcCodes = new ArrayList<String>();
        allDestCodes = new ArrayList<String>();

        LayoutInflater vi = null;
        if (getActivity() != null) {
            getActivity().setTitle(R.string.app_name);
            vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (vi != null) {
            // The layout is inflated with the activity's LAYOUT_INFLATER_SERVICE. If there is no
            // activity, rootView stays null and every view lookup below is skipped.
            rootView = vi.inflate(R.layout.fragment_tab_train, container, false);
        }

        if (rootView != null && currentAPIVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The layout is forced left-to-right. setLayoutDirection exists only from API 17
            // (JELLY_BEAN_MR1), hence the version check.
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        offers = new ArrayList<Offer>();
        // The adapter holds this same list object. loadOffers clears and refills it in place and
        // then notifies, so the offers field must never be replaced with a new list.
        offersAdapter = new TrainOfferAdapter(getActivity(), offers, createOfferClickListener());

        // دکمه جستجو
        if (rootView != null) {
            searchButton = rootView.findViewById(R.id.ft1_btn_search);
            calendarButton = rootView.findViewById(R.id.ft1_btn_cal);
            replaceButton = rootView.findViewById(R.id.iv_replace_cities);
            micButton = rootView.findViewById(R.id.iv_mic);
            // The search, calendar and swap buttons share the fragment's onClick. The mic button
            // gets a separate listener below.
            searchButton.setOnClickListener(this);
            calendarButton.setOnClickListener(this);
            replaceButton.setOnClickListener(this);
            // هدر
            dateText = rootView.findViewById(R.id.view_header_cal_text);
            // شهرها
            srcCityView = rootView.findViewById(R.id.ac_srccity);
            destCityView = rootView.findViewById(R.id.ac_destcity);
            // فلش‌ها
            srcArrow = rootView.findViewById(R.id.iv_arrow_down_src);
            destArrow = rootView.findViewById(R.id.iv_arrow_down_dest);
            // SwipeRefreshLayout
            swipeRefresh = rootView.findViewById(R.id.layout_swipe_to_refresh);
            // APP_BAR
            appBar = rootView.findViewById(R.id.app_bar_layout);
            // شیمر پیشنهادات
            shimmer = rootView.findViewById(R.id.shimmer_offers);
            // ProgressBar ها
            srcProgress = rootView.findViewById(R.id.progressbar_src);
            destProgress = rootView.findViewById(R.id.progressbar_dest);
        }

        // Listeners
        micButton.setOnClickListener(createMicClickListener());
        swipeRefresh.setOnRefreshListener(createRefreshListener());

        // ── بارگذاری شهرهای مبدأ ──────────────────────────────────────────────
        loadHomeCities();

        // ── بارگذاری مقصدها از شهر مبدأ ذخیره‌شده ─────────────────────────────
        try {
            if (getActivity() != null) {
                // The same "THR" default as onResume applies, so on a first launch a destination
                // request still goes out for that code.
                lastSrcCode = getActivity().getSharedPreferences("city_state_train", Context.MODE_PRIVATE).getString("homeSpinner", "THR");
            }
        } catch (Exception needzoom) {
            Log.i("TabTrain", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + needzoom);
            needzoom.printStackTrace();
        }
        if (lastSrcCode != null && !lastSrcCode.isEmpty()) {
            // Destinations are loaded only when a stored origin code exists and is not empty.
            loadDestinationCities(lastSrcCode);
        }

        // ── listener انتخاب مبدأ ───────────────────────────────────────────────
        if (rootView != null) {
            srcCityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    try {
                        // The tapped position is read from the displayed list and then mapped to a
                        // code by name through the parallel lists. If the name is absent, indexOf
                        // returns -1 and get throws. The catch below logs it, and srcCityCode
                        // keeps its earlier value.
                        if (position < srcCityNames.size() && allSrcCityNames.size() == allSrcCodes.size()) {
                            int index = allSrcCityNames.indexOf(srcCityNames.get(position));
                            srcCityCode = allSrcCodes.get(index);
                            // "0" means "leave this key alone", so only the origin is written and
                            // the stored destination survives.
                            saveCities(srcCityCode, "0");
                            // A new origin reloads destinations, which first clears the
                            // destination field and sets destCityCode to null until the response
                            // arrives.
                            loadDestinationCities(srcCityCode);
                        }
                    } catch (Exception needzoom) {
                        Log.i("TabTrain", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + needzoom);
                        Log.i("TabTrain", "homeSpinner onItemSelected error -----> " + needzoom);
                        needzoom.printStackTrace();
                    }
                    try {
                        // This runs outside the first try, so the keyboard closes even when the
                        // code lookup failed.
                        hideKeyboard();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            srcCityView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Clearing focus and forcing the dropdown shows the full list on every touch.
                    // Returning false lets the view still process the touch itself.
                    srcCityView.clearFocus();
                    srcCityView.showDropDown();
                    // Resets the shared AppConfig.debugMode flag, which swapCities sets to true.
                    AppConfig.debugMode = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // The arrow rotates upward as the list opens. The dismiss listener set
                        // below rotates it back down.
                        srcArrow.startAnimation(animationHelper.getRotationBottomToTopAnimation());
                    }
                    return false;
                }
            });
            if (currentAPIVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // The dismiss listeners are attached only on API 17 and later.
                // createDismissListener makes the same version check and returns null below it.
                srcCityView.setOnDismissListener(createDismissListener(srcArrow));
                destCityView.setOnDismissListener(createDismissListener(destArrow));
            }
            // ── listener انتخاب مقصد ───────────────────────────────────────────
            destCityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    try {
                        // This mirrors the origin handler, but the destination is only stored. No
                        // further request depends on it.
                        if (position < destCityNames.size() && allDestCodes.size() == allDestCityNames.size()) {
                            int index = allDestCityNames.indexOf(destCityNames.get(position));
                            destCityCode = allDestCodes.get(index);
                            // The "0" origin argument keeps the stored origin unchanged.
                            saveCities("0", destCityCode);
                        }
                    } catch (Exception needzoom) {
                        Log.i("TabTrain", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + needzoom);
                        Log.i("TabTrain", "destSpinner onItemSelected error -----> " + needzoom);
                        needzoom.printStackTrace();
                    }
                    try {
                        hideKeyboard();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            destCityView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    destCityView.clearFocus();
                    // Same behaviour as the origin field: the full list opens on touch, and the
                    // arrow animation starts on API 17 and later.
                    destCityView.showDropDown();
                    AppConfig.debugMode = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        destArrow.startAnimation(animationHelper.getRotationBottomToTopAnimation());
                    }
                    return false;
                }
            });
        }

        // ── RecyclerView پیشنهادات ─────────────────────────────────────────────
        if (getActivity() != null && rootView != null) {
            offersRecycler = rootView.findViewById(R.id.ofc_card_recycler);
            errorText = rootView.findViewById(R.id.ofc_card_err_text);
            // This sets up two columns with vertical scrolling. The manager is kept in a field
            // because the scroll listener asks it for the first fully visible position.
            layoutManager = new RtlGridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false);
            offersRecycler.setLayoutManager(layoutManager);
            offersRecycler.setAdapter(offersAdapter);
        }
        // ── بارگذاری پیشنهادات ─────────────────────────────────────────────────
        loadOffers();

        return rootView;
    }

    private void loadHomeCities() {
        // While loading, the field is disabled and emptied and the code is set to null, so onClick
        // rejects a search until a response sets a code.
        srcCityView.setEnabled(false);
        srcCityView.setText("");
        srcCityCode = null;

        // Create a new token manager to get the current token
        TokenManager tokenManager = null;
        if (getActivity() != null) {
            tokenManager = new TokenManager(getActivity());
        }

        Uri.Builder builder = new Uri.Builder();
        // The query carries types=train, the reseller id from resources and the current token. The
        // request URL is built only when a TokenManager could be created.
        if (tokenManager != null) {
            builder.scheme(AppConfig.apiScheme)
                    .authority(AppConfig.websiteHost)
                    .appendPath(getActivity().getString(R.string.api_language))
                    .appendPath(AppConfig.servicesPath)
                    .appendPath("get_city")
                    .appendQueryParameter("types", "train")
                    .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                    .appendQueryParameter("token", tokenManager.getToken())
                    .build();
        }

        String myUrl = builder.toString();
        // the query holds the session token, so only the path is logged
        Log.i("TabTrain", "get_city Home URL -----> " + Uri.parse(myUrl).getPath());

        Request<JSONObject> req = new JsonObjectRequest(
                Request.Method.GET,
                myUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseObject) {
                        // Every UI change is skipped once the fragment has no activity.
                        // AppUtils.handleSessionExpired inspects the raw response text first.
                        if (getActivity() != null) {
                            AppUtils.handleSessionExpired(getActivity(), responseObject.toString());
                            Log.i("TabTrain", "get_city Home Response -----> " + responseObject.toString());
                            try {
                                // The lists are cleared before refilling, so a repeated load does
                                // not append duplicates.
                                srcCityNames.clear();
                                allSrcCodes.clear();
                                allSrcCityNames.clear();

                                // The response must be an object with a "getCity" array of items
                                // holding "id" plus "city", or "name" as a fallback. If the array
                                // is missing, the catch below runs and leaves the lists empty.
                                org.json.JSONArray list = responseObject.getJSONArray("getCity");
                                srcLoaded = false;

                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject objCityItem = list.getJSONObject(i);

                                    String cityID = objCityItem.getString("id");
                                    String cityName;
                                    try {
                                        // When an item has no "city" key, its "name" value is used
                                        // instead and the exception is only printed.
                                        cityName = objCityItem.getString("city");
                                    } catch (JSONException e) {
                                        cityName = objCityItem.getString("name");
                                        e.printStackTrace();
                                    }

                                    srcCityNames.add(cityName);
                                    allSrcCodes.add(cityID);
                                    allSrcCityNames.add(cityName);

                                    // The stored code is preselected. If several items carry that
                                    // id, the last one's name stays in the field.
                                    if (cityID.equals(savedSrcCode)) {
                                        if (rootView != null) {
                                            srcCityView.setText(cityName);
                                        }
                                        srcCityCode = cityID;
                                        srcLoaded = true;
                                    }
                                } // for

                                // When the stored code is missing, the first city is chosen. For
                                // example, with saved "THR" and a list of ids [A, B], the field
                                // shows A's name and srcCityCode becomes A. With an empty list,
                                // srcLoaded stays false and search remains blocked.
                                if (!srcLoaded && allSrcCityNames.size() > 0 && allSrcCodes.size() > 0) {
                                    if (rootView != null) {
                                        srcCityView.setText(allSrcCityNames.get(0));
                                    }
                                    srcCityCode = allSrcCodes.get(0);
                                    srcLoaded = true;
                                }

                                if (getActivity() != null && rootView != null) {
                                    // A fresh adapter is created for each response, wired to the
                                    // select and wrong-input listeners that update srcCityCode.
                                    srcCityAdapter = new CityAdapter(getActivity(), android.R.layout.simple_list_item_1, R.id.textview, srcCityNames,
                                            createSrcSelectListener(), createSrcInvalidListener());
                                    srcCityView.setAdapter(srcCityAdapter);
                                }

                            } catch (JSONException needzoom) {
                                Log.i("TabTrain", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + needzoom);
                                needzoom.printStackTrace();
                            }

                            // This runs after both a successful parse and a JSONException, so the
                            // field never stays disabled after a response.
                            srcProgress.setVisibility(View.GONE);
                            srcCityView.setEnabled(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The UI is touched only when isAdded() holds.
                        if (isAdded()) {
                            // On a network error, srcLoaded is false and the field shows an error
                            // string. srcCityCode is still null from the start of the method, so
                            // search stays blocked.
                            srcLoaded = false;
                            try {
                                if (rootView != null && isAdded()) {
                                    srcCityView.setText(R.string.main_city_name_error);
                                }
                            } catch (Resources.NotFoundException needzoom) {
                                Log.i("TabTrain", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + needzoom);
                                needzoom.printStackTrace();
                            }
                            srcProgress.setVisibility(View.GONE);
                            srcCityView.setEnabled(true);
                            Log.i("TabTrain", "Home onErrorResponse -----> " + String.valueOf(error.toString()));
                        }
                    }
                });

        // The timeout is 15000 ms with one retry and a backoff multiplier of 0. The second attempt
        // also waits 15000 ms, so a failure is reported after about 30 seconds at most.
        req.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 0.0f));
        AppController.getInstance().addRequest(req);
    }

    private void loadDestinationCities(String srcCode) {
        // The field is disabled and emptied and destCityCode set to null until this origin's
        // destinations arrive. The new list is filled by the response.
        destCityView.setEnabled(false);
        destCityView.setText("");
        destCityCode = null;
        destCityNames = new ArrayList<>();

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("get_city");

        // Create a new token manager to get the current token
        TokenManager tokenManager = null;
        if (getActivity() != null) {
            tokenManager = new TokenManager(getActivity());
        }

        if (tokenManager != null) {
            // The only difference from the origin request is the "from" parameter, which asks the
            // server for destinations reachable from srcCode.
            builder.appendQueryParameter("from", srcCode)
                    .appendQueryParameter("types", "train")
                    .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                    .appendQueryParameter("token", tokenManager.getToken())
                    .build();
        }

        String myUrl = builder.toString();
        // the query holds the session token, so only the path is logged
        Log.i("TabTrain", "get_city Destination URL -----> " + Uri.parse(myUrl).getPath());

        Request<JSONObject> req = new JsonObjectRequest(
                Request.Method.GET,
                myUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseObject) {
                        if (getActivity() != null) {
                            AppUtils.handleSessionExpired(getActivity(), responseObject.toString());
                            Log.i("TabTrain", "get_city Destination Response -----> " + responseObject.toString());
                            try {
                                // The lists are cleared for the same reason as in loadHomeCities:
                                // a reload must not duplicate entries.
                                destCityNames.clear();
                                allDestCodes.clear();
                                allDestCityNames.clear();

                                org.json.JSONArray list = responseObject.getJSONArray("getCity");
                                destLoaded = false;

                                for (int je = 0; je < list.length(); je++) {
                                    JSONObject objCityItem = list.getJSONObject(je);

                                    String cityID = objCityItem.getString("id");
                                    String cityName;
                                    try {
                                        cityName = objCityItem.getString("city");
                                    } catch (JSONException e) {
                                        cityName = objCityItem.getString("name");
                                        e.printStackTrace();
                                    }

                                    destCityNames.add(cityName);
                                    allDestCodes.add(cityID);
                                    allDestCityNames.add(cityName);

                                    // savedDestCode changes only in onResume. After a new origin
                                    // is picked, the preselected destination is the one stored at
                                    // the last resume, if the new list contains it.
                                    if (cityID.equals(savedDestCode)) {
                                        if (rootView != null) {
                                            destCityView.setText(cityName);
                                        }
                                        destCityCode = cityID;
                                        destLoaded = true;
                                    }
                                } // for

                                // This fallback works as it does for origins: the first
                                // destination is used when the stored one is absent, and an empty
                                // list leaves destLoaded false.
                                if (!destLoaded && allDestCityNames.size() > 0 && allDestCodes.size() > 0) {
                                    if (rootView != null) {
                                        destCityView.setText(allDestCityNames.get(0));
                                    }
                                    Log.i("TabTrain", "holeDestinationNames -----> " + allDestCityNames);
                                    destCityCode = allDestCodes.get(0);
                                    destLoaded = true;
                                }

                            } catch (JSONException needzoom) {
                                // The error dialog opens only while the fragment state is not
                                // saved, since showing a dialog after onSaveInstanceState would
                                // fail.
                                if (!isStateSaved()) {
                                    AppUtils.showCityError(fragmentManager, getActivity());
                                }
                                Log.i("TabTrain", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + needzoom);
                                needzoom.printStackTrace();
                            }

                            // The adapter is installed outside the try, so after a parse failure
                            // it still receives whatever the lists hold, possibly nothing.
                            if (getActivity() != null && rootView != null) {
                                destCityAdapter = new CityAdapter(getActivity(), android.R.layout.simple_list_item_1, R.id.textview, destCityNames,
                                        createDestSelectListener(), createDestInvalidListener());
                                destCityView.setAdapter(destCityAdapter);
                            }

                            destProgress.setVisibility(View.GONE);
                            destCityView.setEnabled(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error path mirrors the origin one: destLoaded is false and the field
                        // shows the error text. The city error dialog opens only if that string
                        // resource is missing.
                        if (isAdded()) {
                            destLoaded = false;
                            try {
                                if (rootView != null) {
                                    destCityView.setText(R.string.main_city_name_error);
                                }
                            } catch (Resources.NotFoundException needzoom) {
                                if (!isStateSaved()) {
                                    AppUtils.showCityError(fragmentManager, getActivity());
                                }
                                Log.i("TabTrain", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + needzoom);
                                needzoom.printStackTrace();
                            }
                            destProgress.setVisibility(View.GONE);
                            destCityView.setEnabled(true);
                        }
                    }
                });

        req.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 0.0f));
        AppController.getInstance().addRequest(req);
    }

    // ─── شیمر ─────────────────────────────────────────────────────────────────

    private void showShimmer(ShimmerFrameLayout shimmer, View target) {
        // INVISIBLE keeps the list's layout space, so the shimmer occupies the same area without
        // the content jumping.
        target.setVisibility(View.INVISIBLE);
        shimmer.setVisibility(View.VISIBLE);
        shimmer.startShimmer();
    }

    private void hideShimmer(ShimmerFrameLayout shimmer, View target) {
        target.setVisibility(View.VISIBLE);
        shimmer.setVisibility(View.INVISIBLE);
        shimmer.stopShimmer();
    }

    // ─── بارگذاری پیشنهادات ──────────────────────────────────────────────────

    private void loadOffers() {

        // نمایش شیمر تا رسیدن پاسخ
        showShimmer(shimmer, offersRecycler);

        // myUrl stays null when there is no activity to build a TokenManager from.
        String myUrl = null;

        // Create a new token manager to get the current token
        TokenManager tokenManager = null;
        if (getActivity() != null) {
            tokenManager = new TokenManager(getActivity());
        }

        // ── ارسال request ──────────────────────────────────────────────────────
        if (tokenManager != null) {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(AppConfig.apiScheme)
                    .authority(AppConfig.websiteHost)
                    .appendPath(getActivity().getString(R.string.api_language))
                    .appendPath(AppConfig.servicesPath)
                    .appendPath("ways");

            builder.appendQueryParameter("types", "train")
                    .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                    .appendQueryParameter("token", tokenManager.getToken())
                    .build();

            myUrl = builder.toString();
        }

        // the query holds the session token, so only the path is logged
        Log.i("TabTrain", "ways URL -----> " + (myUrl != null ? Uri.parse(myUrl).getPath() : null));

        // handler برای اجرا در UI thread (runOnUiThread معادل)
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        Request<JSONObject> req = new JsonObjectRequest(
                Request.Method.GET,
                myUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (getActivity() != null) {
                                    // ==== Debug log ====
                                    Log.i("TabTrain", "ways Response -----> " + response.toString());

                                    // ==== Session timed out check ====
                                    AppUtils.handleSessionExpired(getActivity(), response.toString());

                                    // — شیمر را مخفی و لیست را پاک کن —
                                    hideShimmer(shimmer, offersRecycler);
                                    // The grid is emptied and the adapter notified before parsing,
                                    // so stale cards disappear even if parsing then fails.
                                    offers.clear();
                                    offersAdapter.notifyDataSetChanged();

                                    // — پارس پاسخ —
                                    try {
                                        // The response is an object keyed by origin code. Each
                                        // value maps destination codes to objects with "price".
                                        // For example, {"A":{"B":{"price":"100"}}} yields one
                                        // Offer with origin A, destination B, price "100" and an
                                        // image URL ending in "B.jpg".
                                        for (int i = 0; i < response.length(); i++) {
                                            String originCode = response.names().getString(i);
                                            JSONObject originObject = response.getJSONObject(originCode);

                                            for (int j = 0; j < originObject.length(); j++) {
                                                String destCode = originObject.names().get(j).toString();
                                                JSONObject destObj = originObject.getJSONObject(destCode);

                                                if (getActivity() != null) {
                                                    // The image URL is the API scheme, the static host,
                                                    // "/Cities/", the R.string.url text, the destination
                                                    // code and ".jpg".
                                                    String imageUrl = AppConfig.apiScheme + "://" + AppConfig.staticHost + "/Cities/" +
                                                            getActivity().getString(R.string.url) + destCode + ".jpg";
                                                    offers.add(new Offer(
                                                            originCode,
                                                            destCode,
                                                            destObj.getString("price"),
                                                            imageUrl,
                                                            getActivity().getString(R.string.tab1_toman)
                                                    ));
                                                }
                                            }
                                        }
                                        // The adapter is notified once, after every offer has been
                                        // added.
                                        offersAdapter.notifyDataSetChanged();

                                    } catch (IndexOutOfBoundsException needzoom) {
                                        Log.i("TabTrain", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + needzoom);
                                        Log.i("TabTrain", "IndexOutOfBoundsException -----> " + needzoom);
                                    } catch (JSONException needzoom) {
                                        Log.i("TabTrain", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + needzoom);
                                        needzoom.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // After a failure, the error text replaces the shimmer.
                                // register_error is shown when a connection exists, and
                                // internet_connectivity when it does not.
                                if (isAdded()) {
                                    Log.i("TabTrain", "loadOffers onErrorResponse -----> " + String.valueOf(error));
                                    hideShimmer(shimmer, offersRecycler);
                                    errorText.setVisibility(View.VISIBLE);
                                    try {
                                        if (getActivity() != null) {
                                            Log.i("TabTrain", "INTERNET CONNECTIVITY -----> " + NetworkUtils.isConnected(getActivity()));
                                            if (NetworkUtils.isConnected(getActivity())) {
                                                errorText.setText(R.string.register_error);
                                            } else {
                                                errorText.setText(R.string.internet_connectivity);
                                            }
                                        }
                                    } catch (Exception needzoom) {
                                        Log.i("TabTrain", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + needzoom);
                                        Log.i("TabTrain", "Ways catch (Exception e) -----> " + needzoom);
                                        needzoom.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                });

        req.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 0.0f));
        // The request uses the same 15-second, one-retry policy as the city loads and is queued
        // under the tag "JSON_OBJ".
        AppController.getInstance().addRequestWithTag(req, "JSON_OBJ");
    }

    // ─── سایر متدها ───────────────────────────────────────────────────────────

    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // findFirstCompletelyVisibleItemPosition returns 0 only when the first card is
                // fully shown, and RecyclerView.NO_POSITION when no card is, so refresh turns off
                // as soon as the list moves.
                firstVisiblePos = layoutManager.findFirstCompletelyVisibleItemPosition();
                swipeRefresh.setEnabled(appBarOffset == 0 && firstVisiblePos == 0);
            }
        };
    }

    private AppBarLayout.OnOffsetChangedListener createAppBarListener() {
        return new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and negative while it
                // collapses. For example, -120 disables refresh even if the first card is visible.
                appBarOffset = verticalOffset;
                // فقط وقتی بالاترین پوزیشن لیست باشد و AppBar اختفا نکرده
                swipeRefresh.setEnabled(appBarOffset == 0 && firstVisiblePos == 0);
            }
        };
    }

    // تاریخ دیروز
    private Date yesterday() {
        // This is the current moment minus one day, not midnight. onClick tests
        // yesterday().before(date), where date is parsed at midnight: today's midnight is later
        // than yesterday at the current hour and passes, while yesterday's midnight does not.
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    // ذخیره شهرهای انتخابی در حافظه
    private void saveCities(String src, String dest) {

        if (getActivity() != null) {
            // Both keys live in the same "city_state_train" file that onResume and onCreateView
            // read.
            final SharedPreferences sharedPref = getActivity().getSharedPreferences("city_state_train", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // بررسی مبدا جهت ذخیره شهر مبدا به حافظه
            if (!src.equals("0")) {
                editor.putString("homeSpinner", src);
            }
            // بررسی مقصد جهت ذخیره شهر مقصد به حافظه
            if (!dest.equals("0")) {
                editor.putString("destSpinner", dest);
            }
            // apply() writes asynchronously, so a preference read right afterwards in this process
            // already sees the new values.
            editor.apply();
        }
    }

    // ─── date picker ──────────────────────────────────────────────────────────

    /**
     * نتیجه از DatePickerFragment
     */
    @Override
    public void onDateSet(int callerId, Calendar calendar, int day, int month, int year, String dayName) {

        this.calendar = calendar;
        // The header shows the picker's own day, month and year, unpadded and separated by " / ".
        // The same three values are kept in the selected* fields for the date-list fragment.
        String date = year + " / " + month + " / " + day;
        if (rootView != null) {
            dateText.setText(date);
        }
        selectedDay = day;
        selectedMonth = month;
        selectedYear = year;
        this.dayName = dayName;
        // day, month and year are taken from the Calendar, with MONTH shifted by 1 because
        // Calendar months start at 0.
        this.day = this.calendar.get(Calendar.DAY_OF_MONTH);
        this.month = this.calendar.get(Calendar.MONTH) + 1;
        this.year = this.calendar.get(Calendar.YEAR);
        // Here the month comes from the Gregorian calendar, while the text shown above uses the
        // picker's month argument. The parsed date feeds only the yesterday() check.
        this.date = parseDate(this.year + "/" + this.month + "/" + this.day);
    }

    private Date parseDate(String date) {
        // Locale.US keeps the parsing of digits and separators fixed regardless of the device
        // language.
        final SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        Date parsedDate = new Date();
        try {
            // If parsing fails, the current time is returned, so the yesterday() check in onClick
            // then lets the search through.
            parsedDate = inputFormat.parse(date);
        } catch (ParseException needzoom) {
            Log.i("TabTrain", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + needzoom);
            needzoom.printStackTrace();
        }
        return parsedDate;
    }

    private void hideKeyboard() {
        try {
            if (getActivity() != null) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window token comes from the currently focused view. With nothing focused,
                // the keyboard is left as it is.
                if (inputManager != null && getActivity().getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception needzoom) {
            Log.i("TabTrain", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + needzoom);
            needzoom.printStackTrace();
        }
    }

    // ─── Search logic ─────────────────────────────────────────────────────────

    private void openDaysList(String origin, String destination) {
        // The voice listener calls this for a search without a date: the day list for the two
        // codes.
        DaysListTrainFragment fragmentDaysList = DaysListTrainFragment.newInstance(
                origin,
                destination
        );
        // Every fragment transaction here is committed only when resumed is true and isStateSaved()
        // is false. Otherwise the navigation is dropped silently.
        if (resumed && !isStateSaved()) {
            FragmentTransaction fragmentTransaction =
                    fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_root_train, fragmentDaysList, "DaysListTrain");
            fragmentTransaction.addToBackStack("DaysListTrain");
            fragmentTransaction.commit();
        }
    }

    private void openDateList(String origin, String destination, String dayName, String day, String month, int year) {
        // The last argument joins year, month and day with "-" exactly as passed. Unlike onClick,
        // this method applies no zero padding.
        DateListTrainFragment dialogSession = DateListTrainFragment.newInstance(
                origin,
                destination,
                dayName,
                day,
                month,
                year,
                year + "-" + month + "-" + day
        );
        if (resumed && !isStateSaved()) {
            FragmentTransaction fragmentTransaction =
                    fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_root_train, dialogSession, "DateListTrain");
            fragmentTransaction.addToBackStack("DateListTrain");
            fragmentTransaction.commit();
        }
    }

    // ─── listener factories ───────────────────────────────────────────────────

    private SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The spinner is stopped at once, because the refresh restarts the whole screen
                // instead of reloading data here.
                swipeRefresh.setRefreshing(false);

                if (getActivity() != null) {
                    // A new TabActivity is launched and the current one finished, so every tab,
                    // including this fragment, is recreated and reloads its requests.
                    Intent intent = new Intent(getActivity(), TabActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        };
    }

    private TrainOfferAdapter.TrainClickListener createOfferClickListener() {
        return new TrainOfferAdapter.TrainClickListener() {
            @Override
            public void onItemClick(TrainOfferAdapter.TrainOfferHolder holder) {
                // The position must be valid and inside offers. A holder whose item was just
                // removed reports NO_POSITION and is ignored.
                if (holder != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                        && holder.getAdapterPosition() < offers.size()) {

                    // The tap is logged under the same "normal_search" event as the search button.
                    AppUtils.logFirebaseEvent(getContext(), "normal_search", "click", "clicked");

                    // Origin and destination come from the tapped Offer, and the day list opens
                    // with no date, like a dateless search.
                    DaysListTrainFragment daysListTrainFragment = DaysListTrainFragment.newInstance(
                            offers.get(holder.getAdapterPosition()).getOrigin(),
                            offers.get(holder.getAdapterPosition()).getDestination()
                    );
                    if (resumed && !isStateSaved()) {
                        FragmentTransaction fragmentTransaction =
                                fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container_root_train, daysListTrainFragment, "DaysListTrain");
                        fragmentTransaction.addToBackStack("DaysListTrain");
                        fragmentTransaction.commit();
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Typeface mTypeface;
        DaysListTrainFragment daysListTrainFragment;
        DateListTrainFragment dateListTrainFragment;
        DatePickerFragment dialogSession = null;
        Calendar tmpCal;
        // --- Hide soft keyboard ---
        hideKeyboard();
        Log.i("TabTrain", "Search -----> " + srcCityCode + " to " + destCityCode);

        switch (id) {
            case R.id.ft1_btn_search:

                // Each field's text is compared with the abbreviation AppUtils derives from the
                // current code. The result only decides which error message appears when the
                // search is rejected.
                boolean correctSrc = srcCityView.getText().toString().equals(AppUtils.getCityAbbreviation(getContext(), srcCityCode));
                boolean correctDest = destCityView.getText().toString().equals(AppUtils.getCityAbbreviation(getContext(), destCityCode));

                // For example, if both fields resolve to the same code, the codes are equal and
                // the search falls through to the error snackbar.
                if (srcLoaded && destLoaded && srcCityCode != null &&
                        destCityCode != null && !srcCityCode.equals(destCityCode)) {

                    AppUtils.logFirebaseEvent(getContext(), "normal_search", "click", "clicked");

                    // calendar is non-null only after onDateSet. It is set back to null once the
                    // date list opens, so the next search goes to the day list unless a date is
                    // picked again.
                    if (calendar != null) {         // if date is selected
                        // نمایش لیست تاریخ به صورت مستقیم
                        if (yesterday().before(date)) {
                            // Day and month are zero-padded. For example, day 5 and month 3 become
                            // "05" and "03", and the last argument joins year, month and day with
                            // "-".
                            dateListTrainFragment = DateListTrainFragment.newInstance(
                                    srcCityCode,
                                    destCityCode,
                                    dayName,
                                    AppUtils.padTwoDigits(selectedDay),
                                    AppUtils.padTwoDigits(selectedMonth),
                                    selectedYear,
                                    selectedYear + "-" + AppUtils.padTwoDigits(selectedMonth)
                                            + "-" + AppUtils.padTwoDigits(selectedDay)
                            );

                            if (resumed && !isStateSaved()) {
                                FragmentTransaction fragmentTransaction =
                                        fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.container_root_train, dateListTrainFragment, "DateListTrain");
                                fragmentTransaction.addToBackStack("DateListTrain");
                                fragmentTransaction.commit();
                            }

                            calendar = null;
                        } else {
                            // A past date only shows a snackbar. calendar is kept, so the picker
                            // reopens at that date.
                            if (resumed) {
                                final Snackbar snackbar = Snackbar.make(v, getActivity().getString(R.string.past_date), Snackbar.LENGTH_LONG);
                                snackbar.show();
                            }
                        }

                    } else {

                        daysListTrainFragment = DaysListTrainFragment.newInstance(
                                srcCityCode,
                                destCityCode
                        );

                        if (resumed && !isStateSaved()) {
                            FragmentTransaction fragmentTransaction =
                                    fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.container_root_train, daysListTrainFragment, "DaysListTrain");
                            fragmentTransaction.addToBackStack("DaysListTrain");
                            fragmentTransaction.commit();
                        }
                    }

                } else {
                    // Toast Snackbar
                    if (resumed) {
                        // When the origin text does not match its code, the origin message is
                        // used. Otherwise the destination is blamed, even if the real cause was
                        // loading or equal codes.
                        if (!correctSrc) {
                            snackbarMessage = R.string.invalid_src;
                        } else {
                            snackbarMessage = R.string.invalid_dest;
                        }
                        try {
                            // If Snackbar.make throws, for example when no suitable parent is
                            // found for the view, the same message is shown as a Toast.
                            final Snackbar snackbar = Snackbar.make(v, getActivity().getString(snackbarMessage), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        } catch (Exception toasterror) {
                            Toast.makeText(getContext(), getActivity().getString(snackbarMessage), Toast.LENGTH_LONG).show();
                            toasterror.printStackTrace();
                        }
                    }
                }
                break;

            case R.id.ft1_btn_cal:
                if (getActivity() != null) {
                    // With an activity, the app's bundled medium font is loaded for the picker.
                    // Otherwise the system default is used.
                    mTypeface = ResourcesCompat.getFont(getContext(), R.font.iransans_mobile_medium);
                } else {
                    mTypeface = Typeface.DEFAULT;
                }

                // The picker is created with this fragment as its DateSetListener, so the chosen
                // date comes back through onDateSet.
                dialogSession = DatePickerFragment.newInstanceWithFlag(this, false);

                // The picker reopens at the date chosen earlier, or at today when none is set.
                if (calendar != null) {
                    dialogSession.setDate(calendar);
                } else {
                    tmpCal = Calendar.getInstance();
                    dialogSession.setDate(tmpCal);
                }

                dialogSession.setTypeface(mTypeface);
                if (resumed && !isStateSaved()) {
                    // The picker is shown only when resumed is true and isStateSaved() is false.
                    // Otherwise a toast is shown instead.
                    dialogSession.show(fragmentManager, "tag");
                } else {
                    Toast.makeText(getContext(), getActivity().getString(R.string.error_show_basket_dialog), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.iv_replace_cities:
                // check loading progress
                if (srcLoaded && destLoaded) {
                    swapCities();
                    // Set the animation
                    replaceButton.startAnimation(animationHelper.getRotationOneTimeAnimation());
                }
                break;

            default:
                break;

        } // end of switch
    }

    private void swapCities() {

        // Sets the shared debugMode flag that the field touch handlers reset.
        AppConfig.debugMode = true;
        // With this false, the next source selection reported by the adapter keeps the current
        // destination list instead of reloading it and losing the swapped destination.
        suppressSrcFetch = false;
        // تعویض کدهای شهر
        final String temp = srcCityCode;
        srcCityCode = destCityCode;
        destCityCode = temp;

        try {
            // Debug city codes
            Log.i("TabTrain", "replaceCities Src -----> " + srcCityCode);
            Log.i("TabTrain", "replaceCities Dest -----> " + destCityCode);
            // The list positions are looked up in each side's own code list. The visible text
            // comes from the "key_cities_full" preference keyed by code, not from the name lists.
            int indexCityA = allSrcCodes.indexOf(srcCityCode);
            int indexCityB = allDestCodes.indexOf(destCityCode);
            // تنظیم شهر مبدا و مقصد جدید
            srcCityView.setListSelection(indexCityA);
            srcCityView.setText(AppUtils.getStringPref(getContext(), "key_cities_full", srcCityCode));
            destCityView.setListSelection(indexCityB);
            destCityView.setText(AppUtils.getStringPref(getContext(), "key_cities_full", destCityCode));
            // ذخیره تعویض شهر‌های مبدا و مقصد در حافظه
            saveCities(srcCityCode, destCityCode);

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        srcCityView.dismissDropDown();
    }

    private CityAdapter.CitySelectListener createSrcSelectListener() {
        return new CityAdapter.CitySelectListener() {
            @Override
            public void onCitySelected(String code) {
                srcCityCode = code;
                // True is the normal case and reloads destinations for the new origin. False is
                // the one-time skip that follows swapCities.
                if (suppressSrcFetch) {
                    // اجازه fetch شهرهای مقصد
                    loadDestinationCities(srcCityCode);
                } else {
                    // بعد از تعویض شهرها، یک بار دریافت شهرهای مقصد رد می‌شود
                    suppressSrcFetch = true;
                }

                // Only the origin key is written here. The destination key keeps its stored value.
                saveCities(srcCityCode, "0");
                srcCityView.dismissDropDown();
                hideKeyboard();
            }
        };
    }

    private CityAdapter.CitySelectListener createDestSelectListener() {
        return new CityAdapter.CitySelectListener() {
            @Override
            public void onCitySelected(String code) {
                destCityCode = code;
                // Only the destination key is written, and nothing else is reloaded.
                saveCities("0", destCityCode);
                destCityView.dismissDropDown();
                hideKeyboard();
            }
        };
    }

    private CityAdapter.WrongCityInputListener createSrcInvalidListener() {
        return new CityAdapter.WrongCityInputListener() {
            @Override
            public void onWrongInput() {
                // Setting the code to null makes onClick reject a search until a valid origin is
                // chosen. The message is preset for that case.
                srcCityCode = null;
                snackbarMessage = R.string.invalid_src;
            }
        };
    }

    private CityAdapter.WrongCityInputListener createDestInvalidListener() {
        return new CityAdapter.WrongCityInputListener() {
            @Override
            public void onWrongInput() {
                // Same as the origin case: a null destination code blocks the search.
                destCityCode = null;
                snackbarMessage = R.string.invalid_dest;
            }
        };
    }

    private AutoCompleteTextView.OnDismissListener createDismissListener(ImageView arrow) {
        // Below API 17 this returns null. onCreateView calls it only on API 17 and later, so the
        // null is never installed.
        if (AppConfig.sdkVersion >= 17) {
            return new AutoCompleteTextView.OnDismissListener() {
                @Override
                public void onDismiss() {
                    arrow.startAnimation(animationHelper.getRotationTopToBottomAnimation());
                }
            };
        }
        return null;
    }

    private View.OnClickListener createMicClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppUtils.logFirebaseEvent(getContext(), "mic", "click", "clicked");

                // With RECORD_AUDIO granted, the voice dialog opens and reports back through
                // createVoiceListener.
                if (AppUtils.hasPermissions(getContext(), Manifest.permission.RECORD_AUDIO)) {
                    AppUtils.showVoiceDialog(fragmentManager, isStateSaved(), R.layout.fragment_voice_dialog_green,
                            createVoiceListener());
                } else {
                    // Without the permission, an explanation dialog is shown on the fragment's own
                    // manager. Its button requests the permission with request code 1.
                    if (getFragmentManager() != null && !isStateSaved()) {
                        SingleButtonDialog dlgAlert = SingleButtonDialog.newInstance(
                                getActivity().getString(R.string.request_audio_permission), getActivity().getString(R.string.persian_ok)
                        );
                        dlgAlert.setListener(createPermissionAction());
                        dlgAlert.show(getFragmentManager(), "request_permission_dialog");
                    }
                }
            }

            private ActionListener createPermissionAction() {
                return new ActionListener() {
                    @Override
                    public void onTriggered() {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                    }
                };
            }
        };
    }

    private ConfirmListener createVoiceListener() {
        return new ConfirmListener() {

            @Override
            public void onConfirm(boolean fullSet, String srcCode, String destCode, String weekDay, String day, String month, int year) {

                AppUtils.logFirebaseEvent(getContext(), "voice_search", "click", "clicked");

                // resumed is set to true so that the guard in openDateList and openDaysList lets
                // the navigation through.
                resumed = true;

                // ذخیره شهرها در حافظه
                srcCityCode = srcCode;
                destCityCode = destCode;
                // Both codes are stored and also copied into the fields used by the search button,
                // although the text fields are not updated.
                saveCities(srcCode, destCode);

                // fullSet selects the date list with the spoken date. Otherwise only the route is
                // known and the day list opens.
                if (fullSet) {
                    openDateList(srcCode, destCode, weekDay, day, month, year);
                } else {
                    openDaysList(srcCode, destCode);
                }
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with the first result granted opens the voice dialog. A denial does
        // nothing.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppUtils.showVoiceDialog(fragmentManager, isStateSaved(), R.layout.fragment_voice_dialog_green,
                    createVoiceListener());
        }
    }
}

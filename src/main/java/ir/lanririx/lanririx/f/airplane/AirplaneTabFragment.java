/*
 * Runs a flight search screen with two auto-complete city fields filled from get_city requests, a
 * date picker, a voice search dialog, and a two-column grid of route offers loaded from a ways
 * request. onCreateView builds the views, starts the source-city load, starts a destination-city
 * load for the saved home city, and then loads offers. Picking a source city reloads the
 * destination list for that city. The chosen codes are kept in srcCityCode and destCityCode and
 * written to the city_state_flight preferences, which preselect the cities on later loads.
 * Searches, offer taps and voice results open a date list or days list fragment in
 * container_root_flight, but only while resumed is true and isStateSaved() is false.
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

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import ir.lanririx.lanririx.adapter.FlightOfferAdapter;
import ir.lanririx.lanririx.app.DatePickerFragment;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;
import ir.lanririx.lanririx.customviews.widgets.RtlGridLayoutManager;
import ir.lanririx.lanririx.datelist.DateListAirplaneFragment;
import ir.lanririx.lanririx.flight.days.WarrantyDaysFragment;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the search, calendar, swap and all-sellers views. It
 * is also the DateSetListener that the date picker reports back to.
 */
public class AirplaneTabFragment extends Fragment implements View.OnClickListener, DatePickerFragment.DateSetListener {

    private Button searchButton, calendarButton;
    private ImageView replaceCitiesButton, micButton;
    private AnimationProvider animationFactory;
    /**
     * destCityNames is handed to the destination adapter. destCityLabels and destCityIds are
     * filled in the same loop, so label i and id i describe the same city, and the item-click
     * lookup depends on that pairing.
     */
    private List<String> destCityNames;
    private List<String> destCityLabels;
    /**
     * These are the source-side counterparts of the destination lists. srcCityNames feeds the
     * adapter, and homeCityLabels and homeCityIds stay index-aligned with each other.
     */
    private List<String> srcCityNames;
    private List<String> homeCityLabels;
    private List<String> destCityIds;
    private List<String> homeCityIds;
    /**
     * Home city code read from preferences in onCreateView. It is used there once to load
     * destinations before any source response has arrived.
     */
    private String savedHomeCity;

    private AutoCompleteTextView srcCityInput, destCityInput;
    private ImageView srcArrow, destArrow;
    private TextView dateText;
    private View rootView = null;
    private ProgressBarCircular srcProgress, destProgress;
    private CityAdapter srcAdapter, destAdapter;
    /**
     * Set by onDateSet and reset to null by a successful dated search, so a later search without a
     * new pick goes to the days list instead of the date list.
     */
    private Calendar selectedCalendar;
    /**
     * Resource id of the last city error message. The wrong-input listeners and the search click
     * both overwrite it.
     */
    private int errorMessageRes = R.string.main_snackbar;
    /**
     * Null means no valid city is chosen. Search and swap both refuse to proceed when either code
     * is null.
     */
    private String srcCityCode = null;
    private String destCityCode = null;
    /**
     * selectedDay, selectedMonth and selectedYear hold the picker's own arguments. day, month and
     * year are read back from the Calendar with a 1-based month and are used only to build
     * selectedDate.
     */
    private int selectedDay, selectedYear, selectedMonth, day, month, year;
    private SwipeRefreshLayout swipeRefresh;
    private ShimmerFrameLayout offersShimmer;
    private RecyclerView offersRecycler;
    private AppBarLayout appBar;
    private FlightOfferAdapter offersAdapter;
    private List<Offer> offers;
    private GridLayoutManager layoutManager;
    private TextView offersErrorText;
    /**
     * The picker's date label, which a dated search passes to openDateList as its weekDay
     * argument.
     */
    private String dateLabel;
    /**
     * Each flag is true only after a get_city response has set a code, either from the saved code
     * or from the first entry. A failed request sets it to false, and search and swap need both
     * flags to be true.
     */
    private boolean srcCitiesLoaded = false, destCitiesLoaded = false;
    /**
     * Midnight of the picked day, compared against getYesterday() when a search runs.
     */
    private Date selectedDate;
    private LinearLayout allSellersLayout, warrantyLayout;
    /**
     * Refreshed from preferences on every onResume, with THR and MHD as the defaults. Each city
     * response compares its ids against these codes to preselect a city.
     */
    private String savedSrcCode = "", savedDestCode = "";
    /**
     * fetchOnSrcChange is set to false by replaceCities so that the next source selection skips
     * one destination reload. resumed gates every dialog, snackbar and fragment transaction.
     */
    private boolean fetchOnSrcChange = true, resumed = false;
    private FragmentManager fragmentManager;
    /**
     * Swipe-to-refresh is enabled only while both of these values are 0, that is, the list is
     * scrolled to its first item and the app bar is fully expanded.
     */
    private int firstVisibleItem = 0;
    private int appBarOffset = 0;

    public static AirplaneTabFragment newInstance() {
        return new AirplaneTabFragment();
    }

    /**
     * Returns a listener that rotates the arrow back when the drop-down closes. Below API 17
     * (JELLY_BEAN_MR1) it returns null, and the callers only install it on API 17 and above.
     */
    private AutoCompleteTextView.OnDismissListener createDropDownDismissListener(final ImageView arrow) {
        if (AppConfig.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return new AutoCompleteTextView.OnDismissListener() {
                @Override
                public void onDismiss() {
                    arrow.startAnimation(animationFactory.getRotationTopToBottomAnimation());
                }
            };
        } else {
            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the code sent by createPermissionAction. The voice dialog opens
        // only if the first result is a grant; a denial does nothing.
        if (requestCode == 1 && (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            AppUtils.showVoiceDialog(fragmentManager, isStateSaved(), R.layout.fragment_voice_dialog_green, createVoiceResultListener());
        }
    }

    /**
     * Parses a yyyy/MM/dd string. SimpleDateFormat is lenient by default, so unpadded fields such
     * as 2024/5/9 parse without error and give midnight of that day.
     */
    private Date parseDate(String d2) {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        // Starts as the current moment, which is what the method returns if parsing throws.
        Date d3 = new Date();
        try {
            d3 = format1.parse(d2);
        } catch (ParseException e) {
            // The logged line number comes from the top frame of a new Throwable, which is the
            // line that creates it.
            Log.i("TabAirplane", "Error Line -----> "
                    + new Throwable()
                    .getStackTrace()[0]
                    .getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }
        return d3;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the preference reads so the open methods and snackbars are allowed again once
        // the fragment is visible.
        resumed = true;
        if(getActivity() != null) {
            // Read again on each resume so codes saved elsewhere, such as a voice search, apply to
            // the next city response. THR and MHD are the fallbacks when nothing has been saved.
            savedSrcCode = getActivity()
                    .getSharedPreferences("city_state_flight", Context.MODE_PRIVATE)
                    .getString("homeSpinner", "THR");
            savedDestCode = getActivity()
                    .getSharedPreferences("city_state_flight", Context.MODE_PRIVATE)
                    .getString("destSpinner", "MHD");
        }
        // Both listeners feed the shared appBarOffset and firstVisibleItem fields that decide
        // whether pull-to-refresh is allowed.
        appBar.addOnOffsetChangedListener(createOffsetChangedListener());
        offersRecycler.addOnScrollListener(createScrollListener());
    }

    @Override
    public void onStop() {
        super.onStop();
        // From now on, searches and date-picker requests show nothing and no fragment transactions
        // run until the next resume.
        resumed = false;
    }

    @Override
    public void onDateSet(int callerID, Calendar calendar, int day, int month, int year, String dateLable) {
        // Keeping the calendar makes the next search take the dated branch. It also lets the
        // picker reopen at this date.
        this.selectedCalendar = calendar;
        // The displayed text uses the picker's arguments, unpadded: year 1403, month 5 and day 9
        // show as "1403 / 5 / 9".
        String date = year + " / " + month + " / " + day;
        if (rootView != null) {
            dateText.setText(date);
        }
        // These values are padded to two digits later, when a search builds the date-list
        // arguments.
        selectedDay = day;
        selectedMonth = month;
        selectedYear = year;
        // Passed to openDateList as the weekDay argument.
        dateLabel = dateLable;

        // Build the date from the calendar fields (year / month(0 to 11) + 1 / day)
        this.day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
        this.month = selectedCalendar.get(Calendar.MONTH) + 1;
        this.year = selectedCalendar.get(Calendar.YEAR);

        // For example 2024, MONTH=4, day 9 builds "2024/5/9". That string is handed to parseDate
        // as-is.
        selectedDate = parseDate(this.year + "/" + this.month + "/" + this.day);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resumed = true;
        // Created here because the touch and dismiss listeners set up in onCreateView animate the
        // arrows with it.
        animationFactory = new AnimationProvider(getContext());
    }

    /**
     * Used by the destination CityAdapter. It stores the chosen code and saves only the
     * destination, since "0" keeps the saved source unchanged. It then closes the drop-down and
     * the keyboard.
     */
    private CityAdapter.CitySelectListener createDestSelectListener() {
        return new CityAdapter.CitySelectListener() {
            @Override
            public void onCitySelected(String selectedValue) {
                destCityCode = selectedValue;
                savePreferences("0", destCityCode);
                destCityInput.dismissDropDown();
                hideKeyboard();
            }
        };
    }

    private void loadDestCities(String src) {
        destCityInput.setEnabled(false);
        destCityInput.setText("");
        destCityCode = null;
        // A fresh list is assigned before the request, and the response handler below clears and
        // fills this same list.
        destCityNames = new ArrayList<>();

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(AppConfig.apiScheme).authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("get_city")
                .appendQueryParameter("from", src)
                .appendQueryParameter("types", "warranty")
                .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                .appendQueryParameter("token", AppUtils.getDeviceToken(getContext()))
                .build();

        Log.i("TabAirplane", "get_city Destination URL -----> " + builder.toString());

        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // If the fragment has lost its activity, the whole response is dropped,
                        // including re-enabling the field.
                        if (getActivity() != null) {
                            AppUtils.handleSessionExpired(getActivity(), response.toString());

                            Log.i("TabAirplane", "get_city Destination Response -----> " + response);

                            try {
                                destCityNames.clear();
                                destCityIds.clear();
                                destCityLabels.clear();
                                // A missing getCity key throws JSONException, which the outer
                                // catch handles by showing the city error dialog.
                                JSONArray countries = response.getJSONArray("getCity");
                                // Reset before the loop so the flag reflects only this response.
                                destCitiesLoaded = false;
                                for (int i = 0; i < countries.length(); i++) {
                                    JSONObject country = countries.getJSONObject(i);
                                    String id = country.getString("id");
                                    String city;
                                    try {
                                        // An entry without a city key falls back to name. If both
                                        // keys are missing, the fallback throws, the loop stops,
                                        // and the lists keep the entries already added.
                                        city = country.getString("city");
                                    } catch (JSONException e) {
                                        city = country.getString("name");
                                        e.printStackTrace();
                                    }
                                    destCityNames.add(city);
                                    destCityIds.add(id);
                                    destCityLabels.add(city);
                                    // The saved destination code is preselected. If several ids
                                    // matched, the last match would win.
                                    if (id.equals(savedDestCode)) {
                                        if (rootView != null) {
                                            destCityInput.setText(city);
                                        }

                                        destCityCode = id;
                                        destCitiesLoaded = true;
                                    }
                                }

                                // Falls back to the first entry when no id matched. For example,
                                // ids [A, B] with a saved code C give destCityCode A and the text
                                // of label 0.
                                if (!destCitiesLoaded && destCityLabels.size() > 0 && destCityIds.size() > 0) {
                                    if (rootView != null) {
                                        destCityInput.setText(destCityLabels.get(0));
                                    }
                                    Log.i("TabAirplane", "holeDestinationNames -----> " + String.valueOf(destCityLabels));
                                    destCityCode = destCityIds.get(0);
                                    destCitiesLoaded = true;
                                }

                            } catch (JSONException e) {
                                // The dialog is shown only when isStateSaved() is false, because
                                // showing a dialog after state is saved is not allowed.
                                if (!isStateSaved()){
                                    AppUtils.showCityError(fragmentManager, getActivity());
                                }
                                Log.i("TabAirplane", "Error Line -----> "
                                        + new Throwable()
                                        .getStackTrace()[0]
                                        .getLineNumber() + " -----> " + e);
                                e.printStackTrace();
                            }

                            // The adapter is rebuilt even after a parse error, so any entries
                            // parsed before the error are still offered.
                            if (getActivity() != null && rootView != null) {
                                destAdapter = new CityAdapter(getActivity(),
                                        android.R.layout.simple_list_item_1,
                                        R.id.textview, destCityNames,
                                        createDestSelectListener(),
                                        createDestWrongInputListener());
                                destCityInput.setAdapter(destAdapter);
                            }
                            // The progress bar is hidden and the field re-enabled whether parsing
                            // succeeded or failed.
                            destProgress.setVisibility(View.GONE);
                            destCityInput.setEnabled(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            // With the flag false, search and swap are refused until a later load
                            // succeeds.
                            destCitiesLoaded = false;
                            try {
                                if (rootView != null) {
                                    destCityInput.setText(R.string.main_city_name_error);
                                }
                            } catch (Resources.NotFoundException e){
                                if (!isStateSaved()){
                                    AppUtils.showCityError(fragmentManager, getActivity());
                                }
                                Log.i("TabAirplane", "Error Line -----> "
                                        + new Throwable()
                                        .getStackTrace()[0]
                                        .getLineNumber() + " -----> " + e);
                                e.printStackTrace();
                            }
                            destProgress.setVisibility(View.GONE);
                            destCityInput.setEnabled(true);
                        }
                    }
                });
        // 15-second timeout with one retry. The backoff multiplier of 0 keeps the retry's timeout
        // at 15 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 0f));
        AppController.getInstance().addRequest(jsonObjectRequest);
    }

    /**
     * Used by the source CityAdapter. A selection normally reloads destinations for the new
     * source. Right after a swap, fetchOnSrcChange is false, so this one reload is skipped and the
     * flag is set back to true.
     */
    private CityAdapter.CitySelectListener createSrcSelectListener() {
        return new CityAdapter.CitySelectListener() {
            @Override
            public void onCitySelected(String selectedValue) {
                srcCityCode = selectedValue;
                if (fetchOnSrcChange) {
                    loadDestCities(srcCityCode);
                } else {
                    fetchOnSrcChange = true;
                }
                // "0" leaves the saved destination unchanged, so only homeSpinner is updated.
                savePreferences(srcCityCode, "0");
                srcCityInput.dismissDropDown();
                hideKeyboard();
            }
        };
    }

    /**
     * Fetches the source list. It differs from loadDestCities in having no from parameter, taking
     * its token from TokenManager, and adding nowarranty=1 when AppUtils.isGooglePlayBuild() is
     * true.
     */
    private void loadSrcCities() {
        srcCityInput.setEnabled(false);
        srcCityInput.setText("");
        srcCityCode = null;
        TokenManager tokenManager = null;
        if (getActivity() != null) {
            tokenManager = new TokenManager(getActivity());
        }
        Uri.Builder uri = new Uri.Builder();
        if (tokenManager != null) {
            uri.scheme(AppConfig.apiScheme)
                    .authority(AppConfig.websiteHost)
                    .appendPath(getActivity().getString(R.string.api_language))
                    .appendPath(AppConfig.servicesPath)
                    .appendPath("get_city")
                    .appendQueryParameter("types", "warranty")
                    .appendQueryParameter("reseller_id",
                            getActivity().getString(R.string.reseller_id))
                    .appendQueryParameter("token", tokenManager.getToken());

            if (AppUtils.isGooglePlayBuild()) {
                uri.appendQueryParameter("nowarranty", "1");
            }
            // The URL is later read with uri.toString(), which builds it from the builder's
            // current parts.
            uri.build();
        }
        Log.i("TabAirplane", "get_city Home URL -----> " + uri.toString());
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                uri.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() != null) {
                            AppUtils.handleSessionExpired(getActivity(), response.toString());

                            Log.i("TabAirplane", "get_city Home Response -----> " + response.toString());
                            try {
                                srcCityNames.clear();
                                homeCityIds.clear();
                                homeCityLabels.clear();
                                JSONArray countries = response.getJSONArray("getCity");
                                // Reset here so the flag reflects only this response: the
                                // saved-code match or the first-entry fallback sets it to true.
                                srcCitiesLoaded = false;
                                for (int i = 0; i < countries.length(); i++) {
                                    JSONObject country = countries.getJSONObject(i);
                                    String city;
                                    String id = country.getString("id");
                                    try {
                                        city = country.getString("city");
                                    } catch (JSONException e) {
                                        city = country.getString("name");
                                        e.printStackTrace();
                                    }

                                    srcCityNames.add(city);
                                    homeCityIds.add(id);
                                    homeCityLabels.add(city);
                                    // Preselects the saved source code; if several ids matched,
                                    // the last match would win.
                                    if (id.equals(savedSrcCode)) {
                                        if (rootView != null) {
                                            srcCityInput.setText(city);
                                        }

                                        srcCityCode = id;
                                        srcCitiesLoaded = true;
                                    }
                                }


                                // If no id matched savedSrcCode, the first entry becomes the
                                // source, so a non-empty response always leaves a code set.
                                if (!srcCitiesLoaded && homeCityLabels.size() > 0 && homeCityIds.size() > 0) {
                                    if (rootView != null) {
                                        srcCityInput.setText(homeCityLabels.get(0));
                                    }
                                    srcCityCode = homeCityIds.get(0);
                                    srcCitiesLoaded = true;
                                }

                                // This adapter is built inside the try, so a parse error keeps
                                // whatever adapter was set before.
                                if (getActivity() != null && rootView != null) {
                                    srcAdapter = new CityAdapter(getActivity(),
                                            android.R.layout.simple_list_item_1,
                                            R.id.textview, srcCityNames,
                                            createSrcSelectListener(),
                                            createSrcWrongInputListener());
                                    srcCityInput.setAdapter(srcAdapter);
                                }
                            } catch (JSONException e) {
                                Log.i("TabAirplane", "Error Line -----> "
                                        + new Throwable()
                                        .getStackTrace()[0]
                                        .getLineNumber() + " -----> " + e);
                                e.printStackTrace();
                            }
                            srcProgress.setVisibility(View.GONE);
                            srcCityInput.setEnabled(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            srcCitiesLoaded = false;
                            try {
                                // The text swap is guarded again with isAdded(), and a missing
                                // resource is only logged.
                                if (rootView != null && isAdded()) {
                                    srcCityInput.setText(R.string.main_city_name_error);
                                }
                            } catch (Resources.NotFoundException e1) {
                                Log.i("TabAirplane", "Error Line -----> "
                                        + new Throwable()
                                        .getStackTrace()[0]
                                        .getLineNumber() + " -----> " + e1);
                                e1.printStackTrace();
                            }
                            srcProgress.setVisibility(View.GONE);
                            srcCityInput.setEnabled(true);
                            Log.i("TabAirplane", "Home onErrorResponse -----> " + error.toString());
                        }
                    }
                });
        // Same retry policy as the destination request: 15-second timeout, one retry, no backoff.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 0f));
        AppController.getInstance().addRequest(jsonObjectRequest);
    }

    /**
     * Returns this moment minus one day. Because a picked date parses to midnight, today always
     * passes the search check: at 10:00 on day D, yesterday is D-1 10:00, so D at 00:00 is after
     * it while D-1 at 00:00 is not.
     */
    private Date getYesterday() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    /**
     * Hides the soft keyboard using the focused view's window token. If nothing has focus, it does
     * nothing. Any exception is logged rather than thrown.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm;
            if (getActivity() != null) {
                imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    if (getActivity().getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
            }
        } catch (Exception e) {
            Log.i("TabAirplane", "Error Line -----> "
                    + new Throwable()
                    .getStackTrace()[0]
                    .getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater vi = null;
        int sdk = Build.VERSION.SDK_INT;

        // Called before the null check on getActivity() below, so this line assumes getActivity()
        // is non-null when the view is created.
        fragmentManager = getActivity().getSupportFragmentManager();

        resumed = true;
        // The lists are created before any request starts, because the response handlers clear
        // them and the item listeners read them.
        homeCityLabels = new ArrayList<>();
        srcCityNames = new ArrayList<>();
        destCityLabels = new ArrayList<>();
        destCityNames = new ArrayList<>();
        homeCityIds = new ArrayList<>();
        destCityIds = new ArrayList<>();

        if (getActivity() != null) {
            getActivity().setTitle(R.string.app_name);
            // The layout is inflated with the activity's system inflater rather than the inflater
            // parameter, and only when an activity is present.
            vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (vi != null) {
            rootView = vi.inflate(R.layout.fragment_tab_airplane, container, false);
        }

        if (rootView != null) {
            if (sdk >= 17) {
                // Forces left-to-right layout on API 17 and above.
                rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }

        offers = new ArrayList<>();
        // The adapter holds the offers list; loadOffers clears and refills that same list and then
        // notifies the adapter.
        offersAdapter = new FlightOfferAdapter(getActivity(), offers, createOfferClickListener());
        srcProgress = rootView.findViewById(R.id.progressbar_src);
        destProgress = rootView.findViewById(R.id.progressbar_dest);

        searchButton = rootView.findViewById(R.id.ft1_btn_search);
        calendarButton = rootView.findViewById(R.id.ft1_btn_cal);
        replaceCitiesButton = rootView.findViewById(R.id.iv_replace_cities);
        micButton = rootView.findViewById(R.id.iv_mic);
        searchButton.setOnClickListener(this);
        calendarButton.setOnClickListener(this);
        replaceCitiesButton.setOnClickListener(this);

        dateText = rootView.findViewById(R.id.view_header_cal_text);

        srcCityInput = rootView.findViewById(R.id.ac_srccity);
        destCityInput = rootView.findViewById(R.id.ac_destcity);

        srcArrow = rootView.findViewById(R.id.iv_arrow_down_src);
        destArrow = rootView.findViewById(R.id.iv_arrow_down_dest);
        swipeRefresh = rootView.findViewById(R.id.layout_swipe_to_refresh);
        appBar = rootView.findViewById(R.id.app_bar_layout);
        offersShimmer = rootView.findViewById(R.id.shimmer_offers);
        allSellersLayout = rootView.findViewById(R.id.layout_all_sellers);
        warrantyLayout = rootView.findViewById(R.id.layout_warranty);
        // The all-sellers and warranty layouts are clickable only when isGooglePlayBuild() returns
        // true; otherwise both are hidden.
        if (AppUtils.isGooglePlayBuild()) {
            allSellersLayout.setOnClickListener(this);
            warrantyLayout.setOnClickListener(this);
        } else {
            allSellersLayout.setVisibility(View.GONE);
            warrantyLayout.setVisibility(View.GONE);
        }

        micButton.setOnClickListener(createMicClickListener());
        swipeRefresh.setOnRefreshListener(createRefreshListener());

        // The source and destination loads run at the same time. The destination load uses the
        // saved home code, not the source response, so the two lists start out consistent only if
        // the saved code is in the source list.
        loadSrcCities();

        try {
            if (getActivity() != null) {
                savedHomeCity = getActivity()
                        .getSharedPreferences("city_state_flight", Context.MODE_PRIVATE)
                        .getString("homeSpinner", "THR");
            }
        } catch (Exception e) {
            Log.i("TabAirplane", "Error Line -----> "
                    + new Throwable()
                    .getStackTrace()[0]
                    .getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        // The preference default is THR, so this normally runs. An empty saved value skips the
        // initial destination load.
        if (savedHomeCity != null && !savedHomeCity.isEmpty()) {
            loadDestCities(savedHomeCity);
        }

        if (rootView != null) {
            srcCityInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Maps the clicked position to an id through the name, then the label
                        // index, then the id. For example, names and labels [X, Y] with ids [10,
                        // 20] turn position 1 into Y, index 1 and code 20. Duplicate names resolve
                        // to the first match.
                        if (position < srcCityNames.size() && homeCityLabels.size() == homeCityIds.size()) {
                            srcCityCode = homeCityIds.get(homeCityLabels.indexOf(srcCityNames.get(position)));
                            savePreferences(srcCityCode, "0");
                            // Saves the source and then reloads destinations for it, which clears
                            // the destination field and code until that response arrives.
                            loadDestCities(srcCityCode);
                        }
                    } catch (Exception e) {
                        Log.i("TabAirplane", "Error Line -----> "
                                + new Throwable()
                                .getStackTrace()[0]
                                .getLineNumber() + " -----> " + e);
                        Log.i("TabAirplane", "homeSpinner onItemSelected error -----> " + e);
                        e.printStackTrace();
                    }
                    try {
                        hideKeyboard();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            srcCityInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Clearing focus before showing the list makes every touch open the full
                    // drop-down. Returning false below lets normal touch handling continue.
                    srcCityInput.clearFocus();
                    srcCityInput.showDropDown();
                    AppConfig.debugMode = false;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        srcArrow.startAnimation(
                                animationFactory.getRotationBottomToTopAnimation());
                    }

                    return false;
                }
            });

            // Dismiss listeners exist only on API 17 and above, which is why the helper returns
            // null otherwise.
            if (sdk >= 17) {

                srcCityInput.setOnDismissListener(createDropDownDismissListener(srcArrow));
                destCityInput.setOnDismissListener(createDropDownDismissListener(destArrow));

            }

            destCityInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Same name-to-label-to-id lookup as the source field. No reload follows,
                        // because destinations depend only on the source.
                        if (position < destCityNames.size() && destCityIds.size() == destCityLabels.size()) {
                            destCityCode = destCityIds.get(destCityLabels.indexOf(destCityNames.get(position)));
                            savePreferences("0", destCityCode);
                        }
                    } catch (Exception e) {
                        Log.i("TabAirplane", "Error Line -----> "
                                + new Throwable()
                                .getStackTrace()[0]
                                .getLineNumber() + " -----> " + e);
                        Log.i("TabAirplane", "destSpinner onItemSelected error -----> " + e);
                        e.printStackTrace();
                    }
                    try {
                        hideKeyboard();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            destCityInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    destCityInput.clearFocus();
                    destCityInput.showDropDown();
                    AppConfig.debugMode = false;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        destArrow.startAnimation(
                                animationFactory.getRotationBottomToTopAnimation());
                    }

                    return false;
                }
            });
        }

        if (getActivity() != null && rootView != null) {
            offersRecycler = rootView.findViewById(R.id.ofc_card_recycler);
            offersErrorText = rootView.findViewById(R.id.ofc_card_err_text);
            // Two columns laid out vertically using the project's RTL grid manager. The scroll
            // listener reads the first fully visible item from this manager.
            layoutManager = new RtlGridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false);
            offersRecycler.setLayoutManager(layoutManager);
            offersRecycler.setAdapter(offersAdapter);
        }

        // Runs after offersRecycler is assigned, because showShimmer hides that view first.
        loadOffers();
        return rootView;
    }

    /**
     * If RECORD_AUDIO is already granted, a click opens the voice dialog. Otherwise an explanation
     * dialog is shown, and its button requests the permission; the answer arrives in
     * onRequestPermissionsResult.
     */
    private View.OnClickListener createMicClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logFirebaseEvent(getContext(),
                        "mic",
                        "click",
                        "clicked");

                if (AppUtils.hasPermissions(getContext(), Manifest.permission.RECORD_AUDIO)) {
                    AppUtils.showVoiceDialog(fragmentManager,
                            isStateSaved(),
                            R.layout.fragment_voice_dialog_green,
                            createVoiceResultListener());
                } else {
                    // The explanation dialog is skipped when there is no fragment manager or when
                    // state is already saved.
                    if (getFragmentManager() != null && !isStateSaved()) {
                        SingleButtonDialog dialog = SingleButtonDialog.newInstance(
                                getActivity().getString(R.string.request_audio_permission),
                                getActivity().getString(R.string.persian_ok));
                        dialog.setListener(createPermissionAction());

                        dialog.show(getFragmentManager(), "request_permission_dialog");
                    }
                }
            }

            // Permissions
            private ActionListener createPermissionAction() {
                return new ActionListener() {
                    @Override
                    public void onTriggered() {
                        // The request is made through the fragment with code 1, which is the code
                        // onRequestPermissionsResult checks for.
                        AirplaneTabFragment.this.requestPermissions(
                                new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                    }
                };
            }
        };
    }

    private ConfirmListener createVoiceResultListener() {
        return new ConfirmListener() {
            @Override
            public void onConfirm(boolean dateRecognized, String src, String dest,
                                  String weekDay,
                                  String day, String month,
                                  int year) {
                AppUtils.logFirebaseEvent(getContext(),
                        "voice_search",
                        "click",
                        "clicked");

                // Voice results overwrite both codes and save them together. A result with a
                // recognized date goes to the date list; otherwise the days list is shown.
                resumed = true;
                srcCityCode = src;
                destCityCode = dest;

                // Setting resumed to true just above lets the open calls below pass their resumed
                // check; isStateSaved() is still checked there.
                savePreferences(srcCityCode, destCityCode);

                if (dateRecognized) {
                    openDateList(src, dest, weekDay, day, month, year);
                } else {
                    openDaysList(src, dest);
                }
            }
        };
    }

    /**
     * Swaps the two codes, places the list selections and field texts, and saves both codes. The
     * destination list is not reloaded for the new source.
     */
    private void replaceCities() {
        AppConfig.debugMode = true;
        // Setting this flag makes the next source selection skip its destination reload once.
        fetchOnSrcChange = false;
        String tempCodeSrc = srcCityCode;
        srcCityCode = destCityCode;
        destCityCode = tempCodeSrc;
        try {
            Log.i("TabAirplane", "replaceCities Src -----> " + srcCityCode);
            Log.i("TabAirplane", "replaceCities Dest -----> " + destCityCode);
            // The new source is looked up in the source ids and the new destination in the
            // destination ids. indexOf returns -1 for a code missing from its list.
            int srcCityId = homeCityIds.indexOf(srcCityCode);
            int destCityId = destCityIds.indexOf(destCityCode);
            srcCityInput.setListSelection(srcCityId);
            // Field texts come from the key_cities_full preference lookup for each code, not from
            // the label lists.
            srcCityInput.setText(AppUtils.getStringPref(getContext(), "key_cities_full", srcCityCode));
            destCityInput.setListSelection(destCityId);
            destCityInput.setText(AppUtils.getStringPref(getContext(), "key_cities_full", destCityCode));
            // Both codes are written together, since neither is "0".
            savePreferences(srcCityCode, destCityCode);
        } catch (Exception e) {
            // Any exception is only printed, so the drop-down below is still dismissed.
            e.printStackTrace();
        }
        srcCityInput.dismissDropDown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so no transaction or snackbar is attempted after destruction.
        resumed = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The keyboard is hidden for every click before the switch decides what to do.
        hideKeyboard();
        Log.i("TabAirplane", "Search -----> " + srcCityCode + " to " + destCityCode);
        switch (id) {
            case R.id.ft1_btn_search: {
                // The field text must equal AppUtils.getCityAbbreviation for the current code, so
                // text edited by hand after a selection fails this check.
                boolean srcChecked = srcCityInput.getText()
                        .toString()
                        .equals(AppUtils.getCityAbbreviation(getContext(), srcCityCode));
                boolean destChecked = destCityInput.getText().toString().equals(AppUtils.getCityAbbreviation(getContext(), destCityCode));
                // A search needs both lists loaded, both codes set, two different cities, and both
                // texts matching their codes.
                if (srcCitiesLoaded && destCitiesLoaded && srcCityCode != null && destCityCode != null
                        && !srcCityCode.equals(destCityCode) && srcChecked && destChecked) {
                    AppUtils.logFirebaseEvent(getContext(),
                            "normal_search",
                            "click",
                            "clicked");
                    // A picked date leads to the date list; without one, the days list for the
                    // route is shown.
                    if (selectedCalendar != null) {
                        // Only dates after this moment minus one day pass, so today and later
                        // dates are accepted and earlier ones get the past_date message.
                        if (getYesterday().before(selectedDate)) {
                            openDateList(srcCityCode, destCityCode, dateLabel,
                                    AppUtils.padTwoDigits(selectedDay), AppUtils.padTwoDigits(selectedMonth), selectedYear);
                            // Cleared after use so the next search without a new pick goes to the
                            // days list.
                            selectedCalendar = null;
                        } else {
                            if (resumed) {
                                Snackbar.make(v, getActivity().getString(R.string.past_date),
                                        Snackbar.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        openDaysList(srcCityCode, destCityCode);
                    }
                } else {
                    if (resumed) {
                        // Any failure other than a bad source text reports the destination. For
                        // example, the same city in both fields with matching texts shows
                        // invalid_dest.
                        if (!srcChecked) {
                            errorMessageRes = R.string.invalid_src;
                        } else {
                            errorMessageRes = R.string.invalid_dest;
                        }
                        // If the snackbar cannot be made for this view, a Toast shows the same
                        // message instead.
                        try {
                            Snackbar.make(v, getActivity().getString(errorMessageRes),
                                    Snackbar.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Toast toast = Toast.makeText(getContext(),
                                    getActivity().getString(errorMessageRes), Toast.LENGTH_LONG);
                            toast.show();
                            e.printStackTrace();
                        }
                    }
                }
            }
            break;
            case R.id.ft1_btn_cal: {
                Typeface tfHelvetica;
                if (getActivity() != null) {
                    // Uses the project font when attached; otherwise the default typeface.
                    tfHelvetica = ResourcesCompat.getFont(getContext(), R.font.iransans_mobile_medium);
                } else {
                    tfHelvetica = Typeface.DEFAULT;
                }
                DatePickerFragment datePicker = DatePickerFragment.newInstanceWithFlag(this, false);
                // The picker opens at the last picked date, or at today when nothing has been
                // picked.
                if (selectedCalendar != null) {
                    datePicker.setDate(selectedCalendar);
                } else {
                    datePicker.setDate(Calendar.getInstance());
                }

                datePicker.setTypeface(tfHelvetica);
                // A dialog is only shown while resumed and when isStateSaved() is false; otherwise
                // a Toast appears.
                if (resumed && !isStateSaved()) {
                    datePicker.show(fragmentManager, "tag");
                } else {
                    Toast.makeText(getContext(),
                            getActivity().getString(R.string.error_show_basket_dialog),
                            Toast.LENGTH_LONG).show();
                }
            }
            break;
            case R.id.iv_replace_cities:
                // The swap is silently ignored until both city lists have loaded.
                if (srcCitiesLoaded && destCitiesLoaded) {
                    if (srcCityCode == null) {
                        Snackbar.make(v, getActivity().getString(R.string.invalid_src),
                                Snackbar.LENGTH_LONG).show();
                    } else if (destCityCode == null) {
                        Snackbar.make(v, getActivity().getString(R.string.invalid_dest),
                                Snackbar.LENGTH_LONG).show();
                    } else {
                        replaceCities();
                        replaceCitiesButton.startAnimation(
                                animationFactory.getRotationOneTimeAnimation());
                    }
                }
                break;

            case R.id.layout_all_sellers:
                // The all-sellers layout opens the all-sellers screen. Its case then runs into
                // default, which only breaks.
                openAllSellers();
            default:
                break;
        }
    }

    /**
     * An offer tap opens the days list for that offer's origin and destination. It skips holders
     * with no position or a position beyond the current offers list, which can happen while the
     * list is being rebuilt.
     */
    private FlightOfferAdapter.FlightOfferListener createOfferClickListener() {
        return new FlightOfferAdapter.FlightOfferListener() {
            @Override
            public void onItemClick(FlightOfferAdapter.FlightOfferHolder holder) {
                if (holder != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                        && holder.getAdapterPosition() < offers.size()) {
                    AppUtils.logFirebaseEvent(getContext(),
                            "normal_search",
                            "click",
                            "clicked");
                    openDaysList(offers.get(holder.getAdapterPosition()).getOrigin(),
                            offers.get(holder.getAdapterPosition()).getDestination());
                }
            }
        };
    }

    private void loadOffers() {
        showShimmer(offersShimmer, offersRecycler);
        Uri.Builder builder = new Uri.Builder();
        builder
                .scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("ways")
                .appendQueryParameter("types", "warranty")
                .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                .appendQueryParameter("token", AppUtils.getDeviceToken(getContext()))
                .build();

        final String url = builder.toString();
        Log.i("TabAirplane", "ways URL -----> " + url);

        // Both listeners post their work to the main looper, so views are touched on the main
        // thread whichever thread delivers the callback.
        final Handler handler = new Handler(Looper.getMainLooper());
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    Log.i("TabAirplane", "ways Response -----> " + response.toString());

                                    AppUtils.handleSessionExpired(getActivity(), response.toString());

                                    hideShimmer(offersShimmer, offersRecycler);
                                    // Old offers are removed and the adapter notified before
                                    // parsing, so a failed parse leaves an empty grid rather than
                                    // stale cards.
                                    offers.clear();
                                    offersAdapter.notifyDataSetChanged();
                                    try {
                                        // The response is an object keyed by source code. Each
                                        // value is an object keyed by destination code whose entry
                                        // carries a price. For example,
                                        // {"A":{"B":{"price":"100"}}} yields one offer from A to
                                        // B.
                                        for (int i = 0; i < response.length(); i++) {

                                            String src = response.names().getString(i);
                                            JSONObject destinations = response.getJSONObject(src);

                                            for (int j = 0; j < destinations.length(); j++) {
                                                String dest = destinations.names().get(j).toString();
                                                JSONObject infoObj = destinations.getJSONObject(dest);

                                                String imageSource = "";
                                                if (getActivity() != null) {
                                                    // The image URL is the static host's Cities path,
                                                    // followed by the R.string.url text, the destination
                                                    // code and .jpg.
                                                    imageSource = AppConfig.apiScheme + "://" + AppConfig.staticHost + "/Cities/";
                                                    imageSource += getActivity().getString(R.string.url) + dest + ".jpg";
                                                    // Offers are added only while attached, because the
                                                    // image path and the price label both come from
                                                    // activity resources.
                                                    offers.add(new Offer(src, dest, infoObj.getString("price"), imageSource, getActivity().getString(R.string.tab1_toman)));
                                                }
                                            }
                                        }
                                        // A single notify after the loop redraws the grid with
                                        // every parsed offer.
                                        offersAdapter.notifyDataSetChanged();
                                    } catch (IndexOutOfBoundsException e) {
                                        Log.i("TabAirplane", "Error Line -----> "
                                                + new Throwable()
                                                .getStackTrace()[0]
                                                .getLineNumber() + " -----> " + e);
                                        Log.i("TabAirplane", "IndexOutOfBoundsException -----> " + e);
                                    } catch (JSONException e) {
                                        Log.i("TabAirplane", "Error Line -----> "
                                                + new Throwable()
                                                .getStackTrace()[0]
                                                .getLineNumber() + " -----> " + e);
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On error the grid is shown without cards, and the text tells a
                                // server failure (register_error) apart from no connectivity
                                // (internet_connectivity).
                                if (isAdded()) {
                                    Log.i("TabAirplane", "loadOffers onErrorResponse -----> " + String.valueOf(error));
                                    hideShimmer(offersShimmer, offersRecycler);
                                    offersErrorText.setVisibility(View.VISIBLE);
                                    try {
                                        if (getActivity() != null) {
                                            Log.i("TabAirplane", "INTERNET CONNECTIVITY -----> "
                                                    + NetworkUtils.isConnected(getActivity()));
                                            if (NetworkUtils.isConnected(getActivity())) {
                                                offersErrorText.setText(R.string.register_error);
                                            } else {
                                                offersErrorText.setText(R.string.internet_connectivity);
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.i("TabAirplane", "Error Line -----> "
                                                + new Throwable()
                                                .getStackTrace()[0]
                                                .getLineNumber() + " -----> " + e);
                                        Log.i("TabAirplane", "Ways catch (Exception e) -----> " + e);
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                });
        // 15-second timeout, one retry, and no backoff multiplier, so the retry keeps the same
        // 15-second timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 0f));
        // Unlike the city requests, this one is queued with the tag JSON_OBJ.
        AppController.getInstance().addRequestWithTag(jsonObjectRequest, "JSON_OBJ");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the shimmer animation while the screen is not visible.
        offersShimmer.stopShimmer();
        // From here on, transactions and snackbars are blocked until the next resume.
        resumed = false;
        appBar.removeOnOffsetChangedListener(createOffsetChangedListener());
    }

    /**
     * INVISIBLE keeps the grid's layout space while the placeholder is shown over it.
     */
    private void showShimmer(ShimmerFrameLayout shimmer, View target) {
        target.setVisibility(View.INVISIBLE);
        shimmer.setVisibility(View.VISIBLE);
        shimmer.startShimmer();
    }

    private void hideShimmer(ShimmerFrameLayout shimmer, View target) {
        target.setVisibility(View.VISIBLE);
        shimmer.setVisibility(View.INVISIBLE);
        shimmer.stopShimmer();
    }

    /**
     * Pull-to-refresh clears the spinner at once, starts a new TabActivity and finishes the
     * current one, so the whole screen is rebuilt instead of reloading in place.
     */
    private SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(false);
                if (getActivity() != null) {
                    AirplaneTabFragment.this.startActivity(
                            new Intent(getActivity(), TabActivity.class));
                    getActivity().finish();
                }
            }
        };
    }

    /**
     * "0" is a sentinel that leaves that key unchanged; for example, savePreferences("0", "B")
     * updates only destSpinner. Neither argument may be null, because equals is called on each.
     * apply() writes to disk in the background.
     */
    private void savePreferences(String src, String dest) {
        if (getActivity() != null) {
            SharedPreferences editorCity = getActivity().getSharedPreferences("city_state_flight",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor homeCitySpinnerEditor = editorCity.edit();
            if (!src.equals("0")) {
                homeCitySpinnerEditor.putString("homeSpinner", src);
            }
            if (!dest.equals("0")) {
                homeCitySpinnerEditor.putString("destSpinner", dest);
            }

            homeCitySpinnerEditor.apply();
        }
    }

    private void openDateList(String src, String dest,
                              String weekDay, String day, String month, int year) {
        // The last string passed is built as year-month-day, for example 1403-05-09.
        Fragment dateList = DateListAirplaneFragment.newInstance(
                src, dest, weekDay, day, month, year,
                year + "-" + month + "-" + day, true);
        // Transactions run only while resumed and when isStateSaved() is false. Otherwise the call
        // does nothing.
        if (resumed && !isStateSaved()) {
            // The tag and back-stack name are the same, and pressing back returns to this screen.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_root_flight, dateList, "DateListAirplane");
            fragmentTransaction.addToBackStack("DateListAirplane");
            fragmentTransaction.commit();
        }
    }

    private void openDaysList(String src, String dest) {
        // Same as openDateList but without a date, and under the DaysListAirplane tag.
        Fragment dateList = WarrantyDaysFragment.newInstance(src, dest);
        if (resumed && !isStateSaved()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_root_flight, dateList, "DaysListAirplane");
            fragmentTransaction.addToBackStack("DaysListAirplane");
            fragmentTransaction.commit();
        }
    }

    private void openAllSellers() {
        // Replaces this screen without adding to the back stack. TabActivity.allTabsMode is set
        // only when the transaction is actually committed.
        if (resumed && !isStateSaved()) {
            Fragment allTabFragment = AllTabFragment.newInstance();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_root_flight, allTabFragment, "TabAll");
            fragmentTransaction.commit();
            TabActivity.allTabsMode = true;
        }
    }

    /**
     * Called by the source adapter on input it rejects. Clearing the code makes search and swap
     * refuse, and the source message becomes the pending error.
     */
    private CityAdapter.WrongCityInputListener createSrcWrongInputListener() {
        return new CityAdapter.WrongCityInputListener() {
            @Override
            public void onWrongInput() {
                Log.i("TabAirplane", "onWrongInputListener src -----> Called");
                srcCityCode = null;
                errorMessageRes = R.string.invalid_src;
            }
        };
    }

    /**
     * Called by the destination adapter on input it rejects. It clears the code and makes the
     * destination message the pending error.
     */
    private CityAdapter.WrongCityInputListener createDestWrongInputListener() {
        return new CityAdapter.WrongCityInputListener() {
            @Override
            public void onWrongInput() {
                Log.i("TabAirplane", "onWrongInputListener dest -----> Called");
                destCityCode = null;
                errorMessageRes = R.string.invalid_dest;
            }
        };
    }

    private AppBarLayout.OnOffsetChangedListener createOffsetChangedListener() {
        return new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                appBarOffset = verticalOffset;
                // A collapsed bar, such as an offset of -40, disables refresh so a downward drag
                // scrolls the bar instead of triggering a refresh.
                swipeRefresh.setEnabled(appBarOffset == 0 && firstVisibleItem == 0);
            }
        };
    }

    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Updated only when the scroll state changes. The manager returns -1 when no item
                // is fully visible, which keeps refresh disabled.
                firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                swipeRefresh.setEnabled(appBarOffset == 0 && firstVisibleItem == 0);
            }
        };
    }
}

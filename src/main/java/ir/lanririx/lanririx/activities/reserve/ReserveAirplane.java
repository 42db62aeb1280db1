/*
 * Runs one flight booking screen from the first seat hold to the issued ticket. On start it asks
 * the server to open a reservation (step 1), then loads its price and capacity. The user builds a
 * passenger list, which is posted with the contact details (step 2), and a captcha may be asked
 * for before the payment terms are fetched and the reservation is confirmed. Each stage is a
 * Volley request whose callback starts the next, so reserveId, memberId, captchaText, totalPrice
 * and sufficientCredit are written by one callback and read by a later one. A countdown timer
 * bounds the session; it is paused around each blocking request and restarted from the saved
 * remainder. The lifecycle-kept isActive flag gates the message and loading dialogs, and a bank
 * payment returns through onActivityResult to confirmReserve.
 */
package ir.lanririx.lanririx.activities.reserve;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.bank.BankActivity;
import ir.lanririx.lanririx.adapter.AirplaneSuggestionAdapter;
import ir.lanririx.lanririx.adapter.PassengerAdapter;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;
import ir.lanririx.lanririx.customviews.widgets.RtlLinearLayoutManager;
import ir.lanririx.lanririx.customviews.widgets.WrapContentLinearLayoutManager;
import ir.lanririx.lanririx.dialogs.ReserveAirplaneDialog;
import ir.lanririx.lanririx.dialogs.ReserveDialog;
import ir.lanririx.lanririx.dialogs.SeatSelectionDialog;
import ir.lanririx.lanririx.dialogs.SingleButtonDialog;
import ir.lanririx.lanririx.passenger.PassengerAirplaneFragment;
import ir.lanririx.lanririx.helper.ActionListener;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.helper.IndexChangeListener;
import ir.lanririx.lanririx.helper.ItemClickListener;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.Traveler;
import ir.lanririx.lanririx.model.status.DoorState;
import ir.lanririx.lanririx.model.status.MessageType;
import ir.lanririx.lanririx.session.SessionManager;
import ir.lanririx.lanririx.decoration.ScreenSpacingDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every piece of one reservation attempt in instance fields, so a new activity instance
 * always starts over from step 1 with an empty passenger list and a fresh ten-minute timer.
 */
public class ReserveAirplane extends AppCompatActivity {

    private final String TAG = "ReserveAirplane";
    /**
     * Name ids returned by step 1 under nameFa and nameEn; they are only handed on to
     * PassengerAirplaneFragment when a passenger is added, edited or taken from a suggestion.
     */
    private int nameFaId, nameEnId;
    /**
     * Whole-number form of credit, parsed in requestPayment. It stays 0 while credit keeps its
     * default "0", which holds unless fetchProfile(1) ran, so a guest always takes the bank branch
     * that sends reserve_id.
     */
    private int creditAmount;
    /**
     * Flow flags shared by the callbacks: isInfoDone becomes true once reserve_info succeeds,
     * hasPassenger once the first passenger is added, isMobileValid after each validateMobile run,
     * needCaptcha when step 2 returns a non-blank captcha, and isActive follows the lifecycle.
     * canModifyPassengers is cleared by requestStep2 and set again by unlockPassengers or
     * setPassengerVisibility.
     */
    private boolean canModifyPassengers = true, isActive, hasPassenger, isMobileValid, isInfoDone, hasDuplicateNationalCode, hasInvalidEmail, isLoggedIn, domestic, needCaptcha, isFirstPassenger = true, vpnDialogShown;
    /**
     * departureTimestamp comes from the ts extra and feeds both the header date and step 1;
     * remainingMillis is refreshed on every timer tick; savedTimerMillis holds the remainder
     * captured just before a blocking request so the timer can resume from it afterwards.
     */
    private long departureTimestamp, remainingMillis, savedTimerMillis;
    private ReserveDialog loadingDialog;
    /**
     * reserveId stays empty until step 1 succeeds and then goes into every later URL. capacity
     * stays null until reserve_info answers, and the add-passenger checks read null as 0. credit
     * keeps "0" unless the profile call made for payment overwrites it. contactType and
     * contactValue are set by validateMobile.
     */
    private String fromCity, toCity, serverId, classCode, time, flightNumber, airlineName, flightType, reserveId = "", capacity = null, captchaText = null, airlineIconName, memberId = "", contactType = "mobile", credit = "0", contactValue, newTime = null;
    /**
     * sufficientCredit holds the server's 0 ("credit is not enough") or 1 ("credit is sufficient")
     * from reserve_payment. totalPrice takes totalPrice or newTotalPrice from the same response
     * and keeps its earlier value, initially 0, when neither key is present.
     */
    private int sufficientCredit = 0, totalPrice;
    /**
     * Replaced by each startCountdown call. It must be non-null before any cancel call, which
     * onCreate ensures by starting it before anything can cancel it.
     */
    private CountDownTimer expiryTimer;
    private TextView timerView, tomanTextView, iranPayTextView, yearView, monthNameView, dayNumberView, headerFlightNumberView, headerTimeView, dayNameView, headerAirlineView, headerPriceView, headerCapacityView, headerCityFromView, headerCityToView, mobileTitleView, foreignSimView, guideTextView, addPassengerView;
    private EditText emailEditText, phoneEditText, captchaEditText;
    private Button reserveButton, iranPayButton, confirmCaptchaButton, selectSeatButton;
    private ImageView airlineLogoView, captchaImageView;
    private RecyclerView reserveRecyclerView, suggestionRecyclerView;
    private LinearLayout suggestionLayout;
    private ConstraintLayout captchaLayout, mobileLayout, emailLayout;
    private ProgressBarCircular priceProgressBar, capacityProgressBar;
    private ScrollView scrollView;
    private PassengerAdapter passengerAdapter;
    /**
     * passengers is the list the PassengerAdapter shows and step 2 posts, in that order.
     * suggestedPassengers only grows: each showPassengerSuggestions call appends to it.
     */
    private List<Traveler> passengers, suggestedPassengers = new ArrayList<>();
    /**
     * Form field names for each passenger, in the same order as the values array built in
     * buildRequestParams. The two arrays must stay aligned index by index, or values are sent
     * under the wrong keys.
     */
    private static final String[] passengerFieldKeys = {
            "nationality", "gender", "age", "birthday", "fname", "lname",
            "latinfname", "latinlname", "nationalcode",
            "passportnumber", "passportexpdate", "passportplaceissue"
    };

    /**
     * Builds the bracketed form key the server reads; for example index 2 and field fname give
     * data[Passenger][2][fname].
     */
    private String passengerFieldKey(int index, String field) {
        return "data[Passenger][" + index + "][" + field + "]";
    }

    /**
     * Collects the step 2 POST body. Volley calls it through getParams when it builds the request
     * body, so it reads the passenger list and contact fields as they are at that moment. Contact
     * keys depend on login and SIM state: a member sends email and member_id, the foreign-SIM case
     * (isSimReady true, isInInran false) sends one key named by contactType, and anyone else sends
     * both email and mobile. contactValue is only set by validateMobile, which the reserve button
     * runs before step 2.
     */
    private Map<String, String> buildRequestParams() {
        Map<String, String> params = new HashMap<>();
        String genderValue, ageValue, birthdayValue, nationality;
        String[] values;
        // Empty when step 1 never succeeded; the reserve button cannot reach step 2 in that state,
        // because it requires isInfoDone.
        params.put("data[Reservation][id]", reserveId);
        if (isLoggedIn) {
            params.put("data[Reservation][email]", emailEditText.getText().toString());
            params.put("member_id", memberId);
        } else {
            if (AppUtils.isSimReady(this) &&
                    !AppUtils.isInIran(this)) {
                params.put("data[Reservation][" + contactType + "]", contactValue);
            } else {
                params.put("data[Reservation][email]", emailEditText.getText().toString());
                params.put("data[Reservation][mobile]", contactValue);
            }
        }

        // Passenger numbering in the keys starts at 1, so the first list entry becomes
        // data[Passenger][1][...] and the third becomes data[Passenger][3][...].
        for (int i = 0; i < passengers.size(); i++) {
            // Any gender other than MALE is sent as "2". Any passenger type other than ADULT or
            // CHILD is sent as inf.
            genderValue = passengers.get(i).getGender() == Traveler.Gender.MALE ? "1" : "2";
            ageValue = passengers.get(i).getPassengerType() == Traveler.PassengerType.ADULT ? "adl" :
                    passengers.get(i).getPassengerType() == Traveler.PassengerType.CHILD ? "chd" : "inf";
            // Adults send an empty birthday. For children and infants getBirthday must hold a
            // numeric timestamp, since Long.parseLong throws NumberFormatException on anything
            // else, and that exception is not caught here.
            birthdayValue = ageValue.contentEquals("adl") ? "" :
                    AppUtils.formatTimestamp(Long.parseLong(passengers.get(i).getBirthday()), false);
            String firstname = passengers.get(i).getFirstName();
            String lastname = passengers.get(i).getLastName();
            String latinFirstName = passengers.get(i).getLatinFirstName();
            String latinLastName = passengers.get(i).getLatinLastName();
            String nationalCode = passengers.get(i).getNationalCode();
            // The nationality index selects one entry of R.array.country_abbreviations, so the
            // abbreviation sent depends on the order of that resource array.
            nationality = getCountryAbbreviation(passengers.get(i).getNationality());
            values = new String[]{nationality, genderValue, ageValue, birthdayValue, firstname, lastname, latinFirstName, latinLastName, nationalCode,
                    passengers.get(i).getPassportNumber(), passengers.get(i).getPassportExpDate(), nationality};
            for (int k = 0; k < passengerFieldKeys.length; k++) {
                params.put(passengerFieldKey(i + 1, passengerFieldKeys[k]), values[k]);
            }
        }
        Log.i(TAG, "KeyValues -----> " + params);
        return params;
    }

    /**
     * Plain array lookup: an index outside the resource array throws
     * ArrayIndexOutOfBoundsException instead of returning a default.
     */
    private String getCountryAbbreviation(int country) {
        String[] abbreviations = getResources().getStringArray(R.array.country_abbreviations);
        return abbreviations[country];
    }

    /**
     * The step 2 URL carries only the reseller id and the device token. The reservation id and the
     * passengers travel in the POST body from buildRequestParams.
     */
    private String buildStep2Url() {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("reserve_step2")
                .appendQueryParameter("reseller_id", getString(R.string.reseller_id))
                .appendQueryParameter("token", AppUtils.getDeviceToken(getApplicationContext()))
                .build();
        // Only the path is logged, so the query parameters, the token included, do not appear in
        // this log line.
        Log.i(TAG, "Step2 Url: " + reserveId + " -----> " + uriBuilder.build().getPath());
        return uriBuilder.toString();
    }

    /**
     * Every query value comes from fields that onCreate fills from the intent extras, so this can
     * only run after they are read. Uri.Builder percent-encodes each value, including the
     * free-text description made from device maker, model, Android release and app version name.
     */
    private String buildStep1Url() {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("reserve_step1")
                .appendQueryParameter("fromcity", fromCity)
                .appendQueryParameter("tocity", toCity)
                .appendQueryParameter("server_id", serverId)
                .appendQueryParameter("ts", String.valueOf(departureTimestamp))
                .appendQueryParameter("type", flightType)
                .appendQueryParameter("flight", flightNumber)
                .appendQueryParameter("classCode", classCode)
                .appendQueryParameter("description", AppUtils.getDeviceCompany() + " " + AppUtils.getDeviceModel() + " - " + Build.VERSION.RELEASE + " - " + getString(R.string.version_name))
                .appendQueryParameter("reseller_id", getString(R.string.reseller_id))
                .appendQueryParameter("token", AppUtils.getDeviceToken(getApplicationContext()))
                .build();
        Log.i(TAG, "Step1 Url -----> " + uriBuilder.build().getPath());
        return uriBuilder.toString();
    }

    /**
     * Asks for the price, capacity and any changed departure time of the held reservation. The URL
     * is only meaningful once step 1 has set reserveId.
     */
    private String buildReserveInfoUrl() {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("reserve_info")
                .appendQueryParameter("id", reserveId)
                .appendQueryParameter("reseller_id", getString(R.string.reseller_id))
                .appendQueryParameter("token", AppUtils.getDeviceToken(getApplicationContext()))
                .build();
        Log.i(TAG, "Info Url: " + reserveId + " -----> " + uriBuilder.build().getPath());
        return uriBuilder.toString();
    }

    /**
     * payment is always sent as 0 here. The captcha key is added only for a non-null captcha, so
     * the no-captcha call leaves the key out entirely rather than sending it empty; the token is
     * appended last either way.
     */
    private String buildPaymentUrl(String captcha) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("reserve_payment")
                .appendQueryParameter("id", reserveId)
                .appendQueryParameter("payment", "0")
                .appendQueryParameter("reseller_id", getString(R.string.reseller_id))
                .appendQueryParameter("member_id", memberId);
        if (captcha != null) {
            uriBuilder.appendQueryParameter("captcha", captcha);
        }
        uriBuilder.appendQueryParameter("token", AppUtils.getDeviceToken(getApplicationContext()))
                .build();
        Log.i(TAG, "Payment Url: " + reserveId + " -----> " + uriBuilder.build().getPath());
        return uriBuilder.toString();
    }

    /**
     * Opens the reservation on the server. On success it stores reserveId, queues fetchReserveInfo
     * with it, records domestic and the name ids, enables adding passengers and loads suggestions:
     * from the server for a member, otherwise from the cached JSON in preferences. When state is
     * false, only the session expired and ticket removed messages produce a dialog; any other
     * message shows nothing.
     */
    private void requestStep1() {
        AppUtils.logFirebaseEvent(getApplicationContext(), "reserve_step1_called_flight", "flight", "called");
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, buildStep1Url(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.handleSessionExpired(ReserveAirplane.this, response.toString());
                Log.i(TAG, "STEP1 RESPONSE -----> " + response);
                try {
                    boolean result = response.getBoolean("state");
                    String message = response.getString("message");
                    if (result) {
                        // reserveId must be assigned before fetchReserveInfo, whose URL reads it.
                        // The fields after it are set once the info request is already queued;
                        // that works because Volley delivers responses on the main thread, so the
                        // info callback cannot run before this one returns.
                        reserveId = response.getString("result");
                        fetchReserveInfo();
                        domestic = response.getBoolean("domestic");
                        nameFaId = response.getInt("nameFa");
                        nameEnId = response.getInt("nameEn");
                        // Adding stays disabled from onCreate until this point, so no passenger
                        // can be entered before a reservation id exists.
                        addPassengerView.setEnabled(true);
                        if (isLoggedIn) {
                            ApiRequests.getPassengerSuggestions(memberId, ReserveAirplane.this, createSuggestionListener());
                        } else {
                            try {
                                // A guest gets the suggestion response cached in preferences. A
                                // null value skips suggestions entirely, and malformed JSON is
                                // only printed.
                                String suggestionJson = AppUtils.getStringPref(getApplicationContext(), "passenger_suggestion", "passenger_suggestion_response");
                                if (suggestionJson != null) {
                                    JSONObject suggestionResponse = new JSONObject(suggestionJson);
                                    showPassengerSuggestions(suggestionResponse.getJSONArray("passengers"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (message.contentEquals("session expired")) {
                            showMessageDialog("", "", MessageType.MESSAGE_SESSION_EXPIRED);
                        } else if (message.contentEquals("ticket removed")) {
                            showMessageDialog("removed", "", MessageType.MESSAGE_DISPLAY_INFO);
                        }
                    }
                } catch (JSONException e) {
                    // A missing key or a wrongly typed value anywhere in the response lands here
                    // and is shown as a server error.
                    showMessageDialog("", "", MessageType.MESSAGE_SERVER_ERROR);
                    Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "onErrorResponse() 2 -----> " + error);
                showMessageDialog("", "", MessageType.MESSAGE_SERVER_ERROR);
            }
        });
        // 15 s timeout with the library's default retry count. The backoff multiplier of 0 keeps
        // the timeout the same on every retry; the later requests use the same pattern with other
        // timeouts.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0.0F));
        AppController.getInstance().addRequest(jsonRequest);
    }

    /**
     * Fills the header from reserve_info. A time key means the departure time changed: the user is
     * told, and both the header and the time field take the new value. The formatted price "0"
     * triggers the price_zero notice, yet the header still shows it. Setting isInfoDone here lets
     * the reserve button go on to step 2.
     */
    private void fetchReserveInfo() {
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, buildReserveInfoUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.handleSessionExpired(ReserveAirplane.this, response.toString());
                Log.i(TAG, "INFO RESPONSE -----> " + response);
                try {
                    boolean result = response.getBoolean("state");
                    if (result) {
                        if (response.has("time")) {
                            try {
                                newTime = response.getString("time");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            showMessageDialog(newTime, "", MessageType.MESSAGE_CHANGE_TIME);
                            time = newTime;
                            headerTimeView.setText(time);
                        }
                        String priceX = response.getString("price");
                        priceX = AppUtils.formatThousandsString(priceX);
                        if (priceX.contentEquals("0")) {
                            showMessageDialog("price_zero", "", MessageType.MESSAGE_DISPLAY_INFO);
                        }
                        String capacityX = response.getString("available");
                        // An availability of exactly "500" is kept raw in capacity but shown as
                        // the is_available text. Any other value is thousands-formatted and stored
                        // in capacity in that formatted form.
                        if (capacityX.contentEquals("500")) {
                            capacity = capacityX;
                            capacityX = getResources().getString(R.string.is_available);
                            headerCapacityView.setText(capacityX);
                        } else {
                            capacityX = AppUtils.formatThousandsString(capacityX);
                            capacity = capacityX;
                            headerCapacityView.setText(capacity);
                        }
                        headerPriceView.setText(priceX);
                        isInfoDone = true;
                        // When the user has already added a passenger and entered a valid contact,
                        // scroll down to the reserve button now that the info has arrived.
                        if (hasPassenger && isMobileValid) {
                            scrollToDirection(View.FOCUS_DOWN);
                        }
                        // The spinners shown while loading give way to the price and capacity
                        // values.
                        capacityProgressBar.setVisibility(View.GONE);
                        priceProgressBar.setVisibility(View.GONE);
                        headerCapacityView.setVisibility(View.VISIBLE);
                        headerPriceView.setVisibility(View.VISIBLE);
                    } else {
                        // A false state with display_info shows that info. With only a message key
                        // it is treated as an expired session, and with neither nothing is shown.
                        if (response.has("display_info")) {
                            String displayInfoValue = response.getString("display_info");
                            showMessageDialog(displayInfoValue, "", MessageType.MESSAGE_DISPLAY_INFO);
                        } else if (response.has("message")) {
                            showMessageDialog("", "", MessageType.MESSAGE_SESSION_EXPIRED);
                        }
                    }
                } catch (JSONException e) {
                    // A missing price or available key lands here. The same display_info and
                    // message dispatch is tried again so a server notice is still shown.
                    Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    try {
                        if (response.has("display_info")) {
                            String displayInfoValue = response.getString("display_info");
                            showMessageDialog(displayInfoValue, "", MessageType.MESSAGE_DISPLAY_INFO);
                        } else if (response.has("message")) {
                            showMessageDialog("", "", MessageType.MESSAGE_SESSION_EXPIRED);
                        }
                    } catch (JSONException e1) {
                        Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showMessageDialog("", "", MessageType.MESSAGE_SERVER_ERROR);
                Log.i(TAG, "onErrorResponse 3 -----> " + error);
            }
        });
        // 30 s timeout, twice that of step 1.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0.0F));
        AppController.getInstance().addRequest(jsonRequest);
    }

    /**
     * Posts the passengers and contact details. Before sending it hides the suggestions and the
     * add button, disables reserve, parks the remaining time in savedTimerMillis, stops the timer
     * and shows a loading dialog for 41 s, the same length as the 41000 ms request timeout. On
     * success the loading dialog stays up until showCaptchaImage or requestPayment closes it.
     */
    private void requestStep2() {
        AppUtils.logFirebaseEvent(getApplicationContext(), "reserve_step2_called_flight", "flight", "called");
        // Passenger changes stay locked while step 2 runs; the "duplicate", "covid", national-code
        // and passenger-data error branches and the low-capacity dialog unlock them again.
        canModifyPassengers = false;
        suggestionLayout.setVisibility(View.GONE);
        addPassengerView.setVisibility(View.INVISIBLE);
        reserveButton.setEnabled(false);
        // Example: with 240000 ms left when the user taps reserve, the timer stops here and later
        // restarts at 240000, however long the server takes to answer.
        savedTimerMillis = remainingMillis;
        expiryTimer.cancel();
        showLoadingDialog(41, R.string.please_wait, false);
        StringRequest strRequest = new StringRequest(Request.Method.POST, buildStep2Url(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.handleSessionExpired(ReserveAirplane.this, response);
                Log.i(TAG, "STEP2 RESPONSE -----> " + response);
                try {
                    JSONObject response2 = new JSONObject(response);
                    boolean result = response2.getBoolean("state");
                    // A true state means the server accepted the passengers; from here on the flow
                    // goes to either the captcha panel or the payment terms.
                    if (result) {
                        // The member id is stored in the session, keeping the stored first and
                        // last name, and is then used by the payment and confirm URLs.
                        memberId = response2.getString("member_id");
                        saveProfileMemberId(memberId);
                        // The raw text is searched first, so a response without a captcha key
                        // never reaches getString. needCaptcha is only ever set to true, and only
                        // for a non-blank value.
                        if (response.contains("captcha")) {
                            captchaText = response2.getString("captcha");
                            if (!captchaText.trim().contentEquals("")) {
                                needCaptcha = true;
                            }
                        }
                        Log.i(TAG, "needCaptcha -----> " + needCaptcha);
                        // A member first refreshes the profile with fetchProfile(1), which stores
                        // credit and then continues to the captcha or the payment. A guest has the
                        // suggestions saved and continues straight away, so for a guest credit
                        // stays "0".
                        if (isLoggedIn) {
                            fetchProfile(1);
                        } else {
                            ApiRequests.savePassengerSuggestions(memberId, ReserveAirplane.this);
                            if (needCaptcha) {
                                showCaptchaImage(captchaText);
                            } else {
                                requestPayment(buildPaymentUrl(null));
                            }
                        }
                        AppUtils.logFirebaseEvent(getApplicationContext(), "reserve_step2_responsed_true_flight", "flight", "responsed_true");
                    } else {
                        // Each failure path closes the loading dialog first. The dismiss is
                        // wrapped in try, as every dismiss in this class is.
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            Log.i(TAG, "loadingDialog.dismiss Error -----> " + e);
                            e.printStackTrace();
                        }
                        String message;
                        try {
                            message = response2.getString("message");
                            // The checks run in this order and the first match wins: a message
                            // containing session, one containing notpossible, the exact texts
                            // reserve not found, duplicate, member not logged in and covid, then a
                            // raw response containing nationalcode, and finally the structured
                            // data object.
                            if (message.contains("session")) {
                                showMessageDialog("", "", MessageType.MESSAGE_SESSION_EXPIRED);
                            } else if (message.contains("notpossible")) {
                                showMessageDialog("notpossible", "", MessageType.MESSAGE_DISPLAY_INFO);
                            } else if (message.contentEquals("reserve not found")) {
                                showMessageDialog("reserve not found", "", MessageType.MESSAGE_DISPLAY_INFO);
                            } else if (message.contentEquals("duplicate")) {
                                unlockPassengers();
                                if (passengers.size() == 1) {
                                    showMessageDialog(getString(R.string.error_data_entry), getString(R.string.duplicate_reserve_1), MessageType.MESSAGE_DATA_ERROR);
                                } else {
                                    showMessageDialog(getString(R.string.error_data_entry), getString(R.string.duplicate_reserve_2), MessageType.MESSAGE_DATA_ERROR);
                                }
                            } else if (message.contentEquals("member not logged in")) {
                                // Logs in again with the credentials stored on the device; on
                                // success createLoginListener sends step 2 again. When either
                                // value is missing or empty, no request is made and no dialog is
                                // shown.
                                String username = AppUtils.getUserMobile(getApplicationContext());
                                String password = AppUtils.getUserPassword(getApplicationContext());
                                if (username != null && (!username.isEmpty()) &&
                                        password != null && (!password.isEmpty())) {
                                    ApiRequests.login(ReserveAirplane.this, username, password, "password", createLoginListener());
                                }
                            } else if (message.contentEquals("covid")) {
                                // The error text comes from the first key the iterator returns in
                                // data.passengers and then the first key inside that object; for
                                // example {"passengers":{"1":{"nationalcode":"text"}}} yields
                                // "text". A parse failure is only logged, yet the list is still
                                // unlocked and the timer resumed.
                                String text = null;
                                JSONObject data = response2.getJSONObject("data");
                                try {
                                    JSONObject main = data.getJSONObject("passengers");
                                    Iterator<String> iterator = main.keys();
                                    Object key1 = iterator.next();
                                    Log.i(TAG, "key1 -----> " + key1);
                                    JSONObject array = main.getJSONObject(key1.toString());
                                    Log.i(TAG, "object -----> " + array);
                                    Iterator<String> iterator2 = array.keys();
                                    Object key2 = iterator2.next();
                                    Log.i(TAG, "key2 -----> " + key2);
                                    text = array.getString(key2.toString());
                                    Log.i(TAG, "text -----> " + text);
                                    showMessageDialog(getString(R.string.step2_covid), text, MessageType.MESSAGE_DATA_ERROR_GENERIC);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.i(TAG, "JSONException -----> " + e);
                                }
                                unlockPassengers();
                                startCountdown(savedTimerMillis);
                            } else if (response.contains("nationalcode")) {
                                unlockPassengers();
                                startCountdown(savedTimerMillis);
                                showMessageDialog("", "", MessageType.MESSAGE_DATA_ERROR_NATIONAL_CODE);
                            } else {
                                // data.passengers gives a string two levels down, read as in the
                                // covid branch. data.reservations gives the first element of an
                                // array two levels down; for example
                                // {"reservations":{"x":{"mobile":["text"]}}} yields "text". When
                                // data is missing, getJSONObject throws and the outer catch shows
                                // a server error.
                                JSONObject data1 = response2.getJSONObject("data");
                                if (data1.has("passengers")) {
                                    try {
                                        JSONObject main = data1.getJSONObject("passengers");
                                        Iterator<String> iterator = main.keys();
                                        Object key = iterator.next();
                                        JSONObject array = main.getJSONObject(key.toString());
                                        Iterator<String> iterator2 = array.keys();
                                        Object key2 = iterator2.next();
                                        String message1 = array.getString(key2.toString());
                                        showMessageDialog(getString(R.string.step2_data_error), message1, MessageType.MESSAGE_DATA_ERROR_GENERIC);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    unlockPassengers();
                                    startCountdown(savedTimerMillis);
                                } else if (data1.has("reservations")) {
                                    try {
                                        JSONObject main = data1.getJSONObject("reservations");
                                        Iterator<String> iterator = main.keys();
                                        Object key = iterator.next();
                                        JSONObject array = main.getJSONObject(key.toString());
                                        Iterator<String> iterator2 = array.keys();
                                        Object key2 = iterator2.next();
                                        String message1 = array.getJSONArray(key2.toString()).getString(0);
                                        showMessageDialog(getString(R.string.step2_reservation_error), message1, MessageType.MESSAGE_DATA_ERROR_GENERIC);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    showMessageDialog("reserve not found", "", MessageType.MESSAGE_DISPLAY_INFO);
                                }
                            }
                        } catch (JSONException e) {
                            // A missing message key, or a data key missing where it is required,
                            // ends here as a generic server error.
                            Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                            e.printStackTrace();
                            showMessageDialog("error", "", MessageType.MESSAGE_SERVER_ERROR);
                        }
                    }
                } catch (JSONException e) {
                    // Response text that is not a JSON object, or that lacks state, ends here.
                    Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                    showMessageDialog("error", "", MessageType.MESSAGE_SERVER_ERROR);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "onErrorResponse() 4 -----> " + error);
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    Log.i(TAG, "loadingDialog.dismiss Error -----> " + e);
                    e.printStackTrace();
                }
                showMessageDialog("error", "", MessageType.MESSAGE_SERVER_ERROR);
            }
        }) {
            // Volley sends these pairs as a form-encoded body; overriding getParams is how this
            // POST gets its fields.
            @Override
            protected Map<String, String> getParams() {
                return buildRequestParams();
            }
        };
        // 41 s timeout, the same length as the loading dialog shown before sending.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(41000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0.0F));
        AppController.getInstance().addRequest(strRequest);
    }

    /**
     * Confirm handler for the seat selection dialog; it repeats the pay button's decision. With
     * too little credit it opens BankActivity for the difference: zero or negative credit sends
     * payment type 2 with the reservation id in a bundle, while positive credit sends type 1
     * without it. Sufficient credit confirms directly, and any other value does nothing.
     */
    private SeatSelectionDialog.OnConfirmListener createPaymentDialogListener() {
        return new SeatSelectionDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                if (sufficientCredit == 0) { // credit is not enough
                    if (creditAmount <= 0) { // credit is zero
                        expiryTimer.cancel();
                        // payment is the amount credit does not cover, and its string form gets
                        // one extra trailing zero digit. Example: totalPrice 150000 with
                        // creditAmount 0 gives 150000, sent as "1500000".
                        int payment = totalPrice - creditAmount;
                        Intent bankIntent = new Intent(getApplicationContext(), BankActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putInt("bank_payment_type", 2);
                        bundle1.putString("reserve_id", reserveId);
                        bundle1.putString("price", payment + "0");
                        bankIntent.putExtras(bundle1);
                        // Request code 100 brings the bank result back to onActivityResult, which
                        // confirms the reservation on RESULT_OK.
                        startActivityForResult(bankIntent, 100);
                    } else {
                        expiryTimer.cancel();
                        // Example: totalPrice 150000 with creditAmount 50000 gives 100000, sent as
                        // "1000000".
                        int payment = totalPrice - creditAmount;
                        Log.i(TAG, "$$$ FINAL Payment    -----> " + payment);
                        Intent bankIntent = new Intent(getApplicationContext(), BankActivity.class);
                        bankIntent.putExtra("bank_payment_type", 1);
                        bankIntent.putExtra("price", payment + "0");
                        startActivityForResult(bankIntent, 100);
                    }
                } else if (sufficientCredit == 1) {
                    confirmReserve();
                }
            }
        };
    }

    /**
     * requestPayment passes sufficientCredit as the second argument, so the dialog receives 0 or 1
     * rather than an amount. The passenger count is read when the button is tapped, not when the
     * listener is created.
     */
    private View.OnClickListener createSeatMapClickListener(final String seatMapJsonString, final int credit) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeatSelectionDialog seatSelectionDialog = SeatSelectionDialog.newInstance(seatMapJsonString, getPassengerCount(), credit);
                seatSelectionDialog.setOnConfirmListener(createPaymentDialogListener());
                seatSelectionDialog.show(getSupportFragmentManager(), "dialog");
            }
        };
    }

    /**
     * Fetches the payment terms and moves the screen from passenger entry to payment. It replaces
     * the loading dialog and pauses the timer as requestStep2 does. On success it stores
     * sufficientCredit and totalPrice, hides the captcha and passenger panels, shows the seat
     * button when a seat map is supplied and wires iranPayButton for bank payment or direct
     * confirmation.
     */
    private void requestPayment(String url) {
        try {
            // Closes the dialog left over from step 2, or from the captcha screen, before a new
            // one is shown.
            loadingDialog.dismiss();
        } catch (Exception e) {
            Log.i(TAG, "loadingDialog.dismiss Error -----> " + e);
            e.printStackTrace();
        }
        // The remainder is saved again here because both the captcha confirm and the post-step-2
        // path arrive with a timer that may be running.
        savedTimerMillis = remainingMillis;
        expiryTimer.cancel();
        showLoadingDialog(41, R.string.please_wait, false);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.handleSessionExpired(ReserveAirplane.this, response.toString());
                Log.i(TAG, "PAYMENT RESPONSE -----> " + response);
                try {
                    boolean result = response.getBoolean("state");
                    if (result) {
                        // sufficientCredit must be present; without it the catch below shows an
                        // empty info dialog and the payment panel is not shown.
                        sufficientCredit = response.getInt("sufficientCredit");
                        if (response.has("totalPrice")) {
                            totalPrice = response.getInt("totalPrice");
                        } else if (response.has("newTotalPrice")) {
                            totalPrice = response.getInt("newTotalPrice");
                            String oldPrice = response.getString("price");
                            String message = response.getString("message");
                            showPriceChangeDialog(message, oldPrice, String.valueOf(totalPrice), MessageType.MESSAGE_CHANGE_PRICE);
                        }
                        try {
                            // credit is "0" for a guest. A non-numeric value leaves creditAmount
                            // at its previous value.
                            creditAmount = Integer.parseInt(credit);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // The payment panel takes the place of the others.
                        // setPassengerVisibility(GONE) also sets canModifyPassengers to false.
                        setCaptchaVisibility(View.GONE);
                        setPaymentVisibility(View.VISIBLE);
                        setPassengerVisibility(View.GONE);
                        try {
                            // seatMap is optional: a missing key only prints the exception, and an
                            // empty string leaves the seat button hidden.
                            String seatMapJsonString = response.getString("seatMap");
                            if (!seatMapJsonString.contentEquals("")) {
                                selectSeatButton.setVisibility(View.VISIBLE);
                                selectSeatButton.setOnClickListener(createSeatMapClickListener(seatMapJsonString, sufficientCredit));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The amount shown is the full total, before any credit is taken off.
                        iranPayTextView.setText(AppUtils.formatThousandsString(String.valueOf(totalPrice)));
                        // Only the values 0 and 1 have cases here.
                        switch (sufficientCredit) {
                            case 0: // credit is not enough
                                try {
                                    loadingDialog.dismiss();
                                } catch (Exception e) {
                                    Log.i(TAG, "loadingDialog.dismiss Error -----> " + e);
                                    e.printStackTrace();
                                }
                                startCountdown(savedTimerMillis);
                                iranPayButton.requestFocus();
                                iranPayButton.setText(R.string.pay_btn);
                                // Both bank listeners check for a VPN first. The warning is shown
                                // once per activity instance, so a second tap goes on to the bank
                                // even while a VPN is still connected.
                                if (creditAmount <= 0) {
                                    iranPayButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (AppUtils.isVpnConnected() &&
                                                    !vpnDialogShown) {
                                                SingleButtonDialog singleButtonDialog = SingleButtonDialog.newInstance(getString(R.string.disconnect_vpn), getString(R.string.i_got_it));
                                                singleButtonDialog.setListener(new ActionListener() {
                                                    @Override
                                                    public void onTriggered() {
                                                        singleButtonDialog.dismissAllowingStateLoss();
                                                    }
                                                });
                                                singleButtonDialog.show(getSupportFragmentManager(), "VPN_DIALOG");
                                                vpnDialogShown = true;
                                            } else {
                                                // The timer is stopped while the user is in
                                                // BankActivity; onActivityResult does not restart
                                                // it.
                                                expiryTimer.cancel();
                                                int payment = totalPrice - creditAmount;
                                                Intent bankIntent = new Intent(getApplicationContext(), BankActivity.class);
                                                Bundle bundle1 = new Bundle();
                                                bundle1.putString("reserve_id", reserveId);
                                                bundle1.putInt("bank_payment_type", 2);
                                                bundle1.putString("price", payment + "0");
                                                bankIntent.putExtras(bundle1);
                                                startActivityForResult(bankIntent, 100);
                                            }
                                        }
                                    });
                                } else {
                                    iranPayButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (AppUtils.isVpnConnected() &&
                                                    !vpnDialogShown) {
                                                SingleButtonDialog singleButtonDialog = SingleButtonDialog.newInstance(getString(R.string.disconnect_vpn), getString(R.string.i_got_it));
                                                singleButtonDialog.setListener(new ActionListener() {
                                                    @Override
                                                    public void onTriggered() {
                                                        singleButtonDialog.dismissAllowingStateLoss();
                                                    }
                                                });
                                                singleButtonDialog.show(getSupportFragmentManager(), "VPN_DIALOG");
                                                vpnDialogShown = true;
                                            } else {
                                                expiryTimer.cancel();
                                                int payment = totalPrice - creditAmount;
                                                Log.i(TAG, "$$$ FINAL Payment    -----> " + payment);
                                                Intent bankIntent = new Intent(getApplicationContext(), BankActivity.class);
                                                bankIntent.putExtra("bank_payment_type", 1);
                                                bankIntent.putExtra("price", payment + "0");
                                                startActivityForResult(bankIntent, 100);
                                            }
                                        }
                                    });
                                }
                                break;
                            // Credit covers the total, so the button confirms the reservation
                            // without leaving the app.
                            case 1: // credit is sufficient
                                try {
                                    loadingDialog.dismiss();
                                } catch (Exception e) {
                                    Log.i(TAG, "loadingDialog.dismiss Error -----> " + e);
                                    e.printStackTrace();
                                }
                                startCountdown(savedTimerMillis);
                                iranPayButton.requestFocus();
                                iranPayButton.setText(R.string.reserve_button_pay);
                                iranPayButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmReserve();
                                    }
                                });
                                break;
                        }
                    } else {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            Log.i(TAG, "loadingDialog.dismiss Error -----> " + e);
                            e.printStackTrace();
                        }
                        String message2 = "";
                        if (response.has("message")) {
                            message2 = response.getString("message");
                        }
                        // On a false state the dialog is chosen by message: one containing
                        // session, the exact text reserve not found, otherwise display_info when
                        // present, or else an empty info dialog.
                        if (message2.contains("session")) {
                            showMessageDialog("", "", MessageType.MESSAGE_SESSION_EXPIRED);
                        } else if (message2.contentEquals("reserve not found")) {
                            showMessageDialog("reserve not found", "", MessageType.MESSAGE_DISPLAY_INFO);
                        } else {
                            if (response.has("display_info")) {
                                String displayInfoX = response.getString("display_info");
                                showMessageDialog(displayInfoX, "", MessageType.MESSAGE_DISPLAY_INFO);
                            } else {
                                showMessageDialog("", "", MessageType.MESSAGE_DISPLAY_INFO);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                    showMessageDialog("", "", MessageType.MESSAGE_DISPLAY_INFO);
                }

                // The guide link is wired after every parsed response, successful or not, and
                // opens the guide dialog.
                guideTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMessageDialog("", "", MessageType.MESSAGE_GUIDE);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    Log.i(TAG, "loadingDialog.dismiss Error -----> " + e);
                    e.printStackTrace();
                }
                Log.i(TAG, "onErrorResponse() 5 -----> " + error);
                showMessageDialog("", "", MessageType.MESSAGE_SERVER_ERROR);
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(41000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0.0F));
        AppController.getInstance().addRequest(jsonRequest);
    }

    /**
     * Finalizes the reservation after credit or bank payment. The loading dialog gets 51 s, the
     * same length as the 51000 ms timeout, and blocks the back key. paymentInfo gathers the
     * booking details as JSON and is handed as text to the result dialog.
     */
    private void confirmReserve() {
        AppUtils.logFirebaseEvent(this, "reserve_confirm_called_flight", "flight", "called");
        final JSONObject paymentInfo = new JSONObject();
        showLoadingDialog(51, R.string.loading_confirm, true);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, buildConfirmUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.handleSessionExpired(ReserveAirplane.this, response);
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    Log.i(TAG, "loadingDialog.dismiss Error -----> " + e);
                    e.printStackTrace();
                }
                Log.i(TAG, "CONFIRM RESPONSE -----> " + response);
                String orderId;
                String pdfLink;
                try {
                    // mobile is put in before the response is parsed, so every failure dialog
                    // shown from a parsed response carries it too.
                    paymentInfo.put("mobile", phoneEditText.getText().toString());
                    Log.i(TAG, "MOBILE -----> " + phoneEditText.getText().toString());
                    String message;
                    JSONObject response1 = new JSONObject(response);
                    boolean result = response1.getBoolean("state");
                    if (result) {
                        try {
                            // The reference and ticket link are optional: a missing key becomes an
                            // empty string rather than failing the whole success path. The key
                            // name refrence must match the response exactly.
                            orderId = response1.getString("refrence");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            orderId = "";
                        }
                        try {
                            pdfLink = response1.getString("ticket_url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pdfLink = "";
                        }
                        paymentInfo.put("origin_city", headerCityFromView.getText().toString());
                        paymentInfo.put("destination", headerCityToView.getText().toString());
                        paymentInfo.put("date", AppUtils.formatTimestamp(departureTimestamp, true));
                        paymentInfo.put("time", time);
                        paymentInfo.put("airline", airlineName);
                        paymentInfo.put("flight_number", flightNumber);
                        paymentInfo.put("passengers", passengers.size());
                        paymentInfo.put("reference", orderId);
                        paymentInfo.put("total_price", totalPrice);
                        paymentInfo.put("ticket_url", pdfLink);
                        // Each Latin name is preceded by the next_line string, so the text starts
                        // with that separator; two passengers give separator, first name, space,
                        // last name, then separator and the second name.
                        StringBuilder passengerName = new StringBuilder();
                        for (int i = 0; i < passengers.size(); i++) {
                            passengerName.append(getString(R.string.next_line)).append(passengers.get(i).getLatinFirstName())
                                    .append(" ").append(passengers.get(i).getLatinLastName());
                        }
                        paymentInfo.put("passengers_name", passengerName.toString());
                        // The success dialog receives the whole paymentInfo object as one JSON
                        // string.
                        showMessageDialog(paymentInfo.toString(), "", MessageType.MESSAGE_SUCCESSFUL_RESERVE);
                        updateExitDialogPrefs();
                        // Domestic and foreign bookings subscribe to different push topics.
                        if (domestic) {
                            FirebaseMessaging.getInstance().subscribeToTopic("airplane_domestic");
                        } else {
                            FirebaseMessaging.getInstance().subscribeToTopic("airplane_foreign");
                        }
                        AppUtils.logFirebaseEvent(getApplicationContext(), "reserve_confirm_responsed_true_flight", "flight", "responsed_true");
                        // The event name includes the passenger count, for example
                        // 2_passenger_reserve_flight.
                        AppUtils.logFirebaseEvent(getApplicationContext(), passengers.size() + "_passenger_reserve_flight", "flight", "responsed_true");
                    } else {
                        message = response1.getString("message");
                        if (message.contains("session")) {
                            showMessageDialog(paymentInfo.toString(), "", MessageType.MESSAGE_UNSUCCESSFUL_RESERVE_OTHER_REASON);
                        } else {
                            // A display_info containing close or removed means the flight is no
                            // longer available. Exactly lowcap adds reserve_id and token so the
                            // low-capacity dialog can act on this reservation. lowCredit and any
                            // other value share the generic failure dialog.
                            if (response1.has("display_info")) {
                                String displayInfoX = response1.getString("display_info");
                                if (displayInfoX.contains("close") || displayInfoX.contains("removed")) {
                                    showMessageDialog(paymentInfo.toString(), "", MessageType.MESSAGE_UNSUCCESSFUL_RESERVE_FINISHED_CAPACITY);
                                } else if (displayInfoX.contentEquals("lowcap")) {
                                    paymentInfo.put("reserve_id", reserveId);
                                    paymentInfo.put("token", AppUtils.getDeviceToken(getApplicationContext()));
                                    showMessageDialog(paymentInfo.toString(), "", MessageType.MESSAGE_UNSUCCESSFUL_RESERVE_LOW_CAPACITY);
                                } else if (displayInfoX.contentEquals("lowCredit")) {
                                    showMessageDialog(paymentInfo.toString(), "", MessageType.MESSAGE_UNSUCCESSFUL_RESERVE_OTHER_REASON);
                                } else {
                                    showMessageDialog(paymentInfo.toString(), "", MessageType.MESSAGE_UNSUCCESSFUL_RESERVE_OTHER_REASON);
                                }
                            } else {
                                showMessageDialog(paymentInfo.toString(), "", MessageType.MESSAGE_UNSUCCESSFUL_RESERVE_OTHER_REASON);
                            }
                        }
                        AppUtils.logFirebaseEvent(getApplicationContext(), "reserve_confirm_responsed_false_flight", "flight", "responsed_false");
                    }
                } catch (JSONException e) {
                    // The response could not be parsed, so the outcome is unknown; both a dialog
                    // and a toast tell the user.
                    AppUtils.logFirebaseEvent(getApplicationContext(), "reserve_confirm_error_flight", "flight", "error_or_exception");
                    Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                    showMessageDialog("", "", MessageType.MESSAGE_UNSUCCESSFUL_RESERVE_UNKNOWN_STATUS);
                    Toast.makeText(getApplicationContext(), R.string.reserve_catch, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logFirebaseEvent(getApplicationContext(), "reserve_confirm_error_flight", "flight", "error_or_exception");
                Log.i(TAG, "onErrorResponse() 6 -----> " + error);
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    Log.i(TAG, "loadingDialog.dismiss Error -----> " + e);
                    e.printStackTrace();
                }
                // A transport error is shown as an unknown status, not as a failure.
                showMessageDialog(paymentInfo.toString(), "", MessageType.MESSAGE_UNSUCCESSFUL_RESERVE_UNKNOWN_STATUS);
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(51000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0.0F));
        AppController.getInstance().addRequest(stringRequest);
    }

    /**
     * The Handler on the main looper makes both callbacks run on the UI thread, whichever thread
     * ApiRequests calls them on.
     */
    private ApiRequests.ArrayCallback createSuggestionListener() {
        final Handler h = new Handler(getMainLooper());
        return new ApiRequests.ArrayCallback() {
            @Override
            public void onSuccess(final JSONArray response) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        showPassengerSuggestions(response);
                    }
                });
            }

            @Override
            public void onError(final VolleyError error) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "getPassengerSuggestionListener error -----> " + error);
                    }
                });
            }
        };
    }

    /**
     * Handles a tap on a suggested passenger. The rules apply in order: the first passenger may
     * not be a child or an infant, later ones need one free seat (a null capacity counts as 0),
     * and the list may hold at most 9. Example: capacity "4" with 4 passengers gives 5 > 4, so the
     * limit toast shows; with capacity "500", a ninth passenger opens the form while a tenth is
     * refused.
     */
    private IndexChangeListener createSuggestionItemListener() {
        return new IndexChangeListener() {
            @Override
            public void onIndexChanged(int position) {
                Traveler passenger = suggestedPassengers.get(position);
                int passengerSize = passengers.size();
                int capacityX = capacity != null ? Integer.parseInt(capacity) : 0;
                Log.i(TAG, "PASSENGERS -----> " + passengerSize + " ----- CAPACITY -----> " + capacityX);
                Log.i(TAG, "isFirstPassenger -----> " + isFirstPassenger);

                if (isFirstPassenger && passenger.getPassengerType() == Traveler.PassengerType.CHILD) {
                    Toast.makeText(getApplicationContext(), R.string.first_passenger_child, Toast.LENGTH_LONG).show();
                } else if (isFirstPassenger && passenger.getPassengerType() == Traveler.PassengerType.INFANT) {
                    Toast.makeText(getApplicationContext(), R.string.first_passenger, Toast.LENGTH_LONG).show();
                } else if (passengerSize + 1 > capacityX && !isFirstPassenger) {
                    if (isActive) {
                        if (isInfoDone) {
                            Toast.makeText(ReserveAirplane.this, R.string.limited_passenger_count_1, Toast.LENGTH_LONG).show();
                            addPassengerView.setSelected(false);
                        } else {
                            Toast.makeText(ReserveAirplane.this, R.string.limited_passenger_count_2, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    try {
                        if (passengerSize + 1 <= 9) {
                            // The suggestion's fields, including its nationality, gender and age
                            // ids and passport data, are copied into a new form instance.
                            DialogFragment fragment = PassengerAirplaneFragment.newSuggestedInstance(domestic, nameFaId, nameEnId, departureTimestamp,
                                    passenger.getNationality(), passenger.getGenderId(), passenger.getFirstName(), passenger.getLastName(), passenger.getLatinFirstName(), passenger.getLatinLastName(), passenger.getNationalCode(), passenger.getAgeId(), passenger.getBirthday(), passenger.getPassportNumber(), passenger.getPassportExpDate(), passenger.getPassportCountryId());
                            fragment.show(getSupportFragmentManager(), "PassengerFrag");
                        } else {
                            Toast.makeText(ReserveAirplane.this, R.string.limited_passenger_count_3, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Routes clicks on a passenger row by view id; the position check ignores clicks past the end
     * of the list. Tapping the row toggles its DoorState. Remove and edit are always refused for
     * the first row, and refused for the others while canModifyPassengers is false.
     */
    private ItemClickListener createPassengerItemListener() {
        return new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (position < passengers.size()) {
                    switch (v.getId()) {
                        case R.id.layout_parent:
                            if (passengers.get(position).getDoorState() == DoorState.CLOSE) {
                                passengers.get(position).setDoorState(DoorState.OPEN);
                            } else {
                                passengers.get(position).setDoorState(DoorState.CLOSE);
                            }
                            passengerAdapter.notifyItemChanged(position);
                            break;
                        case R.id.icon_remove:
                            if (position == 0) {
                                Toast.makeText(getApplicationContext(), R.string.cannot_remove_first_passenger, Toast.LENGTH_LONG).show();
                            } else {
                                if (canModifyPassengers) {
                                    passengers.remove(position);
                                    passengerAdapter.notifyItemRemoved(position);
                                    // Marks the add button selected again after a removal; the
                                    // capacity limit branches set it back to unselected.
                                    addPassengerView.setSelected(true);
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.cannot_remove, Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                        case R.id.icon_edit:
                            if (position == 0) {
                                Toast.makeText(getApplicationContext(), R.string.cannot_edit_first_passenger, Toast.LENGTH_LONG).show();
                            } else {
                                if (canModifyPassengers) {
                                    Traveler passenger = passengers.get(position);
                                    FragmentManager fm = getSupportFragmentManager();
                                    Traveler.PassengerType type = passenger.getPassengerType();
                                    // The form takes numeric codes: gender 1 for FEMALE and 0
                                    // otherwise, age 0 for adult, 1 for child and 2 for infant.
                                    // The row position is passed along with the values.
                                    int genderInt = passenger.getGender() == Traveler.Gender.FEMALE ? 1 : 0;
                                    int ageInt = 0;
                                    if (type == Traveler.PassengerType.CHILD) {
                                        ageInt = 1;
                                    } else if (type == Traveler.PassengerType.INFANT) {
                                        ageInt = 2;
                                    }
                                    DialogFragment fragment = PassengerAirplaneFragment.newEditInstance(reserveId, domestic, nameFaId, nameEnId, departureTimestamp,
                                            passenger.getNationality(), genderInt, passenger.getFirstName(), passenger.getLastName(), passenger.getLatinFirstName(), passenger.getLatinLastName(), passenger.getNationalCode(), ageInt, position, passenger.getBirthday(), passenger.getPassportNumber(), passenger.getPassportExpDate(), passenger.getPassportCountryId());
                                    if (isActive) {
                                        fragment.show(fm, "Passenger Fragment");
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.cannot_edit, Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                    }
                }
            }
        };
    }

    /**
     * Scrolls to the top of the screen; onCreate sets it on the mobile and email layouts.
     */
    private View.OnClickListener createAddPassengerClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToDirection(View.FOCUS_UP);
            }
        };
    }

    /**
     * Applies the same capacity and nine-passenger rules as the suggestion listener, but without
     * the child and infant check for the first passenger. The blank form is only shown while the
     * activity is active.
     */
    private View.OnClickListener createAddPassengerListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int passengerSize = passengers.size();
                int capacityX = capacity != null ? Integer.parseInt(capacity) : 0;
                Log.i(TAG, "PASSENGERS -----> " + passengerSize + " ----- CAPACITY -----> " + capacityX);
                Log.i(TAG, "isFirstPassenger -----> " + isFirstPassenger);
                if (passengerSize + 1 > capacityX && !isFirstPassenger) {
                    if (isActive) {
                        if (isInfoDone) {
                            Toast.makeText(ReserveAirplane.this, R.string.limited_passenger_count_1, Toast.LENGTH_LONG).show();
                            addPassengerView.setSelected(false);
                        } else {
                            Toast.makeText(ReserveAirplane.this, R.string.limited_passenger_count_2, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    try {
                        if (passengerSize + 1 <= 9) {
                            FragmentManager fm = getSupportFragmentManager();
                            DialogFragment fragment = PassengerAirplaneFragment.newAddInstance(reserveId, domestic, nameFaId, nameEnId, departureTimestamp);
                            if (isActive) {
                                fragment.show(fm, "Passenger Fragment");
                            }
                        } else {
                            Toast.makeText(ReserveAirplane.this, R.string.limited_passenger_count_3, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Attached only when onCreate does not take the foreign-SIM branch. At exactly 11 characters
     * it hides the keyboard and validates, and it scrolls down when the info and a passenger are
     * also ready. After any edit, a first character other than 0 sets an error straight away.
     */
    private TextWatcher createMobileWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check runs on every change, so deleting back to 11 characters from a longer
                // text validates again.
                if (s.length() == 11) {
                    AppUtils.hideKeyboard(ReserveAirplane.this);
                    validateMobile();
                    if (isMobileValid && isInfoDone && hasPassenger) {
                        scrollToDirection(View.FOCUS_DOWN);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && s.charAt(0) != '0') {
                    phoneEditText.setError(getResources().getString(R.string.mobile_should_be_started_with_zero));
                }
            }
        };
    }

    /**
     * Reserve button. It checks the contact, then a non-empty list, then isInfoDone, then local
     * data problems, and only then starts step 2.
     */
    private View.OnClickListener createReserveClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateMobile();
                if (!isMobileValid) {
                    Toast.makeText(getApplicationContext(), R.string.invalid_mobile, Toast.LENGTH_LONG).show();
                } else {
                    if (passengers.size() > 0) {
                        if (isInfoDone) {
                            final JSONObject registeredUserInfo = new JSONObject();
                            try {
                                registeredUserInfo.put("reserve_id", reserveId);
                                registeredUserInfo.put("token", AppUtils.getDeviceToken(getApplicationContext()));
                            } catch (JSONException e) {
                                Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                                e.printStackTrace();
                            }
                            // DUPLICATE
                            if (domestic) {
                                for (int i = 0; i < passengers.size(); i++) {
                                    for (int j = i + 1; j < passengers.size(); j++) {
                                        if (passengers.get(i).getNationality() == 73 && passengers.get(j).getNationality() == 73)
                                            if (passengers.get(i).getNationalCode().equals(passengers.get(j).getNationalCode())) {
                                                hasDuplicateNationalCode = true;
                                            }
                                    }
                                }
                            }
                            // EMAIL
                            if (!emailEditText.getText().toString().equals("")) {
                                if (!isValidEmail(emailEditText)) {
                                    hasInvalidEmail = true;
                                }
                            }

                            // The error flags are cleared right after their dialog, so the next
                            // tap checks from scratch. requestStep2 runs only when neither flag
                            // was raised.
                            if (hasDuplicateNationalCode && hasInvalidEmail) {
                                showMessageDialog(getString(R.string.error_data_entry), getString(R.string.error_duplicated_nationalcode) + "\n" + getString(R.string.email_invalid) + "\n" + getString(R.string.edit_data_entry), MessageType.MESSAGE_DATA_ERROR);
                                hasDuplicateNationalCode = false;
                                hasInvalidEmail = false;
                            } else {
                                if (hasDuplicateNationalCode) {
                                    showMessageDialog(getString(R.string.error_data_entry), getString(R.string.error_duplicated_nationalcode) + "\n" + getString(R.string.edit_data_entry), MessageType.MESSAGE_DATA_ERROR);
                                    hasDuplicateNationalCode = false;
                                } else if (hasInvalidEmail) {
                                    showMessageDialog(getString(R.string.error_data_entry), getString(R.string.email_invalid) + "\n" + getString(R.string.edit_data_entry), MessageType.MESSAGE_DATA_ERROR);
                                    hasInvalidEmail = false;
                                } else {
                                    requestStep2();
                                }
                            }
                        } else {
                            // Reached while reserve_info has not yet succeeded; the same limit
                            // message as the add-passenger checks is shown.
                            Toast.makeText(ReserveAirplane.this, R.string.limited_passenger_count_2, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (isActive) {
                            Toast.makeText(getApplicationContext(), R.string.no_passenger, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        };
    }

    /**
     * Used after the member not logged in retry. Step 2 is sent again only when resultCode carries
     * member_id; a response without it does nothing more. A transport error logs the user out and
     * explains what happened.
     */
    private ApiRequests.ObjectCallback createLoginListener() {
        return new ApiRequests.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                boolean hasMemberId = false;
                try {
                    JSONObject resultCode = response.getJSONObject("resultCode");
                    hasMemberId = resultCode.has("member_id");
                    Log.i(TAG, "login response hasMemberId -----> " + hasMemberId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (hasMemberId) {
                    requestStep2();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.i(TAG, "Login Error -----> " + error);
                AppUtils.logoutUser(ReserveAirplane.this);
                showMessageDialog(getString(R.string.you_are_logged_out_call_support), getString(R.string.try_again_to_reserve), MessageType.MESSAGE_SERVER_ERROR);
            }
        };
    }

    /**
     * Builds Traveler objects from the suggestion JSON and shows them in a horizontal
     * right-to-left list. Each field is read in its own try, so one missing key does not drop the
     * entry. The variables are declared outside the loop, so a missing field keeps the value read
     * for the previous entry. Entries without both Latin names are skipped, and an empty array
     * leaves the panel as it was.
     */
    private void showPassengerSuggestions(JSONArray passengers) {
        if (passengers.length() > 0) {
            setSuggestionVisibility(View.VISIBLE);
            suggestionLayout.setVisibility(View.VISIBLE);
            int suggestAge = 0;
            String suggestFirstName = "";
            String suggestLastName = "";
            String suggestLatinFirstName = "";
            String suggestLatinLastName = "";
            String suggestNationalCode = "";
            String suggestBirthday = "";
            String suggestNationality = "";
            String suggestPassportNumber = "";
            String suggestPassportExDate = "";
            String suggestPassportCountry = "";
            Traveler.PassengerType suggestAgeAsStr = Traveler.PassengerType.ADULT;
            Traveler.Gender suggestGender = Traveler.Gender.MALE;
            int suggestGenderId = 0;
            JSONObject object;
            for (int i = 0; i < passengers.length(); i++) {
                object = null;
                try {
                    object = passengers.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (object != null) {
                    try {
                        suggestFirstName = object.getString("fname");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        suggestLastName = object.getString("lname");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        suggestLatinFirstName = object.getString("latinfname");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        suggestLatinLastName = object.getString("latinlname");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        suggestNationalCode = object.getString("nationalcode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        String ageAsStr = object.getString("age");
                        // Age codes adl, chd and inf map to ids 0, 1 and 2; any other string keeps
                        // the previous values.
                        switch (ageAsStr) {
                            case "adl":
                                suggestAge = 0;
                                suggestAgeAsStr = Traveler.PassengerType.ADULT;
                                break;
                            case "chd":
                                suggestAge = 1;
                                suggestAgeAsStr = Traveler.PassengerType.CHILD;
                                break;
                            case "inf":
                                suggestAge = 2;
                                suggestAgeAsStr = Traveler.PassengerType.INFANT;
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        suggestBirthday = object.getString("birthday");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        suggestNationality = object.getString("nationality");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        suggestPassportNumber = object.getString("passportnumber");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        suggestPassportExDate = object.getString("passportexpdate");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        suggestPassportCountry = object.getString("passportplaceissue");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // gender 1 is MALE with id 0; any other integer is FEMALE with id 1.
                        int gender = object.getInt("gender");
                        if (gender == 1) {
                            suggestGenderId = 0;
                            suggestGender = Traveler.Gender.MALE;
                        } else {
                            suggestGenderId = 1;
                            suggestGender = Traveler.Gender.FEMALE;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The nationality and passport country strings are turned into indexes through
                // AppUtils before the Traveler is built.
                if (!suggestLatinFirstName.isEmpty() && !suggestLatinLastName.isEmpty()) {
                    Traveler suggestedPassenger = new Traveler(AppUtils.getNationalityIndex(getApplicationContext(), suggestNationality), suggestAgeAsStr, suggestAge,
                            suggestGender, suggestGenderId, suggestBirthday, suggestFirstName, suggestLastName, suggestLatinFirstName,
                            suggestLatinLastName, suggestNationalCode, suggestPassportNumber, suggestPassportExDate, suggestPassportCountry,
                            AppUtils.getCountryIndex(getApplicationContext(), suggestPassportCountry));
                    suggestedPassengers.add(suggestedPassenger);
                }
            }
            // A new adapter is built on each call over the shared suggestedPassengers list, so
            // repeated calls also show the earlier entries.
            AirplaneSuggestionAdapter adapter = new AirplaneSuggestionAdapter(this, domestic, suggestedPassengers, createSuggestionItemListener());
            suggestionRecyclerView.setHasFixedSize(true);
            suggestionRecyclerView.setLayoutManager(new RtlLinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            suggestionRecyclerView.setItemAnimator(new DefaultItemAnimator());
            suggestionRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Shows the captcha panel in place of passenger entry, decodes the Base64 image, closes the
     * step 2 loading dialog and resumes the timer from savedTimerMillis. The confirm button passes
     * the typed code, with its digits converted by AppUtils.toEnglishDigits, to requestPayment; an
     * empty input only sets an error.
     */
    private void showCaptchaImage(String s64) {
        try {
            setPassengerVisibility(View.GONE);
            setCaptchaVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException; bytes
        // that are not an image make decodeByteArray return null, which clears the view.
        byte[] decodedByteArray = Base64.decode(s64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByteArray, 0, decodedByteArray.length);
        captchaImageView.setImageBitmap(bitmap);
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
            Log.i(TAG, "loadingDialog.dismiss Error -----> " + e);
            e.printStackTrace();
        }
        startCountdown(savedTimerMillis);

        confirmCaptchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String captchaCode = AppUtils.toEnglishDigits(captchaEditText.getText().toString());
                if (captchaCode.isEmpty()) {
                    captchaEditText.setError(getString(R.string.captcha_error));
                } else {
                    String paymentUrl = buildPaymentUrl(captchaCode);
                    requestPayment(paymentUrl);
                }
            }
        });
    }

    /**
     * fullScroll is posted so it runs after pending layout, when any newly shown views already
     * have their size.
     */
    private void scrollToDirection(final int direction) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(direction);
            }
        });
    }

    /**
     * Sets up the screen and starts step 1. Views are bound first, since almost every later line
     * uses them. The order matters: passengers must exist before the adapter, the adapter before
     * setAdapter, and the intent extras before the header and requestStep1, which read them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_airplane);
        isActive = true;
        bindViews();

        // Counts showings of the add-passenger intro. The time and count are updated while the
        // count is below 3, when no time was ever stored, or when more than 30 days have passed.
        // Example: a count of 5 with the last time 10 days ago leaves both unchanged.
        SharedPreferences introPref = getSharedPreferences("intro_state", MODE_PRIVATE);
        long addPassengersLastTime, addPassengersCurrentTime = System.currentTimeMillis();
        int addPassengersShowTime;
        addPassengersLastTime = introPref.getLong("add_passenger_last_time", 0);
        addPassengersShowTime = introPref.getInt("add_passenger_run_count", 0);
        if (addPassengersShowTime < 3 || addPassengersLastTime == 0 || (addPassengersCurrentTime - addPassengersLastTime) > DateUtils.DAY_IN_MILLIS * 30) {
            SharedPreferences.Editor editor = introPref.edit();
            editor.putLong("add_passenger_last_time", System.currentTimeMillis()).apply();
            editor.putInt("add_passenger_run_count", addPassengersShowTime + 1).apply();
        }

        mobileLayout.setOnClickListener(createAddPassengerClickListener());
        emailLayout.setOnClickListener(createAddPassengerClickListener());
        // Disabled until step 1 returns a reservation id.
        addPassengerView.setEnabled(false);
        isLoggedIn = AppUtils.isLoggedIn(getApplicationContext());
        Log.i(TAG, "isLoggedIn -----> " + isLoggedIn);
        // A member gets the stored mobile and id, no contact rows, and a profile call with param 0
        // that only fills an empty email field.
        if (isLoggedIn) {
            memberId = AppUtils.getUserId(getApplicationContext());
            phoneEditText.setText(AppUtils.getUserMobile(getApplicationContext()));
            mobileLayout.setVisibility(View.GONE);
            foreignSimView.setVisibility(View.GONE);
            fetchProfile(0);
        } else {
            // With isSimReady true and isInIran false, the phone field becomes free text of up to
            // 254 characters that takes a mobile or an email, and the separate email row is
            // hidden. Otherwise the 11-character mobile watcher is attached.
            if (AppUtils.isSimReady(this) && !AppUtils.isInIran(this)) {
                foreignSimView.setVisibility(View.VISIBLE);
                mobileTitleView.setText(R.string.mobile_or_email);
                emailLayout.setVisibility(View.GONE);
                phoneEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                phoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(254)});
                phoneEditText.setHint("");
            } else {
                phoneEditText.addTextChangedListener(createMobileWatcher());
            }
        }

        // 600000 ms is 10 minutes, first shown as 10':00".
        startCountdown(600000); // Default Timer Value

        // Extras are read only when present; without them the strings stay null and
        // departureTimestamp stays 0.
        if (getIntent().getExtras() != null) {
            try {
                fromCity = getIntent().getStringExtra("fromcity");
                toCity = getIntent().getStringExtra("tocity");
                serverId = getIntent().getStringExtra("server_id");
                departureTimestamp = getIntent().getLongExtra("ts", 0);
                flightType = getIntent().getStringExtra("type");
                flightNumber = getIntent().getStringExtra("flight");
                classCode = getIntent().getStringExtra("classCode");
                time = getIntent().getStringExtra("time");
                airlineIconName = getIntent().getStringExtra("airlineico");
                airlineName = getIntent().getStringExtra("airline");
            } catch (Exception e) {
                Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                Log.i(TAG, "onCreate catch3 -----> " + e);
                e.printStackTrace();
            }
        }

        // Created here, before the adapter, which is given this same list instance.
        passengers = new ArrayList<>();

        if (getApplicationContext() != null) {
            passengerAdapter = new PassengerAdapter(this, passengers, createPassengerItemListener());
        }

        yearView.setText(String.valueOf(AppUtils.getYear(departureTimestamp)));
        monthNameView.setText(AppUtils.getPersianMonthNameOf(this, departureTimestamp));
        dayNumberView.setText(String.valueOf(AppUtils.getDayOfMonth(departureTimestamp)));
        dayNameView.setText(AppUtils.getDayName(departureTimestamp));
        headerTimeView.setText(time);
        headerFlightNumberView.setText(flightNumber);
        headerAirlineView.setText(airlineName);
        headerCityFromView.setText(AppUtils.getStringPref(getApplicationContext(), "key_cities_abbreviation", fromCity));
        headerCityToView.setText(AppUtils.getStringPref(getApplicationContext(), "key_cities_abbreviation", toCity));

        CardView card = new CardView(getApplicationContext());
        // cardRadius stays 0 unless the SDK is below Lollipop; it is passed on to the spacing
        // decoration.
        double cardRadius = 0;

        try {
            card.setRadius(2);
        } catch (Exception e) {
            Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        try {
            float radius = card.getRadius();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cardRadius = card.getMaxCardElevation() * 1.5 + (1.0 - Math.cos(45.0)) * radius;
            }
        } catch (Exception e) {
            Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        reserveRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getApplicationContext()));

        try {
            reserveRecyclerView.setItemAnimator(new DefaultItemAnimator());
        } catch (Exception e) {
            Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            Log.i(TAG, "onCreate catch4 -----> " + e);
            e.printStackTrace();
        }
        if (useCompactDecoration()) {
            try {
                reserveRecyclerView.addItemDecoration(new ScreenSpacingDecoration(4, this, cardRadius));
            } catch (Exception e) {
                Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }
        } else {
            try {
                reserveRecyclerView.addItemDecoration(new ScreenSpacingDecoration(8, this, cardRadius));
            } catch (Exception e) {
                Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }
        }

        try {
            if (getApplicationContext() != null) {
                reserveRecyclerView.setAdapter(passengerAdapter);
            }
        } catch (Exception e) {
            Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            Log.i(TAG, "onCreate catch5 -----> " + e);
            e.printStackTrace();
        }
        addPassengerView.setOnClickListener(createAddPassengerListener());

        // Step 1 starts only after the list and adapter exist, since its success path can show
        // suggestions and enable adding.
        requestStep1();

        reserveButton.setOnClickListener(createReserveClickListener());

        // The logo URL joins scheme, static host, airlines path, the url string resource and the
        // lower-cased airlineico extra plus .png. The extra must be present, because toLowerCase
        // on null throws.
        String airlineLogoUrl = AppConfig.apiScheme + "://" + AppConfig.staticHost + AppConfig.airlinesPath + getResources().getString(R.string.url) + airlineIconName.toLowerCase() + ".png";
        Log.i(TAG, "Airline Logo URL -----> " + airlineLogoUrl);
        // Picasso shows the loading image while fetching and keeps it when the download fails.
        Picasso.get()
                .load(airlineLogoUrl)
                .placeholder(R.drawable.image_loading)
                .error(R.drawable.image_loading)
                .into(airlineLogoView);
    }

    /**
     * Must run after setContentView; an id missing from activity_reserve_airplane leaves its field
     * null.
     */
    private void bindViews() {
        timerView = findViewById(R.id.tv_timer);
        mobileTitleView = findViewById(R.id.tv_mobile_title);
        foreignSimView = findViewById(R.id.tv_foreign_sim);
        reserveButton = findViewById(R.id.reserve_reservation_btn);
        headerPriceView = findViewById(R.id.reserve_header_price_value);
        headerTimeView = findViewById(R.id.reserve_header_time_value);
        headerCapacityView = findViewById(R.id.reserve_header_capacity_value);
        headerFlightNumberView = findViewById(R.id.reserve_header_flight_number);
        headerAirlineView = findViewById(R.id.reserve_header_airline);
        headerCityFromView = findViewById(R.id.reserve_header_city_from);
        headerCityToView = findViewById(R.id.reserve_header_city_to);
        airlineLogoView = findViewById(R.id.header_air_line_logo);
        emailEditText = findViewById(R.id.reserve_reservation_email_pay_layout);
        phoneEditText = findViewById(R.id.reserve_reservation_phone_pay_layout);
        iranPayButton = findViewById(R.id.reserve_iran_pay_btn);
        iranPayTextView = findViewById(R.id.reserve_iran_pay_text);
        guideTextView = findViewById(R.id.reserve_tv_guide);
        tomanTextView = findViewById(R.id.tv_toman);
        reserveRecyclerView = findViewById(R.id.reserve_list);
        suggestionRecyclerView = findViewById(R.id.rv_passenger_suggestion);
        addPassengerView = findViewById(R.id.tv_add_passenger);
        confirmCaptchaButton = findViewById(R.id.reserve_confirm_captcha_btn);
        capacityProgressBar = findViewById(R.id.progressbar_capacity);
        priceProgressBar = findViewById(R.id.progressbar_price);

        captchaLayout = findViewById(R.id.layout_captcha_code);
        mobileLayout = findViewById(R.id.layout_mobile);
        emailLayout = findViewById(R.id.layout_email);
        suggestionLayout = findViewById(R.id.layout_passenger_suggestion);

        yearView = findViewById(R.id.tv_year);
        monthNameView = findViewById(R.id.tv_month_name);
        dayNumberView = findViewById(R.id.tv_day_number);
        dayNameView = findViewById(R.id.tv_day_name);
        scrollView = findViewById(R.id.scroll_view);
        captchaImageView = findViewById(R.id.reserve_captcha_image);
        captchaEditText = findViewById(R.id.reserve_captcha_code);
        selectSeatButton = findViewById(R.id.btn_select_seat);
    }

    /**
     * Starts a timer that ticks every second. Each tick stores the remainder and shows it as
     * mm':ss" with both parts zero-padded; for example 125000 ms gives 2 minutes and 5 seconds,
     * shown as 02':05". At zero the dates info dialog is shown.
     */
    private void startCountdown(long millisUntilFinished) {
        expiryTimer = new CountDownTimer(millisUntilFinished, 1000) {

            public void onTick(long millisUntilFinished) {
                // remainingMillis feeds savedTimerMillis and the 30 s extension in addPassenger,
                // and it only changes on a tick.
                remainingMillis = millisUntilFinished;
                int minutes = (int) (millisUntilFinished / (1000 * 60));
                int seconds = (int) (millisUntilFinished % (1000 * 60) / 1000);
                String minutesAsStr = String.valueOf(minutes);
                String secondsAsStr = String.valueOf(seconds);
                if (seconds < 10) {
                    secondsAsStr = "0" + secondsAsStr;
                }
                if (minutes < 10) {
                    minutesAsStr = "0" + minutesAsStr;
                }
                String newTimer = minutesAsStr + "':" + secondsAsStr + "\"";
                timerView.setText(newTimer);
            }

            public void onFinish() {
                Log.i(TAG, "onFinish -----> Timer");
                showMessageDialog("dates", "", MessageType.MESSAGE_DISPLAY_INFO);
            }
        }.start();
    }

    /**
     * Picks the tighter item spacing; it returns false, so onCreate uses the value 8.
     */
    public boolean useCompactDecoration() {
        return false;
    }

    /**
     * Appends a passenger built from the form values and refreshes the list. Each addition
     * restarts the timer with 30 seconds more; for example 200000 ms left becomes 230000. After
     * the first one isFirstPassenger is false, which lifts the first-passenger rules and turns on
     * the capacity check. The reserve button appears once info and contact are both ready; with an
     * invalid contact the phone field takes focus.
     */
    public void addPassenger(int nationality, Traveler.PassengerType type, String fname, String lname, String latinfname, String latinlname, String nationalCode, Traveler.Gender gender, String birthday, String passportNumber, String passportExDate, int passportCountryId) {
        try {
            Traveler traveler = new Traveler(nationality, type, gender, birthday, fname, lname, latinfname, latinlname, nationalCode, passportNumber, passportExDate, passportCountryId);
            passengers.add(traveler);
            if (getApplicationContext() != null) {
                passengerAdapter.notifyDataSetChanged();
            }
            expiryTimer.cancel();
            startCountdown(remainingMillis + 1000 * 30);
            isFirstPassenger = false;
            hasPassenger = true;
            Log.i(TAG, "isInfoDone -----> " + isInfoDone);
            validateMobile();
            if (isInfoDone && isMobileValid) {
                reserveButton.setVisibility(View.VISIBLE);
                scrollToDirection(View.FOCUS_DOWN);
            }
        } catch (Exception e) {
            Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }
        if (!isMobileValid) {
            phoneEditText.requestFocus();
        }
    }

    public void updatePassenger(int position, int nationality, Traveler.PassengerType type, String fname, String lname, String latinfname, String latinlname, String nationalCode, Traveler.Gender gender, String birthday, String passportNumber, String passportExDate, int passportCountryId) {
        // Adding is enabled again only when the info and at least one passenger are already in
        // place.
        if (isInfoDone && hasPassenger) {
            addPassengerView.setEnabled(true);
        }
        try {
            // The new Traveler takes the old one's index, so the order sent in step 2 stays the
            // same.
            Traveler passenger = new Traveler(nationality, type, gender, birthday, fname, lname, latinfname, latinlname, nationalCode, passportNumber, passportExDate, passportCountryId);
            passengers.remove(position);
            passengers.add(position, passenger);
            if (getApplicationContext() != null) {
                passengerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }
    }

    public int getPassengerCount() {
        return passengers.size();
    }

    /**
     * The captcha image, input row and confirm button always share one visibility.
     */
    public void setCaptchaVisibility(int param) {
        captchaImageView.setVisibility(param);
        captchaLayout.setVisibility(param);
        confirmCaptchaButton.setVisibility(param);
    }

    /**
     * The price, its unit label, the guide link and the pay button are shown or hidden together.
     */
    public void setPaymentVisibility(int param) {
        iranPayTextView.setVisibility(param);
        tomanTextView.setVisibility(param);
        guideTextView.setVisibility(param);
        iranPayButton.setVisibility(param);
    }

    /**
     * Hides or shows the contact rows, reserve button, add button and foreign-SIM note together.
     */
    public void setPassengerVisibility(int param) {
        canModifyPassengers = param == View.VISIBLE; // the low-capacity dialog hands the list back for removals
        mobileLayout.setVisibility(param);
        emailLayout.setVisibility(param);
        reserveButton.setVisibility(param);
        addPassengerView.setVisibility(param);
        foreignSimView.setVisibility(param);
    }

    public void setSuggestionVisibility(int param) {
        suggestionLayout.setVisibility(param);
    }

    private boolean isValidEmail(EditText editText) {
        Editable editable = editText.getText();
        String email_pattern = "^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(email_pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(editable);
        return !editText.getText().toString().trim().isEmpty() && matcher.matches();
    }

    /**
     * Sets contactValue and isMobileValid, and puts an error on the phone field when invalid. A
     * member is always valid. In the foreign-SIM case, text containing @ must be an email address
     * and anything else, after AppUtils.formatPhoneNumber, must look like a phone number;
     * contactType records which. Otherwise the trimmed text must start with 0 and the field must
     * hold exactly 11 characters.
     */
    private void validateMobile() {
        contactValue = phoneEditText.getText().toString().trim();
        if (isLoggedIn) {
            isMobileValid = true;
        } else {
            if (AppUtils.isSimReady(this) &&
                    !AppUtils.isInIran(this)) {
                if (contactValue.isEmpty()) {
                    phoneEditText.setError(getText(R.string.error_mobile_or_email));
                    isMobileValid = false;
                } else {
                    if (contactValue.contains("@")) {
                        contactType = "email";
                        // Android's Patterns.EMAIL_ADDRESS is used here, a different rule from the
                        // regex in isValidEmail.
                        if (Patterns.EMAIL_ADDRESS.matcher(contactValue).matches()) {
                            isMobileValid = true;
                        } else {
                            phoneEditText.setError(getText(R.string.error_email));
                            isMobileValid = false;
                        }
                    } else {
                        contactType = "mobile";
                        contactValue = AppUtils.formatPhoneNumber(this, contactValue);
                        Log.i(TAG, "Username -----> " + contactValue);
                        if (Patterns.PHONE.matcher(contactValue).matches()) {
                            isMobileValid = true;
                        } else {
                            phoneEditText.setError(getText(R.string.error_mobile));
                            isMobileValid = false;
                        }
                    }
                }
            } else {
                if (contactValue.isEmpty()) {
                    phoneEditText.setError(getString(R.string.enter_mobile));
                    isMobileValid = false;
                } else if (contactValue.charAt(0) != '0') {
                    phoneEditText.setError(getString(R.string.mobile_should_be_started_with_zero));
                    isMobileValid = false;
                } else if (phoneEditText.getText().length() != 11) {
                    phoneEditText.setError(getString(R.string.mobile_should_have_11_digits));
                    isMobileValid = false;
                } else {
                    isMobileValid = true;
                }
            }
        }
    }

    /**
     * The confirm URL carries the reservation and member ids; for a guest memberId is empty until
     * step 2 returns one.
     */
    public String buildConfirmUrl() {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("reserve_confirm")
                .appendQueryParameter("id", reserveId)
                .appendQueryParameter("member_id", memberId)
                .appendQueryParameter("reseller_id", getString(R.string.reseller_id))
                .appendQueryParameter("token", AppUtils.getDeviceToken(getApplicationContext()))
                .build();
        Log.i(TAG, "Confirm Url: " + reserveId + " -----> " + uriBuilder.build().getPath());
        return uriBuilder.toString();
    }

    /**
     * Keeps the stored first and last name and replaces only the member id; any failure is logged
     * and ignored.
     */
    public void saveProfileMemberId(String memberId) {
        try {
            SessionManager sessionManager = new SessionManager(getApplicationContext());
            HashMap<String, String> userDetails = sessionManager.getUserDetails();
            sessionManager.saveUserDetails(userDetails.get("fname"), userDetails.get("lname"), memberId);
        } catch (Exception e) {
            Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }
    }

    /**
     * Loads the member's profile. With param 0 it only fills the email field, when that is empty
     * and the server's email is not the text "null". With param 1 it also stores credit and
     * continues the payment flow, and only then does an error show a dialog.
     */
    public void fetchProfile(final int param) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("profile")
                .appendQueryParameter("member_id", memberId)
                .appendQueryParameter("reseller_id", getString(R.string.reseller_id))
                .appendQueryParameter("token", AppUtils.getDeviceToken(getApplicationContext()))
                .build();
        Log.i(TAG, "PROFILE URL: " + reserveId + " -----> " + uriBuilder.build().getPath());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, uriBuilder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.handleSessionExpired(ReserveAirplane.this, response.toString());
                Log.i(TAG, "PROFILE RESPONSE -----> " + response);
                try {
                    String mCredit = response.getString("credit");
                    String mEmail = response.getString("email");
                    if (emailEditText.getText().toString().trim().isEmpty() && (!mEmail.equals("null"))) {
                        emailEditText.setText(mEmail);
                    }
                    if (param == 1) {
                        credit = mCredit;
                        if (needCaptcha) {
                            showCaptchaImage(captchaText);
                        } else {
                            requestPayment(buildPaymentUrl(null));
                        }
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "onErrorResponse() 8 -----> " + error);
                if (param == 1) {
                    showMessageDialog("error", "", MessageType.MESSAGE_SERVER_ERROR);
                }
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0.0F));
        AppController.getInstance().addRequest(jsonRequest);
    }

    /**
     * Runs only for Google Play builds; each flag defaults to true when unset and is written back
     * as true.
     */
    private void updateExitDialogPrefs() {
        if (AppUtils.isGooglePlayBuild()) {
            SharedPreferences userPref = getSharedPreferences("EXIT_DIALOG", MODE_PRIVATE);
            SharedPreferences.Editor editor = userPref.edit();
            boolean notDisplayed = userPref.getBoolean("notDisplayed", true);
            boolean notCommented = userPref.getBoolean("notCommented", true);
            if (notDisplayed) {
                editor.putBoolean("notDisplayed", true).apply();
            } else {
                if (notCommented) {
                    editor.putBoolean("notCommented", true).apply();
                }
            }
        }
    }

    /**
     * Replaces loadingDialog with a new instance and passes the delay in milliseconds, so 41
     * becomes 41000. While the activity is inactive the dialog is created but not shown.
     */
    private void showLoadingDialog(int delaySeconds, int messageRec, boolean banBack) {
        int mainColor = ContextCompat.getColor(this, R.color.airplane_main_color);
        FragmentManager fm = getSupportFragmentManager();
        loadingDialog = ReserveDialog.newInstance(mainColor, delaySeconds * 1000, messageRec, banBack);
        try {
            if (isActive) {
                loadingDialog.show(fm, "");
            }
        } catch (Exception e) {
            Log.i(TAG, "showLoadingDialog Error -----> " + e);
            e.printStackTrace();
        }
    }

    /** Lets the passenger list be changed and the reservation be sent again. */
    private void unlockPassengers() {
        canModifyPassengers = true;
        addPassengerView.setVisibility(View.VISIBLE);
        addPassengerView.setEnabled(true);
        reserveButton.setEnabled(true);
    }

    /**
     * Every result message goes through ReserveAirplaneDialog with a MessageType that selects its
     * content. Nothing is shown while inactive, and a failure to show falls back to a toast.
     */
    public void showMessageDialog(String firstParam, String secondParam, MessageType messageType) {
        if (isActive) {
            try {
                FragmentManager fm = getSupportFragmentManager();
                ReserveAirplaneDialog dialog = ReserveAirplaneDialog.newInstance(firstParam, secondParam, messageType);
                dialog.show(fm, "Dialog1");
            } catch (Exception e) {
                Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.reserve_catch, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same guard as showMessageDialog, with a third text for the new price but no fallback toast.
     */
    public void showPriceChangeDialog(String message, String oldPrice, String newPrice, MessageType messageType) {
        if (isActive) {
            try {
                FragmentManager fm = getSupportFragmentManager();
                ReserveAirplaneDialog dialog = ReserveAirplaneDialog.newInstanceWithThirdParam(message, oldPrice, newPrice, messageType);
                dialog.show(fm, "Dialog1");
            } catch (Exception e) {
                Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Any request code is handled the same way, though only 100 is started in this class.
     * RESULT_OK confirms the reservation, RESULT_CANCELED shows the payment failure dialog, and
     * other codes do nothing. isActive is set first because this callback runs before the activity
     * resumes, and the dialogs check it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isActive = true;
        if (resultCode == RESULT_OK) {
            confirmReserve(); // in case of success
        } else {
            if (resultCode == RESULT_CANCELED) {
                showMessageDialog("", "", MessageType.MESSAGE_UNSUCCESSFUL_PAYMENT); // in case of failure
            }
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Cancelling the timer keeps onFinish from showing a dialog after the activity is gone.
     */
    protected void onDestroy() {
        super.onDestroy();
        expiryTimer.cancel();
        isActive = false;
    }

    /**
     * isActive stays false from pause until onPostResume, which keeps the message and loading
     * dialogs from being shown in between.
     */
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    protected void onPostResume() {
        super.onPostResume();
        isActive = true;
    }

    protected void onStop() {
        super.onStop();
        isActive = false;
    }
}

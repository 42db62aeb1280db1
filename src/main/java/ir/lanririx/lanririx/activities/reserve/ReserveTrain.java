/*
 * Runs one train ticket booking from seat hold to confirmed ticket, using the service endpoints
 * that serviceUri and withToken build. onCreate starts a ten-minute countdown and calls
 * reserve_step1, which returns the reservation id that reserve_info and every later request need.
 * The passenger dialog fills the list through addPassenger and updatePassenger. The reserve button
 * checks the form and posts reserve_step2. Then come an optional profile read for credit, a
 * captcha, reserve_payment, and either a credit confirmation or BankActivity, whose result
 * triggers reserve_confirm. reserveId, memberId and the remainingMillis/savedTimerMillis pair are
 * shared across these steps, and isActive decides whether any dialog or toast is shown.
 */
package ir.lanririx.lanririx.activities.reserve;

import android.content.Intent;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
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
import com.squareup.picasso.Picasso;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.bank.BankActivity;
import ir.lanririx.lanririx.adapter.PassengerListAdapter;
import ir.lanririx.lanririx.adapter.TrainSuggestionAdapter;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;
import ir.lanririx.lanririx.customviews.widgets.RtlLinearLayoutManager;
import ir.lanririx.lanririx.customviews.widgets.WrapContentLinearLayoutManager;
import ir.lanririx.lanririx.decoration.ScreenSpacingDecoration;
import ir.lanririx.lanririx.dialogs.BasketDialog;
import ir.lanririx.lanririx.dialogs.ReserveAirplaneDialog;
import ir.lanririx.lanririx.dialogs.ReserveDialog;
import ir.lanririx.lanririx.dialogs.ReserveTrainDialog;
import ir.lanririx.lanririx.dialogs.SingleButtonDialog;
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
import ir.lanririx.lanririx.passenger.PassengerTrainFragment;
import ir.lanririx.lanririx.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Train ticket reservation, the train counterpart of ReserveAirplane: passengers, reserve steps 1
 * and 2, captcha, payment from credit or the bank, and the result dialog. Started by
 * TrainDateAdapter; PassengerTrainFragment and ReserveTrainDialog call back into it.
 */
public class ReserveTrain extends AppCompatActivity {

    private final String TAG = "ReserveTrain";
    /**
     * nameFaId, nameEnId and domestic come from step 1 and are passed to every passenger dialog.
     * creditAmount is parsed from the credit string when payment answers. sufficientCredit is 1
     * when the credit covers totalPrice. coupeCapacity comes from reserve_info.
     */
    private int nameFaId, nameEnId, creditAmount, sufficientCredit = 0, totalPrice, coupeCapacity;
    /**
     * canModifyPassengers is false from step 2 until a refusal unlocks it. isActive follows the
     * activity lifecycle. isInfoDone is set once reserve_info succeeds. isMobileValid is set only
     * by validateMobile. isFirstPassenger turns false on the first addPassenger and is never
     * reset.
     */
    private boolean canModifyPassengers = true, isActive, hasPassenger, isMobileValid, isInfoDone, isLoggedIn, domestic, needCaptcha, isFirstPassenger = true, vpnDialogShown, isCompartment;
    /**
     * remainingMillis is refreshed on each timer tick. savedTimerMillis is a snapshot taken just
     * before a request cancels the timer, so the countdown can restart from that point instead of
     * from zero.
     */
    private long departureTimestamp, remainingMillis, savedTimerMillis;
    /**
     * Replaced by each showLoadingDialog call; dismissLoading always closes the most recent one.
     */
    private ReserveDialog loadingDialog;
    /**
     * reserveId stays empty until step 1 succeeds. memberId comes from the login or from step 2.
     * credit defaults to "0", so a guest parses to no credit. contactType is the field name used
     * abroad. capacity keeps the raw seat string, where "500" means unlimited.
     */
    private String fromCity, toCity, ticketId, serverId, classCode, time, trainNumber, companyName, ticketType, reserveId = "", capacity = null, captchaText = null, memberId = "", contactType = "mobile", credit = "0", contactValue;
    /**
     * At most one timer runs, because startCountdown cancels the previous one before creating a
     * new one.
     */
    private CountDownTimer expiryTimer;
    private TextView timerView, tomanTextView, iranPayTextView, headerPriceView, headerCapacityView, headerCityFromView, headerCityToView, mobileTitleView, foreignSimView, guideTextView, addPassengerView;
    private EditText emailEditText, phoneEditText, captchaEditText;
    private Button reserveButton, iranPayButton, confirmCaptchaButton;
    private ImageView captchaImageView;
    private RecyclerView suggestionRecyclerView;
    private LinearLayout suggestionLayout;
    private ConstraintLayout captchaLayout, mobileLayout, emailLayout;
    private ProgressBarCircular priceProgressBar, capacityProgressBar;
    private ScrollView scrollView;
    private PassengerListAdapter passengerAdapter;
    /**
     * passengers is the list that passengerAdapter displays and that step 2 sends, in the same
     * order. The positions in suggestedPassengers match the rows of the suggestion adapter.
     */
    private List<Traveler> passengers = new ArrayList<>(), suggestedPassengers = new ArrayList<>();
    /**
     * The twelve keys pair by index with the values array in buildRequestParams, so both lists
     * must keep the same order and length.
     */
    private static final String[] passengerFieldKeys = {
            "nationality", "gender", "age", "birthday", "fname", "lname",
            "latinfname", "latinlname", "nationalcode",
            "passportnumber", "passportexpdate", "passportplaceissue"
    };

    /**
     * Builds the form body for reserve_step2. The contact fields follow the same three cases as
     * validateMobile, and then twelve fields are added for each passenger, numbered from 1. For
     * example, the second passenger's Latin last name goes under "data[Passenger][2][latinlname]".
     */
    private Map<String, String> buildRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("data[Reservation][id]", reserveId);
        // A logged-in user sends the email field and member_id but no mobile, because the server
        // already knows the account.
        if (isLoggedIn) {
            params.put("data[Reservation][email]", emailEditText.getText().toString());
            params.put("member_id", memberId);
        } else if (AppUtils.isSimReady(this) && !AppUtils.isInIran(this)) {
            // Abroad a single field is sent, named after contactType. An entry containing @
            // therefore goes as data[Reservation][email]. contactValue is the value validateMobile
            // last stored, and the reserve click calls validateMobile just before step 2.
            params.put("data[Reservation][" + contactType + "]", contactValue);
        } else {
            // A local guest sends both the optional email and the validated mobile number.
            params.put("data[Reservation][email]", emailEditText.getText().toString());
            params.put("data[Reservation][mobile]", contactValue);
        }
        // The passenger's nationality is an index into this resource array, and it yields the
        // abbreviation the server expects.
        String[] abbreviations = getResources().getStringArray(R.array.country_abbreviations);
        for (int i = 0; i < passengers.size(); i++) {
            Traveler p = passengers.get(i);
            // Gender codes follow the passenger dialog's sex list: 1 male, 2 female, 3 under six.
            String genderValue = p.getGender() == Traveler.Gender.MALE ? "1" : p.getGender() == Traveler.Gender.FEMALE ? "2" : "3";
            // Passenger types map to "adl", "chd" or "inf". The birthday rule below depends on
            // "adl".
            String ageValue = p.getPassengerType() == Traveler.PassengerType.ADULT ? "adl" :
                    p.getPassengerType() == Traveler.PassengerType.CHILD ? "chd" : "inf";
            // Adults send an empty birthday. A child or infant stores its birthday as a numeric
            // timestamp string, which is parsed to a long and formatted by
            // AppUtils.formatTimestamp.
            String birthdayValue = ageValue.contentEquals("adl") ? "" :
                    AppUtils.formatTimestamp(Long.parseLong(p.getBirthday()), false);
            // The same abbreviation fills both the nationality field and passportplaceissue, which
            // are the first and last slots of values.
            String nationality = abbreviations[p.getNationality()];
            String[] values = {nationality, genderValue, ageValue, birthdayValue, p.getFirstName(), p.getLastName(), p.getLatinFirstName(), p.getLatinLastName(), p.getNationalCode(),
                    p.getPassportNumber(), p.getPassportExpDate(), nationality};
            // k walks the keys and values together, so slot k of values lands under key k.
            for (int k = 0; k < passengerFieldKeys.length; k++) {
                params.put("data[Passenger][" + (i + 1) + "][" + passengerFieldKeys[k] + "]", values[k]);
            }
        }
        Log.i(TAG, "KeyValues -----> " + params);
        return params;
    }

    /**
     * Returns a builder holding scheme, host, API language segment, services path and endpoint
     * name. Callers append their own query parameters and then pass the builder to withToken.
     */
    private Uri.Builder serviceUri(String path) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath(path);
        return uriBuilder;
    }

    /**
     * Appends reseller_id and the device token as the last query parameters and returns the
     * finished URL string. Every endpoint in this activity goes through this method. It changes
     * the builder it is given.
     */
    private String withToken(Uri.Builder uriBuilder) {
        uriBuilder.appendQueryParameter("reseller_id", getString(R.string.reseller_id))
                .appendQueryParameter("token", AppUtils.getDeviceToken(getApplicationContext()));
        // Only the path is logged, so the token in the query is not printed.
        Log.i(TAG, "Url -----> " + uriBuilder.build().getPath());
        return uriBuilder.build().toString();
    }

    /**
     * Rebuilds the search result's identity from the intent extras. The train number goes under
     * the query name "flight". The description joins the device maker, model, OS release and app
     * version with spaces and dashes.
     */
    private String buildStep1Url() {
        return withToken(serviceUri("reserve_step1")
                .appendQueryParameter("fromcity", fromCity)
                .appendQueryParameter("tocity", toCity)
                .appendQueryParameter("ticket_id", ticketId)
                .appendQueryParameter("server_id", serverId)
                .appendQueryParameter("ts", String.valueOf(departureTimestamp))
                .appendQueryParameter("type", ticketType)
                .appendQueryParameter("flight", trainNumber)
                .appendQueryParameter("classCode", classCode)
                .appendQueryParameter("description", AppUtils.getDeviceCompany() + " " + AppUtils.getDeviceModel() + " - " + Build.VERSION.RELEASE + " - " + getString(R.string.version_name)));
    }

    /**
     * Builds the reserve_payment URL with payment fixed at "0". The captcha parameter is added
     * only for a non-null code, and goToPayment passes null when no captcha was asked for.
     */
    private String buildPaymentUrl(String captcha) {
        Uri.Builder uriBuilder = serviceUri("reserve_payment")
                .appendQueryParameter("id", reserveId)
                .appendQueryParameter("payment", "0")
                .appendQueryParameter("member_id", memberId);
        if (captcha != null) {
            uriBuilder.appendQueryParameter("captcha", captcha);
        }
        return withToken(uriBuilder);
    }

    /**
     * Any exception from the dismiss is logged and ignored, including a null loadingDialog before
     * the first showLoadingDialog call, so ending a step never crashes the flow.
     */
    private void dismissLoading() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
            Log.i(TAG, "loadingDialog.dismiss Error -----> " + e);
        }
    }

    /**
     * Each request gets its own timeout with the default retry count, and the backoff multiplier
     * is 0 so the timeout does not grow between tries. The request then joins the app-wide queue
     * held by AppController.
     */
    private void addRequest(Request<?> request, int timeoutMs) {
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0.0F));
        AppController.getInstance().addRequest(request);
    }

    /**
     * Opens the reservation on the server. On success it stores the reservation id, starts the
     * reserve_info request and enables adding passengers. It then loads suggestions: from the
     * server for a logged-in member, or from saved preferences for a guest. A refusal shows a
     * session or removal dialog, and other messages are ignored.
     */
    private void requestStep1() {
        AppUtils.logFirebaseEvent(getApplicationContext(), "reserve_step1_called_train", "train", "called");
        addRequest(new JsonObjectRequest(Request.Method.GET, buildStep1Url(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.handleSessionExpired(ReserveTrain.this, response.toString());
                Log.i(TAG, "STEP1 RESPONSE -----> " + response);
                try {
                    String message = response.getString("message");
                    if (response.getBoolean("state")) {
                        // reserveId must be set before fetchReserveInfo runs, because that method
                        // builds its URL from it.
                        reserveId = response.getString("result");
                        fetchReserveInfo();
                        // These values are read after reserve_info is queued. Its reply comes on a
                        // later main-thread turn, so it still finds them set.
                        domestic = response.getBoolean("domestic");
                        nameFaId = response.getInt("nameFa");
                        nameEnId = response.getInt("nameEn");
                        // The add view was disabled in onCreate. It is enabled only here, after
                        // domestic and the name ids the passenger dialog needs have been read.
                        addPassengerView.setEnabled(true);
                        if (isLoggedIn) {
                            ApiRequests.getPassengerSuggestions(memberId, ReserveTrain.this, createSuggestionListener());
                        } else {
                            String suggestionJson = AppUtils.getStringPref(getApplicationContext(), "passenger_suggestion", "passenger_suggestion_response");
                            // With nothing saved the key itself comes back, which is no JSON.
                            if (suggestionJson.startsWith("{")) {
                                showPassengerSuggestions(new JSONObject(suggestionJson).getJSONArray("passengers"));
                            }
                        }
                    } else if (message.contentEquals("session expired")) {
                        showMessageDialog("", "", MessageType.MESSAGE_SESSION_EXPIRED);
                    } else if (message.contentEquals("ticket removed")) {
                        showMessageDialog("removed", "", MessageType.MESSAGE_DISPLAY_INFO);
                    }
                } catch (JSONException e) {
                    showMessageDialog("", "", MessageType.MESSAGE_SERVER_ERROR);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "onErrorResponse() 1 -----> " + error);
                showMessageDialog("", "", MessageType.MESSAGE_SERVER_ERROR);
            }
        }), 15000);
    }

    /**
     * Reads the reservation's current price, seats and departure time, replacing the values the
     * search list passed in. The spinners are hidden only on success; otherwise a dialog explains
     * the state.
     */
    private void fetchReserveInfo() {
        addRequest(new JsonObjectRequest(Request.Method.GET, withToken(serviceUri("reserve_info").appendQueryParameter("id", reserveId)), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.handleSessionExpired(ReserveTrain.this, response.toString());
                Log.i(TAG, "INFO RESPONSE -----> " + response);
                try {
                    if (response.getBoolean("state")) {
                        // A time field is present only when the departure changed, so it is shown
                        // in a dialog and also written into the header.
                        if (response.has("time")) {
                            time = response.getString("time");
                            showMessageDialog(time, "", MessageType.MESSAGE_CHANGE_TIME);
                            ((TextView) findViewById(R.id.reserve_header_time_value)).setText(time);
                        }
                        // The price is formatted with thousands separators first. A formatted
                        // value of exactly "0" therefore means a zero price and gets its own
                        // notice.
                        String priceX = AppUtils.formatThousandsString(response.getString("price"));
                        if (priceX.contentEquals("0")) {
                            showMessageDialog("price_zero", "", MessageType.MESSAGE_DISPLAY_INFO);
                        }
                        // "500" means unlimited seats; the raw number is kept for the count checks.
                        capacity = response.getString("available");
                        headerCapacityView.setText(capacity.contentEquals("500") ? getString(R.string.is_available) : capacity);
                        headerPriceView.setText(priceX);
                        // A compartment (coupe) ticket limits the passengers to the coupe's capacity.
                        isCompartment = response.optBoolean("is_compartment");
                        coupeCapacity = response.optInt("coupe_capacity");
                        // Passengers may already be in the list when this reply arrives. For
                        // example, with 5 passengers and a coupe capacity of 4, the limitation
                        // dialog is shown with "4".
                        if (isCompartment && passengers.size() > coupeCapacity) {
                            showMessageDialog(String.valueOf(coupeCapacity), "", MessageType.MESSAGE_COUPE_LIMITATION);
                        }
                        // From here on the reserve button may proceed, and canAddPassenger picks
                        // its first toast text.
                        isInfoDone = true;
                        if (hasPassenger && isMobileValid) {
                            scrollToDirection(View.FOCUS_DOWN);
                        }
                        capacityProgressBar.setVisibility(View.GONE);
                        priceProgressBar.setVisibility(View.GONE);
                        headerCapacityView.setVisibility(View.VISIBLE);
                        headerPriceView.setVisibility(View.VISIBLE);
                    } else if (response.has("display_info")) {
                        showMessageDialog(response.getString("display_info"), "", MessageType.MESSAGE_DISPLAY_INFO);
                    } else if (response.has("message")) {
                        showMessageDialog("", "", MessageType.MESSAGE_SESSION_EXPIRED);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessageDialog("", "", MessageType.MESSAGE_SERVER_ERROR);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "onErrorResponse() 2 -----> " + error);
                showMessageDialog("", "", MessageType.MESSAGE_SERVER_ERROR);
            }
        }), 30000);
    }

    /**
     * Reverses the lock that requestStep2 applies, for refusals the user can fix by editing the
     * list.
     */
    private void unlockPassengers() {
        canModifyPassengers = true;
        addPassengerView.setVisibility(View.VISIBLE);
        addPassengerView.setEnabled(true);
        reserveButton.setEnabled(true);
    }

    /**
     * Shows the first error text under data.passengers or data.reservations (whose entries are
     * arrays); false when neither is there.
     */
    private boolean showFirstDataError(JSONObject data, String key, int titleRes) throws JSONException {
        if (!data.has(key)) {
            return false;
        }
        JSONObject main = data.getJSONObject(key);
        // Only the first key at each of the two levels is read. For data
        // {"passengers":{"2":{"lname":["bad"]}}} the dialog body is "bad".
        JSONObject entry = main.getJSONObject(main.keys().next());
        Object error = entry.get(entry.keys().next());
        // A value that is not an array is shown through its toString form.
        String text = error instanceof JSONArray ? ((JSONArray) error).getString(0) : error.toString();
        showMessageDialog(getString(titleRes), text, MessageType.MESSAGE_DATA_ERROR_GENERIC);
        return true;
    }

    /**
     * Locks the passenger list, pauses the countdown and posts the passengers with a 41-second
     * timeout. Success stores the member id and any captcha. A logged-in member then reads the
     * profile for credit, and a guest saves suggestions and goes straight to payment. Each refusal
     * branch decides whether to unlock the list and resume the timer.
     */
    private void requestStep2() {
        AppUtils.logFirebaseEvent(getApplicationContext(), "reserve_step2_called_train", "train", "called");
        // The lock is applied before sending, so the list cannot change while the server is
        // checking what was sent.
        canModifyPassengers = false;
        suggestionLayout.setVisibility(View.GONE);
        addPassengerView.setVisibility(View.INVISIBLE);
        reserveButton.setEnabled(false);
        // The snapshot is taken first, because cancelling stops remainingMillis from updating.
        // Every branch that resumes the countdown uses this value.
        savedTimerMillis = remainingMillis;
        expiryTimer.cancel();
        // 41 seconds matches the 41000 ms timeout passed to addRequest below.
        showLoadingDialog(41, R.string.please_wait, false);
        addRequest(new StringRequest(Request.Method.POST, withToken(serviceUri("reserve_step2")), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.handleSessionExpired(ReserveTrain.this, response);
                Log.i(TAG, "STEP2 RESPONSE -----> " + response);
                try {
                    JSONObject response2 = new JSONObject(response);
                    if (response2.getBoolean("state")) {
                        memberId = response2.getString("member_id");
                        saveProfileMemberId(memberId);
                        // The captcha arrives as a base64 image string, and a blank string means
                        // none is needed. If the key is absent, needCaptcha keeps its earlier
                        // value.
                        if (response2.has("captcha")) {
                            captchaText = response2.getString("captcha");
                            needCaptcha = !captchaText.trim().isEmpty();
                        }
                        if (isLoggedIn) {
                            fetchProfile(1);
                        } else {
                            ApiRequests.savePassengerSuggestions(memberId, ReserveTrain.this);
                            goToPayment();
                        }
                        // The loading dialog stays open on success, and requestPayment or
                        // showCaptchaImage closes it later.
                        return;
                    }
                    dismissLoading();
                    String message = response2.getString("message");
                    if (message.contains("session")) {
                        showMessageDialog("", "", MessageType.MESSAGE_SESSION_EXPIRED);
                    } else if (message.contains("notpossible") || message.contentEquals("reserve not found")) {
                        showMessageDialog(message.contains("notpossible") ? "notpossible" : message, "", MessageType.MESSAGE_DISPLAY_INFO);
                    } else if (message.contentEquals("is_compartment_false") || message.contentEquals("finished_coupe_capacity")) {
                        // The compartment refusals come with the server's text and leave the
                        // passenger list editable.
                        unlockPassengers();
                        startCountdown(savedTimerMillis);
                        BasketDialog.newInstance(message, response2.optString("display_info")).show(getSupportFragmentManager(), "coupe");
                    } else if (message.contentEquals("duplicate")) {
                        unlockPassengers();
                        showMessageDialog(getString(R.string.error_data_entry), getString(passengers.size() == 1 ? R.string.duplicate_reserve_1 : R.string.duplicate_reserve_2), MessageType.MESSAGE_DATA_ERROR);
                    } else if (message.contentEquals("member not logged in")) {
                        // With stored credentials, createLoginListener logs in again and runs step
                        // 2 once more on success.
                        String username = AppUtils.getUserMobile(getApplicationContext());
                        String password = AppUtils.getUserPassword(getApplicationContext());
                        if (username != null && !username.isEmpty() && password != null && !password.isEmpty()) {
                            ApiRequests.login(ReserveTrain.this, username, password, "password", createLoginListener());
                        }
                    } else if (message.contentEquals("covid")) {
                        // Only the first passenger error is shown, under the covid title. The
                        // return value is not needed here because the list is unlocked either way.
                        showFirstDataError(response2.getJSONObject("data"), "passengers", R.string.step2_covid);
                        unlockPassengers();
                        startCountdown(savedTimerMillis);
                    } else if (response.contains("nationalcode")) {
                        unlockPassengers();
                        startCountdown(savedTimerMillis);
                        showMessageDialog("", "", MessageType.MESSAGE_DATA_ERROR_NATIONAL_CODE);
                    } else {
                        // Passenger field errors reopen the list and resume the timer. A
                        // reservation error, or no error entry at all, leaves the list locked.
                        JSONObject data = response2.getJSONObject("data");
                        if (showFirstDataError(data, "passengers", R.string.step2_data_error)) {
                            unlockPassengers();
                            startCountdown(savedTimerMillis);
                        } else if (!showFirstDataError(data, "reservations", R.string.step2_reservation_error)) {
                            showMessageDialog("reserve not found", "", MessageType.MESSAGE_DISPLAY_INFO);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON or lacks state or message closes the loading dialog
                    // and shows the server error. The list stays locked.
                    dismissLoading();
                    showMessageDialog("error", "", MessageType.MESSAGE_SERVER_ERROR);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "onErrorResponse() 3 -----> " + error);
                dismissLoading();
                showMessageDialog("error", "", MessageType.MESSAGE_SERVER_ERROR);
            }
        }) {
            // Volley reads getParams when it builds the POST body, so the field and list values
            // are those present at send time.
            @Override
            protected Map<String, String> getParams() {
                return buildRequestParams();
            }
        }, 41000);
    }

    /**
     * When step 2 asked for a captcha, the image is shown first. Otherwise payment is requested at
     * once without a captcha.
     */
    private void goToPayment() {
        if (needCaptcha) {
            showCaptchaImage(captchaText);
        } else {
            requestPayment(buildPaymentUrl(null));
        }
    }

    /**
     * Pays what the credit does not cover at the bank: type 2 pays the reservation itself when
     * there is no credit, type 1 charges the shortfall to the credit.
     */
    private void startBankPayment() {
        // On the first attempt with a VPN connected, only a notice is shown and the method
        // returns. vpnDialogShown stays true, so the next tap on pay goes to the bank.
        if (AppUtils.isVpnConnected() && !vpnDialogShown) {
            final SingleButtonDialog singleButtonDialog = SingleButtonDialog.newInstance(getString(R.string.disconnect_vpn), getString(R.string.i_got_it));
            singleButtonDialog.setListener(new ActionListener() {
                @Override
                public void onTriggered() {
                    singleButtonDialog.dismissAllowingStateLoss();
                }
            });
            singleButtonDialog.show(getSupportFragmentManager(), "VPN_DIALOG");
            vpnDialogShown = true;
            return;
        }
        // The countdown stops while the bank screen is open, and onActivityResult does not restart
        // it.
        expiryTimer.cancel();
        // For example, a totalPrice of 1200000 with a creditAmount of 200000 gives a payment of
        // 1000000, sent as "10000000". With no credit the full price is paid as type 2.
        int payment = totalPrice - creditAmount;
        Intent bankIntent = new Intent(getApplicationContext(), BankActivity.class);
        if (creditAmount <= 0) {
            bankIntent.putExtra("reserve_id", reserveId);
            bankIntent.putExtra("bank_payment_type", 2);
        } else {
            bankIntent.putExtra("bank_payment_type", 1);
        }
        // The bank takes Rial, ten times the Toman amount.
        bankIntent.putExtra("price", payment + "0");
        // Request code 100. The result comes back through onActivityResult, which decides by the
        // result code only.
        startActivityForResult(bankIntent, 100);
    }

    /**
     * Closes the step 2 or captcha loading dialog, pauses the countdown and asks reserve_payment
     * for the final price. Success records the total and whether the credit covers it, switches
     * the screen from the form or captcha to the pay section, resumes the timer and binds the pay
     * button to confirm or to the bank.
     */
    private void requestPayment(String url) {
        dismissLoading();
        savedTimerMillis = remainingMillis;
        expiryTimer.cancel();
        showLoadingDialog(41, R.string.please_wait, false);
        addRequest(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.handleSessionExpired(ReserveTrain.this, response.toString());
                Log.i(TAG, "PAYMENT RESPONSE -----> " + response);
                dismissLoading();
                try {
                    if (response.getBoolean("state")) {
                        // getInt throws when the key is absent, and that lands in the catch below
                        // with an empty info dialog.
                        sufficientCredit = response.getInt("sufficientCredit");
                        if (response.has("totalPrice")) {
                            totalPrice = response.getInt("totalPrice");
                        } else if (response.has("newTotalPrice")) {
                            // A newTotalPrice means the price changed. The total takes the new
                            // value, and the old and new prices are shown side by side.
                            totalPrice = response.getInt("newTotalPrice");
                            showPriceChangeDialog(response.getString("message"), response.getString("price"), String.valueOf(totalPrice));
                        }
                        try {
                            // For a guest, credit is "0". A non-numeric credit string leaves
                            // creditAmount at its previous value.
                            creditAmount = Integer.parseInt(credit);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // The captcha and form sections are hidden and the pay section is shown,
                        // so only the amount and the pay button remain.
                        setCaptchaVisibility(View.GONE);
                        setPayVisibility(View.VISIBLE);
                        setFormVisibility(View.GONE);
                        iranPayTextView.setText(AppUtils.formatThousandsString(String.valueOf(totalPrice)));
                        startCountdown(savedTimerMillis);
                        iranPayButton.requestFocus();
                        // 1: the credit covers the price and the reservation is confirmed from it.
                        final boolean fromCredit = sufficientCredit == 1;
                        iranPayButton.setText(fromCredit ? R.string.reserve_button_pay : R.string.pay_btn);
                        iranPayButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (fromCredit) {
                                    confirmReserve();
                                } else {
                                    startBankPayment();
                                }
                            }
                        });
                    } else {
                        String message = response.optString("message");
                        if (message.contains("session")) {
                            showMessageDialog("", "", MessageType.MESSAGE_SESSION_EXPIRED);
                        } else if (message.contentEquals("reserve not found")) {
                            showMessageDialog("reserve not found", "", MessageType.MESSAGE_DISPLAY_INFO);
                        } else {
                            // Any other refusal shows the server's display_info, or an empty
                            // string when it is missing.
                            showMessageDialog(response.optString("display_info"), "", MessageType.MESSAGE_DISPLAY_INFO);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessageDialog("", "", MessageType.MESSAGE_DISPLAY_INFO);
                }
                // The guide link is bound after every reply, failures included.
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
                Log.i(TAG, "onErrorResponse() 4 -----> " + error);
                dismissLoading();
                showMessageDialog("", "", MessageType.MESSAGE_SERVER_ERROR);
            }
        }), 41000);
    }

    /**
     * Asks the server to issue the ticket and passes the outcome to ReserveTrainDialog as a JSON
     * string. This loading dialog gets 51 seconds and a banBack of true, unlike the other loading
     * dialogs.
     */
    private void confirmReserve() {
        AppUtils.logFirebaseEvent(this, "reserve_confirm_called_train", "train", "called");
        // paymentInfo is final so both callbacks can fill and send it. Each outcome dialog
        // receives at least the mobile number.
        final JSONObject paymentInfo = new JSONObject();
        showLoadingDialog(51, R.string.loading_confirm, true);
        String url = withToken(serviceUri("reserve_confirm").appendQueryParameter("id", reserveId).appendQueryParameter("member_id", memberId));
        addRequest(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.handleSessionExpired(ReserveTrain.this, response);
                dismissLoading();
                Log.i(TAG, "CONFIRM RESPONSE -----> " + response);
                try {
                    // The mobile is added before parsing, so even the unknown-status dialog in the
                    // catch carries it.
                    paymentInfo.put("mobile", phoneEditText.getText().toString());
                    JSONObject response1 = new JSONObject(response);
                    if (response1.getBoolean("state")) {
                        // On success the header texts, date, time, class, train number, passenger
                        // count, reference, total and ticket link make up the receipt.
                        paymentInfo.put("origin_city", headerCityFromView.getText().toString());
                        paymentInfo.put("destination", headerCityToView.getText().toString());
                        paymentInfo.put("date", AppUtils.formatTimestamp(departureTimestamp, true));
                        paymentInfo.put("time", time);
                        paymentInfo.put("classCode", classCode);
                        paymentInfo.put("flight_number", trainNumber);
                        paymentInfo.put("passengers", passengers.size());
                        // "refrence" is the key the server sends.
                        paymentInfo.put("reference", response1.optString("refrence"));
                        paymentInfo.put("total_price", totalPrice);
                        paymentInfo.put("ticket_url", response1.optString("ticket_url"));
                        StringBuilder passengerName = new StringBuilder();
                        for (Traveler passenger : passengers) {
                            // Each Latin name is preceded by the next_line string, so the names
                            // appear one per line.
                            passengerName.append(getString(R.string.next_line)).append(passenger.getLatinFirstName())
                                    .append(" ").append(passenger.getLatinLastName());
                        }
                        paymentInfo.put("passengers_name", passengerName.toString());
                        showMessageDialog(paymentInfo.toString(), "", MessageType.MESSAGE_SUCCESSFUL_RESERVE);
                        AppUtils.logFirebaseEvent(getApplicationContext(), "reserve_confirm_responsed_true_train", "train", "responsed_true");
                    } else {
                        // A session message clears displayInfoX, so the outcome falls through to
                        // the other-reason type.
                        String displayInfoX = response1.getString("message").contains("session") ? "" : response1.optString("display_info");
                        MessageType type = MessageType.MESSAGE_UNSUCCESSFUL_RESERVE_OTHER_REASON;
                        // Any display_info containing "close" or "removed" is reported as finished
                        // capacity.
                        if (displayInfoX.contains("close") || displayInfoX.contains("removed")) {
                            type = MessageType.MESSAGE_UNSUCCESSFUL_RESERVE_FINISHED_CAPACITY;
                        } else if (displayInfoX.contentEquals("lowcap")) {
                            // The dialog asks reserve_info again with this reservation and token.
                            paymentInfo.put("reserve_id", reserveId);
                            paymentInfo.put("token", AppUtils.getDeviceToken(getApplicationContext()));
                            type = MessageType.MESSAGE_UNSUCCESSFUL_RESERVE_LOW_CAPACITY;
                        }
                        showMessageDialog(paymentInfo.toString(), "", type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that cannot be parsed, like a network failure, leaves the result
                    // unknown to the user.
                    showMessageDialog(paymentInfo.toString(), "", MessageType.MESSAGE_UNSUCCESSFUL_RESERVE_UNKNOWN_STATUS);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "onErrorResponse() 5 -----> " + error);
                dismissLoading();
                showMessageDialog(paymentInfo.toString(), "", MessageType.MESSAGE_UNSUCCESSFUL_RESERVE_UNKNOWN_STATUS);
            }
        }), 51000);
    }

    /**
     * Posts the result through a Handler h bound to the main looper, so showPassengerSuggestions
     * always touches the views on the main thread.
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
            public void onError(VolleyError error) {
                // On failure the error is only logged, and the suggestion row stays hidden.
                Log.i(TAG, "getPassengerSuggestionListener error -----> " + error);
            }
        };
    }

    /**
     * The checks before a passenger dialog opens: the seats left, the coupe's capacity on a
     * compartment ticket, and at most 9 passengers.
     */
    private boolean canAddPassenger() {
        // Three checks run in order, and each one refuses with its own message. For example, with
        // capacity "3" and 3 passengers, 4 > 3 refuses. With "500", the 9-passenger cap is the one
        // that applies.
        int passengerSize = passengers.size();
        // Until reserve_info answers, capacity is the seat count from the intent.
        int capacityX = capacity != null ? Integer.parseInt(capacity) : 0;
        // The seat check is skipped for the very first passenger.
        if (passengerSize + 1 > capacityX && !isFirstPassenger) {
            // When the activity is in the background the add is still refused, but no toast or
            // dialog is shown.
            if (isActive) {
                Toast.makeText(this, isInfoDone ? R.string.limited_passenger_count_1 : R.string.limited_passenger_count_2, Toast.LENGTH_LONG).show();
                addPassengerView.setSelected(false);
            }
            return false;
        }
        if (isCompartment && passengerSize + 1 > coupeCapacity) {
            if (isActive) {
                BasketDialog.newInstance("finished_coupe_capacity", getString(R.string.coupe_capacity_limitation_3) + coupeCapacity + getString(R.string.coupe_capacity_limitation_4))
                        .show(getSupportFragmentManager(), "coupe");
            }
            return false;
        }
        if (passengerSize + 1 > 9) {
            Toast.makeText(this, R.string.limited_passenger_count_3, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Tapping a suggestion opens the passenger dialog prefilled from that suggestion. A child or
     * infant is refused as the first passenger, and every other passenger goes through
     * canAddPassenger.
     */
    private IndexChangeListener createSuggestionItemListener() {
        return new IndexChangeListener() {
            @Override
            public void onIndexChanged(int position) {
                Traveler passenger = suggestedPassengers.get(position);
                if (isFirstPassenger && passenger.getPassengerType() == Traveler.PassengerType.CHILD) {
                    Toast.makeText(getApplicationContext(), R.string.first_passenger_child, Toast.LENGTH_LONG).show();
                } else if (isFirstPassenger && passenger.getPassengerType() == Traveler.PassengerType.INFANT) {
                    Toast.makeText(getApplicationContext(), R.string.first_passenger, Toast.LENGTH_LONG).show();
                } else if (canAddPassenger() && isActive) {
                    PassengerTrainFragment.newAddSuggestedPassengerInstance(domestic, nameFaId, nameEnId, departureTimestamp,
                            passenger.getNationality(), passenger.getGenderId(), passenger.getFirstName(), passenger.getLastName(), passenger.getLatinFirstName(), passenger.getLatinLastName(), passenger.getNationalCode(), passenger.getAgeId(), passenger.getBirthday(), passenger.getPassportNumber(), passenger.getPassportExpDate(), passenger.getPassportCountryId(), ticketType)
                            .show(getSupportFragmentManager(), "PassengerFrag");
                }
            }
        };
    }

    /**
     * Handles the row views of the passenger list. The row body opens or closes the row. Editing
     * and removing are refused for row 0 and while step 2 holds the lock. Positions past the list
     * end are ignored.
     */
    private ItemClickListener createPassengerItemListener() {
        return new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (position >= passengers.size()) {
                    return;
                }
                if (v.getId() == R.id.layout_parent) {
                    Traveler passenger = passengers.get(position);
                    passenger.setState(passenger.getState() == DoorState.CLOSE ? DoorState.OPEN : DoorState.CLOSE);
                    passengerAdapter.notifyItemChanged(position);
                } else if (position == 0) {
                    // The first passenger stays, since the adult-first rule rests on it.
                    Toast.makeText(getApplicationContext(), v.getId() == R.id.icon_remove ? R.string.cannot_remove_first_passenger : R.string.cannot_edit_first_passenger, Toast.LENGTH_LONG).show();
                } else if (!canModifyPassengers) {
                    Toast.makeText(getApplicationContext(), v.getId() == R.id.icon_remove ? R.string.cannot_remove : R.string.cannot_edit, Toast.LENGTH_LONG).show();
                } else if (v.getId() == R.id.icon_remove) {
                    // Removing a passenger does not take back the 30 seconds its addition added to
                    // the countdown.
                    passengers.remove(position);
                    passengerAdapter.notifyItemRemoved(position);
                    // Marks the add view selected again, after canAddPassenger may have cleared it
                    // when the seat limit refused an add.
                    addPassengerView.setSelected(true);
                } else if (v.getId() == R.id.icon_edit && isActive) {
                    Traveler passenger = passengers.get(position);
                    // The dialog takes the sex list position (1 male, 2 female, 3 under six) and
                    // the age list position (0 adult, 1 child, 2 infant).
                    int sex = passenger.getGender() == Traveler.Gender.MALE ? 1 : passenger.getGender() == Traveler.Gender.FEMALE ? 2 : 3;
                    // This is the reverse of the Traveler.PassengerType.values()[ageId] lookup in
                    // showPassengerSuggestions, so both depend on the same enum order.
                    int ageInt = passenger.getPassengerType().ordinal();
                    PassengerTrainFragment.newEditPassengerInstance(reserveId, domestic, nameFaId, nameEnId, departureTimestamp,
                            passenger.getNationality(), sex, passenger.getFirstName(), passenger.getLastName(), passenger.getLatinFirstName(), passenger.getLatinLastName(), passenger.getNationalCode(), ageInt, position, passenger.getBirthday(), passenger.getPassportNumber(), passenger.getPassportExpDate(), passenger.getPassportCountryId(), ticketType)
                            .show(getSupportFragmentManager(), "Passenger Fragment");
                }
            }
        };
    }

    /**
     * Opens an empty passenger dialog for the current reservation, once canAddPassenger allows it
     * and the activity is in front.
     */
    private View.OnClickListener createAddPassengerListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canAddPassenger() && isActive) {
                    PassengerTrainFragment.newAddPassengerInstance(reserveId, domestic, nameFaId, nameEnId, departureTimestamp, ticketType)
                            .show(getSupportFragmentManager(), "Passenger Fragment");
                }
            }
        };
    }

    /**
     * Attached only for a local guest. Once 11 characters are typed it hides the keyboard,
     * validates and scrolls down if everything else is ready.
     */
    private TextWatcher createMobileWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 11) {
                    AppUtils.hideKeyboard(ReserveTrain.this);
                    validateMobile();
                    if (isMobileValid && isInfoDone && hasPassenger) {
                        scrollToDirection(View.FOCUS_DOWN);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the leading-zero error as soon as the first character is anything but '0',
                // before the length is reached.
                if (s.length() > 0 && s.charAt(0) != '0') {
                    phoneEditText.setError(getString(R.string.mobile_should_be_started_with_zero));
                }
            }
        };
    }

    /**
     * Runs the checks in a fixed order: contact, a non-empty list, reserve_info done, coupe size,
     * then duplicate national codes and the email format. Only when all pass does it call
     * requestStep2. The email is optional, so an empty one passes.
     */
    private View.OnClickListener createReserveClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateMobile();
                if (!isMobileValid) {
                    Toast.makeText(getApplicationContext(), R.string.invalid_mobile, Toast.LENGTH_LONG).show();
                } else if (passengers.isEmpty()) {
                    if (isActive) {
                        Toast.makeText(getApplicationContext(), R.string.no_passenger, Toast.LENGTH_LONG).show();
                    }
                } else if (!isInfoDone) {
                    Toast.makeText(ReserveTrain.this, R.string.limited_passenger_count_2, Toast.LENGTH_LONG).show();
                } else if (isCompartment && passengers.size() > coupeCapacity) {
                    showMessageDialog(String.valueOf(coupeCapacity), "", MessageType.MESSAGE_COUPE_LIMITATION);
                } else {
                    boolean hasDuplicateNationalCode = false;
                    if (domestic) {
                        // 73 is the Iranian nationality, the only one with a national code.
                        for (int i = 0; i < passengers.size(); i++) {
                            // Each pair is compared once, with i < j. For two passengers of
                            // nationality 73 with the same code, the flag is set and the dialog
                            // lists that error above the edit hint.
                            for (int j = i + 1; j < passengers.size(); j++) {
                                if (passengers.get(i).getNationality() == 73 && passengers.get(j).getNationality() == 73
                                        && passengers.get(i).getNationalCode().equals(passengers.get(j).getNationalCode())) {
                                    hasDuplicateNationalCode = true;
                                }
                            }
                        }
                    }
                    String email = emailEditText.getText().toString().trim();
                    boolean hasInvalidEmail = !email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches();
                    if (hasDuplicateNationalCode || hasInvalidEmail) {
                        // Both errors can appear in one message, each on its own line, with the
                        // edit hint last.
                        String detail = (hasDuplicateNationalCode ? getString(R.string.error_duplicated_nationalcode) + "\n" : "")
                                + (hasInvalidEmail ? getString(R.string.email_invalid) + "\n" : "") + getString(R.string.edit_data_entry);
                        showMessageDialog(getString(R.string.error_data_entry), detail, MessageType.MESSAGE_DATA_ERROR);
                    } else {
                        requestStep2();
                    }
                }
            }
        };
    }

    /**
     * After the relogin that step 2 triggers, a result containing member_id runs step 2 again. A
     * failed login logs the user out and asks them to start over.
     */
    private ApiRequests.ObjectCallback createLoginListener() {
        return new ApiRequests.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject resultCode = response.optJSONObject("resultCode");
                if (resultCode != null && resultCode.has("member_id")) {
                    requestStep2();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.i(TAG, "Login Error -----> " + error);
                AppUtils.logoutUser(ReserveTrain.this);
                showMessageDialog(getString(R.string.you_are_logged_out_call_support), getString(R.string.try_again_to_reserve), MessageType.MESSAGE_SERVER_ERROR);
            }
        };
    }

    /**
     * Turns the server's or the saved suggestion list into Traveler objects and shows them in a
     * horizontal row. An empty array leaves the row hidden. Entries without both Latin names are
     * skipped. Each call appends to suggestedPassengers and sets a new adapter.
     */
    private void showPassengerSuggestions(JSONArray suggestions) {
        if (suggestions.length() == 0) {
            return;
        }
        suggestionLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < suggestions.length(); i++) {
            JSONObject object = suggestions.optJSONObject(i);
            if (object == null || object.optString("latinfname").isEmpty() || object.optString("latinlname").isEmpty()) {
                continue;
            }
            String age = object.optString("age");
            // "chd" maps to 1 and "inf" to 2, and any other value counts as adult (0). The same
            // number picks the PassengerType.
            int ageId = age.equals("chd") ? 1 : age.equals("inf") ? 2 : 0;
            // The server's gender, 1 male or 2 female, is also the sex list position.
            int genderId = object.optInt("gender") == 1 ? 1 : 2;
            // The passport country is kept both as text and as its index from
            // AppUtils.getCountryIndex.
            String passportCountry = object.optString("passportplaceissue");
            suggestedPassengers.add(new Traveler(AppUtils.getNationalityIndex(getApplicationContext(), object.optString("nationality")),
                    Traveler.PassengerType.values()[ageId], ageId, genderId == 1 ? Traveler.Gender.MALE : Traveler.Gender.FEMALE, genderId,
                    object.optString("birthday"), object.optString("fname"), object.optString("lname"), object.optString("latinfname"),
                    object.optString("latinlname"), object.optString("nationalcode"), object.optString("passportnumber"),
                    object.optString("passportexpdate"), passportCountry, AppUtils.getCountryIndex(getApplicationContext(), passportCountry)));
        }
        suggestionRecyclerView.setHasFixedSize(true);
        suggestionRecyclerView.setLayoutManager(new RtlLinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        suggestionRecyclerView.setItemAnimator(new DefaultItemAnimator());
        suggestionRecyclerView.setAdapter(new TrainSuggestionAdapter(this, domestic, suggestedPassengers, createSuggestionItemListener()));
    }

    /**
     * Decodes the captcha into a bitmap and swaps the form for the captcha section. It then closes
     * the loading dialog and resumes the countdown from the step 2 snapshot. Each confirm tap
     * converts the digits with AppUtils.toEnglishDigits and requests payment with a new URL. An
     * empty entry only sets a field error.
     */
    private void showCaptchaImage(String s64) {
        setFormVisibility(View.GONE);
        setCaptchaVisibility(View.VISIBLE);
        byte[] decodedByteArray = Base64.decode(s64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByteArray, 0, decodedByteArray.length);
        captchaImageView.setImageBitmap(bitmap);
        dismissLoading();
        startCountdown(savedTimerMillis);
        confirmCaptchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String captchaCode = AppUtils.toEnglishDigits(captchaEditText.getText().toString());
                if (captchaCode.isEmpty()) {
                    captchaEditText.setError(getString(R.string.captcha_error));
                } else {
                    requestPayment(buildPaymentUrl(captchaCode));
                }
            }
        });
    }

    /**
     * The scroll is posted, so it runs after views just made visible have been laid out and
     * fullScroll reaches the real bottom.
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
     * Sets up the contact section for one of three cases: logged in, a SIM abroad, or a local
     * guest. It starts the countdown, fills the header from the intent extras, wires the passenger
     * list and buttons, and then opens the reservation with step 1.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_train);
        isActive = true;
        bindViews();

        // Adding passengers stays disabled until step 1 supplies domestic and the name ids.
        addPassengerView.setEnabled(false);
        isLoggedIn = AppUtils.isLoggedIn(getApplicationContext());
        if (isLoggedIn) {
            memberId = AppUtils.getUserId(getApplicationContext());
            phoneEditText.setText(AppUtils.getUserMobile(getApplicationContext()));
            mobileLayout.setVisibility(View.GONE);
            foreignSimView.setVisibility(View.GONE);
            // With 0 the profile call only fills the email. Credit is read later by
            // fetchProfile(1).
            fetchProfile(0);
        } else if (AppUtils.isSimReady(this) && !AppUtils.isInIran(this)) {
            foreignSimView.setVisibility(View.VISIBLE);
            mobileTitleView.setText(R.string.mobile_or_email);
            emailLayout.setVisibility(View.GONE);
            phoneEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            phoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(254)});
            phoneEditText.setHint("");
        } else {
            phoneEditText.addTextChangedListener(createMobileWatcher());
        }

        // 10 minutes to reserve; each added passenger adds 30 seconds.
        startCountdown(600000);

        Intent intent = getIntent();
        fromCity = intent.getStringExtra("fromcity");
        toCity = intent.getStringExtra("tocity");
        ticketId = intent.getStringExtra("ticket_id");
        serverId = intent.getStringExtra("server_id");
        departureTimestamp = intent.getLongExtra("ts", 0);
        ticketType = intent.getStringExtra("type");
        trainNumber = intent.getStringExtra("flight");
        classCode = intent.getStringExtra("classCode");
        time = intent.getStringExtra("time");
        companyName = intent.getStringExtra("airline");
        // The list's seats and price stand until reserve_info answers.
        capacity = intent.getStringExtra("available");
        headerPriceView.setText(AppUtils.formatThousandsString(intent.getStringExtra("price")));
        headerCapacityView.setText(capacity);

        ((TextView) findViewById(R.id.tv_year)).setText(String.valueOf(AppUtils.getYear(departureTimestamp)));
        ((TextView) findViewById(R.id.tv_month_name)).setText(AppUtils.getPersianMonthNameOf(this, departureTimestamp));
        ((TextView) findViewById(R.id.tv_day_number)).setText(String.valueOf(AppUtils.getDayOfMonth(departureTimestamp)));
        ((TextView) findViewById(R.id.tv_day_name)).setText(AppUtils.getDayName(departureTimestamp));
        ((TextView) findViewById(R.id.reserve_header_time_value)).setText(time);
        ((TextView) findViewById(R.id.reserve_header_flight_number)).setText(trainNumber);
        ((TextView) findViewById(R.id.reserve_header_airline)).setText(companyName);
        // The city code is used as the preference key. When no abbreviation is saved for it, the
        // code itself is shown.
        headerCityFromView.setText(AppUtils.getStringPref(getApplicationContext(), "key_cities_abbreviation", fromCity));
        headerCityToView.setText(AppUtils.getStringPref(getApplicationContext(), "key_cities_abbreviation", toCity));

        passengerAdapter = new PassengerListAdapter(this, passengers, createPassengerItemListener());
        RecyclerView reserveRecyclerView = findViewById(R.id.reserve_list);
        reserveRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getApplicationContext()));
        reserveRecyclerView.setItemAnimator(new DefaultItemAnimator());
        reserveRecyclerView.addItemDecoration(new ScreenSpacingDecoration(8, this, 0));
        reserveRecyclerView.setAdapter(passengerAdapter);
        addPassengerView.setOnClickListener(createAddPassengerListener());
        reserveButton.setOnClickListener(createReserveClickListener());

        // Step 1 runs only after the list and buttons are wired, because its reply enables the add
        // view and may fill the suggestions.
        requestStep1();

        // The train company's logo sits where the airline logo is, keyed by the company code.
        Picasso.get()
                .load(AppConfig.apiScheme + "://" + AppConfig.staticHost + AppConfig.airlinesPath + getString(R.string.url) + companyName.toLowerCase() + ".png")
                .placeholder(R.drawable.image_loading)
                .error(R.drawable.image_loading)
                .into((ImageView) findViewById(R.id.header_air_line_logo));
    }

    /**
     * Binding must happen right after setContentView and before any other use, because every field
     * below is read by the flow.
     */
    private void bindViews() {
        timerView = findViewById(R.id.tv_timer);
        mobileTitleView = findViewById(R.id.tv_mobile_title);
        foreignSimView = findViewById(R.id.tv_foreign_sim);
        reserveButton = findViewById(R.id.reserve_reservation_btn);
        headerPriceView = findViewById(R.id.reserve_header_price_value);
        headerCapacityView = findViewById(R.id.reserve_header_capacity_value);
        headerCityFromView = findViewById(R.id.reserve_header_city_from);
        headerCityToView = findViewById(R.id.reserve_header_city_to);
        emailEditText = findViewById(R.id.reserve_reservation_email_pay_layout);
        phoneEditText = findViewById(R.id.reserve_reservation_phone_pay_layout);
        iranPayButton = findViewById(R.id.reserve_iran_pay_btn);
        iranPayTextView = findViewById(R.id.reserve_iran_pay_text);
        guideTextView = findViewById(R.id.reserve_tv_guide);
        tomanTextView = findViewById(R.id.tv_toman);
        suggestionRecyclerView = findViewById(R.id.rv_passenger_suggestion);
        addPassengerView = findViewById(R.id.tv_add_passenger);
        confirmCaptchaButton = findViewById(R.id.reserve_confirm_captcha_btn);
        capacityProgressBar = findViewById(R.id.progressbar_capacity);
        priceProgressBar = findViewById(R.id.progressbar_price);
        captchaLayout = findViewById(R.id.layout_captcha_code);
        mobileLayout = findViewById(R.id.layout_mobile);
        emailLayout = findViewById(R.id.layout_email);
        suggestionLayout = findViewById(R.id.layout_passenger_suggestion);
        scrollView = findViewById(R.id.scroll_view);
        captchaImageView = findViewById(R.id.reserve_captcha_image);
        captchaEditText = findViewById(R.id.reserve_captcha_code);
    }

    /**
     * Replaces any running countdown with a new one ticking every second. Expiry shows the "dates"
     * info dialog.
     */
    private void startCountdown(long millisUntilFinished) {
        if (expiryTimer != null) {
            expiryTimer.cancel();
        }
        expiryTimer = new CountDownTimer(millisUntilFinished, 1000) {

            public void onTick(long millisUntilFinished) {
                // Requests snapshot this value before cancelling the timer, so a paused countdown
                // can resume from it.
                remainingMillis = millisUntilFinished;
                // 125000 ms is shown as 02':05".
                timerView.setText(String.format("%02d':%02d\"", millisUntilFinished / 60000, millisUntilFinished % 60000 / 1000));
            }

            public void onFinish() {
                showMessageDialog("dates", "", MessageType.MESSAGE_DISPLAY_INFO);
            }
        }.start();
    }

    /**
     * Called back by the passenger dialog. It appends the passenger and extends the countdown by
     * 30 seconds from what is left, so 4:10 becomes 4:40. It then shows the reserve button when
     * the info and contact are ready, or moves focus to the phone field when the contact is
     * invalid.
     */
    public void addPassenger(int nationality, Traveler.PassengerType type, String fname, String lname, String latinfname, String latinlname, String nationalCode, Traveler.Gender gender, String birthday, String passportNumber, String passportExDate, int passportCountryId) {
        passengers.add(new Traveler(nationality, type, gender, birthday, fname, lname, latinfname, latinlname, nationalCode, passportNumber, passportExDate, passportCountryId));
        passengerAdapter.notifyDataSetChanged();
        startCountdown(remainingMillis + 1000 * 30);
        isFirstPassenger = false;
        hasPassenger = true;
        validateMobile();
        if (isInfoDone && isMobileValid) {
            reserveButton.setVisibility(View.VISIBLE);
            scrollToDirection(View.FOCUS_DOWN);
        } else if (!isMobileValid) {
            phoneEditText.requestFocus();
        }
    }

    /**
     * Called back by the edit dialog with the row it opened for, and replaces that passenger. The
     * add view is re-enabled once info has loaded and a passenger exists.
     */
    public void updatePassenger(int position, int nationality, Traveler.PassengerType type, String fname, String lname, String latinfname, String latinlname, String nationalCode, Traveler.Gender gender, String birthday, String passportNumber, String passportExDate, int passportCountryId) {
        if (isInfoDone && hasPassenger) {
            addPassengerView.setEnabled(true);
        }
        // Replaced at the same index so the list order is kept.
        passengers.set(position, new Traveler(nationality, type, gender, birthday, fname, lname, latinfname, latinlname, nationalCode, passportNumber, passportExDate, passportCountryId));
        passengerAdapter.notifyDataSetChanged();
    }

    public int getPassengerCount() {
        return passengers.size();
    }

    /**
     * Shows or hides the captcha image, its input section and its confirm button together.
     */
    public void setCaptchaVisibility(int param) {
        captchaImageView.setVisibility(param);
        captchaLayout.setVisibility(param);
        confirmCaptchaButton.setVisibility(param);
    }

    /**
     * Shows or hides the pay section: the amount, currency label, guide link and pay button.
     */
    public void setPayVisibility(int param) {
        iranPayTextView.setVisibility(param);
        tomanTextView.setVisibility(param);
        guideTextView.setVisibility(param);
        iranPayButton.setVisibility(param);
    }

    /**
     * Shows or hides the whole entry form, including the reserve button and the add-passenger
     * view.
     */
    public void setFormVisibility(int param) {
        mobileLayout.setVisibility(param);
        emailLayout.setVisibility(param);
        reserveButton.setVisibility(param);
        addPassengerView.setVisibility(param);
        foreignSimView.setVisibility(param);
    }

    /**
     * Stores the trimmed field text in contactValue and decides isMobileValid. It sets a field
     * error when the check fails. A logged-in user always passes. Abroad, text with @ must match
     * the email pattern, and any other text is formatted and must match the phone pattern. A local
     * entry must start with 0 and be exactly 11 characters long.
     */
    private void validateMobile() {
        contactValue = phoneEditText.getText().toString().trim();
        isMobileValid = false;
        if (isLoggedIn) {
            isMobileValid = true;
        } else if (AppUtils.isSimReady(this) && !AppUtils.isInIran(this)) {
            // Abroad the field takes a mobile number or an email.
            if (contactValue.isEmpty()) {
                phoneEditText.setError(getText(R.string.error_mobile_or_email));
            } else if (contactValue.contains("@")) {
                contactType = "email";
                isMobileValid = Patterns.EMAIL_ADDRESS.matcher(contactValue).matches();
                if (!isMobileValid) phoneEditText.setError(getText(R.string.error_email));
            } else {
                contactType = "mobile";
                // contactValue holds the formatted number, which is the value buildRequestParams
                // sends.
                contactValue = AppUtils.formatPhoneNumber(this, contactValue);
                isMobileValid = Patterns.PHONE.matcher(contactValue).matches();
                if (!isMobileValid) phoneEditText.setError(getText(R.string.error_mobile));
            }
        } else if (contactValue.isEmpty()) {
            phoneEditText.setError(getString(R.string.enter_mobile));
        } else if (contactValue.charAt(0) != '0') {
            phoneEditText.setError(getString(R.string.mobile_should_be_started_with_zero));
        } else if (contactValue.length() != 11) {
            phoneEditText.setError(getString(R.string.mobile_should_have_11_digits));
        } else {
            isMobileValid = true;
        }
    }

    /**
     * Keeps the stored first and last names and replaces only the member id with the one step 2
     * returned.
     */
    private void saveProfileMemberId(String memberId) {
        SessionManager sessionManager = new SessionManager(getApplicationContext());
        HashMap<String, String> userDetails = sessionManager.getUserDetails();
        sessionManager.saveUserDetails(userDetails.get("fname"), userDetails.get("lname"), memberId);
    }

    /**
     * Reads the credit and email of a logged-in user; param 1 then goes on to the captcha or the
     * payment, 0 only fills the email.
     */
    private void fetchProfile(final int param) {
        // The email is copied in only when the field is empty and the server's value is not the
        // text "null". On failure, only the param 1 path closes the loading dialog and reports the
        // error.
        String url = withToken(serviceUri("profile").appendQueryParameter("member_id", memberId));
        addRequest(new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.handleSessionExpired(ReserveTrain.this, response.toString());
                Log.i(TAG, "PROFILE RESPONSE -----> " + response);
                try {
                    String mEmail = response.getString("email");
                    if (emailEditText.getText().toString().trim().isEmpty() && !mEmail.equals("null")) {
                        emailEditText.setText(mEmail);
                    }
                    if (param == 1) {
                        // credit is stored as a string and parsed when reserve_payment answers.
                        credit = response.getString("credit");
                        goToPayment();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "onErrorResponse() 6 -----> " + error);
                if (param == 1) {
                    dismissLoading();
                    showMessageDialog("error", "", MessageType.MESSAGE_SERVER_ERROR);
                }
            }
        }), 15000);
    }

    private void showLoadingDialog(int delaySeconds, int messageRec, boolean banBack) {
        // delaySeconds is turned into milliseconds. The dialog is created even in the background,
        // so dismissLoading still has a target.
        loadingDialog = ReserveDialog.newInstance(ContextCompat.getColor(this, R.color.airplane_main_color), delaySeconds * 1000, messageRec, banBack);
        if (isActive) {
            loadingDialog.show(getSupportFragmentManager(), "");
        }
    }

    private void showMessageDialog(String firstParam, String secondParam, MessageType messageType) {
        // Skipped while the activity is not in front.
        if (isActive) {
            try {
                // If showing the dialog throws, a toast is shown in its place.
                ReserveTrainDialog.newInstance(firstParam, secondParam, messageType).show(getSupportFragmentManager(), "Dialog1");
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.reserve_catch, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The train dialog has no price-change page, so the app-wide reserve dialog shows it.
     */
    private void showPriceChangeDialog(String message, String oldPrice, String newPrice) {
        if (isActive) {
            FragmentManager fm = getSupportFragmentManager();
            // Uses the same "Dialog1" tag as showMessageDialog.
            ReserveAirplaneDialog.newInstanceWithThirdParam(message, oldPrice, newPrice, MessageType.MESSAGE_CHANGE_PRICE).show(fm, "Dialog1");
        }
    }

    /**
     * Runs when the bank screen returns, for any request code. Success confirms the reservation
     * and a cancel reports a failed payment. isActive is set first so these dialogs can appear.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isActive = true;
        if (resultCode == RESULT_OK) {
            confirmReserve();
        } else if (resultCode == RESULT_CANCELED) {
            showMessageDialog("", "", MessageType.MESSAGE_UNSUCCESSFUL_PAYMENT);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its expiry dialog cannot fire for a destroyed activity. onCreate
        // always creates the timer, so it is non-null here.
        expiryTimer.cancel();
        isActive = false;
    }

    protected void onPause() {
        super.onPause();
        // From here on, dialogs and most toasts are skipped until the activity resumes.
        isActive = false;
    }

    protected void onPostResume() {
        super.onPostResume();
        // Turns isActive back on only after resumption has finished, so dialogs shown from then on
        // use a resumed fragment manager.
        isActive = true;
    }
}

/*
 * Drives the last step of a domestic hotel booking. It shows the stay passed in by the previous
 * screen, collects a contact (a mobile number, or mobile or email for foreign-SIM guests) and the
 * guest list, then calls ApiRequests in a fixed order: tempReserve, then checkCredit, then either
 * confirmReserve directly when credit suffices or a bank payment round trip whose result in
 * onActivityResult triggers confirmReserve. Every network callback posts its work to a main-looper
 * Handler before touching views. Shared fields such as memberId, token, totalPrice and
 * payableAmount are filled by earlier responses and read by later requests, so the steps only work
 * in that order, while isResumed, toggled by the lifecycle methods, gates each dialog show.
 */
package ir.lanririx.lanririx.activities.reserve;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessaging;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.bank.BankActivity;
import ir.lanririx.lanririx.binding.ActivityReserveHotelBinding;
import ir.lanririx.lanririx.dialogs.ReserveAirplaneDialog;
import ir.lanririx.lanririx.dialogs.ReserveDialog;
import ir.lanririx.lanririx.dialogs.SingleButtonDialog;
import ir.lanririx.lanririx.helper.ActionListener;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.status.MessageType;
import ir.lanririx.lanririx.model.status.ServiceType;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single owner of the reservation state: the anonymous listeners and callbacks below read and
 * write these fields directly rather than passing values as parameters, so any change to a field's
 * meaning affects every step of the flow.
 */
public class ReserveHotel extends AppCompatActivity {
    /**
     * Replaced on each showLoadingDialog call; the credit and confirm success handlers dismiss
     * whichever instance was created last, so a new loading dialog must not be created between a
     * request and its callback.
     */
    private ReserveDialog loadingDialog;
    /**
     * Inflated in onCreate; every listener and callback goes through it, so none of them may run
     * before onCreate has set it.
     */
    private ActivityReserveHotelBinding binding;
    // Initial values
    private String hotelName, cityName, star, roomName, reserveId, roomCode, passengers = null, loginName,
            paymentType, loginType = "mobile", memberId = "", token = "";
    /**
     * Dates arrive as separate day, month and year ints with a 1-based month, as fillDetails
     * shows. totalPrice, payableAmount and dailyPrice hold rial amounts and are shown divided by
     * 10 as toman, so 1,250,000 is displayed as 125,000.
     */
    private int checkInDay, checkInMonth, checkInYear, checkOutDay, checkOutMonth, checkOutYear, adults = 0, children = 0,
            nights, totalPrice = 0, payableAmount = 0, dailyPrice = 0, credit;
    /**
     * mobileValid is recomputed by each validateLogin call. isResumed follows the lifecycle and
     * gates each dialog show. vpnDialogShown limits the VPN warning to one appearance per activity
     * instance, so a second tap on pay goes on to the bank even if a VPN is still connected.
     */
    private boolean mobileValid = false, loggedIn = false, isResumed = false, onlineReserve = false,
            sufficientCredit = false, vpnDialogShown = false;

    /**
     * Passes the reservation id, room code and head counts to the guest form so it can ask for the
     * matching number of guests; request code 111 routes the returned passengers string back
     * through onActivityResult.
     */
    private View.OnClickListener openPassengersListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReserveHotel.this, AddHotelPassengers.class);
                intent.putExtra("reserve_id", reserveId);
                intent.putExtra("room_code", roomCode);
                intent.putExtra("adult", adults);
                intent.putExtra("child", children);
                startActivityForResult(intent, 111);
            }
        };
    }

    /**
     * Builds the checkCredit handler. The Handler is bound to the main looper, and both the
     * success and error paths post to it, so view updates run on the UI thread whatever thread the
     * request library calls back on. The pay, bank and guide helpers are declared inside this
     * anonymous class so they share that handler and the credit result.
     */
    private ApiRequests.ObjectCallback createCreditCallback() {
        final Handler handler = new Handler(getMainLooper());

        return new ApiRequests.ObjectCallback() {
            @Override
            public void onSuccess(final JSONObject response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("ReserveHotel", "checkCredit onResponse -----> " + response);
                        // Dismissed before parsing, so the spinner closes on both the server-error
                        // branch and the success branch.
                        loadingDialog.dismiss();

                        // Get Response Data
                        int code = 0;
                        // Each key is read in its own try block, so a missing key leaves its
                        // default (code 0, message null) instead of aborting the rest; a code of 0
                        // falls through to the error branch.
                        try {
                            code = response.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String message = null;
                        try {
                            message = response.getString("message_fa");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only code 200 switches the screen into payment mode; any other code
                        // shows the error dialog with the server's message_fa text.
                        if (code == 200) {
                            JSONObject data = null;
                            try {
                                data = response.getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // With code 200 but no data object, the screen is left as it is.
                            if (data != null) {
                                try {
                                    // A missing sufficient key leaves the flag false, which routes
                                    // the pay tap to the bank path instead of direct confirmation.
                                    sufficientCredit = data.getBoolean("sufficient");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    credit = data.getInt("credit");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // The server's amount becomes payableAmount; the pay listener
                                    // compares it with totalPrice to choose between a direct
                                    // gateway request and BankActivity.
                                    payableAmount = data.getInt("amount");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Show Layouts
                                binding.tvForeignSim.setVisibility(View.GONE);
                                // Hides the contact inputs and the reserve button and shows the
                                // pay controls, so the contact details can no longer be changed
                                // once the temporary reservation exists.
                                binding.layoutMobile.setVisibility(View.GONE);
                                binding.layoutEmail.setVisibility(View.GONE);
                                binding.btnReserve.setVisibility(View.GONE);
                                binding.btnPayment.setVisibility(View.VISIBLE);
                                binding.tvReserveGuide.setVisibility(View.VISIBLE);
                                binding.tvReserveGuide.setOnClickListener(createGuideClickListener());
                                binding.tvToman.setVisibility(View.VISIBLE);
                                binding.tvPaymentText.setVisibility(View.VISIBLE);
                                // The label shows totalPrice, not payableAmount, converted to
                                // toman: 2,400,000 is shown as 240,000.
                                binding.tvPaymentText.setText(AppUtils.formatThousands(totalPrice / 10));
                                binding.btnPayment.setOnClickListener(createPayClickListener());
                                // The same button either confirms against credit or starts a bank
                                // payment, and its text tells the user which.
                                if (sufficientCredit) // If credit is sufficient
                                    binding.btnPayment.setText(R.string.reserve_button_pay);
                                else
                                    binding.btnPayment.setText(R.string.pay_btn);
                            }
                        } else {
                            // General Error
                            AppUtils.showErrorDialog(ReserveHotel.this, getSupportFragmentManager(), message);
                        }
                    }
                });
            }

            @Override
            public void onError(final VolleyError error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("ReserveHotel", "checkCredit error -----> " + error);
                        AppUtils.showErrorDialog(ReserveHotel.this, getSupportFragmentManager(), null);
                    }
                });
            }

            // PAY CLICK FUNCTIONS
            private View.OnClickListener createPayClickListener() {
                // Handles the pay tap in one of three ways: confirm at once when credit covers the
                // stay, show the one-time VPN warning, or start a bank payment.
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disable Pay Button
                        binding.btnPayment.setEnabled(false);

                        // The button is disabled before this check to block double taps. It is
                        // enabled again on the VPN warning path and when the bank request fails;
                        // the direct-confirm path leaves it disabled.
                        if (sufficientCredit) { // If credit is sufficient
                            // Backable loading dialog; createConfirmCallback dismisses it on
                            // success.
                            showLoadingDialog(30, R.string.please_wait, true);
                            ApiRequests.confirmReserve(ReserveHotel.this, reserveId, memberId, token,
                                    createConfirmCallback());
                        } else {
                            // The VPN check applies only to bank payments. Once the warning has
                            // been shown, vpnDialogShown lets the next tap continue even while a
                            // VPN is still connected.
                            if (AppUtils.isVpnConnected() && !vpnDialogShown) {
                                final SingleButtonDialog vpnDialog = SingleButtonDialog.newInstance(getString(R.string.disconnect_vpn), getString(R.string.i_got_it));
                                vpnDialog.setListener(new ActionListener() {
                                    @Override
                                    public void onTriggered() {
                                        vpnDialog.dismissAllowingStateLoss();
                                    }
                                });
                                vpnDialog.show(getSupportFragmentManager(), "VPN_DIALOG");
                                vpnDialogShown = true;
                                // Enabled again so the user can tap once more after closing the
                                // warning.
                                binding.btnPayment.setEnabled(true);
                            } else {
                                // Builds the bank callback URL from AppConfig's scheme and host,
                                // then the language segment, the services path, bank_callback and
                                // the reservation id, with member_id, the service type and a
                                // return_url made of the flavor's payment scheme followed by
                                // ://return_to_app.
                                Uri.Builder uri = new Uri.Builder();
                                uri
                                        .scheme(AppConfig.apiScheme)
                                        .authority(AppConfig.websiteHost)
                                        .appendPath(getString(R.string.api_language))
                                        .appendPath(AppConfig.servicesPath)
                                        .appendPath("bank_callback")
                                        .appendPath(reserveId)
                                        .appendQueryParameter("member_id", memberId)
                                        .appendQueryParameter("type", ServiceType.DOMESTIC_HOTEL_RESERVE.getValue())
                                        .appendQueryParameter("return_url", String.format("%s%s",
                                                getString(R.string.flavor_payment),
                                                "://return_to_app"))
                                        .build();

                                // The URL is used only by the requestBankPayment branch; the
                                // BankActivity branch receives the amount and reservation id
                                // instead.
                                String url = uri.toString();

                                // When payableAmount equals totalPrice, the gateway URL is
                                // requested directly and createBankCallback opens it. Otherwise
                                // BankActivity gets type 1 and the smaller amount: totalPrice
                                // 3,000,000 with payableAmount 1,800,000 takes the BankActivity
                                // branch.
                                if (totalPrice == payableAmount) {
                                    paymentType = ServiceType.DOMESTIC_HOTEL_RESERVE.getValue();
                                    ApiRequests.requestBankPayment(ReserveHotel.this, reserveId, memberId,
                                            paymentType,
                                            String.valueOf(payableAmount), url, createBankCallback());
                                } else {
                                    Log.i("ReserveHotel",
                                            "payableAmount -----> " + payableAmount);
                                    Intent intent = new Intent(ReserveHotel.this, BankActivity.class);
                                    intent.putExtra("bank_payment_type", 1);
                                    intent.putExtra("price", String.valueOf(payableAmount));
                                    intent.putExtra("reserve_id", reserveId);
                                    // Request code 100 makes onActivityResult call confirmReserve
                                    // once BankActivity returns RESULT_OK with a data intent.
                                    startActivityForResult(intent, 100);
                                }
                            }
                        }
                    }
                };
            }

            // Handles requestBankPayment. On code 200 with a non-empty url it opens BankActivity
            // in type 3 with that url, under the same request code 100 as the type 1 branch, so
            // both end in the same confirmation step.
            private ApiRequests.ObjectCallback createBankCallback() {
                return new ApiRequests.ObjectCallback() {
                    @Override
                    public void onSuccess(final JSONObject response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("ReserveHotel", "bank response -----> " + response);

                                // Get Response Data
                                int code = 0;
                                try {
                                    code = response.getInt("code");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String message = null;
                                try {
                                    message = response.getString("message_fa");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (code == 200) {
                                    JSONObject data = null;
                                    try {
                                        data = response.getJSONObject("data");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (data != null) {
                                        String url = null;
                                        try {
                                            url = data.getString("url");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Open Bank Activity if URL is not Empty
                                        if (url != null && !url.isEmpty()) {
                                            // An empty or missing url leaves the screen unchanged.
                                            Intent intent = new Intent(ReserveHotel.this, BankActivity.class);
                                            // These extras go through a Bundle, but the keys match
                                            // the ones the type 1 branch puts directly on the
                                            // intent.
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("bank_payment_type", 3);
                                            bundle.putString("bank_url", url);
                                            bundle.putString("reserve_id", reserveId);
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, 100);
                                        }
                                    }
                                } else {
                                    // General Error
                                    binding.btnPayment.setEnabled(true);
                                    // The button is enabled again before the error so the user can
                                    // retry the payment.
                                    AppUtils.showErrorDialog(ReserveHotel.this, getSupportFragmentManager(), message);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final VolleyError error) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("ReserveHotel", "bank error -----> " + error);
                                binding.btnPayment.setEnabled(true);
                                AppUtils.showErrorDialog(ReserveHotel.this, getSupportFragmentManager(), null);
                            }
                        });
                    }
                };
            }

            // Opens the reservation guide dialog; it carries no payload, only the message type.
            private View.OnClickListener createGuideClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMessageDialog("", "", MessageType.MESSAGE_GUIDE);
                    }
                };
            }
        };
    }

    /**
     * Handles confirmReserve for both the sufficient-credit tap and the return from the bank.
     * Success needs code 200, a data object and a non-empty pnr; each other outcome shows the
     * error dialog with the server message.
     */
    private ApiRequests.ObjectCallback createConfirmCallback() {
        final Handler handler = new Handler(getMainLooper());

        return new ApiRequests.ObjectCallback() {
            @Override
            public void onSuccess(final JSONObject response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("ReserveHotel", "confirmReserve onResponse -----> " + response);
                        // The loading dialog closes before any branch, so the result or error
                        // dialog appears on a clear screen.
                        loadingDialog.dismiss();

                        // Get Response Data
                        int code = 0;
                        try {
                            code = response.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String message = null;
                        try {
                            message = response.getString("message_fa");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (code == 200) {
                            JSONObject data = null;
                            try {
                                data = response.getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (data != null) {
                                // Starts empty so a missing pnr key falls into the error branch
                                // instead of failing on isEmpty.
                                String pnr = "";
                                try {
                                    pnr = data.getString("pnr");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // A missing print_file key leaves printUrl null, which is then put
                                // into the summary as is.
                                String printUrl = null;
                                try {
                                    printUrl = data.getString("print_file");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (!pnr.isEmpty()) {
                                    // Collects the booking summary as JSON and hands it as a
                                    // string to the success dialog through showMessageDialog's
                                    // first parameter.
                                    JSONObject messageData = new JSONObject();
                                    try {
                                        messageData.put("star", star);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        messageData.put("hotel_name", hotelName);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        messageData.put("city_name", cityName);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // Check-in date as day, month name and year; the stored
                                        // month is 1-based, so month 7 is passed as index 6.
                                        messageData.put("checkin_date", String.format("%s %s %s",
                                                checkInDay,
                                                AppUtils.getPersianMonthName(ReserveHotel.this, checkInMonth - 1),
                                                checkInYear));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        messageData.put("nights", nights);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Adults plus children: 2 and 1 give 3, which goes into the
                                    // summary and into the analytics event name
                                    // 3_passenger_reserve_domestic_hotel.
                                    int totalPassengers = adults + children;
                                    try {
                                        messageData.put("passengers", totalPassengers);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        messageData.put("pnr", pnr);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        messageData.put("print_url", printUrl);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        messageData.put("total_price", totalPrice);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    showMessageDialog(messageData.toString(), "",
                                            MessageType.MESSAGE_HOTEL_SUCCESSFUL_RESERVE);
                                    AppUtils.updateExitDialogPrefs(ir.lanririx.lanririx.activities.reserve.ReserveHotel.this);
                                    // After a confirmed booking the device subscribes to the
                                    // hotel_domestic messaging topic.
                                    FirebaseMessaging.getInstance().subscribeToTopic("hotel_domestic");
                                    AppUtils.logFirebaseEvent(getApplicationContext(),
                                            "reserve_confirm_responsed_true_domestic_hotel",
                                            "domestic_hotel","responsed_true");
                                    AppUtils.logFirebaseEvent(getApplicationContext(),
                                            totalPassengers + "_passenger_reserve_domestic_hotel",
                                            "domestic_hotel","responsed_true");
                                } else {
                                    // General Error
                                    AppUtils.showErrorDialog(ReserveHotel.this, getSupportFragmentManager(), message);
                                }
                            } else {
                                // General Error
                                AppUtils.showErrorDialog(ReserveHotel.this, getSupportFragmentManager(), message);
                            }
                        } else {
                            // General Error
                            AppUtils.showErrorDialog(ReserveHotel.this, getSupportFragmentManager(), message);
                        }
                    }
                });
            }

            // A network failure here leaves the booking outcome unknown, so it shows the
            // unknown-status dialog rather than the plain error and logs an error event.
            // showMessageDialog skips the dialog while paused, but the toast still appears.
            @Override
            public void onError(final VolleyError error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("ReserveHotel", "confirmReserve Error -----> " + error);
                        AppUtils.logFirebaseEvent(getApplicationContext(),
                                "reserve_confirm_error_hotel","domestic_hotel","error_or_exception");
                        error.printStackTrace();
                        showMessageDialog("", "",
                                MessageType.MESSAGE_UNSUCCESSFUL_RESERVE_UNKNOWN_STATUS);
                        Toast.makeText(getApplicationContext(), R.string.reserve_catch,
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        };
    }

    /**
     * Attached only for guests who are not logged in and lack a foreign SIM. It validates once 11
     * characters are typed and flags a missing leading zero as soon as typing starts.
     */
    private TextWatcher createMobileWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // 11 is the length validateLogin requires in this mode. Reaching it hides the
                // keyboard and validates, then scrolls to the bottom only when guests were already
                // added.
                if (charSequence.length() == 11) {
                    AppUtils.hideKeyboard(ReserveHotel.this);
                    validateLogin();
                    if (mobileValid && passengers != null)
                        scrollDown(View.FOCUS_DOWN);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String username = editable.toString();
                if (!username.isEmpty()) {
                    // Only the first character is checked here, so typing 9 as the first digit
                    // shows the error at once, before the length rule applies.
                    if (username.charAt(0) != '0') {
                        binding.etMobile.setError(getResources().getString(R.string.mobile_should_be_started_with_zero));
                    }
                }
            }
        };
    }

    /**
     * Checks the contact first, then the optional email, then the guests, with a toast for the
     * first failure, before starting the temporary reservation.
     */
    private View.OnClickListener createReserveClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = binding.etEmail.getText().toString();
                validateLogin();
                if (!mobileValid) {
                    Toast.makeText(getApplicationContext(), R.string.invalid_mobile, Toast.LENGTH_LONG).show();
                } else if (!email.isEmpty() && !AppUtils.isValidEmail(email)) {
                    Toast.makeText(getApplicationContext(), R.string.invalid_email, Toast.LENGTH_LONG).show();
                } else if (passengers == null) {
                    Toast.makeText(getApplicationContext(), R.string.no_passenger, Toast.LENGTH_LONG).show();
                } else {
                    // Guest editing is locked once the request starts, since the guest list has
                    // already been sent.
                    binding.tvAddPassengers.setClickable(false);
                    showLoadingDialog(30, R.string.please_wait, false);
                    // Chooses the tempReserve variant: logged-in users send memberId; foreign-SIM
                    // guests send loginType and loginName with a true flag and no email; everyone
                    // else sends loginName with the email. loginName and loginType come from the
                    // validateLogin call above, so that call must come first. All variants share
                    // one callback.
                    if (loggedIn) {
                        ApiRequests.tempReserve(ReserveHotel.this, reserveId, memberId, passengers, email, roomCode,
                                createTempReserveCallback());
                    } else if (AppUtils.isSimReady(ReserveHotel.this) && !AppUtils.isInIran(ReserveHotel.this)) {
                        ApiRequests.tempReserveWithLoginType(ReserveHotel.this, reserveId, loginType, loginName,
                                passengers, true, roomCode,
                                createTempReserveCallback());
                    } else {
                        ApiRequests.tempReserve(ReserveHotel.this, reserveId, loginName, passengers, email, roomCode,
                                createTempReserveCallback());
                    }
                }
            }

            // Parses the temporary reservation. It stores online_reserve and member_id, refreshes
            // the total and nightly prices from the server, then either goes on to checkCredit or,
            // for offline hotels, shows a request dialog that closes the activity.
            private ApiRequests.ObjectCallback createTempReserveCallback() {
                final Handler handler = new Handler(getMainLooper());

                return new ApiRequests.ObjectCallback() {
                    @Override
                    public void onSuccess(final JSONObject response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("ReserveHotel", "tempReserve onResponse -----> " + response);

                                // Get Response Data
                                int code = 0;
                                try {
                                    code = response.getInt("code");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String message = null;
                                try {
                                    message = response.getString("message_fa");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (code == 200) {
                                    JSONObject data = null;
                                    try {
                                        data = response.getJSONObject("data");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (data != null) {
                                        try {
                                            onlineReserve = data.getBoolean("online_reserve");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            // The response's member_id replaces the logged-in id
                                            // or the empty default, and checkCredit, the bank
                                            // requests and confirmReserve all use it afterwards.
                                            memberId = data.getString("member_id");
                                            AppUtils.sendUserDetails(ReserveHotel.this, memberId);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        JSONObject total_price = null;
                                        try {
                                            total_price = data.getJSONObject("total_price");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (total_price != null) {
                                            try {
                                                // The server total replaces the one passed in the
                                                // intent; a missing IRR key keeps the earlier value.
                                                totalPrice = total_price.getInt("IRR");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Set Total Price Text
                                        binding.tvTotalPrice.setText(AppUtils.formatThousandsString(String.valueOf(totalPrice / 10)));
                                        // Walks data.hotel[0].rooms[0].daily_price; if any level
                                        // is missing or empty, dailyPrice keeps its previous
                                        // value.
                                        JSONArray hotels = null;
                                        try {
                                            hotels = data.getJSONArray("hotel");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        JSONObject hotel = null;
                                        if (hotels != null) {
                                            try {
                                                hotel = hotels.getJSONObject(0);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        JSONArray rooms = null;
                                        if (hotel != null) {
                                            try {
                                                rooms = hotel.getJSONArray("rooms");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        JSONObject room = null;
                                        if (rooms != null) {
                                            try {
                                                room = rooms.getJSONObject(0);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (room != null) {
                                            try {
                                                dailyPrice = room.getInt("daily_price");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Set Daily Price Text
                                        binding.tvDailyPrice.setText(AppUtils.formatThousandsString(String.valueOf(dailyPrice / 10)));
                                        // Online hotels need a token for checkCredit and
                                        // confirmReserve: logged-in users use the device token and
                                        // guests the one issued in this response. The loading
                                        // dialog stays open until the credit callback dismisses
                                        // it.
                                        if (onlineReserve) {
                                            if (loggedIn) {
                                                token = AppUtils.getDeviceToken(ReserveHotel.this);
                                            } else {
                                                try {
                                                    // A missing token key leaves the empty default,
                                                    // which is then sent to checkCredit.
                                                    token = data.getString("token");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Check Credit
                                            ApiRequests.checkCredit(ReserveHotel.this,
                                                    reserveId, memberId, token,
                                                    createCreditCallback());
                                        } else {
                                            // Offline hotels end the flow here. Both the loading
                                            // dismissal and the offline dialog are tied to
                                            // isResumed, so nothing is shown on a paused activity.
                                            if (isResumed)
                                                loadingDialog.dismiss();
                                            if (isResumed) {
                                                final SingleButtonDialog offlineDialog
                                                        = SingleButtonDialog.newInstance(getString(R.string.hotel_request_description),
                                                        getString(R.string.close));
                                                offlineDialog.setListener(createOfflineDialogListener());
                                                offlineDialog.show(getSupportFragmentManager(), "offline_hotel_reserve");
                                            }
                                        }
                                    }
                                } else {
                                    // General Error
                                    AppUtils.showErrorDialog(ReserveHotel.this, getSupportFragmentManager(), message);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final VolleyError error) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("ReserveHotel", "tempReserve onError -----> " + error);
                                AppUtils.showErrorDialog(ReserveHotel.this, getSupportFragmentManager(), null);
                            }
                        });
                    }

                    // Closing the offline dialog finishes the activity and ends the booking flow.
                    private ActionListener createOfflineDialogListener() {
                        return new ActionListener() {
                            @Override
                            public void onTriggered() {
                                ReserveHotel.this.finish();
                            }
                        };
                    }
                };
            }
        };
    }

    /**
     * Posted to the scroll view's queue so it runs after the pending layout pass, when the final
     * content height is known.
     */
    private void scrollDown(final int direction) {
        binding.scrollView.post(new Runnable() {
            public void run() {
                binding.scrollView.fullScroll(direction);
            }
        });
    }

    /**
     * Shows the check-in and check-out dates; the stored month is 1-based, so one is subtracted
     * before asking AppUtils for the month name.
     */
    private void fillDetails() {
        // Check In Date
        binding.tvCheckInDay.setText(String.valueOf(checkInDay));
        binding.tvCheckInMonth.setText(AppUtils.getPersianMonthName(this, checkInMonth - 1));
        binding.tvCheckInYear.setText(String.valueOf(checkInYear));
        // Check Out Date
        binding.tvCheckOutDay.setText(String.valueOf(checkOutDay));
        binding.tvCheckOutMonth.setText(String.valueOf(AppUtils.getPersianMonthName(this, checkOutMonth - 1)));
        binding.tvCheckOutYear.setText(String.valueOf(checkOutYear));
    }

    /**
     * Shows a ReserveAirplaneDialog for the given message type only while isResumed. The first
     * parameter carries any payload, such as the JSON booking summary, not only a guest list. A
     * failure while showing falls back to a toast.
     */
    private void showMessageDialog(String passengers, String reserveNumber, MessageType messageType) {
        if (isResumed) {
            try {
                FragmentManager f = getSupportFragmentManager();
                ReserveAirplaneDialog newDialog = ReserveAirplaneDialog.newInstance(passengers, reserveNumber, messageType);
                newDialog.show(f, "Dialog1");
            } catch (Exception e) {
                // Builds a new Throwable just to read the line number of its top stack frame for
                // the log.
                Log.i("ReserveHotel", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.reserve_catch, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Always creates and stores a new dialog, even when paused, so later dismiss calls have an
     * instance to act on; it is shown only while isResumed. time is in seconds, so 30 becomes
     * 30000 ms.
     */
    private void showLoadingDialog(int time, int text, boolean isBackable) {
        // Loading Dialog
        int circleColor = ContextCompat.getColor(ReserveHotel.this, R.color.airplane_main_color);
        int secondsInMillis = time * 1000;
        FragmentManager f = getSupportFragmentManager();
        loadingDialog = ReserveDialog.newInstance(circleColor, secondsInMillis, text, isBackable);
        try {
            if (isResumed)
                loadingDialog.show(f, "");
        } catch (Exception e) {
            Log.i("ReserveHotel", "showLoadingDialog Error -----> " + e);
            e.printStackTrace();
        }
    }

    /**
     * Reads the field into loginName and sets mobileValid under one of three rule sets: logged-in
     * users always pass, foreign-SIM guests may enter an email or a phone number, and everyone
     * else needs 11 characters starting with 0. It also sets loginType, which
     * tempReserveWithLoginType sends.
     */
    private void validateLogin() { // Validate Username or Mobile Number
        loginName = binding.etMobile.getText().toString().trim();
        if (loggedIn)
            mobileValid = true;
        else if (AppUtils.isSimReady(this) && !AppUtils.isInIran(this)) {
            if (loginName.isEmpty()) {
                binding.etMobile.setError(getText(R.string.error_mobile_or_email));
                mobileValid = false;
            } else if (loginName.contains("@")) {
                loginType = "email";
                if (Patterns.EMAIL_ADDRESS.matcher(loginName).matches()) {
                    mobileValid = true;
                } else {
                    binding.etMobile.setError(getText(R.string.error_email));
                    mobileValid = false;
                }
            } else {
                loginType = "mobile";
                // The number is reformatted by AppUtils before matching, and the formatted form is
                // what is later sent as loginName.
                loginName = AppUtils.formatPhoneNumber(this, loginName);
                Log.i("ReserveHotel", "Username -----> " + loginName);
                if (Patterns.PHONE.matcher(loginName).matches()) {
                    mobileValid = true;
                } else {
                    binding.etMobile.setError(getText(R.string.error_mobile));
                    mobileValid = false;
                }
            }
        } else {
            if (loginName.isEmpty()) {
                binding.etMobile.setError(getString(R.string.enter_mobile));
                mobileValid = false;
            } else if (loginName.charAt(0) != '0') {
                binding.etMobile.setError(getString(R.string.mobile_should_be_started_with_zero));
                mobileValid = false;
            } else if (binding.etMobile.getText().length() != 11) {
                binding.etMobile.setError(getString(R.string.mobile_should_have_11_digits));
                mobileValid = false;
            } else {
                mobileValid = true;
            }
        }
    }

    /**
     * Routes results by request code: 111 stores the passengers string and updates the label, and
     * 100 confirms after a bank payment. A non-OK result with data shows the failed-payment dialog
     * for either code, while a null data intent is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set here because this callback arrives before onPostResume, and the dialogs opened below
        // check isResumed.
        isResumed = true;
        if (data != null) {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 111) { // Add Passengers
                    passengers = data.getStringExtra("passengers");
                    String passengersText;
                    // The label is built from the adult and child counts given at launch, not from
                    // the returned passengers data; with one or more children it uses the longer
                    // form joined by the and string.
                    if (children == 0)
                        passengersText = String.format(Locale.US, "%d %s %s", adults,
                                getString(R.string.adult), getString(R.string.added));
                    else
                        passengersText = String.format(Locale.US, "%d %s %s %d %s %s",
                                adults, getString(R.string.adult), getString(R.string.and),
                                children, getString(R.string.child), getString(R.string.added));
                    binding.tvAddPassengers.setText(passengersText);
                    Log.i("ReserveHotel", "onActivityResult -----> " + passengers);
                } else if (requestCode == 100) { // Bank Payment Result
                    // Confirms after either bank branch, type 1 or type 3, returns OK, using the
                    // memberId and token stored earlier.
                    showLoadingDialog(30, R.string.please_wait, true);
                    ApiRequests.confirmReserve(ReserveHotel.this,
                            reserveId, memberId, token, createConfirmCallback());
                    Log.i("ReserveHotel", "onActivityResult -----> Call confirmReserve");
                }
            } else {
                showMessageDialog("", "", MessageType.MESSAGE_UNSUCCESSFUL_PAYMENT);
            }
        }
    }

    /**
     * Reads the booking from the intent extras, sets up the contact input according to login and
     * SIM state, fills the labels, and wires the two buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityReserveHotelBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        isResumed = true;

        // Get Passed Data
        Bundle bundle = getIntent().getExtras();
        // Without extras the fields keep their defaults: null strings and zero counts and prices.
        if (bundle != null) {
            hotelName = bundle.getString("hotel_name");
            cityName = bundle.getString("city_name");
            star = bundle.getString("star");
            roomName = bundle.getString("room_name");
            checkInDay = bundle.getInt("check_in_day");
            checkInMonth = bundle.getInt("check_in_month");
            checkInYear = bundle.getInt("check_in_year");
            checkOutDay = bundle.getInt("check_out_day");
            checkOutMonth = bundle.getInt("check_out_month");
            checkOutYear = bundle.getInt("check_out_year");
            reserveId = bundle.getString("reserve_id");
            roomCode = bundle.getString("room_code");
            adults = bundle.getInt("adult");
            children = bundle.getInt("child");
            nights = bundle.getInt("nights");
            totalPrice = bundle.getInt("total_price");
            dailyPrice = bundle.getInt("daily_price");
        }
        // Logged-in users skip the contact section: the stored mobile is filled in and hidden, and
        // validateLogin treats them as valid.
        loggedIn = AppUtils.isLoggedIn(getApplicationContext());
        if (loggedIn) {
            memberId = AppUtils.getUserId(getApplicationContext());
            binding.etMobile.setText(AppUtils.getUserMobile(getApplicationContext()));
            binding.layoutMobile.setVisibility(View.GONE);
            binding.tvForeignSim.setVisibility(View.GONE);
        } else {
            // Foreign-SIM guests get a free-text field of up to 254 characters that accepts a
            // mobile or an email, and the separate email field is hidden. The 11-digit watcher is
            // not attached in this mode.
            if (AppUtils.isSimReady(ReserveHotel.this) && !AppUtils.isInIran(ReserveHotel.this)) {
                binding.tvForeignSim.setVisibility(View.VISIBLE);
                binding.tvTitleMobile.setText(R.string.mobile_or_email);
                binding.layoutEmail.setVisibility(View.GONE);
                binding.etMobile.setInputType(InputType.TYPE_CLASS_TEXT);
                binding.etMobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(254)});
                binding.etMobile.setHint("");
            } else {
                binding.etMobile.addTextChangedListener(createMobileWatcher());
            }
        }
        // Set Hotel Details
        binding.tvHotel.setText(hotelName);
        binding.tvRoom.setText(roomName);
        // Set Toman Prices
        binding.tvTotalPrice.setText(AppUtils.formatThousandsString(String.valueOf(totalPrice / 10)));
        binding.tvDailyPrice.setText(AppUtils.formatThousandsString(String.valueOf(dailyPrice / 10)));
        // Set Titles
        String totalPriceTitle;
        // The title wording depends on children: 2 adults, no children and 3 nights use the
        // shorter form, while any children add a part joined by the kama string.
        if (children == 0)
            totalPriceTitle = String.format(Locale.US, "%s %d %s %s %d %s",
                    getString(R.string.price_for), adults, getString(R.string.adult),
                    getString(R.string.and), nights, getString(R.string.night));
        else
            totalPriceTitle = String.format(Locale.US, "%s %d %s%s %d %s %s %d %s",
                    getString(R.string.price_for), adults, getString(R.string.adult),
                    getString(R.string.kama), children, getString(R.string.child),
                    getString(R.string.and), nights, getString(R.string.night));
        binding.tvTitleTotalPrice.setText(totalPriceTitle);
        binding.tvTitleDailyPrice.setText(R.string.price_per_night);
        // Details Part
        fillDetails();

        binding.tvAddPassengers.setOnClickListener(openPassengersListener());
        binding.btnReserve.setOnClickListener(createReserveClickListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isResumed = false;
    }

    /**
     * isResumed is false after onPause, onStop and onDestroy, and true again in onPostResume, so
     * dialogs are not shown while the activity is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * isResumed is set true here rather than in onResume, after the resume has finished, when
     * fragment dialogs can be shown.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        isResumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isResumed = false;
    }
}

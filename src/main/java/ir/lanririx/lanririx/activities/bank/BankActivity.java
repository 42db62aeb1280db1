/*
 * Opens a payment page in an outside browser and, once the user comes back, asks the server
 * whether the payment went through, then hands RESULT_OK or RESULT_CANCELED back to the caller.
 * onCreate reads bank_payment_type and either builds the page URL (charge or reserve payment) or
 * takes it from the bank_url extra, and openPaymentUrl launches it with Chrome preferred. The
 * resumedOnce flag lets the first onResume after a fresh start pass, so only a later resume runs
 * the check for the type: chargeList for 1, reserveList for 2, reserve details through ApiRequests
 * for 3. Every network callback in these checks hides the progress bar and finishes the activity.
 */
package ir.lanririx.lanririx.activities.bank;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.session.SessionManager;
import ir.lanririx.lanririx.session.TokenManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class BankActivity extends AppCompatActivity {

    /***************views***************/
    ProgressBarCircular progressBar;
    /***************data***************/
    String price = "";
    /**
     * Stays null when no case of the switch in onCreate matches, and openPaymentUrl then shows an
     * error dialog instead of launching anything.
     */
    String paymentUrl = null;
    /**
     * Set for types 2 and 3; it goes into the reserve payment URL, the reserveList query and the
     * reserve details request, and stays empty for type 1.
     */
    String reserveId = "";
    /***************keys***************/
    int paymentType = 1;
    /**
     * False until the first onResume of a fresh start, which runs right after onCreate before the
     * browser has been opened; only later resumes mean the user returned from the payment page.
     */
    boolean resumedOnce = false;
    /*****************************************************************
     * Initialize activity
     *****************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);

        // Lock portrait orientation, except on Android 8.0
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Bind views
        progressBar = findViewById(R.id.progressbar_charge_list);

        // Initialize SessionManager
        SessionManager session = new SessionManager(getApplicationContext());

        // Get session details
        HashMap<String, String> user = session.getUserDetails();

        // Get id and set in userId
        String userId = user.get("id");

        // Check for the received data
        Bundle extras = getIntent().getExtras();
        // Without extras the fields keep their defaults, so no page is opened, and a later resume
        // still runs the type 1 charge check with an empty price.
        if (extras != null) {
            // Get extras
            paymentType = extras.getInt("bank_payment_type");
            // Bundle.getInt returns 0 for a missing key, so a missing or unknown type matches no
            // case and leaves paymentUrl null.
            switch (paymentType) {
                // Charge
                case 1: {
                    // Kept as the caller's exact text, because checkChargeList later compares the
                    // server's price string against it.
                    price = extras.getString("price");
                    Log.i("BankActivity", "PRICE -----> " + price);
                    TokenManager mTokenManager = new TokenManager(getApplicationContext());
                    // Concatenated by hand with no URL encoding, so each value goes into the query
                    // as it is; redirect_url is the flavor_payment string followed by
                    // "://return_to_app", and the token is read from TokenManager at this moment.
                    paymentUrl = AppConfig.websiteScheme
                            + "://"
                            + AppConfig.websiteHost
                            + "/fa/mywebservices/charge?"
                            + "redirect_url=" + getString(R.string.flavor_payment) + "://return_to_app"
                            + "&redirect_time=0"
                            + "&member_id=" + userId
                            + "&price=" + price
                            + "&json=0"
                            + "&reseller_id=" + getString(R.string.reseller_id)
                            + "&token=" + mTokenManager.getToken();
                    break;
                }

                // Reserve payment
                case 2: {
                    // reserveId must be set before buildPaymentUrl, which reads the field; price
                    // is stored for this type but checkReserveList does not use it.
                    reserveId = extras.getString("reserve_id");
                    paymentUrl = buildPaymentUrl();
                    price = extras.getString("price");
                    break;
                }

                // Bank url given by the caller
                case 3: {
                    // The caller supplies the page itself; price stays empty because the return
                    // check for this type looks only at the reserve's payed flag.
                    reserveId = extras.getString("reserve_id");
                    paymentUrl = extras.getString("bank_url");
                    break;
                }
            }

            // Called from onCreate only on a fresh start; returning from the browser is handled in
            // onResume, not here.
            if (savedInstanceState == null) {
                openPaymentUrl();
            } else {
                // Re-created while the payment page was open, so the next resume is a return.
                resumedOnce = true;
            }
        } else {
            // If data was null, tell the user about it
            Toast.makeText(getApplicationContext(),
                    R.string.bank_error,
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /*****************************************************************
     * Handle back key actions
     *****************************************************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Catch back key action
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Set result to cancelled
            Intent result = new Intent();
            setResult(RESULT_CANCELED, result);

            // Finish activity
            finish();
        }

        // The event is not consumed: it still goes to the superclass after finish() has been
        // requested.
        return super.onKeyDown(keyCode, event);
    }

    /*****************************************************************
     * Bank response or remained active
     *****************************************************************/
    @Override
    protected void onResume() {
        super.onResume();

        // On a fresh start onCreate opens the browser, the first onResume finds resumedOnce false
        // and only sets it, and the resume after the user leaves the browser runs the check below.
        if (resumedOnce) {
            switch (paymentType) {
                case 1: {
                    checkChargeList();
                    break;
                }

                case 2: {
                    checkReserveList();
                    break;
                }

                // Type 3 checks through the reserve details API rather than reserveList;
                // createPaymentCallback sets the result and finishes.
                case 3:
                    progressBar.setVisibility(View.VISIBLE);
                    ApiRequests.getReserveDetails(this, reserveId, createPaymentCallback());
                    break;
            }
        }

        // Set after the switch so the resume that directly follows onCreate never starts a check.
        resumedOnce = true;
    }

    /**
     * Prefers Chrome by package name when it is installed, and falls back to a plain VIEW intent
     * that the system resolves when Chrome cannot take the URL or is absent.
     */
    private void openPaymentUrl() {
        if (paymentUrl != null && !paymentUrl.isEmpty()) {
            try {
                if (AppUtils.isPackageInstalled(getApplicationContext(), "com.android.chrome")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(paymentUrl));
                        intent.setPackage("com.android.chrome");
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        // Chrome can't handle the url, so allow the user to choose instead
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl));
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl)));
                }
            } catch (Exception e) {
                // Any other launch failure, such as no app at all for the URL, is only logged; the
                // activity stays open and no result is set.
                Log.i("BankActivity", " Open Bank - Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }
        } else {
            // Reached for a null or empty URL, for example when bank_payment_type was missing from
            // the extras.
            AppUtils.showErrorDialog(this, getSupportFragmentManager(), null);
        }
    }

    /**
     * Asks chargeList about the member's charges and reads only the first element of the reply.
     * Uri.Builder encodes the query parameters, unlike the hand-built payment URL. The request
     * gets a 60-second timeout with default retries and a backoff multiplier of 0, so every
     * attempt waits the same 60 seconds.
     */
    public void checkChargeList() {
        Log.i("BankActivity", "PRICE -----> " + price);
        // Show progressBar
        progressBar.setVisibility(View.VISIBLE);

        // Initialize TokenManager
        TokenManager mTokenManager = new TokenManager(getApplicationContext());

        // Initialize full url
        Uri builtUri;
        String url = null;

        // Build url
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(AppConfig.websiteScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("chargeList")
                .appendQueryParameter("member_id", getMemberId())
                .appendQueryParameter("reseller_id", getString(R.string.reseller_id))
                .appendQueryParameter("token", mTokenManager.getToken());
        builtUri = builder.build();

        try {
            url = builtUri.toString();
        } catch (Exception e) {
            Log.i("BankActivity", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        if (url != null && !url.isEmpty()) {
            // Initialize request
            Request<JSONArray> jsObjRequest = new JsonArrayRequest(url,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            Log.i("BankActivity", "chargeList Response -----> " + response.toString());

                            // Handle session expiration
                            AppUtils.handleSessionExpired(BankActivity.this, response.toString());

                            try {
                                // An empty array or a missing field throws JSONException here; no
                                // result is set in that case and the caller gets the Activity
                                // default, RESULT_CANCELED.
                                int status = response.getJSONObject(0).getInt("status");
                                String amount = response.getJSONObject(0).getString("price");
                                Intent result = new Intent();
                                Log.i("BankActivity", "PRICE -----> " + price);
                                // Matches the exact text or the text plus ".0": with price
                                // "125000", a reply of "125000" or "125000.0" gives RESULT_OK,
                                // while "125000.00" or a status other than 1 gives
                                // RESULT_CANCELED.
                                if (status == 1
                                        && (amount.contentEquals(price)
                                        || amount.contentEquals(price + ".0"))) {
                                    setResult(RESULT_OK, result);
                                } else {
                                    setResult(RESULT_CANCELED, result);
                                }
                            } catch (JSONException e) {
                                Log.i("BankActivity", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                                Log.i("BankActivity", "JSONException chargeList -----> " + e);
                                e.printStackTrace();
                            }

                            progressBar.setVisibility(View.GONE);
                            finish();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network error or a timeout after the retries ends as a cancelled
                            // payment.
                            Log.i("BankActivity", "onErrorResponse VolleyError -----> " + error);
                            Intent result = new Intent();
                            setResult(RESULT_CANCELED, result);
                            progressBar.setVisibility(View.GONE);
                            finish();
                        }
                    });

            // Increase timeout time
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    0.0f));

            // Execute
            AppController.getInstance().addRequest(jsObjRequest);
        }
    }

    /**
     * Reads the session on each call, so it returns the same "id" value that onCreate put into the
     * charge URL.
     */
    public String getMemberId() {
        HashMap<String, String> user = new SessionManager(getApplicationContext()).getUserDetails();
        return user.get("id");
    }

    /**
     * Same request shape, timeout and retry policy as checkChargeList but for one reserve; here a
     * JSONException, including one from an empty array, sets RESULT_CANCELED explicitly.
     */
    public void checkReserveList() {
        // Show progressBar
        progressBar.setVisibility(View.VISIBLE);

        // Initialize TokenManager
        TokenManager mTokenManager = new TokenManager(getApplicationContext());

        // Initialize full url
        Uri builtUri;
        String url;

        // Build url
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(AppConfig.websiteScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("reserveList")
                .appendQueryParameter("member_id", getMemberId())
                .appendQueryParameter("reserve_id", reserveId)
                .appendQueryParameter("reseller_id", getString(R.string.reseller_id))
                .appendQueryParameter("token", mTokenManager.getToken());
        builtUri = builder.build();

        url = builtUri.toString();

        Log.i("BankActivity", "reserveList: " + reserveId);

        // Initialize request
        Request<JSONArray> jsObjRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.i("BankActivity", "reserveList Response -----> " + response.toString());

                        // Handle session expiration
                        AppUtils.handleSessionExpired(BankActivity.this, response.toString());

                        Intent result = new Intent();
                        try {
                            // Only a payment value of 1 in the first element counts as paid; 0 or
                            // any other number cancels.
                            if (response.getJSONObject(0).getInt("payment") == 1) {
                                setResult(RESULT_OK, result);
                            } else {
                                setResult(RESULT_CANCELED, result);
                            }
                        } catch (JSONException e) {
                            setResult(RESULT_CANCELED, result);
                            e.printStackTrace();
                        }

                        progressBar.setVisibility(View.GONE);
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("BankActivity", "reserveList onErrorResponse VolleyError -----> " + error);
                        Intent result = new Intent();
                        setResult(RESULT_CANCELED, result);
                        progressBar.setVisibility(View.GONE);
                        finish();
                    }
                });

        // Increase timeout time
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                0.0f));

        // Execute
        AppController.getInstance().addRequest(jsObjRequest);
    }

    // ── Private helpers ────────────────────────────────────────────────────────

    private String buildPaymentUrl() {
        // Builds the reserve payment page URL by plain concatenation with payment fixed to 1; it
        // reads the reserveId field, so onCreate must set that first.
        TokenManager mTokenManager = new TokenManager(getApplicationContext());
        String url = AppConfig.websiteScheme + "://" + AppConfig.websiteHost
                + "/fa/mywebservices/reserve_payment"
                + "?id=" + reserveId
                + "&payment=1"
                + "&member_id=" + getMemberId()
                + "&redirect_url=" + getString(R.string.flavor_payment) + "://return_to_app"
                + "&redirect_time=0"
                + "&reseller_id=" + getString(R.string.reseller_id)
                + "&token=" + mTokenManager.getToken();
        Log.i("BankActivity", "Payment Url: " + reserveId);
        return url;
    }

    /**
     * One Intent is shared by both callbacks and carries no extras; only the result code tells the
     * caller the outcome.
     */
    private ApiRequests.ObjectCallback createPaymentCallback() {
        return new ApiRequests.ObjectCallback() {
            Intent resultIntent = new Intent();

            @Override
            public void onSuccess(JSONObject response) {
                Log.i("BankActivity", "details onResponse -----> " + response);

                // The defaults turn every missing piece into a cancel: with no code the value
                // stays 0, and with no payed flag it stays false.
                int code = 0;
                boolean payed = false;

                try {
                    code = response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // RESULT_OK needs code 200, a data object, a reserve object inside it and payed
                // true; a break at any step gives RESULT_CANCELED.
                if (code == 200) {
                    JSONObject jsonData = null;
                    try {
                        jsonData = response.getJSONObject("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonData != null) {
                        JSONObject jsonReserve = null;
                        try {
                            jsonReserve = jsonData.getJSONObject("reserve");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonReserve != null) {
                            try {
                                payed = jsonReserve.getBoolean("payed");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (payed) {
                                setResult(RESULT_OK, resultIntent);
                            } else {
                                setResult(RESULT_CANCELED, resultIntent);
                            }
                        } else {
                            setResult(RESULT_CANCELED, resultIntent);
                        }
                    } else {
                        setResult(RESULT_CANCELED, resultIntent);
                    }
                } else {
                    setResult(RESULT_CANCELED, resultIntent);
                }

                progressBar.setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onError(VolleyError error) {
                Log.i("BankActivity", "details onError -----> " + error);
                setResult(RESULT_CANCELED, resultIntent);
                progressBar.setVisibility(View.GONE);
                finish();
            }
        };
    }
}

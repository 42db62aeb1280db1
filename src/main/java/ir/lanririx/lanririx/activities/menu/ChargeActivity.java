/*
 * Lets the user add credit either by paying an amount through BankActivity or by redeeming a
 * charge code, with payWithBank choosing which of the two the submit button does. In bank mode the
 * typed amount loses its commas, passes validateAmount and is sent with a "0" appended as a type 1
 * payment under request code 100; onActivityResult then shows the outcome in a BasketDialog. In
 * code mode the code goes to ApiRequests.validateChargeCode, and createValidateCallback shows
 * success or marks the field invalid. Each onResume replaces the profile header fragment and
 * clears the amount field.
 */
package ir.lanririx.lanririx.activities.menu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.VolleyError;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.bank.BankActivity;
import ir.lanririx.lanririx.fragments.menu.ProfileHeaderFragment;
import ir.lanririx.lanririx.helper.ActionListener;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.dialogs.BasketDialog;
import ir.lanririx.lanririx.dialogs.SingleButtonDialog;
import ir.lanririx.lanririx.util.ThousandsSeparatorWatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeActivity extends AppCompatActivity {

    /***************views***************/
    private Button submitButton;
    private EditText amountInput, chargeCodeInput;
    private TextView haveChargeCodeText;
    private ConstraintLayout amountLayout, chargeCodeLayout;
    /***************keys***************/
    private String amountError;
    /**
     * True while the screen is in bank mode; the toggle listener flips it after switching the
     * views, and the submit listener reads it to pick a path.
     */
    private boolean payWithBank = true;
    /**
     * Once the VPN warning has been shown, later submits go on to the bank even if a VPN is still
     * connected.
     */
    private boolean vpnDialogShown = false;

    // ── Lifecycle ──────────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);

        // Must run before the listener setup below, which uses the bound views.
        bindViews();

        submitButton.setOnClickListener(createSubmitListener());

        // The submit listener strips commas before parsing, so the field may show separators while
        // the user types.
        amountInput.addTextChangedListener(new ThousandsSeparatorWatcher(amountInput));

        haveChargeCodeText.setOnClickListener(createToggleListener());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Apply fragment transaction
        AppUtils.replaceFragment(getSupportFragmentManager(), R.id.container, ProfileHeaderFragment.newInstance());

        // Also runs when BankActivity returns, so the amount must be typed again for the next
        // payment.
        amountInput.setText("");
    }

    // ── View binding ───────────────────────────────────────────────────────────

    private void bindViews() {
        submitButton = findViewById(R.id.btn);
        amountInput = findViewById(R.id.et_amount);
        chargeCodeInput = findViewById(R.id.et_charge_code);
        haveChargeCodeText = findViewById(R.id.tv_have_charge_code);
        amountLayout = findViewById(R.id.layout_amount);
        chargeCodeLayout = findViewById(R.id.layout_charge_code);
    }

    // ── Listener factories ─────────────────────────────────────────────────────

    private View.OnClickListener createToggleListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving bank mode dims the amount field to 20% opacity and disables it but keeps
                // its text; coming back restores both.
                if (payWithBank) {
                    haveChargeCodeText.setText(R.string.dont_have_charge_code);
                    submitButton.setText(R.string.apply_charge_code);
                    amountLayout.setAlpha(0.2f);
                    chargeCodeLayout.setVisibility(View.VISIBLE);
                    amountInput.setEnabled(false);
                } else {
                    haveChargeCodeText.setText(R.string.have_charge_code);
                    submitButton.setText(R.string.xml_charge_pay);
                    amountLayout.setAlpha(1f);
                    chargeCodeLayout.setVisibility(View.GONE);
                    amountInput.setEnabled(true);
                }

                payWithBank = !payWithBank;
            }
        };
    }

    private View.OnClickListener createSubmitListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payWithBank) {
                    // For example "12,500 " becomes "12500"; only commas are removed, so any other
                    // non-digit makes validateAmount report enter_number.
                    String price = amountInput.getText().toString().replace(",", "").trim();
                    Log.i("ChargeActivity", "price -----> " + price);

                    if (validateAmount(price)) {
                        // The first submit with a VPN connected shows the warning and sets
                        // vpnDialogShown; the next submit skips this check.
                        if (!AppUtils.isVpnConnected() || vpnDialogShown) {
                            try {
                                Intent intent = new Intent(ChargeActivity.this, BankActivity.class);
                                intent.putExtra("bank_payment_type", 1);
                                // The validated amount gets a "0" appended: "12500" is sent as
                                // "125000", and BankActivity compares the server's price against
                                // this string.
                                intent.putExtra("price", price + "0");
                                try {
                                    // Request code 100 is not checked in onActivityResult, which
                                    // reacts to the result code alone.
                                    startActivityForResult(intent, 100);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                Log.i("ChargeActivity", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                                e.printStackTrace();
                            }
                        } else {
                            final SingleButtonDialog dialog = SingleButtonDialog.newInstance(getString(R.string.disconnect_vpn), getString(R.string.i_got_it));
                            dialog.setListener(new ActionListener() {
                                @Override
                                public void onTriggered() {
                                    dialog.dismissAllowingStateLoss();
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "VPN_DIALOG");
                            vpnDialogShown = true;
                        }
                    } else {
                        amountInput.setError(amountError);
                    }
                } else {
                    // Only an empty code is rejected here; the text is sent without trimming.
                    String code = chargeCodeInput.getText().toString();
                    if (!code.isEmpty()) {
                        ApiRequests.validateChargeCode(ChargeActivity.this, AppUtils.getUserId(getApplicationContext()), code, createValidateCallback());
                    } else {
                        chargeCodeInput.setError(getString(R.string.enter_charge_code));
                    }
                }
            }
        };
    }

    // ── API callback ───────────────────────────────────────────────────────────

    private ApiRequests.ObjectCallback createValidateCallback() {
        return new ApiRequests.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.i("ChargeActivity", "validateChargeCode response -----> " + response);
                boolean state = false;
                boolean isValid = false;
                double amount = 0;
                String status = null;
                long creationTime = 0, expTime = 0, usingTime = 0;
                int maxUsePossibility = 0, maxUseEveryUser = 0;

                // Each field is read in its own try, so a missing field only leaves its default;
                // only isValid decides the outcome, and the other values are just logged.
                try {
                    state = response.getBoolean("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // When state is false or absent, isValid stays false and the code field is marked
                // invalid.
                if (state) {
                    JSONObject jsonCodeData = null;
                    try {
                        jsonCodeData = response.getJSONObject("code_data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (jsonCodeData != null) {
                        try {
                            isValid = jsonCodeData.getBoolean("is_valid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            amount = jsonCodeData.getDouble("amount");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            status = jsonCodeData.getString("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            creationTime = jsonCodeData.getLong("creation_time");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            expTime = jsonCodeData.getLong("exp_time");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            usingTime = jsonCodeData.getLong("using_time");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            maxUsePossibility = jsonCodeData.getInt("max_use_possibility");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            maxUseEveryUser = jsonCodeData.getInt("max_use_every_user");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                Log.i("ChargeActivity", "validateChargeCode isValid -----> " + isValid);
                Log.i("ChargeActivity", "validateChargeCode amount -----> " + amount);
                Log.i("ChargeActivity", "validateChargeCode status -----> " + status);
                Log.i("ChargeActivity", "validateChargeCode creationTime -----> " + creationTime);
                Log.i("ChargeActivity", "validateChargeCode expTime -----> " + expTime);
                Log.i("ChargeActivity", "validateChargeCode usingTime -----> " + usingTime);
                Log.i("ChargeActivity", "validateChargeCode maxUsePossibility -----> " + maxUsePossibility);
                Log.i("ChargeActivity", "validateChargeCode maxUseEveryUser -----> " + maxUseEveryUser);
                // On success the header fragment is replaced again, the same call onResume makes.
                if (isValid) {
                    BasketDialog.newInstance(getString(R.string.charge_result_ok), "bank").show(getSupportFragmentManager(), "Dialog");
                    AppUtils.replaceFragment(getSupportFragmentManager(), R.id.container, ProfileHeaderFragment.newInstance());
                } else {
                    chargeCodeInput.setError(getString(R.string.charge_code_invalid));
                }

            }

            @Override
            public void onError(VolleyError error) {
                Log.i("ChargeActivity", "validateChargeCode error -----> " + error);
                // A network failure shows the generic error dialog and leaves the entered code in
                // place.
                AppUtils.showErrorDialog(ChargeActivity.this, getSupportFragmentManager(), null);
            }
        };
    }

    // ── Logic ──────────────────────────────────────────────────────────────────

    public boolean validateAmount(String price) {
        // Sets amountError for the submit listener to show. An empty string keeps amount at 0 and
        // gets the enter-amount message; text that is not a whole number, or too long for a long,
        // gets enter_number. The accepted range is 1000 to 99999999999 inclusive: "999" and "-5"
        // fail the minimum, "1000" passes, and "100000000000" fails the maximum.
        long amount = 0;
        if (!price.isEmpty()) {
            try {
                amount = Long.parseLong(price);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                amountError = getString(R.string.enter_number);
                return false;
            }
        }

        if (amount == 0) {
            amountError = getString(R.string.charge_enter_amount);
            return false;
        } else if (amount < 1000) {
            amountError = getString(R.string.charge_enter_minimum_amount);
            return false;
        } else if (amount > 99999999999L) {
            amountError = getString(R.string.charge_maximum_amount_error);
            return false;
        }

        return true;
    }

    // ── Activity result ────────────────────────────────────────────────────────

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores the request code, and a result code other than RESULT_OK or RESULT_CANCELED
        // shows nothing. Showing a dialog commits a fragment transaction, so a failure there is
        // caught and only logged.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            final BasketDialog dialog = BasketDialog.newInstance(getResources().getString(R.string.charge_result_ok), "bank");
            try {
                dialog.show(getSupportFragmentManager(), "Dialog");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == RESULT_CANCELED) {
            final BasketDialog dialog = BasketDialog.newInstance(getResources().getString(R.string.charge_result_canceled), "bank");
            try {
                dialog.show(getSupportFragmentManager(), "Dialog");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

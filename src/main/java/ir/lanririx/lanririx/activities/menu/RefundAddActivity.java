/*
 * Collects a refund request (amount, account owner, card number and an IBAN suffix) and submits it
 * through ApiRequests.refund. On each resume a RefundHeaderFragment reports the available credit,
 * which becomes the upper bound for the amount and pre-fills an empty amount field. Owner, card
 * and IBAN are stored in preferences on every submit and restored in onCreate. Submitting disables
 * the button and validates the fields in order. The button is re-enabled after a validation
 * failure, a request error or a negative server answer, and a BasketDialog reports the outcome.
 */
package ir.lanririx.lanririx.activities.menu;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.dialogs.BasketDialog;
import ir.lanririx.lanririx.fragments.menu.RefundHeaderFragment;
import ir.lanririx.lanririx.util.ThousandsSeparatorWatcher;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundAddActivity extends AppCompatActivity {

    private String amountValue , ownerName , cardNumber , ibanNumber ;
    private EditText amountEdit , ownerEdit , cardEdit , ibanEdit ;
    private Button refundButton ;
    /**
     * Upper bound for the amount; it stays 0 until the header fragment reports the credit, so
     * before that every amount fails the maximum check.
     */
    private double maxAmount = 0 ;

    private RefundHeaderFragment.CreditListener createMaxAmountListener() {
        return new RefundHeaderFragment.CreditListener() {
            @Override
            public void onCreditLoaded(String credit) {
                // The credit text is parsed as sent, e.g. "120000" gives 120000.0; an amount the
                // user has already entered is not overwritten.
                maxAmount = Double.parseDouble(credit) ;
                if (amountEdit.getText().toString().isEmpty()) {
                    amountEdit.setText(credit);
                }
            }
        };
    }

    private void restoreSavedInfo(){
        ownerEdit.setText(AppUtils.getStringPrefDefault(getApplicationContext() , "owner"));
        cardEdit.setText(AppUtils.getStringPrefDefault(getApplicationContext() , "card"));
        ibanEdit.setText(AppUtils.getStringPrefDefault(getApplicationContext() , "iban"));
    }

    private void bindViews(){
        amountEdit = findViewById(R.id.et_amount);
        ownerEdit = findViewById(R.id.et_owner);
        cardEdit = findViewById(R.id.et_card);
        ibanEdit = findViewById(R.id.et_iban);
        refundButton = findViewById(R.id.btn_refund);

    }

    /**
     * Commas are stripped before parsing, e.g. "12,500" becomes 12500, which passes if the credit
     * is at least 12500. Text that is not a whole number parses as 0 and then fails the 5000
     * minimum; empty text gets its own message because that check runs first.
     */
    private boolean validateAmount(EditText amountEdit) {
        String temp = amountEdit.getText().toString().trim().replaceAll("," , "");
        long amount;
        try {
            amount = Long.valueOf(temp);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            amount = 0 ;
        }

        if (temp.isEmpty()) {
            this.amountEdit.setError(getString(R.string.error_amount_empty));
            return false;
        } else if (amount < 5000) {
            this.amountEdit.setError(getString(R.string.error_amount_min));
            return false;
        } else if (amount > maxAmount) {
            this.amountEdit.setError(getString(R.string.error_amount_max));
            return false;
        } else {
            return true;
        }
    }

    private boolean validateCard(EditText cardEdit) {
        String temp = cardEdit.getText().toString();
        // The card number is optional: an empty field passes, an entry shorter than 16 characters
        // fails, and a longer one passes.
        if (!temp.isEmpty() && temp.length() < 16) {
            this.cardEdit.setError(getString(R.string.error_card));
            return false;

        } else {
            return true;
        }
    }

    /**
     * The IBAN is checked with the prefix resource prepended to the typed text, so the field holds
     * only the part after the prefix.
     */
    private boolean validateIban() {
        String iban = getString(R.string.iban_prefix) + ibanEdit.getText().toString() ;
        Log.i("RefundAddActivity" , "iban -----> " + iban);
        String trimmed = iban.trim();
        Log.i("RefundAddActivity" , "trimmed -----> " + trimmed);
        // Character.getNumericValue gives 0 for '0' and 35 for 'Z', so the accepted range covers
        // digits as 0-9 and letters of either case as 10-35; punctuation and spaces return -1 and
        // are rejected.
        int MAX_SIZE = 34, MIN_SIZE = 15, MIN_CHAR_VALUE = Character.getNumericValue('0'),
                MAX_CHAR_VALUE = Character.getNumericValue('Z'),
                DIGIT_RADIX = 10, ALPHANUM_RADIX = 100, IBAN_MODULUS = 97;


        // Length is limited to 15-34 characters, which also guarantees the four characters the
        // rotation below needs.
        if (trimmed.length() < MIN_SIZE || trimmed.length() > MAX_SIZE) {
            ibanEdit.setError(getString(R.string.error_iban_digits));
            return false;
        }

        // mod-97 check: the first four characters are moved to the end
        String reformat = trimmed.substring(4) + trimmed.substring(0, 4);
        Log.i("RefundAddActivity" , "reformat -----> " + reformat);
        long total = 0;
        for (int i = 0; i < reformat.length(); i++) {
            int charValue = Character.getNumericValue(reformat.charAt(i));
            Log.i("RefundAddActivity" , "charValue -----> " + charValue);
            if (charValue < MIN_CHAR_VALUE || charValue > MAX_CHAR_VALUE) {
                ibanEdit.setError(getString(R.string.error_iban));
                return false;
            }

            // A letter value has two digits, so the running number is shifted by 100 before adding
            // it and by 10 for a digit; e.g. "B1" yields 11, then 11*10+1 = 111.
            total = (charValue > 9 ? total * ALPHANUM_RADIX : total * DIGIT_RADIX) + charValue;
            // Reducing modulo 97 once the total passes 999999999 keeps it well inside long range
            // without changing the final remainder.
            if (total > 999999999) {
                total %= IBAN_MODULUS;
            }
        }

        Log.i("RefundAddActivity" , "(total % IBAN_MODULUS) == 1 -----> " + ((total % IBAN_MODULUS) == 1));
        // A valid IBAN leaves remainder 1 after the rotation and the letter-to-number conversion.
        if ((total % IBAN_MODULUS) == 1) {
            return true;
        } else {
            ibanEdit.setError(getString(R.string.error_iban));
            return false;
        }
    }

    private boolean validateOwner(EditText owner) {
        String temp = owner.getText().toString();
        if (temp.isEmpty()) {
            ownerEdit.setError(getString(R.string.error_owner_empty));
            return false;
        } else if (temp.length() < 6) {
            ownerEdit.setError(getString(R.string.error_owner_length));
            return false;
        } else {
            return true;
        }
    }

    private View.OnClickListener createSubmitListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refundButton.setEnabled(false);
                // Commas are removed so the amount sent to the server is plain digits.
                amountValue = amountEdit.getText().toString().trim().replaceAll("," , "");
                ownerName = ownerEdit.getText().toString();
                cardNumber = cardEdit.getText().toString();
                ibanNumber = ibanEdit.getText().toString();

                // Saved before validation, so the entered details are kept for next time even when
                // validation fails.
                saveRefundInfo();

                // The && chain stops at the first failing check, so on its own only that field
                // would show an error.
                if (validateAmount(amountEdit) && validateOwner(ownerEdit) && validateCard(cardEdit) && validateIban()) {
                    // The amount is sent with a "0" appended, e.g. "12500" goes out as "125000";
                    // the IBAN is sent with its prefix.
                    ApiRequests.refund(RefundAddActivity.this,
                            amountValue + "0",
                            ownerName,
                            cardNumber,
                            getString(R.string.iban_prefix) + ibanNumber,
                            createRefundCallback());
                } else {
                    refundButton.setEnabled(true);
                    // Re-running the remaining checks marks every invalid field, not just the
                    // first; the amount check has already run at the start of the chain.
                    validateOwner(ownerEdit);
                    validateCard(cardEdit);
                    validateIban();
                }
            }
        };
    }

    private ApiRequests.ObjectCallback createRefundCallback() {
        return new ApiRequests.ObjectCallback() {
            @Override
            public void onError(VolleyError error) {
                refundButton.setEnabled(true);
                BasketDialog basketDialog = BasketDialog.newInstance("refund_response_false", getString(R.string.refund_response_false));
                // show can throw if the activity state has already been saved; a toast then
                // reports the failure instead.
                try {
                    basketDialog.show(getSupportFragmentManager(), "Refund");
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext() , R.string.refund_toast_error , Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.i("RefundAddActivity" , "refund_list Response -----> " + jsonObject.toString());
                            boolean refund_state = false;
                            try {
                                // A missing or non-boolean "state" leaves refund_state false, so
                                // the response is treated as a refusal.
                                refund_state = jsonObject.getBoolean("state");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (refund_state) {
                                // The button is not re-enabled on success; the dialog shows the
                                // submitted amount formatted by AppUtils.formatThousandsString.
                                BasketDialog dialog = BasketDialog.newInstance("refund_response_true", getString(R.string.refund_true_msg_1) + AppUtils.formatThousandsString(amountValue) + getString(R.string.refund_true_msg_2));
                                try {
                                    dialog.show(getSupportFragmentManager(), "RefundAddActivity");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext() , R.string.refund_toast_error , Toast.LENGTH_LONG).show();
                                }
                            } else {
                                refundButton.setEnabled(true);
                                BasketDialog dialog = BasketDialog.newInstance("refund_response_false", getString(R.string.refund_false_msg));
                                try {
                                    dialog.show(getSupportFragmentManager(), "RefundAddActivity");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext() , R.string.refund_toast_error , Toast.LENGTH_LONG).show();
                                }
                            }
                }
        };
    }

    public void saveRefundInfo() {
        AppUtils.saveStringPreference(getApplicationContext() , "owner" , ownerName);
        AppUtils.saveStringPreference(getApplicationContext() , "card" , cardNumber);
        AppUtils.saveStringPreference(getApplicationContext() , "iban" , ibanNumber);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_add);

        bindViews();

        refundButton.setOnClickListener(createSubmitListener());

        restoreSavedInfo();

        // Attached to the amount field only; wherever the amount text is parsed or sent, commas
        // are removed first.
        amountEdit.addTextChangedListener(new ThousandsSeparatorWatcher(amountEdit));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh header fragment on each resume reloads the credit, so maxAmount follows the
        // latest value.
        RefundHeaderFragment refundHeaderFragment = RefundHeaderFragment.newInstance();
        AppUtils.replaceFragment(getSupportFragmentManager() , R.id.container , refundHeaderFragment);
        refundHeaderFragment.setListener(createMaxAmountListener());
    }
}

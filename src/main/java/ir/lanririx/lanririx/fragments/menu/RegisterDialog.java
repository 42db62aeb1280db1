/*
 * Shows a full-screen registration dialog that checks first name, last name, mobile, optional
 * email and password, then sends them with ApiRequests.register and reports the server's answer.
 * onCreateView inflates the layout, fills the view fields through bindViews and wires the button
 * to the click listener, so every other method relies on those fields being set first. The click
 * listener runs the validators in order and starts the request. The register callback hides the
 * progress bar and writes the outcome into the shared message view. For a new account that still
 * needs verification, it hands the mobile number to ConfirmMobileDialog and closes itself.
 */
package ir.lanririx.lanririx.fragments.menu;

import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDialog extends androidx.fragment.app.DialogFragment {


    /**
     * Shared status line: the click listener hides it, and both callback paths show it again with
     * the server result or the error text.
     */
    private TextView messageView;
    private TextView foreignSimView;
    private Button registerButton;
    private ImageView checkImage;
    private EditText emailInput;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText mobileInput;
    private EditText passwordInput;
    private ProgressBarCircular progressBar;
    /**
     * Trimmed email from the last click; an empty value counts as no email and passes validation.
     */
    private String email = "";
    private ScrollView scrollView;
    /**
     * Taken from the response's sms_number key on success, or from the sms_number string resource
     * when that key is missing.
     */
    private String smsNumber;

    /**
     * Only a trimmed length of exactly one is rejected, with the error set on the field; every
     * other length, zero included, passes. For example, " A " trims to "A" and fails, while "Al"
     * passes.
     */
    private boolean validateFirstName() {
        String firstName = firstNameInput.getText().toString().trim();

        if (firstName.length() == 1) {
            firstNameInput.setError(getString(R.string.invalid_first_name));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same rule as the first name: only a trimmed length of exactly one fails.
     */
    private boolean validateLastName() {
        String lastName = lastNameInput.getText().toString().trim();

        if (lastName.length() == 1) {
            lastNameInput.setError(getString(R.string.invalid_last_name));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Picks the rule by SIM state: with a ready SIM and isInIran false, a non-empty number must
     * satisfy AppUtils.isValidPhone. Otherwise a non-empty number needs at least 11 characters, so
     * a 10-character entry fails and an 11-character one passes. An empty field fails in both
     * branches with the missing-number error. The condition matches the one in onCreateView that
     * widens the field, so both must change together.
     */
    private boolean validateMobile() {

        String mobile = mobileInput.getText().toString().trim();

        if (AppUtils.isSimReady(getContext()) && !AppUtils.isInIran(getContext())) {
            if (mobile.isEmpty()) {
                mobileInput.setError(getString(R.string.register_error_phone_number));
                return false;
            } else if (!AppUtils.isValidPhone(mobile)) {
                mobileInput.setError(getString(R.string.invalid_mobile));
                return false;
            } else {
                return true;
            }
        } else {
            if (mobile.isEmpty()) {
                mobileInput.setError(getString(R.string.register_error_phone_number));
                return false;
            } else {
                if (mobile.length() < 11) {
                    mobileInput.setError(getString(R.string.invalid_mobile));
                    return false;
                } else
                    return true;
            }
        }
    }

    /**
     * The password is not trimmed, so spaces count toward the six-character minimum; empty input
     * gets its own error before the length check. For example, "abc12" has five characters and
     * fails.
     */
    private boolean validatePassword() {

        String password = passwordInput.getText().toString();

        if (password.isEmpty()) {
            passwordInput.setError(getString(R.string.register_error_password));
            return false;
        } else {
            if (password.length() < 6) {
                passwordInput.setError(getString(R.string.recovery_pass_error_pass_short));
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Public no-argument constructor that the fragment manager uses when it recreates the dialog;
     * newInstance passes no arguments either.
     */
    public RegisterDialog() {
    }

    public static RegisterDialog newInstance() {
        RegisterDialog dialog = new RegisterDialog();
        return dialog;
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides any earlier result so a failed validation does not leave an old message on
                // screen.
                messageView.setVisibility(View.GONE);

                // The formatted number is what gets sent, while validateMobile checks the raw
                // field text.
                String reformat = mobileInput.getText().toString();
                reformat = AppUtils.formatPhoneNumber(getContext(), reformat);
                Log.i("RegisterDialog", "mobile -----> " + reformat);


                // The && chain below stops at the first failing check, so only that field gets an
                // error and later validators do not run. The email is optional: it is accepted
                // when empty or when AppUtils.isValidEmail passes.
                email = emailInput.getText().toString().trim();
                // validate your phone number to make sure its of right format

                if (validateFirstName() && validateLastName()
                        && validateMobile() && (email.isEmpty() || AppUtils.isValidEmail(email))
                        && validatePassword()) {
                    // Skips the request when the fragment is no longer attached, since the request
                    // and its callback need the activity.
                    if (getContext() != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        // Names, email and password are sent as typed, untrimmed; only the mobile
                        // number goes through formatting.
                        ApiRequests.register(getActivity(), firstNameInput.getText().toString(),
                                lastNameInput.getText().toString(), reformat,
                                emailInput.getText().toString(), passwordInput.getText().toString(),
                                createRegisterListener());
                    }
                }
            }
        };
    }

    /**
     * Both callbacks hide the progress bar shown before the request and make the message view
     * visible.
     */
    private ApiRequests.ObjectCallback createRegisterListener() {
        return new ApiRequests.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.i("RegisterDialog", "register Response -----> " + response.toString());
                progressBar.setVisibility(View.GONE);

                messageView.setVisibility(View.VISIBLE);
                // Posting the scroll lets it run after the newly shown message is laid out, so the
                // view scrolls far enough to include it.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                // Defaults to false, so a response without an active flag takes the verification
                // path below.
                boolean active = false;
                try {
                    active = response.getBoolean("active");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    String result = response.getString("resultCode");

                    // resultCode "-1" and "-2" map to their own messages and leave the form
                    // usable; any other value counts as success.
                    if (result.contentEquals("-1")) {
                        messageView.setText(R.string.register_old);
                    } else if (result.contentEquals("-2")) {
                        messageView.setText(R.string.register_failed);
                    } else {
                        // The animated check drawable is only shown from Lollipop on, where it is
                        // started as an Animatable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            checkImage.setVisibility(View.VISIBLE);
                            checkImage.setImageResource(R.drawable.animated_check);
                            ((Animatable) checkImage.getDrawable()).start();
                        }
                        if (getContext() != null)
                            messageView.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.green));

                        try {
                            smsNumber = response.getString("sms_number");
                        } catch (JSONException e) {
                            smsNumber = messageView.getContext().getString(R.string.sms_number);
                            e.printStackTrace();
                        }

                        // Disabling the button stops a second registration after a successful one.
                        registerButton.setEnabled(false);

                        // Showing a dialog after the state is saved throws, so the hand-off only
                        // happens while the fragment is added and its state is not saved.
                        // Otherwise this dialog stays open with the button disabled.
                        if (!active) { // active = false => verification needed
                            if (isAdded()) {
                                if (!isStateSaved()) {
                                    // The confirmation dialog receives the trimmed field text, not
                                    // the formatted number that was sent.
                                    ConfirmMobileDialog.newInstance(mobileInput.getText().toString().trim()).show(getActivity().getSupportFragmentManager(), "confirm_dialog");
                                    Toast.makeText(getContext(), getActivity().getString(R.string.registration_completed),
                                            Toast.LENGTH_SHORT).show();
                                    // Closes this dialog once the confirmation dialog is shown,
                                    // allowing state loss to match the check above.
                                    dismissAllowingStateLoss();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Any network or server error shows the same generic text, and the button stays
                // enabled for another try.
                messageView.setText(R.string.register_error);
                messageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

        };
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window setup happens before inflation: setLayout(-1, -1) is MATCH_PARENT in both
        // directions, so the dialog fills the screen, and outside touches no longer cancel it.
        AppUtils.makeDialogTransparent(getDialog());
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().getWindow().setLayout(-1, -1);
        }

        View rootView = inflater.inflate(R.layout.register_dialog, container, false);
        // Must run before the listener and filter lines below, which use the bound fields.
        bindViews(rootView);
        registerButton.setOnClickListener(createClickListener());

        // Same condition as validateMobile: a foreign SIM shows a notice, allows up to 15
        // characters and clears the local hint.
        if (AppUtils.isSimReady(getContext()) && !AppUtils.isInIran(getContext())) {
            foreignSimView.setVisibility(View.VISIBLE);
            mobileInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            mobileInput.setHint("");
        }

        return rootView;
    }

    /**
     * Looks up every view by id, so callers must pass a view inflated from register_dialog.
     */
    public void bindViews(View rootView) {
        firstNameInput = rootView.findViewById(R.id.et_first_name);
        lastNameInput = rootView.findViewById(R.id.et_last_name);
        mobileInput = rootView.findViewById(R.id.et_mobile);
        passwordInput = rootView.findViewById(R.id.et_password);
        emailInput = rootView.findViewById(R.id.et_email);
        registerButton = rootView.findViewById(R.id.btn_register);
        checkImage = rootView.findViewById(R.id.iv_check);
        progressBar = rootView.findViewById(R.id.progress);
        messageView = rootView.findViewById(R.id.tv_message);
        foreignSimView = rootView.findViewById(R.id.tv_foreign_sim);
        scrollView = rootView.findViewById(R.id.scroll_view);
    }

}

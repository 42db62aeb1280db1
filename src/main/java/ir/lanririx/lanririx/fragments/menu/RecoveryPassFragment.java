/*
 * Lets a user reset their password by phone number from inside a dialog. When the recover button
 * is tapped, the typed phone is normalized into the shared phone field and checked by
 * validatePhone, then by validatePassword. If both pass, a recoverypass request is built and
 * queued through Volley. The response handler judges success by resultCode and an optional state
 * flag, then either plays a check animation and swaps to RecoveryPassInfoDialog or shows an error.
 * Whether the SIM is ready and outside Iran decides both how the phone field is set up and which
 * validation branch runs.
 */
package ir.lanririx.lanririx.fragments.menu;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;
import ir.lanririx.lanririx.dialogs.RecoveryPassInfoDialog;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoveryPassFragment extends DialogFragment {
    // UI
    private ProgressBarCircular progressBar;
    /**
     * The views are looked up in onCreateView, so they are null before the view exists; the click
     * and response handlers rely on that lookup having happened.
     */
    private EditText passwordInput, phoneInput;
    private TextView errorView, foreignSimView;
    private ImageView checkIcon;

    // Vars
    private String newPassword, phone = "";

    /**
     * Reads the phone field, which onClick sets before calling this. In the foreign-SIM branch the
     * field may be rewritten in place, so the value sent later is the formatted one.
     */
    private boolean validatePhone() {
        phoneInput.requestFocus();
        // Uses the same SIM test as onCreateView, so the rules match how the input was set up:
        // free text for foreign SIMs, digits otherwise.
        if (AppUtils.isSimReady(getContext()) && !AppUtils.isInIran(getContext())) {
            // Sim not in iran
            phone = AppUtils.formatPhoneNumber(getContext(), phone);
            if (phone.isEmpty()) {
                phoneInput.setError(getString(R.string.register_error_phone_number));
                return false;
            }
            phone = AppUtils.formatPhoneNumber(getContext(), phone);
            Log.i ("RecoveryPass", "Username -----> " + phone);
            if (!Patterns.PHONE.matcher (phone).matches()) {
                phoneInput.setError(getString(R.string.error_mobile));
                return false;
            }
        } else {
            // Sim in iran or no sim
            if (phone.isEmpty()) {
                phoneInput.setError(getString (R.string.register_error_phone_number));
                return false;
            } else if ((phone.startsWith("0") && phone.length() < 11) ||
                (phone.startsWith("9") && phone.length() < 10)) {
                phoneInput.setError(getString (R.string.invalid_mobile));
                return false;
            }
        }
        return true;
    }

    /**
     * Trimmed length must be at least 6, so "abc12" is rejected as too short and "abc123" passes.
     * Hiding the progress bar here is harmless because onClick shows it only after both checks
     * succeed.
     */
    private boolean validatePassword() {
        if (passwordInput.getText().toString().trim().isEmpty()) {
            if (getActivity() != null)
                passwordInput.setError(getActivity().getString(R.string.recovery_pass_error_pass_empty));
            passwordInput.requestFocus();
            progressBar.setVisibility(View.GONE);
            return false;
        } else if (passwordInput.getText().toString().trim().length() <= 5) {
            if (getActivity() != null)
                passwordInput.setError(getActivity().getString(R.string.recovery_pass_error_pass_short));
            passwordInput.requestFocus();
            progressBar.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    public static RecoveryPassFragment newInstance() {
        return new RecoveryPassFragment();
    }

    /**
     * Opens RecoveryPassInfoDialog and then dismisses this one. If the state is already saved,
     * showing a fragment would throw, so nothing happens and this dialog stays open.
     */
    private void showSmsDialog(String resultCode, String smsNumber) {
        if (getFragmentManager() != null) {
            if (!isStateSaved()) {
                RecoveryPassInfoDialog.newInstance(resultCode, smsNumber).show(getFragmentManager(), "RecoveryPassInfo_fragment");
                dismiss();
            }
        } else {
            if (getActivity() != null)
                Toast.makeText (getActivity(), getActivity().getString (R.string.error_show_basket_dialog), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on getDialog() before inflation so the dialog window is adjusted before its content
        // is set.
        AppUtils.makeDialogTransparent (getDialog());

        // Inflate the layout for this fragment
        View view = inflater.inflate (R.layout.fragment_recovery_pass, container, false);

        progressBar = view.findViewById (R.id.progress);
        TextView mobileTitle = view.findViewById (R.id.tv_mobile_title);
        phoneInput = view.findViewById(R.id.et_mobile);
        passwordInput = view.findViewById(R.id.et_password);
        errorView = view.findViewById (R.id.tv_error);
        foreignSimView = view.findViewById (R.id.tv_foreign_sim);
        Button recoveryButton = view.findViewById (R.id.btn_recover);
        checkIcon = view.findViewById (R.id.iv_check);

        // With a ready SIM outside Iran, the field takes free text up to 254 chars with no hint,
        // and the foreign-SIM notice is shown.
        if (AppUtils.isSimReady(getContext()) && !AppUtils.isInIran(getContext())) {
            // Sim not in iran
            foreignSimView.setVisibility (View.VISIBLE);
            phoneInput.setInputType (InputType.TYPE_CLASS_TEXT);
            phoneInput.setFilters (new InputFilter[] {new InputFilter.LengthFilter (254)});
            phoneInput.setHint("");
        }

        // Recovery button
        recoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the trimmed text through toEnglishDigits before validation. The &&
                // short-circuits, so password errors appear only once the phone passes.
                phone = AppUtils.toEnglishDigits (phoneInput.getText().toString().trim());
                if (validatePhone() && validatePassword()) {
                    progressBar.setVisibility (View.VISIBLE);
                    Uri.Builder builder = new Uri.Builder();
                    newPassword = passwordInput.getText().toString().trim();
                    if (getActivity() != null) {
                        builder.scheme(AppConfig.apiScheme)
                            .authority(AppConfig.websiteHost)
                            .appendPath(getActivity().getString(R.string.api_language))
                            .appendPath(AppConfig.servicesPath)
                            .appendPath("recoverypass")
                            .appendQueryParameter("mobile", phone)
                            .appendQueryParameter("newpass", newPassword)
                            .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                            .appendQueryParameter("token", AppUtils.getDeviceToken(getContext()))
                            .build();

                        // The query carries the new password and token, so it goes as the body and
                        // is left out of the log
                        Log.i("RecoveryPass", "Recovery Pass URL -----> " + builder.build().buildUpon().clearQuery().build());
                        Request<JSONObject> jsonObjReq = ApiRequests.formRequest(builder.toString(),
                            new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // A reply that arrives after the fragment has left its activity is
                                // dropped, and the progress bar is left as is.
                                if (getActivity() != null) {
                                    // Receives the raw response text before any field is read.
                                    AppUtils.handleSessionExpired(getActivity(), response.toString());
                                    Log.i("RecoveryPass", "RecoveryPass Response -----> " + response.toString());
                                    try {
                                        final String resultCode = response.getString("resultCode");
                                        final String smsNumber = response.optString("sms_number");

                                        // Success needs a resultCode with no "fail" in it and a
                                        // state that is absent or true. {"resultCode":"ok"}
                                        // succeeds, and {"resultCode":"ok","state":false} fails. A
                                        // missing resultCode throws JSONException, which is
                                        // caught, and the progress bar is still hidden below.
                                        if (!resultCode.contains("fail") && (!response.has("state") || response.getBoolean("state"))) {
                                            // Success
                                            if (getActivity().getSupportFragmentManager() != null) {
                                                // The animated check drawable is used only on
                                                // Lollipop and newer. The 1500 ms delay lets the
                                                // animation play before the dialog is swapped. Older
                                                // versions go straight to the SMS dialog.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    checkIcon.setVisibility (View.VISIBLE);
                                                    checkIcon.setImageResource (R.drawable.animated_check);
                                                    ((Animatable)checkIcon.getDrawable()).start();
                                                    // Handler() binds to the calling thread's looper;
                                                    // Volley delivers responses on the main thread, so
                                                    // the delayed task runs there too.
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            showSmsDialog (resultCode, smsNumber);
                                                        }
                                                    }, 1500);
                                                }
                                                else
                                                    showSmsDialog (resultCode, smsNumber);
                                            }
                                        } else {
                                            // Failed
                                            errorView.setVisibility (View.VISIBLE);
                                            errorView.setText(R.string.recovery_pass_error1);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    progressBar.setVisibility (View.GONE);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // isAdded guards the view updates against a fragment that has
                                // already been removed.
                                if (isAdded()) {
                                    errorView.setVisibility (View.VISIBLE);
                                    errorView.setText(R.string.server_error);
                                    Log.i("RecoveryPass", "RecoveryPass onErrorResponse -----> " + error);
                                }
                            }
                        });
                        // Uses a 15 s timeout and one retry. A backoff multiplier of 0 keeps the
                        // retry at 15 s, so it is at most two attempts of 15 s each.
                        jsonObjReq.setRetryPolicy (new DefaultRetryPolicy (15000, 1, 0.0f));

                        // Adding request to request queue
                        AppController.getInstance().addRequestWithTag(jsonObjReq, "Recovery_pass_tag");
                    }
                }
            }
        });
        return view;
    }
}

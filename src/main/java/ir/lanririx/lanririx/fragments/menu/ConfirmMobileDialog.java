/*
 * Dialog that confirms a mobile number with an SMS code and then logs the user in. When its view
 * is created it asks the server to send a code to the number given to newInstance. It logs in with
 * the typed code as soon as five characters are entered, or when the confirm button is pressed. A
 * login response is sorted into error messages by substring checks; a successful one saves the
 * session, switches messaging topics, fetches usage data into default shared preferences and
 * closes the dialog. If sending the SMS fails, the confirm button becomes a retry button that
 * requests a new code. On success the confirm behaviour is restored.
 */
package ir.lanririx.lanririx.fragments.menu;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.firebase.messaging.FirebaseMessaging;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.session.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create instances through newInstance; with no arguments, mobile stays null and onCreateView
 * fails when it masks the number.
 */
public class ConfirmMobileDialog extends DialogFragment {

    private EditText smsCodeInput;
    private TextView errorView;
    private TextView messageView;
    private ProgressBarCircular progressBar;
    /**
     * Comes from the "mobile" argument and is used for the SMS request, login, the saved session
     * and the masked message. onCreateView keeps characters 0–3 and 7–10 and puts three asterisks
     * in place of 4–6, so the value needs at least 11 characters or substring throws
     * StringIndexOutOfBoundsException.
     */
    private String mobile;
    private Button confirmButton;


    /**
     * Only afterTextChanged acts; the other two methods exist because the interface requires them.
     */
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // log in as soon as the full 5-digit code has been typed
            if (editable.length() == 5) {
                // This path skips isPasswordValid and the progress bar, unlike the confirm button.
                // A length of exactly 5 would pass validation anyway. Each time the length comes
                // back to 5, for example after deleting and retyping a digit, another login
                // request is sent.
                String password = smsCodeInput.getText().toString();
                ApiRequests.login(getActivity(), mobile, password, "code", createLoginCallback());
                // Re-enables the button that the retry listener disables while a new SMS is
                // pending.
                confirmButton.setEnabled(true);
            }
        }
    };

    /**
     * Both login paths build a fresh callback per request, and every callback writes to the
     * dialog's own views.
     */
    private ApiRequests.ObjectCallback createLoginCallback() {
        return new ApiRequests.ObjectCallback() {
            @Override
            public void onError(VolleyError error) {

                // The response can arrive after the dialog is detached, so views are touched only
                // while it is still added.
                if (isAdded()) {
                    Log.i("ConfirmMobileDialog", "login VolleyError -----> " + error.toString());
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(R.string.server_error);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {

                try {
                    JSONObject memberObject = null;
                    String firstName = "";
                    String lastName = null;
                    String memberId;

                    JSONObject jsonObject = response;
                    String responseString = jsonObject.toString();

                    // The progress bar is hidden before any check, so each early return below
                    // leaves it hidden.
                    progressBar.setVisibility(View.GONE);

                    // The checks search the whole serialized JSON, keys and values alike, in this
                    // fixed order. A body containing both "fail" and "lock" reports a wrong code.
                    // A body like {"resultCode":"inactive"} skips the first check and stops at the
                    // second.
                    if (responseString.contains("fail")) {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText(R.string.wrong_sms_code);
                        return;
                    }

                    if (responseString.contains("inactive")) {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText(R.string.login_error_inactive);
                        return;
                    }

                    if (responseString.contains("lock")) {
                        errorView.setVisibility(View.VISIBLE);
                        // Joins three strings with single spaces: the lock text, the SMS number
                        // text and the phone text.
                        errorView.setText(String.format("%s %s %s",
                                getActivity().getString(R.string.login_error_lock),
                                getActivity().getString(R.string.sms_number),
                                getActivity().getString(R.string.tell)));
                        return;
                    }

                    if (responseString.contains("missing arguments")) {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText(String.format("%s %s %s",
                                getActivity().getString(R.string.missing_arguments),
                                getActivity().getString(R.string.sms_number),
                                getActivity().getString(R.string.tell)));
                        return;
                    }

                    // Topics change before resultCode is parsed. If resultCode is missing or is
                    // not an object, getJSONObject throws into the outer catch. The topics have
                    // then switched, but no session is saved and the dialog stays open.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("logout");
                    FirebaseMessaging.getInstance().subscribeToTopic("login");
                    memberObject = jsonObject.getJSONObject("resultCode");
                    // member_id is required: a missing key ends in the outer catch. fname and
                    // lname each have their own try, so either may be absent.
                    memberId = memberObject.getString("member_id");
                    try {
                        // If fname is absent, firstName keeps its empty starting value.
                        firstName = memberObject.getString("fname");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A missing "lname" leaves lastName null, and it is passed to saveUserDetails as
                    // null.
                    try {
                        lastName = memberObject.getString("lname");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (getActivity() != null) {
                            SessionManager session = new SessionManager(getActivity());
                            // Reads the field again, so it saves the code as typed when the
                            // response arrives.
                            session.saveLogin(mobile, smsCodeInput.getText().toString());
                            session.saveUserDetails(firstName, lastName, memberId);

                            // This runs after saveUserDetails, so the usages query can read the
                            // member id just stored.
                            fetchUsages();

                            String userName = "";
                            // The name prefix is dropped when firstName is empty or is the literal
                            // text "null". Otherwise the toast reads firstName, then the kama
                            // string, then the login text.
                            if (!firstName.isEmpty() && !firstName.equals("null")) {
                                userName = firstName + getActivity().getString(R.string.kama);
                            }

                            Toast.makeText(getActivity(), userName + getActivity().getString(R.string.toast_login),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Once state is saved, dismissal is skipped entirely, so the dialog stays open
                    // in that case.
                    if (!isStateSaved()) {
                        dismissAllowingStateLoss();
                    }

                    // Runs whether or not the dialog was dismissed.
                    AppUtils.hideKeyboard(getActivity());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * An empty field and one shorter than 5 characters each set their own error and fail.
     */
    private boolean isPasswordValid() {

        String password = smsCodeInput.getText().toString();

        // Only a lower bound is checked; a longer code passes and is sent as typed.
        if (password.isEmpty()) {
            smsCodeInput.setError(getString(R.string.register_error_password));
            return false;

        } else if (password.length() < 5) {
            smsCodeInput.setError(getString(R.string.recovery_pass_error_pass_short));
            return false;
        }

        return true;
    }

    /**
     * Stores the number under "mobile", the key onCreate reads back. Fragment arguments are
     * restored when the fragment is recreated.
     */
    public static ConfirmMobileDialog newInstance(String mobile) {
        ConfirmMobileDialog f = new ConfirmMobileDialog();
        Bundle args = new Bundle();
        args.putString("mobile", mobile);
        f.setArguments(args);
        return f;
    }

    private View.OnClickListener createConfirmClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPasswordValid calls getString, which needs an attached fragment, so a detached
                // dialog does nothing on click.
                if (getContext() != null) {
                    if (isPasswordValid()) {
                        // Shown here and hidden by either branch of the login callback.
                        progressBar.setVisibility(View.VISIBLE);
                        ApiRequests.login(getActivity(), mobile, smsCodeInput.getText().toString(), "code", createLoginCallback());
                    }
                }
            }
        };
    }

    private void fetchUsages() {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("usages")
                .appendQueryParameter("member_id", AppUtils.getUserId(getContext()))
                .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                .appendQueryParameter("token", AppUtils.getDeviceToken(getContext()));
        String requestUrl = builder.build().toString();

        // the query carries the token, so only the path is logged
        Log.i("ConfirmMobileDialog", "usages URL -----> " + builder.build().buildUpon().clearQuery().toString());

        Request<JSONArray> request = new JsonArrayRequest(requestUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        if (prefs != null) {

                            Log.i("ConfirmMobileDialog", "usages Response -----> " + response.toString());
                            // Session-expiry handling sees the raw response text before any
                            // parsing.
                            AppUtils.handleSessionExpired(AppController.getInstance(), response.toString());

                            try {
                                // Only the first element is read. An empty array, or an element
                                // lacking status or usable, ends in one of the catches and leaves
                                // the stored values as they were.
                                JSONObject jsonObject = new JSONObject(response.get(0).toString());
                                String basketStatus = jsonObject.getString("status");
                                int linkUsable = jsonObject.getInt("usable");

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("basket_status", basketStatus);
                                editor.putInt("usable_links", linkUsable);
                                // Both keys go in one edit, and apply writes them to disk in the
                                // background.
                                editor.apply();

                            } catch (IndexOutOfBoundsException e) {
                                Log.i("ConfirmMobileDialog", "IndexOutOfBoundsException -----> " + e);
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(isAdded()){
                    Log.i("ConfirmMobileDialog", "onErrorResponse -----> " + error);
                }
            }
        });

        // Sets a 15000 ms timeout with one retry. The backoff multiplier of 0 keeps the retry at
        // the same 15000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 0));
        // Uses the application-wide queue, so the request finishes and writes preferences even
        // after the dialog is gone.
        AppController.getInstance().addRequest(request);
    }

    /**
     * A send failure, or any resultCode other than the two accepted ones, turns the confirm button
     * into an enabled retry button.
     */
    private ApiRequests.ObjectCallback createSendSmsCallback() {
        return new ApiRequests.ObjectCallback() {

            @Override
            public void onError(VolleyError error) {
                errorView.setText(R.string.message_failed_login_send_sms_code);
                errorView.setVisibility(View.VISIBLE);
                confirmButton.setText(R.string.retry_sending_sms);
                confirmButton.setEnabled(true);
                confirmButton.setOnClickListener(createRetryClickListener());
            }

            @Override
            public void onSuccess(JSONObject response) {

                Log.i("ConfirmMobileDialog", "sendLoginSmsCode -----> " + response);
                // Set first so it replaces any retry listener installed by an earlier failure.
                confirmButton.setOnClickListener(createConfirmClickListener());
                String result = "";
                try {
                    // A missing resultCode leaves result empty, which the check below treats as a
                    // failure.
                    result = response.getString("resultCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The instruction message becomes visible whatever the outcome.
                messageView.setVisibility(View.VISIBLE);
                // Only "sent" and "already_sent" count as success; any other value shows the
                // failure message.
                if (result.equals("sent") || result.equals("already_sent")) {
                    result.equals("many_request");
                } else {
                    errorView.setText(R.string.message_failed_login_send_sms_code);
                    errorView.setVisibility(View.VISIBLE);
                    confirmButton.setText(R.string.retry_sending_sms);
                    confirmButton.setEnabled(true);
                    confirmButton.setOnClickListener(createRetryClickListener());
                }
            }
        };
    }

    /**
     * Hides the error, requests a new code and disables the button, relabelled as confirm. A send
     * failure re-enables it. After a successful send it stays disabled until the watcher sees five
     * characters.
     */
    private View.OnClickListener createRetryClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                ApiRequests.sendLoginSmsCode(getActivity(), mobile, createSendSmsCallback());
                confirmButton.setText(R.string.confirm);
                confirmButton.setEnabled(false);
            }
        };
    }

    /**
     * Must run before any listener or callback reads these fields; onCreateView calls it right
     * after inflating.
     */
    public void bindViews(View view) {

        smsCodeInput = view.findViewById(R.id.et_sms_code);
        messageView = view.findViewById(R.id.tv_message);
        errorView = view.findViewById(R.id.tv_error);
        confirmButton = view.findViewById(R.id.btn_confirm_code);
        progressBar = view.findViewById(R.id.progress);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mobile stays null.
        if (getArguments() != null)
            mobile = getArguments().getString("mobile");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppUtils.makeDialogTransparent(getDialog());
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Fills the screen, and touches outside the dialog do not cancel it.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().setCanceledOnTouchOutside(false);
        }
        View view = inflater.inflate(R.layout.confirm_mobile_dialog, container, false);
        bindViews(view);

        // The watcher is attached before the SMS request, so typing works while the request is in
        // flight.
        smsCodeInput.addTextChangedListener(codeWatcher);

        // show the number with its middle digits masked
        messageView.setText(String.format("%s %s %s",
                getActivity().getString(R.string.enter_confirm_sms_code_1),
                mobile.substring(0, 4) + "***" + mobile.substring(7, 11),
                getActivity().getString(R.string.enter_confirm_sms_code_2)));

        // Runs on every view creation, so a recreated view requests a fresh code.
        ApiRequests.sendLoginSmsCode(getActivity(), mobile, createSendSmsCallback());

        // Set before the send response arrives; the send callback may swap it for the retry
        // listener.
        confirmButton.setOnClickListener(createConfirmClickListener());

        return view;
    }


}

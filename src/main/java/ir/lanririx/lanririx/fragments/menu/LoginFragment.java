/*
 * Shows a login dialog that checks a mobile number or email plus a password or SMS code, sends
 * them to the login service through Volley, and reacts to the text of the reply. The click
 * listeners wired in onCreateView lead to login(), the recovery dialog, the register dialog, or a
 * mode switch that requests an SMS code and submits on its own once five digits are typed. The
 * fields username, password, loginMode and accountType are shared state: validateUsername rewrites
 * username and accountType, and login() then builds its query from them. On success the session is
 * saved, usage data is fetched into default shared preferences and the dialog closes, optionally
 * restarting SupportListActivity and calling the static callback set by newInstance.
 */
package ir.lanririx.lanririx.fragments.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessaging;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.support.SupportListActivity;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.session.SessionManager;
import ir.lanririx.lanririx.session.TokenManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class can implement {@link LoginCallback} and get notified about successful login.
 * If  it  uses {@link LoginCallback}, callback class needs to  overrides {@code onLoginSuccess}
 */
public class LoginFragment extends androidx.fragment.app.DialogFragment {
    private static final String TAG = "LoginFragment";
    /**
     * Bundle key under which newInstance(boolean) stores the support-list flag; onCreate reads it
     * back into calledFromSupportList.
     */
    private static final String IS_CALLED_FROM_ACTIVITY = "isCalledFromSupportListActivity";
    private ProgressBarCircular progressBar;
    private EditText mobileField;
    private EditText passwordField;
    private TextView passwordTitleView;
    private TextView mobileTitleView;
    private TextView foreignSimView;
    private Button loginButton;
    private TextView forgotPasswordView;
    private TextView registerView;
    private ScrollView scrollView;
    private TextView loginModeView;
    private TextView messageView;
    /**
     * When true, a successful login finishes the host activity and starts a new
     * SupportListActivity.
     */
    private boolean calledFromSupportList = false;
    /**
     * Set by validateUsername when a formatted mobile number does not start with +98. Nothing here
     * sets it back to false, so once set, the mode link opens the recovery dialog for the rest of
     * this instance's life.
     */
    private boolean isForeignNumber = false;
    /**
     * The typed identifier with digits converted by AppUtils.toEnglishDigits. validateUsername may
     * replace it with a formatted phone number, so the value sent can differ from what the field
     * shows.
     */
    private String username = "";
    private String password = null;
    /**
     * Used as the query parameter name for the secret, either "password" or "code". The mode
     * listener toggles it, and it also picks which failure message is shown.
     */
    private String loginMode = "password";
    /**
     * Used as the query parameter name for the identifier, either "mobile" or "email". Only the
     * foreign-SIM branch of validateUsername changes it, so it stays "mobile" on the domestic
     * path.
     */
    private String accountType = "mobile";
    /**
     * Static, like callback below, so it is shared by every LoginFragment. Each newInstance
     * overload overwrites both, and the most recent call decides what the success path reports.
     */
    private static Class callbackClass;
    private static LoginCallback callback;
    /**
     * Assigned at the start of fetchUsages and checked by its response listener; while it is null,
     * the response is ignored.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Created in onCreateView when an activity is present; login() reads the token it sends from
     * here.
     */
    private TokenManager sessionStore;

    /**
     * Requests the member's usage summary and stores the status and usable count from the first
     * array element under basket_status and usable_links in default shared preferences. It is
     * called only from the login success path, after SessionManager has saved the user details
     * that getUserId reads.
     */
    private void fetchUsages() {
        if (getActivity() != null) {
            sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
        }
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("usages")
                .appendQueryParameter("member_id", AppUtils.getUserId(getContext()))
                .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                .appendQueryParameter("token", AppUtils.getDeviceToken(getContext()))
                .build();
        // Only the path is logged, the query carries the token
        Log.i(TAG, "usages URL -----> " + builder.build().getPath());
        com.android.volley.Request<JSONArray> arrayRequest = new com.android.volley.toolbox.JsonArrayRequest(
                builder.toString(),
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (sharedPreferences != null) {
                            Log.i(TAG, "usages Response -----> " + response.toString());
                            AppUtils.handleSessionExpired(AppController.getInstance(), response.toString());
                            try {
                                // Only the first element is read. An empty array or a missing key
                                // ends in one of the catches below, and the stored values are left
                                // unchanged.
                                JSONObject object = new JSONObject(response.get(0).toString());
                                String status = object.getString("status");
                                int usablePublicLinks = object.getInt("usable");
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("basket_status", status);
                                editor.putInt("usable_links", usablePublicLinks);
                                // apply() writes in the background, so a read made right after may
                                // still see the old values in the file, though not in memory.
                                editor.apply();
                            } catch (IndexOutOfBoundsException ignored) {
                                Log.i(TAG, "IndexOutOfBoundsException -----> " + ignored);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Logs only while the fragment is attached; a failure changes no state.
                        if (isAdded())
                            Log.i(TAG, "onErrorResponse -----> " + error);
                    }
                });
        // 15000 ms timeout with one retry. A backoff multiplier of 0 keeps the retry at the same
        // 15000 ms instead of growing it.
        arrayRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(15000, 1, 0.0F));
        AppController.getInstance().addRequest(arrayRequest);
    }

    /**
     * Replaces this dialog with the password recovery dialog. When the fragment is detached or its
     * state is already saved, both steps are skipped, because showing a fragment after
     * onSaveInstanceState would throw.
     */
    private void showRecoveryDialog() {
        androidx.fragment.app.DialogFragment newFragment = RecoveryPassFragment.newInstance();
        if (getActivity() != null && isAdded() && !isStateSaved()) {
            newFragment.show(getActivity().getSupportFragmentManager(), "recoverypass_fragment");
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // getBoolean returns false when the key is absent, so a fragment built by the
                // other overloads behaves as not called from the support list.
                calledFromSupportList = getArguments().getBoolean(IS_CALLED_FROM_ACTIVITY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog window is changed before the view is inflated, since getDialog() already
        // exists at this point in a DialogFragment.
        AppUtils.makeDialogTransparent(getDialog());
        // Taps outside the dialog do not close it; only the flows below dismiss it.
        if (getDialog() != null)
            getDialog().setCanceledOnTouchOutside(false);
        if (getActivity() != null)
            sessionStore = new TokenManager(getActivity());
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Must run before any listener is set or a validator runs, because they all use the fields
        // it fills.
        bindViews(view);
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mobileField.requestFocus();
        loginButton.setOnClickListener(createLoginClickListener(view));
        forgotPasswordView.setOnClickListener(createForgotPasswordListener());
        registerView.setOnClickListener(createRegisterListener());
        loginModeView.setOnClickListener(createLoginModeListener());
        // The same SIM test picks the rule set in validateUsername, so the two must be changed
        // together. A ready SIM with isInIran false allows email or mobile and hides the SMS-code
        // link; otherwise the forgot-password link is hidden.
        if (AppUtils.isSimReady(getContext()) && !AppUtils.isInIran(getContext())) {
            foreignSimView.setVisibility(View.VISIBLE);
            mobileTitleView.setText(R.string.mobile_or_email);
            mobileField.setInputType(InputType.TYPE_CLASS_TEXT);
            // setFilters replaces every existing filter on the field with a single 254-character
            // limit.
            mobileField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(254)});
            mobileField.setHint("");
            loginModeView.setVisibility(View.GONE);
        } else {
            forgotPasswordView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Clears the static callback so that one set for an earlier dialog is not called when this one
     * logs in.
     */
    public static LoginFragment newInstance() {
        LoginFragment.callbackClass = null;
        LoginFragment.callback = null;
        return new LoginFragment();
    }

    /**
     * The class passed in is not used here; it is handed back unchanged to onLoginSuccess.
     */
    public static LoginFragment newInstance(Class callbackClass, LoginCallback callback) {
        LoginFragment fragment = new LoginFragment();
        LoginFragment.callbackClass = callbackClass;
        LoginFragment.callback = callback;
        return fragment;
    }

    /**
     * The flag travels in the arguments Bundle, so it survives fragment recreation, unlike the
     * static callback, which this overload clears.
     */
    public static LoginFragment newInstance(boolean isCalledFromSupportList) {
        LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_CALLED_FROM_ACTIVITY, isCalledFromSupportList);
        LoginFragment.callbackClass = null;
        LoginFragment.callback = null;
        fragment.setArguments(bundle);
        return fragment;
    }

    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.progress);
        mobileField = view.findViewById(R.id.et_mobile);
        passwordField = view.findViewById(R.id.et_password);
        passwordTitleView = view.findViewById(R.id.tv_password_title);
        mobileTitleView = view.findViewById(R.id.tv_mobile_title);
        foreignSimView = view.findViewById(R.id.tv_foreign_sim);
        loginButton = view.findViewById(R.id.btn_login);
        forgotPasswordView = view.findViewById(R.id.fragment_login_textview_forgot_password);
        registerView = view.findViewById(R.id.tv_register);
        loginModeView = view.findViewById(R.id.tv_login_mode);
        messageView = view.findViewById(R.id.tv_message);
        scrollView = view.findViewById(R.id.scroll_view);
    }

    /**
     * Rejects empty or whitespace-only input by setting an error, moving focus to the field and
     * hiding the progress bar. Because login() checks the username first and stops there on
     * failure, this error appears only after the username is valid.
     */
    private boolean validatePassword() {
        if (passwordField.getText().toString().trim().isEmpty()) {
            if (getContext() != null)
                passwordField.setError(getActivity().getString(R.string.login_error_password_empty));
            passwordField.requestFocus();
            progressBar.setVisibility(View.GONE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks the username field value that the caller has already stored, and returns false after
     * setting an error on the mobile field. Focus is moved first so the error is shown where the
     * user types. Side effects: it may change accountType, rewrite username and set
     * isForeignNumber.
     */
    private boolean validateUsername() {
        mobileField.requestFocus();
        if (!AppUtils.isSimReady(getContext()) || AppUtils.isInIran(getContext())) {
            if (username.isEmpty()) {
                mobileField.setError(getString(R.string.register_error_phone_number));
                return false;
            } else {
                // The length rules apply only by first digit. For example, "0912345" starts with 0
                // and has 7 characters, fewer than 11, so it is rejected, while "9123456789" has
                // 10 and passes. A value starting with any other character passes at any length.
                if ((username.startsWith("0") && username.length() < 11)
                        || (username.startsWith("9") && username.length() < 10)) {
                    mobileField.setError(getString(R.string.invalid_mobile));
                    return false;
                }
            }
        } else {
            if (username.isEmpty()) {
                mobileField.setError(getString(R.string.error_mobile_or_email));
                return false;
            } else {
                // Any "@" makes the input an email, which must then fully match
                // Patterns.EMAIL_ADDRESS.
                if (username.contains("@")) {
                    accountType = "email";
                    if (!Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
                        mobileField.setError(getString(R.string.error_email));
                        return false;
                    }
                } else {
                    accountType = "mobile";
                    // From here on, username holds the formatted form, and that form is what
                    // login() sends.
                    username = AppUtils.formatPhoneNumber(getContext(), username);
                    if (!username.startsWith("+98")) {
                        isForeignNumber = true;
                    }
                    Log.i(TAG, "Username -----> " + username);
                    // The formatted number must match Patterns.PHONE; isForeignNumber has already
                    // been set even if this check fails.
                    if (!Patterns.PHONE.matcher(username).matches()) {
                        mobileField.setError(getString(R.string.error_mobile));
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Reads both fields, validates them, then sends a form request to the login endpoint and sorts
     * the reply into failure messages or the login success steps. It runs on each button tap and
     * on each automatic submit from the SMS-code watcher.
     */
    private void login() {
        username = AppUtils.toEnglishDigits(mobileField.getText().toString().trim());
        password = passwordField.getText().toString().trim();
        messageView.setVisibility(View.GONE);
        // The && skips password validation when the username is invalid, so only one error shows
        // at a time.
        if (validateUsername() && validatePassword()) {
            // The links are disabled while the request runs. The fail, inactive and lock branches
            // and the error listener enable them again, and success closes the dialog.
            forgotPasswordView.setEnabled(false);
            registerView.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            Uri.Builder builder = new Uri.Builder();
            String token = sessionStore.getToken();
            Log.i(TAG, "username -----> " + username);
            builder.scheme(AppConfig.apiScheme)
                    .authority(AppConfig.websiteHost)
                    .appendPath(getActivity().getString(R.string.api_language))
                    .appendPath(AppConfig.servicesPath)
                    .appendPath("login")
                    .appendQueryParameter(accountType, username)
                    .appendQueryParameter(loginMode, password);
            if (loginMode.equals("code")) {
                builder.appendQueryParameter("one_time_password", String.valueOf(true));
            }
            builder.appendQueryParameter("pushtoken", AppUtils.pendingText)
                    .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                    .appendQueryParameter("token", token)
                    .build();
            // Only the path is logged; the query, with the password and token, goes as the body
            Log.i(TAG, "login URL -----> " + builder.build().getPath());
            com.android.volley.Request<JSONObject> loginRequest = ApiRequests.formRequest(
                    builder.toString(),
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The reply is dropped once the fragment has no activity, so no view
                            // is touched after detach.
                            if (getActivity() != null) {
                                Log.i(TAG, "login Response -----> " + response.toString());
                                AppUtils.handleSessionExpired(getActivity(), response.toString());
                                // Posted so the scroll runs after the message below has been laid
                                // out, bringing it into view.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                    }
                                });
                                try {
                                    String responseToString = response.toString();
                                    progressBar.setVisibility(View.GONE);
                                    messageView.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.red_error));
                                    // Replies are sorted by substring match on the whole JSON
                                    // text, in this order. A reply containing "fail" anywhere wins
                                    // over later checks, and one containing both "inactive" and
                                    // "lock" is treated as inactive.
                                    if (responseToString.contains("fail")) {
                                        forgotPasswordView.setEnabled(true);
                                        registerView.setEnabled(true);
                                        messageView.setVisibility(View.VISIBLE);
                                        if (loginMode.equals("password")) {
                                            messageView.setText(R.string.wrong_user_or_pass);
                                        } else {
                                            messageView.setText(R.string.wrong_user_or_sms_code);
                                        }
                                    } else if (responseToString.contains("inactive")) {
                                        forgotPasswordView.setEnabled(true);
                                        registerView.setEnabled(true);
                                        messageView.setVisibility(View.VISIBLE);
                                        // For mobile accounts the number is handed to
                                        // ConfirmMobileDialog and this dialog closes. Email
                                        // accounts only see a message asking them to retry with a
                                        // mobile number.
                                        if (accountType.equals("mobile")) {
                                            messageView.setText(R.string.login_error_inactive);
                                            ConfirmMobileDialog.newInstance(username).show(getActivity().getSupportFragmentManager(), "confirm_dialog");
                                            dismissAllowingStateLoss();
                                        } else {
                                            messageView.setText(R.string.retry_using_mobile);
                                        }
                                    } else if (responseToString.contains("lock")) {
                                        forgotPasswordView.setEnabled(true);
                                        registerView.setEnabled(true);
                                        messageView.setVisibility(View.VISIBLE);
                                        // Joins the lock message with the SMS number and phone
                                        // strings, separated by single spaces.
                                        messageView.setText(String.format("%s %s %s",
                                                getActivity().getString(R.string.login_error_lock),
                                                getActivity().getString(R.string.sms_number),
                                                getActivity().getString(R.string.tell)));
                                    } else if (responseToString.contains("missing arguments")) {
                                        messageView.setVisibility(View.VISIBLE);
                                        messageView.setText(String.format("%s %s %s",
                                                getActivity().getString(R.string.missing_arguments),
                                                getActivity().getString(R.string.sms_number),
                                                getActivity().getString(R.string.tell)));
                                    } else {
                                        // Any reply that matches none of the substrings counts as
                                        // success. Topics are switched before resultCode is read,
                                        // so a reply without resultCode or member_id jumps to the
                                        // outer catch with the topics already switched and the
                                        // dialog still open.
                                        FirebaseMessaging.getInstance().unsubscribeFromTopic("logout");
                                        FirebaseMessaging.getInstance().subscribeToTopic("login");
                                        JSONObject resultCodeObject = response.getJSONObject("resultCode");
                                        String memberId = resultCodeObject.getString("member_id");
                                        // fname and lname are optional: a missing first name stays
                                        // "" and a missing last name stays null, and both are
                                        // saved as they are.
                                        String firstName = "";
                                        String lastName = null;
                                        try {
                                            firstName = resultCodeObject.getString("fname");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            lastName = resultCodeObject.getString("lname");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            if (getActivity() != null) {
                                                SessionManager sessionManager = new SessionManager(getActivity());
                                                // In code mode the stored password is the SMS code
                                                // that was typed.
                                                sessionManager.saveLogin(username, password);
                                                sessionManager.saveUserDetails(firstName, lastName, memberId);
                                                fetchUsages();
                                                // A first name that is non-empty and not the text
                                                // "null" is followed by the kama string before the
                                                // login toast text; otherwise only the toast text is
                                                // shown.
                                                String kamaWelcome = firstName.isEmpty() || firstName.equals("null") ? "" : firstName + getActivity().getString(R.string.kama);
                                                Toast.makeText(getActivity(), kamaWelcome + getActivity().getString(R.string.toast_login), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            // The finally block runs even when saving fails. If
                                            // state is already saved, dismiss() is skipped and the
                                            // dialog stays open.
                                            if (!isStateSaved()) dismiss();
                                            AppUtils.hideKeyboard(getActivity());
                                            if (calledFromSupportList) {
                                                try {
                                                    // Replaces the host activity with a new
                                                    // SupportListActivity started with
                                                    // FLAG_ACTIVITY_NEW_TASK; any failure is only
                                                    // printed.
                                                    getActivity().finish();
                                                    Intent intent = new Intent(getActivity(), SupportListActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    getActivity().startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // The callback runs last, after dismissal, and
                                            // receives the class given to newInstance.
                                            if (callback != null)
                                                callback.onLoginSuccess(callbackClass);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On network or server errors the links are enabled again, the
                            // progress bar is hidden and a red server-error message is shown, but
                            // only while the fragment is attached.
                            if (isAdded()) {
                                Log.i(TAG, "login VolleyError -----> " + error.toString());
                                forgotPasswordView.setEnabled(true);
                                registerView.setEnabled(true);
                                messageView.setVisibility(View.VISIBLE);
                                messageView.setText(R.string.server_error);
                                messageView.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.red_error));
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
            // Same timeout and single retry as the usage request; unlike that request, this one is
            // queued under a tag.
            loginRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(15000, 1, 0.0F));
            AppController.getInstance().addRequestWithTag(loginRequest, "login_tag");
        }
    }

    private View.OnClickListener createLoginClickListener(View view) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        };
    }

    private View.OnClickListener createForgotPasswordListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRecoveryDialog();
            }
        };
    }

    /**
     * Closes this dialog before showing RegisterDialog, and only when a state-losing dismissal
     * cannot throw.
     */
    private View.OnClickListener createRegisterListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded() && !isStateSaved()) {
                    dismissAllowingStateLoss();
                    if (getActivity() != null) {
                        RegisterDialog.newInstance()
                                .show(getActivity().getSupportFragmentManager(), "tag");
                    }
                }
            }
        };
    }

    /**
     * The listener holds one TextWatcher instance, so the object added when entering code mode is
     * the same one removed when leaving it; a new instance would never be removed.
     */
    private View.OnClickListener createLoginModeListener() {
        return new View.OnClickListener() {
            private TextWatcher textWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Log in as soon as the full SMS code has been typed
                    if (s.length() == 5) {
                        // The watcher fires on every edit, so deleting a digit and typing it again
                        // calls login() a second time.
                        login();
                        // Disabled after the automatic submit; nothing in this class enables the
                        // button again.
                        loginButton.setEnabled(false);
                    }
                }
            };

            // Maps the SMS request result: "sent" and "already_sent" show green messages. Anything
            // else, including a missing resultCode that leaves result as "", shows the red failure
            // message.
            private ApiRequests.ObjectCallback createSmsCallback() {
                return new ApiRequests.ObjectCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        // Ignores the result once the fragment has lost its activity.
                        if (getActivity() == null) return;
                        messageView.setVisibility(View.VISIBLE);
                        messageView.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.red_error));
                        messageView.setText(R.string.message_failed_login_send_sms_code);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (getActivity() == null) return;
                        Log.i(TAG, "sendLoginSmsCode -----> " + response);
                        String result = "";
                        try {
                            result = response.getString("resultCode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        messageView.setVisibility(View.VISIBLE);
                        if (result.equals("sent")) {
                            messageView.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.green_text));
                            messageView.setText(R.string.message_successful_login_send_sms_code);
                        } else if (result.equals("already_sent")) {
                            messageView.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.green_text));
                            messageView.setText(R.string.message_successful_login_send_sms_code_already_sent);
                        } else {
                            messageView.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.red_error));
                            messageView.setText(R.string.message_failed_login_send_sms_code);
                        }
                    }
                };
            }

            // Toggles between password and SMS-code login for a valid mobile username. Email users
            // get a toast instead, and numbers flagged foreign are sent to the recovery dialog.
            @Override
            public void onClick(View view) {
                username = AppUtils.toEnglishDigits(mobileField.getText().toString().trim());
                // The password field is cleared before validation, so a tap wipes the typed secret
                // even when the username turns out to be invalid.
                passwordField.setText("");
                if (validateUsername()) {
                    messageView.setVisibility(View.GONE);
                    if (accountType.equals("email")) {
                        Toast.makeText(getContext(), getActivity().getString(R.string.cannot_enter_email), Toast.LENGTH_LONG)
                                .show();
                    } else if (isForeignNumber) {
                        showRecoveryDialog();
                    } else {
                        if (loginMode.equals("password")) {
                            loginMode = "code";
                            passwordTitleView.setText(R.string.sms_code);
                            loginModeView.setText(R.string.login_with_pass);
                            passwordField.setInputType(InputType.TYPE_CLASS_NUMBER);
                            // The watcher is added only here and removed on the way back, so at
                            // most one copy is attached at a time.
                            passwordField.addTextChangedListener(textWatcher);
                            passwordField.setHint(R.string.hint_password_5_stars);
                            // For example, "9123456789" becomes "09123456789". login() reads
                            // username from the field again, so this prefix affects only the SMS
                            // request below.
                            if (!username.startsWith("0")) {
                                username = "0" + username;
                            }
                            // A new code is requested each time code mode is entered; the reply is
                            // shown through createSmsCallback.
                            ApiRequests.sendLoginSmsCode(getActivity(), username, createSmsCallback());
                        } else {
                            loginMode = "password";
                            passwordTitleView.setText(R.string.xml_registration_pass);
                            loginModeView.setText(R.string.send_sms_code);
                            // Returns to masked text input and removes the auto-submit watcher, so
                            // typing five characters of a password no longer triggers login().
                            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            passwordField.removeTextChangedListener(textWatcher);
                            passwordField.setHint(R.string.hint_password_6_stars);
                        }
                    }
                }
            }
        };
    }

    /**
     * Implemented by callers that pass themselves to newInstance(Class, LoginCallback); called
     * once per successful login with the class given there.
     */
    public interface LoginCallback {
        void onLoginSuccess(Class activityClass);
    }
}

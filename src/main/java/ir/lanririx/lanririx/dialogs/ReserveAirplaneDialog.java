/*
 * Shows one dialog whose header, colors, body text and up to three buttons are set up from a
 * MessageType picked by a static factory: reservation results, errors, price or time changes, a
 * cancellation fine, basket status, app updates and help. The factories pack strings, a URL and a
 * flag into the arguments Bundle. onCreate copies them into fields, and onCreateView binds the
 * views and switches on the type to fill them and attach listeners. Some types start Volley
 * requests whose callbacks rewrite the same views later. The basket payment path runs BankActivity
 * for a result, asks the server for basket status, then replaces this dialog with a new instance
 * built for that status.
 */
package ir.lanririx.lanririx.dialogs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessaging;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.activities.bank.BankActivity;
import ir.lanririx.lanririx.activities.menu.MyTicketBase;
import ir.lanririx.lanririx.activities.menu.RefundAddActivity;
import ir.lanririx.lanririx.activities.reserve.ReserveAirplane;
import ir.lanririx.lanririx.util.ApkUpdater;
import ir.lanririx.lanririx.helper.ActionListener;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.status.MessageType;
import ir.lanririx.lanririx.session.TokenManager;
import ir.lanririx.lanririx.session.UserCreditManager;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance renders one MessageType. A later state is reached in one of two ways: rewriting
 * the bound views in place (refund while logged out, cancellation result, low-capacity info), or
 * showing a fresh instance from a factory (basket status). Because views are bound in
 * onCreateView, every method that touches them must run after that.
 */
public class ReserveAirplaneDialog extends DialogFragment {
    /**
     * Its meaning depends on messageType. It is a header title in the data-error cases and a
     * reason key in MESSAGE_DISPLAY_INFO. It is a JSON string in the reservation-result cases. It
     * is body text in the basket, price-change, fine and update cases, and the value set between
     * two fragments in MESSAGE_CHANGE_TIME.
     */
    private String firstParam;
    /**
     * Body text in the data-error cases. In MESSAGE_BASKET_NO_CHARGE it is the basket price,
     * parsed as an int. In MESSAGE_CHANGE_PRICE it is the first price shown, and in MESSAGE_FINE
     * it is the reserve id passed to cancelReserve.
     */
    private String secondParam;
    /**
     * Read in onCreate and switched on in onCreateView. Switching on a null enum throws
     * NullPointerException, so the dialog must be built through one of the factories.
     */
    private MessageType messageType;
    private TextView closeButton;
    private TextView headerIconLeft;
    private TextView headerTextLeft;
    private TextView headerIconRight;
    private TextView headerTextRight;
    private TextView bodyText;
    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;
    /**
     * Set in onCreateView from the host activity. Follow-up dialogs are shown on this
     * activity-level manager, so they do not depend on this dialog staying shown.
     */
    FragmentManager fragmentManager;
    /**
     * Its background color marks the state. The cases in this file use #e74c3c, #2ecc71, #2F3A4C
     * or #3e3e3e, and the network callbacks repaint it.
     */
    LinearLayout backgroundLayout;
    /**
     * Only newInstanceWithThirdParam fills it; otherwise it is null. In MESSAGE_BASKET_NO_CHARGE
     * it holds the id that onActivityResult passes to fetchBasketActive. In MESSAGE_CHANGE_PRICE
     * it is the second price shown.
     */
    private String thirdParam;

    /**
     * The five extra header views below are touched only by setHeaderVisibility, which shows or
     * hides them as one group.
     */
    private TextView extraTextLeft ;
    private FrameLayout extraLayoutLeft;
    private ImageView extraImageLeft;
    private View extraViewLeft;
    private TextView extraTextLeftTwo;
    /**
     * Created and shown by the MESSAGE_FINE cancel button before cancelReserve runs. It is
     * dismissed in both of that request's callbacks. It is null until that click.
     */
    private LoadingDialog loadingDialog;
    /**
     * apkUrl and updateRequired come only from newInstanceWithUrl. The other factories leave
     * apkUrl null and updateRequired false.
     */
    private String apkUrl;
    private boolean updateRequired;
    /**
     * Gates the update button so a second tap shows a wait toast instead of starting the download
     * again. Nothing in this class sets it back to true, so it holds for the life of the instance.
     */
    private boolean canDownload = true;

    /**
     * Applies one visibility to the left-side header group, both text views included.
     * headerIconLeft is not part of the group, so code that needs it hidden hides it separately,
     * as setRefundListener does.
     */
    private void setHeaderVisibility(int setVisibility)
    {
        extraTextLeft.setVisibility(setVisibility);
        extraLayoutLeft.setVisibility(setVisibility);
        extraImageLeft.setVisibility(setVisibility);
        extraViewLeft.setVisibility(setVisibility);
        extraTextLeftTwo.setVisibility(setVisibility);
        headerTextLeft.setVisibility(setVisibility);
    }

    /**
     * Finishes the host activity, which also removes this dialog. A click after the fragment has
     * been detached does nothing.
     */
    private void setCloseListener(TextView button)
    {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Dismisses only this dialog and keeps the activity. The isStateSaved() check skips the dismiss
     * when it returns true.
     */
    private void setDismissListener(TextView button)
    {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isStateSaved())
                {
                    dismiss();
                }
            }
        });
    }

    /**
     * Used when an optional update is declined. It dismisses the dialog, opens TabActivity, then
     * finishes the host. The startActivity call sits in its own try, so a launch failure still
     * lets finish run.
     */
    private void setContinueListener(TextView button)
    {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isStateSaved())
                {
                    dismiss();
                }
                Intent intent = new Intent(getActivity(), TabActivity.class);
                try {
                    startActivity(intent);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (getActivity() != null)
                {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Asks the reserve_info service how many seats are still free for a reservation that failed
     * for low capacity. If the reply has state true, the count is written into the body and into
     * the remove-passengers button. In every successful reply the host ReserveAirplane screen is
     * then reopened for passenger editing. Only the MESSAGE_UNSUCCESSFUL_RESERVE_LOW_CAPACITY case
     * calls it, with reserve_id and token taken from the firstParam JSON.
     */
    private void fetchReserveInfo(String reserve_id, String token) {

        String getCapacityUrl;
        Uri.Builder builder = new Uri.Builder();
        builder
                .scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("reserve_info")
                .appendQueryParameter("id",reserve_id)
                .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                .appendQueryParameter("token", token)
                .build();
        // The full URL, token included in the query, goes to Volley; only the path is logged.
        getCapacityUrl = builder.toString();

        // only the path is logged so the token stays out of the log
        Log.i("ReserveAirplaneDialog", "getFinalCapacityUrl -----> " + builder.build().getPath());

        Request<JSONObject> finalCapacityRequest = new JsonObjectRequest(
                Request.Method.GET,
                getCapacityUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response may arrive after the dialog has been detached.
                        // getActivity() is then null, and the whole update is skipped.
                        if (getActivity() != null) {
                            AppUtils.handleSessionExpired(getActivity(), response.toString());
                            Log.i("ReserveAirplaneDialog", "INFO RESPONSE -----> " + response);
                            try {
                                // When state is false or missing, the body and third button keep
                                // the texts they had. A missing "available" key throws
                                // JSONException here, which is caught, and the host-screen update
                                // below still runs.
                                if (response.getBoolean("state")) {

                                    String finalCapacity = response.getString("available");
                                    // For available "2" the body becomes the lowcapacity_1 text, a
                                    // space, "2", a space, then the lowcapacity_2 text. The third
                                    // button label is built the same way from its own two strings.
                                    bodyText.setText(String.format("%s %s %s", getActivity().getString(R.string.reserve_dialog_lowcapacity_1), finalCapacity, getActivity().getString(R.string.reserve_dialog_lowcapacity_2)));

                                    thirdButton.setText(String.format("%s %s %s", getActivity().getString(R.string.reserve_btn_lowcapacity_1), finalCapacity, getActivity().getString(R.string.reserve_btn_lowcapacity_2)));
                                }
                            } catch (JSONException e) {
                                Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                                e.printStackTrace();
                            }

                            try {
                                // These views are looked up in the host activity, not in the
                                // dialog. The cast requires the host to be ReserveAirplane. A
                                // missing view or a different host throws, and the catch below
                                // logs it, leaving any steps that had already run in place.
                                getActivity().findViewById(R.id.reserve_reservation_btn).setEnabled(true);
                                getActivity().findViewById(R.id.tv_add_passenger).setEnabled(true);
                                getActivity().findViewById(R.id.icon_remove).setVisibility(View.VISIBLE);
                                ((ReserveAirplane) getActivity()).setCaptchaVisibility(View.GONE);
                                ((ReserveAirplane) getActivity()).setPaymentVisibility(View.GONE);
                                ((ReserveAirplane) getActivity()).setPassengerVisibility(View.VISIBLE);

                                // Guests get the mobile field and logged-in users do not. The
                                // email field is shown in both cases.
                                if (!AppUtils.isLoggedIn(getContext())) {
                                    getActivity().findViewById(R.id.layout_mobile).setVisibility(View.VISIBLE);
                                } else {
                                    getActivity().findViewById(R.id.layout_mobile).setVisibility(View.GONE);
                                }
                                getActivity().findViewById(R.id.layout_email).setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                                Log.i("ReserveAirplaneDialog", "BTN VISIBILITY ERROR -----> " + e);
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request is only logged; the body keeps its layout text and the
                        // host screen is not re-enabled.
                        if (isAdded()) {
                            Log.i("ReserveAirplaneDialog", "onErrorResponse LINE 713 -----> error = [" + error + "]");
                        }

                    }
                }
        );

        // A 30 second timeout per attempt with Volley's default retry count. A backoff multiplier
        // of 0 keeps each retry's timeout at 30 seconds instead of growing it.
        finalCapacityRequest.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                0f));
        AppController.getInstance().addRequest(finalCapacityRequest);
    }

    /**
     * Loads the help text for MESSAGE_GUIDE and renders it as HTML into the body. The token comes
     * from TokenManager and is sent as a query parameter on a POST with no body.
     */
    private void fetchHelpInfo()
    {
        TokenManager tokenManager = new TokenManager(getActivity());

        final String helpInfoUrl;
        Uri.Builder builder = new Uri.Builder();
        builder
                .scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("info")
                .appendQueryParameter("key", "help")
                .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                .appendQueryParameter("token", tokenManager.getToken())
                .build();
        helpInfoUrl = builder.toString();

        Request<String> helpInfoRequest = new StringRequest(
                Request.Method.POST,
                helpInfoUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        if (getActivity() != null) {
                            AppUtils.handleSessionExpired(getActivity(), response);
                            try {
                                // Html.fromHtml(String, int) exists only from API 24 (N); older
                                // devices use the one-argument form, which is deprecated on newer
                                // ones.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    bodyText.setText(Html.fromHtml(response, Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    bodyText.setText(Html.fromHtml(response));
                                }
                            } catch (Exception e) {
                                Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the body keeps whatever the layout holds; nothing is retried
                        // beyond the retry policy.
                        if (isAdded()) {
                            Log.i("ReserveAirplaneDialog", "onErrorResponse -----> " + error);
                        }
                    }
                }
        );

        // The "help_request" tag groups this request in the queue under a fixed name.
        helpInfoRequest.setRetryPolicy(new DefaultRetryPolicy(
                15 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                0f));
        // Adding request to request queue
        AppController.getInstance().addRequestWithTag(helpInfoRequest, "help_request");
    }

    /**
     * The MessageType is always stored under "param3", which onCreate reads back. The key names in
     * these factories must stay in step with onCreate.
     */
    public static ReserveAirplaneDialog newInstance(String param1, String param2, MessageType messageType) {
        ReserveAirplaneDialog dialog = new ReserveAirplaneDialog();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        args.putSerializable("param3", messageType);
        dialog.setArguments(args);
        return dialog;
    }
    /**
     * thirdParam is stored under "param6", the key onCreate reads for it. Only
     * MESSAGE_BASKET_NO_CHARGE and MESSAGE_CHANGE_PRICE use it.
     */
    public static ReserveAirplaneDialog newInstanceWithThirdParam(String param1, String param2, String thirdParam, MessageType messageType) {
        ReserveAirplaneDialog dialog = new ReserveAirplaneDialog();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        args.putString("param6", thirdParam);
        args.putSerializable("param3", messageType);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * No second string is stored, so secondParam reads back null. The boolean under
     * "paramRequired" is read only here; Bundle.getBoolean returns false when the key is missing,
     * so every other factory yields an optional update.
     */
    public static ReserveAirplaneDialog newInstanceWithUrl(String param1, boolean param2, String paramUrl, MessageType messageType) {
        ReserveAirplaneDialog dialog = new ReserveAirplaneDialog();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putBoolean("paramRequired", param2);
        args.putString("paramUrl", paramUrl);
        args.putSerializable("param3", messageType);
        dialog.setArguments(args);
        return dialog;
    }
    /**
     * The "state" flag is stored, but onCreate never reads it back.
     */
    public static ReserveAirplaneDialog newInstanceWithState(boolean state, String param1, String param2, MessageType messageType) {
        ReserveAirplaneDialog dialog = new ReserveAirplaneDialog();
        Bundle args = new Bundle();
        args.putBoolean("state", state);
        args.putString("param1", param1);
        args.putString("param2", param2);
        args.putSerializable("param3", messageType);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * A logged-in user goes to RefundAddActivity and the host is finished. A guest instead sees
     * this same dialog rewritten in place with the reserve_refund message and all three buttons
     * hidden. The close button then keeps whatever listener the case gave it.
     */
    private void setRefundListener(Button button)
    {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppUtils.isLoggedIn(getContext())) {
                    getActivity().finish();
                    Intent refundIntent = new Intent(getActivity(), RefundAddActivity.class);
                    startActivity(refundIntent);
                } else
                {
                    // This hides the left header group, and the two calls below also hide
                    // headerIconLeft and headerTextLeft. The two-part header of the
                    // reservation-failure cases therefore collapses to the right side only.
                    setHeaderVisibility(View.GONE);

                    headerIconRight.setText(R.string.exclamation_mark);
                    headerTextRight.setText(R.string.xml_dialog_btn_money);
                    try {
                        headerIconRight.setTextColor(Color.parseColor("#2F3A4C"));
                        backgroundLayout.setBackgroundColor(Color.parseColor("#2F3A4C"));
                    } catch (Exception e) {
                        Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                        e.printStackTrace();
                    }
                    headerIconLeft.setVisibility(View.GONE);
                    headerTextLeft.setVisibility(View.GONE);

                    bodyText.setText(R.string.reserve_refund);
                    firstButton.setVisibility(View.GONE);
                    secondButton.setVisibility(View.GONE);
                    thirdButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Bound to the close button after a cancellation reply. Closing then finishes the host and
     * opens the ticket list. It is skipped if the fragment is already detached.
     */
    private void setTicketListener(TextView button)
    {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() != null) {

                    getActivity().finish();

                    Intent ticketIntent = new Intent(getContext(), MyTicketBase.class);
                    startActivity(ticketIntent);
                }
            }
        });
    }

    /**
     * Copies the arguments into fields. Keys a factory did not set read back as null or false. A
     * wrong type under "param3" throws ClassCastException, which is caught and logged. messageType
     * then stays null, and the switch in onCreateView throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                firstParam = getArguments().getString("param1");
                secondParam = getArguments().getString("param2");
                messageType = (MessageType) getArguments().getSerializable("param3");
                apkUrl = getArguments().getString("paramUrl");
                updateRequired = getArguments().getBoolean("paramRequired");
                thirdParam = getArguments().getString("param6");

            } catch (Exception e) {
                Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the cancel request for the reserve id given in MESSAGE_FINE, authenticated by member
     * id and the device token from AppUtils. The reply rewrites the header and body to show
     * success or failure and dismisses the loading dialog. It also rebinds close to the ticket
     * list. An analytics event is logged before the request is built.
     */
    private void cancelReserve(String reserveId)
    {
        AppUtils.logFirebaseEvent(getContext(), "reserve_getfine", "click", "clicked");
        final String url;
        Uri.Builder builder = new Uri.Builder();
        builder
                .scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("reserve_cancel")
                .appendQueryParameter("member_id", AppUtils.getUserId(getContext()))
                .appendQueryParameter("id",reserveId)
                .appendQueryParameter("token", AppUtils.getDeviceToken(getContext()))
                .build();
        url = builder.toString();
        // only the path is logged so the token stays out of the log
        Log.i("ReserveAirplaneDialog", "reserve_cancel URL -----> " + builder.build().getPath());

        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() != null) {
                            Log.i("ReserveAirplaneDialog", "reserve_cancel reserveId -----> " + reserveId);
                            Log.i("ReserveAirplaneDialog", "reserve_cancel Response -----> " + response.toString());
                            AppUtils.handleSessionExpired(getActivity(), response.toString());
                            // These defaults decide the display when parsing fails. With no
                            // "state" key the result is the unsuccessful header with an empty
                            // body. If "state" is true but "message" is missing, the header shows
                            // success and the body is empty.
                            boolean state = false;
                            String message = "";
                            try {

                                state = response.getBoolean("state");
                                message = response.getString("message");
                                Log.i("ReserveAirplaneDialog", "reserve_cancel state -----> " + state);
                                Log.i("ReserveAirplaneDialog", "reserve_cancel message -----> " + message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Hiding the cancel button stops a second cancel request after any
                            // reply. The click handler has already disabled it.
                            firstButton.setVisibility(View.GONE);
                            setHeaderVisibility(View.GONE);
                            bodyText.setText(message);

                            if (state) {
                                headerIconRight.setText(R.string.done);
                                headerIconRight.setTextColor(Color.parseColor("#2ecc71"));
                                backgroundLayout.setBackgroundColor(Color.parseColor("#2ecc71"));
                                headerTextRight.setText(R.string.successful_cancellation);

                            } else {
                                headerIconRight.setText(R.string.clear);
                                headerTextRight.setText(R.string.unsuccessful_cancellation);
                                headerIconRight.setTextColor(Color.parseColor("#e74c3c"));
                                backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                            }

                            // isStateSaved guards the dismiss. Any exception from the dismiss,
                            // such as loadingDialog being null, is caught so the listener
                            // rebinding below still runs.
                            try {
                                if (!isStateSaved())
                                {
                                    loadingDialog.dismissAllowingStateLoss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            setTicketListener(closeButton);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure only the header and color change. The body keeps
                        // the fine text, the cancel button stays disabled and the close button
                        // still only dismisses.
                        if (isAdded()) {
                            Log.i("ReserveAirplaneDialog", "reserve_cancel onErrorResponse -----> " + error);

                            headerIconRight.setText(R.string.clear);
                            headerTextRight.setText(R.string.cancellation_error);

                            headerIconRight.setTextColor(Color.parseColor("#e74c3c"));
                            backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));

                            try {
                                if (!isStateSaved())
                                {
                                    loadingDialog.dismissAllowingStateLoss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
        // The 31 second timeout equals the 31 * 1000 passed to LoadingDialog in MESSAGE_FINE. If
        // one changes, check the other.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                31 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                0f));
        AppController.getInstance().addRequest(jsonObjectRequest);
    }

    /**
     * Maps the raw basketActive reply to a new instance of this dialog. "done", "otherActive",
     * "used" and "noCharge" each have a type. Any other text, empty included, becomes
     * MESSAGE_BASKET_SERVER_ERROR. The two resource strings are the body texts for the "noCharge"
     * and "used" cases.
     */
    private void handleBasketStatus(String stateString, String basket_nocharge, String basket_disposable) {
        DialogFragment basketDialog;
        switch (stateString) {
            case "done":
                basketDialog = ReserveAirplaneDialog.newInstance("", "", MessageType.MESSAGE_BASKET_DONE);
                break;
            case "otherActive":
                basketDialog = ReserveAirplaneDialog.newInstance("", "", MessageType.MESSAGE_BASKET_OTHER_ACTIVE);
                break;
            case "used":
                basketDialog = ReserveAirplaneDialog.newInstance(basket_disposable, "", MessageType.MESSAGE_BASKET_USED);
                break;
            case "noCharge":
                // secondParam (price) and thirdParam (id) are carried forward, so the new dialog
                // can offer payment again and run the same basket check after it.
                basketDialog = ReserveAirplaneDialog.newInstanceWithThirdParam(basket_nocharge, secondParam, thirdParam, MessageType.MESSAGE_BASKET_NO_CHARGE);
                break;
            default:
                basketDialog = ReserveAirplaneDialog.newInstance("", "", MessageType.MESSAGE_BASKET_SERVER_ERROR);
        }

        // The new dialog is shown and this one dismissed only while state is not saved; otherwise
        // both steps are skipped and this dialog stays.
        if (!isStateSaved())
        {
            basketDialog.show(fragmentManager, "dialogBasket");
            dismissAllowingStateLoss();
        }
    }

    /**
     * Starts the APK download for MESSAGE_UPDATE. With storage permission already held, an
     * ApkUpdater is built from the host and apkUrl, a toast is shown and canDownload is cleared.
     * Without it, permission is requested from the host activity with request code 1.
     */
    private void setDownloadListener(Button button)
    {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canDownload) {

                    Log.i("ReserveAirplaneDialog", "APK - URl -----> " + apkUrl);
                    try {
                        String[] PERMISSIONS = null;
                        // From API 16 the read permission is requested as well; before that only
                        // the write permission is listed.
                        if (Build.VERSION.SDK_INT >= 16) {
                            PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        } else {
                            PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        }
                        if (AppUtils.hasPermissions(getActivity(), PERMISSIONS)) {
                            ApkUpdater apkUpdater = new ApkUpdater(getActivity(), apkUrl);
                            Toast.makeText(getActivity(), getActivity().getString(R.string.toast_downloading_first_click), Toast.LENGTH_LONG).show();
                            canDownload = false;
                        } else {
                            if (getActivity() != null) {
                                // The request is made on the activity, not the fragment. The reply
                                // goes through the activity's result handling.
                                ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, 1);
                            }
                        }
                    } catch (Resources.NotFoundException e) {
                        // Only Resources.NotFoundException is caught here; any other exception
                        // from this block propagates out of the click.
                        Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                        Log.i("ReserveAirplaneDialog", "onClosedItemClick Permission -----> " + e);
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.toast_downloading_wait, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                if (getActivity() != null) {
                    ApkUpdater apkUpdater = new ApkUpdater(getActivity(), apkUrl);
                }
            } catch (Exception e) {
                Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }
        } else {
            try {
                firstButton.setVisibility(View.GONE);
                bodyText.setText(R.string.permission_not_granted);
            } catch (Exception e) {
                Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // thirdParam is the id carried in by newInstanceWithThirdParam; the reply is handled
            // in handleBasketStatus.
            fetchBasketActive(thirdParam);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // The canceled case first dismisses this dialog, then shows the BasketDialog on the
            // activity-level manager with the charge_result_canceled text and "bank". Any failure
            // there is caught.
            if (!isStateSaved())
            {
                dismiss();
            }
            try {
                if (getContext() != null) {
                    if (!isStateSaved())
                    {
                        BasketDialog dialog2 = BasketDialog.newInstance
                                (
                                        getActivity().getString(R.string.charge_result_canceled),
                                        "bank"
                                );
                        dialog2.show(fragmentManager, "Dialog2");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the basketActive service for the status of the basket with the given id. The plain-text
     * reply goes to handleBasketStatus, which swaps this dialog for one that shows that status. On
     * a network error a MESSAGE_BASKET_SERVER_ERROR dialog is shown and this one is not dismissed.
     */
    public void fetchBasketActive(String capacityId) {
        TokenManager tokenManager = new TokenManager(getActivity());

        final String helpInfoUrl;
        Uri.Builder builder = new Uri.Builder();
        builder
                .scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("basketActive")
                .appendQueryParameter("member_id", AppUtils.getUserId(getContext()))
                .appendQueryParameter("id", capacityId)
                .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                .appendQueryParameter("token", tokenManager.getToken())
                .build();
        helpInfoUrl = builder.toString();
        // only the path is logged so the token stays out of the log
        Log.i("ReserveAirplaneDialog", "basketActive -----> " + builder.build().getPath());

        Request<String> basketActiveRequest = new StringRequest(
                Request.Method.POST,
                helpInfoUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null) {
                            AppUtils.handleSessionExpired(getActivity(), response);
                            Log.i("ReserveAirplaneDialog", "basketActive RESPONSE -----> " + response);
                            // The reply text is matched exactly against the status words in
                            // handleBasketStatus, so surrounding whitespace or quotes lead to the
                            // server-error case.
                            handleBasketStatus(response, getActivity().getString(R.string.basket_nocharge), getActivity().getString(R.string.basket_disposable));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error dialog uses the tag "dialogServerError", which differs from
                        // the "dialogBasket" tag used for normal replies.
                        if (isAdded()) {
                            Log.i("ReserveAirplaneDialog", "basketActive ERROR -----> " + error);
                            DialogFragment dialog = ReserveAirplaneDialog.newInstance("", "", MessageType.MESSAGE_BASKET_SERVER_ERROR);
                            if (!isStateSaved()) {
                                dialog.show(fragmentManager, "dialogServerError");
                            }
                        }
                    }
                }
        );
        basketActiveRequest.setRetryPolicy(new DefaultRetryPolicy(
                15 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                0f));
        // Adding request to request queue
        AppController.getInstance().addRequestWithTag(basketActiveRequest, "basketActive");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Stored here because the network callbacks and onActivityResult show follow-up dialogs on
        // it after this method has returned.
        fragmentManager = getActivity().getSupportFragmentManager();
        // The title feature must be requested before the dialog's content is set, so it is done
        // here, before the view is returned. Outside touches are also set not to cancel the
        // dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        View rootView = inflater.inflate(R.layout.reserve_airplane_dialog, container, false);
        try {
            rootView.setLayoutParams
                    (
                            new LinearLayout.LayoutParams
                                    (
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT
                                    )
                    );
        } catch (Exception e) {
            Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        closeButton = rootView.findViewById(R.id.reserve_dialog_btn_close);
        headerIconLeft = rootView.findViewById(R.id.reserve_dialog_header_icon_left);
        headerTextLeft = rootView.findViewById(R.id.reserve_dialog_header_text_left);
        headerIconRight = rootView.findViewById(R.id.reserve_dialog_header_icon_right);
        headerTextRight = rootView.findViewById(R.id.reserve_dialog_header_text_right);

        bodyText = rootView.findViewById(R.id.reserve_dialog_text1);
        TextView bodyText2 = rootView.findViewById(R.id.reserve_dialog_text2);
        LinearLayout bodyTextLayout = rootView.findViewById(R.id.reserve_dialog_text2_layout);
        firstButton = rootView.findViewById(R.id.reserve_dialog_btn1);
        secondButton = rootView.findViewById(R.id.reserve_dialog_btn2);
        thirdButton = rootView.findViewById(R.id.reserve_dialog_btn3);

        backgroundLayout = rootView.findViewById(R.id.reserve_dialog_back_color);

        extraTextLeft = rootView.findViewById(R.id.reserve_dialog_header_extra_1_left);
        extraLayoutLeft = rootView.findViewById(R.id.reserve_dialog_header_extra_2_left);
        extraImageLeft = rootView.findViewById(R.id.reserve_dialog_header_extra_3_left);
        extraViewLeft = rootView.findViewById(R.id.reserve_dialog_header_extra_4_left);
        extraTextLeftTwo = rootView.findViewById(R.id.reserve_dialog_header_extra_5_left);


        // This is the default for every case. Later calls replace the listener, because a view
        // keeps only the last OnClickListener set.
        setDismissListener(closeButton);

        Log.i("ReserveAirplaneDialog", "mParam3 -----> " + messageType);
        // Cases that call setCancelable(false) block the back key as well as outside taps, so the
        // close button is the only exit. The others stay cancelable.
        switch (messageType)
        {
            // Payment failure: only the right header is kept, and the close button finishes the
            // host activity.
            case MESSAGE_UNSUCCESSFUL_PAYMENT:

                setHeaderVisibility(View.GONE);
                headerIconRight.setText(R.string.clear);
                headerTextRight.setText(R.string.reserve_dialog_unsuccessful_payment);
                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                } catch (Exception e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                bodyText.setText(R.string.reserve_payment_return_false);
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);

                setCloseListener(closeButton);
                setCancelable(false);

                break;
            // Title from firstParam, body from secondParam, no buttons. Close keeps its default
            // and dismisses only this dialog.
            case MESSAGE_DATA_ERROR:
                setHeaderVisibility(View.GONE);
                headerIconRight.setText(R.string.clear);
                headerTextRight.setText(firstParam);
                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                    bodyText.setText(secondParam);
                } catch (Exception e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);
                break;
            // Fixed header and body texts; close dismisses only and the dialog stays cancelable.
            case MESSAGE_DATA_ERROR_NATIONAL_CODE:
                setHeaderVisibility(View.GONE);
                headerIconRight.setText(R.string.clear);
                headerTextRight.setText(R.string.duplicate_national_code);

                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                } catch (Exception e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                bodyText.setText(R.string.reserve_dialog_nationalcode);
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);
                break;
            // Same layout as MESSAGE_DATA_ERROR, with the body set outside the color try block.
            case MESSAGE_DATA_ERROR_GENERIC:
                setHeaderVisibility(View.GONE);
                headerIconRight.setText(R.string.clear);
                headerTextRight.setText(firstParam);
                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                } catch (Exception e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                bodyText.setText(secondParam);
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);
                break;
            // firstParam selects the texts below. A null firstParam throws here, because a switch
            // on a null String throws NullPointerException.
            case MESSAGE_DISPLAY_INFO:
                setHeaderVisibility(View.GONE);
                headerIconRight.setText(R.string.clear);
                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                } catch (Exception e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                // Only "lowcap" and "wait" leave the host open, using a dismiss-only close. Every
                // other key, including unknown ones through default, finishes the host on close
                // and makes the dialog non-cancelable. "close" and "closed" share one branch.
                switch (firstParam)
                {
                    case "lowCredit":
                        headerTextRight.setText(R.string.reserve_dialog_cannot_reserve);
                        bodyText.setText(R.string.reserve_info_displayinfo_defualt);
                        setCloseListener(closeButton);
                        setCancelable(false);
                        break;
                    case "close":
                    case "closed":
                        headerTextRight.setText(R.string.reserve_dialog_capacity_completion);
                        bodyText.setText(R.string.reserve_info_displayinfo_closed);

                        setCloseListener(closeButton);
                        setCancelable(false);
                        break;
                    case "price_zero":
                        headerTextRight.setText(R.string.reserve_dialog_cannot_reserve);
                        bodyText.setText(R.string.reserve_info_displayinfo_defualt);

                        setCloseListener(closeButton);
                        setCancelable(false);
                        break;
                    case "lowcap":
                        headerTextRight.setText(R.string.reserve_dialog_lowcap);
                        bodyText.setText(R.string.reserve_dialog_lowcap);
                        setDismissListener(closeButton);
                        break;
                    case "phone":
                        headerTextRight.setText(R.string.reserve_dialog_cannot_reserve);
                        bodyText.setText(R.string.reserve_info_displayinfo_phone);
                        setCloseListener(closeButton);
                        setCancelable(false);
                        break;
                    case "tour":
                        headerTextRight.setText(R.string.reserve_dialog_cannot_reserve);
                        bodyText.setText(R.string.reserve_info_displayinfo_tour);
                        setCloseListener(closeButton);
                        setCancelable(false);
                        break;
                    case "removed":
                        headerTextRight.setText(R.string.reserve_dialog_capacity_completion);
                        bodyText.setText(R.string.reserve_info_displayinfo_removed);
                        setCloseListener(closeButton);
                        setCancelable(false);
                        break;
                    case "canceled":
                        headerTextRight.setText(R.string.reserve_dialog_cancel);
                        bodyText.setText(R.string.reserve_info_displayinfo_cancel);
                        setCloseListener(closeButton);
                        setCancelable(false);
                        break;
                    case "dates":
                        headerTextRight.setText(R.string.reserve_time_out_title);
                        bodyText.setText(R.string.reserve_time_out_description);
                        setCloseListener(closeButton);
                        setCancelable(false);
                        break;
                    case "disabled":
                        headerTextRight.setText(R.string.reserve_dialog_cannot_reserve);
                        bodyText.setText(R.string.reserve_info_displayinfo_disabled);
                        setCloseListener(closeButton);
                        setCancelable(false);
                        break;
                    case "wait":
                        headerTextRight.setText(R.string.reserve_dialog_cannot_reserve);
                        bodyText.setText(R.string.reserve_info_displayinfo_wait);
                        setDismissListener(closeButton);
                        break;
                    default:
                        headerTextRight.setText(R.string.reserve_dialog_cannot_reserve);
                        bodyText.setText(R.string.reserve_info_displayinfo_defualt);
                        setCloseListener(closeButton);
                        setCancelable(false);
                        break;
                }
                // The icon and color are set again after the inner switch, so all keys end up with
                // the same header look.
                headerIconRight.setText(R.string.clear);
                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                } catch (Exception e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);
                break;
            // Fixed texts; close finishes the host and back is blocked.
            case MESSAGE_SESSION_EXPIRED:
                setHeaderVisibility(View.GONE);
                headerIconRight.setText(R.string.clear);
                headerTextRight.setText(R.string.connection_error);
                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                } catch (Exception e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                bodyText.setText(R.string.reserve_dialog_server_error);
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);

                setCloseListener(closeButton);
                setCancelable(false);
                break;
            // firstParam is parsed here only as a check. If it is not valid JSON, everything up to
            // the catch is skipped and the layout keeps its defaults, with close still
            // dismiss-only. A valid one gives a two-part header: the right side marked done, the
            // left side marked failed.
            case MESSAGE_UNSUCCESSFUL_RESERVE_FINISHED_CAPACITY:
                // The device is subscribed to the "unsuccessful_confirm" FCM topic each time this
                // case is shown. The same call appears in the other reservation-failure cases.
                FirebaseMessaging.getInstance().subscribeToTopic("unsuccessful_confirm");
                try {
                    JSONObject jsonObject = new JSONObject(firstParam);
                    headerIconRight.setText(R.string.done);
                    try {
                        headerIconRight.setTextColor(Color.parseColor("#2ecc71"));
                        backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                    } catch (Exception e) {
                        Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                        e.printStackTrace();
                    }
                    headerTextRight.setText(R.string.reserve_dialog_successful_payment);
                    headerIconLeft.setText(R.string.clear);
                    headerTextLeft.setText(R.string.reserve_dialog_unsuccessful_reserve);
                    bodyText.setText(R.string.reserve_dialog_nocapacity);


                    firstButton.setText(R.string.reserve_dialog_reserve_another);
                    secondButton.setText(R.string.reserve_dialog_refund);
                    setRefundListener(secondButton);
                    thirdButton.setVisibility(View.GONE);

                    // The first button ("reserve another") and the close button both finish the
                    // host; the second button opens the refund path.
                    setCloseListener(firstButton);
                    setCloseListener(closeButton);
                    setCancelable(false);

                } catch (JSONException e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                break;
            // Same two-part header and JSON check as the finished-capacity case. The first button
            // closes the host, the second opens the ticket list, the third starts the refund.
            case MESSAGE_UNSUCCESSFUL_RESERVE_SECOND_TIME:
                FirebaseMessaging.getInstance().subscribeToTopic("unsuccessful_confirm");
                try {
                    JSONObject jsonObject = new JSONObject(firstParam);
                    headerIconRight.setText(R.string.done);
                    headerIconRight.setTextColor(Color.parseColor("#2ecc71"));
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                    headerTextRight.setText(R.string.reserve_dialog_successful_payment);
                    headerIconLeft.setText(R.string.clear);
                    headerTextLeft.setText(R.string.reserve_dialog_unsuccessful_reserve);
                    bodyText.setText(R.string.reserve_confirm_return_false_credit);

                    firstButton.setText(R.string.reserve_dialog_reserve_another);
                    thirdButton.setText(R.string.reserve_dialog_refund);
                    secondButton.setText(R.string.reserve_dialog_ticket);
                    // The ticket list is started inside a try, so a launch failure still lets the
                    // host finish.
                    secondButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent ticketIntent = new Intent(getActivity(), MyTicketBase.class);
                            try {
                                startActivity(ticketIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (getActivity() != null) {
                                getActivity().finish();
                            }

                        }
                    });

                    setRefundListener(thirdButton);

                    setCloseListener(closeButton);
                    setCloseListener(firstButton);
                    setCancelable(false);

                } catch (JSONException e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                break;
            // Low capacity: the body and the third button's count come later from
            // fetchReserveInfo, using reserve_id and token from the firstParam JSON. A missing key
            // throws before the listeners below are set, so they keep their defaults.
            case MESSAGE_UNSUCCESSFUL_RESERVE_LOW_CAPACITY:
                FirebaseMessaging.getInstance().subscribeToTopic("unsuccessful_confirm");
                try {
                    JSONObject jsonObject = new JSONObject(firstParam);

                    headerIconRight.setText(R.string.exclamation_mark);
                    headerIconRight.setTextColor(Color.parseColor("#3e3e3e"));
                    headerTextRight.setText(R.string.reserve_dialog_lowcap);
                    // This runs after headerTextRight is set and hides only the left header group,
                    // so the right-side title set above stays visible.
                    setHeaderVisibility(View.GONE);
                    backgroundLayout.setBackgroundColor(Color.parseColor("#3e3e3e"));

                    thirdButton.setText(R.string.remove_some_passengers);
                    firstButton.setText(R.string.reserve_dialog_reserve_another);
                    secondButton.setText(R.string.reserve_dialog_refund);

                    fetchReserveInfo(jsonObject.getString("reserve_id"), jsonObject.getString("token"));

                    // "Remove some passengers" dismisses only, leaving the user on the host screen
                    // that fetchReserveInfo's reply re-enables for editing. Close keeps its
                    // default dismiss and the dialog stays cancelable.
                    setDismissListener(thirdButton);
                    setCloseListener(firstButton);
                    setRefundListener(secondButton);

                } catch (JSONException e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                break;

            // No JSON is parsed in this case. The second button opens the ticket list and then
            // finishes the host.
            case MESSAGE_UNSUCCESSFUL_RESERVE_UNKNOWN_STATUS:
                FirebaseMessaging.getInstance().subscribeToTopic("unsuccessful_confirm");
                headerIconRight.setText(R.string.done);
                headerIconRight.setTextColor(Color.parseColor("#2ecc71"));
                backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                headerTextRight.setText(R.string.reserve_dialog_successful_payment);
                headerIconLeft.setText(R.string.clear);
                headerTextLeft.setText(R.string.reserve_dialog_unsuccessful_reserve);
                bodyText.setText(R.string.reserve_confirm_unknown_status);

                firstButton.setVisibility(View.GONE);
                secondButton.setText(R.string.reserve_dialog_ticket);
                setRefundListener(firstButton);
                thirdButton.setVisibility(View.GONE);

                secondButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent ticketIntent = new Intent(getActivity(), MyTicketBase.class);
                        try {
                            startActivity(ticketIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (getActivity() != null) {
                            getActivity().finish();
                        }


                    }
                });

                setCloseListener(closeButton);
                setCancelable(false);
                break;
            // The JSON parse gates the setup as in the other failure cases. Here the first button
            // starts the refund and the second opens the ticket list.
            case MESSAGE_UNSUCCESSFUL_RESERVE_OTHER_REASON:
                FirebaseMessaging.getInstance().subscribeToTopic("unsuccessful_confirm");
                try {
                    JSONObject jsonObject = new JSONObject(firstParam);

                    headerIconRight.setText(R.string.done);
                    headerIconRight.setTextColor(Color.parseColor("#2ecc71"));
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                    headerTextRight.setText(R.string.reserve_dialog_successful_payment);
                    headerIconLeft.setText(R.string.clear);
                    headerTextLeft.setText(R.string.reserve_dialog_unsuccessful_reserve);
                    bodyText.setText(R.string.reserve_confirm_return_false_credit);

                    thirdButton.setVisibility(View.GONE);

                    thirdButton.setVisibility(View.GONE);
                    firstButton.setText(R.string.reserve_dialog_refund);
                    secondButton.setText(R.string.reserve_dialog_ticket);
                    setRefundListener(firstButton);

                    secondButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent ticketIntent = new Intent(getActivity(), MyTicketBase.class);
                            try {
                                startActivity(ticketIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (getActivity() != null) {
                                getActivity().finish();
                            }

                        }
                    });

                    setCloseListener(closeButton);
                    setCancelable(false);

                } catch (JSONException e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                break;

            // Every key below is required. A missing one or a non-integer "passengers" throws
            // JSONException and skips the rest. A toast is then shown and the layout keeps its
            // defaults, with close dismiss-only.
            case MESSAGE_SUCCESSFUL_RESERVE:
                try {
                    JSONObject jsonObject = new JSONObject(firstParam);
                    String originCity = jsonObject.getString("origin_city");
                    String destination = jsonObject.getString("destination");
                    String flightDate = jsonObject.getString("date");
                    String flightTime = jsonObject.getString("time");
                    String airlineName = jsonObject.getString("airline");
                    String flightNumber = jsonObject.getString("flight_number");
                    String totalPrice = jsonObject.getString("total_price");
                    String referenceCode = jsonObject.getString("reference");
                    String passengersFullName = jsonObject.getString("passengers_name");
                    int totalPassengers = jsonObject.getInt("passengers");
                    String ticketUrl = jsonObject.getString("ticket_url");

                    setHeaderVisibility(View.GONE);
                    headerIconRight.setText(R.string.done);
                    headerIconRight.setTextColor(Color.parseColor("#2ecc71"));
                    headerTextRight.setText(R.string.reserve_successful);
                    backgroundLayout.setBackgroundColor(Color.parseColor("#2ecc71"));

                    // The body alternates eight resource fragments with the flight values. For
                    // example: successful_reserve_1, origin city, successful_reserve_2,
                    // destination, and so on, ending with the passenger count and
                    // successful_reserve_8.
                    bodyText.setText(getActivity().getString(R.string.reserve_dialog_successful_reserve_1));
                    bodyText.append(originCity);
                    bodyText.append(getActivity().getString(R.string.reserve_dialog_successful_reserve_2));
                    bodyText.append(destination);
                    bodyText.append(getActivity().getString(R.string.reserve_dialog_successful_reserve_3));
                    bodyText.append(flightDate);
                    bodyText.append(getActivity().getString(R.string.reserve_dialog_successful_reserve_4));
                    bodyText.append(flightTime);
                    bodyText.append(getActivity().getString(R.string.reserve_dialog_successful_reserve_5));
                    bodyText.append(airlineName);
                    bodyText.append(getActivity().getString(R.string.reserve_dialog_successful_reserve_6));
                    bodyText.append(flightNumber);
                    bodyText.append(getActivity().getString(R.string.reserve_dialog_successful_reserve_7));
                    bodyText.append(String.valueOf(totalPassengers));
                    bodyText.append(getActivity().getString(R.string.reserve_dialog_successful_reserve_8));

                    thirdButton.setText(R.string.reserve_dialog_ticket);
                    // Unlike the failure cases, startActivity here is not wrapped in a try.
                    thirdButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            Intent ticketIntent = new Intent(getActivity(), MyTicketBase.class);
                            startActivity(ticketIntent);
                            if (getActivity() != null) {
                                getActivity().finish();
                            }

                        }
                    });

                    secondButton.setText(R.string.share_ticket_data);
                    secondButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getContext() != null) {
                                String forPassenger = "";
                                // The label is singular only when exactly one passenger is listed,
                                // so 1 gives share_passenger_name and 2 or more give
                                // share_passengers_name.
                                if (totalPassengers == 1) {
                                    forPassenger = getActivity().getString(R.string.share_passenger_name);
                                } else {
                                    forPassenger = getActivity().getString(R.string.share_passengers_name);
                                }
                                // One share text of label and value pairs, each pair ended by
                                // next_line. The price goes through AppUtils.formatThousandsString
                                // and is followed by the profile_toman label; a blank line comes
                                // before the reference code, and the ticket URL is last.
                                String finalString = getActivity().getString(R.string.share_src) +
                                        originCity +
                                        getActivity().getString(R.string.next_line) +
                                        getActivity().getString(R.string.share_des) +
                                        destination +
                                        getActivity().getString(R.string.next_line) +
                                        getActivity().getString(R.string.share_airline) +
                                        airlineName +
                                        getActivity().getString(R.string.next_line) +
                                        getActivity().getString(R.string.share_flight) +
                                        flightNumber +
                                        getActivity().getString(R.string.next_line) +
                                        getActivity().getString(R.string.share_date) +
                                        flightDate +
                                        getActivity().getString(R.string.next_line) +
                                        getActivity().getString(R.string.share_time) +
                                        flightTime +
                                        getActivity().getString(R.string.next_line) +
                                        getActivity().getString(R.string.share_price) +
                                        AppUtils.formatThousandsString(totalPrice) +
                                        " " +
                                        getActivity().getString(R.string.profile_toman) +
                                        getActivity().getString(R.string.next_line) +
                                        forPassenger +
                                        passengersFullName +
                                        getActivity().getString(R.string.next_line) +
                                        getActivity().getString(R.string.next_line) +
                                        getActivity().getString(R.string.share_reference) +
                                        referenceCode +
                                        getActivity().getString(R.string.next_line) +
                                        getActivity().getString(R.string.share_ticket_url) + ticketUrl;
                                AppUtils.shareText(getActivity(), finalString);
                            }
                        }
                    });
                    firstButton.setText(R.string.xml_my_ticket_item_btn_show);
                    // The view button opens ticket_url from the reply through AppUtils.openUrl.
                    firstButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.openUrl(getContext(), ticketUrl);
                        }
                    });

                    setCloseListener(closeButton);
                    setCancelable(false);

                } catch (JSONException e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getActivity().getString(R.string.reserve_catch), Toast.LENGTH_LONG).show();
                }
                break;
            // Each hotel field is read in its own try, so a missing key leaves its default ("" or
            // 0) instead of aborting. Only a firstParam that is not valid JSON leaves jsonObject
            // null and ends in the toast at the else branch.
            case MESSAGE_HOTEL_SUCCESSFUL_RESERVE:
                {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(firstParam);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String finalInfo = "";
                    String star = "";
                    String hotel_name = "";
                    String city_name = "";
                    String checkin_date = "";
                    int nights = 0;
                    int passengers = 0;
                    String pnr = "";
                    int total_price = 0;
                    String print_url = "";

                    if (jsonObject != null) {
                        try {
                            star = jsonObject.getString("star");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            hotel_name = jsonObject.getString("hotel_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            city_name = jsonObject.getString("city_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            checkin_date = jsonObject.getString("checkin_date");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            nights = jsonObject.getInt("nights");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            passengers = jsonObject.getInt("passengers");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            pnr = jsonObject.getString("pnr");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            print_url = jsonObject.getString("print_url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            total_price = jsonObject.getInt("total_price");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        setHeaderVisibility(View.GONE);
                        headerIconRight.setText(R.string.done);
                        headerIconRight.setTextColor(Color.parseColor("#2ecc71"));
                        headerTextRight.setText(R.string.reserve_successful);
                        backgroundLayout.setBackgroundColor(Color.parseColor("#2ecc71"));

                        // Locale.US keeps the %d numbers in ASCII digits whatever the device
                        // locale is. The punctuation and the joining word inside the pattern are
                        // literal text.
                        finalInfo = String.format(
                                Locale.US,
                                "%s %s %s %s %s،"
                                        + " %s %s،"
                                        + " %s %d %s و %d %s،"
                                        + " %s %d %s\n"
                                        + "\n"
                                        + "%s %s",

                                getActivity().getString(R.string.hotel_successful_reserve_1),
                                star,
                                getActivity().getString(R.string.star),
                                hotel_name,
                                city_name,

                                getActivity().getString(R.string.hotel_successful_reserve_2),
                                checkin_date,

                                getActivity().getString(R.string.hotel_successful_reserve_3),
                                nights,
                                getActivity().getString(R.string.night),
                                ++nights,
                                getActivity().getString(R.string.day),

                                getActivity().getString(R.string.hotel_successful_reserve_4),
                                passengers,
                                getActivity().getString(R.string.hotel_successful_reserve_5),

                                getActivity().getString(R.string.hotel_successful_reserve_6),
                                pnr
                        );
                        bodyText.setText(finalInfo);

                        thirdButton.setText(R.string.reserve_dialog_ticket);
                        thirdButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent ticketIntent = new Intent(getActivity(), MyTicketBase.class);
                                startActivity(ticketIntent);
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }

                            }
                        });

                        // Copies into final locals so the click listeners can capture them; the
                        // originals are reassigned above and are not effectively final.
                        final String finalInfo1 = finalInfo;
                        final int finalTotal_price = total_price;
                        final String finalPrint_url = print_url;
                        secondButton.setText(R.string.share_ticket_data);
                        secondButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getContext() != null) {
                                    // The share text adds two fixed labels to the summary: the
                                    // total price and the print URL. The total is divided by ten
                                    // with int division before formatting, so 1234567 becomes
                                    // 123456 and the remainder is dropped; the tab1_toman label
                                    // follows.
                                    final String finalString = String.format("%s\n%s %s %s \n%s\n%s",
                                            finalInfo1,
                                            "مبلغ کل:",
                                            AppUtils.formatThousands(finalTotal_price / 10),
                                            getActivity().getString(R.string.tab1_toman),
                                            "لینک واچر:",
                                            finalPrint_url
                                    );
                                    AppUtils.shareText(getActivity(), finalString);
                                }
                            }
                        });
                        firstButton.setText(R.string.xml_my_voucher_item_btn_show);
                        final String finalPrint_url1 = print_url;
                        firstButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                AppUtils.openUrl(getContext(), finalPrint_url1);
                            }
                        });

                        setCloseListener(closeButton);
                        setCancelable(false);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.reserve_catch), Toast.LENGTH_LONG).show();
                    }
                }

                break;

            // Basket done: success look and no buttons. Close dismisses only, leaving the host
            // where it was.
            case MESSAGE_BASKET_DONE:
                Log.i("ReserveAirplaneDialog", " -----> case MESSAGE_BASKET_DONE");

                setHeaderVisibility(View.GONE);

                headerIconRight.setText(R.string.done);
                headerTextRight.setText(R.string.basket_active_ok_title);
                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#2ecc71"));
                    headerIconRight.setTextColor(Color.parseColor("#2ecc71"));
                } catch (Exception e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                bodyText.setText(R.string.basket_done);
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);

                setDismissListener(closeButton);
                break;
            // The body is firstParam, which handleBasketStatus fills with the basket_disposable
            // text.
            case MESSAGE_BASKET_USED:
                Log.i("ReserveAirplaneDialog", " -----> case MESSAGE_BASKET_USED");

                setHeaderVisibility(View.GONE);

                headerIconRight.setText(R.string.exclamation_mark);
                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#2F3A4C"));
                    headerIconRight.setTextColor(Color.parseColor("#2F3A4C"));
                } catch (Exception e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                headerTextRight.setText(R.string.basket_active_error_title);

                bodyText.setText(firstParam);
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);

                setDismissListener(closeButton);
                break;
            case MESSAGE_BASKET_OTHER_ACTIVE:
                Log.i("ReserveAirplaneDialog", " -----> case MESSAGE_BASKET_OTHER_ACTIVE");

                setHeaderVisibility(View.GONE);

                headerIconRight.setText(R.string.exclamation_mark);
                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#2F3A4C"));
                    headerIconRight.setTextColor(Color.parseColor("#2F3A4C"));
                } catch (Exception e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                headerTextRight.setText(R.string.basket_active_error_title);
                bodyText.setText(R.string.basket_other_active);
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);

                setDismissListener(closeButton);
                break;

            // The pay flow is offered only when firstParam equals the basket_nocharge string.
            // handleBasketStatus always passes exactly that string, while any other body text
            // hides the second button. A null firstParam throws here.
            case MESSAGE_BASKET_NO_CHARGE:
                Log.i("ReserveAirplaneDialog", " -----> case MESSAGE_BASKET_NO_CHARGE");

                setHeaderVisibility(View.GONE);
                headerIconRight.setText(R.string.clear);
                headerTextRight.setText(R.string.basket_active_error_title);
                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                    headerIconRight.setTextColor(Color.parseColor("#e74c3c"));
                } catch (Exception e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                bodyText.setText(firstParam);
                firstButton.setVisibility(View.GONE);

                thirdButton.setVisibility(View.GONE);
                if (firstParam.contentEquals(getActivity().getString(R.string.basket_nocharge))) {

                    // When a VPN is connected, a single-button notice opens above this dialog on
                    // the activity's manager, and its button just dismisses it. The pay button
                    // below is set up either way.
                    if (AppUtils.isVpnConnected()) {
                        SingleButtonDialog vpnDialog = SingleButtonDialog.newInstance(
                                getActivity().getString(R.string.disconnect_vpn),
                                getActivity().getString(R.string.i_got_it));
                        vpnDialog.setListener(new ActionListener() {
                            @Override
                            public void onTriggered() {
                                vpnDialog.dismissAllowingStateLoss();
                            }
                        });
                        vpnDialog.show(getActivity().getSupportFragmentManager(), "VPN_DIALOG");
                    }
                    bodyTextLayout.setVisibility(View.VISIBLE);
                    secondButton.setText(R.string.xml_charge_pay);
                    bodyText2.setText(R.string.basket_nocharge_txt2);

                    secondButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A missing or empty stored credit counts as 0. A non-numeric credit
                            // or a non-integer secondParam throws NumberFormatException before the
                            // try below is reached.
                            UserCreditManager userCreditManager = new UserCreditManager(getActivity());
                            HashMap<String, String> user = userCreditManager.getCreditInfo();
                            int userCredit = 0;
                            if (user.get("credit") != null
                                    && !user.get("credit").isEmpty()) {
                                userCredit = Integer.valueOf(user.get("credit"));
                            }
                            int basketPrice = Integer.parseInt(secondParam);
                            int payPrice = basketPrice - userCredit;
                            // Appending "0" to the decimal text multiplies the amount by ten. For
                            // price 50000 and credit 12000, payPrice is 38000 and BankActivity
                            // receives "380000".
                            final String finalPayPrice = payPrice + "0";
                            Log.i("ReserveAirplaneDialog", "payPrice -----> " + finalPayPrice);
                            final int PAYMENT_CONSTANT = 100;
                            try {
                                Intent bank = new Intent(getActivity(), BankActivity.class);
                                bank.putExtra("bank_payment_type", 1);
                                bank.putExtra("price", finalPayPrice);
                                try {
                                    // Started from the fragment, so the result comes back to this
                                    // dialog's onActivityResult; that method does not check the
                                    // request code of 100.
                                    startActivityForResult(bank, PAYMENT_CONSTANT);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    secondButton.setVisibility(View.GONE);
                }

                setDismissListener(closeButton);
                break;
            // Shown by handleBasketStatus for unknown replies and by fetchBasketActive on network
            // errors. Close dismisses only.
            case MESSAGE_BASKET_SERVER_ERROR:
                Log.i("ReserveAirplaneDialog", " -----> case MESSAGE_BASKET_SERVER_ERROR");
                setHeaderVisibility(View.GONE);
                headerIconRight.setText(R.string.clear);
                headerTextRight.setText(R.string.basket_active_error_title);

                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                } catch (Exception e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                bodyText.setText(R.string.basket_active_server_error_message);
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);

                setDismissListener(closeButton);
                break;
            // Same look as MESSAGE_SESSION_EXPIRED. Close finishes the host and back is blocked.
            case MESSAGE_SERVER_ERROR:
                setHeaderVisibility(View.GONE);
                headerIconRight.setText(R.string.clear);
                headerTextRight.setText(R.string.connection_error);
                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                } catch (Exception e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                bodyText.setText(R.string.reserve_dialog_server_error);
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);

                setCloseListener(closeButton);
                setCancelable(false);
                break;
            // The new time from firstParam sits between two fixed fragments. The first button and
            // close both dismiss only, so the user stays on the host screen.
            case MESSAGE_CHANGE_TIME:
                Log.i("ReserveAirplaneDialog", " -----> case MESSAGE_CHANGE_TIME");
                setHeaderVisibility(View.GONE);
                headerIconRight.setText(R.string.exclamation_mark);
                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#2F3A4C"));
                    headerIconRight.setTextColor(Color.parseColor("#2F3A4C"));
                } catch (Exception e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                headerTextRight.setText(R.string.change_flight_time_title);
                if (getActivity() != null) {
                    bodyText.setText(String.format("%s %s %s", getActivity().getString(R.string.change_flight_time_1), firstParam, getActivity().getString(R.string.change_flight_time_2)));
                }
                firstButton.setText(R.string.i_got_it);
                setDismissListener(firstButton);
                setDismissListener(closeButton);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);
                break;

            // The second body line shows two prices, secondParam then thirdParam, each formatted
            // with AppUtils.formatThousandsString and joined by next_line. Accepting dismisses
            // only, so the reservation screen stays. Declining or closing finishes the host.
            case MESSAGE_CHANGE_PRICE:
                Log.i("ReserveAirplaneDialog", " -----> case MESSAGE_CHANGE_PRICE");
                setHeaderVisibility(View.GONE);
                headerIconRight.setText(R.string.exclamation_mark);
                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#2F3A4C"));
                    headerIconRight.setTextColor(Color.parseColor("#2F3A4C"));
                } catch (Exception e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                bodyTextLayout.setVisibility(View.VISIBLE);
                headerTextRight.setText(R.string.change_price_title);
                bodyText.setText(firstParam);
                bodyText2.setText(R.string.change_price_1);
                bodyText2.append(AppUtils.formatThousandsString(secondParam));
                bodyText2.append(getActivity().getString(R.string.change_price_3));
                bodyText2.append(getActivity().getString(R.string.next_line));
                bodyText2.append(getActivity().getString(R.string.change_price_2));
                bodyText2.append(AppUtils.formatThousandsString(thirdParam));
                bodyText2.append(getActivity().getString(R.string.change_price_3));
                firstButton.setText(R.string.change_price_btn_ok);
                setDismissListener(firstButton);
                secondButton.setText(R.string.change_price_btn_cancel);
                setCloseListener(secondButton);
                setCloseListener(closeButton);
                thirdButton.setVisibility(View.GONE);


                break;
            // Shows the fine text from firstParam; the first button cancels the reservation whose
            // id is secondParam. Close dismisses only, and the cancel reply later rebinds it to
            // the ticket list.
            case MESSAGE_FINE:
                Log.i("ReserveAirplaneDialog", " -----> case MESSAGE_FINE");
                setHeaderVisibility(View.GONE);
                headerIconRight.setText(R.string.exclamation_mark);
                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#2F3A4C"));
                    headerIconRight.setTextColor(Color.parseColor("#2F3A4C"));
                } catch (Exception e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                headerTextRight.setText(R.string.cancellation_fine_percent);
                bodyText.setText(firstParam);
                firstButton.setText(R.string.cancellation);
                firstButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = androidx.core.content.ContextCompat.getColor(getActivity(), R.color.green_guaranty);
                        // The loading dialog is stored in the field so cancelReserve's callbacks
                        // can dismiss it. It is shown only while state is not saved, but
                        // cancelReserve runs either way.
                        loadingDialog = LoadingDialog.newInstance(color, (31 * 1000), R.string.loading_cancel_text,  true);
                        if (!isStateSaved() && getActivity() != null) {
                            loadingDialog.show(getActivity().getSupportFragmentManager(), "");
                        }

                        cancelReserve(secondParam);
                        // The button is disabled right after the request is queued, so repeated
                        // taps cannot send a second cancel.
                        firstButton.setEnabled(false);
                    }
                });
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);

                setDismissListener(closeButton);

                break;

            // Built by newInstanceWithUrl: firstParam is the message and apkUrl is the download
            // source. A required update adds the update_required line, makes close finish the host
            // and blocks back. An optional one makes close continue to TabActivity.
            case MESSAGE_UPDATE:
                setHeaderVisibility(View.GONE);
                headerIconRight.setText(R.string.exclamation_mark);
                headerTextRight.setText(R.string.update_text);
                try {
                    headerIconRight.setTextColor(Color.parseColor("#2F3A4C"));
                    backgroundLayout.setBackgroundColor(Color.parseColor("#2F3A4C"));
                } catch (Exception e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                bodyText.setText(firstParam);
                firstButton.setText(R.string.update_text);

                if (updateRequired) {
                    bodyTextLayout.setVisibility(View.VISIBLE);
                    bodyText2.setText(R.string.update_required);
                    setCloseListener(closeButton);
                    setCancelable(false);
                } else {
                    setContinueListener(closeButton);
                }

                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);
                // The download button is bound in both branches; repeated taps are held back by
                // canDownload.
                setDownloadListener(firstButton);
                break;
            // Help: the body stays at the layout text until fetchHelpInfo's reply replaces it with
            // rendered HTML.
            case MESSAGE_GUIDE:

                setHeaderVisibility(View.GONE);

                headerIconRight.setText(R.string.exclamation_mark);
                try {
                    headerIconRight.setTextColor(Color.parseColor("#2F3A4C"));
                    backgroundLayout.setBackgroundColor(Color.parseColor("#2F3A4C"));
                } catch (Exception e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                headerTextRight.setText(R.string.help);
                fetchHelpInfo();
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);
                setDismissListener(closeButton);
                break;
            // Types without their own case get the connection-error look, a close button that
            // finishes the host, and a blocked back key.
            default:
                setHeaderVisibility(View.GONE);
                headerIconRight.setText(R.string.clear);
                headerTextRight.setText(R.string.connection_error);
                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                } catch (Exception e) {
                    Log.i("ReserveAirplaneDialog", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                bodyText.setText(R.string.reserve_dialog_server_error);
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);

                setCloseListener(closeButton);
                setCancelable(false);
                break;
        }

        return rootView;
    }

}

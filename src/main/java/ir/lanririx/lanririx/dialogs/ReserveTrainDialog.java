/*
 * Shows one modal dialog in a train reservation flow, and a MessageType read from the fragment
 * arguments picks its look, texts and button actions, together with two free-form strings and an
 * optional basket id. newInstance packs those values into a Bundle, onCreate copies them into
 * fields, and onCreateView inflates the layout, binds its views and runs one switch that sets the
 * header, body and up to three buttons for that type. Some types start a Volley request whose
 * callback fills the dialog in later: the low-capacity case asks for the remaining seats and
 * reopens the host form, and the guide case loads HTML help text. The basket flow chains dialogs:
 * a pay button starts a bank activity, its result triggers checkBasketActive, and
 * showBasketMessage opens a new instance of this class for the server's answer, using the fragment
 * manager captured in onCreateView.
 */
package ir.lanririx.lanririx.dialogs;

import android.app.Activity;
import android.content.Intent;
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.bank.BankActivity;
import ir.lanririx.lanririx.activities.menu.MyTicketBase;
import ir.lanririx.lanririx.activities.menu.RefundAddActivity;
import ir.lanririx.lanririx.activities.reserve.ReserveTrain;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.status.MessageType;
import ir.lanririx.lanririx.session.SessionManager;
import ir.lanririx.lanririx.session.TokenManager;
import ir.lanririx.lanririx.session.UserCreditManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link ReserveTrainDialog#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ReserveTrainDialog extends DialogFragment {
    /**
     * Primary text from the "param1" argument. Depending on the type it is a header title, body
     * text, a JSON object of reservation data, or a status keyword matched in the
     * MESSAGE_DISPLAY_INFO case.
     */
    private String content;
    /**
     * Secondary text from "param2". It is body text in some error cases, and in
     * MESSAGE_BASKET_NO_CHARGE it is the payable price that the pay button parses as an integer.
     */
    private String detail;
    /**
     * Host activity's support fragment manager, set in onCreateView. Network callbacks and
     * onActivityResult use it to show follow-up dialogs, so those paths need onCreateView to have
     * run first.
     */
    FragmentManager fragmentManager;
    /**
     * Layout view whose background color each case sets to mark success, warning or error.
     */
    LinearLayout backgroundLayout;
    private TextView headerIconLeft;
    private TextView headerTextLeft;
    private TextView headerIconRight;
    private TextView headerTextRight;
    private TextView bodyText1;
    private Button button1;
    private Button button2;
    private Button button3;
    /**
     * Selects the branch of the switch in onCreateView; read from "param3" in onCreate.
     */
    private MessageType dialogType;
    /**
     * Basket id from the optional "param6" argument, which only showBasketMessage adds; it stays
     * null for dialogs made by newInstance alone.
     */
    private String basketId;
    /**
     * The five header extras below, together with headerTextLeft, are shown or hidden as one group
     * by setHeaderVisibility.
     */
    private TextView headerExtraText1;
    private FrameLayout headerExtraFrame2;
    private ImageView headerExtraImage3;
    private View headerExtraView4;
    private TextView headerExtraText5;

    /**
     * Most cases pass View.GONE to collapse the left side of the header. headerIconLeft is not in
     * the group, so a case that needs it hidden hides it separately.
     */
    private void setHeaderVisibility(int visibility) {
        headerExtraText1.setVisibility(visibility);
        headerExtraFrame2.setVisibility(visibility);
        headerExtraImage3.setVisibility(visibility);
        headerExtraView4.setVisibility(visibility);
        headerExtraText5.setVisibility(visibility);
        headerTextLeft.setVisibility(visibility);
    }

    /**
     * A close through this listener ends the whole host activity, which also takes the dialog with
     * it. Cases that leave the user nothing to continue with use it.
     */
    private void setFinishOnClick(TextView btnClose) {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click can land after the fragment is detached, when there is no activity to
                // finish.
                if (getActivity() != null)
                    getActivity().finish();
            }
        });
    }

    /**
     * Closes only the dialog and leaves the host activity running.
     */
    private void setDismissOnClick(TextView btnClose) {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss() commits a fragment transaction, which throws IllegalStateException
                // once the host has saved its state, so clicks in that window are ignored.
                if (!isStateSaved())
                    dismiss();
            }
        });
    }

    /**
     * Fetches reservation info for reserveId. When the server reports state true, it writes the
     * remaining seat count into the body text and the third button, then re-enables the host form
     * so the user can edit passengers. The low-capacity case calls it with the reserve_id and
     * token taken from its content JSON.
     */
    private void requestCapacity(String reserveId, String token) {

        // Shared log tag for every message this class writes.
        final String TAG = "R_TrainDialogTag";
        Uri.Builder builder = new Uri.Builder();
        // The URL is scheme and host, then the language segment, the services path and
        // reserve_info, with id, reseller_id and token as query parameters.
        builder.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("reserve_info")
                .appendQueryParameter("id", reserveId)
                .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                .appendQueryParameter("token", token)
                .build();
        // create final reserve url
        final String finalCapacityUrl = builder.toString();

        // the query holds the token, so it is left out of the log
        Log.i(TAG, "getFinalCapacityUrl -----> " + Uri.parse(finalCapacityUrl).buildUpon().clearQuery().build());

        // GET with no request body; Volley parses the reply as a JSON object before onResponse
        // runs.
        com.android.volley.Request<JSONObject> jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(
                com.android.volley.toolbox.JsonObjectRequest.Method.GET,
                finalCapacityUrl,
                null,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply can arrive after the fragment is detached, when getActivity()
                        // is null and no view may be touched.
                        if (getActivity() != null) {
                            AppUtils.handleSessionExpired(getActivity(), response.toString());

                            Log.i(TAG, "INFO RESPONSE -----> " + response);
                            AppUtils.handleSessionExpired(getActivity(), response.toString());
                            try {
                                // Example: a reply of {"state":true,"available":"2"} sets the body
                                // to the first low-capacity string, "2" and the train suffix,
                                // joined by single spaces, and fills the third button the same
                                // way. With state false the texts set in onCreateView stay.
                                if (response.getBoolean("state")) {
                                    String remaining = response.getString("available");
                                    bodyText1.setText(String.format("%s %s %s",
                                            getActivity().getString(R.string.reserve_dialog_lowcapacity_1),
                                            remaining,
                                            getActivity().getString(R.string.reserve_dialog_lowcapacity_2_train))
                                    );
                                    button3.setText(String.format("%s %s %s",
                                            getActivity().getString(R.string.reserve_btn_lowcapacity_1),
                                            remaining,
                                            getActivity().getString(R.string.reserve_btn_lowcapacity_2))
                                    );


                                }

                            } catch (JSONException e) {
                                Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                                e.printStackTrace();
                            }
                            // This block has its own try, so it runs even when the JSON step above
                            // failed or state was false. It restores the host's reservation
                            // button, add-passenger control and remove icon, and switches the host
                            // to its passenger form.
                            try {
                                getActivity().findViewById(R.id.reserve_reservation_btn).setEnabled(true);
                                getActivity().findViewById(R.id.tv_add_passenger).setEnabled(true);
                                getActivity().findViewById(R.id.icon_remove).setVisibility(View.VISIBLE);
                                ((ReserveTrain) getActivity()).setCaptchaVisibility(View.GONE);
                                ((ReserveTrain) getActivity()).setPayVisibility(View.GONE);
                                ((ReserveTrain) getActivity()).setFormVisibility(View.VISIBLE);

                                // The mobile field is shown only to users who are not logged in,
                                // while the email field below is always shown.
                                if (!AppUtils.isLoggedIn(getContext())) {
                                    getActivity().findViewById(R.id.layout_mobile).setVisibility(View.VISIBLE);
                                } else {
                                    getActivity().findViewById(R.id.layout_mobile).setVisibility(View.GONE);
                                }

                                getActivity().findViewById(R.id.layout_email).setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                                Log.i(TAG, "BTN VISIBILITY ERROR -----> " + e);
                                e.printStackTrace();
                            }


                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged. The dialog keeps its texts, and the host form is not
                // re-enabled on this path.
                if (isAdded()) {
                    Log.i(TAG, "onErrorResponse LINE 713 -----> error = [" + error + "]");
                }


            }
        });
        // Volley's DefaultRetryPolicy with a 30000 ms timeout, one retry and a backoff multiplier
        // of 0 keeps the retry at 30000 ms as well, so the request can run about 60 seconds before
        // the error listener fires.
        int socketTimeout = 30000;//30 seconds, one retry
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 0.0f); //0.0f - no back off for this
        jsonObjReq.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addRequest(jsonObjReq);
    }

    /**
     * The framework recreates fragments through this no-argument constructor, which is why every
     * input travels in the arguments Bundle rather than in constructor parameters.
     */
    public ReserveTrainDialog() {
        // Required empty public constructor
    }

    /**
     * Once onCreate runs, param1 becomes content, param2 becomes detail and param3 becomes
     * dialogType. A caller that needs a basket id adds "param6" to the returned fragment's
     * arguments before showing it.
     */
    public static ReserveTrainDialog newInstance(String param1, String param2, MessageType param3) {
        ReserveTrainDialog fragment = new ReserveTrainDialog();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        // MessageType is stored as a Serializable and cast back in onCreate, so it survives
        // recreation of the fragment with the rest of the arguments.
        args.putSerializable("param3", param3);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Logged-in users are sent to RefundAddActivity after the host activity is finished. Other
     * users see this same dialog changed in place into a refund notice with every action button
     * hidden, which leaves only the close control.
     */
    private void setRefundOnClick(Button btn) {
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (AppUtils.isLoggedIn(getContext())) {
                    getActivity().finish();

                    // finish() only schedules the activity's end, so the fragment is still
                    // attached when it starts the refund screen here.
                    Intent intent = new Intent(getActivity(), RefundAddActivity.class);
                    startActivity(intent);
                } else {

                    // The header switches to the dark neutral shade and the left side is cleared,
                    // in the same style as the change-time and guide cases.
                    setHeaderVisibility(View.GONE);
                    headerIconRight.setText(R.string.exclamation_mark);
                    headerTextRight.setText(R.string.xml_dialog_btn_money);
                    try {
                        headerIconRight.setTextColor(Color.parseColor("#2F3A4C"));
                        backgroundLayout.setBackgroundColor(Color.parseColor("#2F3A4C"));
                    } catch (Exception e) {
                        Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                        e.printStackTrace();
                    }
                    headerIconLeft.setVisibility(View.GONE);
                    headerTextLeft.setVisibility(View.GONE);

                    bodyText1.setText(R.string.reserve_refund);
                    // All three buttons go, including the one that was clicked, so this notice
                    // cannot lead anywhere but closing.
                    button1.setVisibility(View.GONE);
                    button2.setVisibility(View.GONE);
                    button3.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Maps a basketActive reply to a new instance of this dialog. "done", "noCharge", "used" and
     * "otherActive" each pick their message type, and any other reply falls through to the basket
     * server-error type. string is the no-charge text and string1 the disposable text, both passed
     * in by checkBasketActive.
     */
    private void showBasketMessage(String result, String string, String string1) {
        DialogFragment dialog = null;
        switch (result) {
            case "done":
                dialog = ReserveTrainDialog.newInstance("", "", MessageType.MESSAGE_BASKET_DONE);
                break;
            case "noCharge":
                // The no-charge dialog gets this dialog's detail as its price and, through
                // "param6", the same basketId, so its own pay button can start the bank flow and
                // later recheck the same basket.
                dialog = ReserveTrainDialog.newInstance(string, detail, MessageType.MESSAGE_BASKET_NO_CHARGE);
                // getArguments() returns the Bundle set in newInstance, so an entry added here
                // still reaches the new fragment's onCreate.
                dialog.getArguments().putString("param6", basketId);
                break;
            case "used":
                dialog = ReserveTrainDialog.newInstance(string1, "", MessageType.MESSAGE_BASKET_USED);
                break;
            case "otherActive":
                dialog = ReserveTrainDialog.newInstance("", "", MessageType.MESSAGE_BASKET_OTHER_ACTIVE);
                break;
            default:
                dialog = ReserveTrainDialog.newInstance("", "", MessageType.MESSAGE_BASKET_SERVER_ERROR);
                break;
        }
        // Showing commits a transaction, which is skipped once the state is saved; the reply is
        // then dropped without any dialog.
        if(!isStateSaved())
            dialog.show(fragmentManager, "dialogBasket");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Asks the server whether basket _basketId is active for the current member, and passes the
     * plain-text reply to showBasketMessage. A network failure opens the basket server-error
     * dialog instead. onActivityResult calls it after a successful bank payment.
     */
    public void checkBasketActive(String _basketId) {
        final String TAG = "R_TrainDialogTag";
        TokenManager tokenManager = new TokenManager(getActivity());

        Uri.Builder builder = new Uri.Builder();
        // member_id comes from the stored session through getUserId, which yields an empty string
        // when the fragment has no activity.
        builder.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("basketActive")
                .appendQueryParameter("member_id", getUserId())
                .appendQueryParameter("id", _basketId)
                .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                .appendQueryParameter("token", tokenManager.getToken())
                .build();
        // create final basket url
        final String finalCapacityUrl = builder.toString();

        // the query holds the token, so it is left out of the log
        Log.i(TAG, "basketActive -----> " + Uri.parse(finalCapacityUrl).buildUpon().clearQuery().build());

        // POST with every value in the query string and no body; the reply is handled as plain
        // text, not JSON.
        com.android.volley.Request<String> strReq = new com.android.volley.toolbox.StringRequest(com.android.volley.toolbox.StringRequest.Method.POST, finalCapacityUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that arrives after the fragment is detached is ignored, so no
                        // follow-up dialog appears.
                        if (getActivity() != null) {

                            AppUtils.handleSessionExpired(getActivity(), response);
                            Log.i(TAG, "basketActive RESPONSE -----> " + response);
                            // The two strings passed here become the body texts of the no-charge
                            // and used dialogs. The no-charge dialog later compares its content
                            // with this same basket_nocharge string to decide whether to offer
                            // payment.
                            showBasketMessage(response, getActivity().getString(R.string.basket_nocharge), getActivity().getString(R.string.basket_disposable));
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    Log.i(TAG, "basketActive ERROR -----> " + error);
                    // Any Volley error, timeouts included, opens the same basket server-error
                    // dialog that an unrecognized reply gets.
                    DialogFragment dialog = ReserveTrainDialog.newInstance("", "", MessageType.MESSAGE_BASKET_SERVER_ERROR);
                    if (!isStateSaved())
                        dialog.show(fragmentManager, "dialogServerError");

                }
            }
        });

        // 15000 ms, one retry and no backoff give up to about 30 seconds before the error listener
        // runs.
        int socketTimeout = 15000;//15 seconds, one retry
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 0.0f); //0.0f - no back off for this
        strReq.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addRequestWithTag(strReq, "basketActive");
    }

    /**
     * Only the result code is checked. RESULT_OK rechecks the basket, RESULT_CANCELED closes this
     * dialog and opens a BasketDialog reporting a canceled bank payment, and any other code does
     * nothing. The pay button in MESSAGE_BASKET_NO_CHARGE starts the bank activity from this
     * fragment, so its result arrives here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);
        // A successful payment relies on basketId, which is set only when this dialog was created
        // by showBasketMessage with "param6".
        if (resultCode == Activity.RESULT_OK) {
            // basketId is read from the "param6" argument in onCreate.
            checkBasketActive(basketId);
        } else if (resultCode == Activity.RESULT_CANCELED) {

            // The dialog is dismissed first. fragmentManager still belongs to the host activity,
            // so it can show the next dialog afterwards.
            if (!isStateSaved())
                dismiss();

            // getContext() is null once the fragment is detached, and getActivity() below needs
            // the host to load the message string.
            if (!isStateSaved() && getContext() != null) {
                DialogFragment dialog2;
                // show canceled bank payment result
                dialog2 = BasketDialog.newInstance(getActivity().getString(R.string.charge_result_canceled), "bank");
                dialog2.show(fragmentManager, "Dialog2");
            }

        }


    }


    /**
     * Loads help text from the info service with key=help and renders the reply as HTML in the
     * body. The MESSAGE_GUIDE case calls it, and the body keeps its layout text until the reply
     * arrives. Errors are only logged.
     */
    public void requestHelpInfo() {
        final String TAG = "R_TrainDialogTag";
        TokenManager tokenManager = new TokenManager(getActivity());
        // create url for request
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("info")
                .appendQueryParameter("key", "help")
                .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                .appendQueryParameter("token", tokenManager.getToken())
                .build();
        // The request goes out with the tag "help_request", the name used when queueing it in
        // AppController.
        com.android.volley.Request<String> strReq = new com.android.volley.toolbox.StringRequest(com.android.volley.toolbox.StringRequest.Method.POST, builder.toString(),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that arrives after the fragment is detached is dropped, because
                        // bodyText1 belongs to a view that is gone.
                        if (getActivity() != null) {
                            try {
                                // Html.fromHtml with a mode flag exists only from API 24 (N);
                                // older devices use the single-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    bodyText1.setText(Html.fromHtml(response, Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    bodyText1.setText(Html.fromHtml(response));
                                }
                            } catch (Exception e) {
                                Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                                e.printStackTrace();
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    Log.i(TAG, "onErrorResponse -----> " + error);
                }
            }
        });

        int socketTimeout = 15000;//15 seconds, one retry
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 0.0f); //0.0f - no back off for this
        strReq.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addRequestWithTag(strReq, "help_request");
    }

    /**
     * Reads the member id from the stored session details. It returns an empty string when the
     * fragment has no activity, and otherwise returns whatever the map holds under "id", which is
     * null when the map has no such entry.
     */
    public String getUserId() {

        String id = "";

        if (getActivity() != null) {
            SessionManager session = new SessionManager(getActivity());

            // get info
            HashMap<String, String> info = session.getUserDetails();

            id = info.get("id");
        }

        return id;

    }


    /**
     * Copies the arguments into fields before onCreateView reads them. A missing key leaves its
     * field null, and a failure while reading is logged and leaves the later fields null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {

                content = getArguments().getString("param1");
                detail = getArguments().getString("param2");
                dialogType = (MessageType) getArguments().getSerializable("param3");
                basketId = getArguments().getString("param6");

            } catch (Exception ex) {
                Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + ex);
                ex.printStackTrace();
            }
        }
    }


    /**
     * Returns false when there is no host activity or the session lookup throws. In this file its
     * only call feeds a log line in the low-capacity case.
     */
    public boolean isLoggedIn() {
        boolean result = false;
        try {
            if (getActivity() != null) {

                SessionManager session = new SessionManager(getActivity());

                // get info
                result = session.isLoggedIn();

            }
        } catch (Exception ex) {
            Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + ex);
            Log.i("R_TrainDialogTag", "isLoggedIn -----> " + ex);
            ex.printStackTrace();
        }


        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Captured here because the network callbacks and onActivityResult that show follow-up
        // dialogs run after this point and reuse it.
        fragmentManager = getActivity().getSupportFragmentManager();

        // The window title is removed, and a tap outside does not close the dialog. Each case then
        // decides through setCancelable whether the back key can still close it.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        // set UI resource
        int resource = R.layout.reserve_train_dialog;
        // Call inflater
        View rootView = inflater.inflate(resource, container, false);

        try {
            // Both dimensions wrap their content, so the dialog is sized by its texts and visible
            // buttons.
            rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } catch (Exception e) {
            Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }


        // The close control first gets a plain dismiss listener. Cases that must end the activity
        // replace it through setFinishOnClick, because a view keeps only its last click listener.
        TextView btnClose = rootView.findViewById(R.id.reserve_dialog_btn_close);
        headerIconLeft = rootView.findViewById(R.id.reserve_dialog_header_icon_left);
        headerTextLeft = rootView.findViewById(R.id.reserve_dialog_header_text_left);
        headerIconRight = rootView.findViewById(R.id.reserve_dialog_header_icon_right);
        headerTextRight = rootView.findViewById(R.id.reserve_dialog_header_text_right);
        bodyText1 = rootView.findViewById(R.id.reserve_dialog_text1);
        // bodyText2 and its layout stay local because only the hotel and basket no-charge cases
        // use them, both inside this method.
        TextView bodyText2 = rootView.findViewById(R.id.reserve_dialog_text2);
        LinearLayout text2Layout = rootView.findViewById(R.id.reserve_dialog_text2_layout);
        button1 = rootView.findViewById(R.id.reserve_dialog_btn1);
        button2 = rootView.findViewById(R.id.reserve_dialog_btn2);
        button3 = rootView.findViewById(R.id.reserve_dialog_btn3);

        backgroundLayout = rootView.findViewById(R.id.reserve_dialog_back_color);

        headerExtraText1 = rootView.findViewById(R.id.reserve_dialog_header_extra_1_left);
        headerExtraFrame2 = rootView.findViewById(R.id.reserve_dialog_header_extra_2_left);
        headerExtraImage3 = rootView.findViewById(R.id.reserve_dialog_header_extra_3_left);
        headerExtraView4 = rootView.findViewById(R.id.reserve_dialog_header_extra_4_left);
        headerExtraText5 = rootView.findViewById(R.id.reserve_dialog_header_extra_5_left);
        setDismissOnClick(btnClose);


        // change dialog appearance by message type
        Log.i("R_TrainDialogTag", "mParam3 -----> " + dialogType);
        // dialogType must be non-null, since a switch on a null enum throws NullPointerException,
        // so dialogs need a MessageType in "param3". Each case hides or fills the header, sets the
        // background color and body text, and decides which of the three buttons stay visible and
        // what they do.
        switch (dialogType) {
            // Plain connection error: no actions, not cancelable, and closing ends the host
            // activity.
            case MESSAGE_SERVER_ERROR:

                setHeaderVisibility(View.GONE);

                headerIconRight.setText(R.string.clear);
                headerTextRight.setText(R.string.connection_error);

                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                } catch (Exception e) {
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                bodyText1.setText(R.string.reserve_dialog_server_error);
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                button3.setVisibility(View.GONE);

                // Replaces the dismiss listener set above, so this close also ends the activity.
                setFinishOnClick(btnClose);

                setCancelable(false);


                break;


            // content becomes the header title and detail the body. The activity stays open when
            // the dialog closes.
            case MESSAGE_DATA_ERROR:

                setHeaderVisibility(View.GONE);

                headerIconRight.setText(R.string.clear);
                headerTextRight.setText(content);

                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                    bodyText1.setText(detail);
                } catch (Exception e) {
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                button3.setVisibility(View.GONE);


                break;

            // Fixed texts for a duplicate national code, with no buttons and a plain dismiss.
            case MESSAGE_DATA_ERROR_NATIONAL_CODE:

                setHeaderVisibility(View.GONE);

                headerIconRight.setText(R.string.clear);
                headerTextRight.setText(R.string.duplicate_national_code);

                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                } catch (Exception e) {
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                bodyText1.setText(R.string.reserve_dialog_nationalcode);
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                button3.setVisibility(View.GONE);


                break;

            // Same layout as MESSAGE_DATA_ERROR, except that the body is set outside the try.
            case MESSAGE_DATA_ERROR_GENERIC:

                setHeaderVisibility(View.GONE);

                headerIconRight.setText(R.string.clear);
                headerTextRight.setText(content);

                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                } catch (Exception e) {
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                bodyText1.setText(detail);
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                button3.setVisibility(View.GONE);


                break;

            // content must be a JSON object that holds every key read below. A missing key or
            // malformed JSON throws JSONException: the catch shows a toast, and the dialog keeps
            // its layout defaults with the plain dismiss on close.
            case MESSAGE_SUCCESSFUL_RESERVE:


                // JSON reserve result needs some information
                JSONObject reserveInfo;
                try {
                    // create result object
                    reserveInfo = new JSONObject(content);
                    // temp storage for extract information
                    String origin = reserveInfo.getString("origin_city");
                    String destination = reserveInfo.getString("destination");
                    String dateShow = reserveInfo.getString("date");
                    String time = reserveInfo.getString("time");
                    String classCode = reserveInfo.getString("classCode");
                    String totalPrice = reserveInfo.getString("total_price");
                    // extract passengers detail
                    String reference = reserveInfo.getString("reference");
                    String flightNumber = reserveInfo.getString("flight_number");
                    String passengerName = reserveInfo.getString("passengers_name");
                    // passengers must be numeric for getInt; it picks the singular or plural label
                    // in the shared text.
                    int passenger = reserveInfo.getInt("passengers");
                    final String ticketUrl = reserveInfo.getString("ticket_url");


                    // The header parts are set only after every key has parsed, so a failed parse
                    // leaves no half-built success header.
                    setHeaderVisibility(View.GONE);

                    headerIconRight.setText(R.string.done);
                    headerIconRight.setTextColor(Color.parseColor("#ffc055"));

                    headerTextRight.setText(R.string.reserve_successful);
                    backgroundLayout.setBackgroundColor(Color.parseColor("#ffc055"));

                    // The body alternates fixed strings and reservation values: origin,
                    // destination, date, time, class code, train number and passenger count.
                    bodyText1.setText(getActivity().getString(R.string.reserve_dialog_successful_reserve_1));
                    bodyText1.append(origin);
                    bodyText1.append(getActivity().getString(R.string.reserve_dialog_successful_reserve_2));
                    bodyText1.append(destination);
                    bodyText1.append(getActivity().getString(R.string.reserve_dialog_successful_reserve_3));
                    bodyText1.append(dateShow);
                    bodyText1.append(getActivity().getString(R.string.reserve_dialog_successful_reserve_4));
                    bodyText1.append(time);
                    bodyText1.append(getActivity().getString(R.string.reserve_dialog_successful_reserve_5_train));
                    bodyText1.append(classCode);
                    bodyText1.append(getActivity().getString(R.string.reserve_dialog_successful_reserve_6_train));
                    bodyText1.append(flightNumber);
                    bodyText1.append(getActivity().getString(R.string.reserve_dialog_successful_reserve_7));
                    bodyText1.append(String.valueOf(passenger));
                    bodyText1.append(getActivity().getString(R.string.reserve_dialog_successful_reserve_8));


                    // View ticket: opens the ticket list, then ends the reservation activity so
                    // the user cannot return to the completed form.
                    button3.setText(R.string.reserve_dialog_ticket);
                    button3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), MyTicketBase.class);
                            startActivity(intent);
                            if (getActivity() != null)
                                getActivity().finish();
                        }
                    });
                    // The share listener below reads this copy of the passenger count.
                    final int finalPassenger = passenger;
                    button2.setText(R.string.share_ticket_data);
                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Builds the share text one field at a time, each with its label and
                            // ending in the next_line string. The price goes through
                            // AppUtils.formatThousandsString and is followed by the toman label,
                            // and the passenger names are followed by an extra blank line before
                            // the reference.
                            if (getContext() != null) {
                                String passenger = "";
                                // Exactly one passenger uses the singular label; any other count
                                // uses the plural one.
                                if (finalPassenger == 1) {
                                    passenger = getActivity().getString(R.string.share_passenger_name);
                                } else {
                                    passenger = getActivity().getString(R.string.share_passengers_name);
                                }
                                String shareData = "";
                                shareData = getActivity().getString(R.string.share_src) + origin +
                                        getActivity().getString(R.string.next_line);
                                shareData += getActivity().getString(R.string.share_des) + destination +
                                        getActivity().getString(R.string.next_line);
                                shareData += getActivity().getString(R.string.share_train_classcode) + classCode +
                                        getActivity().getString(R.string.next_line);
                                shareData += getActivity().getString(R.string.share_train_number) + flightNumber +
                                        getActivity().getString(R.string.next_line);
                                shareData += getActivity().getString(R.string.share_train_date) + dateShow +
                                        getActivity().getString(R.string.next_line);
                                shareData += getActivity().getString(R.string.share_train_time) + time +
                                        getActivity().getString(R.string.next_line);
                                shareData += getActivity().getString(R.string.share_price) + AppUtils.formatThousandsString(totalPrice) + " " + getActivity().getString(R.string.profile_toman) + getActivity().getString(R.string.next_line);
                                shareData += passenger + passengerName +
                                        getActivity().getString(R.string.next_line) +
                                        getActivity().getString(R.string.next_line);
                                shareData += getActivity().getString(R.string.share_reference) + reference +
                                        getActivity().getString(R.string.next_line);
                                shareData += getActivity().getString(R.string.share_ticket_url) + ticketUrl;

                                // Hands the finished text to AppUtils.shareText with the host
                                // activity.
                                AppUtils.shareText(getActivity(), shareData);
                            }
                        }
                    });
                    // Shows the ticket by opening ticket_url through AppUtils.openUrl.
                    button1.setText(R.string.xml_my_ticket_item_btn_show);
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.openUrl(getContext(), ticketUrl);
                        }
                    });


                    setFinishOnClick(btnClose);


                    // The back key cannot close it; only the close control, which ends the
                    // activity, or the buttons leave the dialog.
                    setCancelable(false);

                } catch (JSONException e) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.reserve_catch), Toast.LENGTH_LONG).show();
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }


                break;


            // content is the new departure time, placed between two fixed strings with single
            // spaces. Both the single button and the close control only dismiss.
            case MESSAGE_CHANGE_TIME:

                Log.i("R_TrainDialogTag", " -----> case MESSAGE_CHANGE_TIME");
                setHeaderVisibility(View.GONE);

                headerIconRight.setText(R.string.exclamation_mark);

                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#2F3A4C"));
                    headerIconRight.setTextColor(Color.parseColor("#2F3A4C"));
                } catch (Exception e) {
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                headerTextRight.setText(R.string.change_departure_time_title);
                // Without a host activity the strings cannot be loaded, and the body keeps its
                // layout text.
                if (getActivity() != null)
                    bodyText1.setText(String.format("%s %s %s",
                            getActivity().getString(R.string.change_departure_time_1),
                            content,
                            getActivity().getString(R.string.change_departure_time_2))
                    );
                button1.setText(R.string.i_got_it);

                // Both listeners dismiss only, so the reservation screen stays usable after the
                // user acknowledges the change.
                setDismissOnClick(button1);
                setDismissOnClick(btnClose);


                button2.setVisibility(View.GONE);
                button3.setVisibility(View.GONE);


                break;

            // content, the coupe limit, is appended between two fixed strings.
            case MESSAGE_COUPE_LIMITATION:

                Log.i("R_TrainDialogTag", " -----> case MESSAGE_COUPE_LIMITATION");
                setHeaderVisibility(View.GONE);

                headerIconRight.setText(R.string.clear);
                headerTextRight.setText(R.string.capacity_change);

                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                    headerIconRight.setTextColor(Color.parseColor("#e74c3c"));
                } catch (Exception e) {
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                bodyText1.setText(R.string.coupe_capacity_limitation_3);
                // The numeric part comes straight from content with no formatting; the fixed parts
                // supply any spacing.
                bodyText1.append(content);
                bodyText1.append(getActivity().getString(R.string.coupe_capacity_limitation_4));
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                button3.setVisibility(View.GONE);


                setDismissOnClick(btnClose);
                break;

            // Besides the basket no-charge dialog, the only case that shows the second body text:
            // content fills the first text and detail the second.
            case MESSAGE_HOTEL_LIMITATION:

                Log.i("R_TrainDialogTag", " -----> case MESSAGE_HOTEL_LIMITATION");
                setHeaderVisibility(View.GONE);

                headerIconRight.setText(R.string.clear);
                headerTextRight.setText(R.string.ticket_with_hotel);

                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                    headerIconRight.setTextColor(Color.parseColor("#e74c3c"));
                } catch (Exception e) {
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                text2Layout.setVisibility(View.VISIBLE);
                bodyText1.setText(content);
                bodyText2.setText(detail);
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                button3.setVisibility(View.GONE);


                setDismissOnClick(btnClose);
                break;


            // Same presentation as MESSAGE_SERVER_ERROR, including ending the activity on close.
            case MESSAGE_SESSION_EXPIRED:


                setHeaderVisibility(View.GONE);

                headerIconRight.setText(R.string.clear);
                headerTextRight.setText(R.string.connection_error);

                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                } catch (Exception e) {
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                bodyText1.setText(R.string.reserve_dialog_server_error);
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                button3.setVisibility(View.GONE);

                setFinishOnClick(btnClose);

                setCancelable(false);


                break;


            // content is a JSON object with reserve_id and token, used to ask the server how many
            // seats remain; the body and third button are filled in when that reply arrives. The
            // first button ends the activity, the second opens the refund path, and the third only
            // dismisses so the user can remove passengers from the form that requestCapacity
            // re-enables. This case stays cancelable.
            case MESSAGE_UNSUCCESSFUL_RESERVE_LOW_CAPACITY:
                Log.i("R_TrainDialogTag", "LOGIN -----> " + isLoggedIn());
                // JSON reserve result needs some information
                JSONObject reserveFinishCapacityInfo;

                try {
                    // create result object
                    reserveFinishCapacityInfo = new JSONObject(content);
                    headerIconRight.setText(R.string.exclamation_mark);
                    headerIconRight.setTextColor(Color.parseColor("#3e3e3e"));
                    headerTextRight.setText(R.string.reserve_dialog_lowcap);
                    setHeaderVisibility(View.GONE);
                    backgroundLayout.setBackgroundColor(Color.parseColor("#3e3e3e"));
                    button1.setText(R.string.reserve_dialog_reserve_another);
                    button2.setText(R.string.reserve_dialog_refund);
                    button3.setText(R.string.remove_some_passengers);


                    // getString throws when either key is missing. The listeners below are then
                    // never set, and the buttons keep the texts set above with no action.
                    requestCapacity(reserveFinishCapacityInfo.getString("reserve_id"), reserveFinishCapacityInfo.getString("token"));


                    // Dismissing rather than finishing keeps the host activity alive, so the user
                    // can edit the passenger list that requestCapacity switches the host back to.
                    setDismissOnClick(button3);
                    setFinishOnClick(button1);

                    setRefundOnClick(button2);
                } catch (JSONException e) {
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                break;

            // Payment went through but the reservation did not. The left side of the header stays
            // visible, so it shows the successful payment on the right and the failed reservation
            // on the left. content must parse as a JSON object, or the catch below skips the whole
            // setup.
            case MESSAGE_UNSUCCESSFUL_RESERVE_SECOND_TIME:
                // JSON reserve result needs some information
                JSONObject reserveSecondTimeInfo;

                try {
                    // create result object
                    reserveSecondTimeInfo = new JSONObject(content);

                    // we assume to surely payment was done successful
                    headerIconRight.setText(R.string.done);
                    headerIconRight.setTextColor(Color.parseColor("#ffc055"));
                    headerTextRight.setText(R.string.reserve_dialog_successful_payment);
                    headerIconLeft.setText(R.string.clear);
                    headerTextLeft.setText(R.string.reserve_dialog_unsuccessful_reserve);
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                    bodyText1.setText(R.string.reserve_confirm_return_false_credit);

                    // button1 ends the activity to reserve another trip, button2 opens the ticket
                    // list, and button3 starts the refund path.
                    button1.setText(R.string.reserve_dialog_reserve_another);
                    button3.setText(R.string.reserve_dialog_refund);
                    button2.setText(R.string.reserve_dialog_ticket);


                    // A failure to start the ticket list is caught, and the host activity is
                    // finished either way while it is still attached.
                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), MyTicketBase.class);
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (getActivity() != null)
                                getActivity().finish();

                        }
                    });
                    setRefundOnClick(button3);
                    setFinishOnClick(btnClose);
                    setFinishOnClick(button1);

                    // Not cancelable, so the user has to choose one of the actions or the close
                    // control, which also ends the activity.
                    setCancelable(false);
                } catch (JSONException e) {
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                break;

            // Same split header as the second-time case, with the unknown-status body. Only
            // button2, which opens the ticket list, stays visible.
            case MESSAGE_UNSUCCESSFUL_RESERVE_UNKNOWN_STATUS:
                // basket status is unknown

                // JSON reserve result needs some information
                JSONObject unknownStatus;
                try {
                    // create result object
                    unknownStatus = new JSONObject(content);

                    // we assume to surely payment was done successful
                    headerIconRight.setText(R.string.done);
                    headerIconRight.setTextColor(Color.parseColor("#ffc055"));
                    headerTextRight.setText(R.string.reserve_dialog_successful_payment);
                    headerIconLeft.setText(R.string.clear);
                    headerTextLeft.setText(R.string.reserve_dialog_unsuccessful_reserve);
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                    bodyText1.setText(R.string.reserve_confirm_unknown_status);
                    button3.setVisibility(View.GONE);


                    button1.setVisibility(View.GONE);
                    button2.setText(R.string.reserve_dialog_ticket);
                    setRefundOnClick(button1);


                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), MyTicketBase.class);
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (getActivity() != null)
                                getActivity().finish();

                        }
                    });


                    setFinishOnClick(btnClose);

                    setCancelable(false);
                } catch (JSONException e) {
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                break;

            // Split header with the credit-return body; button1 starts the refund path and button2
            // opens the ticket list.
            case MESSAGE_UNSUCCESSFUL_RESERVE_OTHER_REASON:
                // JSON reserve result needs some information
                JSONObject reserveInfo2;
                try {
                    // create result object
                    reserveInfo2 = new JSONObject(content);
                    // we assume to surely payment was done successful

                    headerIconRight.setText(R.string.done);
                    headerIconRight.setTextColor(Color.parseColor("#ffc055"));
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                    headerTextRight.setText(R.string.reserve_dialog_successful_payment);
                    headerIconLeft.setText(R.string.clear);
                    headerTextLeft.setText(R.string.reserve_dialog_unsuccessful_reserve);
                    bodyText1.setText(R.string.reserve_confirm_return_false_credit);
                    button3.setVisibility(View.GONE);


                    button1.setText(R.string.reserve_dialog_refund);
                    button2.setText(R.string.reserve_dialog_ticket);
                    setRefundOnClick(button1);


                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), MyTicketBase.class);
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (getActivity() != null)
                                getActivity().finish();
                        }
                    });

                    setFinishOnClick(btnClose);

                    setCancelable(false);
                } catch (JSONException e) {
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }


                break;

            // Split header reporting no remaining capacity. button1 ends the activity so the user
            // can reserve another trip, and button2 starts the refund path.
            case MESSAGE_UNSUCCESSFUL_RESERVE_FINISHED_CAPACITY:
                // JSON reserve result needs some information
                JSONObject reserveFinishedCapacity;
                try {
                    // create result object
                    reserveFinishedCapacity = new JSONObject(content);

                    // we assume to surely payment was done successful
                    headerIconRight.setText(R.string.done);
                    // Only the color calls are guarded here; the texts below are set whether or
                    // not they succeed.
                    try {
                        headerIconRight.setTextColor(Color.parseColor("#ffc055"));
                        backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                    } catch (Exception e) {
                        Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                        e.printStackTrace();
                    }
                    headerTextRight.setText(R.string.reserve_dialog_successful_payment);
                    headerIconLeft.setText(R.string.clear);
                    headerTextLeft.setText(R.string.reserve_dialog_unsuccessful_reserve);
                    bodyText1.setText(R.string.reserve_dialog_nocapacity_train);
                    button1.setText(R.string.reserve_dialog_reserve_another);
                    button2.setText(R.string.reserve_dialog_refund);
                    setRefundOnClick(button2);
                    button3.setVisibility(View.GONE);

                    setFinishOnClick(button1);
                    setFinishOnClick(btnClose);

                    setCancelable(false);
                } catch (JSONException e) {
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }


                break;

            // Failed payment: fixed texts, no actions, not cancelable, and closing ends the
            // activity.
            case MESSAGE_UNSUCCESSFUL_PAYMENT:
                setHeaderVisibility(View.GONE);

                headerIconRight.setText(R.string.clear);
                headerTextRight.setText(R.string.reserve_dialog_unsuccessful_payment);

                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                } catch (Exception e) {
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                bodyText1.setText(R.string.reserve_payment_return_false);
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                button3.setVisibility(View.GONE);

                setFinishOnClick(btnClose);

                setCancelable(false);
                break;

            // content is a status keyword, such as "removed", "closed", "dates" or "wait", that
            // selects the header and body strings. It must be non-null, because a switch on a null
            // String throws NullPointerException.
            case MESSAGE_DISPLAY_INFO:

                setHeaderVisibility(View.GONE);


                headerIconRight.setText(R.string.clear);
                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                } catch (Exception e) {
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                button3.setVisibility(View.GONE);

                // Java matches the labeled cases first whatever their order, so the leading
                // default applies only to keywords not listed below. Every branch except "wait"
                // and "lowcap" ends the activity on close and blocks cancel; those two only
                // dismiss and leave the dialog cancelable.
                switch (content) {
                    default:
                        headerTextRight.setText(R.string.reserve_dialog_cannot_reserve);
                        bodyText1.setText(R.string.reserve_info_displayinfo_defualt);
                        setFinishOnClick(btnClose);

                        setCancelable(false);

                        break;

                    case "":
                        headerTextRight.setText(R.string.reserve_dialog_cannot_reserve);
                        bodyText1.setText(R.string.reserve_info_displayinfo_defualt);

                        setFinishOnClick(btnClose);

                        setCancelable(false);

                        break;
                    case "removed":
                        headerTextRight.setText(R.string.reserve_dialog_capacity_completion);
                        bodyText1.setText(R.string.reserve_info_displayinfo_removed);

                        setFinishOnClick(btnClose);

                        setCancelable(false);

                        break;
                    // "close" and "closed" show the same capacity-completion header and closed
                    // body.
                    case "close":
                        headerTextRight.setText(R.string.reserve_dialog_capacity_completion);
                        bodyText1.setText(R.string.reserve_info_displayinfo_closed);

                        setFinishOnClick(btnClose);

                        setCancelable(false);

                        break;
                    case "tour":
                        headerTextRight.setText(R.string.reserve_dialog_cannot_reserve);
                        bodyText1.setText(R.string.reserve_info_displayinfo_tour);

                        setFinishOnClick(btnClose);

                        setCancelable(false);

                        break;

                    case "disabled":
                        headerTextRight.setText(R.string.reserve_dialog_cannot_reserve);
                        bodyText1.setText(R.string.reserve_info_displayinfo_disabled);

                        setFinishOnClick(btnClose);

                        setCancelable(false);

                        break;

                    case "phone":
                        headerTextRight.setText(R.string.reserve_dialog_cannot_reserve);
                        bodyText1.setText(R.string.reserve_info_displayinfo_phone);

                        setFinishOnClick(btnClose);

                        setCancelable(false);

                        break;
                    // An expired reservation window gets its own time-out title and description
                    // instead of the generic cannot-reserve header.
                    case "dates":
                        headerTextRight.setText(R.string.reserve_time_out_title);
                        bodyText1.setText(R.string.reserve_time_out_description);

                        setFinishOnClick(btnClose);

                        setCancelable(false);

                        break;
                    case "canceled":
                        headerTextRight.setText(R.string.reserve_dialog_cancel);
                        bodyText1.setText(R.string.reserve_info_displayinfo_cancel);

                        setFinishOnClick(btnClose);

                        setCancelable(false);

                        break;
                    case "closed":
                        headerTextRight.setText(R.string.reserve_dialog_capacity_completion);
                        bodyText1.setText(R.string.reserve_info_displayinfo_closed);

                        setFinishOnClick(btnClose);

                        setCancelable(false);

                        break;
                    // Waiting is temporary, so the dialog only dismisses and the user stays on the
                    // reservation screen.
                    case "wait":
                        headerTextRight.setText(R.string.reserve_dialog_cannot_reserve);
                        bodyText1.setText(R.string.reserve_info_displayinfo_wait);
                        setDismissOnClick(btnClose);
                        break;
                    // The same low-capacity string fills both the header and the body.
                    case "lowcap":
                        headerTextRight.setText(R.string.reserve_dialog_lowcap);
                        bodyText1.setText(R.string.reserve_dialog_lowcap);
                        setDismissOnClick(btnClose);
                        break;

                    // "lowCredit" and "price_zero" show the same texts as the default branch.
                    case "lowCredit":
                        headerTextRight.setText(R.string.reserve_dialog_cannot_reserve);
                        bodyText1.setText(R.string.reserve_info_displayinfo_defualt);

                        setFinishOnClick(btnClose);

                        setCancelable(false);

                        break;
                    case "price_zero":
                        headerTextRight.setText(R.string.reserve_dialog_cannot_reserve);
                        bodyText1.setText(R.string.reserve_info_displayinfo_defualt);

                        setFinishOnClick(btnClose);

                        setCancelable(false);

                        break;

                }

                // Reapplies the clear icon and red background after the keyword switch, matching
                // what this case set before it.
                headerIconRight.setText(R.string.clear);
                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                } catch (Exception e) {
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }


                break;

            // Dark neutral help dialog. requestHelpInfo fills the body once its reply arrives, and
            // closing only dismisses.
            case MESSAGE_GUIDE:

                setHeaderVisibility(View.GONE);


                headerIconRight.setText(R.string.exclamation_mark);
                try {
                    headerIconRight.setTextColor(Color.parseColor("#2F3A4C"));
                    backgroundLayout.setBackgroundColor(Color.parseColor("#2F3A4C"));
                } catch (Exception e) {
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                headerTextRight.setText(R.string.help);

                requestHelpInfo();


                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                button3.setVisibility(View.GONE);

                setDismissOnClick(btnClose);

                break;

            // Shown by showBasketMessage for a "done" reply, in green with no actions.
            case MESSAGE_BASKET_DONE:

                Log.i("R_TrainDialogTag", " -----> case MESSAGE_BASKET_DONE");
                setHeaderVisibility(View.GONE);

                headerIconRight.setText(R.string.done);
                headerTextRight.setText(R.string.basket_active_ok_title);

                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#2ecc71"));
                    headerIconRight.setTextColor(Color.parseColor("#2ecc71"));
                } catch (Exception e) {
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                bodyText1.setText(R.string.basket_done);
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                button3.setVisibility(View.GONE);


                setDismissOnClick(btnClose);
                break;

            // Shown for an unrecognized basketActive reply or for a network error while checking
            // the basket.
            case MESSAGE_BASKET_SERVER_ERROR:

                Log.i("R_TrainDialogTag", " -----> case MESSAGE_BASKET_SERVER_ERROR");
                setHeaderVisibility(View.GONE);

                headerIconRight.setText(R.string.clear);
                headerTextRight.setText(R.string.basket_active_error_title);

                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                } catch (Exception e) {
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                bodyText1.setText(R.string.basket_active_server_error_message);
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                button3.setVisibility(View.GONE);


                setDismissOnClick(btnClose);
                break;


            // Shown for an "otherActive" reply, in the dark neutral warning style.
            case MESSAGE_BASKET_OTHER_ACTIVE:

                Log.i("R_TrainDialogTag", " -----> case MESSAGE_BASKET_OTHER_ACTIVE");
                setHeaderVisibility(View.GONE);

                headerIconRight.setText(R.string.exclamation_mark);

                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#2F3A4C"));
                    headerIconRight.setTextColor(Color.parseColor("#2F3A4C"));
                } catch (Exception e) {
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                headerTextRight.setText(R.string.basket_active_error_title);
                bodyText1.setText(R.string.basket_other_active);
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                button3.setVisibility(View.GONE);


                setDismissOnClick(btnClose);
                break;

            // content is the body text. Payment is offered only when content equals the
            // basket_nocharge string, which is what showBasketMessage passes for a "noCharge"
            // reply; otherwise every button is hidden.
            case MESSAGE_BASKET_NO_CHARGE:

                Log.i("R_TrainDialogTag", " -----> case MESSAGE_BASKET_NO_CHARGE");
                setHeaderVisibility(View.GONE);

                headerIconRight.setText(R.string.clear);
                headerTextRight.setText(R.string.basket_active_error_title);

                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                    headerIconRight.setTextColor(Color.parseColor("#e74c3c"));
                } catch (Exception e) {
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                bodyText1.setText(content);
                button1.setVisibility(View.GONE);
                button3.setVisibility(View.GONE);
                if (content.contentEquals(getActivity().getString(R.string.basket_nocharge))) {
                    text2Layout.setVisibility(View.VISIBLE);
                    button2.setText(R.string.xml_charge_pay);
                    bodyText2.setText(R.string.basket_nocharge_txt2);
                    // Pays the price in detail minus the stored credit through the bank activity,
                    // then waits for its result in onActivityResult.
                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // read the stored credit
                            HashMap<String, String> info = new UserCreditManager(getActivity()).getCreditInfo();
                            // credit stays zero when none is stored
                            int credit = 0;

                            // A missing or empty credit entry leaves credit at 0. A non-empty
                            // entry must be a decimal integer for Integer.valueOf.
                            if (info.get("credit") != null && !info.get("credit").isEmpty()) {
                                credit = Integer.valueOf(info.get("credit"));
                            }
                            // detail must hold the price as a decimal integer string for parseInt.
                            // Example: detail "2000" and stored credit "500" give payPrice 1500,
                            // which is sent as the string "15000" because a "0" is appended.
                            int priceInt = Integer.parseInt(detail);
                            // set pay price by minus credit from payable price
                            int payPrice = priceInt - credit;

                            // go to bank_page
                            Log.i("R_TrainDialogTag", "payPrice -----> " + payPrice + "0");

                            try {
                                Intent bankStart = new Intent(getActivity(), BankActivity.class);
                                // initialize bank payment type
                                bankStart.putExtra("bank_payment_type", 1);
                                // The extra is a String, not a number: the digits of payPrice
                                // followed by a literal "0".
                                bankStart.putExtra("price", payPrice + "0");

                                try {
                                    // Started from the fragment with request code 100, so the
                                    // result comes back to this fragment's onActivityResult, which
                                    // checks only the result code.
                                    startActivityForResult(bankStart, 100);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    // Any other no-charge text leaves the dialog with no action buttons at all.
                    button2.setVisibility(View.GONE);
                }

                setDismissOnClick(btnClose);
                break;

            // content carries the disposable text that showBasketMessage passes for a "used"
            // reply.
            case MESSAGE_BASKET_USED:

                Log.i("R_TrainDialogTag", " -----> case MESSAGE_BASKET_USED");
                setHeaderVisibility(View.GONE);

                headerIconRight.setText(R.string.exclamation_mark);

                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#2F3A4C"));
                    headerIconRight.setTextColor(Color.parseColor("#2F3A4C"));
                } catch (Exception e) {
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                headerTextRight.setText(R.string.basket_active_error_title);
                bodyText1.setText(content);
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                button3.setVisibility(View.GONE);


                setDismissOnClick(btnClose);
                break;

            // A type without its own case gets the connection-error presentation, and closing ends
            // the activity.
            default:

                setHeaderVisibility(View.GONE);

                headerIconRight.setText(R.string.clear);
                headerTextRight.setText(R.string.connection_error);

                try {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
                } catch (Exception e) {
                    Log.i("R_TrainDialogTag", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
                bodyText1.setText(R.string.reserve_dialog_server_error);
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                button3.setVisibility(View.GONE);

                setFinishOnClick(btnClose);

                setCancelable(false);

                break;
        }


        // The view is returned with every listener bound. The low-capacity and guide cases keep
        // changing it after this, when their network replies arrive.
        return rootView;
    }

}

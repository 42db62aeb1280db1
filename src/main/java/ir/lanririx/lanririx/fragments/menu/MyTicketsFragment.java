/*
 * Lists the member's reservations. onCreateView requests reserveList, and TicketsResponseListener
 * with TicketsResponseRunnable rebuilds tickets and selections, then sets a TicketAdapter whose
 * button clicks come back to createItemClickListener. A row click toggles its expanded state and
 * fetches passenger details through RequestHelper; the show button opens the ticket URL; the
 * cancel button asks reserve_getfine for the fine once per row; the support area opens a support
 * dialog. tickets, selections and adapter are package-visible because the response runnable
 * replaces them, and every click handler indexes tickets and selections by adapter position.
 */
package ir.lanririx.lanririx.fragments.menu;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.adapter.TicketAdapter;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;
import ir.lanririx.lanririx.customviews.widgets.WrapContentLinearLayoutManager;
import ir.lanririx.lanririx.dialogs.ReserveAirplaneDialog;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.helper.RequestHelper;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.status.MessageType;
import ir.lanririx.lanririx.model.OrderInfo;
import ir.lanririx.lanririx.decoration.ScreenSpacingDecoration;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTicketsFragment extends Fragment {

    private TextView errorText;
    /**
     * Hidden when reserveList answers, whether it succeeded or failed.
     */
    ProgressBarCircular progressBar;
    /**
     * Replaced as a whole by each reserveList response. The click handlers read orders from it by
     * adapter position.
     */
    List<OrderInfo> tickets;

    /**
     * One flag per response element, all false at first. A true flag stops further fine requests
     * for that position until the list is rebuilt.
     */
    List<Boolean> selections;
    TicketAdapter adapter;


    /**
     * Builds the listener the adapter calls for clicks inside a row. It dispatches on the clicked
     * view id and ignores positions at or past the end of tickets.
     */
    final TicketAdapter.OnItemButtonClickListener createItemClickListener() {
        return new TicketAdapter.OnItemButtonClickListener() {

            @Override
            public void onItemButtonClick(View view, int position) {
                // Stale positions are skipped, for example a click delivered after a new response
                // shortened the list.
                if (position < tickets.size()) {
                    try {
                        final OrderInfo order = tickets.get(position);

                        // The view id selects the action; ids not listed here do nothing.
                        switch (view.getId()) {
                            case R.id.my_ticket_item_parent_layout:

                                // The count field is an expanded or collapsed toggle here: a value
                                // of 1 collapses the row, anything else expands it.
                                if (order.getCount() == 1) {
                                    order.setCount(0);
                                } else {
                                    // Passenger details are fetched only while none are loaded.
                                    if (order.getRawResponse() == null) {
                                        // The callback captures this order and position, so a
                                        // reply that arrives later still updates the same object.
                                        RequestHelper.getReserveList(order.getOrderStatus(), order.getCustomerName(), getActivity(), createDelayCallback(position));
                                    }

                                    order.setCount(1);
                                }
                                // Redraws the row for both the collapse and the expand case.
                                adapter.notifyItemChanged(position);
                                break;
                            case R.id.my_ticket_item_btn_show:

                                Intent intent = null;
                                // The ticket URL is opened; an empty value shows a "reference not
                                // exist" toast instead.
                                if (!tickets.get(position).getCurrency().equals("")) {
                                    // The value parsed here comes from "ticket_url" through
                                    // setCurrency; a failed start is only printed.
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tickets.get(position).getCurrency()));
                                    try {
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), getActivity().getString(R.string.reference_not_exist), Toast.LENGTH_LONG).show();
                                }
                                break;
                            case R.id.my_ticket_item_btn_cancel:
                                // The flag is set before the request, so repeated taps on the same
                                // row send only one fine request.
                                if (!selections.get(position)) {
                                    selections.set(position, true);
                                    requestFine(position);
                                }
                                break;
                            case R.id.layout_delay_or_airline_cancelation:
                                // The title joins the support title string and the reference
                                // stored through setTotalPrice, with a space between them.
                                NewSupportDialog.newInstance(String.format("%s %s", getActivity().getString(R.string.delay_or_cancel_support_title), order.getTotalPrice())).show(getActivity().getSupportFragmentManager(), "support_dialog");
                                break;
                        }
                    } catch (Resources.NotFoundException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Always false here, so dates and times are split onto two lines and the item decoration value
     * is 8.
     */
    public boolean isTwoColumnLayout() {
        return false;
    }


    public static MyTicketsFragment newInstance() {
        MyTicketsFragment fragment = new MyTicketsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays 0.0 on API 21 and above. Below that, it is derived from the card's max elevation
        // and radius.
        double cardCornerMargin = 0.0;
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_my_reservations_flight_train, container, false);
        // Hidden by the response runnable or by the error runnable.
        progressBar = v.findViewById(R.id.my_ticket_progressBar);

        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        if (getActivity() != null) {
            CardView cardView = new CardView(getActivity());
            cardView.setRadius(2);
            float radius = cardView.getRadius();
            if (Build.VERSION.SDK_INT < 21) {
                try {
                    cardCornerMargin = (1.5 * cardView.getMaxCardElevation()) + ((1 - Math.cos(45)) * radius);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        RecyclerView rv = v.findViewById(R.id.fragment_my_ticket_recycler);

        try {
            rv.setLayoutManager(linearLayoutManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // isTwoColumnLayout() is false, so the else branch adds the decoration with 8.
        if (isTwoColumnLayout()) {
            try {
                rv.addItemDecoration(new ScreenSpacingDecoration(2, getActivity(), cardCornerMargin));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                rv.addItemDecoration(new ScreenSpacingDecoration(8, getActivity(), cardCornerMargin));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final RecyclerView finalRv = rv;

        // Shown with a fixed message only when reserveList fails.
        errorText = v.findViewById(R.id.my_ticket_error_text);

        // This URL also calls getActivity() and getContext() directly, so the fragment must be
        // attached while the view is created.
        String url = new Uri.Builder()
                .scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("reserveList")
                .appendQueryParameter("member_id", AppUtils.getUserId(getContext()))
                .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                .appendQueryParameter("token", AppUtils.getDeviceToken(getContext()))
                .build().toString();
        // the query carries the token, so it stays out of the log
        Log.i("MyTickets", "reserveList URL -----> " + url.split("\\?")[0]);

        // A main-looper handler shared by the response listener and the error listener, so their
        // view updates run on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        // The request is held only locally. Its success path checks that an activity exists, and
        // its error path checks isAdded() before touching views.
        final com.android.volley.toolbox.JsonArrayRequest request = new com.android.volley.toolbox.JsonArrayRequest(
                url,
                new TicketsResponseListener(this, mainHandler, finalRv),
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        final VolleyError e = error;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                progressBar.setVisibility(View.GONE);
                                // The error text is the only feedback for a failed list request.
                                errorText.setVisibility(View.VISIBLE);
                                errorText.setText(R.string.my_ticket_error);
                            }
                        });
                    }
                }
        );

        // A 15000 ms timeout with one retry and a backoff multiplier of 0, the same as the basket
        // screen.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(15000, 1, 0));

        // add the request object to the queue to be executed
        AppController.getInstance().addRequestWithTag(request, "mytickets");


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Asks the server for the cancellation fine of one reservation and shows the result in a
     * ReserveAirplaneDialog. The reservation id is read from the customerName field, which is
     * filled from "id".
     */
    private void requestFine(int position) {
        AppUtils.logFirebaseEvent(getContext(), "reserve_getfine", "click", "clicked");
        // Captured as final so the response runnable can pass the same id to the dialog.
        final String reserve_id = tickets.get(position).getCustomerName();
        // The fine URL carries reserve_id, reseller_id and the device token; unlike the list URL,
        // it has no member_id.
        String url = new Uri.Builder()
                .scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("reserve_getfine")
                .appendQueryParameter("reserve_id", reserve_id)
                .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                .appendQueryParameter("token", AppUtils.getDeviceToken(getContext()))
                .build().toString();

        // the query carries the token, so it stays out of the log
        Log.i("MyTickets", "reserve_getfine URL -----> " + url.split("\\?")[0]);


        final Handler mainHandler = new Handler(Looper.getMainLooper());

        // A GET with no body. The response is a single JSON object holding "state" and "message".
        com.android.volley.Request<JSONObject> request = new com.android.volley.toolbox.JsonObjectRequest(
                com.android.volley.Request.Method.GET,
                url,
                null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        // The response is processed on the main thread and ignored once the
                        // fragment is no longer added.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }

                                Log.i("MyTickets", "reserve_getfine Response -----> " + response.toString());
                                // The raw body goes to the session-expiry check before it is
                                // parsed.
                                AppUtils.handleSessionExpired(getActivity(), response.toString());
                                // Defaults used when parsing fails. The dialog then shows success
                                // false with an empty message, or, if only "message" is missing,
                                // the parsed state with an empty message.
                                boolean success = false;
                                String message = "";
                                try {
                                    success = response.getBoolean("state");
                                    message = response.getString("message");
                                    Log.i("MyTickets", "reserve_getfine state -----> " + success);
                                    Log.i("MyTickets", "reserve_getfine message -----> " + message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The dialog gets the state, the message, the reservation id and
                                // MESSAGE_FINE as its message type.
                                androidx.fragment.app.DialogFragment reserveAirplaneDialog = ReserveAirplaneDialog.newInstanceWithState(success, message, reserve_id, MessageType.MESSAGE_FINE);
                                // Showing a dialog after the state has been saved would make the
                                // FragmentManager throw IllegalStateException, so in that case the
                                // dialog is dropped.
                                if (!isStateSaved()) {
                                    reserveAirplaneDialog.show(getActivity().getSupportFragmentManager(), "reserve_getfine");
                                }

                            }
                        });
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        final VolleyError e = error;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                Log.i("MyTickets", "reserve_getfine onErrorResponse -----> " + String.valueOf(e));
                                // Checked again after the early return above, because the toast
                                // needs a non-null context.
                                if (getContext() != null && isAdded()) {
                                    Toast.makeText(getContext(), "درخواست ارسال نشد.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
        );


        // The fine request has no tag and is not cancelled on teardown. Only the isAdded() checks
        // keep its callbacks away from a detached fragment.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(15000, 1, 0));

        // add the request object to the queue to be executed
        AppController.getInstance().addRequest(request);
    }

    /**
     * Returns the callback for one row's passenger-details request. It reads the order once, so
     * later changes to tickets do not change which object is updated.
     */
    private RequestHelper.ObjectCallback createDelayCallback(int position) {
        final OrderInfo order = tickets.get(position);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final int posi = position;
        return new RequestHelper.ObjectCallback() {
            @Override
            public void onSuccess(final JSONObject response) {
                // The runnable writes to the captured order and notifies the current adapter
                // field.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("MyTickets", "onResponse -----> " + String.valueOf(response));

                        JSONObject pObject = null;
                        try {
                            // A reply without a "passengers" object leaves rawResponse null, so
                            // the next expand click fetches again.
                            pObject = response.getJSONObject("passengers");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (pObject != null) {
                            order.setRawResponse(pObject);
                            // Redraws only when passengers were stored; the paid flag below is set
                            // after this notify.
                            adapter.notifyItemChanged(posi);
                        }

                        // Only a present "need_delay_button" changes the paid flag; otherwise it
                        // keeps the value from the list response.
                        if (response.has("need_delay_button")) {
                            try {
                                order.setPaid(response.getBoolean("need_delay_button"));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(final VolleyError error) {
                // Failures are only logged, and the row stays expanded with no passenger data.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("MyTickets", "onError -----> " + String.valueOf(error));

                    }
                });
            }
        };
    }
}

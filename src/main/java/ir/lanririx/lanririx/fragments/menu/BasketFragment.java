/*
 * Shows the user's basket of trips from the server and lets them activate a trip or redeem a
 * coupon code. onCreateView queues a JSON array request for the basket path, and
 * BasketResponseListener posts a BasketParseRunnable to the main thread, which fills basketItems
 * and attaches a BasketAdapter. A tap on a row goes through ItemClickHandler to
 * requestBasketActive, and the coupon button goes through validateCoupon to activateCoupon. Both
 * POST to the same basketActive path and pass the plain-text reply to showResultDialog, which
 * picks a dialog for it. onResume refreshes the credit text through ApiRequests.getCredit, using
 * the chargeText view bound in onCreateView.
 */
package ir.lanririx.lanririx.fragments.menu;

import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.adapter.BasketAdapter;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;
import ir.lanririx.lanririx.customviews.widgets.WrapContentLinearLayoutManager;
import ir.lanririx.lanririx.decoration.ScreenSpacingDecoration;
import ir.lanririx.lanririx.dialogs.ReserveAirplaneDialog;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.TripInfo;
import ir.lanririx.lanririx.model.status.MessageType;
import ir.lanririx.lanririx.session.SessionManager;
import ir.lanririx.lanririx.session.TokenManager;
import ir.lanririx.lanririx.session.UserCreditManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * basketItems, adapter and progressBar are package-private so BasketParseRunnable and
 * ItemClickHandler, in this package, can read and assign them.
 */
public class BasketFragment extends Fragment {
    /**
     * Stays null until BasketParseRunnable builds it after the basket reply arrives.
     */
    BasketAdapter adapter;
    /**
     * Not looked up in onCreateView; BasketParseRunnable finds it in the root view and hides it
     * once parsing ends.
     */
    ProgressBarCircular progressBar;
    /**
     * The activity's support manager, captured in onCreateView and used to show every result and
     * error dialog from the activation and coupon requests.
     */
    private FragmentManager fragmentManager;
    /**
     * Created once in onCreate and filled by BasketParseRunnable; positions passed to
     * requestBasketActive index into this list.
     */
    List<TripInfo> basketItems;
    /**
     * Written only by the credit callback created in createChargeCallback.
     */
    private TextView chargeText;
    private EditText couponInput;
    /**
     * Supplies the token appended to all three request URLs; it is only assigned in onCreateView.
     */
    private TokenManager tokenStorage;
    public BasketFragment() {
        // Required empty public constructor
    }

    public static BasketFragment newInstance() {
        return new BasketFragment();
    }

    /**
     * Returns false here, so the credit request in onResume always runs while the fragment is
     * attached.
     */
    public boolean isChargeHidden(){
        return false;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The credit request is skipped when getContext() is null, so chargeText is never updated
        // from a detached fragment.
        if (!isChargeHidden() && getContext()!=null)
            ApiRequests.getCredit(getActivity(), createChargeCallback());
    }
    /**
     * onCreateView runs before onResume in the fragment lifecycle, so chargeText is bound when
     * this callback first writes the credit string, formatted by AppUtils.formatThousandsString.
     */
    private ApiRequests.CreditListener createChargeCallback() {
        return new ApiRequests.CreditListener() {
            @Override
            public void onCredit(String credit) {
                chargeText.setText(AppUtils.formatThousandsString(credit));
            }
        };
    }

    /**
     * Returns an empty string when getActivity() is null, and null when the stored user details
     * have no "id" entry; either goes out as member_id.
     */
    public String getMemberId() {
        String memberId = "";
        if (getActivity() != null) {
            SessionManager sessionManager = new SessionManager(getActivity());
            HashMap<String, String> user = sessionManager.getUserDetails();
            memberId = user.get("id");
        }
        return memberId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BasketParseRunnable appends to this same list and never clears it, so every basket reply
        // adds its trips to whatever the list already holds.
        basketItems = new ArrayList<>();
    }

    /**
     * Requests the list of basket items and sets up the coupon activation button.
     * @param savedInstanceState {@link Bundle} with the previously saved state of the Fragment
     * @see Bundle
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_basket, container, false);
        RecyclerView recyclerView;

        if (getActivity() != null)
            tokenStorage = new TokenManager(getActivity());
        // Runs even when getActivity() is null, which throws here; tokenStorage is only created
        // when getActivity() is not null.
        fragmentManager = getActivity().getSupportFragmentManager();
        Button activeCoupon;

        activeCoupon = view.findViewById(R.id.btn_active_coupon);
        couponInput = view.findViewById(R.id.et_coupon);
        chargeText = view.findViewById(R.id.fragment_basket_charge_text2);
        recyclerView = view.findViewById(R.id.fragment_basket_recycler);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        try {
            // A failure while building the spacing decoration is only printed, so the list still
            // appears, without the spacing.
            recyclerView.addItemDecoration(new ScreenSpacingDecoration(8, getActivity(), 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        activeCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input stops here with no request sent; the code that is sent is trimmed
                // and lower-cased, e.g. " ABC12 " goes out as "abc12".
                if (validateCoupon()) {
                    activateCoupon(couponInput.getText().toString().toLowerCase().trim());
                }
            }
        });
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("basket")
                .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                .appendQueryParameter("token", tokenStorage.getToken())
                .build();
        // The query holds the session token, so only the path is logged
        Log.i("Basket", "basket URL -----> " + uriBuilder.build().getPath());

        // Both the success and error paths post through this main-looper handler, so parsing and
        // view updates run as a later message on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());

        // BasketResponseListener keeps this fragment, the handler, the root view and the recycler
        // so the posted parse step can reach all four when the reply comes.
        Request<JSONArray> request = new JsonArrayRequest(uriBuilder.toString(),
                new BasketResponseListener(this, handler, view, recyclerView), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // isAdded() guards against logging after the fragment is gone.
                        if (isAdded())
                            Log.i("Basket", "onErrorResponse -----> " + error);
                    }
                });
            }
        });
        // 15000 ms initial timeout, Volley's default retry count and a backoff multiplier of 0, so
        // every retry waits the same 15 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0));
        // Added under the tag "basket_request"; requestBasketActive uses "basketActive" and
        // activateCoupon adds its request with no tag.
        AppController.getInstance().addRequestWithTag(request, "basket_request");
        return view;
    }

    /**
     * Called when the user tries to activate a trip from the basket. Updates the stored credit with
     * the trip's charge and shows the result dialog for the server response.
     * @param item_id id of the trip to be activated
     * @param position the position of the trip in the basket
     */
    final void requestBasketActive(final String item_id, final int position) {
        // member_id comes from the stored session, and item_id is the value ItemClickHandler reads
        // from the tapped trip's getOrigin().
        String member_id = getMemberId();
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("basketActive")
                .appendQueryParameter("member_id", member_id)
                .appendQueryParameter("id", item_id)
                .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                .appendQueryParameter("token", tokenStorage.getToken())
                .build();
        // The query holds the session token, so only the path is logged
        Log.i("Basket", "basketActive URL -----> " + uriBuilder.build().getPath());

        // Every parameter travels in the URL query; getParams is not overridden, so the POST sends
        // no form body of its own.
        Request<String> request = new StringRequest(Request.Method.POST, uriBuilder.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment has detached; this check also
                        // covers the later getActivity() calls inside this block.
                        FragmentActivity context = getActivity();
                        if (context != null) {
                            AppUtils.handleSessionExpired(getActivity(), response.toString());
                            Log.i("Basket", "basketActive Response -----> " + response.toString());
                            String charge = null;
                            try {
                                // The value later passed to updateCredit is the trip's
                                // getDepartureDate(); a position past the end of the list leaves
                                // charge null, so no credit update happens.
                                charge = basketItems.get(position).getDepartureDate();
                            } catch (IndexOutOfBoundsException e) {
                                Log.i("Basket", "IndexOutOfBoundsException -----> " + e);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (charge != null && "done".equals(response)) {
                                    UserCreditManager userCreditManager = new UserCreditManager(context);
                                    // The stored credit is updated with the trip's charge only
                                    // when the server answers "done".
                                    userCreditManager.updateCredit(charge);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A stale position falls back to empty trip text.
                            boolean validPosition = position >= 0 && position < basketItems.size();
                            // Only a "noCharge" reply uses the cabin class and origin given here,
                            // as its trip text and name; showResultDialog ignores them for the
                            // other replies.
                            showResultDialog(response.toString(),
                                    getActivity().getString(R.string.basket_nocharge),
                                    validPosition ? basketItems.get(position).getCabinClass() : "",
                                    validPosition ? basketItems.get(position).getOrigin() : "",
                                    getActivity().getString(R.string.basket_disposable));

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Once the fragment is detached the error is dropped, with neither a log line nor
                // a dialog.
                if (isAdded()) {
                    Log.i("Basket", "basketActive ERROR -----> " + error);
                    // isStateSaved() is checked so a dialog is not shown while state cannot be
                    // committed.
                    if (!isStateSaved()) {
                        // Empty texts with the same server-error type as the default case of
                        // showResultDialog, but shown under the tag "dialogServerError" rather
                        // than "dialogBasket".
                        ReserveAirplaneDialog serverErrorDialog = ReserveAirplaneDialog.newInstance("",
                                "",
                                MessageType.MESSAGE_BASKET_SERVER_ERROR);
                        serverErrorDialog.show(fragmentManager, "dialogServerError");
                    }
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0));
        AppController.getInstance().addRequestWithTag(request, "basketActive");
    }

    /**
     * Only checks that the trimmed text is non-empty. On failure it swaps the hint for the
     * empty-coupon message in red (#ff0000) instead of setting a field error, and returns false so
     * onClick sends nothing.
     */
    private boolean validateCoupon() {
        boolean isValid = true;
        String coupon = couponInput.getText().toString().trim();
        if (coupon.isEmpty()) {
            try {
                // Only a missing string resource is caught here.
                couponInput.setHint(getActivity().getString(R.string.basket_coupon_message_empty));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            couponInput.setHintTextColor(Color.parseColor("#ff0000"));
            isValid = false;
        }
        return isValid;
    }

    /**
     * Sends the coupon to the same basketActive path as requestBasketActive, with the code in the
     * id parameter. The reply goes to showResultDialog with the coupon no-charge text, and no
     * credit update is made.
     */
    private void activateCoupon(String code) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("basketActive")
                .appendQueryParameter("member_id", getMemberId())
                .appendQueryParameter("id", code)
                .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                .appendQueryParameter("token", tokenStorage.getToken())
                .build();
        // The query holds the session token, so only the path is logged
        Log.i("Basket", "basketActive (coupon) -----> " + uriBuilder.build().getPath());
        Request<String> request = new StringRequest(Request.Method.POST, uriBuilder.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null) {
                            Log.i("Basket", "basketActive (coupon) -----> " + response);
                            AppUtils.handleSessionExpired(getActivity(), response.toString());
                            // Trip text and name are empty because a coupon has no basket position
                            // to read them from.
                            showResultDialog(response.toString(),
                                    getActivity().getString(R.string.coupon_nocharge),
                                    "",
                                    "",
                                    getActivity().getString(R.string.basket_disposable));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    Log.i("Basket", "COUPON ACTIVE onErrorResponse -----> " + error);
                    // Unlike the trip-activation path, an exception while showing this dialog is
                    // caught and printed.
                    try {
                        if (!isStateSaved()) {
                            ReserveAirplaneDialog serverErrorDialog = ReserveAirplaneDialog.newInstance("",
                                    "",
                                    MessageType.MESSAGE_BASKET_SERVER_ERROR);
                            serverErrorDialog.show(fragmentManager, "dialogServerError");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0));
        AppController.getInstance().addRequest(request);
    }

    /**
     * Maps the exact reply text to a dialog. "done", "otherActive", "noCharge" and "used" each
     * have their own message type, and anything else, including a different case or extra
     * whitespace, falls to the server-error type. A switch on a null String throws
     * NullPointerException.
     */
    private void showResultDialog(String response, String locMessage, String trip_message, String trip_name, String disposable) {
        DialogFragment newFragment;

        switch (response) {
            case "done":
                newFragment = ReserveAirplaneDialog.newInstance("",
                        "",
                        MessageType.MESSAGE_BASKET_DONE);
                break;
            case "otherActive":
                newFragment = ReserveAirplaneDialog.newInstance("",
                        "",
                        MessageType.MESSAGE_BASKET_OTHER_ACTIVE);
                break;
            case "noCharge":
                // The only case that calls newInstanceWithThirdParam, passing locMessage together
                // with the trip text and trip name.
                newFragment = ReserveAirplaneDialog.newInstanceWithThirdParam(locMessage,
                        trip_message,
                        trip_name,
                        MessageType.MESSAGE_BASKET_NO_CHARGE);
                break;
            case "used":
                // The disposable text is the first argument only for a "used" reply.
                newFragment = ReserveAirplaneDialog.newInstance(disposable,
                        "",
                        MessageType.MESSAGE_BASKET_USED);
                break;
            default:
                newFragment = ReserveAirplaneDialog.newInstance("",
                        "",
                        MessageType.MESSAGE_BASKET_SERVER_ERROR);
                break;
        }
        // Skipped when isStateSaved() is true, so a result that arrives at that moment shows no
        // dialog.
        if (!isStateSaved())
            newFragment.show(fragmentManager, "dialogBasket");
    }
}

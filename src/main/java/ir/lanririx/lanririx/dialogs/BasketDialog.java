/*
 * Shows a single-message dialog whose text and button action are picked from two string arguments.
 * The first argument is matched against a fixed chain of state keys in onCreateView, and the
 * second supplies shown text or, for "bank" and "new_conversation", selects the branch itself.
 * Most branches hide the two secondary text views, put the message in one view, and wire the
 * button to close, retry by relaunching an activity, open another screen, or start basket
 * activation. Activation posts to the server, updates credit on a "done" answer, and shows the
 * result through a ReserveAirplaneDialog on the TabActivity host. It then fetches usage data into
 * default shared preferences before dismissing.
 */
package ir.lanririx.lanririx.dialogs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.SplashActivity;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.activities.menu.MyBasketBase;
import ir.lanririx.lanririx.activities.menu.RefundListActivity;
import ir.lanririx.lanririx.activities.support.SupportListActivity;
import ir.lanririx.lanririx.fragments.menu.LoginFragment;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.status.MessageType;
import ir.lanririx.lanririx.session.UserCreditManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasketDialog extends DialogFragment {

    /**
     * state comes from "param1" and is both the key that picks the branch and, in the "bank" and
     * "new_conversation" cases, the text shown; mParam2 comes from "param2" and is either shown
     * text or a mode marker. state must be non-null when the view is built, and so must mParam2
     * once state misses the first nine keys, because contentEquals is called on them directly.
     */
    private String state, mParam2;

    public BasketDialog() {
        // Required empty public constructor
    }

    /**
     * Both values go into the arguments bundle, so they are read back in onCreate and survive the
     * fragment being recreated by the framework.
     */
    public static BasketDialog newInstance(String param1, String param2) {
        BasketDialog fragment = new BasketDialog();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both fields stay null, and onCreateView then fails on its first
        // contentEquals call.
        if (getArguments() != null) {
            this.state = getArguments().getString("param1");
            this.mParam2 = getArguments().getString("param2");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content view is installed,
        // which DialogFragment does after onCreateView returns; getDialog() is null when the
        // fragment is embedded instead of shown as a dialog.
        if (getDialog() != null)
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        final View v = inflater.inflate(R.layout.simple_dialog, container, false);
        TextView text1 = v.findViewById(R.id.dialog_text1);
        TextView text2 = v.findViewById(R.id.dialog_text2);
        TextView basketName = v.findViewById(R.id.dialog_basket_name);
        Button btn = v.findViewById(R.id.dialog_btn);

        Log.i("SimpleDialog", "mParam1 -----> " + state);
        Log.i("SimpleDialog", "mParam2 -----> " + mParam2);
        // Branches are tried in order and the first match wins, so the order is part of the
        // behaviour: for example state "error" with mParam2 "bank" shows the raw text "error"
        // through the bank branch, because the mParam2 check comes before the "error" keys.
        if (state.contentEquals("done")) {
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            // The message is built as prefix string + mParam2 + suffix string; with mParam2 "Gold"
            // the view reads the prefix, then Gold, then the suffix.
            basketName.setText(getActivity().getString(R.string.basket_active_succeed_1));
            basketName.append(mParam2);
            basketName.append(getActivity().getString(R.string.basket_active_succeed_2));

            setupCloseButton(btn);
        } else if (state.contentEquals("done+coupon")) {
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            basketName.setText(getActivity().getString(R.string.coupon_active_succeed));
            setupCloseButton(btn);
        } else if (state.contentEquals("otherActive")) {
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            basketName.setText(R.string.dialog_active_basket_otherActive);
            setupCloseButton(btn);
        } else if (state.contentEquals("otherActive+coupon")) {
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            basketName.setText(R.string.dialog_active_basket_otherActive);
            setupCloseButton(btn);
        } else if (state.contentEquals("noCharge")) {
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            basketName.setText(R.string.dialog_active_basket_nocharge);
            setupCloseButton(btn);
        } else if (state.contentEquals("noCharge+coupon")) {
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            basketName.setText(R.string.dialog_active_basket_coupon_nocharge);
            setupCloseButton(btn);
        } else if (state.contentEquals("used")) {
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            basketName.setText(R.string.basket_gift_message_disposable);
            setupCloseButton(btn);
        } else if (state.contentEquals("used+coupon")) {
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            basketName.setText(R.string.basket_coupon_message_disposable);
            setupCloseButton(btn);
        } else if (state.contentEquals("dates")) {
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            basketName.setText(mParam2);
            setupCloseButton(btn);
        } else if (mParam2.contentEquals("bank")) {
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            basketName.setText(state);
            setupCloseButton(btn);
        } else if (state.contentEquals("xyzw")) {
            this.getDialog().setCanceledOnTouchOutside(false);
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            basketName.setText(mParam2);
            btn.setText(R.string.dialog_download);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String link = state.replace("xyzw", "");

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(link));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        if (getActivity() != null)
                            getActivity().startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (state.contentEquals("error")) {
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            basketName.setText(R.string.basket_active_webservice_error);
            setupCloseButton(btn);
        } else if (state.contentEquals("error+coupon")) {
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            basketName.setText(R.string.coupon_active_webservice_error);
            setupCloseButton(btn);
        } else if (mParam2.contentEquals("new_conversation")) {
            text1.setVisibility(View.GONE);
            basketName.setText(getActivity().getString(R.string.ticket_sent));
            text2.setText(state);
            // The button opens SupportListActivity and finishes the host; the dialog goes away
            // with its finished host, not through dismiss().
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SupportListActivity.class);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (getActivity() != null)
                        getActivity().finish();
                }
            });
        } else if (state.contentEquals(getActivity().getString(R.string.not_activated_basket))) {
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            basketName.setText(R.string.date_adapter_no_basket);
            btn.setText(R.string.package_activation);

            setupBasketButton(btn);
        } else if (state.contentEquals("keycities_no_internet")) {
            // Neither back nor an outside tap can close this dialog; the only way out is the retry
            // button, which restarts from SplashActivity and finishes the host.
            setCancelable(false);
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            basketName.setText(mParam2);
            btn.setText(R.string.retry);

            setupSplashButton(btn);
        } else if (state.contentEquals("keycities_has_internet")) {
            // Same setup as "keycities_no_internet"; the two keys differ only in name.
            setCancelable(false);
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            basketName.setText(mParam2);
            btn.setText(R.string.retry);

            setupSplashButton(btn);
        } else if (state.contentEquals("get_city_error")) {
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            basketName.setText(mParam2);
            btn.setText(R.string.retry);

            setupTabButton(btn);
        }
        else if (state.contentEquals("refund_response_true")) {
            // Both refund keys behave alike: outside taps are ignored, and the button finishes the
            // host and opens RefundListActivity.
            this.getDialog().setCanceledOnTouchOutside(false);
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            basketName.setText(mParam2);
            btn.setText(R.string.close);
            btn.setOnClickListener(createOpenActivityListener(RefundListActivity.class));
        }
        else if (state.contentEquals("refund_response_false")) {
            this.getDialog().setCanceledOnTouchOutside(false);
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            basketName.setText(mParam2);
            btn.setText(R.string.close);
            btn.setOnClickListener(createOpenActivityListener(RefundListActivity.class));
        }else if (state.contentEquals("is_compartment_false")) {
            // These two cases can be closed by an outside tap, and the button only dismisses.
            this.getDialog().setCanceledOnTouchOutside(true);
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            basketName.setText(mParam2);
            btn.setText(R.string.close);
            btn.setOnClickListener(createDismissListener());
        }else if (state.contentEquals("finished_coupe_capacity")){

            this.getDialog().setCanceledOnTouchOutside(true);
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            basketName.setText(mParam2);
            btn.setText(R.string.close);
            btn.setOnClickListener(createDismissListener());
        }
        else {
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            basketName.setText(R.string.error);
            setupCloseButton(btn);
        }


        return v;
    }

    /**
     * The activity is captured now, while the fragment is attached, because this dialog is
     * dismissed right after the login dialog is shown and getActivity() would then be null when
     * login completes; on success the class handed to onLoginSuccess is started from that captured
     * activity.
     */
    private LoginFragment.LoginCallback createLoginCallback() {
        final FragmentActivity activity = getActivity();
        return new LoginFragment.LoginCallback() {
            @Override
            public void onLoginSuccess(Class c) {

                if (activity == null)
                    return;
                final Intent backIntent = new Intent(activity, c);
                activity.startActivity(backIntent);
            }
        };
    }

    /**
     * A logged-in user goes straight to MyBasketBase; otherwise a login dialog is shown with
     * MyBasketBase as target and the callback above. The dialog is dismissed in both cases.
     */
    private void setupBasketButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isLoggedIn(getContext())) {
                    Intent intent = new Intent(getActivity(), MyBasketBase.class);
                    startActivity(intent);
                } else {
                    if (getActivity() != null)
                        AppUtils.showFragmentDialog(getActivity().getSupportFragmentManager(),MyBasketBase.class, createLoginCallback());
                }
                // isStateSaved() guards dismissal, so dismiss() is skipped when the isStateSaved()
                // check holds; the same guard appears before every dismiss() and commit here.
                if (!isStateSaved())
                    dismiss();
            }
        });
    }

    /**
     * Restarts the flow by opening SplashActivity, finishing the current host, then closing this
     * dialog if its state allows.
     */
    private void setupSplashButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SplashActivity.class);
                startActivity(intent);

                if (getActivity() != null)
                    getActivity().finish();
                if (!isStateSaved())
                    dismiss();
            }
        });
    }

    /**
     * Same pattern as setupSplashButton, but reopens TabActivity.
     */
    private void setupTabButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TabActivity.class);
                startActivity(intent);

                if (getActivity() != null)
                    getActivity().finish();
                if (!isStateSaved())
                    dismiss();
            }
        });
    }

    /**
     * A tap normally just dismisses; only when state equals the not_activated_basket text does it
     * start activateBasket, and the dialog then stays open until the usages request succeeds and
     * dismisses it.
     */
    private void setupCloseButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!state.contentEquals(getActivity().getString(R.string.not_activated_basket))) {
                    if (!isStateSaved())
                        dismiss();
                } else
                    activateBasket();
            }
        });
    }
    /**
     * finish() only schedules the host to close, so getActivity() is still usable for building and
     * starting the intent right after it.
     */
    private View.OnClickListener createOpenActivityListener(Class activityClass) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts while the fragment is attached; otherwise getActivity() would have no
                // activity to finish or start from.
                if (isAdded()) {
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), activityClass);
                    startActivity(intent);
                }

            }
        };
    }

    private View.OnClickListener createDismissListener(){
     return new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             if (!isStateSaved())
                 dismiss();

         }
     };
    }


    /**
     * Posts the activation request with member id, a constant id, reseller id and device token as
     * query parameters. On success it runs session-expiry handling, the credit update, the result
     * dialog and then requestUsages, in that order, and skips all of it if the fragment has no
     * activity. The retry policy gives a 15-second timeout, one retry and a zero backoff
     * multiplier, so the timeout does not grow on retry.
     */
    private void activateBasket() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("basketActive")
                .appendQueryParameter("member_id", AppUtils.getUserId(getContext()))
                .appendQueryParameter("id", "12")
                .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                .appendQueryParameter("token", AppUtils.getDeviceToken(getContext()));

        String URL = builder.build().toString();
        Log.i("SimpleDialog", "basketActive URL -----> " + URL);
        Request<String> req = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                if (getActivity() != null) {
                    AppUtils.handleSessionExpired(getActivity(), response);
                    Log.i("SimpleDialog", "basketActive Response -----> " + response);
                    try {
                        UserCreditManager userCreditManager = new UserCreditManager(getActivity());
                        // The constant "30" is added only when the server answers "done"; a
                        // failure here is logged and the result dialog is still shown.
                        if ("done".equals(response))
                            userCreditManager.updateCredit("30");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showBasketResult(response);
                    requestUsages();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The server-error dialog is shown through the host's fragment manager, which
                // requires the host to be a TabActivity or the cast throws.
                if (isAdded()) {
                    Log.i("SimpleDialog", "basketActive ERROR -----> " + error);
                    if (getContext() != null)
                        if (isAdded())
                            if (!isStateSaved()) {
                                FragmentManager fm = ((TabActivity)getContext()).getSupportFragmentManager();
                                ReserveAirplaneDialog.newInstance("", "", MessageType.MESSAGE_BASKET_SERVER_ERROR).show(fm, "dialogServerError");
                            }
                }
            }
        });

        req.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 0));
        AppController.getInstance().addRequestWithTag(req, "basketActive");
    }

    /**
     * Fetches the member's usage list as a JSON array and keeps only its first element, storing
     * "status" as basket_status and "usable" as usable_links in default shared preferences. Parse
     * failures are logged and leave the stored values unchanged, but the dialog is still
     * dismissed; a network error is only logged, so the dialog then stays open.
     */
    private void requestUsages() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("usages")
                .appendQueryParameter("member_id", AppUtils.getUserId(getContext()))
                .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                .appendQueryParameter("token", AppUtils.getDeviceToken(getContext()));

        final String URL = builder.build().toString();
        Log.i("SimpleDialog", "usages URL -----> " + URL);
        Request<JSONArray> req = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(final JSONArray response) {
                if (getActivity() != null) {
                    Log.i("SimpleDialog", "usages Response -----> " + response.toString());
                    AppUtils.handleSessionExpired(getActivity(), response.toString());
                    try {
                        // Example: a response [{"status":"active","usable":3}] stores "active" and
                        // 3; any later elements are ignored.
                        JSONObject obj = new JSONObject(response.get(0).toString());
                        String status = obj.getString("status");
                        int usable = obj.getInt("usable");
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                        editor.putString("basket_status", status);
                        editor.putInt("usable_links", usable);
                        editor.apply();
                    } catch (IndexOutOfBoundsException e) {
                        Log.i("SimpleDialog", "IndexOutOfBoundsException -----> " + e);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!isStateSaved())
                        dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded())
                    Log.i("SimpleDialog", "onErrorResponse -----> " + error);
            }
        });

        req.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 0));
        AppController.getInstance().addRequest(req);
    }

    /**
     * Any body other than exactly "done" is reported as a server error; for example "noCharge"
     * shows MESSAGE_BASKET_SERVER_ERROR. The host context must be a TabActivity for the cast to
     * succeed.
     */
    private void showBasketResult(String body) {
        if (BasketDialog.this.getContext() != null) {
            FragmentManager fm = ((TabActivity) BasketDialog.this.getContext()).getSupportFragmentManager();
            DialogFragment dialog;
            dialog = body.equals("done") ? ReserveAirplaneDialog.newInstance("", "", MessageType.MESSAGE_BASKET_DONE)
                    : ReserveAirplaneDialog.newInstance("", "", MessageType.MESSAGE_BASKET_SERVER_ERROR);

            if (!isStateSaved())
                dialog.show(fm, "dialogBasket");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Adds the dialog itself and commits only while the state is not saved
    @Override
    public void show(FragmentManager fm, String tag) {
        // An IllegalStateException from the transaction is logged here instead of reaching the
        // caller, so showing the dialog from a stopping host does not crash.
        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, tag);
            if (!isStateSaved())
                ft.commitAllowingStateLoss();
            Log.i("SimpleDialog", "FragmentTransaction -----> Commit");
        } catch (IllegalStateException e) {
            Log.i("SimpleDialog", " - IllegalStateException -----> " + e);
        }
    }
}

/*
 * Shows the member's usages list. When the view is created, it builds a usages URL from the
 * session member id and the stored token, then sends a JSON array request through the app's Volley
 * queue. The reply goes to MyBasketResponseListener, whose BasketResponseRunnable fills items and
 * sets the adapter; the progress bar, items and adapter fields are package-visible so that
 * runnable can write them. onStop cancels the pending request, and onResume sends a copy when the
 * cancelled one never got a response. A guide overlay shown at most weekly and a button that opens
 * BasketBase complete the screen.
 */
package ir.lanririx.lanririx.fragments.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.menu.BasketBase;
import ir.lanririx.lanririx.adapter.MyBasketAdapter;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;
import ir.lanririx.lanririx.customviews.widgets.WrapContentLinearLayoutManager;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.PriceDetail;
import ir.lanririx.lanririx.session.SessionManager;
import ir.lanririx.lanririx.session.TokenManager;
import ir.lanririx.lanririx.decoration.ScreenSpacingDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyBasketFragment extends Fragment {

    /**
     * Hidden by BasketResponseRunnable on success and by the error listener on failure.
     */
    ProgressBarCircular progressBar;
    /**
     * Created fresh in each onCreateView. The response runnable appends to it and passes it to the
     * adapter.
     */
    List<PriceDetail> items;

    private ConstraintLayout guideLayout;
    MyBasketAdapter adapter;

    /**
     * Kept as a field so that onStop can cancel the request if the fragment goes away before the
     * response arrives.
     */
    com.android.volley.toolbox.JsonArrayRequest request = null;

    /**
     * Kept so onResume can build a replacement request with the same callbacks after onStop
     * cancelled the first one.
     */
    private MyBasketResponseListener responseListener = null;

    private com.android.volley.Response.ErrorListener errorListener = null;

    /**
     * Always false here, so the one-column decoration value of 8 is used.
     */
    public boolean isTwoColumnLayout() {
        return false;
    }


    public static MyBasketFragment newInstance() {
        MyBasketFragment fragment = new MyBasketFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private View.OnClickListener createGuideDismissListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guideLayout.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Shows the guide overlay on the first run, when no time was stored, or when more than
     * 604800000 ms have passed since it was last shown; 7 days × 86400000 ms per day gives
     * 604800000. For example, a time stored 8 days ago gives a difference of 691200000, which is
     * larger, so the guide shows again.
     */
    private void showGuideIfNeeded() {
        if (getContext() == null) return;

        SharedPreferences prefs = getContext().getSharedPreferences(
                "intro_state", Context.MODE_PRIVATE
        );

        long lastStoredTime = prefs.getLong("active_package_last_time", 0);
        long currentTime = System.currentTimeMillis();
        int runCount = prefs.getInt("active_package_run_count", 0);

        // show again after one week
        boolean shouldShow =
                (runCount < 1)
                        || (lastStoredTime == 0L)
                        || (currentTime - lastStoredTime > 604800000L);

        if (shouldShow && getActivity() != null) {
            guideLayout.setVisibility(View.VISIBLE);
            guideLayout.setOnClickListener(createGuideDismissListener());

            // The new time and count are saved only when the guide is shown, so the week is
            // counted from the last showing.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("active_package_last_time", System.currentTimeMillis());
            editor.putInt("active_package_run_count", runCount + 1);
            editor.apply();
        }
    }
    /**
     * Returns an empty string when the fragment is detached. When attached, it returns whatever
     * the session map holds under "id", which is null if that key is absent.
     */
    public String getMemberId() {
        String member_id = "";
        if (getActivity() != null) {
            SessionManager session = new SessionManager(getActivity());
            HashMap<String, String> user = session.getUserDetails();
            member_id = user.get("id");
        }
        return member_id;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        double cardCornerMargin = 0.0;
        // Inflate the layout for this fragment
        View v;
        v = inflater.inflate(R.layout.fragment_my_basket, container, false);
        guideLayout = v.findViewById(R.id.layout_guide);

        progressBar = v.findViewById(R.id.my_basket_progressBar);
        showGuideIfNeeded();

        // The corner margin stays 0.0 unless the API level is below 21. There it is derived from
        // the card's max elevation and its radius of 2, then passed to the item decoration below.
        if (getActivity() != null) {
            CardView cardView = new CardView(getActivity());
            try {
                cardView.setRadius(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            float radius = cardView.getRadius();
            if (Build.VERSION.SDK_INT < 21) {
                try {
                    cardCornerMargin = (1.5 * cardView.getMaxCardElevation()) + ((1 - Math.cos(45)) * radius);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        items = new ArrayList<>();

        // The listener later receives this same RecyclerView and sets the adapter on it once the
        // response is parsed.
        RecyclerView rv = v.findViewById(R.id.fragment_my_basket_recycler);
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
        try {
            finalRv.setLayoutManager(
                    new WrapContentLinearLayoutManager(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        TokenManager tokenManager = new TokenManager(getActivity());

        // This URL is built with getActivity() without a null check, so this part expects the
        // fragment to be attached while the view is created.
        String url = new Uri.Builder()
                .scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("usages")
                .appendQueryParameter("member_id", getMemberId())
                .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                .appendQueryParameter("token", tokenManager.getToken())
                .build().toString();
        // the query carries the token, so it stays out of the log
        Log.i("MyBasket", "usages URL -----> " + url.split("\\?")[0]);


        // A Handler on the main looper, so the response and error work touches views on the main
        // thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());


        responseListener = new MyBasketResponseListener(this, mainHandler, rv);
        // On failure, the progress bar is hidden and a server error toast is shown, unless the
        // fragment is no longer added when the posted runnable runs.
        errorListener = new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        final VolleyError e = error;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                Log.i("MyBasket", "onErrorResponse -----> " + String.valueOf(e));
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                };
        request = new com.android.volley.toolbox.JsonArrayRequest(url, responseListener, errorListener);

        // Volley retry policy: a 15000 ms timeout, one retry and a backoff multiplier of 0, so the
        // retry also waits 15000 ms.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(15000, 1, 0));

        // add the request object to the queue to be executed
        AppController.getInstance().addRequestWithTag(request, "my_basket_request");

        // The floating button opens BasketBase; a failed start is only printed.
        FloatingActionButton fab = v.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), BasketBase.class);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the usages request again if it was cancelled in onStop before its response came.
        if (request != null && request.isCanceled() && !request.hasHadResponseDelivered()) {
            // The new request reuses the cancelled one's URL and both listeners, and gets the same
            // retry policy and tag as in onCreateView.
            request = new com.android.volley.toolbox.JsonArrayRequest(
                    request.getUrl(), responseListener, errorListener);
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(15000, 1, 0));
            AppController.getInstance().addRequestWithTag(request, "my_basket_request");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels through AppUtils whether or not the response has arrived. onResume relies on the
        // cancelled flag to decide whether to resend.
        AppUtils.cancelRequest(request);
    }

}

/*
 * Shows the days on which trains run between an origin and a destination, with each day's minimum
 * price, fetched as JSON from a "dates" endpoint through Volley. onCreate reads the two cities
 * from the arguments, and onCreateView builds the views and the adapter and starts loadDays. The
 * response handler fills the shared days list that the adapter displays. onStop cancels the
 * pending request, onStart reissues it if it was cancelled before any response arrived, and
 * swipe-to-refresh cancels and reloads it. Tapping a day pushes a DateListTrainFragment and blocks
 * further taps through the resumed flag until that fragment's callback completes.
 */
package ir.lanririx.lanririx.flight.days;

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

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.shimmer.ShimmerFrameLayout;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.adapter.DaysAdapter;
import ir.lanririx.lanririx.customviews.widgets.WrapContentLinearLayoutManager;
import ir.lanririx.lanririx.decoration.ScreenSpacingDecoration;
import ir.lanririx.lanririx.datelist.DateListTrainFragment;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.helper.Callback;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.DayItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DaysListTrainFragment extends Fragment {
    /**
     * Read back from a CardView in onCreateView; it feeds the pre-Lollipop spacing formula.
     */
    private float cardRadius;
    /**
     * Spacing passed to ScreenSpacingDecoration; it stays 1 unless the pre-Lollipop branch in
     * onCreateView replaces it.
     */
    private double cardElevation;
    private boolean resumed;
    /**
     * Kept as a field so onStop, onStart and the refresh listener can cancel the request or test
     * whether it was cancelled before delivering.
     */
    private JsonObjectRequest daysRequest;
    private RecyclerView recyclerView;
    /**
     * The adapter holds this same list, so reloads clear it in place; replacing it would leave the
     * adapter showing the old list.
     */
    private List<DayItem> days;
    private DaysAdapter adapter;
    private String origin, destination;
    private CardView cardView;
    private TextView errorText;
    private FragmentManager fragmentManager;
    private ShimmerFrameLayout shimmerLayout;
    private SwipeRefreshLayout swipeRefresh;

    public DaysListTrainFragment() {
        cardRadius = 1;
        cardElevation = 1;
        daysRequest = null;
        origin = null;
        destination = null;
        resumed = false;
    }
    /**
     * Builds the request URL, queues the request, and appends one DayItem per response key to
     * days. It never clears days itself, so every caller except the first load in onCreateView
     * clears the list beforehand.
     */
    private void loadDays() {
        errorText.setVisibility(View.GONE);

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("dates")
                .appendQueryParameter("from", origin)
                .appendQueryParameter("to", destination)
                .appendQueryParameter("types", "train")
                .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                .appendQueryParameter("token", AppUtils.getDeviceToken(getContext()))
                .build();

        Log.i("DaysListTrain", "dates URL -----> " + builder.toString());

        // Both listeners post to the main looper, so their bodies run after any main-thread work
        // already in progress, such as the rest of onCreateView.
        final Handler handler = new Handler(Looper.getMainLooper());
        daysRequest = new JsonObjectRequest(
                Request.Method.GET,
                builder.toString(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the update once the fragment has no activity, because the
                                // views and the adapter belong to a screen that is no longer
                                // shown.
                                if (getActivity() != null) {
                                    Log.i("DaysListTrain", "dates Response -----> " + response.toString());

                                    AppUtils.handleSessionExpired(getActivity(), response.toString());

                                    try {
                                        // Each top-level key is a date and maps to an object
                                        // holding "day" and "minprice". Sorting the key strings
                                        // puts the days in date order only for fixed-width keys
                                        // such as "1402-07-05", which is the shape the click
                                        // handler's substrings expect.
                                        List<String> dayList = new ArrayList<>();
                                        // An empty response gives length 0, so neither loop runs,
                                        // days stays empty and the no-ticket message is shown.
                                        for (int i = 0; i < response.length(); i++)
                                            dayList.add(response.names().get(i).toString());
                                        Collections.sort(dayList);

                                        for (int i = 0; i < response.length(); i++) {
                                            // The day name has one spelling of a weekday replaced
                                            // with another before it is stored.
                                            DayItem item = new DayItem(
                                                    dayList.get(i),
                                                    response.getJSONObject(dayList.get(i)).getString("day")
                                                            .replace("یکشبه", "یکشنبه"),
                                                    response.getJSONObject(dayList.get(i)).getString("minprice")
                                            );

                                            days.add(item);
                                        }

                                        hideShimmer();

                                        // An empty result still calls hideShimmer, so the recycler
                                        // becomes visible with the message above it.
                                        if (days.isEmpty()) {
                                            errorText.setVisibility(View.VISIBLE);
                                            errorText.setText(R.string.days_list_no_ticket);
                                        }

                                        if (getActivity() != null)
                                            adapter.notifyDataSetChanged();

                                        recyclerView.setVisibility(View.VISIBLE);
                                    } catch (IndexOutOfBoundsException e) {
                                        Log.i("DaysListTrain", "IndexOutOfBoundsException -----> " + e);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    // A failure, including one after the retry below, ends the shimmer and shows
                    // the server error text. This path checks isAdded rather than getActivity.
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    Log.i("DaysListTrain", "dates VolleyError -----> " + error.toString());

                                    errorText.setVisibility(View.VISIBLE);
                                    hideShimmer();

                                    errorText.setText(R.string.server_error);
                                }
                            }
                        });
                    }
                }
        );
        // Sets a 15000 ms timeout with one retry. The backoff multiplier 0 keeps the retry on the
        // same 15000 ms timeout.
        daysRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(15000, 1, 0f));
        // The tag identifies this request in the shared AppController queue.
        AppController.getInstance().addRequestWithTag(daysRequest, "DaysListTrain - loadList");
    }
    /**
     * The argument keys "origin_city" and "destination_city" must match the ones read back in
     * onCreate.
     */
    public static DaysListTrainFragment newInstance(String origin, String destination) {
        Bundle args = new Bundle();
        args.putString("origin_city", origin);
        args.putString("destination_city", destination);

        DaysListTrainFragment f = new DaysListTrainFragment();
        f.setArguments(args);

        return f;
    }
    /**
     * Hides the list while loading; hideShimmer reverses both visibilities and stops the
     * animation.
     */
    private void showShimmer() {
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
    }
    private void hideShimmer() {
        recyclerView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        shimmerLayout.stopShimmer();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys, "home" and "destination", must match the ones onActivityCreated reads when
        // restoring.
        savedInstanceState.putString("home", origin);
        savedInstanceState.putString("destination", destination);
    }
    @Override
    public void onStart() {
        super.onStart();
        // A dates request cancelled by onStop before it delivered is issued again on return.
        if (daysRequest != null && daysRequest.isCanceled() && !daysRequest.hasHadResponseDelivered()) {
            // loadDays appends rather than replacing, so the list is cleared first to avoid
            // duplicate days after the reissue.
            days.clear();
            showShimmer();
            loadDays();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        // After this cancel, hasHadResponseDelivered stays false, and that is the state onStart
        // checks to reload.
        AppUtils.cancelRequest(daysRequest);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Values from the saved state override the argument values that onCreate read, so the
        // cities survive a recreation.
        if (savedInstanceState != null) {
            try {
                origin = savedInstanceState.getString("home");
                destination = savedInstanceState.getString("destination");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (getView() != null) {
            try {
                // Makes the root view focusable in touch mode and focuses it, so key events are
                // delivered to this view.
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // resumed gates day clicks. It is set true here and in onCreateView, false in
        // onDestroyView, and true again by the date-list callback.
        resumed = true;

        // Reads the same keys that newInstance writes. A missing argument leaves the field null,
        // which then goes into the URL query and the headers.
        Bundle args = getArguments();

        if (args != null) {
            try {
                origin = args.getString("origin_city");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                destination = args.getString("destination_city");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.i("DaysListTrain", "Flight -----> " + origin +  " -> " + destination);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int sdk = Build.VERSION.SDK_INT;
        // Kept for the click handler, which adds the next fragment through the activity's fragment
        // manager rather than a child manager.
        fragmentManager = getActivity().getSupportFragmentManager();
        resumed = true;

        // setLayoutDirection exists only from API 17, so older devices skip it. The container, not
        // just this view, is forced to left-to-right.
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                container.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        View rootView = inflater.inflate(R.layout.fragment_days_list_train, container, false);

        errorText = rootView.findViewById(R.id.days_list_err_text);
        recyclerView = rootView.findViewById(R.id.dl_container);
        shimmerLayout = rootView.findViewById(R.id.shimmer_view_container);
        swipeRefresh = rootView.findViewById(R.id.days_list_swipe_refresh_layout);

        // A fresh list is created before loadDays, and the adapter is built on this same list
        // afterwards. Because the response runs later on the main looper, the adapter exists
        // before any response is processed.
        days = new ArrayList<>();
        loadDays();

        if (getActivity() != null)
            adapter = new DaysAdapter(getActivity(), days, new DaysAdapter.DayClickListener() {
                @Override
                public void onDayClick(DaysAdapter.DayHolder holder) {
                    try {
                        // isStateSaved guards the commit below, because committing a transaction
                        // after the state is saved throws IllegalStateException.
                        if (resumed && !isStateSaved()) {
                            DayItem item = days.get(holder.getAdapterPosition());

                            String dayDefinition = item.getDayName();
                            // For a key "1402-07-05", persianDay is "05", persianMonth is "07" and
                            // persianYear is 1402, so date rebuilds "1402-07-05". A year with
                            // leading zeros would lose them in the parse.
                            String persianDay = item.getDate().substring(8);
                            String persianMonth = item.getDate().substring(5, 7);
                            int persianYear = Integer.parseInt(item.getDate().substring(0, 4));

                            String date =
                                    persianYear + "-" +
                                    persianMonth + "-" +
                                    persianDay;

                            Log.i("DaysListTrain",
                                    "Persian Date -----> " +
                                            item.getDate().substring(0, 4) + "/" +
                                            item.getDate().substring(5, 7) + "/" +
                                            item.getDate().substring(8));

                            DateListTrainFragment dateListTrainFragment = DateListTrainFragment.newInstance(
                                    origin,
                                    destination,
                                    dayDefinition,
                                    persianDay,
                                    persianMonth,
                                    persianYear,
                                    date);
                            dateListTrainFragment.setCallback(createCallback());

                            // add keeps this fragment beneath the new one, and the back-stack
                            // entry lets Back remove the date list and show this list again.
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.add(
                                    R.id.container_root_train,
                                    dateListTrainFragment,
                                    "DateListTrain");
                            transaction.addToBackStack("DateListTrain");
                            transaction.commit();

                            // Calling onDestroyView here sets resumed to false, so further taps do
                            // nothing until the date list's callback runs onComplete.
                            onDestroyView();
                        }
                    } catch (IndexOutOfBoundsException e) {
                        Log.i("DaysListTrain", "IndexOutOfBoundsException -----> " + e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private Callback createCallback() {
                    return new Callback() {
                        @Override
                        public void onComplete() {
                            resumed = true;
                        }
                    };
                }
            });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The platform spinner is dismissed at once, and the shimmer serves as the loading
                // indicator instead.
                swipeRefresh.setRefreshing(false);
                showShimmer();
                // Cancelling first prevents a response still in flight from appending to the list
                // that is about to be cleared.
                AppUtils.cancelRequest(daysRequest);
                try {
                    days.clear();
                } catch (IndexOutOfBoundsException e) {
                    Log.i("DaysListTrain", "IndexOutOfBoundsException -----> " + e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadDays();
            }
        });

        TextView dl_header_to = rootView.findViewById(R.id.dl_header_to);
        TextView dl_header_from = rootView.findViewById(R.id.dl_header_from);

        dl_header_from.setText(
                AppUtils.getStringPref(
                        getContext(), "key_cities_abbreviation", origin));
        dl_header_to.setText(
                AppUtils.getStringPref(
                        getContext(), "key_cities_abbreviation", destination));

        if (getActivity() != null) {
            cardView = new CardView(getActivity());
            try {
                // A throwaway CardView with radius 2 supplies the radius that the spacing
                // calculation uses.
                cardView.setRadius(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cardRadius = cardView.getRadius();

            // Before Lollipop, CardView draws its shadow as extra padding around the content
            if (sdk < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    float radius = cardView.getMaxCardElevation();
                    // This formula combines the card's maximum elevation and its radius into the
                    // spacing value. From Lollipop on, this branch is skipped and the spacing
                    // stays 1.
                    cardElevation = radius * 1.5 + (1 - Math.cos(45)) * cardRadius;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The compact layout uses a spacing of 2 instead of 8. useCompactLayout returns false
        // here, so 8 is used unless a subclass overrides it.
        if (useCompactLayout())
            try {
                recyclerView.addItemDecoration(
                        new ScreenSpacingDecoration(
                                2,
                                getActivity(),
                                cardElevation));
            } catch (Exception e) {
                e.printStackTrace();
            }
        else
            try {
                recyclerView.addItemDecoration(
                        new ScreenSpacingDecoration(
                                8,
                                getActivity(),
                                cardElevation));
            } catch (Exception e) {
                e.printStackTrace();
            }

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        // The adapter exists only when an activity was present. Without one, the recycler has a
        // layout manager but no adapter.
        if (getActivity() != null)
            recyclerView.setAdapter(adapter);

        // Starts the loading state after setup; the response or error handler ends it through
        // hideShimmer.
        showShimmer();

        String imagePath =
                AppConfig.apiScheme + "://" +
                        AppConfig.staticHost + "/Cities/" +
                        getActivity().getString(R.string.url) +
                        destination + ".jpg";

        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Besides normal view teardown, this runs when the click handler calls it directly, and in
        // both cases it blocks day clicks.
        resumed = false;
    }
    @Override
    public void onPause() {
        // Stops the shimmer animation while the fragment is in the background; a later showShimmer
        // restarts it.
        shimmerLayout.stopShimmer();
        super.onPause();
    }

    /**
     * Public and non-final, so a subclass can return true to choose the tighter item spacing.
     */
    public boolean useCompactLayout() {
        return false;
    }
}

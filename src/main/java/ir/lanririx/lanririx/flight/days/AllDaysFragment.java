/*
 * Shows, for one origin and destination, a list of days fetched from the server's dates endpoint
 * with types set to normal-warranty, and opens a date detail screen when a day is tapped.
 * newInstance stores the route as arguments, onCreate reads them, and onCreateView binds the
 * views, starts loadDates and builds the adapter over the shared days list. loadDates issues a
 * Volley GET whose response is posted to the main looper, sorted by key, appended to days and
 * pushed to the adapter, while showLoading and showList switch between the shimmer placeholder and
 * the list. onStop cancels the pending request, onStart reissues it if it never got a response,
 * and a swipe refresh cancels, clears and reloads.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.shimmer.ShimmerFrameLayout;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.adapter.BlueDaysAdapter;
import ir.lanririx.lanririx.customviews.widgets.WrapContentLinearLayoutManager;
import ir.lanririx.lanririx.datelist.DateListAllFragment;
import ir.lanririx.lanririx.decoration.ScreenSpacingDecoration;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.helper.Callback;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.DayItem;
import ir.lanririx.lanririx.internet.AppController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllDaysFragment extends Fragment {
    private RecyclerView recyclerView;
    private BlueDaysAdapter adapter;
    /**
     * The same list object is handed to the adapter in onCreateView and appended to by loadDates;
     * onStart and onRefresh clear it in place instead of assigning a new list, and only
     * onCreateView creates a fresh one.
     */
    private List<DayItem> days;
    private TextView errorText;
    private SwipeRefreshLayout swipeRefresh;
    private FragmentManager fragmentManager;
    private ShimmerFrameLayout shimmerLayout;
    private CardView cardView;
    private float cardRadius = 1;
    /**
     * Spacing value passed to ScreenSpacingDecoration; it keeps the default of 1 on API 21 and
     * above and is recomputed from the card's maximum elevation and radius only below that.
     */
    private double cardElevation = 1;
    /**
     * Latest dates request, kept so onStop and onRefresh can cancel it and onStart can tell
     * whether it was cancelled before any response arrived; it stays null until the first
     * loadDates call.
     */
    private JsonObjectRequest request = null;
    private String origin = null, destination = null;
    /**
     * Gates item taps: set true in onCreate and onCreateView, false in onDestroyView (including
     * the direct call made right after a tap opens the next screen), and true again when that
     * screen invokes the callback.
     */
    private boolean resumed = false;

    /**
     * Builds the dates URL and queues a GET; results are appended to days, so callers that reload
     * clear the list first. It reads strings through getActivity() and touches errorText, so it
     * needs an attached activity and bound views.
     */
    private void loadDates() {
        // Hides any message left from an earlier failed or empty load before the new attempt.
        errorText.setVisibility(View.GONE);
        // Path is the language string, the services path, then "dates"; the query carries the
        // route, the fixed type filter normal-warranty, the reseller id and the device token.
        Uri uri = new Uri.Builder()
                .scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("dates")
                .appendQueryParameter("from", origin)
                .appendQueryParameter("to", destination)
                .appendQueryParameter("types", "normal-warranty")
                .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                .appendQueryParameter("token", AppUtils.getDeviceToken(getContext()))
                .build();
        Log.i("DaysListAll", "dates URL -----> " + uri.toString());

        Handler handler = new Handler(Looper.getMainLooper());
        request = new JsonObjectRequest
                (Request.Method.GET, uri.toString(), null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(final JSONObject response) {
                                // Posting to the main looper puts the view work in a later
                                // UI-thread message; since onCreateView itself runs on that
                                // thread, a result cannot be applied before onCreateView has
                                // finished and called showLoading.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A detached fragment drops the response entirely, leaving
                                        // days unchanged.
                                        if (getActivity() != null) {
                                            Log.i("DaysListAll", "dates Response -----> " + response.toString());

                                            // The raw response text is checked for an expired
                                            // session before any parsing.
                                            AppUtils.handleSessionExpired(getActivity(), response.toString());

                                            try {
                                                // Keys are sorted as strings; for zero-padded keys
                                                // such as "1402-03-09" and "1402-03-10" string order
                                                // matches date order, so the rows come out in
                                                // sequence whatever order the JSON object yields its
                                                // names.
                                                List<String> sortedKeys = new ArrayList<>();
                                                for (int j = 0; j < response.length(); j++)
                                                    sortedKeys.add(response.names().get(j).toString());
                                                Collections.sort(sortedKeys);

                                                // Each key must map to an object with string fields
                                                // "day" and "minprice"; a missing field throws
                                                // JSONException, which ends the loop with the
                                                // earlier days already appended and skips showList,
                                                // so the shimmer keeps running. An empty object
                                                // skips both loops and leaves days empty.
                                                for (int i = 0; i < response.length(); i++) {
                                                    // correct the spelling of Sunday in the server's day names
                                                    DayItem day = new DayItem
                                                            (sortedKeys.get(i),
                                                                    response.getJSONObject(sortedKeys.get(i)).getString("day").replace("\u06cc\u06a9\u0634\u0628\u0647", "\u06cc\u06a9\u0634\u0646\u0628\u0647")
                                                                    , response.getJSONObject(sortedKeys.get(i)).getString("minprice")
                                                            );
                                                    days.add(day);
                                                }

                                                showList();

                                                // Reached for an empty response object: the list is
                                                // visible but holds no rows, and the no-ticket
                                                // message takes its place.
                                                if (days.isEmpty()) {
                                                    errorText.setVisibility(View.VISIBLE);
                                                    errorText.setText(R.string.days_list_no_ticket);
                                                }

                                                if (getActivity() != null) {
                                                    // Tells the adapter the whole list changed, since
                                                    // days was appended to in place.
                                                    adapter.notifyDataSetChanged();
                                                }

                                                recyclerView.setVisibility(View.VISIBLE);
                                            } catch (IndexOutOfBoundsException w) {
                                                Log.i("DaysListAll", "IndexOutOfBoundsException -----> " + w);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // isAdded() keeps the view changes from running when the fragment
                                // was removed before the error arrived.
                                if (isAdded()) {
                                    Log.i("DaysListAll", "dates VolleyError -----> " + error.toString());
                                    errorText.setVisibility(View.VISIBLE);
                                    showList();
                                    errorText.setText(R.string.server_error);
                                }
                            }
                        });
                    }
                });
        // Volley retry policy: 15000 ms timeout, one retry and backoff multiplier 0, so the retry
        // also waits 15000 ms and an unreachable server is reported after about 30 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 0));
        // Queued through the app-wide AppController under this tag string.
        AppController.getInstance().addRequestWithTag(request, "DaysListAll - loadList");
    }

    /**
     * Route values travel as arguments under "origin_city" and "destination_city", the keys
     * onCreate reads.
     */
    public static AllDaysFragment newInstance(String origin, String destination) {
        Bundle args = new Bundle();
        args.putString("origin_city", origin);
        args.putString("destination_city", destination);
        AllDaysFragment fragment = new AllDaysFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loading state: list hidden, shimmer placeholder shown and animated until showList runs.
     */
    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
    }

    /**
     * Called after a parsed response and on error; it stops the shimmer animation as well as
     * hiding it.
     */
    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        shimmerLayout.stopShimmer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "home" and "destination", not the argument keys; onActivityCreated restores
        // from these names.
        outState.putString("home", origin);
        outState.putString("destination", destination);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Volley does not deliver responses to a cancelled request, so a result arriving while the
        // fragment is stopped is dropped; onStart reissues the request in that case.
        AppUtils.cancelRequest(request);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reissues the dates request if onStop cancelled it before any response arrived.
        if (request != null && request.isCanceled() && !request.hasHadResponseDelivered()) {
            // days is cleared before reloading so the new response is not appended after rows from
            // an earlier load.
            showLoading();
            days.clear();
            loadDates();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so the request started there used the
        // argument values; the restored route applies to later reloads and to taps.
        if (savedInstanceState != null) {
            try {
                origin = savedInstanceState.getString("home");
                destination = savedInstanceState.getString("destination");
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
        if (getView() != null) {
            try {
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // resumed is set here and again in onCreateView so a recreated view accepts taps.
        resumed = true;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Each key is read in its own try block so a failure on one still reads the other; an
            // absent key leaves the field null.
            try {
                origin = arguments.getString("origin_city");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                destination = arguments.getString("destination_city");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i("DaysListAll", "Flight -----> " + origin + " -> " + destination);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int sdk = android.os.Build.VERSION.SDK_INT;
        // The activity's support fragment manager rather than the child manager, so the date
        // screen is added into the activity's container_root_flight.
        fragmentManager = getActivity().getSupportFragmentManager();
        resumed = true;

        // setLayoutDirection exists from API 17; left-to-right is forced on the parent container.
        // A null container throws inside the try and is only logged.
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                container.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_days_list_all, container, false);
        errorText = rootView.findViewById(R.id.days_list_err_text);
        recyclerView = rootView.findViewById(R.id.dl_container);
        shimmerLayout = rootView.findViewById(R.id.shimmer_view_container);
        swipeRefresh = rootView.findViewById(R.id.days_list_swipe_refresh_layout);

        // A fresh list for each view; the request starts here, before the adapter exists, because
        // its callbacks are posted and run only after this method returns.
        days = new ArrayList<>();
        loadDates();

        if (getActivity() != null) {
            // The adapter is created only with an attached activity; otherwise no adapter is set,
            // and the response path skips notifyDataSetChanged by its own getActivity() check.
            adapter = new BlueDaysAdapter(getActivity(), days, new BlueDaysAdapter.BlueItemClickListener() {
                @Override
                public void onItemClick(BlueDaysAdapter.DayViewHolder holder) {
                    try {
                        // isStateSaved() is true after onSaveInstanceState, when committing a
                        // transaction would throw IllegalStateException, so the tap is ignored
                        // then.
                        if (resumed && !isStateSaved()) {
                            String tehranDate;
                            // getAdapterPosition() returns -1 for a holder that is no longer
                            // bound, which makes days.get throw IndexOutOfBoundsException, caught
                            // below and logged.
                            DayItem day = days.get(holder.getAdapterPosition());
                            String tehranDay = day.getDay();
                            // The date key is split by fixed offsets: "1402-03-05" gives day "05",
                            // month "03", year 1402 as an int and format "1402-03-05"; a key
                            // shorter than eight characters throws
                            // StringIndexOutOfBoundsException, which the IndexOutOfBoundsException
                            // handler catches.
                            tehranDate = day.getDate().substring(8);
                            String tehranMonth = day.getDate().substring(5, 7);
                            int tehranYear = Integer.parseInt(day.getDate().substring(0, 4));
                            String tehranFormat = tehranYear + "-" + tehranMonth + "-" + tehranDate;
                            Log.i("DaysListAll", "Persian Date -----> " + day.getDate().substring(0, 4) + "/" + day.getDate().substring(5, 7) + "/" + day.getDate().substring(8));
                            DateListAllFragment dateListAllFragment = DateListAllFragment.newInstance(origin, destination, tehranDay, tehranDate, tehranMonth, tehranYear, tehranFormat);
                            dateListAllFragment.setCallback(createCallback());
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            // add rather than replace, so this fragment stays in the container
                            // underneath and popping the "DateListAll" back stack entry removes
                            // only the new screen.
                            fragmentTransaction.add(R.id.container_root_flight, dateListAllFragment, "DateListAll");
                            fragmentTransaction.addToBackStack("DateListAll");
                            fragmentTransaction.commit();
                            // Calls the lifecycle method directly; this clears resumed so further
                            // taps are ignored until the new screen invokes the callback's
                            // onComplete.
                            onDestroyView();
                        }
                    } catch (IndexOutOfBoundsException w) {
                        Log.i("DaysListAll", "IndexOutOfBoundsException -----> " + w);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Handed to the new screen; its onComplete re-enables taps on this list.
                private Callback createCallback() {
                    return new Callback() {
                        @Override
                        public void onComplete() {
                            resumed = true;
                        }
                    };
                }
            });
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once because the shimmer serves as the loading
                // indicator.
                swipeRefresh.setRefreshing(false);
                showLoading();
                // Cancelling first keeps a late response from the old request out of the cleared
                // list, where it would add rows alongside the new response.
                AppUtils.cancelRequest(request);
                try {
                    days.clear();
                } catch (IndexOutOfBoundsException w) {
                    Log.i("DaysListAll", "IndexOutOfBoundsException -----> " + w);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadDates();
            }
        });

        // View ids and variable names are crossed: textDestination is bound to dl_header_from and
        // shows origin, textHome to dl_header_to and shows destination.
        TextView textHome = rootView.findViewById(R.id.dl_header_to);
        TextView textDestination = rootView.findViewById(R.id.dl_header_from);

        textDestination.setText(AppUtils.getStringPref(getContext(), "key_cities_abbreviation", origin));
        textHome.setText(AppUtils.getStringPref(getContext(), "key_cities_abbreviation", destination));

        if (getActivity() != null) {
            // A CardView that is never added to the layout; it exists only so its radius and
            // maximum elevation can be read.
            cardView = new CardView(getActivity());
            try {
                cardView.setRadius(2.0F);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cardRadius = cardView.getRadius();
            // before Lollipop the card draws its shadow inside extra padding
            if (sdk < 21) {
                try {
                    // Below API 21 the spacing becomes 1.5 times the maximum card elevation plus
                    // (1 - Math.cos(45)) times the radius read back after setting 2.0.
                    double max_padding = cardView.getMaxCardElevation() * 1.5;
                    double min_padding = (1 - Math.cos(45)) * cardRadius;
                    cardElevation = max_padding + min_padding;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // usesCompactSpacing() returns false in this class, so the spacing argument is 8; a
        // subclass returning true would get 2.
        if (usesCompactSpacing())
            try {
                recyclerView.addItemDecoration
                        (new ScreenSpacingDecoration
                                (2, getActivity(), cardElevation));
            } catch (Exception e) {
                e.printStackTrace();
            }
        else
            try {
                recyclerView.addItemDecoration
                        (new ScreenSpacingDecoration
                                (8, getActivity(), cardElevation));

            } catch (Exception e) {
                e.printStackTrace();
            }

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager
                (getActivity()));
        if (getActivity() != null) {
            recyclerView.setAdapter(adapter);
        }

        // The shimmer starts last; the posted response or error calls showList later on the same
        // thread, so this call cannot hide an already applied result.
        showLoading();

        String photoUrl = AppConfig.apiScheme + "://" + AppConfig.staticHost + "/Cities/" + getActivity().getString(R.string.url) + destination + ".jpg";
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears resumed so taps are ignored until onCreateView or the callback sets it again.
        resumed = false;
    }

    @Override
    public void onPause() {
        // Stops the shimmer animation while paused; onStart shows it again only when it reissues a
        // cancelled request.
        shimmerLayout.stopShimmer();
        super.onPause();
    }

    /**
     * Spacing switch read once in onCreateView; it is public and non-final, so a subclass can
     * override it.
     */
    public boolean usesCompactSpacing() {
        return false;
    }
}

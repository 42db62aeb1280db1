/*
 * Lists the days returned by the server's dates endpoint for one route with types set to warranty,
 * adding nowarranty=1 when AppUtils.isGooglePlayBuild() is true, and opens
 * DateListAirplaneFragment for a tapped day. onCreate takes the route from the arguments written
 * by newInstance, and onCreateView binds the views, fires loadDates and wraps the shared days list
 * in a GreenDaysAdapter. Each response is posted to the main looper, its keys sorted, and the
 * parsed days appended before the adapter is told to redraw; showLoading and showList swap the
 * shimmer placeholder and the list. The request field links the lifecycle: onStop cancels it,
 * onStart restarts an unanswered one, and swipe-to-refresh cancels, clears and reloads.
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
import ir.lanririx.lanririx.adapter.GreenDaysAdapter;
import ir.lanririx.lanririx.customviews.widgets.WrapContentLinearLayoutManager;
import ir.lanririx.lanririx.datelist.DateListAirplaneFragment;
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

public class WarrantyDaysFragment extends Fragment {
    private RecyclerView recyclerView;
    private GreenDaysAdapter adapter;
    /**
     * One list instance per view, shared with the adapter and filled in place by the response
     * handler; reloads call clear() on it rather than replacing it.
     */
    private List<DayItem> days;
    private TextView errorText;
    private SwipeRefreshLayout swipeRefresh;
    private FragmentManager fragmentManager;
    private ShimmerFrameLayout shimmerLayout;
    private CardView cardView;
    private float cardRadius = 1;
    /**
     * Passed to ScreenSpacingDecoration; stays 1 on API 21 and above and is only recomputed on
     * older versions.
     */
    private double cardElevation = 1;
    /**
     * Most recent dates request; onStop and onRefresh cancel it, and onStart inspects its
     * cancelled and delivered flags. Null before the first loadDates.
     */
    private JsonObjectRequest request = null;
    private String origin = null, destination = null;
    /**
     * Item taps act only while this is true; onCreate, onCreateView and the child screen's
     * callback set it, onDestroyView clears it.
     */
    private boolean resumed = false;

    /**
     * Builds the request URL and queues a GET whose results are appended to days, so each caller
     * that reloads clears the list before calling it. getActivity() must be non-null here, since
     * resource strings are read through it.
     */
    private void loadDates() {
        // Clears the message of a previous empty or failed load so it does not show during the new
        // one.
        errorText.setVisibility(View.GONE);
        // Language string, services path and "dates" form the path; from, to, types=warranty,
        // reseller_id and the device token form the query.
        Uri.Builder builder = new Uri.Builder()
                .scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("dates")
                .appendQueryParameter("from", origin)
                .appendQueryParameter("to", destination)
                .appendQueryParameter("types", "warranty")
                .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                .appendQueryParameter("token", AppUtils.getDeviceToken(getContext()));
        // When this returns true the query gets one extra parameter, nowarranty=1, and is
        // otherwise the same.
        if (AppUtils.isGooglePlayBuild())
            builder.appendQueryParameter("nowarranty", "1");
        builder.build();
        // The builder's string form is both logged and used as the request URL.
        Log.i("DaysListAirplane", "dates URL -----> " + builder.toString());

        Handler handler = new Handler(Looper.getMainLooper());
        request = new JsonObjectRequest
                (Request.Method.GET, builder.toString(), null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(final JSONObject response) {
                                // The parse and view updates run as a separate main-looper
                                // message, so they come after onCreateView has returned and its
                                // showLoading has run.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Once the fragment is detached the response is ignored
                                        // and days keeps whatever it held.
                                        if (getActivity() != null) {
                                            Log.i("DaysListAirplane", "dates Response -----> " + response.toString());

                                            // The unparsed response text is handed to the session
                                            // check before the keys are read.
                                            AppUtils.handleSessionExpired(getActivity(), response.toString());

                                            try {
                                                // The names are collected and sorted as strings;
                                                // keys like "1402-11-02" and "1402-11-03" sort in
                                                // calendar order because each part is zero-padded to
                                                // a fixed width.
                                                List<String> sortedKeys = new ArrayList<>();
                                                for (int j = 0; j < response.length(); j++)
                                                    sortedKeys.add(response.names().get(j).toString());
                                                Collections.sort(sortedKeys);

                                                // A key whose object lacks a "day" or "minprice"
                                                // string raises JSONException, leaving earlier days
                                                // appended, skipping showList and the adapter
                                                // update; with no keys at all this loop does not
                                                // run.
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

                                                // An empty response leaves days empty and shows the
                                                // no-ticket text over the empty list.
                                                if (days.isEmpty()) {
                                                    errorText.setVisibility(View.VISIBLE);
                                                    errorText.setText(R.string.days_list_no_ticket);
                                                }

                                                if (getActivity() != null) {
                                                    // The adapter is notified of the whole list because
                                                    // rows were appended in place.
                                                    adapter.notifyDataSetChanged();
                                                }

                                                recyclerView.setVisibility(View.VISIBLE);
                                            } catch (IndexOutOfBoundsException w) {
                                                Log.i("DaysListAirplane", "IndexOutOfBoundsException -----> " + w);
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
                                // Errors change views only when isAdded() is true.
                                if (isAdded()) {
                                    Log.i("DaysListAirplane", "dates VolleyError -----> " + error.toString());
                                    errorText.setVisibility(View.VISIBLE);
                                    showList();
                                    errorText.setText(R.string.server_error);
                                }
                            }
                        });
                    }
                });
        // 15000 ms per attempt, one retry, backoff multiplier 0: the second attempt keeps the
        // 15000 ms timeout, about 30 seconds before the error shows.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 0));
        // The tag string identifies this request in the app-wide queue held by AppController.
        AppController.getInstance().addRequestWithTag(request, "DaysListAirplane - loadList");
    }

    /**
     * Factory: origin and destination travel as arguments under "origin_city" and
     * "destination_city", which onCreate reads back.
     */
    public static WarrantyDaysFragment newInstance(String origin, String destination) {
        Bundle args = new Bundle();
        args.putString("origin_city", origin);
        args.putString("destination_city", destination);
        WarrantyDaysFragment fragment = new WarrantyDaysFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides the list and runs the shimmer placeholder; showList undoes each of these steps.
     */
    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
    }

    /**
     * Run after a parsed response and after an error; stopping the shimmer here as well as hiding
     * it ends the animation.
     */
    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        shimmerLayout.stopShimmer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys ("home", "destination") differ from the argument keys; onActivityCreated reads
        // back these same names.
        outState.putString("home", origin);
        outState.putString("destination", destination);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reissues the dates request when it was dropped in onStop before any response arrived.
        if (request != null && request.isCanceled() && !request.hasHadResponseDelivered()) {
            // Emptied first so the reissued request fills a clean list instead of adding to rows
            // from before the stop.
            days.clear();
            showLoading();
            loadDates();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A request cancelled here gets no callbacks from Volley, so nothing updates views while
        // stopped; onStart checks for exactly this case.
        AppUtils.cancelRequest(request);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These values are read after onCreateView has already started loadDates with the argument
        // route; they are used by later reloads and by taps.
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
                // Focus is requested on the view returned by getView(). Any failure here is only
                // logged.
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
        // Set here and again in onCreateView, so taps work both on first creation and after the
        // view is rebuilt.
        resumed = true;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Separate try blocks let one key be read even if reading the other fails; a missing
            // key yields null.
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
        Log.i("DaysListAirplane", "Flight -----> " + origin + " -> " + destination);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int sdk = android.os.Build.VERSION.SDK_INT;
        // The activity's support fragment manager, so the date screen goes into the activity-level
        // container_root_flight rather than a child container.
        fragmentManager = getActivity().getSupportFragmentManager();
        resumed = true;

        // setLayoutDirection exists from API 17, where the parent container is forced to
        // left-to-right; a null container throws inside the try and is only logged.
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                container.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Not attached to container; the fragment manager adds the returned view.
        View rootView = inflater.inflate(R.layout.fragment_days_list_warranty, container, false);
        errorText = rootView.findViewById(R.id.days_list_err_text);
        recyclerView = rootView.findViewById(R.id.dl_container);
        shimmerLayout = rootView.findViewById(R.id.shimmer_view_container);
        swipeRefresh = rootView.findViewById(R.id.days_list_swipe_refresh_layout);

        days = new ArrayList<>();
        // The request starts before the adapter exists. The response is posted to the handler, and
        // adapter.notifyDataSetChanged() only runs when getActivity() is non-null, the same
        // condition under which the adapter is created.
        loadDates();

        if (getActivity() != null) {
            // Built only while an activity is attached; without it the list gets no adapter.
            adapter = new GreenDaysAdapter(getActivity(), days, new GreenDaysAdapter.GreenItemClickListener() {
                @Override
                public void onItemClick(GreenDaysAdapter.GreenDayViewHolder holder) {
                    try {
                        // Taps are skipped after onSaveInstanceState, when isStateSaved() is true
                        // and committing would throw IllegalStateException.
                        if (resumed && !isStateSaved()) {
                            String tehranDate;
                            // A holder no longer bound reports position -1, so days.get throws
                            // IndexOutOfBoundsException, handled below by logging.
                            DayItem day = days.get(holder.getAdapterPosition());
                            String tehranDay = day.getDay();
                            // Fixed offsets split the key: "1402-11-02" yields day "02", month
                            // "11", year 1402 as an int and format "1402-11-02"; a key under eight
                            // characters throws StringIndexOutOfBoundsException, caught by the
                            // IndexOutOfBoundsException handler.
                            tehranDate = day.getDate().substring(8);
                            String tehranMonth = day.getDate().substring(5, 7);
                            int tehranYear = Integer.parseInt(day.getDate().substring(0, 4));
                            String tehranFormat = tehranYear + "-" + tehranMonth + "-" + tehranDate;
                            Log.i("DaysListAirplane", "Persian Date -----> " + day.getDate().substring(0, 4) + "/" + day.getDate().substring(5, 7) + "/" + day.getDate().substring(8));
                            DateListAirplaneFragment dateListAirplaneFragment = DateListAirplaneFragment.newInstance(origin, destination, tehranDay, tehranDate, tehranMonth, tehranYear, tehranFormat, false);
                            dateListAirplaneFragment.setCallback(createCallback());
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            // The date screen is added over this one, which stays in the
                            // container; popping the "DateListAirplane" entry reveals this list
                            // again.
                            fragmentTransaction.add(R.id.container_root_flight, dateListAirplaneFragment, "DateListAirplane");
                            fragmentTransaction.addToBackStack("DateListAirplane");
                            fragmentTransaction.commit();
                            // Runs this fragment's own onDestroyView right after the commit, while
                            // its views remain under the new screen.
                            onDestroyView();
                        }
                    } catch (IndexOutOfBoundsException w) {
                        Log.i("DaysListAirplane", "IndexOutOfBoundsException -----> " + w);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Given to the date screen so its onComplete makes this list accept taps again.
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
                // The swipe spinner is dismissed immediately; the shimmer shown next is the
                // loading indicator.
                swipeRefresh.setRefreshing(false);
                showLoading();
                // The old request is cancelled before clearing, so its late response cannot land
                // in the emptied list next to the new one's rows.
                AppUtils.cancelRequest(request);
                try {
                    days.clear();
                } catch (IndexOutOfBoundsException w) {
                    Log.i("DaysListAirplane", "IndexOutOfBoundsException -----> " + w);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadDates();
            }
        });

        // Names and ids are crossed: textDestination uses dl_header_from and shows the origin,
        // textHome uses dl_header_to and shows the destination.
        TextView textHome = rootView.findViewById(R.id.dl_header_to);
        TextView textDestination = rootView.findViewById(R.id.dl_header_from);

        textDestination.setText(AppUtils.getStringPref(getContext(), "key_cities_abbreviation", origin));
        textHome.setText(AppUtils.getStringPref(getContext(), "key_cities_abbreviation", destination));

        if (getActivity() != null) {
            // This CardView is never placed in the layout; it is created only to read back its
            // radius and maximum elevation.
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
                    // On API below 21: 1.5 times the card's maximum elevation plus (1 -
                    // Math.cos(45)) times the radius read after setting 2.0.
                    double max_padding = cardView.getMaxCardElevation() * 1.5;
                    double min_padding = (1 - Math.cos(45)) * cardRadius;
                    cardElevation = max_padding + min_padding;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // With usesCompactSpacing() false in this class the decoration gets 8; an override
        // returning true selects 2.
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

        // The list starts in the loading state; showList runs later from the posted callback on
        // the same thread.
        showLoading();

        String photoUrl = AppConfig.apiScheme + "://" + AppConfig.staticHost + "/Cities/" + getActivity().getString(R.string.url) + destination + ".jpg";
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any call to onDestroyView, including the one after a tap, blocks item taps until the
        // callback sets resumed again.
        resumed = false;
    }

    @Override
    public void onPause() {
        // The shimmer stops while paused; it restarts only through showLoading, on refresh or a
        // reissued request in onStart.
        shimmerLayout.stopShimmer();
        super.onPause();
    }

    /**
     * Read once per onCreateView to pick the spacing; public and non-final, so subclasses may
     * override it.
     */
    public boolean usesCompactSpacing() {
        return false;
    }
}

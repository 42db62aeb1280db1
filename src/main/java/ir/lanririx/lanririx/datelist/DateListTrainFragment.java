/*
 * Shows a paged, sortable list of train tickets for one route and date, loaded with Volley from
 * the "finish" service endpoint. onCreate reads the route and date from the arguments into the
 * DateSelector, onCreateView wires the views, sort headers and day buttons, and onResume resets
 * the list and requests page 1. Every reload path (sort click, day change, swipe, resume) calls
 * resetTickets and then fetchTickets, which counts calls in requestCount and hands the reply to
 * TicketResponseListener or TicketErrorListener. Those listeners post tasks to the main thread,
 * and the tasks fill or trim the tickets list that the adapter was given. Scrolling down near the
 * end requests the next page, guarded by canLoadMore.
 */
package ir.lanririx.lanririx.datelist;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.shimmer.ShimmerFrameLayout;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.adapter.TrainDateAdapter;
import ir.lanririx.lanririx.customviews.widgets.WrapContentLinearLayoutManager;
import ir.lanririx.lanririx.datepicker2.DateSelector;
import ir.lanririx.lanririx.decoration.ScreenSpacingDecoration;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.helper.Callback;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.AnimationProvider;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.PassengerInfo;
import ir.lanririx.lanririx.model.status.GuarantyState;
import ir.lanririx.lanririx.session.TokenManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the list state that the ticket task classes in this package change directly, which is why
 * tickets, adapter, recyclerView, errorText, requestCount and canLoadMore are package-private.
 */
public class DateListTrainFragment extends Fragment {

    private static final String ARG_ORIGIN_CITY = "origin_city";

    private static final String ARG_DESTINATION_CITY = "destination_city";

    /**
     * These four argument keys are short, opaque strings. The same constants must be used for
     * writing in newInstance and for reading in onCreate, or the values come back null.
     */
    private static final String ARG_DAY_OF_THE_WEEK = "tttt";

    private static final String ARG_DAY = "ttt";

    private static final String ARG_MONTH = "tt";

    private static final String ARG_YEAR = "t";

    private static final String ARG_DATE = "date";

    /**
     * Header and request date state. Until the first day change these hold the argument values;
     * after that, day and month hold two-digit strings from updateDate, and date, sent as the
     * "date" query parameter, is rebuilt there from them.
     */
    private String day,
            month,
            dayOfWeek,
            monthName,
            date;

    private int year;

    private TextView dayText,
            dayOfWeekText,
            monthText,
            yearText;

    RecyclerView recyclerView;

    TrainDateAdapter adapter;

    private CardView cardView;

    String originCity, destinationCity;

    /**
     * Replaced by a new builder on every fetchTickets call, so no query parameters carry over
     * between requests.
     */
    private Uri.Builder uriBuilder;

    /**
     * Set from the "usable" value of the usages reply and also written to preferences as
     * usable_links.
     */
    private int usableLinks;

    /**
     * Recreated on each fetchTickets call when the fragment has an activity; its token becomes the
     * "token" query parameter.
     */
    private TokenManager sessionToken;

    /**
     * Set in onCreateView and again in onResume; fetchUsages writes the basket status and usable
     * link count here.
     */
    private SharedPreferences preferences;

    private SwipeRefreshLayout swipeRefresh;

    private LinearLayoutManager layoutManager;

    /**
     * Scratch values for the scroll listener's end-of-list check, refreshed on every downward
     * scroll.
     */
    private int firstVisibleItem,
            visibleItemCount,
            totalItemCount;

    private TextView
            timeIcon,
            capacityIcon,
            finalPriceIcon,
            companyIcon,
            flightIcon,
            previousDayButton,
            nextDayButton;

    /**
     * Shows the no-ticket, timeout or connectivity message; fetchTickets hides it at the start of
     * every request.
     */
    TextView errorText;

    private LinearLayout
            timeLayout,
            capacityLayout,
            finalPriceLayout,
            companyLayout,
            flightLayout;

    /**
     * Passed to the adapter in onCreateView; every change made here is followed by the matching
     * adapter notify call. During a next-page load it holds one PassengerInfo in LOADING state as
     * a placeholder at the end.
     */
    List<PassengerInfo> tickets = new ArrayList<>();

    /**
     * Passed to ScreenSpacingDecoration; it stays 1 unless the pre-21 branch in onCreateView
     * computes it from a CardView.
     */
    private double shadowSize = 1;

    private float cardRadius = 1;

    /**
     * The most recent ticket request; fetchTickets and onStop pass it to AppUtils.cancelRequest,
     * and it is null only before the first fetch.
     */
    private JsonObjectRequest ticketRequest = null;

    /**
     * Last page requested. resetTickets sets it to 1 and the scroll listener pre-increments it, so
     * pages run 1, 2, 3 from a reset.
     */
    private int page = 0;

    /**
     * Counts fetchTickets calls since the last resetTickets. The tasks read it: 1 means only the
     * first (realtime 0) call is out, so a follow-up is sent; a follow-up reply is used only while
     * the count is exactly 2, so any newer fetch gets it dismissed.
     */
    int requestCount = 0;

    /**
     * Sent as the "sort" query parameter: column and direction pairs joined by "-". The initial
     * value matches the price column indicator that onCreateView shows.
     */
    private String sortOrder = "finalprice asc-time asc";

    /**
     * Cleared by the scroll listener before it requests a page and set back to true by
     * TicketResponseTask on each reply, so no further scroll-triggered page is requested until a
     * reply arrives.
     */
    boolean canLoadMore = true;

    private ShimmerFrameLayout shimmerView;

    /**
     * Holds the shown date; onCreate seeds it from the arguments and the day buttons step it.
     */
    private DateSelector dateSelector = new DateSelector();

    /**
     * Returns the list to the state of a fresh first-page load: shimmer in place of the list, no
     * tickets, page 1 and requestCount 0. Every reload calls it before fetchTickets, so that call
     * sees position 0 and raises requestCount to 1, which is what lets the reply trigger the
     * realtime follow-up.
     */
    private void resetTickets() {

        recyclerView.setVisibility(View.GONE);
        showShimmer();
        tickets.clear();
        // The adapter must hear about the clear before any new items are inserted into the same
        // list.
        adapter.notifyDataSetChanged();
        requestCount = 0;
        page = 1;

    }

    /**
     * Notified through onComplete when the fragment detaches; set by setCallback and may be null.
     */
    private Callback listener;

    /**
     * Empty public constructor, which the framework needs to recreate the fragment; data goes in
     * through the newInstance arguments.
     */
    public DateListTrainFragment() {
    }

    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                        // Only downward scrolls can reach the end, so upward and zero scrolls are
                        // ignored.
                        if (dy > 0) {

                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                            // Loads when the last visible row is within 15 of the end. Example: 30
                            // items, first visible 12 and 4 visible gives 16 >= 15, so with page
                            // at 2 page 3 is requested.
                            if (canLoadMore &&
                                    firstVisibleItem + visibleItemCount >=
                                    totalItemCount - 15
                                    ) {

                                // Cleared before the request so further scroll events do nothing
                                // until TicketResponseTask re-enables loading.
                                canLoadMore = false;
                                // The pre-increment stores the new page in the field before it is
                                // sent, with realtime 0.
                                fetchTickets(++page, 15, 0);

                            }

                        }

                    }

                };

    }

    /**
     * Requests the member's usage info and stores the first entry's status and usable count in
     * preferences. Nothing is sent when the fragment has no activity, since jsonArrayRequest then
     * stays null.
     */
    private void fetchUsages() {

        Request<JSONArray> jsonArrayRequest = null;

        if (getActivity() != null) {

            Uri.Builder usages = new Uri.Builder();

            usages.scheme(AppConfig.apiScheme).authority(AppConfig.websiteHost).
                    appendPath(getActivity().getString(R.string.api_language)).
                    appendPath(AppConfig.servicesPath).
                    appendPath("usages").
                    appendQueryParameter("member_id", AppUtils.getUserId(getActivity())).
                    appendQueryParameter("reseller_id",
                            getActivity().getString(R.string.reseller_id)).
                    appendQueryParameter("token", AppUtils.getDeviceToken(getActivity()));

            Log.i("DateListTrain", "usages URL -----> " + usages.build().getPath());

            jsonArrayRequest = new JsonArrayRequest(usages.build().toString(),

                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {

                            // A reply that arrives after the fragment has left its activity is
                            // ignored.
                            if (getActivity() != null) {

                                Log.i("DateListTrain", "usages Response -----> " +
                                        response.toString());
                                // The raw reply goes to AppUtils.handleSessionExpired before any
                                // parsing.
                                AppUtils.handleSessionExpired(getActivity(), response.toString());

                                try {

                                    // Only the first array element is read; an empty or malformed
                                    // reply is caught below and leaves the stored preferences
                                    // unchanged.
                                    JSONObject info = new JSONObject(response.get(0).toString());
                                    String status = info.getString("status");
                                    usableLinks = info.getInt("usable");
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("basket_status", status);
                                    editor.putInt("usable_links", usableLinks);
                                    editor.apply();

                                } catch (IndexOutOfBoundsException e) {

                                    Log.i("DateListTrain", "IndexOutOfBoundsException -----> " + e);

                                } catch (JSONException e) {

                                    e.printStackTrace();

                                }

                            }

                        }

                    },

                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            if (isAdded()) {

                                Log.i("DateListTrain", "onErrorResponse -----> " + error);

                            }

                        }

                    });

        }

        if (jsonArrayRequest != null) {

            // 15 second timeout, one retry, and a backoff multiplier of 0 so the retry keeps the
            // same timeout.
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                    1,
                    0.0F));
            AppController.getInstance().addRequest(jsonArrayRequest);

        }

    }

    /**
     * Swaps the list for the shimmer placeholder; hideShimmer reverses it.
     */
    private void showShimmer() {

        recyclerView.setVisibility(View.GONE);
        shimmerView.setVisibility(View.VISIBLE);
        shimmerView.startShimmer();

    }

    /**
     * Package-private so the ticket tasks can call it when a reply or error arrives.
     */
    final void hideShimmer() {

        recyclerView.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);
        shimmerView.stopShimmer();

    }

    /**
     * Each sort listener follows the same pattern: reset, toggle direction, show only its own
     * arrow and highlight, then fetch page 1. A click on a column whose arrow is hidden or points
     * up sorts ascending and shows the down arrow; a click while the down arrow shows sorts
     * descending. So two clicks on time send "time asc-finalprice asc" and then "time
     * desc-finalprice asc".
     */
    private View.OnClickListener timeSortListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Runs first so page is 1 and requestCount 0 when fetchTickets is called below.
                resetTickets();

                // The hidden check makes a switch from another column start ascending, whatever
                // arrow text this icon kept.
                if (timeIcon.getVisibility() == View.GONE ||
                        timeIcon.getText().
                                toString().
                                contentEquals(getActivity().
                                        getString(R.string.arrow_upward))) {

                    timeIcon.setText(R.string.arrow_downward);
                    sortOrder = "time asc-finalprice asc";

                } else if (timeIcon.getText().
                        toString().
                        contentEquals(getActivity().
                                getString(R.string.arrow_downward))) {

                    timeIcon.setText(R.string.arrow_upward);
                    sortOrder = "time desc-finalprice asc";

                }

                // Argument order is company, time, capacity, final price, flight, so here only the
                // time arrow shows.
                setSortIconVisibility(View.GONE,
                        View.VISIBLE,
                        View.GONE,
                        View.GONE,
                        View.GONE);
                setSortIconBackgrounds(0,
                        R.drawable.sort_item_background_warranty,
                        0,
                        0,
                        0);
                // Uses the page field, which resetTickets has just set to 1.
                fetchTickets(page, 15, 0);

            }

        };

    }

    /**
     * Sends one request to the "finish" endpoint for the current route, date and sortOrder and
     * routes the reply to the ticket listener classes. Page 1 fills the list after a reset; a page
     * above 1 appends, with a LOADING placeholder at the end that the reply or error task removes
     * through the captured position. realtime is 0 for the first call and 1 for the follow-up the
     * tasks send when requestCount is 1. Must be called while the fragment is attached, since the
     * URL uses strings from getActivity().
     */
    final void fetchTickets(int page, int limit, int realtime) {

        // Hands the previous ticket request to AppUtils for cancelling before ticketRequest is
        // replaced below.
        AppUtils.cancelRequest(ticketRequest);
        errorText.setVisibility(View.GONE);

        // Counted before sending; the tasks compare this count with 1 and 2 to decide on the
        // follow-up.
        requestCount++;

        // Index the placeholder takes and that the tasks use to remove it. Example: with 15
        // tickets, page 2 puts the placeholder at 15, the reply appends its tickets from 16 on,
        // then removes index 15.
        int
                position = tickets.size();

        // No placeholder on page 1, because the shimmer already shows loading and the list was
        // just cleared.
        if (page > 1) {

            tickets.add(position, new PassengerInfo(GuarantyState.LOADING));
            adapter.notifyItemInserted(position);

        }

        if (getActivity() != null) {

            sessionToken =
                    new TokenManager(getActivity());

        }

        uriBuilder =
                new Uri.Builder();

        uriBuilder.
                scheme(AppConfig.apiScheme).
                authority(AppConfig.websiteHost).
                appendPath(getActivity().getString(R.string.api_language)).
                appendPath(AppConfig.servicesPath).
                appendPath("finish").
                appendQueryParameter("from", originCity).
                appendQueryParameter("to", destinationCity).
                appendQueryParameter("date", date).
                appendQueryParameter("page", String.valueOf(page)).
                appendQueryParameter("limit", String.valueOf(limit)).
                appendQueryParameter("types", "train").
                appendQueryParameter("train_new", "1").
                appendQueryParameter("sort", sortOrder).
                appendQueryParameter("realtime", String.valueOf(realtime)).
                appendQueryParameter("reseller_id", getActivity().
                        getString(R.string.reseller_id)).
                appendQueryParameter("token", sessionToken.getToken());

        Log.i("DateListTrain", "finish URL -----> " +
                uriBuilder.build().getPath());

        // Replies are handed to tasks posted on the main looper, where those tasks change the
        // views and the shared list.
        Handler handler = new Handler(Looper.getMainLooper());

        // The two listener constructors take page and position in opposite order; the arguments
        // here match each signature.
        ticketRequest = new JsonObjectRequest(Request.Method.GET,

                uriBuilder.build().toString(),
                null,

                new TicketResponseListener(this, handler,
                        realtime, page, position),

                new TicketErrorListener(this, handler,
                        realtime, position, page));

        ticketRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                1,
                0.0F));
        // Queued through AppController under a tag shared by every ticket request of this
        // fragment.
        AppController.getInstance().addRequestWithTag(ticketRequest, "DateListTraincallToServerRequest");

    }

    /**
     * Same toggle as the time sort, on the available column: the first click sends available
     * ascending, the next available descending, each followed by final price ascending in the sort
     * string.
     */
    private View.OnClickListener capacitySortListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                resetTickets();

                if (capacityIcon.getVisibility() == View.GONE ||
                        capacityIcon.getText().
                                toString().
                                contentEquals(getActivity().
                                        getString(R.string.arrow_upward))) {

                    capacityIcon.setText(R.string.arrow_downward);
                    sortOrder = "available asc-finalprice asc";

                } else if (capacityIcon.getText().
                        toString().
                        contentEquals(getActivity().
                                getString(R.string.arrow_downward))) {

                    capacityIcon.setText(R.string.arrow_upward);
                    sortOrder = "available desc-finalprice asc";

                }

                setSortIconVisibility(View.GONE,
                        View.GONE,
                        View.VISIBLE,
                        View.GONE,
                        View.GONE);
                setSortIconBackgrounds(0,
                        0,
                        R.drawable.sort_item_background_warranty,
                        0,
                        0);
                fetchTickets(page, 15, 0);

            }

        };

    }

    /**
     * Passing 0 as a resource id clears a background, so each caller leaves exactly one header
     * with the highlight drawable.
     */
    private void setSortIconBackgrounds(int companySortItemBackground,
                                        int timeSortItemBackground,
                                        int capacitySortItemBackground,
                                        int finalPriceSortItemBackground,
                                        int flightSortItemBackground) {

        companyLayout.setBackgroundResource(companySortItemBackground);
        timeLayout.setBackgroundResource(timeSortItemBackground);
        capacityLayout.setBackgroundResource(capacitySortItemBackground);
        finalPriceLayout.setBackgroundResource(finalPriceSortItemBackground);
        flightLayout.setBackgroundResource(flightSortItemBackground);

    }

    /**
     * Argument order is company, time, capacity, final price, flight; each caller shows one arrow
     * and hides the rest, and the sort listeners later read that through their GONE check.
     */
    private void setSortIconVisibility(int companySortIcon,
                                       int timeSortIcon,
                                       int capacitySortIcon,
                                       int finalPriceSortIcon,
                                       int flightSortIcon) {

        companyIcon.setVisibility(companySortIcon);
        timeIcon.setVisibility(timeSortIcon);
        capacityIcon.setVisibility(capacitySortIcon);
        finalPriceIcon.setVisibility(finalPriceSortIcon);
        flightIcon.setVisibility(flightSortIcon);

    }

    /**
     * Same toggle on the company header, whose sort string uses the airline column.
     */
    private View.OnClickListener companySortListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                resetTickets();

                if (companyIcon.getVisibility() == View.GONE ||
                        companyIcon.getText().
                                toString().
                                contentEquals(getActivity().
                                        getString(R.string.arrow_upward))) {

                    companyIcon.setText(R.string.arrow_downward);
                    sortOrder = "airline asc-finalprice asc";

                } else if (companyIcon.getText().
                        toString().
                        contentEquals(getActivity().
                                getString(R.string.arrow_downward))) {

                    companyIcon.setText(R.string.arrow_upward);
                    sortOrder = "airline desc-finalprice asc";

                }

                setSortIconVisibility(View.VISIBLE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE);
                setSortIconBackgrounds(R.drawable.sort_item_background_warranty,
                        0,
                        0,
                        0,
                        0);
                fetchTickets(page, 15, 0);

            }

        };

    }

    /**
     * Price is the default column: onCreateView makes this arrow visible, so the first click here
     * goes by the arrow text rather than the hidden check. Ascending price uses time ascending
     * second, unlike the other columns.
     */
    private View.OnClickListener finalPriceSortListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                resetTickets();

                if (finalPriceIcon.getVisibility() == View.GONE ||
                        finalPriceIcon.getText().
                                toString().
                                contentEquals(getActivity().
                                        getString(R.string.arrow_upward))) {

                    finalPriceIcon.setText(R.string.arrow_downward);
                    sortOrder = "finalprice asc-time asc";

                } else if (finalPriceIcon.getText().
                        toString().
                        contentEquals(getActivity().
                                getString(R.string.arrow_downward))) {

                    finalPriceIcon.setText(R.string.arrow_upward);
                    sortOrder = "finalprice desc-time asc";

                }

                setSortIconVisibility(View.GONE,
                        View.GONE,
                        View.GONE,
                        View.VISIBLE,
                        View.GONE);
                setSortIconBackgrounds(0,
                        0,
                        0,
                        R.drawable.sort_item_background_warranty,
                        0);
                fetchTickets(page, 15, 0);

            }

        };

    }

    /**
     * Same toggle on the flight column.
     */
    private View.OnClickListener flightSortListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                resetTickets();

                if (flightIcon.getVisibility() == View.GONE ||
                        flightIcon.getText().
                                toString().
                                contentEquals(getActivity().
                                        getString(R.string.arrow_upward))) {

                    flightIcon.setText(R.string.arrow_downward);
                    sortOrder = "flight asc-finalprice asc";

                } else if (flightIcon.getText().
                        toString().
                        contentEquals(getActivity().
                                getString(R.string.arrow_downward))) {

                    flightIcon.setText(R.string.arrow_upward);
                    sortOrder = "flight desc-finalprice asc";

                }

                setSortIconVisibility(View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.VISIBLE);
                setSortIconBackgrounds(0,
                        0,
                        0,
                        0,
                        R.drawable.sort_item_background_warranty);
                fetchTickets(page, 15, 0);

            }

        };

    }

    /**
     * Steps the DateSelector one day forward and reloads through updateDate.
     */
    private View.OnClickListener nextDayListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dateSelector.nextDay();
                updateDate();

            }

        };

    }

    /**
     * Steps the DateSelector one day back and reloads through updateDate.
     */
    private View.OnClickListener previousDayListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dateSelector.previousDay();
                updateDate();

            }

        };

    }

    /**
     * Copies the DateSelector date into the header fields and the date string, then reloads page
     * 1. The local month and day are the unpadded ints; the fields take the padded strings.
     */
    private void updateDate() {

        int month = dateSelector.getMonth();

        Log.i("DateListTrain", "singleDigitMonth -----> " + month);

        int day = dateSelector.getDay();
        year = dateSelector.getYear();
        this.month = AppUtils.padTwoDigits(month);
        // Month names are looked up by zero-based index, so month 1 maps to index 0.
        monthName = AppUtils.getPersianMonthName(getActivity(), Integer.parseInt(this.month) - 1);
        this.day = AppUtils.padTwoDigits(day);

        // If the day of the week cannot be formatted, dayOfWeek keeps its previous value and the
        // header shows that.
        try {

            dayOfWeek = dateSelector.formatDayOfWeek(year, month, day);

        } catch (ParseException e) {

            e.printStackTrace();

        }

        // Locale.US keeps the %d year in Latin digits whatever the device locale; the padded month
        // and day strings are joined to it with hyphens.
        date = String.format(Locale.US,
                "%d-%s-%s",
                year,
                this.month,
                this.day);
        yearText.setText(String.valueOf(year));
        monthText.setText(monthName);
        dayText.setText(this.day);
        dayOfWeekText.setText(dayOfWeek);
        dayText.startAnimation(new AnimationProvider(getContext()).getBigBounceAnimation());
        // resetTickets below sets page back to 1, so the request asks for page 1.
        page = 0;
        resetTickets();
        fetchTickets(page, 15, 0);

    }

    /**
     * Assigns every view field taken from the layout; it must run before any other view access in
     * onCreateView.
     */
    private void bindViews(View view) {

        errorText = view.
                findViewById(R.id.date_list_err_text);
        swipeRefresh = view.
                findViewById(R.id.
                        date_list_swipe_refresh_layout);
        recyclerView = view.
                findViewById(R.id.
                        date_list_container);
        timeIcon = view.
                findViewById(R.id.icon_time);
        capacityIcon = view.
                findViewById(R.id.icon_capacity);
        finalPriceIcon = view.
                findViewById(R.id.icon_final_price);
        companyIcon = view.
                findViewById(R.id.icon_company);
        flightIcon = view.
                findViewById(R.id.icon_flight);
        previousDayButton = view.
                findViewById(R.id.icon_previous_day);
        nextDayButton = view.
                findViewById(R.id.icon_next_day);
        timeLayout = view.
                findViewById(R.id.layout_time);
        capacityLayout = view.
                findViewById(R.id.layout_capacity);
        finalPriceLayout = view.
                findViewById(R.id.layout_final_price);
        companyLayout = view.
                findViewById(R.id.layout_company);
        flightLayout = view.
                findViewById(R.id.layout_flight);
        shimmerView = view.
                findViewById(R.id.shimmer_view_container);
        dayText = view.
                findViewById(R.id.date_list_header_day);
        dayOfWeekText = view.
                findViewById(R.id.date_list_header_day_of_the_week);
        monthText = view.
                findViewById(R.id.date_list_header_month);
        yearText = view.
                findViewById(R.id.date_list_header_year);

    }

    /**
     * Puts the route and start date into the arguments. month and day must be numeric strings,
     * because onCreate parses them with Integer.parseInt.
     */
    public static DateListTrainFragment newInstance(String originCity,
                                                    String destinationCity,
                                                    String dayOfWeek,
                                                    String day,
                                                    String month,
                                                    int year,
                                                    String date) {

        Bundle args = new Bundle();
        args.putString(ARG_ORIGIN_CITY, originCity);
        args.putString(ARG_DESTINATION_CITY, destinationCity);
        args.putString(ARG_DAY_OF_THE_WEEK, dayOfWeek);
        args.putString(ARG_DAY, day);
        args.putString(ARG_MONTH, month);
        args.putInt(ARG_YEAR, year);
        args.putString(ARG_DATE, date);

        DateListTrainFragment fragment =
                new DateListTrainFragment();

        // setArguments() stores the argument Bundle. onCreate reads it back through getArguments().
        fragment.setArguments(args);

        return fragment;

    }

    /**
     * Toggles the tapped ticket between its CLOSE and OPEN state for the guaranty, free and
     * free-refresh kinds and redraws that row. Any other state, such as the LOADING placeholder,
     * is left as it is, but the row is still notified. The bounds check skips taps on positions
     * past the end of the list.
     */
    private TrainDateAdapter.OnItemClickListener ticketClickListener() {

        return new TrainDateAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {

                if (position < tickets.size()) {

                    if (getContext() != null) {

                        // Scrolls to the row before its state is toggled.
                        AppUtils.scrollRecyclerTo(getContext(), recyclerView, position);

                        PassengerInfo passengerInfo = tickets.get(position);

                        if (passengerInfo.getPaymentInfo() == GuarantyState.GUARANTY_CLOSE) {

                            passengerInfo.setPaymentInfo(GuarantyState.GUARANTY_OPEN);

                        } else if (passengerInfo.getPaymentInfo() == GuarantyState.GUARANTY_OPEN) {

                            passengerInfo.setPaymentInfo(GuarantyState.GUARANTY_CLOSE);

                        } else if (passengerInfo.getPaymentInfo() == GuarantyState.FREE_CLOSE) {

                            passengerInfo.setPaymentInfo(GuarantyState.FREE_OPEN);

                        } else if (passengerInfo.getPaymentInfo() == GuarantyState.FREE_OPEN) {

                            passengerInfo.setPaymentInfo(GuarantyState.FREE_CLOSE);

                        } else if (passengerInfo.getPaymentInfo() == GuarantyState.FREE_REFRESH_CLOSE) {

                            passengerInfo.setPaymentInfo(GuarantyState.FREE_REFRESH_OPEN);

                        } else if (passengerInfo.getPaymentInfo() == GuarantyState.FREE_REFRESH_OPEN) {

                            passengerInfo.setPaymentInfo(GuarantyState.FREE_REFRESH_CLOSE);

                        }

                        adapter.notifyItemChanged(position);

                    }

                }

            }

        };

    }

    public void setCallback(Callback listener) {

        this.listener = listener;

    }

    @Override
    public void onResume() {

        super.onResume();
        if (getActivity() != null) {

            if (AppUtils.isLoggedIn(getActivity())) fetchUsages();

        }
        if (getActivity() != null)
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        resetTickets();
        try {

            fetchTickets(page, 15, 0);

        } catch (Exception e) {

            Log.i("DateListTrain", "Error Line -----> " +
                    new Throwable().
                            getStackTrace()[0].
                            getLineNumber() + " -----> " +
                    e);
            e.printStackTrace();

        }

    }

    /**
     * Saves nothing of its own; route and date come back through the arguments, and onResume
     * rebuilds the list.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        Log.i("DateListTrain", "onSaveInstanceState -----> Called");

    }

    @Override
    public void onStop() {

        super.onStop();
        AppUtils.cancelRequest(ticketRequest);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        try {

            if (getView() != null) {

                getView().setFocusableInTouchMode(true);
                getView().requestFocus();

            }

        } catch (IndexOutOfBoundsException e) {

            Log.i("DateListTrain", "IndexOutOfBoundsException -----> " + e);

        } catch (Exception e) {

            Log.i("DateListTrain", "Error Line -----> " +
                    new Throwable().
                            getStackTrace()[0].
                            getLineNumber() + " -----> " +
                    e);
            e.printStackTrace();

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            originCity = getArguments().getString(ARG_ORIGIN_CITY);
            destinationCity = getArguments().getString(ARG_DESTINATION_CITY);
            dayOfWeek = getArguments().getString(ARG_DAY_OF_THE_WEEK);
            day = getArguments().getString(ARG_DAY);
            month = getArguments().getString(ARG_MONTH);
            year = getArguments().getInt(ARG_YEAR);
            date = getArguments().getString(ARG_DATE);

            dateSelector.setDate(year, Integer.parseInt(month), Integer.parseInt(day));

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        int SDK_INT = Build.VERSION.SDK_INT;

        View rootView;

        rootView = inflater.
                inflate(R.layout.fragment_date_list_train,
                        container,
                        false);

        // setLayoutDirection needs API 17; 0 is the left-to-right direction.
        if (SDK_INT >= 17)
            container.setLayoutDirection(0);

        bindViews(rootView);

        // Shows the price arrow and highlight to match the initial sortOrder.
        setSortIconVisibility(View.GONE,
                View.GONE,
                View.GONE,
                View.VISIBLE,
                View.GONE);
        setSortIconBackgrounds(0,
                0,
                0,
                R.drawable.sort_item_background_warranty,
                0);

        if (getActivity() != null)
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        layoutManager =
                new WrapContentLinearLayoutManager(getActivity());

        // The adapter is given the tickets list; the tasks change that list and then call the
        // matching adapter notify method.
        adapter =
                new TrainDateAdapter(tickets,
                        ticketClickListener(),
                        getActivity());

        if (getContext() != null) {

            TextView origin = rootView.findViewById(R.id.tv_origin);
            TextView des = rootView.findViewById(R.id.tv_destination);

            origin.setText(AppUtils.getStringPref(getContext(), "key_cities_abbreviation", originCity));
            des.setText(AppUtils.getStringPref(getContext(), "key_cities_abbreviation", destinationCity));

        }

        // The CardView is created only to read its radius and maximum elevation for the spacing
        // math below.
        if (getActivity() != null)
            cardView = new CardView(getActivity());
        try {

            cardView.setRadius(2f);

        } catch (Exception e) {

            Log.i("DateListTrain", "Error Line -----> " +
                    new Throwable().
                            getStackTrace()[0].
                            getLineNumber() + " -----> " +
                    e);
            e.printStackTrace();

        }

        cardRadius = cardView.getRadius();

        // Before API 21 the spacing allows for the card shadow; on 21 and above shadowSize stays
        // 1.
        if (SDK_INT < 21) {

            try {

                shadowSize = (cardView.getMaxCardElevation() * 1.5) + ((1 - Math.cos(45)) * cardRadius);

            } catch (Exception e) {

                Log.i("DateListTrain", "Error Line -----> " +
                        new Throwable().
                                getStackTrace()[0].
                                getLineNumber() + " -----> " +
                        e);
                e.printStackTrace();

            }

        }

        // isShadowEnabled returns false, so the branch with a spacing of 8 is the one taken.
        if (isShadowEnabled()) {

            try {

                recyclerView.
                        addItemDecoration(
                                new ScreenSpacingDecoration(2,
                                        getActivity(),
                                        shadowSize));

            } catch (Exception e) {

                Log.i("DateListTrain", "Error Line -----> " +
                        new Throwable().
                                getStackTrace()[0].
                                getLineNumber() + " -----> " +
                        e);
                e.printStackTrace();

            }

        } else {

            try {

                recyclerView.
                        addItemDecoration(
                                new ScreenSpacingDecoration(8,
                                        getActivity(),
                                        shadowSize));

            } catch (Exception e) {

                Log.i("DateListTrain", "Error Line -----> " +
                        new Throwable().
                                getStackTrace()[0].
                                getLineNumber() + " -----> " +
                        e);
                e.printStackTrace();

            }

        }

        try {

            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // The scroll listener reads layoutManager, so it must be the manager set on this list.
            recyclerView.addOnScrollListener(createScrollListener());

        } catch (Exception e) {

            Log.i("DateListTrain", "Error Line -----> " +
                    new Throwable().
                            getStackTrace()[0].
                            getLineNumber() + " -----> " +
                    e);
            e.printStackTrace();

        }

        if (getActivity() != null)
            recyclerView.setAdapter(adapter);

        try {

            swipeRefresh.
                    setOnRefreshListener(

                            new SwipeRefreshLayout.OnRefreshListener() {

                                // The swipe indicator is turned off at once because the shimmer
                                // shows progress; the reload is the same reset and page 1 request
                                // as elsewhere.
                                @Override
                                public void onRefresh() {

                                    swipeRefresh.
                                            setRefreshing(false);
                                    resetTickets();
                                    fetchTickets(page, 15, 0);

                                }

                            }

                    );

        } catch (Exception e) {

            Log.i("DateListTrain", "Error Line -----> " +
                    new Throwable().
                            getStackTrace()[0].
                            getLineNumber() + " -----> " +
                    e);
            e.printStackTrace();

        }

        // The header first shows the argument values; updateDate replaces them after a day change.
        dayOfWeekText.setText(dayOfWeek);
        dayText.setText(day);
        dayText.startAnimation(new AnimationProvider(getContext()).getBigBounceAnimation());
        // month from the arguments must be numeric; month - 1 gives the zero-based month name
        // index.
        monthText.setText(AppUtils.getPersianMonthName(getActivity(), Integer.valueOf(month) - 1));
        yearText.setText(String.valueOf(year));

        timeLayout.
                setOnClickListener(
                        timeSortListener());
        capacityLayout.
                setOnClickListener(
                        capacitySortListener());
        finalPriceLayout.
                setOnClickListener(
                        finalPriceSortListener());
        companyLayout.
                setOnClickListener(
                        companySortListener());
        flightLayout.
                setOnClickListener(
                        flightSortListener());
        previousDayButton.
                setOnClickListener(
                        previousDayListener());
        nextDayButton.
                setOnClickListener(
                        nextDayListener());

        return rootView;

    }

    @Override
    public void onDetach() {

        if (listener != null) listener.onComplete();

        super.onDetach();

    }

    @Override
    public void onPause() {

        shimmerView.stopShimmer();
        super.onPause();

    }

    /**
     * Returns false here, which makes onCreateView use the wider spacing.
     */
    public boolean isShadowEnabled() {

        return false;

    }

}

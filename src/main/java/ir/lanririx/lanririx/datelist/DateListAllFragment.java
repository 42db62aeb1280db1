/*
 * Shows the tickets for one origin, destination and date, loaded page by page from the finish
 * service, and lets the user re-sort the list or step one day back or forward. A full reload calls
 * resetList and then loadTickets. resetList clears the shared tickets list, shows the shimmer, and
 * sets pageNumber to 1 and requestCount to 0. loadTickets sends a Volley request whose listeners
 * post TicketsResponseRunnable or TicketsErrorRunnable to the main looper. Those runnables read
 * and write this fragment's package-private fields and may call loadTickets again with realtime 1.
 * The header date comes from the arguments and then from dateSelector.
 */
package ir.lanririx.lanririx.datelist;

import android.content.Context;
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
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.shimmer.ShimmerFrameLayout;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.adapter.DateItemAdapter;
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

public class DateListAllFragment extends Fragment {

    /**
     * Used both as the limit sent with every request and as the scroll look-ahead: the next page
     * is requested once the visible rows reach within this many rows of the end of the list.
     */
    static final int ON_DO_MORE_PAGE_SIZE = 15;
    static final String DATE_LIST_ALL_TAG = "DateListAll";
    /**
     * Tag under which each ticket request is queued through AppController.addRequestWithTag.
     */
    private static final String CALL_TO_SERVER_REQUEST_TAG = "DateListAllcallToServerRequest";

    /**
     * Package-private because the runnables write the no-ticket, timeout and connectivity messages
     * into it; loadTickets hides it at the start of every request.
     */
    TextView errorText;

    /**
     * Set through setCallback and notified once in onDetach; may stay null.
     */
    private Callback callback;

    String originCity;

    String destinationCity;

    private SwipeRefreshLayout swipeRefresh;

    RecyclerView recyclerView;

    private TextView timeIcon;

    private TextView capacityIcon;

    private TextView finalPriceIcon;

    private TextView companyIcon;

    private TextView flightIcon;

    private TextView previousDayIcon;

    private TextView nextDayIcon;

    private TextView dayText;

    private TextView dayOfWeekText;

    private TextView monthText;

    private TextView yearText;

    private LinearLayout timeLayout;

    private LinearLayout capacityLayout;

    private LinearLayout finalPriceLayout;

    private LinearLayout companyLayout;

    private LinearLayout flightLayout;

    private CardView cardView;

    /**
     * Card shadow allowance passed to ScreenSpacingDecoration; it stays 1 on Lollipop and later
     * and is computed in onCreateView below that level.
     */
    private double shadowSize = 1;

    /**
     * Overwritten in onCreateView with the radius read back from a detached CardView.
     */
    private float cornerRadius = 1;

    /**
     * The latest ticket request, kept so that loadTickets and onStop can pass it to
     * AppUtils.cancelRequest.
     */
    private JsonObjectRequest ticketRequest = null;

    private LinearLayoutManager layoutManager;

    /**
     * Page of the current sort and date; resetList sets it to 1 and the scroll listener
     * pre-increments it for each further page.
     */
    private int pageNumber = 0;

    /**
     * Number of ticket requests sent since the last resetList. The runnables use it to tell the
     * first page-1 request (1) from its realtime follow-up (2); a request sent in between pushes
     * it past 2, and the follow-up reply is then dismissed.
     */
    int requestCount = 0;

    /**
     * Sent as the sort parameter: field-direction pairs joined by a hyphen, with the second pair
     * breaking ties. The default matches the final-price column that onCreateView highlights.
     */
    private String sortOrder = "finalprice asc-time asc";

    /**
     * List behind ticketAdapter, filled by the runnables; it may end with one
     * GuarantyState.LOADING row while a later page loads.
     */
    List<PassengerInfo> tickets = new ArrayList<>();

    DateItemAdapter ticketAdapter;

    /**
     * Cleared by the scroll listener when it asks for a page and set again by
     * TicketsResponseRunnable, so only one further page is in flight at a time.
     */
    boolean canLoadMore = true;

    private int firstVisibleItem;

    private int totalItemCount;

    private int visibleItemCount;

    /**
     * Last usable count from the usages service; also stored as usable_links in the default
     * preferences.
     */
    private int usableLinks;

    private Uri.Builder urlBuilder;

    private TokenManager tokenProvider;

    /**
     * Written by TicketsResponseRunnable from the reply; the adapter only receives the value this
     * field holds when onCreateView builds it.
     */
    boolean displayType = false;

    private String dayOfWeek;

    private String dayOfMonth;

    private String monthNumber;

    private String monthName;

    private String date;

    private int year;

    private ShimmerFrameLayout shimmerView;

    /**
     * Default shared preferences, assigned in onCreateView and onResume and written by
     * fetchUsages.
     */
    private SharedPreferences preferences;

    /**
     * Lets the first applied ticket reply of this instance call showCheckPriceIntro; the runnable
     * then sets it to false.
     */
    boolean checkPriceNeeded = true;

    /**
     * Holds the selected day; seeded from the arguments in onCreate and moved by the previous and
     * next day icons.
     */
    private DateSelector dateSelector = new DateSelector();

    /**
     * Looks up every view field from the inflated layout; onCreateView runs it before any of those
     * fields is used.
     */
    private void bindViews(View view) {
        errorText = view.findViewById(R.id.date_list_err_text);
        swipeRefresh = view.findViewById(R.id.date_list_swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.date_list_container);
        timeIcon = view.findViewById(R.id.icon_time);
        capacityIcon = view.findViewById(R.id.icon_capacity);
        finalPriceIcon = view.findViewById(R.id.icon_final_price);
        companyIcon = view.findViewById(R.id.icon_company);
        flightIcon = view.findViewById(R.id.icon_flight);
        previousDayIcon = view.findViewById(R.id.icon_previous_day);
        nextDayIcon = view.findViewById(R.id.icon_next_day);
        timeLayout = view.findViewById(R.id.layout_time);
        capacityLayout = view.findViewById(R.id.layout_capacity);
        finalPriceLayout = view.findViewById(R.id.layout_final_price);
        companyLayout = view.findViewById(R.id.layout_company);
        flightLayout = view.findViewById(R.id.layout_flight);
        shimmerView = view.findViewById(R.id.shimmer_view_container);
        dayText = view.findViewById(R.id.date_list_header_day);
        dayOfWeekText = view.findViewById(R.id.date_list_header_day_of_the_week);
        monthText = view.findViewById(R.id.date_list_header_month);
        yearText = view.findViewById(R.id.date_list_header_year);
    }

    /**
     * Argument keys must match the ones read back in onCreate; the month and day are kept as
     * strings because they are parsed with Integer.parseInt there and in onCreateView.
     */
    public static DateListAllFragment newInstance(String originCity, String destinationCity,
                                                  String dayOfWeek, String dayOfMonth, String monthNumber,
                                                  int year, String date) {
        Bundle args = new Bundle();
        args.putString("origin_city", originCity);
        args.putString("destination_city", destinationCity);
        args.putString("tttt", dayOfWeek);
        args.putString("ttt", dayOfMonth);
        args.putString("tt", monthNumber);
        args.putInt("t", year);
        args.putString("date", date);
        DateListAllFragment fragment = new DateListAllFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the adapter callback that expands or collapses a row: it scrolls to the row, flips
     * its payment state between the CLOSE and OPEN form of the same pair (GUARANTY, FREE or
     * FREE_REFRESH) and redraws just that row. Any other state, such as the LOADING row, is kept,
     * but the row is still redrawn. Positions at or past the list size are ignored.
     */
    private DateItemAdapter.ItemExpandListener createStatusToggleListener() {
        return position -> {
            if (position < tickets.size() && getContext() != null) {
                AppUtils.scrollRecyclerTo(getContext(), recyclerView,
                        position);
                PassengerInfo selectedPassengerInfo = tickets.get(position);
                if (selectedPassengerInfo.getPaymentInfo() == GuarantyState.GUARANTY_CLOSE) {
                    selectedPassengerInfo.setPaymentInfo(GuarantyState.GUARANTY_OPEN);
                } else if (selectedPassengerInfo.getPaymentInfo() == GuarantyState.GUARANTY_OPEN) {
                    selectedPassengerInfo.setPaymentInfo(GuarantyState.GUARANTY_CLOSE);
                } else if (selectedPassengerInfo.getPaymentInfo() == GuarantyState.FREE_CLOSE) {
                    selectedPassengerInfo.setPaymentInfo(GuarantyState.FREE_OPEN);
                } else if (selectedPassengerInfo.getPaymentInfo() == GuarantyState.FREE_OPEN) {
                    selectedPassengerInfo.setPaymentInfo(GuarantyState.FREE_CLOSE);
                } else if (selectedPassengerInfo.getPaymentInfo() == GuarantyState.FREE_REFRESH_CLOSE) {
                    selectedPassengerInfo.setPaymentInfo(GuarantyState.FREE_REFRESH_OPEN);
                } else if (selectedPassengerInfo.getPaymentInfo() == GuarantyState.FREE_REFRESH_OPEN) {
                    selectedPassengerInfo.setPaymentInfo(GuarantyState.FREE_REFRESH_CLOSE);
                }
                ticketAdapter.notifyItemChanged(position);
            }
        };
    }

    /**
     * Puts the screen back to an empty first page. Every full reload calls this before
     * loadTickets, so the realtime checks in the runnables count requests from zero.
     */
    private void resetList() {
        recyclerView.setVisibility(View.GONE);
        showShimmer();
        tickets.clear();
        ticketAdapter.notifyDataSetChanged();
        requestCount = 0;
        pageNumber = 1;
    }

    /**
     * Requests the next page while scrolling down. Example with 30 rows loaded: first visible row
     * 10 and 6 rows on screen give 16 >= 30 - 15, so page pageNumber + 1 is requested. canLoadMore
     * then stays false until a reply arrives, which stops later scroll events from sending
     * duplicates.
     */
    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward or purely horizontal scrolls never trigger a load.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (canLoadMore && (firstVisibleItem + visibleItemCount >= (totalItemCount -
                            ON_DO_MORE_PAGE_SIZE))) {
                        canLoadMore = false;
                        loadTickets(++pageNumber, ON_DO_MORE_PAGE_SIZE, 0);
                    }
                }
            }
        };
    }

    /**
     * Fetches the member's basket status and usable count and stores them in the default
     * preferences as basket_status and usable_links. Only the first array element is read. An
     * empty array or a missing key is caught and logged, leaving the stored values and usableLinks
     * unchanged. A reply that arrives after the activity is gone is ignored.
     */
    private void fetchUsages() {
        final Uri.Builder usagesUrl = new Uri.Builder();
        usagesUrl.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("usages")
                .appendQueryParameter("member_id", AppUtils.getUserId(getActivity()))
                .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                .appendQueryParameter("token", AppUtils.getDeviceToken(getActivity()))
                .build();

        // The query carries the token, so it is left out of the log
        Log.i(DATE_LIST_ALL_TAG, "usages URL -----> " + usagesUrl.build().buildUpon().clearQuery().build());
        Request<JSONArray> getUsagesRequest;
        getUsagesRequest = new com.android.volley.toolbox.JsonArrayRequest(usagesUrl.toString(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(final JSONArray response) {
                        if (getActivity() != null) {
                            Log.i(DATE_LIST_ALL_TAG, "usages Response -----> " + response.toString());
                            AppUtils.handleSessionExpired(getActivity(), response.toString());
                            try {
                                JSONObject userUsagesObject = new JSONObject(response.get(0).toString());
                                final String basketStatus = userUsagesObject.getString("status");
                                usableLinks = userUsagesObject.getInt("usable");
                                SharedPreferences.Editor preferenceEditor = preferences.edit();
                                preferenceEditor.putString("basket_status", basketStatus);
                                preferenceEditor.putInt("usable_links", usableLinks);
                                preferenceEditor.apply();
                            } catch (final IndexOutOfBoundsException userUsagesError) {
                                Log.i(DATE_LIST_ALL_TAG, "IndexOutOfBoundsException -----> " + userUsagesError);
                            } catch (final JSONException getUsagesResponseError) {
                                getUsagesResponseError.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (isAdded()) Log.i(DATE_LIST_ALL_TAG, "onErrorResponse -----> " + volleyError);
            }
        });

        // Each attempt may take 15 s, with one retry; a backoff multiplier of 0 gives the retry
        // the same 15 s timeout.
        getUsagesRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(15000, 1, 0.0F));
        AppController.getInstance().addRequest(getUsagesRequest);
    }

    /**
     * Shows the activity guide on each of the first three calls, and after that only when more
     * than 2592000000 ms (30 days) have passed since it was last shown. Each showing records the
     * time and increments the run count in the intro_state preferences. Example: a fourth call 10
     * days after the third is skipped, while one 31 days after it shows the guide. The host
     * activity must be a TabActivity, because getActivity is cast to it.
     */
    final void showCheckPriceIntro() {
        SharedPreferences checkPriceState = getContext()
                .getSharedPreferences("intro_state", Context.MODE_PRIVATE);
        long lastCheckPriceShownTime = checkPriceState.getLong("checkprice_last_time", 0L);
        long currentTime = System.currentTimeMillis();
        int checkPriceCount = checkPriceState.getInt("checkprice_run_count", 0);

        if ((checkPriceCount < 3 ||
                lastCheckPriceShownTime == 0L || (currentTime - lastCheckPriceShownTime > 2592000000L))
                && getActivity() != null) {
            ((TabActivity) getActivity()).showGuide();
            SharedPreferences.Editor preferenceEditor = checkPriceState.edit();
            preferenceEditor.putLong("checkprice_last_time", System.currentTimeMillis());
            preferenceEditor.putInt("checkprice_run_count", ++checkPriceCount);
            preferenceEditor.apply();
        }
    }

    private void showShimmer() {
        recyclerView.setVisibility(View.GONE);
        shimmerView.setVisibility(View.VISIBLE);
        shimmerView.startShimmer();
    }

    /**
     * Package-private so that the runnables can reveal the list once a reply or error has been
     * handled.
     */
    final void hideShimmer() {
        recyclerView.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);
        shimmerView.stopShimmer();
    }

    /**
     * The five sort columns share one pattern: reload from page 1, then choose the direction.
     * Tapping a column that is not active (its icon hidden) or whose arrow points up selects
     * ascending order and shows a downward arrow. Tapping it while the arrow points down selects
     * descending order. Only the tapped column keeps its icon and background, and the request goes
     * out with the pageNumber that resetList has just set to 1.
     */
    private View.OnClickListener createTimeSortListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetList();
                if (timeIcon.getVisibility() == View.GONE ||
                        timeIcon.getText().toString().contentEquals(getActivity().getString(R.string.arrow_upward))) {
                    timeIcon.setText(R.string.arrow_downward);
                    sortOrder = "time asc-finalprice asc";
                } else if (timeIcon.getText().toString()
                        .contentEquals(getActivity().getString(R.string.arrow_downward))) {
                    timeIcon.setText(R.string.arrow_upward);
                    sortOrder = "time desc-finalprice asc";
                }
                setIconVisibility(View.GONE, View.VISIBLE,
                        View.GONE, View.GONE, View.GONE);
                setLayoutBackgrounds(0, R.drawable.sort_item_background_all,
                        0, 0, 0);
                loadTickets(pageNumber, ON_DO_MORE_PAGE_SIZE, 0);
            }
        };
    }

    /**
     * Sends one ticket request for the current route, date and sortOrder. For page > 1 a LOADING
     * row is first appended, and its index is passed on as position so that the runnables can
     * remove it. realtime goes out as the realtime parameter: 0 for normal loads, and 1 for the
     * follow-up that the runnables issue for page 1. Every call increments requestCount and passes
     * the previous request to AppUtils.cancelRequest.
     */
    final void loadTickets(int page, int resultLimit, final int realtime) {
        AppUtils.cancelRequest(ticketRequest);
        errorText.setVisibility(View.GONE);
        requestCount++;
        // Captured before the placeholder is added: it is the placeholder's index when page > 1,
        // and the list size at send time otherwise.
        final int position = tickets.size();
        if (page > 1) {
            tickets.add(position, new PassengerInfo(GuarantyState.LOADING));
            ticketAdapter.notifyItemInserted(position);
        }
        if (getActivity() != null) {
            tokenProvider = new TokenManager(getActivity());
        }
        urlBuilder = new Uri.Builder();
        urlBuilder.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getActivity().getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("finish")
                .appendQueryParameter("from", originCity)
                .appendQueryParameter("to", destinationCity)
                .appendQueryParameter("date", date)
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("limit", String.valueOf(resultLimit))
                .appendQueryParameter("types", "normal-warranty")
                .appendQueryParameter("sort", sortOrder)
                .appendQueryParameter("realtime", String.valueOf(realtime))
                .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                .appendQueryParameter("token", tokenProvider.getToken())
                .build();
        // The query carries the token, so it is left out of the log
        Log.i(DATE_LIST_ALL_TAG, "finish URL -----> " + urlBuilder.build().buildUpon().clearQuery().build());
        // Results are handled on the main thread
        final Handler handler = new Handler(Looper.getMainLooper());
        // The two listener constructors take page and position in opposite order, so keep each
        // call matched to its own signature.
        ticketRequest = new JsonObjectRequest(Request.Method.GET, urlBuilder.toString(), null,
                new TicketsResponseListener(this, handler, realtime, page, position),
                new TicketsErrorListener(this, handler, realtime, position, page));

        ticketRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(15000, 1, 0.0F));
        AppController.getInstance().addRequestWithTag(ticketRequest, CALL_TO_SERVER_REQUEST_TAG);
    }

    /**
     * Same toggle as the time column, sorting by the available field with final price as
     * tie-breaker.
     */
    private View.OnClickListener createCapacitySortListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetList();
                if (capacityIcon.getVisibility() == View.GONE ||
                        capacityIcon.getText().toString().contentEquals(getActivity().getString(R.string.arrow_upward))) {
                    capacityIcon.setText(R.string.arrow_downward);
                    sortOrder = "available asc-finalprice asc";
                } else if (capacityIcon.getText().toString()
                        .contentEquals(getActivity().getString(R.string.arrow_downward))) {
                    capacityIcon.setText(R.string.arrow_upward);
                    sortOrder = "available desc-finalprice asc";
                }
                setIconVisibility(View.GONE, View.GONE, View.VISIBLE,
                        View.GONE, View.GONE);
                setLayoutBackgrounds(0, 0, R.drawable.sort_item_background_all,
                        0, 0);
                loadTickets(pageNumber, ON_DO_MORE_PAGE_SIZE, 0);
            }
        };
    }

    /**
     * Arguments follow the column order company, time, capacity, final price, flight; a resource
     * id of 0 removes that layout's background.
     */
    private void setLayoutBackgrounds(int companyBackground, int timeBackground,
                                      int capacityBackground, int finalPriceBackground,
                                      int flightBackground) {
        companyLayout.setBackgroundResource(companyBackground);
        timeLayout.setBackgroundResource(timeBackground);
        capacityLayout.setBackgroundResource(capacityBackground);
        finalPriceLayout.setBackgroundResource(finalPriceBackground);
        flightLayout.setBackgroundResource(flightBackground);
    }

    /**
     * Uses the same column order as setLayoutBackgrounds.
     */
    private void setIconVisibility(int companyIconVisibility, int timeIconVisibility,
                                   int capacityIconVisibility, int finalPriceIconVisibility,
                                   int flightIconVisibility) {
        companyIcon.setVisibility(companyIconVisibility);
        timeIcon.setVisibility(timeIconVisibility);
        capacityIcon.setVisibility(capacityIconVisibility);
        finalPriceIcon.setVisibility(finalPriceIconVisibility);
        flightIcon.setVisibility(flightIconVisibility);
    }

    /**
     * Same toggle as the time column, sorting by airline with final price as tie-breaker.
     */
    private View.OnClickListener createCompanySortListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetList();
                if (companyIcon.getVisibility() == View.GONE ||
                        companyIcon.getText().toString().contentEquals(getActivity().getString(R.string.arrow_upward))) {
                    companyIcon.setText(R.string.arrow_downward);
                    sortOrder = "airline asc-finalprice asc";
                } else if (companyIcon.getText().toString()
                        .contentEquals(getActivity().getString(R.string.arrow_downward))) {
                    companyIcon.setText(R.string.arrow_upward);
                    sortOrder = "airline desc-finalprice asc";
                }
                setIconVisibility(View.VISIBLE, View.GONE, View.GONE,
                        View.GONE, View.GONE);
                setLayoutBackgrounds(R.drawable.sort_item_background_all, 0,
                        0, 0, 0);
                loadTickets(pageNumber, ON_DO_MORE_PAGE_SIZE, 0);
            }
        };
    }

    /**
     * Same toggle as the time column, sorting by final price with time as tie-breaker, which is
     * also the default order.
     */
    private View.OnClickListener createFinalPriceSortListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetList();
                if (finalPriceIcon.getVisibility() == View.GONE ||
                        finalPriceIcon.getText().toString().contentEquals(getActivity().getString(R.string.arrow_upward))) {
                    finalPriceIcon.setText(R.string.arrow_downward);
                    sortOrder = "finalprice asc-time asc";
                } else if (finalPriceIcon.getText().toString()
                        .contentEquals(getActivity().getString(R.string.arrow_downward))) {
                    finalPriceIcon.setText(R.string.arrow_upward);
                    sortOrder = "finalprice desc-time asc";
                }
                setIconVisibility(View.GONE, View.GONE, View.GONE,
                        View.VISIBLE, View.GONE);
                setLayoutBackgrounds(0, 0, 0,
                        R.drawable.sort_item_background_all, 0);
                loadTickets(pageNumber, ON_DO_MORE_PAGE_SIZE, 0);
            }
        };
    }

    /**
     * Same toggle as the time column, sorting by flight with final price as tie-breaker.
     */
    private View.OnClickListener createFlightSortListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetList();
                if (flightIcon.getVisibility() == View.GONE ||
                        flightIcon.getText().toString().contentEquals(getActivity().getString(R.string.arrow_upward))) {
                    flightIcon.setText(R.string.arrow_downward);
                    sortOrder = "flight asc-finalprice asc";
                } else if (flightIcon.getText().toString()
                        .contentEquals(getActivity().getString(R.string.arrow_downward))) {
                    flightIcon.setText(R.string.arrow_upward);
                    sortOrder = "flight desc-finalprice asc";
                }
                setIconVisibility(View.GONE, View.GONE, View.GONE, View.GONE,
                        View.VISIBLE);
                setLayoutBackgrounds(0, 0, 0,
                        0, R.drawable.sort_item_background_all);
                loadTickets(pageNumber, ON_DO_MORE_PAGE_SIZE, 0);
            }
        };
    }

    /**
     * Moves dateSelector one day forward; updateDate then refreshes the header and reloads.
     */
    private View.OnClickListener createNextDayListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateSelector.nextDay();
                updateDate();
            }
        };
    }

    /**
     * Moves dateSelector one day back; updateDate then refreshes the header and reloads.
     */
    private View.OnClickListener createPreviousDayListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateSelector.previousDay();
                updateDate();
            }
        };
    }

    /**
     * Copies the date held by dateSelector into the header, the header fields and the date query
     * value, animates the day, and reloads page 1. monthNumber is parsed back to an int for the
     * month-name lookup, which takes a zero-based index, so month 1 looks up index 0. If the
     * weekday cannot be parsed, the exception is printed and dayOfWeek keeps its previous value.
     */
    private void updateDate() {
        int month = dateSelector.getMonth();
        Log.i(DATE_LIST_ALL_TAG, "singleDigitMonth -----> " + month);
        int day = dateSelector.getDay();
        year = dateSelector.getYear();
        monthNumber = AppUtils.padTwoDigits(month);
        monthName = AppUtils.getPersianMonthName(getActivity(),
                Integer.parseInt(monthNumber) - 1);
        dayOfMonth = AppUtils.padTwoDigits(day);
        try {
            dayOfWeek = dateSelector.getWeekdayName(year, month, day);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Locale.US keeps the year in ASCII digits whatever the device locale; the month and day
        // are inserted as the strings padTwoDigits returned.
        date = String.format(Locale.US, "%d-%s-%s",
                year, monthNumber, dayOfMonth);

        yearText.setText(String.valueOf(year));
        monthText.setText(monthName);
        dayText.setText(dayOfMonth);
        dayOfWeekText.setText(dayOfWeek);

        Animation dayTextAnimation = new AnimationProvider(getContext())
                .getBigBounceAnimation();

        dayText.startAnimation(dayTextAnimation);

        pageNumber = 0;
        resetList();
        loadTickets(pageNumber, ON_DO_MORE_PAGE_SIZE, 0);
    }

    /**
     * Each resume refreshes usages for a logged-in member and reloads the list from page 1. Any
     * exception thrown while building or sending the request is logged instead of propagating.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && AppUtils.isLoggedIn(getActivity())) {
            fetchUsages();
        }
        if (getActivity() != null) {
            preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(
                    getActivity());
        }
        resetList();
        try {
            loadTickets(pageNumber, ON_DO_MORE_PAGE_SIZE, 0);
        } catch (Exception e) {
            Log.i(DATE_LIST_ALL_TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +
                    " -----> " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(DATE_LIST_ALL_TAG, "onSaveInstanceState -----> Called");
    }

    /**
     * Hands the pending ticket request to AppUtils.cancelRequest; onResume sends a fresh one from
     * page 1.
     */
    @Override
    public void onStop() {
        super.onStop();
        AppUtils.cancelRequest(ticketRequest);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Makes the root view focusable in touch mode and gives it focus; any exception is only
     * logged.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (getView() != null) {
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
            }
        } catch (IndexOutOfBoundsException error1) {
            Log.i(DATE_LIST_ALL_TAG, "IndexOutOfBoundsException -----> " + error1);
        } catch (Exception error2) {
            Log.i(DATE_LIST_ALL_TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +
                    " -----> " + error2);
            error2.printStackTrace();
        }
    }

    /**
     * Restores the route and date from the newInstance arguments and seeds dateSelector. The month
     * and day strings must be numeric, or Integer.parseInt throws here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the city and date fields stay null and monthNumber is parsed later in
        // onCreateView.
        if (getArguments() != null) {
            originCity = getArguments().getString("origin_city");
            destinationCity = getArguments().getString("destination_city");
            dayOfWeek = getArguments().getString("tttt");
            dayOfMonth = getArguments().getString("ttt");
            monthNumber = getArguments().getString("tt");
            year = getArguments().getInt("t");
            date = getArguments().getString("date");
            dateSelector.setDate(year, Integer.parseInt(monthNumber),
                    Integer.parseInt(dayOfMonth));
        }
    }

    /**
     * Builds the screen: binds the views, highlights the final-price column to match the default
     * sortOrder, creates the adapter over the shared tickets list, and sets item spacing, paging
     * and pull-to-refresh. It also fills the date header and attaches the sort and day listeners.
     * No data is requested here; onResume starts the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int currentApiVersion = Build.VERSION.SDK_INT;

        View view = inflater.inflate(R.layout.fragment_date_list_all, container, false);

        if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Forces left-to-right layout on the container from API 17, the level that added
            // setLayoutDirection.
            container.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        bindViews(view);
        setIconVisibility(View.GONE, View.GONE, View.GONE,
                View.VISIBLE, View.GONE);
        setLayoutBackgrounds(0, 0, 0,
                R.drawable.sort_item_background_all, 0);

        if (getActivity() != null) {
            preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(
                    getActivity());
        }

        layoutManager = new WrapContentLinearLayoutManager(getActivity());
        // displayType is passed by value, so the adapter gets whatever the field holds at this
        // moment.
        ticketAdapter = new DateItemAdapter(getActivity().getSupportFragmentManager(), tickets,
                createStatusToggleListener(), getActivity(),
                view, displayType);

        /* Set origin and destination city abbreviations */
        if (getContext() != null) {
            final TextView originAirportText = view.findViewById(R.id.tv_origin);
            final TextView destinationAirportText = view.findViewById(R.id.tv_destination);

            // Shows the values AppUtils.getStringPref returns for the two city codes under
            // key_cities_abbreviation.
            originAirportText.setText(AppUtils.getStringPref(getContext(),
                    "key_cities_abbreviation", originCity));
            destinationAirportText.setText(AppUtils.getStringPref(getContext(),
                    "key_cities_abbreviation", destinationCity));
        }
        if (getActivity() != null) {
            // This CardView is never added to the layout; it only supplies the radius and max
            // elevation used for the spacing below.
            cardView = new CardView(getActivity());
        }

        try {
            cardView.setRadius(2);
        } catch (Exception error) {
            Log.i(DATE_LIST_ALL_TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +
                    " -----> " + error);
            error.printStackTrace();
        }
        cornerRadius = cardView.getRadius();

        // Before Lollipop the item spacing also has to make room for the card shadow
        if (currentApiVersion < Build.VERSION_CODES.LOLLIPOP) {
            try {
                // shadowSize = 1.5 * max elevation + (1 - Math.cos(45.0)) * cornerRadius; for
                // example, a max elevation of 4 makes the first term 6.
                double maxCardElevation = cardView.getMaxCardElevation();
                double coefficient = 1.5;
                double forthNumber = coefficient * maxCardElevation;
                double firstNumber = 1.0 - Math.cos(45.0);
                double secondNumber = cornerRadius;
                double thirdNumber = firstNumber * secondNumber;
                shadowSize = forthNumber + thirdNumber;
            } catch (Exception bugError) {
                Log.i(DATE_LIST_ALL_TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +
                        " -----> " + bugError);
                bugError.printStackTrace();
            }
        }
        // Passes 2 as the spacing argument when useNarrowSpacing is true and 8 otherwise; it
        // returns false in this class.
        if (useNarrowSpacing()) {
            try {
                recyclerView.addItemDecoration(new ScreenSpacingDecoration(2,
                        getActivity(), shadowSize));
            } catch (Exception screenSpacingDecorationException1) {
                Log.i(DATE_LIST_ALL_TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +
                        " -----> " + screenSpacingDecorationException1);
                screenSpacingDecorationException1.printStackTrace();
            }
        } else {
            try {
                recyclerView.addItemDecoration(new ScreenSpacingDecoration(8,
                        getActivity(), shadowSize));
            } catch (Exception screenSpacingDecorationException2) {
                Log.i(DATE_LIST_ALL_TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +
                        " -----> " + screenSpacingDecorationException2);
                screenSpacingDecorationException2.printStackTrace();
            }
        }

        try {
            layoutManager.setOrientation(
                    RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnScrollListener(createScrollListener());
        } catch (Exception recyclerViewException) {
            Log.i(DATE_LIST_ALL_TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +
                    " -----> " + recyclerViewException);
            recyclerViewException.printStackTrace();
        }

        if (getActivity() != null) {
            recyclerView.setAdapter(ticketAdapter);
        }

        try {
            swipeRefresh.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        // The pull indicator is stopped at once, and the shimmer shown by
                        // resetList marks the reload instead.
                        @Override
                        public void onRefresh() {
                            // Refreshing the fragment
                            swipeRefresh.setRefreshing(false);
                            resetList();
                            loadTickets(pageNumber, ON_DO_MORE_PAGE_SIZE, 0);
                        }
                    }
            );
        } catch (Exception swipeRefreshException) {
            Log.i(DATE_LIST_ALL_TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +
                    " -----> " + swipeRefreshException);
            swipeRefreshException.printStackTrace();
        }

        dayOfWeekText.setText(dayOfWeek);
        dayText.setText(dayOfMonth);

        Animation dayTextAnimation = new AnimationProvider(getContext())
                .getBigBounceAnimation();

        dayText.startAnimation(dayTextAnimation);

        // Integer.valueOf(monthNumber) - 1 is the zero-based month index, as in updateDate.
        monthText.setText(
                AppUtils.getPersianMonthName(
                        getActivity(), Integer.valueOf(monthNumber) - 1));

        yearText.setText(String.valueOf(year));

        timeLayout.setOnClickListener(createTimeSortListener());
        capacityLayout.setOnClickListener(createCapacitySortListener());
        finalPriceLayout.setOnClickListener(createFinalPriceSortListener());
        companyLayout.setOnClickListener(createCompanySortListener());
        flightLayout.setOnClickListener(createFlightSortListener());
        previousDayIcon.setOnClickListener(createPreviousDayListener());
        nextDayIcon.setOnClickListener(createNextDayListener());
        return view;
    }

    /**
     * Notifies the callback, if one was set, before the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        if (callback != null) callback.onComplete();
        super.onDetach();
    }

    /**
     * Stops the shimmer animation; resetList in onResume restarts it through showShimmer.
     */
    @Override
    public void onPause() {
        shimmerView.stopShimmer();
        super.onPause();
    }

    /**
     * Read once in onCreateView; returning true switches the item spacing argument from 8 to 2.
     */
    public boolean useNarrowSpacing() {
        return false;
    }
}

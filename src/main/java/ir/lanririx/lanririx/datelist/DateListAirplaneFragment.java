/*
 * Shows a paged, sortable list of airplane tickets for one route and day, fetched as JSON from the
 * server's finish endpoint. Each full reload runs resetList, which empties the list, shows the
 * shimmer placeholder and sets page to 1, and then loadTickets, which builds the request from the
 * route, date, page and sortOrder fields. Responses and errors are handled by ResponseRunnable and
 * ErrorRunnable, which write back into the package-visible tickets, adapter, requestCount,
 * canLoadMore and errorText fields. A first page is loaded with realtime 0 and then requested
 * again with realtime 1, and only that second response (requestCount 2) replaces the list. Sort
 * headers, day arrows, swipe-to-refresh and onResume all restart loading this way, while scrolling
 * near the end appends the next page.
 */
package ir.lanririx.lanririx.datelist;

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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.shimmer.ShimmerFrameLayout;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.adapter.DateListAdapter;
import ir.lanririx.lanririx.customviews.widgets.WrapContentLinearLayoutManager;
import ir.lanririx.lanririx.datepicker2.DateSelector;
import ir.lanririx.lanririx.decoration.ScreenSpacingDecoration;
import ir.lanririx.lanririx.flight.days.AllDaysFragment;
import ir.lanririx.lanririx.root.RootFragment;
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

public class DateListAirplaneFragment extends Fragment {
   private Callback callback;
   private SwipeRefreshLayout swipeRefreshLayout;
   private TextView timeSortIcon;
   private TextView capacitySortIcon;
   private TextView finalPriceSortIcon;
   private TextView companyIcon;
   private TextView flightIcon;
   private TextView previousDayIcon;
   private TextView nextDayIcon;
   private TextView dayOfWeekView;
   private TextView monthView;
   private TextView dayView;
   private TextView yearView;
   /**
    * Package-visible because ResponseRunnable makes it visible again once a response has been
    * parsed.
    */
   RecyclerView recyclerView;
   private LinearLayout timeLayout;
   private LinearLayout capacityLayout;
   private LinearLayout finalPriceLayout;
   private LinearLayout companyLayout;
   private LinearLayout flightLayout;
   /**
    * Package-visible so both runnables can show the no-ticket, timeout or connectivity message.
    * loadTickets hides it at the start of every request.
    */
   TextView errorText;
   /**
    * Spacing value handed to ScreenSpacingDecoration. It stays 1 unless onCreateView recomputes it
    * from the card elevation and radius on pre-Lollipop devices.
    */
   private double shadowPadding = 1;
   private float cornerRadius = 1;
   private LinearLayoutManager layoutManager;
   private ShimmerFrameLayout shimmerContainer;
   /**
    * Backing list for the adapter, handed to it at construction. Besides real tickets it can hold
    * one LOADING placeholder at the end while a later page is being fetched. Changes to it are
    * followed by adapter notify calls.
    */
   List<PassengerInfo> tickets = new ArrayList<>();
   DateListAdapter adapter;
   private CardView cardView;
   /**
    * Request currently in flight. It is cancelled before each new load and in onStop, so at most
    * one list request from this fragment is pending at a time.
    */
   private JsonObjectRequest currentRequest = null;
   /**
    * Page number sent to the server. resetList sets it to 1 and the scroll listener pre-increments
    * it for each further page.
    */
   private int page = 0;
   private int totalItemCount;
   private int visibleItemCount;
   private int firstVisibleItem;
   /**
    * Number of loadTickets calls since the last resetList. The runnables read it: 1 means the
    * first, non-realtime request is current, and 2 means the realtime follow-up is current.
    */
   int requestCount = 0;
   /**
    * Sent as the sort query parameter in the form "column direction-column direction", with the
    * second pair as the tie-breaker. The default matches the final price header that onCreateView
    * highlights.
    */
   private String sortOrder = "finalprice asc-time asc";
   private Uri.Builder uriBuilder;
   private TokenManager tokenProvider;
   /**
    * Gate for scroll paging. The scroll listener clears it when it requests the next page, and
    * only ResponseRunnable sets it back to true, so scrolling triggers at most one page load until
    * a response arrives.
    */
   boolean canLoadMore = true;
   String originCity;
   String destinationCity;
   private String dayOfWeekName;
   private String dayText;
   private String monthNumber;
   private String monthName;
   private int year;
   private String date;
   /**
    * Passed to the adapter when it is created in onCreateView. ResponseRunnable overwrites it from
    * the server's displayType value.
    */
   boolean displayType = false;
   /**
    * Read from the arguments. It decides whether the reload callback replaces the flight root or
    * pushes AllDaysFragment onto the back stack.
    */
   private boolean openedFromTab = false;
   /**
    * Holds the currently shown day. It is seeded in onCreate from the year, month and day
    * arguments and is moved one day at a time by the arrow listeners.
    */
   private DateSelector calendarHelper = new DateSelector();

   /**
    * Selects the item spacing used in onCreateView: true gives a decoration of 2, false gives 8.
    * This class returns false, and subclasses can override it.
    */
   public boolean useCompactSpacing() {
      return false;
   }

   /**
    * Common first step of every full reload. It clears the list and the adapter together so the
    * adapter never shows stale rows. It also zeroes requestCount, so the next loadTickets becomes
    * request 1 and can trigger the realtime follow-up, and it restarts paging at page 1.
    */
   private void resetList() {
      recyclerView.setVisibility(View.GONE);
      showShimmer();
      tickets.clear();
      adapter.notifyDataSetChanged();
      requestCount = 0;
      page = 1;
   }

   /**
    * Appends pages while the user scrolls down. The state is read from layoutManager, so this only
    * works after onCreateView has set layoutManager on the RecyclerView.
    */
   private RecyclerView.OnScrollListener createScrollListener() {
      return new RecyclerView.OnScrollListener() {
         @Override
         public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Upward scrolls and dy of 0 are ignored, so a list that never scrolls down never asks
            // for page 2.
            if (dy > 0) {
               // Recycle view scrolling down...
               visibleItemCount = layoutManager
                     .getChildCount();
               totalItemCount = layoutManager.getItemCount();
               firstVisibleItem = layoutManager
                     .findFirstVisibleItemPosition();

               if (canLoadMore) {
                  // Loads the next page once the last visible row comes within 15 of the end. For
                  // example, with 30 items, first visible 10 and 6 visible, 10 + 6 = 16 >= 15, so
                  // page 2 is requested with a limit of 15.
                  if (firstVisibleItem + visibleItemCount >=
                        totalItemCount - 15) {
                     // Cleared before the call so that further onScrolled events during this fetch
                     // do not request the same page again.
                     canLoadMore = false;
                     loadTickets(++page, 15, 0);
                  }
               }

            }
         }
      };
   }

   private void showShimmer() {
      recyclerView.setVisibility(View.GONE);
      shimmerContainer.setVisibility(View.VISIBLE);
      shimmerContainer.startShimmer();
   }

   /**
    * Package-visible and final because ErrorRunnable and ResponseRunnable call it when a response
    * or error arrives.
    */
   final void hideShimmer() {
      recyclerView.setVisibility(View.VISIBLE);
      shimmerContainer.setVisibility(View.GONE);
      shimmerContainer.stopShimmer();
   }

   /**
    * Sort header tap. The first tap on an inactive header, whose icon is GONE, or a tap while the
    * arrow points up, selects ascending order and shows the downward arrow. A tap while the arrow
    * points down switches to descending and shows the upward arrow. The list is reset first, so
    * loadTickets below runs with page 1.
    */
   private View.OnClickListener createTimeSortListener() {
      return new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            resetList();

            // set time sort order
            if (timeSortIcon.getVisibility() == View.GONE
                  || timeSortIcon.getText().toString()
                  .contentEquals(getActivity().getString(R.string.arrow_upward))) {
               // The downward arrow stands for ascending order here, and the upward arrow stands
               // for descending.
               timeSortIcon.setText(R.string.arrow_downward);
               sortOrder = "time asc-finalprice asc";
            } else if (timeSortIcon.getText().toString()
                  .contentEquals(getActivity().getString(R.string.arrow_downward))) {
               timeSortIcon.setText(R.string.arrow_upward);
               sortOrder = "time desc-finalprice asc";
            }

            // set sort elements visibility
            setSortIconVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE,
                  View.GONE);

            // set background for touched item
            setSortBackgrounds(0, R.drawable.sort_item_background_warranty, 0, 0
                  , 0);

            // reload tickets with the new sort order
            loadTickets(page, 15, 0);
         }
      };
   }


   /**
    * Starts one list request. page selects which slice the server returns, limit its size, and
    * realtimeCall (0 or 1) is sent as the realtime parameter and passed to the listeners, which
    * use it together with requestCount to decide which response may fill the list. For page > 1 a
    * loading row is appended, and the response or error removes it again at the index saved here.
    */
   final void loadTickets(int page, int limit, int realtimeCall) {
      // CANCEL PREVIOUS REQUEST IF IT'S NOT YET COMPLETE
      AppUtils.cancelRequest(currentRequest);

      // whenever this function is executed, it will hide error text
      errorText.setVisibility(View.GONE);

      // increment this counter for each time that method is called
      requestCount += 1;

      // List size before any placeholder is added. The listeners receive it as the index where the
      // loading row sits for later pages.
      int size = tickets.size();

      // add loading item to the end of the list for each time the next page is requested
      if (page > 1) {
         // For example, with 15 tickets loaded, the placeholder goes to index 15 and
         // ResponseRunnable later removes index 15 after appending the new page.
         tickets.add(size, new PassengerInfo(GuarantyState.LOADING));
         adapter.notifyItemInserted(size);
      }

      // create tokenManager object
      if (getActivity() != null)
         tokenProvider = new TokenManager(getActivity());

      // set tickets request parameters
      uriBuilder = new Uri.Builder();
      uriBuilder.scheme(AppConfig.apiScheme)
            .authority(AppConfig.websiteHost)
            .appendPath(getActivity().getString(R.string.api_language))
            .appendPath(AppConfig.servicesPath)
            .appendPath("finish")
            .appendQueryParameter("from", originCity)
            .appendQueryParameter("to", destinationCity)
            .appendQueryParameter("date", date)
            .appendQueryParameter("page", String.valueOf(page))
            .appendQueryParameter("limit", String.valueOf(limit))
            .appendQueryParameter("types", "airplane")
            .appendQueryParameter("sort", sortOrder)
            .appendQueryParameter("realtime", String.valueOf(realtimeCall))
            .appendQueryParameter("reseller_id", getActivity()
                  .getString(R.string.reseller_id))
            .appendQueryParameter("token", tokenProvider.getToken());

      // Play Store builds add nowarranty=1 to the query.
      if (AppUtils.isGooglePlayBuild())
         uriBuilder.appendQueryParameter("nowarranty", "1");

      uriBuilder.build();

      // only the path is logged so the token stays out of the log
      Log.i("DateListAirplane", "finish URL -----> " + uriBuilder.build().getPath());

      // Both listeners post their work to this main-looper handler, so the runnables touch views
      // and the tickets list on the UI thread.
      Handler mainHandler = new Handler(Looper.getMainLooper());
      // The listeners capture this call's realtime flag, page and size, so a late callback acts on
      // the values of the request that produced it. ResponseListener takes page before size, while
      // ErrorListener takes size before page.
      currentRequest = new JsonObjectRequest(Request.Method.GET,
            uriBuilder.toString(),
            null,
            new ResponseListener(this, mainHandler, realtimeCall, page, size),
            new ErrorListener(this, mainHandler, realtimeCall, size, page));

      // Volley DefaultRetryPolicy: a 15000 ms timeout, one retry, and a backoff multiplier of 0,
      // so the retry uses the same timeout.
      currentRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 0f));

      AppController.getInstance().addRequestWithTag(currentRequest, "DateListAirplanecallToServerRequest");
   }

   /**
    * Capacity header. It toggles between "available asc" and "available desc", with final price
    * ascending as the tie-breaker, following the same arrow rule as the time header.
    */
   private View.OnClickListener createCapacitySortListener() {
      return new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            resetList();

            // set capacity sort order
            if (capacitySortIcon.getVisibility() == View.GONE
                  || capacitySortIcon.getText().toString()
                  .contentEquals(getActivity().getString(R.string.arrow_upward))) {
               capacitySortIcon.setText(R.string.arrow_downward);
               sortOrder = "available asc-finalprice asc";
            } else if (capacitySortIcon.getText().toString()
                  .contentEquals(getActivity().getString(R.string.arrow_downward))) {
               capacitySortIcon.setText(R.string.arrow_upward);
               sortOrder = "available desc-finalprice asc";
            }

            // set sort elements visibility
            setSortIconVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE,
                  View.GONE);

            // set background for touched item
            setSortBackgrounds(0, 0, R.drawable.sort_item_background_warranty, 0
                  , 0);

            // reload tickets with the new sort order
            loadTickets(page, 15, 0);
         }
      };
   }

   /**
    * Each argument is a drawable resource id for one header. Passing 0 removes that header's
    * background, so callers pass the highlight drawable for the active column and 0 for the
    * others.
    */
   private void setSortBackgrounds(int company, int time, int capacity, int
         finalPrice, int flight) {
      companyLayout.setBackgroundResource(company);
      timeLayout.setBackgroundResource(time);
      capacityLayout.setBackgroundResource(capacity);
      finalPriceLayout.setBackgroundResource(finalPrice);
      flightLayout.setBackgroundResource(flight);
   }

   /**
    * Each argument is a View visibility constant for one header's arrow. The sort listeners rely
    * on the arrow being GONE to detect a newly selected column.
    */
   private void setSortIconVisibility(int companyVisibility, int timeVisibility,
                                      int capacityVisibility,
                                      int priceVisibility, int flightVisibility) {
      companyIcon.setVisibility(companyVisibility);
      timeSortIcon.setVisibility(timeVisibility);
      capacitySortIcon.setVisibility(capacityVisibility);
      finalPriceSortIcon.setVisibility(priceVisibility);
      flightIcon.setVisibility(flightVisibility);
   }

   /**
    * Company header. It toggles between "airline asc" and "airline desc", with final price
    * ascending as the tie-breaker.
    */
   private View.OnClickListener createCompanySortListener() {
      return new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            resetList();

            // set company sort order
            if (companyIcon.getVisibility() == View.GONE
                  || companyIcon.getText().toString()
                  .contentEquals(getActivity().getString(R.string.arrow_upward))) {
               companyIcon.setText(R.string.arrow_downward);
               sortOrder = "airline asc-finalprice asc";
            } else if (companyIcon.getText().toString()
                  .contentEquals(getActivity().getString(R.string.arrow_downward))) {
               companyIcon.setText(R.string.arrow_upward);
               sortOrder = "airline desc-finalprice asc";
            }

            // set sort elements visibility
            setSortIconVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE
                  , View.GONE);

            // set background for touched item
            setSortBackgrounds(R.drawable.sort_item_background_warranty, 0, 0, 0
                  , 0);

            // reload tickets with the new sort order
            loadTickets(page, 15, 0);
         }
      };
   }

   /**
    * Final price header. It toggles between "finalprice asc" and "finalprice desc", with time
    * ascending as the tie-breaker, which matches the default sortOrder.
    */
   private View.OnClickListener createFinalPriceSortListener() {
      return new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            resetList();

            // set final price sort order
            if (finalPriceSortIcon.getVisibility() == View.GONE
                  || finalPriceSortIcon.getText().toString()
                  .contentEquals(getActivity().getString(R.string.arrow_upward))) {
               finalPriceSortIcon.setText(R.string.arrow_downward);
               sortOrder = "finalprice asc-time asc";
            } else if (finalPriceSortIcon.getText().toString()
                  .contentEquals(getActivity().getString(R.string.arrow_downward))) {
               finalPriceSortIcon.setText(R.string.arrow_upward);
               sortOrder = "finalprice desc-time asc";
            }

            // set sort elements visibility
            setSortIconVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE
                  , View.GONE);

            // set background for touched item
            setSortBackgrounds(0, 0, 0, R.drawable.sort_item_background_warranty
                  , 0);

            // reload tickets with the new sort order
            loadTickets(page, 15, 0);


         }
      };
   }

   /**
    * Flight header. It toggles between "flight asc" and "flight desc", with final price ascending
    * as the tie-breaker.
    */
   private View.OnClickListener createFlightSortListener() {
      return new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            resetList();

            // set flight sort order
            if (flightIcon.getVisibility() == View.GONE
                  || flightIcon.getText().toString()
                  .contentEquals(getActivity().getString(R.string.arrow_upward))) {
               flightIcon.setText(R.string.arrow_downward);
               sortOrder = "flight asc-finalprice asc";
            } else if (flightIcon.getText().toString()
                  .contentEquals(getActivity().getString(R.string.arrow_downward))) {
               flightIcon.setText(R.string.arrow_upward);
               sortOrder = "flight desc-finalprice asc";
            }

            // set sort elements visibility
            setSortIconVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);

            // set background for touched item
            setSortBackgrounds(0, 0, 0, 0, R.drawable.sort_item_background_warranty);

            // reload tickets with the new sort order
            loadTickets(page, 15, 0);
         }
      };
   }

   /**
    * Callback handed to the adapter and also reachable through onDetach. It does nothing without
    * an activity.
    */
   private Callback createReloadCallback() {
      return new Callback() {
         @Override
         public void onComplete() {
            if (getActivity() != null) {
               FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                     .beginTransaction();
               // Opened from a tab: the flight root container is replaced by a fresh RootFragment.
               if (openedFromTab) {
                  // Committing after the state has been saved throws IllegalStateException, so the
                  // replace is skipped in that case.
                  if (!isStateSaved()) {
                     transaction.replace(R.id.container_root_flight,
                           RootFragment.newInstance(R.layout.fragment_root_flight));
                     transaction.commit();
                  }
               } else {
                  // Otherwise AllDaysFragment for the same route is added on top under the
                  // "DaysListAll" tag and back stack entry. A failing commit is caught and
                  // printed.
                  transaction.add(R.id.container_root_flight, AllDaysFragment
                        .newInstance(originCity,
                              destinationCity), "DaysListAll");
                  transaction.addToBackStack("DaysListAll");
                  try {
                     transaction.commit();
                  } catch (Exception ex) {
                     ex.printStackTrace();
                  }
               }
            }
         }
      };
   }

   /**
    * The stored callback is invoked from onDetach, before super.onDetach.
    */
   public void setCallback(Callback callback) {
      this.callback = callback;
   }

   /**
    * Moves calendarHelper forward one day, then refreshes the header and reloads the list through
    * updateDate.
    */
   private View.OnClickListener createNextDayListener() {
      return new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            calendarHelper.nextDay();
            updateDate();
         }
      };
   }

   /**
    * Moves calendarHelper back one day, then refreshes the header and reloads the list through
    * updateDate.
    */
   private View.OnClickListener createPreviousDayListener() {
      return new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            calendarHelper.previousDay();
            updateDate();
         }
      };
   }

   /**
    * Copies calendarHelper's day into the header fields and the date query value, then reloads the
    * list from page 1.
    */
   private void updateDate() {
      int month = calendarHelper.getMonth();

      Log.i("DateListAirplane", "singleDigitMonth -----> " + month);

      int day = calendarHelper.getDay();
      year = calendarHelper.getYear();
      monthNumber = AppUtils.padTwoDigits(month);
      // Month names are looked up by a zero-based index, so month 7 reads name index 6.
      monthName = AppUtils.getPersianMonthName(getActivity(), Integer.parseInt(monthNumber) - 1);
      dayText = AppUtils.padTwoDigits(day);
      try {
         // If parsing fails, dayOfWeekName keeps the previous day's name and the header shows it.
         dayOfWeekName = calendarHelper.getDayOfWeekName(year, month, day);
      } catch (ParseException e) {
         e.printStackTrace();
      }
      // Locale.US keeps %d in ASCII digits whatever the device locale, so the date parameter has
      // the form year-month-day, with month and day as formatted by padTwoDigits.
      date = String.format(java.util.Locale.US, "%d-%s-%s", year, monthNumber, dayText);

      yearView.setText(String.valueOf(year));
      monthView.setText(monthName);
      dayView.setText(dayText);
      dayOfWeekView.setText(dayOfWeekName);
      dayView.startAnimation(new AnimationProvider(getContext()).getBigBounceAnimation());

      // resetList sets page to 1 right after, so the request below asks for page 1.
      page = 0;
      resetList();
      loadTickets(page, 15, 0);
   }

   /**
    * Must run before any other use of the view fields. Every listener and header update in this
    * class goes through them.
    */
   private void bindViews(View view) {
      errorText = view.findViewById(R.id.date_list_err_text);
      swipeRefreshLayout = view.findViewById(R.id
            .date_list_swipe_refresh_layout);
      recyclerView = view.findViewById(R.id.date_list_container);
      timeSortIcon = view.findViewById(R.id.icon_time);
      capacitySortIcon = view.findViewById(R.id.icon_capacity);
      finalPriceSortIcon = view.findViewById(R.id.icon_final_price);
      companyIcon = view.findViewById(R.id.icon_company);
      flightIcon = view.findViewById(R.id.icon_flight);
      previousDayIcon = view.findViewById(R.id.icon_previous_day);
      nextDayIcon = view.findViewById(R.id.icon_next_day);
      timeLayout = view.findViewById(R.id.layout_time);
      capacityLayout = view.findViewById(R.id.layout_capacity);
      finalPriceLayout = view.findViewById(R.id
            .layout_final_price);
      companyLayout = view.findViewById(R.id.layout_company);
      flightLayout = view.findViewById(R.id.layout_flight);
      shimmerContainer = view.findViewById(R.id
            .shimmer_view_container);
      dayView = view.findViewById(R.id.date_list_header_day);
      dayOfWeekView = view.findViewById(R.id
            .date_list_header_day_of_the_week);
      monthView = view.findViewById(R.id.date_list_header_month);
      yearView = view.findViewById(R.id.date_list_header_year);
   }

   /**
    * Tapping a row scrolls to it and toggles its open or closed state. Each closed state switches
    * to its open partner and back, for the guaranty, free and free-refresh pairs. Rows in any
    * other state, such as the LOADING placeholder, are left unchanged.
    */
   private DateListAdapter.PositionListener createItemClickListener() {
      return new DateListAdapter.PositionListener() {
         @Override
         public void onPositionSelected(int position) {
            // Positions from the adapter can be outdated after the list is cleared, so
            // out-of-range positions are ignored. Nothing happens without a context.
            if (position < tickets.size() && getContext() != null) {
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
               } else if (passengerInfo.getPaymentInfo() == GuarantyState
                     .FREE_REFRESH_CLOSE) {
                  passengerInfo.setPaymentInfo(GuarantyState.FREE_REFRESH_OPEN);
               } else if (passengerInfo.getPaymentInfo() == GuarantyState.FREE_REFRESH_OPEN) {
                  passengerInfo.setPaymentInfo(GuarantyState
                        .FREE_REFRESH_CLOSE);
               }

               // Only the toggled row is rebound.
               adapter.notifyItemChanged(position);
            }
         }
      };
   }

   /**
    * Arguments go into a Bundle so they survive recreation. onCreate reads them back with the same
    * keys, and the keys must stay in step with it.
    */
   public static DateListAirplaneFragment newInstance(String originCity,
                                                      String destinationCity,
                                                      String
                                                            dayOfWeekName, String
                                                            dayNumber, String
                                                            monthName, int year,
                                                      String date, boolean openedFromTab) {
      Bundle args = new Bundle();
      args.putString("origin_city", originCity);
      args.putString("destination_city", destinationCity);
      args.putString("tttt", dayOfWeekName);
      args.putString("ttt", dayNumber);
      // Stored under "tt", which onCreate reads into monthNumber and parses as an integer, so
      // callers must pass a numeric month here despite the parameter name.
      args.putString("tt", monthName);
      args.putInt("t", year);
      args.putString("date", date);
      args.putBoolean("isOpenedFromTabAirplane", openedFromTab);
      DateListAirplaneFragment fragment = new DateListAirplaneFragment();
      fragment.setArguments(args);
      return fragment;
   }

   /**
    * Each resume, including the first one after onCreateView, reloads page 1 from scratch with the
    * current sortOrder. An exception from loadTickets is logged and not rethrown.
    */
   @Override
   public void onResume() {
      super.onResume();
      resetList();
      try {
         loadTickets(page, 15, 0);
      } catch (Exception e) {
         Log.i("DateListAirplane", "Error Line -----> " +
               new Throwable().getStackTrace()[0].getLineNumber() + " " +
               "-----> " + e);
         e.printStackTrace();
      }
   }

   /**
    * Nothing extra is saved here. On recreation the fields come back from the arguments Bundle in
    * onCreate.
    */
   @Override
   public void onSaveInstanceState(Bundle bundle) {
      // Call the superclass to save field values
      super.onSaveInstanceState(bundle);

      Log.i("DateListAirplane", "onSaveInstanceState -----> Called");
   }

   /**
    * Cancels the in-flight request when the fragment stops. onResume issues a new one.
    */
   @Override
   public void onStop() {
      super.onStop();

      // CANCEL PREVIOUS REQUEST IF IT'S NOT YET COMPLETE
      AppUtils.cancelRequest(currentRequest);
   }

   /**
    * Makes the root view focusable in touch mode and gives it focus, so key events go to it.
    */
   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      try {
         if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
         }
      } catch (IndexOutOfBoundsException exception) {
         Log.i("DateListAirplane", "IndexOutOfBoundsException -----> " + exception);

      } catch (Exception exception) {
         Log.i("DateListAirplane", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
         exception.printStackTrace();
      }
   }


   /**
    * Copies the arguments into the fields. The month ("tt") and day ("ttt") strings are parsed as
    * integers to seed calendarHelper, so a non-numeric value throws NumberFormatException here.
    * Without arguments, the fields stay null and calendarHelper keeps its own initial date.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (getArguments() != null) {
         originCity = getArguments().getString("origin_city");
         destinationCity = getArguments().getString("destination_city");
         dayOfWeekName = getArguments().getString("tttt");
         dayText = getArguments().getString("ttt");
         monthNumber = getArguments().getString("tt");
         year = getArguments().getInt("t");
         date = getArguments().getString("date");
         openedFromTab = getArguments().getBoolean("isOpenedFromTabAirplane");

         this.calendarHelper.setDate(year, Integer.parseInt(monthNumber), Integer.parseInt
               (dayText));
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
      // Inflate view from xml file
      int currentapiVersion = Build.VERSION.SDK_INT;
      View rootView = inflater.inflate(R.layout
            .fragment_date_list_airplane, container, false);
      // Forces the container to left-to-right layout direction (0 is View.LAYOUT_DIRECTION_LTR) on
      // API 17 and above.
      if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
         container.setLayoutDirection(0);
      }

      // initialize views
      bindViews(rootView);

      // Set top layouts elements visibility, text formatting and backgrounds
      setSortIconVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
      // Starting highlight: the final price header, which matches the default sortOrder
      // "finalprice asc-time asc".
      setSortBackgrounds(0, 0, 0, R.drawable.sort_item_background_warranty, 0);

      // setup recyclerview
      layoutManager = new WrapContentLinearLayoutManager(getActivity());
      // The adapter gets the tickets list, the route, the date fields and displayType as they are
      // now, plus the item click and reload callbacks.
      adapter = new DateListAdapter(tickets,
            getActivity(),
            this.createItemClickListener(),
            rootView,
            displayType,
            originCity,
            destinationCity,
            dayOfWeekName,
            dayText,
            monthNumber,
            year,
            date,
            createReloadCallback());

      if (getContext() != null) {
         TextView originCityView = rootView.findViewById(R.id.tv_origin);
         TextView destinationCityView = rootView.findViewById(R.id.tv_destination);

         originCityView.setText(AppUtils.getStringPref(getContext(),
               "key_cities_abbreviation", originCity));

         destinationCityView.setText(AppUtils.getStringPref(getContext(),
               "key_cities_abbreviation", destinationCity));
      }

      // A throwaway CardView, used only to read a radius and maximum elevation for the spacing
      // calculation below.
      if (getActivity() != null)
         cardView = new CardView(getActivity());

      try {
         cardView.setRadius(2);
      } catch (Exception exception) {
         Log.i("DateListAirplane", "Error Line -----> " +
               new Throwable().getStackTrace()[0].getLineNumber() + " " +
               "-----> " + exception);
         exception.printStackTrace();
      }

      cornerRadius = cardView.getRadius();

      // Only before Lollipop is shadowPadding derived from the card's maximum elevation and corner
      // radius. On newer versions it stays 1.
      if (currentapiVersion < Build.VERSION_CODES.LOLLIPOP) {
         try {
            shadowPadding = (1.5 * cardView.getMaxCardElevation()) + (1 - Math
                  .cos(45)) * cornerRadius;
         } catch (Exception e) {
            Log.i("DateListAirplane",
                  "Error Line -----> " +
                        new Throwable()
                              .getStackTrace()[0].getLineNumber() + " " +
                        "-----> " + e);
            e.printStackTrace();
         }
      }

      // With useCompactSpacing false, as in this class, the decoration is built with 8.
      if (useCompactSpacing()) {
         try {
            recyclerView.addItemDecoration(new ScreenSpacingDecoration(2, getActivity(), shadowPadding));
         } catch (Exception exception) {
            Log.i("DateListAirplane", "Error Line -----> " +
                  new Throwable().getStackTrace()[0].getLineNumber() + " " +
                  "-----> " + exception);
            exception.printStackTrace();
         }
      } else {
         try {
            recyclerView.addItemDecoration(new ScreenSpacingDecoration(8, getActivity(), shadowPadding));
         } catch (Exception exception) {
            Log.i("DateListAirplane", "Error Line -----> " +
                  new Throwable().getStackTrace()[0].getLineNumber() + " " +
                  "-----> " + exception);
            exception.printStackTrace();
         }
      }

      // The scroll listener reads layoutManager, so it is attached together with setting the
      // layout manager.
      try {
         layoutManager.setOrientation(RecyclerView.VERTICAL);
         recyclerView.setLayoutManager(layoutManager);
         recyclerView.addOnScrollListener(this.createScrollListener());
      } catch (Exception exception) {
         Log.i("DateListAirplane", "Error Line -----> " +
               new Throwable().getStackTrace()[0].getLineNumber() + " " +
               "-----> " + exception);
         exception.printStackTrace();
      }

      if (getActivity() != null)
         recyclerView.setAdapter(adapter);

      // setup swipe to refresh layout
      try {
         // The refresh spinner is stopped at once because the shimmer placeholder shows progress,
         // then the list reloads from page 1.
         swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               swipeRefreshLayout.setRefreshing(false);
               resetList();
               loadTickets(page, 15, 0);
            }
         });
      } catch (Exception exception) {
         Log.i("DateListAirplane", "Error Line -----> " +
               new Throwable().getStackTrace()[0].getLineNumber() + " " +
               "-----> " + exception);
         exception.printStackTrace();
      }

      // The header initially shows the argument values. updateDate rewrites the same views when
      // the day changes.
      dayOfWeekView.setText(dayOfWeekName);
      dayView.setText(dayText);
      dayView.startAnimation(new AnimationProvider(getContext()).getBigBounceAnimation());
      // Integer.valueOf fails here if monthNumber is not numeric, matching the parse in onCreate.
      monthView.setText(AppUtils.getPersianMonthName(getActivity(), Integer.valueOf(monthNumber) - 1));
      yearView.setText(String.valueOf(year));

      // The click wiring runs last, after bindViews and the adapter setup, because the listeners
      // use those fields.
      timeLayout.setOnClickListener(this.createTimeSortListener());
      capacityLayout.setOnClickListener(this.createCapacitySortListener());
      finalPriceLayout.setOnClickListener(this.createFinalPriceSortListener());
      companyLayout.setOnClickListener(this.createCompanySortListener());
      flightLayout.setOnClickListener(this.createFlightSortListener());

      previousDayIcon.setOnClickListener(this.createPreviousDayListener());
      nextDayIcon.setOnClickListener(this.createNextDayListener());

      return rootView;

   }

   /**
    * Notifies the owner set through setCallback before the fragment detaches.
    */
   @Override
   public void onDetach() {
      if (this.callback != null) {
         this.callback.onComplete();
      }
      super.onDetach();
   }

   /**
    * Stops the shimmer animation while paused. onResume starts it again through resetList.
    */
   @Override
   public void onPause() {
      this.shimmerContainer.stopShimmer();
      super.onPause();
   }
}

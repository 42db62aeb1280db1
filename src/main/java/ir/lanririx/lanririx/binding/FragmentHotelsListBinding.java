/*
 * Wraps one inflated fragment_hotels_list layout and gives callers typed references to its child
 * views. Callers either use inflate, which inflates the layout resource and passes the new root to
 * bind, or call bind directly on a view tree they already hold. bind looks up each required child
 * by id in a fixed order, builds the object through the private constructor, and throws at the
 * first child it cannot find. An instance holds only final references, so it stays tied to the
 * tree it was bound to and does not follow views that are later replaced.
 */
package ir.lanririx.lanririx.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.customviews.widgets.Edtx;
import ir.lanririx.lanririx.customviews.widgets.TvIcon;
import ir.lanririx.lanririx.customviews.widgets.TvText;
import ir.lanririx.lanririx.customviews.widgets.TvTextLight;
import ir.lanririx.lanririx.customviews.widgets.TvTextNumLight;

/**
 * The constructor is private, so instances come only from bind. Every public field is therefore
 * non-null, because bind throws before the constructor runs if any looked-up view is absent.
 */
public final class FragmentHotelsListBinding {
  /**
   * Holds the view bind received, cast to ConstraintLayout; getRoot returns this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Edtx etSearch;

  /**
   * The star rows fiveStarLayout through oneStarLayout are read from ids layout_five_star through
   * layout_one_star, so the field names reverse the word order of their ids.
   */
  @NonNull
  public final LinearLayout fiveStarLayout;

  @NonNull
  public final LinearLayout fourStarLayout;

  @NonNull
  public final LinearLayout oneStarLayout;

  @NonNull
  public final RecyclerView rvHotels;

  @NonNull
  public final ShimmerFrameLayout shimmerViewContainer;

  /**
   * Read from R.id.layout_swipe_refresh, an id that does not match this field's name. If that id
   * is renamed in the layout, the lookup in bind has to change, not this field.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final LinearLayout threeStarLayout;

  @NonNull
  public final LinearLayout twoStarLayout;

  /**
   * Each check-in and check-out date is spread over three views: tv_check_in_day,
   * tv_check_in_month and tv_check_in_year, plus the matching tv_check_out ids.
   */
  @NonNull
  public final TvTextNumLight tvCheckInDay;

  @NonNull
  public final TvTextLight tvCheckInMonth;

  @NonNull
  public final TvTextNumLight tvCheckInYear;

  @NonNull
  public final TvTextNumLight tvCheckOutDay;

  @NonNull
  public final TvTextLight tvCheckOutMonth;

  @NonNull
  public final TvTextNumLight tvCheckOutYear;

  @NonNull
  public final TvTextLight tvCity;

  @NonNull
  public final TvTextLight tvStayingLength;

  /**
   * Takes every view that bind looked up but stores only the root and the seventeen views exposed
   * as fields. The others only have to exist: removing any of them from the layout still makes
   * bind throw.
   */
  private FragmentHotelsListBinding(@NonNull ConstraintLayout rootView, @NonNull Edtx etSearch,
      @NonNull TvIcon iconLeftArrow, @NonNull ConstraintLayout layoutFilter,
      @NonNull LinearLayout fiveStarLayout, @NonNull LinearLayout fourStarLayout,
      @NonNull ConstraintLayout layoutHeader, @NonNull LinearLayout oneStarLayout,
      @NonNull LinearLayout layoutStars, @NonNull SwipeRefreshLayout layoutSwipeRefresh,
      @NonNull LinearLayout threeStarLayout, @NonNull LinearLayout twoStarLayout,
      @NonNull AppCompatRatingBar rbFiveStar, @NonNull AppCompatRatingBar rbFourStar,
      @NonNull AppCompatRatingBar rbOneStar, @NonNull AppCompatRatingBar rbThreeStar,
      @NonNull AppCompatRatingBar rbTwoStar, @NonNull RecyclerView rvHotels,
      @NonNull ShimmerFrameLayout shimmerViewContainer, @NonNull TvTextNumLight tvCheckInDay,
      @NonNull TvTextLight tvCheckInMonth, @NonNull TvTextNumLight tvCheckInYear,
      @NonNull TvTextNumLight tvCheckOutDay, @NonNull TvTextLight tvCheckOutMonth,
      @NonNull TvTextNumLight tvCheckOutYear, @NonNull TvTextLight tvCity,
      @NonNull TextView tvDash, @NonNull TvText tvFilterTitle, @NonNull TvTextNumLight tvFiveStar,
      @NonNull TvTextNumLight tvFourStar, @NonNull TvTextNumLight tvOneStar,
      @NonNull TvTextLight tvStayingLength, @NonNull TvTextNumLight tvThreeStar,
      @NonNull TvTextNumLight tvTwoStar, @NonNull View viewLine) {
    this.rootView = rootView;
    this.etSearch = etSearch;
    this.fiveStarLayout = fiveStarLayout;
    this.fourStarLayout = fourStarLayout;
    this.oneStarLayout = oneStarLayout;
    this.rvHotels = rvHotels;
    this.shimmerViewContainer = shimmerViewContainer;
    this.swipeRefreshLayout = layoutSwipeRefresh;
    this.threeStarLayout = threeStarLayout;
    this.twoStarLayout = twoStarLayout;
    this.tvCheckInDay = tvCheckInDay;
    this.tvCheckInMonth = tvCheckInMonth;
    this.tvCheckInYear = tvCheckInYear;
    this.tvCheckOutDay = tvCheckOutDay;
    this.tvCheckOutMonth = tvCheckOutMonth;
    this.tvCheckOutYear = tvCheckOutYear;
    this.tvCity = tvCity;
    this.tvStayingLength = tvStayingLength;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // This is the view passed to bind, so after inflate it is the freshly inflated layout root.
    return rootView;
  }

  @NonNull
  public static FragmentHotelsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent forced to false, so parent only supplies layout params, and the
    // root is added by hand afterwards. When attachToParent is true, parent must be non-null
    // because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_hotels_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing child is only reported once the root is already
    // inside parent.
    return bind(root);
  }

  @NonNull
  public static FragmentHotelsListBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one aborts with its resource name.
    int id;
    // The labeled block works as an early exit. Each failed null check breaks out of it, skips the
    // return, and falls through to the throw below with id still holding the id that failed. id is
    // assigned before each lookup so that it always names the view being checked.
    missingId: {
      id = R.id.et_search;
      // findViewById searches rootView and all its descendants. If a view of another class carries
      // this id, the generic cast in the assignment throws ClassCastException instead of reaching
      // the null check.
      Edtx etSearch = rootView.findViewById(R.id.et_search);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.icon_left_arrow;
      TvIcon iconLeftArrow = rootView.findViewById(R.id.icon_left_arrow);
      if (iconLeftArrow == null) {
        break missingId;
      }

      id = R.id.layout_filter;
      ConstraintLayout layoutFilter = rootView.findViewById(R.id.layout_filter);
      if (layoutFilter == null) {
        break missingId;
      }

      id = R.id.layout_five_star;
      LinearLayout fiveStarLayout = rootView.findViewById(R.id.layout_five_star);
      if (fiveStarLayout == null) {
        break missingId;
      }

      id = R.id.layout_four_star;
      LinearLayout fourStarLayout = rootView.findViewById(R.id.layout_four_star);
      if (fourStarLayout == null) {
        break missingId;
      }

      id = R.id.layout_header;
      ConstraintLayout layoutHeader = rootView.findViewById(R.id.layout_header);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.layout_one_star;
      LinearLayout oneStarLayout = rootView.findViewById(R.id.layout_one_star);
      if (oneStarLayout == null) {
        break missingId;
      }

      id = R.id.layout_stars;
      LinearLayout layoutStars = rootView.findViewById(R.id.layout_stars);
      if (layoutStars == null) {
        break missingId;
      }

      id = R.id.layout_swipe_refresh;
      SwipeRefreshLayout layoutSwipeRefresh = rootView.findViewById(R.id.layout_swipe_refresh);
      if (layoutSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.layout_three_star;
      LinearLayout threeStarLayout = rootView.findViewById(R.id.layout_three_star);
      if (threeStarLayout == null) {
        break missingId;
      }

      id = R.id.layout_two_star;
      LinearLayout twoStarLayout = rootView.findViewById(R.id.layout_two_star);
      if (twoStarLayout == null) {
        break missingId;
      }

      // The five rating bars are required but not exposed. A layout without them makes bind throw
      // just as it would for a public view.
      id = R.id.rb_five_star;
      AppCompatRatingBar rbFiveStar = rootView.findViewById(R.id.rb_five_star);
      if (rbFiveStar == null) {
        break missingId;
      }

      id = R.id.rb_four_star;
      AppCompatRatingBar rbFourStar = rootView.findViewById(R.id.rb_four_star);
      if (rbFourStar == null) {
        break missingId;
      }

      id = R.id.rb_one_star;
      AppCompatRatingBar rbOneStar = rootView.findViewById(R.id.rb_one_star);
      if (rbOneStar == null) {
        break missingId;
      }

      id = R.id.rb_three_star;
      AppCompatRatingBar rbThreeStar = rootView.findViewById(R.id.rb_three_star);
      if (rbThreeStar == null) {
        break missingId;
      }

      id = R.id.rb_two_star;
      AppCompatRatingBar rbTwoStar = rootView.findViewById(R.id.rb_two_star);
      if (rbTwoStar == null) {
        break missingId;
      }

      id = R.id.rv_hotels;
      RecyclerView rvHotels = rootView.findViewById(R.id.rv_hotels);
      if (rvHotels == null) {
        break missingId;
      }

      id = R.id.shimmer_view_container;
      ShimmerFrameLayout shimmerViewContainer = rootView.findViewById(R.id.shimmer_view_container);
      if (shimmerViewContainer == null) {
        break missingId;
      }

      id = R.id.tv_check_in_day;
      TvTextNumLight tvCheckInDay = rootView.findViewById(R.id.tv_check_in_day);
      if (tvCheckInDay == null) {
        break missingId;
      }

      id = R.id.tv_check_in_month;
      TvTextLight tvCheckInMonth = rootView.findViewById(R.id.tv_check_in_month);
      if (tvCheckInMonth == null) {
        break missingId;
      }

      id = R.id.tv_check_in_year;
      TvTextNumLight tvCheckInYear = rootView.findViewById(R.id.tv_check_in_year);
      if (tvCheckInYear == null) {
        break missingId;
      }

      id = R.id.tv_check_out_day;
      TvTextNumLight tvCheckOutDay = rootView.findViewById(R.id.tv_check_out_day);
      if (tvCheckOutDay == null) {
        break missingId;
      }

      id = R.id.tv_check_out_month;
      TvTextLight tvCheckOutMonth = rootView.findViewById(R.id.tv_check_out_month);
      if (tvCheckOutMonth == null) {
        break missingId;
      }

      id = R.id.tv_check_out_year;
      TvTextNumLight tvCheckOutYear = rootView.findViewById(R.id.tv_check_out_year);
      if (tvCheckOutYear == null) {
        break missingId;
      }

      id = R.id.tv_city;
      TvTextLight tvCity = rootView.findViewById(R.id.tv_city);
      if (tvCity == null) {
        break missingId;
      }

      id = R.id.tv_dash;
      TextView tvDash = rootView.findViewById(R.id.tv_dash);
      if (tvDash == null) {
        break missingId;
      }

      id = R.id.tv_filter_title;
      TvText tvFilterTitle = rootView.findViewById(R.id.tv_filter_title);
      if (tvFilterTitle == null) {
        break missingId;
      }

      id = R.id.tv_five_star;
      TvTextNumLight tvFiveStar = rootView.findViewById(R.id.tv_five_star);
      if (tvFiveStar == null) {
        break missingId;
      }

      id = R.id.tv_four_star;
      TvTextNumLight tvFourStar = rootView.findViewById(R.id.tv_four_star);
      if (tvFourStar == null) {
        break missingId;
      }

      id = R.id.tv_one_star;
      TvTextNumLight tvOneStar = rootView.findViewById(R.id.tv_one_star);
      if (tvOneStar == null) {
        break missingId;
      }

      id = R.id.tv_staying_length;
      TvTextLight tvStayingLength = rootView.findViewById(R.id.tv_staying_length);
      if (tvStayingLength == null) {
        break missingId;
      }

      id = R.id.tv_three_star;
      TvTextNumLight tvThreeStar = rootView.findViewById(R.id.tv_three_star);
      if (tvThreeStar == null) {
        break missingId;
      }

      id = R.id.tv_two_star;
      TvTextNumLight tvTwoStar = rootView.findViewById(R.id.tv_two_star);
      if (tvTwoStar == null) {
        break missingId;
      }

      // view_line is the last check. When several views are missing, the message names the
      // earliest one in this sequence: with both tv_city and view_line absent, it reports tv_city.
      id = R.id.view_line;
      View viewLine = rootView.findViewById(R.id.view_line);
      if (viewLine == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout. Any other root type throws
      // ClassCastException here, after all lookups have passed.
      return new FragmentHotelsListBinding((ConstraintLayout) rootView, etSearch, iconLeftArrow,
          layoutFilter, fiveStarLayout, fourStarLayout, layoutHeader, oneStarLayout, layoutStars,
          layoutSwipeRefresh, threeStarLayout, twoStarLayout, rbFiveStar, rbFourStar, rbOneStar,
          rbThreeStar, rbTwoStar, rvHotels, shimmerViewContainer, tvCheckInDay, tvCheckInMonth,
          tvCheckInYear, tvCheckOutDay, tvCheckOutMonth, tvCheckOutYear, tvCity, tvDash,
          tvFilterTitle, tvFiveStar, tvFourStar, tvOneStar, tvStayingLength, tvThreeStar,
          tvTwoStar, viewLine);
    }
    // Reached only through a break. getResourceName turns the numeric id into the
    // package:type/entry form, so a missing tv_city gives a message ending in :id/tv_city.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, the same type as an ordinary null dereference, so only the
    // message shows which view was missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

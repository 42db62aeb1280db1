/*
 * Typed, final references to the views of the fragment_hotel_details layout. inflate builds the
 * tree, attaches it to a parent only on request, and passes its root to bind. bind looks up every
 * required id, stops at the first missing one and reports it, and otherwise builds the binding
 * through the private constructor. There is no one-argument inflate here, so callers always pass a
 * parent argument, which may be null when attachToParent is false. Every public field is non-null
 * once a binding exists.
 */
package ir.lanririx.lanririx.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.smarteist.autoimageslider.SliderView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.customviews.widgets.TvIcon;
import ir.lanririx.lanririx.customviews.widgets.TvText;
import ir.lanririx.lanririx.customviews.widgets.TvTextLight;
import ir.lanririx.lanririx.customviews.widgets.TvTextNumLight;

public final class FragmentHotelDetailsBinding {
  private final ConstraintLayout rootView;

  /**
   * rvRooms, shimmerViewContainer and svSlider are RecyclerView, Shimmer and autoimageslider
   * library views; bind fails if any of them is absent, just as for any other required view.
   */
  public final RecyclerView rvRooms;

  public final ShimmerFrameLayout shimmerViewContainer;

  public final SliderView svSlider;

  public final TvTextLight tvAddress;

  /**
   * Check-in and check-out dates are split into day, month and year views, with day and year as
   * TvTextNumLight and month as TvTextLight.
   */
  public final TvTextNumLight tvCheckInDay;

  public final TvTextLight tvCheckInMonth;

  public final TvTextNumLight tvCheckInYear;

  public final TvTextNumLight tvCheckOutDay;

  public final TvTextLight tvCheckOutMonth;

  public final TvTextNumLight tvCheckOutYear;

  public final TvTextLight tvCity;

  public final TvText tvDescription;

  public final TvText tvFacilities;

  public final TvText tvHotel;

  public final TvText tvMap;

  public final TvTextLight tvStar;

  public final TvTextLight tvStayingLength;

  /**
   * Receives every view bind found but stores only those that have public fields. iconAddress,
   * iconLeftArrow, layoutHeader, scrollView, tvDash and viewLine are dropped, so for them bind
   * only proves that they are present.
   */
  private FragmentHotelDetailsBinding(ConstraintLayout rootView,
      TvIcon iconAddress, TvIcon iconLeftArrow, ConstraintLayout layoutHeader,
      RecyclerView rvRooms, ScrollView scrollView, ShimmerFrameLayout shimmerViewContainer,
      SliderView svSlider, TvTextLight tvAddress,
      TvTextNumLight tvCheckInDay, TvTextLight tvCheckInMonth,
      TvTextNumLight tvCheckInYear, TvTextNumLight tvCheckOutDay,
      TvTextLight tvCheckOutMonth, TvTextNumLight tvCheckOutYear,
      TvTextLight tvCity, TextView tvDash, TvText tvDescription, TvText tvFacilities,
      TvText tvHotel, TvText tvMap, TvTextLight tvStar,
      TvTextLight tvStayingLength, View viewLine) {
    this.rootView = rootView;
    this.rvRooms = rvRooms;
    this.shimmerViewContainer = shimmerViewContainer;
    this.svSlider = svSlider;
    this.tvAddress = tvAddress;
    this.tvCheckInDay = tvCheckInDay;
    this.tvCheckInMonth = tvCheckInMonth;
    this.tvCheckInYear = tvCheckInYear;
    this.tvCheckOutDay = tvCheckOutDay;
    this.tvCheckOutMonth = tvCheckOutMonth;
    this.tvCheckOutYear = tvCheckOutYear;
    this.tvCity = tvCity;
    this.tvDescription = tvDescription;
    this.tvFacilities = tvFacilities;
    this.tvHotel = tvHotel;
    this.tvMap = tvMap;
    this.tvStar = tvStar;
    this.tvStayingLength = tvStayingLength;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentHotelDetailsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so that the layout root, not parent, comes back for bind; parent
    // still supplies layout params when it is non-null.
    View root = inflater.inflate(R.layout.fragment_hotel_details, parent, false);
    // With attachToParent true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById searches rootView and everything under it and returns the first view with a
   * matching id, so with duplicate ids only the first match in that search is used.
   */
  public static FragmentHotelDetailsBinding bind(View rootView) {
    // Each required view is looked up in turn; the id of the first missing one is reported.
    int id;
    // A failed lookup breaks out of this block to the throw, with id still set to the id just
    // tried. For example, if tv_city is absent, id equals R.id.tv_city, and none of the views
    // after it are looked up.
    missingId: {
      id = R.id.icon_address;
      TvIcon iconAddress = rootView.findViewById(id);
      if (iconAddress == null) {
        break missingId;
      }

      id = R.id.icon_left_arrow;
      TvIcon iconLeftArrow = rootView.findViewById(id);
      if (iconLeftArrow == null) {
        break missingId;
      }

      id = R.id.layout_header;
      ConstraintLayout layoutHeader = rootView.findViewById(id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.rv_rooms;
      RecyclerView rvRooms = rootView.findViewById(id);
      if (rvRooms == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.shimmer_view_container;
      ShimmerFrameLayout shimmerViewContainer = rootView.findViewById(id);
      if (shimmerViewContainer == null) {
        break missingId;
      }

      id = R.id.sv_slider;
      SliderView svSlider = rootView.findViewById(id);
      if (svSlider == null) {
        break missingId;
      }

      id = R.id.tv_address;
      TvTextLight tvAddress = rootView.findViewById(id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tv_check_in_day;
      TvTextNumLight tvCheckInDay = rootView.findViewById(id);
      if (tvCheckInDay == null) {
        break missingId;
      }

      id = R.id.tv_check_in_month;
      TvTextLight tvCheckInMonth = rootView.findViewById(id);
      if (tvCheckInMonth == null) {
        break missingId;
      }

      id = R.id.tv_check_in_year;
      TvTextNumLight tvCheckInYear = rootView.findViewById(id);
      if (tvCheckInYear == null) {
        break missingId;
      }

      id = R.id.tv_check_out_day;
      TvTextNumLight tvCheckOutDay = rootView.findViewById(id);
      if (tvCheckOutDay == null) {
        break missingId;
      }

      id = R.id.tv_check_out_month;
      TvTextLight tvCheckOutMonth = rootView.findViewById(id);
      if (tvCheckOutMonth == null) {
        break missingId;
      }

      id = R.id.tv_check_out_year;
      TvTextNumLight tvCheckOutYear = rootView.findViewById(id);
      if (tvCheckOutYear == null) {
        break missingId;
      }

      id = R.id.tv_city;
      TvTextLight tvCity = rootView.findViewById(id);
      if (tvCity == null) {
        break missingId;
      }

      id = R.id.tv_dash;
      TextView tvDash = rootView.findViewById(id);
      if (tvDash == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TvText tvDescription = rootView.findViewById(id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_facilities;
      TvText tvFacilities = rootView.findViewById(id);
      if (tvFacilities == null) {
        break missingId;
      }

      id = R.id.tv_hotel;
      TvText tvHotel = rootView.findViewById(id);
      if (tvHotel == null) {
        break missingId;
      }

      id = R.id.tv_map;
      TvText tvMap = rootView.findViewById(id);
      if (tvMap == null) {
        break missingId;
      }

      id = R.id.tv_star;
      TvTextLight tvStar = rootView.findViewById(id);
      if (tvStar == null) {
        break missingId;
      }

      id = R.id.tv_staying_length;
      TvTextLight tvStayingLength = rootView.findViewById(id);
      if (tvStayingLength == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = rootView.findViewById(id);
      if (viewLine == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; the cast needs the root to be a ConstraintLayout,
      // otherwise ClassCastException is thrown instead of the missing-view error.
      return new FragmentHotelDetailsBinding((ConstraintLayout) rootView, iconAddress,
          iconLeftArrow, layoutHeader, rvRooms, scrollView, shimmerViewContainer, svSlider,
          tvAddress, tvCheckInDay, tvCheckInMonth, tvCheckInYear, tvCheckOutDay, tvCheckOutMonth,
          tvCheckOutYear, tvCity, tvDash, tvDescription, tvFacilities, tvHotel, tvMap, tvStar,
          tvStayingLength, viewLine);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message;
    // throwing NullPointerException instead of returning null means every returned binding has all
    // its fields set.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed, final references to the views of the activity_reserve_hotel layout, so callers can
 * use them without their own findViewById calls. Control runs one way: inflate builds the view
 * tree, attaches it to a parent only on request, and passes its root to bind. bind looks up every
 * required id under that root, then calls the private constructor to store the results. A binding
 * exists only if every lookup succeeded, so no public field is ever null. Some of the views that
 * bind insists on are only checked for presence and are not kept as fields.
 */
package ir.lanririx.lanririx.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.customviews.widgets.Btn;
import ir.lanririx.lanririx.customviews.widgets.Edtx;
import ir.lanririx.lanririx.customviews.widgets.TvIcon;
import ir.lanririx.lanririx.customviews.widgets.TvText;
import ir.lanririx.lanririx.customviews.widgets.TvTextLight;
import ir.lanririx.lanririx.customviews.widgets.TvTextNumBold;
import ir.lanririx.lanririx.customviews.widgets.TvTextNumLight;

public final class ActivityReserveHotelBinding {
  /**
   * The view given to bind, cast to ConstraintLayout; getRoot returns it unchanged, so a caller
   * can show or attach the whole tree through it.
   */
  private final ConstraintLayout rootView;

  public final Btn btnPayment;

  public final Btn btnReserve;

  public final EditText etEmail;

  public final Edtx etMobile;

  public final ConstraintLayout layoutEmail;

  public final ConstraintLayout layoutMobile;

  public final ScrollView scrollView;

  public final TvText tvAddPassengers;

  /**
   * Check-in and check-out dates are each spread over three views, with day and year as
   * TvTextNumLight and month as TvTextLight, so each part is set on its own.
   */
  public final TvTextNumLight tvCheckInDay;

  public final TvTextLight tvCheckInMonth;

  public final TvTextNumLight tvCheckInYear;

  public final TvTextNumLight tvCheckOutDay;

  public final TvTextLight tvCheckOutMonth;

  public final TvTextNumLight tvCheckOutYear;

  public final TvTextNumBold tvDailyPrice;

  public final TvTextLight tvForeignSim;

  public final TvTextLight tvHotel;

  public final TvText tvPaymentText;

  public final TvText tvReserveGuide;

  public final TvTextLight tvRoom;

  public final TvTextLight tvTitleDailyPrice;

  public final TvTextLight tvTitleMobile;

  public final TvTextLight tvTitleTotalPrice;

  public final TvText tvToman;

  public final TvTextNumBold tvTotalPrice;

  /**
   * Receives every view bind found but keeps only those that have public fields. iconLeftArrow,
   * layoutButtons, layoutCheckOutDate, layoutCollapsed, layoutHeader, layoutViews, tvDash,
   * tvTextLight and viewLine are dropped here, so their only role is to make bind fail when the
   * layout lacks them.
   */
  private ActivityReserveHotelBinding(ConstraintLayout rootView,
      Btn btnPayment, Btn btnReserve, EditText etEmail,
      Edtx etMobile, TvIcon iconLeftArrow, LinearLayout layoutButtons,
      ConstraintLayout layoutCheckOutDate, ConstraintLayout layoutCollapsed,
      ConstraintLayout layoutEmail, ConstraintLayout layoutHeader,
      ConstraintLayout layoutMobile, ConstraintLayout layoutViews, ScrollView scrollView,
      TvText tvAddPassengers, TvTextNumLight tvCheckInDay,
      TvTextLight tvCheckInMonth, TvTextNumLight tvCheckInYear,
      TvTextNumLight tvCheckOutDay, TvTextLight tvCheckOutMonth,
      TvTextNumLight tvCheckOutYear, TvTextNumBold tvDailyPrice, TextView tvDash,
      TvTextLight tvForeignSim, TvTextLight tvHotel,
      TvText tvPaymentText, TvText tvReserveGuide, TvTextLight tvRoom,
      TvTextLight tvTextLight, TvTextLight tvTitleDailyPrice,
      TvTextLight tvTitleMobile, TvTextLight tvTitleTotalPrice,
      TvText tvToman, TvTextNumBold tvTotalPrice, View viewLine) {
    this.rootView = rootView;
    this.btnPayment = btnPayment;
    this.btnReserve = btnReserve;
    this.etEmail = etEmail;
    this.etMobile = etMobile;
    this.layoutEmail = layoutEmail;
    this.layoutMobile = layoutMobile;
    this.scrollView = scrollView;
    this.tvAddPassengers = tvAddPassengers;
    this.tvCheckInDay = tvCheckInDay;
    this.tvCheckInMonth = tvCheckInMonth;
    this.tvCheckInYear = tvCheckInYear;
    this.tvCheckOutDay = tvCheckOutDay;
    this.tvCheckOutMonth = tvCheckOutMonth;
    this.tvCheckOutYear = tvCheckOutYear;
    this.tvDailyPrice = tvDailyPrice;
    this.tvForeignSim = tvForeignSim;
    this.tvHotel = tvHotel;
    this.tvPaymentText = tvPaymentText;
    this.tvReserveGuide = tvReserveGuide;
    this.tvRoom = tvRoom;
    this.tvTitleDailyPrice = tvTitleDailyPrice;
    this.tvTitleMobile = tvTitleMobile;
    this.tvTitleTotalPrice = tvTitleTotalPrice;
    this.tvToman = tvToman;
    this.tvTotalPrice = tvTotalPrice;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent and no attaching; because attachToParent is false, the null parent is
   * never dereferenced.
   */
  public static ActivityReserveHotelBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because parent.addView is then called on
   * it directly.
   */
  public static ActivityReserveHotelBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false, even when attachment is wanted: when LayoutInflater
    // attaches the view itself, it returns the parent rather than the new layout root, and bind
    // needs the layout root. Passing parent still lets the inflater build layout params for the
    // root from it.
    View root = inflater.inflate(R.layout.activity_reserve_hotel, parent, false);
    if (attachToParent) {
      // Attaching happens after inflation, so the root is already a child of parent when bind
      // runs; bind searches from the root down, so this order does not change what it finds.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already inflated view tree as well as on inflate's output; findViewById searches
   * rootView itself and its descendants, and the first failed lookup stops the search, so later
   * views are never looked up.
   */
  public static ActivityReserveHotelBinding bind(View rootView) {
    // Each required view is looked up in turn; the id of the first missing one is reported.
    int id;
    // A break out of this labeled block skips the return and lands on the throw below, with id
    // still holding the id whose lookup just failed. Example: btn_payment is found but btn_reserve
    // is absent, so the break fires after id was set to R.id.btn_reserve, and the message names
    // that resource.
    missingId: {
      id = R.id.btn_payment;
      Btn btnPayment = rootView.findViewById(id);
      if (btnPayment == null) {
        break missingId;
      }

      id = R.id.btn_reserve;
      Btn btnReserve = rootView.findViewById(id);
      if (btnReserve == null) {
        break missingId;
      }

      id = R.id.et_email;
      EditText etEmail = rootView.findViewById(id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.et_mobile;
      Edtx etMobile = rootView.findViewById(id);
      if (etMobile == null) {
        break missingId;
      }

      // iconLeftArrow is the first of the views looked up only to prove they exist; the
      // constructor receives them but stores none of them.
      id = R.id.icon_left_arrow;
      TvIcon iconLeftArrow = rootView.findViewById(id);
      if (iconLeftArrow == null) {
        break missingId;
      }

      id = R.id.layout_buttons;
      LinearLayout layoutButtons = rootView.findViewById(id);
      if (layoutButtons == null) {
        break missingId;
      }

      id = R.id.layout_check_out_date;
      ConstraintLayout layoutCheckOutDate = rootView.findViewById(id);
      if (layoutCheckOutDate == null) {
        break missingId;
      }

      id = R.id.layout_collapsed;
      ConstraintLayout layoutCollapsed = rootView.findViewById(id);
      if (layoutCollapsed == null) {
        break missingId;
      }

      id = R.id.layout_email;
      ConstraintLayout layoutEmail = rootView.findViewById(id);
      if (layoutEmail == null) {
        break missingId;
      }

      id = R.id.layout_header;
      ConstraintLayout layoutHeader = rootView.findViewById(id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.layout_mobile;
      ConstraintLayout layoutMobile = rootView.findViewById(id);
      if (layoutMobile == null) {
        break missingId;
      }

      id = R.id.layout_views;
      ConstraintLayout layoutViews = rootView.findViewById(id);
      if (layoutViews == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tv_add_passengers;
      TvText tvAddPassengers = rootView.findViewById(id);
      if (tvAddPassengers == null) {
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

      id = R.id.tv_daily_price;
      TvTextNumBold tvDailyPrice = rootView.findViewById(id);
      if (tvDailyPrice == null) {
        break missingId;
      }

      id = R.id.tv_dash;
      TextView tvDash = rootView.findViewById(id);
      if (tvDash == null) {
        break missingId;
      }

      id = R.id.tv_foreign_sim;
      TvTextLight tvForeignSim = rootView.findViewById(id);
      if (tvForeignSim == null) {
        break missingId;
      }

      id = R.id.tv_hotel;
      TvTextLight tvHotel = rootView.findViewById(id);
      if (tvHotel == null) {
        break missingId;
      }

      id = R.id.tv_payment_text;
      TvText tvPaymentText = rootView.findViewById(id);
      if (tvPaymentText == null) {
        break missingId;
      }

      id = R.id.tv_reserve_guide;
      TvText tvReserveGuide = rootView.findViewById(id);
      if (tvReserveGuide == null) {
        break missingId;
      }

      id = R.id.tv_room;
      TvTextLight tvRoom = rootView.findViewById(id);
      if (tvRoom == null) {
        break missingId;
      }

      id = R.id.tvTextLight;
      TvTextLight tvTextLight = rootView.findViewById(id);
      if (tvTextLight == null) {
        break missingId;
      }

      id = R.id.tv_title_daily_price;
      TvTextLight tvTitleDailyPrice = rootView.findViewById(id);
      if (tvTitleDailyPrice == null) {
        break missingId;
      }

      id = R.id.tv_title_mobile;
      TvTextLight tvTitleMobile = rootView.findViewById(id);
      if (tvTitleMobile == null) {
        break missingId;
      }

      id = R.id.tv_title_total_price;
      TvTextLight tvTitleTotalPrice = rootView.findViewById(id);
      if (tvTitleTotalPrice == null) {
        break missingId;
      }

      id = R.id.tv_toman;
      TvText tvToman = rootView.findViewById(id);
      if (tvToman == null) {
        break missingId;
      }

      id = R.id.tv_total_price;
      TvTextNumBold tvTotalPrice = rootView.findViewById(id);
      if (tvTotalPrice == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = rootView.findViewById(id);
      if (viewLine == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null. The cast requires the root of the tree
      // to be a ConstraintLayout; any other root type makes this line throw ClassCastException
      // instead of the missing-view error.
      return new ActivityReserveHotelBinding((ConstraintLayout) rootView, btnPayment, btnReserve,
          etEmail, etMobile, iconLeftArrow, layoutButtons, layoutCheckOutDate, layoutCollapsed,
          layoutEmail, layoutHeader, layoutMobile, layoutViews, scrollView, tvAddPassengers,
          tvCheckInDay, tvCheckInMonth, tvCheckInYear, tvCheckOutDay, tvCheckOutMonth,
          tvCheckOutYear, tvDailyPrice, tvDash, tvForeignSim, tvHotel, tvPaymentText,
          tvReserveGuide, tvRoom, tvTextLight, tvTitleDailyPrice, tvTitleMobile,
          tvTitleTotalPrice, tvToman, tvTotalPrice, viewLine);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, which is easier
    // to match against the layout than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the rule that every returned binding has all its
    // fields set.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the two views of the activity_add_hotel_passengers layout, a Btn and a
 * RecyclerView. inflate builds the tree and hands its root to bind, which looks up both ids and
 * creates the binding only if neither is missing.
 */
package ir.lanririx.lanririx.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.customviews.widgets.Btn;

public final class AddHotelPassengersBinding {
  private final ConstraintLayout rootView;

  public final Btn btnAccept;

  public final RecyclerView rvPassengers;

  private AddHotelPassengersBinding(ConstraintLayout rootView, Btn btnAccept,
      RecyclerView rvPassengers) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.rvPassengers = rvPassengers;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AddHotelPassengersBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AddHotelPassengersBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned view is this layout's root and not parent;
    // attaching, when asked for, is done by the next line and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_add_hotel_passengers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AddHotelPassengersBinding bind(View rootView) {
    // Each required view is looked up in turn; the id of the first missing one is reported.
    int id;
    missingId: {
      id = R.id.btn_accept;
      Btn btnAccept = rootView.findViewById(id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.rv_passengers;
      RecyclerView rvPassengers = rootView.findViewById(id);
      if (rvPassengers == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new AddHotelPassengersBinding((ConstraintLayout) rootView, btnAccept, rvPassengers);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

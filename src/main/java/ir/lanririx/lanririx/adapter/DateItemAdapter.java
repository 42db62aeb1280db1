/*
 * Binds a list of PassengerInfo flight rows into a RecyclerView, choosing one of six row holders,
 * or a loading row, from the code of each item's GuarantyState. Header taps report the position to
 * ItemExpandListener, switch the item's state and rebind it. Refresh taps call fetchRealPrice,
 * whose Volley response can update the item's price, show a BasketDialog or remove the item. Row
 * buttons start ReserveAirplane, share a text summary, or record the selection and open the item's
 * URL for a logged-in user whose basket preferences allow it. The items list is the caller's own
 * object and is changed in place. The context must be a TabActivity wherever a login or response
 * dialog is shown.
 */
package ir.lanririx.lanririx.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.activities.reserve.ReserveAirplane;
import ir.lanririx.lanririx.datepicker2.DateSelector;
import ir.lanririx.lanririx.fragments.menu.LoginFragment;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.PassengerInfo;
import ir.lanririx.lanririx.model.status.GuarantyState;
import ir.lanririx.lanririx.session.TokenManager;
import ir.lanririx.lanririx.session.UserCreditManager;
import ir.lanririx.lanririx.dialogs.BasketDialog;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every row shares the adapter's state. prefs, basketStatus, usableLinks and menuDialog are
 * instance fields overwritten by whichever bind or click ran last, and rotateAnimation is one
 * Animation object started on every refresh view. A row's layout depends only on its view type, so
 * a new GuarantyState shows up in a different holder class only after RecyclerView is notified and
 * calls onCreateViewHolder again.
 */
public class DateItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the same List object the caller passed in, not a copy. fetchRealPrice removes
     * elements from it and the listeners call setPaymentInfo on its items, so the caller sees
     * those changes. Any change the caller makes must be followed by a notify call so that adapter
     * positions stay in step.
     */
    private List<PassengerInfo> items;
    /**
     * Receives the adapter position of a row whenever its header is tapped, before the listener
     * changes that item's state and rebinds it.
     */
    private ItemExpandListener expandListener;
    /**
     * Loaded once in the constructor from R.anim.rotation. fetchRealPrice starts it on the tapped
     * refresh view and clears it once a response has been handled.
     */
    private Animation rotateAnimation;
    private Context context;
    /**
     * Used only as a flag in the Volley error path. When it is null, the failure dialog is not
     * shown and the refresh view's animation is not cleared there.
     */
    private View parentView;
    /**
     * When false, getTicketTypeLabel blanks warranty labels that are not system types and removes
     * a fixed word from the other labels. When true, labels are returned as they were looked up.
     */
    private boolean expanded;
    /**
     * Receives the item's identifying fields through submitSelection just before an item URL is
     * opened in a browser.
     */
    private UserCreditManager reservationTracker;
    /**
     * The manager passed in by the caller, used only by showNoBasketMessage. fetchRealPrice and
     * the login path look up the TabActivity's own support fragment manager instead.
     */
    private FragmentManager fragmentManager;
    private LoginFragment menuDialog;
    /**
     * Reassigned to the default shared preferences at the start of every onBindViewHolder call. It
     * is therefore set before any click listener created in that call can read it.
     */
    private SharedPreferences prefs;
    /**
     * basketStatus and usableLinks hold the "basket_status" and "usable_links" preference values,
     * read when an open-URL button is tapped. They decide whether the link opens, and this adapter
     * never writes them back to preferences.
     */
    private String basketStatus = "";
    private int usableLinks;

    /**
     * There is a single callback. After calling it, the adapter does not notify RecyclerView; it
     * rebinds the holder itself.
     */
    public interface ItemExpandListener {
        // Interface to handle item expansion.
        void onItemExpand(int position);
    }

    /**
     * The constructor of dateItemAdapter class.
     *
     * @param fragmentManager the fragment manager used for the basket dialog.
     * @param dates the input list of dates to be shown.
     * @param expandListener the interface for handling expansion of items.
     * @param context the context of caller class.
     * @param parentView the parent view; the error dialog is only shown while it is set.
     * @param expanded whether the full ticket labels are shown.
     */

    public DateItemAdapter(FragmentManager fragmentManager, List<PassengerInfo> dates, ItemExpandListener expandListener, Context context, View parentView, boolean expanded) {
        // The constructor only assigns fields. prefs stays null until the first onBindViewHolder
        // call, and menuDialog stays null until a logged-out user taps an open-URL button.
        items = dates;
        this.expandListener = expandListener;
        this.context = context;
        // Because the animation is loaded once, every refresh tap reuses the same Animation
        // instance instead of creating a new one.
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotation);
        this.parentView = parentView;
        this.expanded = expanded;
        // One UserCreditManager is built per adapter from the same context and kept for all rows.
        reservationTracker = new UserCreditManager(context);
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getItemViewType(int position) {

        // The view type is the integer code of the item's current GuarantyState.
        // onCreateViewHolder maps codes 0 to 5 to the six row holders and any other code to the
        // loading row. So changing an item's state with setPaymentInfo changes its layout once
        // RecyclerView rebinds through a notify call.
        return items.get(position).getPaymentInfo().getCode();
    }

    public int getItemCount() {
        // Every element counts, including any whose state code yields the loading row.
        return items.size();
    }

    /**
     * The item layout holder class.
     */
    private class DateViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;
        TextView availableText;
        ImageView logoImage;
        TextView airlineText;
        TextView refreshButton;
        TextView finalPriceText;
        TextView typeText;
        TextView flightNumberText;
        Button openUrlButton;
        ConstraintLayout parentLayout;
        ConstraintLayout childLayout;

        /**
         * The refresh button and the child layout both start hidden. The binding code for this
         * holder sets no refresh listener and never makes either view visible.
         */
        DateViewHolder(View itemView) {

            super(itemView);

            timeText = itemView.findViewById(R.id.date_list_item_text_time);
            availableText = itemView.findViewById(R.id.date_list_item_text_available);
            logoImage = itemView.findViewById(R.id.date_list_item_img_aailine_logo);
            airlineText = itemView.findViewById(R.id.date_list_item_text_airline);
            refreshButton = itemView.findViewById(R.id.date_list_item_btn_refresh);
            finalPriceText = itemView.findViewById(R.id.date_list_item_text_final_price);
            typeText = itemView.findViewById(R.id.date_list_item_text_type);
            flightNumberText = itemView.findViewById(R.id.tv_flight_number);
            TextView typeAndClassText = itemView.findViewById(R.id.tv_type_and_class);
            openUrlButton = itemView.findViewById(R.id.date_list_item_btn_open_url);
            parentLayout = itemView.findViewById(R.id.date_list_item_parent_layout);
            childLayout = itemView.findViewById(R.id.date_list_item_child_layout);

            refreshButton.setVisibility(View.GONE);
            childLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for the detailed row, inflated from date_list_item_all, with route, airplane name,
     * type-and-class and share views. A header tap sets FREE_CLOSE through createCloseListener.
     */
    private class DetailedDateViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;
        TextView availableText;
        ImageView logoImage;
        TextView airlineText;
        TextView refreshButton;
        TextView finalPriceText;
        TextView flightNumberText;
        TextView airplaneNameText;
        TextView typeText;
        TextView typeAndClassText;
        Button openUrlButton;
        ImageView shareButton;
        TextView originText;
        TextView destinationText;
        TextView titleTypeAndClassText;
        TextView titleAirplaneNameText;
        ConstraintLayout parentLayout;

        DetailedDateViewHolder(View itemView) {

            super(itemView);

            timeText = itemView.findViewById(R.id.date_list_item_text_time);
            availableText = itemView.findViewById(R.id.date_list_item_text_available);
            logoImage = itemView.findViewById(R.id.date_list_item_img_aailine_logo);
            airlineText = itemView.findViewById(R.id.date_list_item_text_airline);
            refreshButton = itemView.findViewById(R.id.date_list_item_btn_refresh);
            finalPriceText = itemView.findViewById(R.id.date_list_item_text_final_price);
            flightNumberText = itemView.findViewById(R.id.tv_flight_number);
            airplaneNameText = itemView.findViewById(R.id.tv_airplane_name);
            typeText = itemView.findViewById(R.id.date_list_item_text_type);
            typeAndClassText = itemView.findViewById(R.id.tv_type_and_class);
            openUrlButton = itemView.findViewById(R.id.date_list_item_btn_open_url);
            shareButton = itemView.findViewById(R.id.share);
            originText = itemView.findViewById(R.id.tv_origin);
            destinationText = itemView.findViewById(R.id.tv_destination);
            titleTypeAndClassText = itemView.findViewById(R.id.tv_title_type_and_class);
            titleAirplaneNameText = itemView.findViewById(R.id.tv_title_airplane_name);
            parentLayout = itemView.findViewById(R.id.date_list_item_parent_layout);


            // The refresh button is hidden because this row's binding attaches no refresh
            // listener. The other views keep the visibility set in the layout.
            refreshButton.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for the compact row. Unlike the plain row, it keeps its refresh button visible,
     * because binding wires that button to createPriceListener and fetchRealPrice.
     */
    private class CompactDateViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;
        TextView availableText;
        ImageView logoImage;
        TextView airlineText;
        TextView typeText;
        TextView finalPriceText;
        TextView flightNumberText;
        TextView refreshButton;
        Button openUrlButton;
        ConstraintLayout parentLayout;
        ConstraintLayout childLayout;

        CompactDateViewHolder(View itemView) {

            super(itemView);

            timeText = itemView.findViewById(R.id.date_list_item_text_time);
            availableText = itemView.findViewById(R.id.date_list_item_text_available);
            logoImage = itemView.findViewById(R.id.date_list_item_img_aailine_logo);
            airlineText = itemView.findViewById(R.id.date_list_item_text_airline);
            refreshButton = itemView.findViewById(R.id.date_list_item_btn_refresh);
            finalPriceText = itemView.findViewById(R.id.date_list_item_text_final_price);
            flightNumberText = itemView.findViewById(R.id.tv_flight_number);
            typeText = itemView.findViewById(R.id.date_list_item_text_type);
            TextView typeAndClassText = itemView.findViewById(R.id.tv_type_and_class);
            openUrlButton = itemView.findViewById(R.id.date_list_item_btn_open_url);
            parentLayout = itemView.findViewById(R.id.date_list_item_parent_layout);
            childLayout = itemView.findViewById(R.id.date_list_item_child_layout);

            // Only the child layout is hidden. refreshButton keeps its layout visibility so a
            // price refresh can be started from this row.
            childLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for the shareable row. It hides nothing, so its refresh button keeps the layout's
     * visibility and is bound to createDatePriceListener; the share and route views are filled
     * during binding.
     */
    private class ShareableDateViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;
        TextView availableText;
        ImageView logoImage;
        TextView airlineText;
        TextView refreshButton;
        TextView finalPriceText;
        TextView flightNumberText;
        TextView airplaneNameText;
        TextView typeText;
        TextView typeAndClassText;
        Button openUrlButton;
        ImageView shareButton;
        TextView originText;
        TextView destinationText;
        TextView titleTypeAndClassText;
        TextView titleAirplaneNameText;
        ConstraintLayout parentLayout;

        ShareableDateViewHolder(View itemView) {

            super(itemView);

            timeText = itemView.findViewById(R.id.date_list_item_text_time);
            availableText = itemView.findViewById(R.id.date_list_item_text_available);
            logoImage = itemView.findViewById(R.id.date_list_item_img_aailine_logo);
            airlineText = itemView.findViewById(R.id.date_list_item_text_airline);
            refreshButton = itemView.findViewById(R.id.date_list_item_btn_refresh);
            finalPriceText = itemView.findViewById(R.id.date_list_item_text_final_price);
            flightNumberText = itemView.findViewById(R.id.tv_flight_number);
            airplaneNameText = itemView.findViewById(R.id.tv_airplane_name);
            typeText = itemView.findViewById(R.id.date_list_item_text_type);
            typeAndClassText = itemView.findViewById(R.id.tv_type_and_class);
            openUrlButton = itemView.findViewById(R.id.date_list_item_btn_open_url);
            shareButton = itemView.findViewById(R.id.share);
            originText = itemView.findViewById(R.id.tv_origin);
            destinationText = itemView.findViewById(R.id.tv_destination);
            titleTypeAndClassText = itemView.findViewById(R.id.tv_title_type_and_class);
            titleAirplaneNameText = itemView.findViewById(R.id.tv_title_airplane_name);
            parentLayout = itemView.findViewById(R.id.date_list_item_parent_layout);
        }
    }

    /**
     * Holder for the guaranty row, inflated from date_list_item_airplane. It keeps only the time,
     * availability, logo, airline, price, sign and layout views, and binding fills no flight
     * number or route for it.
     */
    private class GuarantyDateViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;
        TextView availableText;
        ImageView logoImage;
        TextView airlineText;
        TextView finalPriceText;
        ConstraintLayout parentLayout;
        ConstraintLayout childLayout;
        TextView signText;

        GuarantyDateViewHolder(View itemView) {

            super(itemView);

            timeText = itemView.findViewById(R.id.date_list_item_text_time);
            availableText = itemView.findViewById(R.id.date_list_item_text_available);
            logoImage = itemView.findViewById(R.id.date_list_item_img_aailine_logo);
            airlineText = itemView.findViewById(R.id.date_list_item_text_airline);
            finalPriceText = itemView.findViewById(R.id.date_list_item_text_final_price);
            parentLayout = itemView.findViewById(R.id.date_list_item_parent_layout);
            childLayout = itemView.findViewById(R.id.date_list_item_child_layout);
            signText = itemView.findViewById(R.id.tv_sign);

            // The child layout starts hidden for guaranty rows, and no code in this adapter makes
            // it visible again.
            childLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Holder for the airplane row, inflated from date_list_item_airplane. Its button starts
     * ReserveAirplane rather than opening a URL, and a header tap sets GUARANTY_CLOSE.
     */
    private class AirplaneDateViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;
        TextView availableText;
        ImageView logoImage;
        TextView airlineText;
        TextView finalPriceText;
        TextView flightNumberText;
        TextView airplaneNameText;
        TextView typeText;
        TextView typeAndClassText;
        Button openUrlButton;
        ImageView shareButton;
        ConstraintLayout parentLayout;
        TextView originText;
        TextView destinationText;
        TextView titleTypeAndClassText;
        TextView titleAirplaneNameText;
        TextView signText;

        AirplaneDateViewHolder(View itemView) {

            super(itemView);

            timeText = itemView.findViewById(R.id.date_list_item_text_time);
            availableText = itemView.findViewById(R.id.date_list_item_text_available);
            logoImage = itemView.findViewById(R.id.date_list_item_img_aailine_logo);
            airlineText = itemView.findViewById(R.id.date_list_item_text_airline);
            finalPriceText = itemView.findViewById(R.id.date_list_item_text_final_price);
            flightNumberText = itemView.findViewById(R.id.tv_flight_number);
            airplaneNameText = itemView.findViewById(R.id.tv_airplane_name);
            typeText = itemView.findViewById(R.id.date_list_item_text_type);
            typeAndClassText = itemView.findViewById(R.id.tv_type_and_class);
            openUrlButton = itemView.findViewById(R.id.date_list_item_btn_open_url);
            shareButton = itemView.findViewById(R.id.share);
            parentLayout = itemView.findViewById(R.id.date_list_item_parent_layout);
            ConstraintLayout childLayout = itemView.findViewById(R.id.date_list_item_child_layout);
            originText = itemView.findViewById(R.id.tv_origin);
            destinationText = itemView.findViewById(R.id.tv_destination);
            titleTypeAndClassText = itemView.findViewById(R.id.tv_title_type_and_class);
            titleAirplaneNameText = itemView.findViewById(R.id.tv_title_airplane_name);
            signText = itemView.findViewById(R.id.tv_sign);

            // The button text is set once, when the holder is created. A recycled airplane holder
            // keeps the warranty label without binding setting it again.
            openUrlButton.setText(R.string.datelist_warranty_button);
        }
    }

    /**
     * The loading Layout holder class.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds only the dates_loading_item view. No branch of onBindViewHolder matches this
         * holder, so nothing is bound.
         */
        LoadingViewHolder(View itemView) {

            super(itemView);
        }
    }

    /**
     * This viewType method is needed to support multiple different types of items in one RecyclerView.
     * In this method for each view we can manually set its Holder.
     *
     * @param parent the parent viewGroup for inflating the views.
     * @param viewType the type of inflating view.
     * @return the holder that the view type needs.
     */

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Airplane and guaranty rows both use date_list_item_airplane, and the four other row
        // types share date_list_item_all, so each holder decides which shared views to hide. Views
        // are inflated with attachToRoot false because RecyclerView attaches them itself.
        switch (viewType) {

            case 0:

                View view1 = LayoutInflater.from(context).inflate(R.layout.date_list_item_airplane, parent, false);

                return new AirplaneDateViewHolder(view1);

            case 1:

                View view2 = LayoutInflater.from(context).inflate(R.layout.date_list_item_airplane, parent, false);

                return new GuarantyDateViewHolder(view2);

            case 2:

                View view3 = LayoutInflater.from(context).inflate(R.layout.date_list_item_all, parent, false);

                return new ShareableDateViewHolder(view3);

            case 3:

                View view4 = LayoutInflater.from(context).inflate(R.layout.date_list_item_all, parent, false);

                return new CompactDateViewHolder(view4);

            case 4:

                View view5 = LayoutInflater.from(context).inflate(R.layout.date_list_item_all, parent, false);

                return new DetailedDateViewHolder(view5);

            case 5:

                View view6 = LayoutInflater.from(context).inflate(R.layout.date_list_item_all, parent, false);

                return new DateViewHolder(view6);

            // Any state code outside 0 to 5 lands here.
            default:

                // Default for Loading Date Item.
                // ----- Set the Loading Date Item Layout
                View view = LayoutInflater.from(context).inflate(R.layout.dates_loading_item, parent, false);

                return new LoadingViewHolder(view);
        }
    }

    /**
     * This method fill the inflated views with the proper inputs in aspects of their type.
     *
     * @param holder the input holder for filling.
     * @param position the position of the holder in the list.
     */

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // A holder whose item was removed, or is not yet laid out, reports NO_POSITION (-1). Every
        // later step indexes items by the holder's adapter position, so binding stops here rather
        // than reaching items.get(-1).
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {

            // If the position is -1 so the view is empty, and we need only to return.
            return;
        }

        // Initializing the sharedPreferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The holder classes are unrelated subclasses of ViewHolder, so exactly one branch matches
        // each row holder and none matches LoadingViewHolder. prefs was refreshed just above, so
        // the listeners set in each branch read current preferences when tapped.
        if (holder instanceof AirplaneDateViewHolder) {

            // Since this is a airplane date. so we cast the input holder into AirplaneDateViewHolder.
            final AirplaneDateViewHolder dateViewHolder = (AirplaneDateViewHolder) holder;

            // Getting the data of the desired date.
            final PassengerInfo item = items.get(dateViewHolder.getAdapterPosition());

            // Computed from the holder's adapter position. The same label feeds the type-and-class
            // text and decides which title resource is shown.
            String typeAndClass = getTicketTypeLabel(dateViewHolder.getAdapterPosition());

            if (dateViewHolder.getAdapterPosition() < items.size()) {

                // Adding the click listener to the parent layout
                dateViewHolder.parentLayout.setOnClickListener(createGuarantyCloseListener(dateViewHolder));

                String finalPriceString = AppUtils.formatThousandsString(item.getFinalPrice());
                String typeString = item.getAirplaneName();

                // Checking the flag that sets the color of the price.
                boolean isAgency = false;

                // getAgencyFlag is parsed as a decimal int: "1" colours the price black and any
                // other number colours it gray. In this branch the parse is outside any try, so a
                // non-numeric flag throws out of onBindViewHolder.
                int isCompatible = Integer.valueOf(item.getAgencyFlag());

                if (isCompatible == 1) {

                    isAgency = true;

                } else {

                    isAgency = false;
                }

                if (isAgency) {

                    dateViewHolder.finalPriceText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.black_text));

                } else {

                    dateViewHolder.finalPriceText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.gray_text));
                }

                dateViewHolder.timeText.setText(item.getTime());
                // The flight number view is filled from getLastName. The type-and-class text below
                // is built from the label plus getCountryOfResidence.
                dateViewHolder.flightNumberText.setText(item.getLastName());
                dateViewHolder.airlineText.setText(item.getAirline());
                dateViewHolder.finalPriceText.setText(finalPriceString);
                // Formats as label, space, class. A label "A" with class "Y" gives "A Y", while an
                // empty label gives " Y" with a leading space.
                dateViewHolder.typeAndClassText.setText(String.format("%s %s", typeAndClass, item.getCountryOfResidence()));
                // Origin comes from getSpecialRequest and destination from getTicketNumber, each
                // passed through AppUtils.getCityAbbreviation with the context.
                dateViewHolder.originText.setText(AppUtils.getCityAbbreviation(context, item.getSpecialRequest()));
                dateViewHolder.destinationText.setText(AppUtils.getCityAbbreviation(context, item.getTicketNumber()));

                // Showing the sign label

                dateViewHolder.signText.setVisibility(View.VISIBLE);

                // Airplane rows use the top-right rounded green background for the sign, while
                // guaranty rows use the right-side one. The same sign view therefore looks
                // different between the two states.
                dateViewHolder.signText.setBackgroundResource(R.drawable.rounded_corners_top_right_green);

                try {
                    // A value equal to "500" is shown as the is_available string, and any other
                    // value is shown as it is. A null getAvailable throws inside the try and is
                    // logged, leaving the text from the holder's previous binding.
                    if (item.getAvailable().equals("500")) {

                        dateViewHolder.availableText.setText(R.string.is_available);

                    } else {

                        dateViewHolder.availableText.setText(item.getAvailable());
                    }
                } catch (Exception e) {

                    Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }

                // The label is empty only when getTicketTypeLabel blanked it or its word removal
                // left nothing. In that case the flight_class title replaces
                // ticket_type_and_class.
                if (typeAndClass.isEmpty()) {

                    dateViewHolder.titleTypeAndClassText.setText(R.string.flight_class);

                } else {

                    dateViewHolder.titleTypeAndClassText.setText(R.string.ticket_type_and_class);
                }

                // The literal text "null" counts as a missing value. Both the airplane name and
                // its title disappear when the name is null, "null" or empty.
                if (typeString == null || typeString.contentEquals("null") || typeString.isEmpty()) {

                    dateViewHolder.airplaneNameText.setVisibility(View.GONE);
                    dateViewHolder.titleAirplaneNameText.setVisibility(View.GONE);

                } else {

                    dateViewHolder.airplaneNameText.setVisibility(View.VISIBLE);
                    dateViewHolder.titleAirplaneNameText.setVisibility(View.VISIBLE);
                    dateViewHolder.airplaneNameText.setText(typeString);
                }

                try {
                    // A type text shorter than two characters, such as "" or "A", hides the view.
                    // A null value throws inside the try and leaves the visibility from the
                    // holder's previous binding.
                    if (item.getTypeText().length() < 2) {

                        dateViewHolder.typeText.setVisibility(View.GONE);

                    } else {

                        dateViewHolder.typeText.setVisibility(View.VISIBLE);
                        dateViewHolder.typeText.setText(item.getTypeText());
                    }
                } catch (Exception e) {

                    Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }

                // The item is captured at bind time. If the list changes before the tap, this
                // listener still shares the data of the item it was bound with.
                dateViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Builds the summary from string resources, city abbreviations read from
                        // the "key_cities_abbreviation" preference for getSpecialRequest and
                        // getTicketNumber, the airline, formatDate of getCountryCode, the time and
                        // the formatted price. getCountryCode must parse as a long count of
                        // seconds, since parseLong runs outside any try. This variant leaves out
                        // the ticket type label.
                        String shareBody = context.getString(R.string.share_airplane_1) + AppUtils.getStringPref(context, "key_cities_abbreviation", item.getSpecialRequest()) +
                                context.getString(R.string.share_2) + AppUtils.getStringPref(context, "key_cities_abbreviation", item.getTicketNumber()) + context.getString(R.string.next_line) +
                                context.getString(R.string.share_airplane_3) + item.getAirline() + context.getString(R.string.next_line) +
                                formatDate(Long.parseLong(item.getCountryCode())) + context.getString(R.string.share_4) + item.getTime() + context.getString(R.string.next_line) +
                                context.getString(R.string.share_5) + AppUtils.formatThousandsString(item.getFinalPrice()) + context.getString(R.string.share_6) + context.getString(R.string.next_line) + context.getString(R.string.next_line) +
                                context.getString(R.string.share_7) + context.getString(R.string.site_url_www);

                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                        sharingIntent.setType("text/plain");
                        // FLAG_ACTIVITY_NEW_TASK lets the chooser start even when the stored
                        // context is not an Activity. Without it, Android rejects starting an
                        // activity from such a context.
                        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_ticket)));
                    }
                });

                // Adding the click listener to the btnTransition
                dateViewHolder.openUrlButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        dateViewHolder.openUrlButton.setEnabled(true);

                        // Passing the data of the desired date to RA activity.
                        Intent intent = new Intent(context, ReserveAirplane.class);
                        // The extras forward the same fields that fetchRealPrice sends as query
                        // parameters, under the same key names, plus time, airline icon and
                        // airline.
                        intent.putExtra("fromcity", item.getSpecialRequest());
                        intent.putExtra("tocity", item.getTicketNumber());
                        intent.putExtra("server_id", item.getEmail());
                        // ts is the numeric form of getCountryCode. parseLong throws
                        // NumberFormatException for a non-numeric value, and it sits outside the
                        // try below, so the tap fails before the activity starts.
                        intent.putExtra("ts", Long.parseLong(item.getCountryCode()));
                        intent.putExtra("type", item.getGender());
                        intent.putExtra("flight", item.getLastName());
                        intent.putExtra("classCode", item.getCountryOfResidence());
                        intent.putExtra("time", item.getTime());
                        intent.putExtra("airlineico", item.getAirlineIcon());
                        intent.putExtra("airline", item.getAirline());

                        // Only starting the activity is guarded. If it fails, the exception is
                        // printed and the tap has no visible effect.
                        try {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Builds scheme, "://", staticHost, airlinesPath and the url string resource, then
                // the lowercased icon name and ".png". For example, an icon "AB" ends the URL with
                // "ab.png".
                String airlineIcon = AppConfig.websiteScheme + "://" +
                        AppConfig.staticHost + AppConfig.airlinesPath +
                        context.getResources().getString(R.string.url) +
                        item.getAirlineIcon().toLowerCase() + ".png";

                // Setting the airline logo
                RequestCreator picasso4 = Picasso.get().load(airlineIcon);
                // The default flight icon shows while loading and replaces the logo if the
                // download fails, so the view does not keep showing an earlier airline's logo.
                picasso4.placeholder(R.drawable.default_flight_icon);
                picasso4.error(R.drawable.default_flight_icon);
                picasso4.into(dateViewHolder.logoImage);

            }

        } else if (holder instanceof GuarantyDateViewHolder) {

            // Since this is a guaranty date. so we cast the input holder into GuarantyDateViewHolder.
            final GuarantyDateViewHolder dateViewHolder = (GuarantyDateViewHolder) holder;

            // Getting the data of the desired date.
            final PassengerInfo item = items.get(dateViewHolder.getAdapterPosition());

            // We do nothing if there is no item in list at that position.
            if (dateViewHolder.getAdapterPosition() < items.size()) {

                // Adding the click listener to the parent layout.
                dateViewHolder.parentLayout.setOnClickListener(createGuarantyOpenListener(dateViewHolder));

                // Initialized before the try so the price text below can still be set if the block
                // fails partway. If the flag parse throws, this already holds the formatted price,
                // but time and airline keep their previously bound values.
                String finalPriceString = "";

                try {

                    // Showing the sign label

                    dateViewHolder.signText.setVisibility(View.VISIBLE);

                    dateViewHolder.signText.setBackgroundResource(R.drawable.rounded_corners_right_green);

                    // The final price of the date to be shown.
                    finalPriceString = AppUtils.formatThousandsString(item.getFinalPrice());

                    // Checking the flag that sets the color of the price.
                    boolean isAgency = false;

                    // Here a non-numeric flag is caught by the generic handler below instead of
                    // escaping the bind.
                    int isCompatible = Integer.valueOf(item.getAgencyFlag());

                    if (isCompatible == 1) {

                        isAgency = true;

                    } else {

                        isAgency = false;
                    }

                    if (isAgency) {

                        dateViewHolder.finalPriceText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.black_text));

                    } else {

                        dateViewHolder.finalPriceText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.gray_text));
                    }

                    dateViewHolder.timeText.setText(item.getTime());
                    dateViewHolder.airlineText.setText(item.getAirline());

                } catch (IndexOutOfBoundsException e) {

                    // Only logs. No view is reset, so the row keeps whatever the failing block had
                    // already set.
                    Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    Log.i("D_ItemAdapter", "2:: IndexOutOfBoundsException -----> " + e);

                } catch (Exception e) {
                    Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                    Log.i("D_ItemAdapter", "GuarantyClose Exception e -----> " + e);
                }

                try {
                    if (item.getAvailable().equals("500")) {

                        dateViewHolder.availableText.setText(R.string.is_available);

                    } else {

                        dateViewHolder.availableText.setText(item.getAvailable());
                    }
                } catch (Exception e) {

                    Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }

                // Set after both try blocks so the price text is written even when the flag or
                // availability step fails. It is "" only if formatting itself threw.
                dateViewHolder.finalPriceText.setText(finalPriceString);

                String airlineIcon = AppConfig.websiteScheme + "://" +
                        AppConfig.staticHost + AppConfig.airlinesPath +
                        context.getResources().getString(R.string.url) +
                        item.getAirlineIcon().toLowerCase() + ".png";

                // Setting the airline logo
                RequestCreator picasso3 = Picasso.get().load(airlineIcon);
                picasso3.placeholder(R.drawable.default_flight_icon);
                picasso3.error(R.drawable.default_flight_icon);
                picasso3.into(dateViewHolder.logoImage);

            }

        } else if (holder instanceof ShareableDateViewHolder) {

            // Since this is a Other Date Item. so we cast the input holder into ShareableDateViewHolder.
            final ShareableDateViewHolder dateViewHolder = (ShareableDateViewHolder) holder;

            // Getting the data of the desired date.
            final PassengerInfo item = items.get(dateViewHolder.getAdapterPosition());

            // We do nothing if there is no item in list at that position.
            if (dateViewHolder.getAdapterPosition() < items.size()) {

                // Adding the click listener to the parent layout
                dateViewHolder.parentLayout.setOnClickListener(createRefreshCloseListener(dateViewHolder));

                // Adding the click listener to the refreshButton
                dateViewHolder.refreshButton.setOnClickListener(createDatePriceListener(dateViewHolder));

                // As in the airplane branch, the label drives the type-and-class text and the
                // title choice below.
                String typeAndClass = getTicketTypeLabel(dateViewHolder.getAdapterPosition());

                // The original price of the date to be shown.
                String oldPriceString = AppUtils.formatThousandsString(item.getOldPrice());

                // The final price of the date to be shown.
                String finalPriceString = AppUtils.formatThousandsString(item.getFinalPrice());

                String typeString = item.getAirplaneName();

                dateViewHolder.timeText.setText(item.getTime());
                dateViewHolder.flightNumberText.setText(item.getLastName());
                dateViewHolder.airlineText.setText(item.getAirline());
                dateViewHolder.finalPriceText.setText(finalPriceString);

                // In this branch the price is shown in gray regardless of agency flag. Airplane
                // and guaranty rows choose the colour from the flag.
                dateViewHolder.finalPriceText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.gray_text));

                dateViewHolder.typeAndClassText.setText(String.format("%s %s", typeAndClass, item.getCountryOfResidence()));
                dateViewHolder.originText.setText(AppUtils.getCityAbbreviation(context, item.getSpecialRequest()));
                dateViewHolder.destinationText.setText(AppUtils.getCityAbbreviation(context, item.getTicketNumber()));

                try {
                    if (item.getAvailable().equals("500")) {

                        dateViewHolder.availableText.setText(R.string.is_available);

                    } else {

                        dateViewHolder.availableText.setText(item.getAvailable());
                    }
                } catch (Exception e) {

                    Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }

                if (typeAndClass.isEmpty()) {

                    dateViewHolder.titleTypeAndClassText.setText(R.string.flight_class);

                } else {

                    dateViewHolder.titleTypeAndClassText.setText(R.string.ticket_type_and_class);
                }

                if (typeString == null || typeString.contentEquals("null") || typeString.isEmpty()) {

                    dateViewHolder.airplaneNameText.setVisibility(View.GONE);
                    dateViewHolder.titleAirplaneNameText.setVisibility(View.GONE);

                } else {

                    dateViewHolder.airplaneNameText.setVisibility(View.VISIBLE);
                    dateViewHolder.titleAirplaneNameText.setVisibility(View.VISIBLE);
                    dateViewHolder.airplaneNameText.setText(typeString);
                }

                // The button text reflects login state at bind time only. The click handler checks
                // login again, so a user who logs in before tapping takes the browser path even if
                // the text still reads as login until the next bind.
                if (!AppUtils.isLoggedIn(context)) {

                    // User is not logged in so set the trans button text to login

                    dateViewHolder.openUrlButton.setText(R.string.date_adapter_login);

                } else {

                    // User is logged in so set the trans button text

                    dateViewHolder.openUrlButton.setText(R.string.date_adapter_trans);
                }

                try {
                    if (item.getTypeText().length() < 2) {

                        dateViewHolder.typeText.setVisibility(View.GONE);

                    } else {

                        dateViewHolder.typeText.setVisibility(View.VISIBLE);
                        dateViewHolder.typeText.setText(item.getTypeText());
                    }
                } catch (Exception e) {

                    Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }

                // Unlike the airplane share, this text includes the ticket type label. The label
                // is recomputed at tap time from the holder's current adapter position rather than
                // from the captured item.
                dateViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        String shareBody = context.getString(R.string.share_airplane_1) + AppUtils.getStringPref(context, "key_cities_abbreviation", item.getSpecialRequest()) +
                                context.getString(R.string.share_2) + AppUtils.getStringPref(context, "key_cities_abbreviation", item.getTicketNumber()) + context.getString(R.string.next_line) +
                                getTicketTypeLabel(dateViewHolder.getAdapterPosition()) + context.getString(R.string.share_airplane_3) + item.getAirline() + context.getString(R.string.next_line) +
                                formatDate(Long.parseLong(item.getCountryCode())) + context.getString(R.string.share_4) + item.getTime() + context.getString(R.string.next_line) +
                                context.getString(R.string.share_5) + AppUtils.formatThousandsString(item.getFinalPrice()) + context.getString(R.string.share_6) + context.getString(R.string.next_line) + context.getString(R.string.next_line) +
                                context.getString(R.string.share_7) + context.getString(R.string.site_url_www);

                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                        sharingIntent.setType("text/plain");
                        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_ticket)));
                    }
                });

                // Adding the click listener to the openUrlButton to open the desired url in browser.
                dateViewHolder.openUrlButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Both preference values are read at tap time, so a basket state changed
                        // elsewhere takes effect without rebinding. A missing "basket_status"
                        // yields null and a missing "usable_links" yields 0, and either one blocks
                        // the link.
                        basketStatus = prefs.getString("basket_status", null);

                        usableLinks = prefs.getInt("usable_links", 0);

                        Log.i("D_ItemAdapter", "usableLinks -----> " + usableLinks);

                        // checking the logged in state of the user

                        if (!AppUtils.isLoggedIn(context)) {

                            // User is not logged in so show the login dialog

                            menuDialog = LoginFragment.newInstance();
                            // The cast requires the constructor's context to be a TabActivity.
                            // With any other context it throws ClassCastException before the
                            // dialog appears.
                            menuDialog.show(((TabActivity) context).getSupportFragmentManager(), "tag");

                            // Moves the item to FREE_REFRESH_CLOSE and asks RecyclerView to rebind
                            // it, so its view type and holder follow the new state code.
                            item.setPaymentInfo(GuarantyState.FREE_REFRESH_CLOSE);
                            notifyItemChanged(dateViewHolder.getAdapterPosition());

                        } else {

                            // User is logged in so open the desired URL in browser.

                            dateViewHolder.openUrlButton.setEnabled(true);

                            try {
                                // Opening the link needs basket_status exactly "enable" and at
                                // least one usable link. For example, "enable" with 0 links or
                                // "disable" with 3 links both go to showNoBasketMessage. Comparing
                                // from the literal side avoids a NullPointerException when the
                                // preference is absent.
                                if ("enable".equals(basketStatus) && usableLinks > 0) {

                                    // Getting the URL of the desired date.

                                    reservationTracker.submitSelection(item.getEmail(), item.getCountryCode(), item.getSpecialRequest(), item.getTicketNumber(), item.getLastName(), item.getFinalPrice());

                                    // A null URL makes startsWith throw. The outer catch then logs
                                    // it, after submitSelection has already run.
                                    String url = item.getUrl();

                                    if (!url.startsWith("http://") && !url.startsWith("https://")) {

                                        url = "http://" + url;
                                    }

                                    // Opening the url.
                                    Intent webIntent = new Intent(Intent.ACTION_VIEW);
                                    // Uri.parse does not validate the text, so a malformed address
                                    // only surfaces as an exception from startActivity, which is
                                    // caught just below.
                                    webIntent.setData(Uri.parse(url));

                                    try {
                                        webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(webIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Runs after the browser launch attempt whether or not it
                                    // succeeded, because the inner catch swallows launch failures.
                                    // Each successful basket check subscribes to the same topic
                                    // again.
                                    FirebaseMessaging.getInstance().subscribeToTopic("airplane_seller_site");

                                } else {

                                    dateViewHolder.openUrlButton.setEnabled(true);

                                    // Shows the not-activated basket message through the caller's
                                    // fragment manager, falling back to a toast.
                                    showNoBasketMessage();
                                }
                            } catch (Exception e) {

                                // Catches failures from submitSelection, URL handling or the
                                // subscription, logs them, and leaves the row's state unchanged.
                                Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                                e.printStackTrace();
                            }
                        }
                    }
                });

                String airlineIcon = AppConfig.websiteScheme + "://" +
                        AppConfig.staticHost + AppConfig.airlinesPath +
                        context.getResources().getString(R.string.url) +
                        item.getAirlineIcon().toLowerCase() + ".png";

                // Setting the airline logo
                RequestCreator picasso3 = Picasso.get().load(airlineIcon);
                picasso3.placeholder(R.drawable.default_flight_icon);
                picasso3.error(R.drawable.default_flight_icon);
                picasso3.into(dateViewHolder.logoImage);

            }

        } else if (holder instanceof CompactDateViewHolder) {

            // Since this is a Other Date Item. so we cast the input holder into CompactDateViewHolder.
            final CompactDateViewHolder dateViewHolder = (CompactDateViewHolder) holder;

            // Getting the data of the desired date.
            final PassengerInfo item = items.get(dateViewHolder.getAdapterPosition());

            // We do nothing if there is no item in list at that position.
            if (dateViewHolder.getAdapterPosition() < items.size()) {

                // Adding the click listener to the parent layout
                dateViewHolder.parentLayout.setOnClickListener(createRefreshOpenListener(dateViewHolder));

                // Adding the click listener to the refreshButton
                dateViewHolder.refreshButton.setOnClickListener(createPriceListener(dateViewHolder));

                // The original price of the date to be shown.
                String oldPriceString = AppUtils.formatThousandsString(item.getOldPrice());

                // The final price of the date to be shown.
                String finalPriceString = AppUtils.formatThousandsString(item.getFinalPrice());

                // Compact rows fill only time, flight number, airline, price, type and
                // availability. They have no route, airplane name or share views.
                dateViewHolder.timeText.setText(item.getTime());
                dateViewHolder.flightNumberText.setText(item.getLastName());
                dateViewHolder.airlineText.setText(item.getAirline());
                dateViewHolder.finalPriceText.setText(finalPriceString);

                dateViewHolder.finalPriceText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.gray_text));

                try {
                    if (item.getTypeText().length() < 2) {

                        dateViewHolder.typeText.setVisibility(View.GONE);

                    } else {

                        dateViewHolder.typeText.setVisibility(View.VISIBLE);
                        dateViewHolder.typeText.setText(item.getTypeText());
                    }
                } catch (Exception e) {

                    Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }

                try {
                    if (item.getAvailable().equals("500")) {

                        dateViewHolder.availableText.setText(R.string.is_available);

                    } else {

                        dateViewHolder.availableText.setText(item.getAvailable());
                    }
                } catch (Exception e) {

                    Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }

                // Adding the click listener to the openUrlButton to open the desired url in browser.
                dateViewHolder.openUrlButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Same tap-time preference read as in the shareable row.
                        basketStatus = prefs.getString("basket_status", null);

                        usableLinks = prefs.getInt("usable_links", 0);

                        Log.i("D_ItemAdapter", "usableLinks -----> " + usableLinks);

                        // checking the logged in state of the user

                        if (!AppUtils.isLoggedIn(context)) {

                            // User is not logged in so show the login dialog

                            menuDialog = LoginFragment.newInstance();
                            // Unlike the shareable and detailed rows, a logged-out tap here only
                            // shows the login dialog. The item's state and holder stay unchanged.
                            menuDialog.show(((TabActivity) context).getSupportFragmentManager(), "tag");

                        } else {

                            // User is logged in so open the desired URL in browser.

                            dateViewHolder.openUrlButton.setEnabled(true);

                            try {
                                // Same basket check as the shareable row. After the browser
                                // launch, this variant does not subscribe to the messaging topic.
                                if ("enable".equals(basketStatus) && usableLinks > 0) {

                                    // Getting the URL of the desired date.

                                    reservationTracker.submitSelection(item.getEmail(), item.getCountryCode(), item.getSpecialRequest(), item.getTicketNumber(), item.getLastName(), item.getFinalPrice());

                                    String url = item.getUrl();

                                    if (!url.startsWith("http://") && !url.startsWith("https://")) {

                                        url = "http://" + url;
                                    }

                                    // Opening the url.
                                    Intent webIntent = new Intent(Intent.ACTION_VIEW);
                                    webIntent.setData(Uri.parse(url));

                                    try {
                                        webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(webIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {

                                    dateViewHolder.openUrlButton.setEnabled(true);

                                    showNoBasketMessage();
                                }
                            } catch (Exception e) {

                                Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                                e.printStackTrace();
                            }
                        }
                    }
                });

                String airlineIcon = AppConfig.websiteScheme + "://" +
                        AppConfig.staticHost + AppConfig.airlinesPath +
                        context.getResources().getString(R.string.url) +
                        item.getAirlineIcon().toLowerCase() + ".png";

                // Setting the airline logo
                RequestCreator picasso2 = Picasso.get().load(airlineIcon);
                picasso2.placeholder(R.drawable.default_flight_icon);
                picasso2.error(R.drawable.default_flight_icon);
                picasso2.into(dateViewHolder.logoImage);

            }

        } else if (holder instanceof DetailedDateViewHolder) {

            // Since this is a Other Date Item. so we cast the input holder into DetailedDateViewHolder.
            final DetailedDateViewHolder dateViewHolder = (DetailedDateViewHolder) holder;

            // Getting the data of the desired date.
            final PassengerInfo item = items.get(dateViewHolder.getAdapterPosition());

            // We do nothing if there is no item in list at that position.
            if (dateViewHolder.getAdapterPosition() < items.size()) {

                // Adding the click listener to the parent layout
                dateViewHolder.parentLayout.setOnClickListener(createCloseListener(dateViewHolder));

                // The label for this row, also used for its title choice; the share text computes
                // it again at tap time.
                String typeAndClass = getTicketTypeLabel(dateViewHolder.getAdapterPosition());

                // The original price of the date to be shown.
                String oldPriceString = AppUtils.formatThousandsString(item.getOldPrice());

                // The final price of the date to be shown.
                String finalPriceString = AppUtils.formatThousandsString(item.getFinalPrice());

                String typeString = item.getAirplaneName();

                dateViewHolder.timeText.setText(item.getTime());
                dateViewHolder.flightNumberText.setText(item.getLastName());
                dateViewHolder.airlineText.setText(item.getAirline());
                dateViewHolder.finalPriceText.setText(finalPriceString);

                // Detailed rows show the price in black regardless of agency flag.
                dateViewHolder.finalPriceText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.black_text));

                dateViewHolder.typeAndClassText.setText(String.format("%s %s", typeAndClass, item.getCountryOfResidence()));
                dateViewHolder.originText.setText(AppUtils.getCityAbbreviation(context, item.getSpecialRequest()));
                dateViewHolder.destinationText.setText(AppUtils.getCityAbbreviation(context, item.getTicketNumber()));

                try {
                    if (item.getAvailable().equals("500")) {

                        dateViewHolder.availableText.setText(R.string.is_available);

                    } else {

                        dateViewHolder.availableText.setText(item.getAvailable());
                    }
                } catch (Exception e) {

                    Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }

                if (typeAndClass.isEmpty()) {

                    dateViewHolder.titleTypeAndClassText.setText(R.string.flight_class);

                } else {

                    dateViewHolder.titleTypeAndClassText.setText(R.string.ticket_type_and_class);
                }

                if (typeString == null || typeString.contentEquals("null") || typeString.isEmpty()) {

                    dateViewHolder.airplaneNameText.setVisibility(View.GONE);
                    dateViewHolder.titleAirplaneNameText.setVisibility(View.GONE);

                } else {

                    dateViewHolder.airplaneNameText.setVisibility(View.VISIBLE);
                    dateViewHolder.titleAirplaneNameText.setVisibility(View.VISIBLE);
                    dateViewHolder.airplaneNameText.setText(typeString);
                }

                if (!AppUtils.isLoggedIn(context)) {

                    // User is not logged in so set the trans button text to login

                    dateViewHolder.openUrlButton.setText(R.string.date_adapter_login);

                } else {

                    // User is logged in so set the trans button text

                    dateViewHolder.openUrlButton.setText(R.string.date_adapter_trans);
                }

                try {
                    if (item.getTypeText().length() < 2) {

                        dateViewHolder.typeText.setVisibility(View.GONE);

                    } else {

                        dateViewHolder.typeText.setVisibility(View.VISIBLE);
                        dateViewHolder.typeText.setText(item.getTypeText());
                    }
                } catch (Exception e) {

                    Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }

                // Uses the same text layout as the shareable row, including the ticket type label.
                dateViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        String shareBody = context.getString(R.string.share_airplane_1) + AppUtils.getStringPref(context, "key_cities_abbreviation", item.getSpecialRequest()) +
                                context.getString(R.string.share_2) + AppUtils.getStringPref(context, "key_cities_abbreviation", item.getTicketNumber()) + context.getString(R.string.next_line) +
                                getTicketTypeLabel(dateViewHolder.getAdapterPosition()) + context.getString(R.string.share_airplane_3) + item.getAirline() + context.getString(R.string.next_line) +
                                formatDate(Long.parseLong(item.getCountryCode())) + context.getString(R.string.share_4) + item.getTime() + context.getString(R.string.next_line) +
                                context.getString(R.string.share_5) + AppUtils.formatThousandsString(item.getFinalPrice()) + context.getString(R.string.share_6) + context.getString(R.string.next_line) + context.getString(R.string.next_line) +
                                context.getString(R.string.share_7) + context.getString(R.string.site_url_www);

                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                        sharingIntent.setType("text/plain");
                        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_ticket)));
                    }
                });

                // Adding the click listener to the openUrlButton to open the desired url in browser.
                dateViewHolder.openUrlButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        basketStatus = prefs.getString("basket_status", null);

                        usableLinks = prefs.getInt("usable_links", 0);

                        // checking the logged in state of the user

                        if (!AppUtils.isLoggedIn(context)) {

                            // User is not logged in so show the login dialog

                            menuDialog = LoginFragment.newInstance();
                            menuDialog.show(((TabActivity) context).getSupportFragmentManager(), "tag");

                            // A logged-out tap moves the item to FREE_CLOSE, the same state its
                            // header tap sets, and notifies RecyclerView so the row is bound
                            // again.
                            item.setPaymentInfo(GuarantyState.FREE_CLOSE);
                            notifyItemChanged(dateViewHolder.getAdapterPosition());

                        } else {

                            // User is logged in so open the desired URL in browser.

                            dateViewHolder.openUrlButton.setEnabled(true);

                            try {
                                if ("enable".equals(basketStatus) && usableLinks > 0) {

                                    // Records the selection with the item's email, country code,
                                    // route, last name and final price before the browser is
                                    // launched.
                                    reservationTracker.submitSelection(item.getEmail(), item.getCountryCode(), item.getSpecialRequest(), item.getTicketNumber(), item.getLastName(), item.getFinalPrice());

                                    String url = item.getUrl();

                                    if (!url.startsWith("http://") && !url.startsWith("https://")) {

                                        url = "http://" + url;
                                    }

                                    // Opening the url.
                                    Intent webIntent = new Intent(Intent.ACTION_VIEW);
                                    webIntent.setData(Uri.parse(url));

                                    try {
                                        webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(webIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // As in the shareable row, subscribes to
                                    // "airplane_seller_site" after each successful basket check.
                                    FirebaseMessaging.getInstance().subscribeToTopic("airplane_seller_site");

                                } else {

                                    dateViewHolder.openUrlButton.setEnabled(true);

                                    showNoBasketMessage();
                                }
                            } catch (Exception e) {

                                Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                                e.printStackTrace();
                            }
                        }
                    }
                });

                String airlineIcon = AppConfig.websiteScheme + "://" +
                        AppConfig.staticHost + AppConfig.airlinesPath +
                        context.getResources().getString(R.string.url) +
                        item.getAirlineIcon().toLowerCase() + ".png";

                // Setting the airline logo
                RequestCreator picasso1 = Picasso.get().load(airlineIcon);
                picasso1.placeholder(R.drawable.default_flight_icon);
                picasso1.error(R.drawable.default_flight_icon);
                picasso1.into(dateViewHolder.logoImage);

            }

        } else if (holder instanceof DateViewHolder) {

            // Since this is a Other Date Item. so we cast the input holder into DateViewHolder.
            final DateViewHolder dateViewHolder = (DateViewHolder) holder;

            // Getting the data of the desired date.
            final PassengerInfo item = items.get(dateViewHolder.getAdapterPosition());

            // We do nothing if there is no item in list at that position.
            if (dateViewHolder.getAdapterPosition() < items.size()) {

                // Adding the click listener to the parent layout
                dateViewHolder.parentLayout.setOnClickListener(createOpenListener(dateViewHolder));

                // The original price of the date to be shown.
                String oldPriceString = AppUtils.formatThousandsString(item.getOldPrice());

                // The final price of the date to be shown.
                String finalPriceString = AppUtils.formatThousandsString(item.getFinalPrice());

                // Plain rows show time, flight number, airline, a black price, availability and
                // type. They have no refresh, share or route views.
                dateViewHolder.timeText.setText(item.getTime());
                dateViewHolder.flightNumberText.setText(item.getLastName());
                dateViewHolder.airlineText.setText(item.getAirline());
                dateViewHolder.finalPriceText.setText(finalPriceString);

                dateViewHolder.finalPriceText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.black_text));

                try {
                    if (item.getAvailable().equals("500")) {

                        dateViewHolder.availableText.setText(R.string.is_available);

                    } else {

                        dateViewHolder.availableText.setText(item.getAvailable());
                    }
                } catch (Exception e) {

                    Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }

                try {
                    if (item.getTypeText().length() < 2) {

                        dateViewHolder.typeText.setVisibility(View.GONE);

                    } else {

                        dateViewHolder.typeText.setVisibility(View.VISIBLE);
                        dateViewHolder.typeText.setText(item.getTypeText());
                    }
                } catch (Exception e) {

                    Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }

                // Adding the click listener to the openUrlButton to open the desired url in browser.
                dateViewHolder.openUrlButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        basketStatus = prefs.getString("basket_status", null);

                        usableLinks = prefs.getInt("usable_links", 0);

                        // checking the logged in state of the user

                        if (!AppUtils.isLoggedIn(context)) {

                            // User is not logged in so show the login dialog

                            menuDialog = LoginFragment.newInstance();
                            // A logged-out tap shows the login dialog without changing the item's
                            // state, as in the compact row.
                            menuDialog.show(((TabActivity) context).getSupportFragmentManager(), "tag");

                        } else {

                            // User is logged in so open the desired URL in browser.

                            dateViewHolder.openUrlButton.setEnabled(true);

                            try {
                                // Same basket check as the other open-URL handlers. No topic
                                // subscription follows in this variant.
                                if ("enable".equals(basketStatus) && usableLinks > 0) {

                                    // Getting the URL of the desired date.

                                    reservationTracker.submitSelection(item.getEmail(), item.getCountryCode(), item.getSpecialRequest(), item.getTicketNumber(), item.getLastName(), item.getFinalPrice());

                                    String url = item.getUrl();

                                    if (!url.startsWith("http://") && !url.startsWith("https://")) {

                                        url = "http://" + url;
                                    }

                                    // Opening the url.
                                    Intent webIntent = new Intent(Intent.ACTION_VIEW);
                                    webIntent.setData(Uri.parse(url));

                                    try {
                                        webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(webIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {

                                    dateViewHolder.openUrlButton.setEnabled(true);

                                    showNoBasketMessage();
                                }
                            } catch (Exception e) {

                                Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                                e.printStackTrace();
                            }
                        }
                    }
                });

                String airlineIcon = AppConfig.websiteScheme + "://" +
                        AppConfig.staticHost + AppConfig.airlinesPath +
                        context.getResources().getString(R.string.url) +
                        item.getAirlineIcon().toLowerCase() + ".png";

                // Setting the airline logo
                RequestCreator picasso0 = Picasso.get().load(airlineIcon);
                // No placeholder or error drawable is set for plain rows, unlike the other five
                // branches.
                picasso0.into(dateViewHolder.logoImage);

            }

        }
    }

    /**
     * Returns the click listener for the simple item.
     *
     * @param holder The holder of the item.
     * @return The click listener for the simple item.
     */

    private View.OnClickListener createOpenListener(final DateViewHolder holder) {

        // The listener captures the holder, not a position, so it reads the current adapter
        // position at tap time and keeps working after rows above it move.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (holder.getAdapterPosition() < items.size()) {

                        // The callback runs before the state change, so the caller sees the item
                        // still in its old state.
                        expandListener.onItemExpand(holder.getAdapterPosition());

                        // Plain rows move to FREE_OPEN. The direct onBindViewHolder call refreshes
                        // this holder's views without notifying RecyclerView. The holder stays a
                        // DateViewHolder until a notify call makes RecyclerView read the view type
                        // again.
                        items.get(holder.getAdapterPosition()).setPaymentInfo(GuarantyState.FREE_OPEN);
                        onBindViewHolder(holder, holder.getAdapterPosition());
                    }
                } catch (IndexOutOfBoundsException e) {

                    Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    Log.i("D_ItemAdapter", "15:: IndexOutOfBoundsException -----> " + e);
                } catch (Exception e) {

                    Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Returns the click listener for the compact item.
     *
     * @param dateViewHolder The holder of the item.
     * @return The click listener for the compact item.
     */

    private View.OnClickListener createRefreshOpenListener(final CompactDateViewHolder dateViewHolder) {

        // Compact header listener. It follows the same order as createOpenListener, with
        // FREE_REFRESH_OPEN as the new state.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (dateViewHolder.getAdapterPosition() < items.size()) {

                        expandListener.onItemExpand(dateViewHolder.getAdapterPosition());

                        // FREE_REFRESH_OPEN is also the state that fetchRealPrice checks on an
                        // "ok" response to choose FREE_OPEN over FREE_CLOSE.
                        items.get(dateViewHolder.getAdapterPosition()).setPaymentInfo(GuarantyState.FREE_REFRESH_OPEN);
                        onBindViewHolder(dateViewHolder, dateViewHolder.getAdapterPosition());
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    Log.i("D_ItemAdapter", "13:: IndexOutOfBoundsException -----> " + e);
                } catch (Exception e) {

                    Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Returns the click listener for the compact item.
     *
     * @param dateViewHolder The holder of the item.
     * @return The click listener for the compact item.
     */

    private View.OnClickListener createPriceListener(final CompactDateViewHolder dateViewHolder) {

        // Passes the item at the holder's current position and the refresh button itself.
        // fetchRealPrice disables and animates that button until a response arrives.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (dateViewHolder.getAdapterPosition() < items.size()) {

                    fetchRealPrice(items.get(dateViewHolder.getAdapterPosition()), dateViewHolder.refreshButton);
                }
            }
        };
    }

    /**
     * Returns the click listener for the detailed item.
     *
     * @param dateViewHolder The holder of the item.
     * @return The click listener for the detailed item.
     */

    private View.OnClickListener createCloseListener(final DetailedDateViewHolder dateViewHolder) {

        // Detailed header listener. It sets FREE_CLOSE and rebinds this holder directly.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (dateViewHolder.getAdapterPosition() < items.size()) {

                        expandListener.onItemExpand(dateViewHolder.getAdapterPosition());

                        items.get(dateViewHolder.getAdapterPosition()).setPaymentInfo(GuarantyState.FREE_CLOSE);
                        onBindViewHolder(dateViewHolder, dateViewHolder.getAdapterPosition());
                    }
                } catch (ArrayIndexOutOfBoundsException e) {

                    // ArrayIndexOutOfBoundsException is a subclass of IndexOutOfBoundsException,
                    // so it has to be caught first. Swapping the two catch blocks would not
                    // compile.
                    Log.i("D_ItemAdapter", "14-1:: ArrayIndexOutOfBoundsException - Error Line ----->" + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                } catch (IndexOutOfBoundsException e) {

                    Log.i("D_ItemAdapter", "14-2:: IndexOutOfBoundsException Line ----->" + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                } catch (Exception e) {

                    Log.i("D_ItemAdapter", "14-3:: Exception Line ----->" + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Returns the click listener for the shareable item.
     *
     * @param dateViewHolder The holder of the item.
     * @return The click listener for the shareable item.
     */

    private View.OnClickListener createRefreshCloseListener(final ShareableDateViewHolder dateViewHolder) {

        // Shareable header listener. It sets FREE_REFRESH_CLOSE, which fetchRealPrice turns into
        // FREE_CLOSE on an "ok" response.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (dateViewHolder.getAdapterPosition() < items.size()) {

                        expandListener.onItemExpand(dateViewHolder.getAdapterPosition());

                        items.get(dateViewHolder.getAdapterPosition()).setPaymentInfo(GuarantyState.FREE_REFRESH_CLOSE);
                        onBindViewHolder(dateViewHolder, dateViewHolder.getAdapterPosition());
                    }
                } catch (IndexOutOfBoundsException e) {

                    Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    Log.i("D_ItemAdapter", "11:: IndexOutOfBoundsException -----> " + e);
                } catch (Exception e) {

                    Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Returns the click listener for the shareable item.
     *
     * @param dateViewHolder The holder of the item.
     * @return The click listener for the shareable item.
     */

    private View.OnClickListener createDatePriceListener(final ShareableDateViewHolder dateViewHolder) {

        // Shareable refresh listener. It works like createPriceListener but uses the shareable
        // holder's refresh view.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (dateViewHolder.getAdapterPosition() < items.size()) {

                    fetchRealPrice(items.get(dateViewHolder.getAdapterPosition()), dateViewHolder.refreshButton);
                }
            }
        };
    }

    /**
     * Returns the click listener for the guaranty item.
     *
     * @param dateViewHolder The holder of the item.
     * @return The click listener for the guaranty item.
     */

    private View.OnClickListener createGuarantyOpenListener(final GuarantyDateViewHolder dateViewHolder) {

        // Guaranty header listener. It sets GUARANTY_OPEN after reporting the position.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (dateViewHolder.getAdapterPosition() < items.size()) {

                        expandListener.onItemExpand(dateViewHolder.getAdapterPosition());

                        items.get(dateViewHolder.getAdapterPosition()).setPaymentInfo(GuarantyState.GUARANTY_OPEN);
                        onBindViewHolder(dateViewHolder, dateViewHolder.getAdapterPosition());
                    }
                } catch (IndexOutOfBoundsException e) {

                    Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    Log.i("D_ItemAdapter", "9:: IndexOutOfBoundsException -----> " + e);
                } catch (Exception e) {

                    Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    Log.i("D_ItemAdapter", "Exception items.get(getAdapterPosition()).setExpandState(DateItemStatus.GUARANTY_OPEN) -----> " + e);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Returns the click listener for the guaranty item.
     *
     * @param dateViewHolder The holder of the item.
     * @return The click listener for the guaranty item.
     */

    private View.OnClickListener createGuarantyCloseListener(final AirplaneDateViewHolder dateViewHolder) {

        // Airplane header listener. It sets GUARANTY_CLOSE, the counterpart of the guaranty row's
        // GUARANTY_OPEN.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (dateViewHolder.getAdapterPosition() < items.size()) {

                        expandListener.onItemExpand(dateViewHolder.getAdapterPosition());

                        items.get(dateViewHolder.getAdapterPosition()).setPaymentInfo(GuarantyState.GUARANTY_CLOSE);
                        onBindViewHolder(dateViewHolder, dateViewHolder.getAdapterPosition());
                    }
                } catch (IndexOutOfBoundsException e) {

                    Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    Log.i("D_ItemAdapter", "8:: IndexOutOfBoundsException -----> " + e);
                } catch (Exception e) {

                    Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                    Log.i("D_ItemAdapter", "listener onItemClick -----> " + e);
                }
            }
        };
    }

    /**
     * This method requests the real price of a date from the back-end and updates or removes the date.
     *
     * @param pushedDate the date set on the first search.
     * @param view the clicked view that is animated while the request runs.
     */

    private void fetchRealPrice(final PassengerInfo pushedDate, final View view) {
        // The view is disabled first so further taps cannot queue another request for the row
        // while this one is pending. The response and error listeners both enable it again.
        view.setEnabled(false);

        try {
            // Uses the adapter's single rotateAnimation. If starting it fails, the failure is
            // logged and the request still goes out.
            view.startAnimation(rotateAnimation);
        } catch (Exception e) {

            Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        // Getting the saved token in the userSession.
        TokenManager tokenManager = new TokenManager(context);

        // Building the URI for api request
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(AppConfig.websiteScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(context.getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("realprice")
                .appendQueryParameter("fromcity", pushedDate.getSpecialRequest())
                .appendQueryParameter("tocity", pushedDate.getTicketNumber())
                .appendQueryParameter("server_id", pushedDate.getEmail())
                .appendQueryParameter("ts", pushedDate.getCountryCode())
                .appendQueryParameter("type", pushedDate.getGender())
                .appendQueryParameter("flight", pushedDate.getLastName())
                .appendQueryParameter("classCode", pushedDate.getCountryOfResidence())
                .appendQueryParameter("reseller_id", context.getString(R.string.reseller_id))
                .appendQueryParameter("token", tokenManager.getToken());

        // Only the path is logged so the token stays out of the log.
        Log.i("D_ItemAdapter", "realPrice URL -----> " + builder.build().getPath());

        // Creating a JsonObjectRequest.
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Runs first on every response, so an expired session is handled before
                        // the body is read.
                        AppUtils.handleSessionExpired(context, response.toString());

                        // Enabled again before the switch, so the button works whatever
                        // display_info arrives.
                        view.setEnabled(true);

                        Log.i("D_ItemAdapter", "realPrice RESPONSE -----> " + response);

                        // This cast requires a TabActivity context. It sits outside the try, so a
                        // different context throws from the response callback.
                        FragmentManager fragmentManager = ((TabActivity) context).getSupportFragmentManager();

                        try {
                            // A missing "display_info" key throws JSONException, which the final
                            // catch logs. Unknown values go to the default dialog.
                            switch (response.getString("display_info")) {

                                // "ok" writes the refreshed price and availability into the item
                                // and moves it out of its refresh state.
                                case "ok":

                                    // Extracting the final price from the server response.
                                    String warrantyPriceString = response.getString("price");

                                    // Extracting the availability state of the ticket.
                                    String availableDate = response.getString("available");

                                    // Replacing the commas to delete thousand separators.
                                    String warrantyPriceNoCommaString = warrantyPriceString.replace(",", "");

                                    // The list may have changed while the request was in flight, so
                                    // the item's current position is looked up before it is written.
                                    int currentPos = items.indexOf(pushedDate);
                                    // If the item was removed in the meantime, indexOf returns -1
                                    // and the response is dropped without any change.
                                    if (currentPos != -1) {

                                        // The price is stored through setPassportNumber, and
                                        // setPhone receives "1". For example, "1,250,000" is
                                        // stored as "1250000".
                                        items.get(currentPos).setPassportNumber(warrantyPriceNoCommaString);
                                        items.get(currentPos).setPhone("1");

                                        // Storing the availability unless it is "false".
                                        if (!availableDate.contains("false")) {

                                            // An availability containing "false" anywhere keeps
                                            // the previous value. Anything else, such as "12",
                                            // replaces it through setPassportExpiry.
                                            items.get(currentPos).setPassportExpiry(availableDate);
                                        }

                                        // FREE_REFRESH_OPEN becomes FREE_OPEN. Any other state,
                                        // including FREE_REFRESH_CLOSE, becomes FREE_CLOSE.
                                        if (items.get(currentPos).getPaymentInfo() == GuarantyState.FREE_REFRESH_OPEN) {

                                            items.get(currentPos).setPaymentInfo(GuarantyState.FREE_OPEN);

                                        } else {

                                            items.get(currentPos).setPaymentInfo(GuarantyState.FREE_CLOSE);
                                        }

                                        // notifyDataSetChanged makes RecyclerView read every view
                                        // type again, so the item moves to the holder for its new
                                        // state.
                                        notifyDataSetChanged();
                                    }

                                    break;

                                // The five message-only cases, "tour", "wait", "phone", "canceled"
                                // and "disabled", leave the item untouched. Each shows a
                                // BasketDialog with its own string under the tag "Dialog2".
                                case "tour":

                                    // Tour Dialog
                                    try {
                                        // A failure to show the dialog is printed and does not
                                        // stop the switch from reaching clearAnimation.
                                        BasketDialog.newInstance("dates", context.getResources().getString(R.string.date_adapter_display_info_tour)).show(fragmentManager, "Dialog2");
                                    } catch (Exception ex) {

                                        ex.printStackTrace();
                                    }

                                    break;

                                case "wait":

                                    // Wait Dialog
                                    try {
                                        BasketDialog.newInstance("dates", context.getResources().getString(R.string.date_adapter_display_info_wait)).show(fragmentManager, "Dialog2");
                                    } catch (Exception ex) {

                                        ex.printStackTrace();
                                    }

                                    break;

                                case "phone":

                                    // Phone Dialog
                                    try {
                                        BasketDialog.newInstance("dates", context.getResources().getString(R.string.date_adapter_display_info_phone)).show(fragmentManager, "Dialog2");
                                    } catch (Exception ex) {

                                        ex.printStackTrace();
                                    }

                                    break;

                                case "canceled":

                                    // Canceled Dialog
                                    try {
                                        BasketDialog.newInstance("dates", context.getResources().getString(R.string.date_adapter_display_info_canceled)).show(fragmentManager, "Dialog2");
                                    } catch (Exception ex) {

                                        ex.printStackTrace();
                                    }


                                    break;

                                // "removed" and "close" both show a dialog and then take the item
                                // out of the list.
                                case "removed":

                                    // Remove-guaranty Dialog
                                    try {
                                        BasketDialog.newInstance("dates", context.getResources().getString(R.string.date_adapter_display_info_removed)).show(fragmentManager, "Dialog2");
                                    } catch (Exception ex) {

                                        ex.printStackTrace();
                                    }

                                    // The item is removed by reference, so other items stay
                                    // untouched if the list changed during the request.
                                    items.remove(pushedDate);
                                    notifyDataSetChanged();

                                    break;

                                // "close" uses the tag "Dialog1", while the other server messages
                                // use "Dialog2".
                                case "close":

                                    // Close Dialog
                                    try {
                                        BasketDialog.newInstance("dates", context.getResources().getString(R.string.date_adapter_display_info_close)).show(fragmentManager, "Dialog1");
                                    } catch (Exception ex) {

                                        ex.printStackTrace();
                                    }

                                    // remove(Object) takes out the first element equal to
                                    // pushedDate. If the item is already gone nothing is removed,
                                    // but notifyDataSetChanged still refreshes the list.
                                    items.remove(pushedDate);
                                    notifyDataSetChanged();

                                    break;

                                case "disabled":

                                    // Disabled Dialog
                                    try {
                                        BasketDialog.newInstance("dates", context.getResources().getString(R.string.date_adapter_display_info_disabled)).show(fragmentManager, "Dialog2");
                                    } catch (Exception ex) {

                                        ex.printStackTrace();
                                    }


                                    break;

                                // Any other display_info value, including an empty string, shows
                                // the default message and changes no item.
                                default:

                                    // Default Dialog
                                    try {
                                        BasketDialog.newInstance("dates", context.getResources().getString(R.string.date_adapter_display_info_default)).show(fragmentManager, "Dialog2");
                                    } catch (Exception ex) {

                                        ex.printStackTrace();
                                    }

                                    break;

                            }

                            // Reached only when the switch finishes without a JSONException or
                            // IndexOutOfBoundsException.
                            view.clearAnimation();

                        } catch (IndexOutOfBoundsException e) {

                            // Only logs. The view stays enabled from the start of the callback.
                            Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                            Log.i("D_ItemAdapter", "16:: IndexOutOfBoundsException -----> " + e);
                        } catch (JSONException e) {

                            Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // Runs once the retry policy set below gives up. Each attempt waits up to
                        // 30000 ms and one retry is allowed with backoff multiplier 0, so an
                        // unreachable server is reported after about 60 seconds.
                        Log.i("D_ItemAdapter", "REALPRICE onErrorResponse -----> " + volleyError);
                        // Enabled again even when the dialog and animation steps below are
                        // skipped.
                        view.setEnabled(true);

                        // context is assigned in the constructor, but parentView may be null. With
                        // a null parentView, neither the dialog nor clearAnimation runs here.
                        if (context != null && parentView != null) {

                            // No Response Dialog
                            try {
                                FragmentManager fragmentManager = ((TabActivity) context).getSupportFragmentManager();

                                // Reuses the default display_info message, shown under the tag
                                // "Dialog10".
                                BasketDialog.newInstance("dates", context.getResources().getString(R.string.date_adapter_display_info_default)).show(fragmentManager, "Dialog10");
                            } catch (Resources.NotFoundException e) {

                                Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                                e.printStackTrace();
                            }


                            view.clearAnimation();
                        }
                    }
                }
        ); // End of the JsonObjectRequest.

        // Adding a retry policy to the request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 0f));

        // Adding the request to the request queue.
        AppController.getInstance().addRequestWithTag(jsonObjectRequest, "realPriceRequest");
    }

    /**
     * This method return the label of a given date (By its position).
     *
     * @param position the position of a date.
     * @return the label of the ticket.
     */

    private String getTicketTypeLabel(int position) {

        // Starts as a single space, so a missing or unreadable type still reaches the switch
        // without a null and lands on ticket_default.
        String typeString = " ";

        // A negative position passes this check, and items.get then throws. The catch leaves
        // typeString as " ".
        if (position < items.size()) {

            try {
                // The type code is read from getGender.
                typeString = items.get(position).getGender();

                if (typeString == null) {

                    typeString = " ";
                }

            } catch (IndexOutOfBoundsException e) {

                Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                Log.i("D_ItemAdapter", "17:: IndexOutOfBoundsException -----> " + e);
            } catch (Exception e) {

                Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }
        }

        String finalType = "";

        // Only exact strings match. "warranty|normal" maps to ticket_warranty_normal, while
        // "Normal" or "normal " go to the default.
        switch (typeString) {

            case "normal":

                finalType = context.getResources().getString(R.string.ticket_normal);

                break;

            case "bclass":

                finalType = context.getResources().getString(R.string.ticket_bclass);

                break;

            case "tour":

                finalType = context.getResources().getString(R.string.ticket_tour);

                break;

            case "tour-bclass":

                finalType = context.getResources().getString(R.string.ticket_tour_bclass);

                break;

            case "tour|sweep":

                finalType = context.getResources().getString(R.string.ticket_tour_sweep);

                break;

            case "sweep":

                finalType = context.getResources().getString(R.string.ticket_sweep);

                break;

            case "sweep-bclass":

                finalType = context.getResources().getString(R.string.ticket_sweep_bclass);

                break;

            case "warranty|normal":

                finalType = context.getResources().getString(R.string.ticket_warranty_normal);

                break;

            case "warranty|bclass":

                finalType = context.getResources().getString(R.string.ticket_warranty_bclass);

                break;

            case "warranty|system-bclass":

                finalType = context.getResources().getString(R.string.ticket_warranty_system_bclass);

                break;

            case "warranty|system-normal":

                finalType = context.getResources().getString(R.string.ticket_warranty_system_normal);

                break;

            case "warning":

                finalType = context.getResources().getString(R.string.ticket_warning);

                break;

            case "warning-bclass":

                finalType = context.getResources().getString(R.string.ticket_warning_bclass);

                break;

            case "phone":

                finalType = context.getResources().getString(R.string.ticket_phone);

                break;

            case "phone-bclass":

                finalType = context.getResources().getString(R.string.ticket_phone_bclass);

                break;

            // Covers the " " left by the null or failed lookups above, as well as any code not
            // listed.
            default:

                finalType = context.getResources().getString(R.string.ticket_default);

                break;
        }

        // With expanded false, "warranty|normal" returns "" and "warranty|system-normal" keeps its
        // full label because it contains "system". "normal" returns its label with the fixed word
        // removed. With expanded true, every label is returned unchanged.
        if(!expanded) {

            if(!typeString.contains("system")) {

                // Non-system tickets: warranty types get no label, the others drop the charter word.

                if(typeString.contains("warranty")) {

                    finalType = "";

                } else {

                    // replaceAll treats its first argument as a regular expression. These
                    // characters have no special regex meaning, so each occurrence is deleted, and
                    // trim removes the spaces left at either end.
                    finalType = finalType.replaceAll("\u0686\u0627\u0631\u062a\u0631\u06cc","").trim();
                }
            }
        }

        // Callers test the result with isEmpty, so "" here selects the flight_class title.
        return finalType;
    }

    /**
     * Shows the not-activated-basket dialog through the fragment manager passed to the
     * constructor. Any exception while creating or showing it falls back to a long toast with the
     * same message text.
     */
    private void showNoBasketMessage() {

        try {
            // Here the first argument is the not_activated_basket string, whereas fetchRealPrice
            // passes "dates".
            BasketDialog dialog = BasketDialog.newInstance(context.getString(R.string.not_activated_basket), context.getString(R.string.date_adapter_no_basket));
            dialog.show(fragmentManager, "not_activated_basket");

        } catch(Exception e) {

            Toast.makeText(context, context.getString(R.string.date_adapter_no_basket), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Takes seconds since the epoch and returns the DateSelector date string, two spaces, and the
     * weekday name. For input 1000, the Date is built from 1,000,000 milliseconds.
     */
    private String formatDate(long timestamp) {

        // Creating a date object instance.
        Date myDate = new Date(timestamp * 1000);
        // Read back in milliseconds to set the Calendar.
        long unixTime = myDate.getTime();

        // Splitting the time into year, month and day.
        Calendar myCal = Calendar.getInstance();
        // Calendar.getInstance uses the device's default time zone and locale, so near midnight
        // the day can differ from the UTC date.
        myCal.setTimeInMillis(unixTime);

        int year = myCal.get(Calendar.YEAR);
        // Calendar months run from 0 to 11, which is why month + 1 is passed below: March is 2
        // here and is passed as 3.
        int month = myCal.get(Calendar.MONTH);
        int day = myCal.get(Calendar.DAY_OF_MONTH);

        // Converting the date with the app's date selector.
        DateSelector persianCalendar = new DateSelector(year, month + 1, day);
        // Stays "" if getDateString throws ParseException, in which case the result starts with
        // the two spaces followed by the weekday name.
        String date1 = "";

        try {

            // The selector's own year, month and day are passed back in to produce the formatted
            // string.
            date1 = persianCalendar.getDateString(persianCalendar.getYear(), persianCalendar.getMonth(), persianCalendar.getDay());
        } catch (ParseException e) {

            Log.i("D_ItemAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        // The weekday is read even when date formatting failed, so a failed date still yields the
        // weekday name.
        String weekDayString = persianCalendar.getWeekDayName();
        String persianDate = date1 + "  " + weekDayString;

        return persianDate;

    }
}

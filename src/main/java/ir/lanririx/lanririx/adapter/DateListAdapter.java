/*
 * Shows flight search results, held as PassengerInfo records, in a RecyclerView. The code of each
 * item's GuarantyState picks one of six row holders in onCreateViewHolder, and onBindViewHolder
 * fills that holder from the item's getters. Tapping a row stores a new state on its item, reports
 * the position to PositionListener and rebinds the holder. Refresh buttons call fetchRealPrice,
 * whose Volley answer updates, re-states or removes the item and then notifies the adapter. Share,
 * reserve and all-sellers buttons build intents, or push DateListAllFragment, from the item and
 * from the search values kept by the constructor; dialog and fragment paths cast the context to
 * TabActivity.
 */
package ir.lanririx.lanririx.adapter;

import android.content.Context;
import android.content.Intent;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.activities.reserve.ReserveAirplane;
import ir.lanririx.lanririx.datelist.DateListAllFragment;
import ir.lanririx.lanririx.dialogs.BasketDialog;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.helper.Callback;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.PassengerInfo;
import ir.lanririx.lanririx.model.status.GuarantyState;
import ir.lanririx.lanririx.session.TokenManager;
import ir.lanririx.lanririx.datepicker2.DateSelector;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no copy of its rows. Every read and every removal goes to the list reference given to the
 * constructor, so the caller sees the price updates and deletions that fetchRealPrice makes. The
 * row count is the list size, and a row's layout depends only on the code of its item's current
 * GuarantyState, read in getItemViewType.
 */
public class DateListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Told the adapter position of a row each time a row is tapped. The call comes before that
     * row's item gets its new state.
     */
    private PositionListener positionListener;
    private Context context;
    /**
     * Read only by the error handler of fetchRealPrice, which returns before showing any dialog
     * when this is null.
     */
    private View parentView;
    private List<PassengerInfo> items;
    /**
     * When false, getTicketLabel blanks labels of non-system warranty types and shortens the other
     * non-system labels. When true, every label comes straight from the resource table.
     */
    private boolean compactLabels;
    /**
     * This field and the ones down to searchCabin are never read by the binding code. showAllDates
     * only hands them to DateListAllFragment.newInstance, in constructor order, so the all-sellers
     * list repeats the same search.
     */
    private String searchDate;
    private String searchBackDate;
    private String searchFrom;
    private String searchTo;
    private String searchTripType;
    private int searchAdults;
    private String searchCabin;
    /**
     * Invoked through the wrapper made by createRefreshListener when the DateListAllFragment
     * opened by showAllDates calls its callback.
     */
    private Callback refreshListener;
    /**
     * Loaded once here and started on whichever refresh view sends a price request. The response
     * and error handlers clear it from that view.
     */
    private Animation rotateAnimation;

    /**
     * Stores the arguments without checking them. fromCity through classCode map one to one onto
     * the search fields. The rotation animation is inflated here from R.anim.rotation, so the
     * context must already be usable when the adapter is built.
     */
    public DateListAdapter(List<PassengerInfo> items, Context context, PositionListener positionListener,
                           View parentView, boolean compactLabels, String fromCity, String toCity,
                           String date, String returnDate, String tripMode, int adults, String classCode,
                           Callback onRefresh) {
        this.items = items;
        this.positionListener = positionListener;
        this.context = context;
        this.compactLabels = compactLabels;
        this.parentView = parentView;
        searchFrom = fromCity;
        searchTo = toCity;
        searchDate = date;
        searchBackDate = returnDate;
        searchTripType = tripMode;
        searchAdults = adults;
        searchCabin = classCode;
        refreshListener = onRefresh;
        rotateAnimation = AnimationUtils.loadAnimation(this.context, R.anim.rotation);
    }

    /**
     * Holder for any view type code outside 0 to 5. No branch of onBindViewHolder matches this
     * class, so it shows its layout as inflated.
     */
    private class LoadingHolder extends RecyclerView.ViewHolder {
        LoadingHolder(View view) {
            super(view);
        }
    }

    /**
     * Holder for type 5, inflated from date_list_item_all. Tapping the row moves the item to
     * FREE_OPEN.
     */
    private class SimpleDateHolder extends RecyclerView.ViewHolder {
        TextView timeText, availableText, airlineText, refreshButton, finalPriceText, typeText, flightNumberText, signText;
        ImageView logoImage;
        ConstraintLayout parentLayout, childLayout;
        SimpleDateHolder(View view) {
            super(view);
            timeText = view.findViewById(R.id.date_list_item_text_time);
            availableText = view.findViewById(R.id.date_list_item_text_available);
            logoImage = view.findViewById(R.id.date_list_item_img_aailine_logo);
            airlineText = view.findViewById(R.id.date_list_item_text_airline);
            refreshButton = view.findViewById(R.id.date_list_item_btn_refresh);
            finalPriceText = view.findViewById(R.id.date_list_item_text_final_price);
            typeText = view.findViewById(R.id.date_list_item_text_type);
            flightNumberText = view.findViewById(R.id.tv_flight_number);
            parentLayout = view.findViewById(R.id.date_list_item_parent_layout);
            signText = view.findViewById(R.id.tv_sign);
            childLayout = view.findViewById(R.id.date_list_item_child_layout);
            // Hidden for the holder's whole life: binding this holder never touches the refresh
            // button or the child layout, so a type 5 row never offers a price refresh.
            refreshButton.setVisibility(View.GONE);
            childLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for type 3, also inflated from date_list_item_all. Unlike the type 5 holder it leaves
     * the refresh button visible, and binding wires that button to a live price request. The child
     * layout stays hidden for the holder's life. Tapping the row sets FREE_REFRESH_OPEN.
     */
    private class CompactDateHolder extends RecyclerView.ViewHolder {
        TextView timeText, availableText, airlineText, signText, refreshButton, finalPriceText, flightNumberText, typeText;
        ConstraintLayout parentLayout, childLayout;
        ImageView logoImage;
        CompactDateHolder(View view) {
            super(view);
            timeText = view.findViewById(R.id.date_list_item_text_time);
            availableText = view.findViewById(R.id.date_list_item_text_available);
            logoImage = view.findViewById(R.id.date_list_item_img_aailine_logo);
            airlineText = view.findViewById(R.id.date_list_item_text_airline);
            refreshButton = view.findViewById(R.id.date_list_item_btn_refresh);
            finalPriceText = view.findViewById(R.id.date_list_item_text_final_price);
            flightNumberText = view.findViewById(R.id.tv_flight_number);
            typeText = view.findViewById(R.id.date_list_item_text_type);
            parentLayout = view.findViewById(R.id.date_list_item_parent_layout);
            signText = view.findViewById(R.id.tv_sign);
            childLayout = view.findViewById(R.id.date_list_item_child_layout);
            childLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for type 4 from date_list_item_all, with extra views for route, aircraft, ticket type
     * and class, share and all-sellers. The refresh button is hidden here and never shown again,
     * so this row sends no price request. Tapping it sets FREE_CLOSE.
     */
    private class FullDateHolder extends RecyclerView.ViewHolder {
        TextView timeText, availableText, airlineText, refreshButton, finalPriceText, flightNumberText, airplaneNameText, titleAirplaneNameText, typeText, typeAndClassText, titleTypeAndClassText, originText, destinationText, signText;
        ConstraintLayout parentLayout;
        Button openUrlButton;
        ImageView logoImage, shareButton;
        FullDateHolder(View view) {
            super(view);
            originText = view.findViewById(R.id.tv_origin);
            destinationText = view.findViewById(R.id.tv_destination);
            timeText = view.findViewById(R.id.date_list_item_text_time);
            availableText = view.findViewById(R.id.date_list_item_text_available);
            logoImage = view.findViewById(R.id.date_list_item_img_aailine_logo);
            airlineText = view.findViewById(R.id.date_list_item_text_airline);
            refreshButton = view.findViewById(R.id.date_list_item_btn_refresh);
            finalPriceText = view.findViewById(R.id.date_list_item_text_final_price);
            flightNumberText = view.findViewById(R.id.tv_flight_number);
            airplaneNameText = view.findViewById(R.id.tv_airplane_name);
            titleAirplaneNameText = view.findViewById(R.id.tv_title_airplane_name);
            typeText = view.findViewById(R.id.date_list_item_text_type);
            typeAndClassText = view.findViewById(R.id.tv_type_and_class);
            titleTypeAndClassText = view.findViewById(R.id.tv_title_type_and_class);
            openUrlButton = view.findViewById(R.id.date_list_item_btn_open_url);
            shareButton = view.findViewById(R.id.share);
            parentLayout = view.findViewById(R.id.date_list_item_parent_layout);
            signText = view.findViewById(R.id.tv_sign);
            refreshButton.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for type 2. It reads the same views as the type 4 holder, but its refresh button
     * stays visible and binding attaches createDetailPriceListener to it. Tapping the row sets
     * FREE_REFRESH_CLOSE.
     */
    private class DetailedDateHolder extends RecyclerView.ViewHolder {
        TextView timeText, availableText, airlineText, refreshButton, finalPriceText, flightNumberText, airplaneNameText, titleAirplaneNameText, typeText, typeAndClassText, titleTypeAndClassText, originText, destinationText, signText;
        ConstraintLayout parentLayout;
        Button openUrlButton;
        ImageView logoImage, shareButton;
        DetailedDateHolder(View view) {
            super(view);
            originText = view.findViewById(R.id.tv_origin);
            destinationText = view.findViewById(R.id.tv_destination);
            timeText = view.findViewById(R.id.date_list_item_text_time);
            availableText = view.findViewById(R.id.date_list_item_text_available);
            logoImage = view.findViewById(R.id.date_list_item_img_aailine_logo);
            airlineText = view.findViewById(R.id.date_list_item_text_airline);
            refreshButton = view.findViewById(R.id.date_list_item_btn_refresh);
            finalPriceText = view.findViewById(R.id.date_list_item_text_final_price);
            flightNumberText = view.findViewById(R.id.tv_flight_number);
            airplaneNameText = view.findViewById(R.id.tv_airplane_name);
            titleAirplaneNameText = view.findViewById(R.id.tv_title_airplane_name);
            typeText = view.findViewById(R.id.date_list_item_text_type);
            typeAndClassText = view.findViewById(R.id.tv_type_and_class);
            titleTypeAndClassText = view.findViewById(R.id.tv_title_type_and_class);
            openUrlButton = view.findViewById(R.id.date_list_item_btn_open_url);
            shareButton = view.findViewById(R.id.share);
            parentLayout = view.findViewById(R.id.date_list_item_parent_layout);
            signText = view.findViewById(R.id.tv_sign);
        }
    }

    /**
     * Holder for type 1, inflated from date_list_item_airplane, reading only the short-row views.
     * The child layout is hidden for its life. Tapping the row sets GUARANTY_OPEN.
     */
    private class AirplaneDateHolder extends RecyclerView.ViewHolder{
        TextView timeText, availableText, flightNumberText, airlineText, typeText, finalPriceText;
        ConstraintLayout parentLayout, childLayout;
        ImageView logoImage;
        AirplaneDateHolder(View view) {
            super(view);
            timeText = view.findViewById(R.id.date_list_item_text_time);
            availableText = view.findViewById(R.id.date_list_item_text_available);
            logoImage = view.findViewById(R.id.date_list_item_img_aailine_logo);
            finalPriceText = view.findViewById(R.id.date_list_item_text_final_price);
            flightNumberText = view.findViewById(R.id.tv_flight_number);
            airlineText = view.findViewById(R.id.date_list_item_text_airline);
            typeText = view.findViewById(R.id.date_list_item_text_type);
            parentLayout = view.findViewById(R.id.date_list_item_parent_layout);
            childLayout = view.findViewById(R.id.date_list_item_child_layout);
            childLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for type 0. It shares date_list_item_airplane with the type 1 holder but also reads
     * the route, aircraft, ticket type, share and reserve views. It keeps no refresh view, so its
     * price is only the one the item arrived with. Tapping the row sets GUARANTY_CLOSE.
     */
    private class AirplaneFullHolder extends RecyclerView.ViewHolder{
        TextView timeText, availableText, airplaneNameText, typeText, titleAirplaneNameText, airlineText, originText, destinationText, finalPriceText, flightNumberText;
        TextView typeAndClassText, titleTypeAndClassText;
        Button openUrlButton;
        ImageView logoImage, shareButton;
        ConstraintLayout parentLayout;
        AirplaneFullHolder(View view) {
            super(view);
            originText = view.findViewById(R.id.tv_origin);
            destinationText = view.findViewById(R.id.tv_destination);
            timeText = view.findViewById(R.id.date_list_item_text_time);
            availableText = view.findViewById(R.id.date_list_item_text_available);
            logoImage = view.findViewById(R.id.date_list_item_img_aailine_logo);
            airlineText = view.findViewById(R.id.date_list_item_text_airline);
            finalPriceText = view.findViewById(R.id.date_list_item_text_final_price);
            flightNumberText = view.findViewById(R.id.tv_flight_number);
            airplaneNameText = view.findViewById(R.id.tv_airplane_name);
            titleAirplaneNameText = view.findViewById(R.id.tv_title_airplane_name);
            typeText = view.findViewById(R.id.date_list_item_text_type);
            typeAndClassText = view.findViewById(R.id.tv_type_and_class);
            titleTypeAndClassText = view.findViewById(R.id.tv_title_type_and_class);
            openUrlButton = view.findViewById(R.id.date_list_item_btn_open_url);
            shareButton = view.findViewById(R.id.share);
            parentLayout = view.findViewById(R.id.date_list_item_parent_layout);
        }
    }

    /**
     * Builds the row tap handler for the type 5 holder. The position is read from the holder when
     * the tap happens, not when the handler is made, because removals done after binding can move
     * the row.
     */
    private View.OnClickListener createFreeOpenListener(final SimpleDateHolder holder){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = holder.getAdapterPosition();
                    // The upper bound covers rows removed since binding. A -1 from a holder no
                    // longer in the adapter passes this test; items.get then throws, and the first
                    // catch below only logs it.
                    if (position < items.size()) {
                        // The listener hears the position before the state changes and the row is
                        // rebound, so anything it reads from the item still shows the old state.
                        positionListener.onPositionSelected(position);
                        items.get(position).setPaymentInfo(GuarantyState.FREE_OPEN);
                        // Calling the bind method directly on the same holder re-enters the branch
                        // for this holder's own class. The new state reaches getItemViewType, and
                        // with it a different holder type, only when RecyclerView next rebinds the
                        // position through a notify call.
                        onBindViewHolder(holder, holder.getAdapterPosition());
                    }
                } catch (IndexOutOfBoundsException e) {
                    // getLineNumber reports the line of this log call, where the Throwable is
                    // created, not the line that threw e.
                    Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                    Log.i("D_I_G_Adapter","15:: IndexOutOfBoundsException -----> " + e);
                } catch (Exception e) {
                    Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Builds the refresh-button handler for the type 3 holder. It changes no state itself;
     * fetchRealPrice sets the state only if the server answers "ok".
     */
    private View.OnClickListener createPriceListener(final CompactDateHolder holder){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = holder.getAdapterPosition();
                    // Same bound check as the tap handlers. The holder's own refresh view is
                    // passed as the anchor, so that view is disabled and spun while the request is
                    // pending.
                    if (position < items.size()) {
                        // The price request runs asynchronously; the response handler updates this
                        // item wherever it sits in the list by then.
                        fetchRealPrice(items.get(position), holder.refreshButton);
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                    Log.i("D_I_G_Adapter","12:: IndexOutOfBoundsException -----> " + e);
                } catch (Exception e) {
                    Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Row tap handler for the type 3 holder. The FREE_REFRESH_OPEN it stores also matters to
     * fetchRealPrice: an "ok" answer turns exactly this state into FREE_OPEN, and every other
     * state into FREE_CLOSE.
     */
    private View.OnClickListener createRefreshOpenListener(final CompactDateHolder holder){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = holder.getAdapterPosition();
                    if (position < items.size()) {
                        positionListener.onPositionSelected(position);
                        items.get(position).setPaymentInfo(GuarantyState.FREE_REFRESH_OPEN);
                        // The rebind redraws only this row's views inside the existing holder,
                        // with no layout change until RecyclerView asks for the view type again.
                        onBindViewHolder(holder, holder.getAdapterPosition());
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                    Log.i("D_I_G_Adapter","13:: IndexOutOfBoundsException -----> " + e);
                } catch (Exception e) {
                    Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Row tap handler for the type 4 holder, storing FREE_CLOSE. It is the only handler with a
     * separate catch for ArrayIndexOutOfBoundsException.
     */
    private View.OnClickListener createCloseListener(final FullDateHolder holder){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = holder.getAdapterPosition();
                    if (position < items.size()) {
                        positionListener.onPositionSelected(position);
                        items.get(position).setPaymentInfo(GuarantyState.FREE_CLOSE);
                        onBindViewHolder(holder, holder.getAdapterPosition());
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.i("D_I_G_Adapter", "14-1:: ArrayIndexOutOfBoundsException - Error Line ----->" + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                } catch (IndexOutOfBoundsException e) {
                    Log.i("D_I_G_Adapter","14-2:: IndexOutOfBoundsException Line ----->" + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                } catch (Exception e) {
                    Log.i("D_I_G_Adapter", "14-3:: Exception Line ----->" + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Refresh-button handler for the type 2 holder. It works like createPriceListener, anchored on
     * this holder's refresh view, and leaves the state change to the "ok" branch of
     * fetchRealPrice.
     */
    private View.OnClickListener createDetailPriceListener(final DetailedDateHolder holder){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = holder.getAdapterPosition();
                    if (position < items.size()) {
                        fetchRealPrice(items.get(position), holder.refreshButton);
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                    Log.i("D_I_G_Adapter","10:: IndexOutOfBoundsException -----> " + e);
                } catch (Exception e) {
                    Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Row tap handler for the type 2 holder, storing FREE_REFRESH_CLOSE. After a later "ok" price
     * answer, fetchRealPrice replaces this state with FREE_CLOSE.
     */
    private View.OnClickListener createRefreshCloseListener(final DetailedDateHolder holder){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = holder.getAdapterPosition();
                    if (position < items.size()) {
                        positionListener.onPositionSelected(position);
                        items.get(position).setPaymentInfo(GuarantyState.FREE_REFRESH_CLOSE);
                        onBindViewHolder(holder, holder.getAdapterPosition());
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                    Log.i("D_I_G_Adapter","11:: IndexOutOfBoundsException -----> " + e);
                } catch (Exception e) {
                    Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Row tap handler for the type 1 holder. It has no size check: it relies on items.get throwing
     * for a bad position, which the first catch logs. The null test skips slots that hold null.
     */
    private View.OnClickListener createGuarantyOpenListener(final AirplaneDateHolder holder){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (items.get(holder.getAdapterPosition()) != null) {
                        positionListener.onPositionSelected(holder.getAdapterPosition());
                        items.get(holder.getAdapterPosition()).setPaymentInfo(GuarantyState.GUARANTY_OPEN);
                        // Re-bind this row so it shows its new state
                        onBindViewHolder(holder, holder.getAdapterPosition());
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                    Log.i("D_I_G_Adapter","IndexOutOfBoundsException -----> " + e);
                } catch (Exception e) {
                    Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                    Log.i("D_I_G_Adapter","Exception items.get(getAdapterPosition()).setExpandState(DateItemStatus.GUARANTY_OPEN) -----> " + e);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Row tap handler for the type 0 holder. It stores GUARANTY_CLOSE with the same null test,
     * listener call and direct rebind as the type 1 handler.
     */
    private View.OnClickListener createGuarantyCloseListener(final AirplaneFullHolder holder){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (items.get(holder.getAdapterPosition()) != null) {
                        positionListener.onPositionSelected(holder.getAdapterPosition());
                        // Update state
                        items.get(holder.getAdapterPosition()).setPaymentInfo(GuarantyState.GUARANTY_CLOSE);
                        onBindViewHolder(holder, holder.getAdapterPosition());
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                    Log.i("D_I_G_Adapter","IndexOutOfBoundsException -----> " + e);
                } catch (Exception e) {
                    Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                    e.printStackTrace();
                    Log.i("D_I_G_Adapter","listener onItemClick -----> " + e);
                }
            }
        };
    }

    /**
     * This sends a POST request for the live price of an item. On "ok" it updates the price,
     * availability and status of the item. On "close" and "removed" it removes the row.
     * Every other result shows a dialog only.
     */
    private void fetchRealPrice(final PassengerInfo item, final View anchor) {
        // The anchor stays disabled until one of the two handlers runs, so repeated taps on the
        // same view cannot queue a second request meanwhile.
        anchor.setEnabled(false);
        try {
            // Starting the animation has its own try, so a failure here still lets the request go
            // out.
            anchor.startAnimation(rotateAnimation);
        }catch (Exception e){
            Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
            e.printStackTrace();
        }

        // A new TokenManager is created for each request, and its token is read once, while the
        // URL is built.
        TokenManager tokenManager = new TokenManager(context);
        Uri.Builder builder = new Uri.Builder();
        // The path is the api_language string, then the services path, then realprice. Each query
        // value comes from the item getter beside it. The reserve intent in the type 0 binding
        // uses the same keys with the same getters.
        builder.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(context.getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("realprice")
                .appendQueryParameter("fromcity", item.getSpecialRequest())
                .appendQueryParameter("tocity", item.getTicketNumber())
                .appendQueryParameter("server_id", item.getEmail())
                .appendQueryParameter("ts", item.getCountryCode())
                .appendQueryParameter("type", item.getGender())
                .appendQueryParameter("flight", item.getLastName())
                .appendQueryParameter("classCode", item.getCountryOfResidence())
                .appendQueryParameter("reseller_id", context.getString(R.string.reseller_id))
                .appendQueryParameter("token", tokenManager.getToken())
                .build();

       // The query carries the session token, so it is left out of the log
       Log.i("D_I_G_Adapter", "realPrice URL -----> " + builder.build().buildUpon().clearQuery().build());

        // A POST with a null body: every input travels in the query string of builder.toString(),
        // token included, and the server's answer is parsed as a JSON object.
        Request<JSONObject> realPriceReq =
                new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The raw response text goes to AppUtils.handleSessionExpired before any
                        // parsing, whatever the display_info value turns out to be.
                        AppUtils.handleSessionExpired(context,response.toString());

                        // The anchor is enabled again before parsing, so it is usable again even
                        // if reading the response fails below.
                        anchor.setEnabled(true);
                        Log.i("D_I_G_Adapter", "realPrice RESPONSE -----> " + response);
                        // The context must be a TabActivity here, because every dialog below is
                        // shown through its support fragment manager.
                        FragmentManager fragmentManager = ((TabActivity) context).getSupportFragmentManager();
                        try {
                            // display_info selects the outcome. getString throws JSONException
                            // when a key is missing, and the catch at the end only logs that, with
                            // no dialog.
                            switch (response.getString("display_info")) {
                                case "ok":
                                    String final_price = response.getString("price");
                                    String availability = response.getString("available");
                                    // Grouping commas are stripped before storing, so "1,250,000"
                                    // is kept as "1250000". The bind code formats it again with
                                    // AppUtils.formatThousandsString for display.
                                    final_price = final_price.replace(",", "");
                                    // The item may have been removed from the list while the
                                    // request was pending. In that case the answer is dropped and
                                    // nothing is redrawn.
                                    if (items.contains(item)) {
                                        item.setPassportNumber(final_price);
                                        // The "1" marks the price as fetched. The type 0 and type
                                        // 1 bindings test Integer.valueOf(getPhone()) == 1 to draw
                                        // the price black instead of gray.
                                        item.setPhone("1");
                                        // An availability text containing "false" keeps the old
                                        // value. Anything else replaces it; for example "500" is
                                        // later shown as the is_available string rather than as a
                                        // number.
                                        if (!availability.contains("false")) {
                                            item.setPassportExpiry(availability);
                                        }
                                        // Only FREE_REFRESH_OPEN becomes FREE_OPEN. Every other
                                        // state, FREE_REFRESH_CLOSE included, becomes FREE_CLOSE.
                                        if (item.getPaymentInfo() == GuarantyState.FREE_REFRESH_OPEN) {
                                            item.setPaymentInfo(GuarantyState.FREE_OPEN);
                                        } else {
                                            item.setPaymentInfo(GuarantyState.FREE_CLOSE);
                                        }
                                        // Unlike the direct rebinds in the tap handlers,
                                        // notifyDataSetChanged makes RecyclerView ask
                                        // getItemViewType again, so the row can move to the holder
                                        // type of its new state.
                                        notifyDataSetChanged();
                                    }
                                    break;
                                case "close":
                                    try {
                                        // Each dialog call has its own try, so a dialog that fails
                                        // to show still lets the removal below run.
                                        BasketDialog.newInstance("dates", context.getResources().getString(R.string.date_adapter_display_info_close)).show(fragmentManager, "Dialog1");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // This removes the row of the item the request was sent
                                    // for, wherever it sits in the list now.
                                    items.remove(item);
                                    // remove(Object) matches by equals, so it takes out the first
                                    // equal element only. The full notify then re-lays out every
                                    // row, since all positions after the removed one have shifted.
                                    notifyDataSetChanged();
                                    break;
                                case "removed":
                                    try {
                                        BasketDialog.newInstance("dates", context.getResources().getString(R.string.date_adapter_display_info_removed)).show(fragmentManager, "Dialog2");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Same removal as for "close", after the dialog with the
                                    // removed text.
                                    items.remove(item);
                                    notifyDataSetChanged();
                                    break;
                                // From here through default, the item and the list stay as they
                                // are, and only a dialog reports the answer.
                                case "canceled":
                                    try {
                                        BasketDialog.newInstance("dates", context.getResources().getString(R.string.date_adapter_display_info_canceled)).show(fragmentManager, "Dialog2");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case "tour":
                                    try {
                                        BasketDialog.newInstance("dates", context.getResources().getString(R.string.date_adapter_display_info_tour)).show(fragmentManager, "Dialog2");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case "phone":
                                    try {
                                        BasketDialog.newInstance("dates", context.getResources().getString(R.string.date_adapter_display_info_phone)).show(fragmentManager, "Dialog2");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case "disabled":
                                    try {
                                        BasketDialog.newInstance("dates", context.getResources().getString(R.string.date_adapter_display_info_disabled)).show(fragmentManager, "Dialog2");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case "wait":
                                    try {
                                        BasketDialog.newInstance("dates", context.getResources().getString(R.string.date_adapter_display_info_wait)).show(fragmentManager, "Dialog2");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                // Any display_info value not listed above, including one with
                                // different letter case, shows the default dialog.
                                default:
                                    try {
                                        BasketDialog.newInstance("dates", context.getResources().getString(R.string.date_adapter_display_info_default)).show(fragmentManager, "Dialog2");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                            // Stops the rotation started when the request was sent, once the
                            // answer has been handled.
                            anchor.clearAnimation();
                        } catch (IndexOutOfBoundsException e) {
                            Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                            Log.i("D_I_G_Adapter","16:: IndexOutOfBoundsException -----> " + e);
                        } catch (JSONException e) {
                            Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Runs when Volley gives up, for example on a timeout after the retry, a
                        // network failure or a non-2xx status. The anchor is enabled first so the
                        // row can be tried again.
                        Log.i("D_I_G_Adapter", "REALPRICE onErrorResponse -----> " + error);
                        anchor.setEnabled(true);

                        // With no context or parent view, this returns before the dialog and
                        // before the animation is cleared.
                        if (context == null || parentView == null) {
                            return;
                        }

                        FragmentManager fragmentManager = null;
                        try {
                            fragmentManager = ((TabActivity) context).getSupportFragmentManager();
                            // Every network failure shows the same default text as an unknown
                            // display_info value, under its own fragment tag.
                            BasketDialog.newInstance("dates", context.getResources().getString(R.string.date_adapter_display_info_default)).show(fragmentManager, "Dialog10");
                        } catch (Resources.NotFoundException e) {
                            Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                            e.printStackTrace();
                        }
                        anchor.clearAnimation();
                    }
                });

        // DefaultRetryPolicy takes the per-attempt timeout in milliseconds, the number of retries
        // and a backoff multiplier. A multiplier of 0 keeps the timeout the same on the retry.
        realPriceReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                0));

        // Each setRetryPolicy call replaces the previous one, so the request goes out with this
        // policy: 15000 ms per attempt and one retry, about 30 seconds in all before the error
        // handler runs.
        realPriceReq.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                1,
                0));
        // Hands the request to AppController under the tag "realPriceRequest". This method returns
        // right away; the handlers above run when the answer or the failure arrives.
        AppController.getInstance().addRequestWithTag(realPriceReq, "realPriceRequest");
    }

    /**
     * Wraps refreshListener in a new Callback for DateListAllFragment. The field is read when
     * onComplete runs, not when the wrapper is made.
     */
    private Callback createRefreshListener(){
        return new Callback() {
            @Override
            public void onComplete() {
                refreshListener.onComplete();
            }
        };
    }
    /**
     * Maps the getGender value of the item at position to a localized ticket label, then adjusts
     * it by compactLabels. With compactLabels false, "warranty|normal" becomes "",
     * "warranty|system-normal" keeps its full label, and "normal" keeps its label with the one
     * word removed and the ends trimmed.
     */
    private String getTicketLabel(int position) {
        // A single space matches no case, so a null item leads to the default label.
        String ticketType = " ";
        if (items.get(position) != null) {
            try {
                ticketType = items.get(position).getGender();
            } catch (IndexOutOfBoundsException e) {
                Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                Log.i("D_I_G_Adapter","IndexOutOfBoundsException -----> " + e);
            } catch (Exception e) {
                Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                e.printStackTrace();
            }
        }
        String ticketLabel;
        // Matching is exact and case-sensitive. Any value not listed, such as "NORMAL" or
        // "warranty|tour", gets R.string.ticket_default.
        switch (ticketType) {
            case "bclass":
                ticketLabel =context.getResources().getString(R.string.ticket_bclass);
                break;
            case "normal":
                ticketLabel = context.getResources().getString(R.string.ticket_normal);
                break;
            case "tour|sweep":
                ticketLabel = context.getResources().getString(R.string.ticket_tour_sweep);
                break;
            case "warranty|bclass":
                ticketLabel = context.getResources().getString(R.string.ticket_warranty_bclass);
                    break;
            case "sweep-bclass":
                ticketLabel = context.getResources().getString(R.string.ticket_sweep_bclass);
                break;
            case "tour":
                ticketLabel = context.getResources().getString(R.string.ticket_tour);
                break;
            case "phone":
                ticketLabel = context.getResources().getString(R.string.ticket_phone);
                break;
            case "sweep":
                ticketLabel = context.getResources().getString(R.string.ticket_sweep);
                break;
            case "warranty|normal":
                ticketLabel = context.getResources().getString(R.string.ticket_warranty_normal);
                break;
            case "warning":
                ticketLabel = context.getResources().getString(R.string.ticket_warning);
                break;
            case "warranty|system-bclass":
                ticketLabel = context.getResources().getString(R.string.ticket_warranty_system_bclass);
                break;
            case "tour-bclass":
                ticketLabel = context.getResources().getString(R.string.ticket_tour_bclass);
                break;
            case "warranty|system-normal":
                ticketLabel = context.getResources().getString(R.string.ticket_warranty_system_normal);
                break;
            case "phone-bclass":
                ticketLabel = context.getResources().getString(R.string.ticket_phone_bclass);
                break;
            case "warning-bclass":
                ticketLabel = context.getResources().getString(R.string.ticket_warning_bclass);
                break;
            default:
                ticketLabel = context.getResources().getString(R.string.ticket_default);
        }

        if (!compactLabels) { // Normal label mode & no 'system' in ticketType
            // The else below pairs with the warranty test, not with this system test. So a type
            // containing "system" keeps its label unchanged in both modes.
            if (!ticketType.contains("system"))
                if (ticketType.contains("warranty")) ticketLabel = ""; // Non-system warranty tickets get no label
                else ticketLabel = ticketLabel
                        .replaceAll("چارتری", "")
                        .trim(); // Remove the word 'charteri' from the label
        }
        // An empty result makes the bind code title the field with R.string.flight_class.
        // String.format then puts a leading space before the class code, as in " Y".
        return ticketLabel;
    }
    // Switches to the list of all dates
    private void showAllDates() {
        // Sets the static flag on TabActivity before the fragment is added, so code that reads
        // allTabsMode sees true from this call on.
        TabActivity.allTabsMode = true;
        // Pass the searched values on to the next fragment
        DateListAllFragment dateListAllFragment = DateListAllFragment.newInstance(searchFrom, searchTo,searchDate, searchBackDate, searchTripType,searchAdults, searchCabin);
        // Completion reported by the new fragment reaches this adapter's refreshListener through
        // this wrapper.
        dateListAllFragment.setCallback(createRefreshListener());

        FragmentTransaction
                changeFlight =
                ((TabActivity) context).getSupportFragmentManager().beginTransaction();

        // add, not replace, keeps the current list underneath the new fragment in
        // container_root_flight. The back stack entry lets Back remove just the new fragment.
        changeFlight.add(R.id.container_root_flight, dateListAllFragment, "DateListAll");
        changeFlight.addToBackStack("DateListAll");
        try {
            // commit throws IllegalStateException once the activity has saved its state. The catch
            // keeps a late tap from crashing, and then no fragment is added.
            changeFlight.commit();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Turns a Unix time in seconds into DateSelector's formatted date, followed by two spaces and
     * its day name, for the share texts. For example, 90 becomes 90000 ms. Year, month and day are
     * taken from Calendar in the device's default time zone.
     */
    private String formatTimestamp(long timestamp) {
        Date date = new Date(timestamp *1000L); // *1000 is to convert seconds to milliseconds
        long milliseconds = date.getTime();
        Calendar calSearchDate = Calendar.getInstance();
        calSearchDate.setTimeInMillis(milliseconds);
        int convertedYear = calSearchDate.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, which is why the value is raised by one before it is given
        // to DateSelector, for a month from 1 to 12.
        int convertedMonth = calSearchDate.get(Calendar.MONTH);
        int convertedDay = calSearchDate.get(Calendar.DAY_OF_MONTH);
        DateSelector dateSelector = new DateSelector(convertedYear, convertedMonth+1, convertedDay);
        String convertedDate = "";
        try {
            // If formatting throws ParseException, the date part stays empty and the result is two
            // spaces followed by the day name.
            convertedDate = dateSelector.formatDate(
                    dateSelector.getYear(),
                    dateSelector.getMonth(),
                    dateSelector.getDay());
        } catch (ParseException e) {
            Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
            e.printStackTrace();
        }
        return convertedDate + "  " + dateSelector.getDayName();
    }
    /**
     * The code of the item's state is the view type. onCreateViewHolder maps codes 0 to 5 to
     * holders and any other code to the loading row, so every item must carry a state here.
     */
    @Override
    public int getItemViewType(int position){
        return items.get(position).getPaymentInfo().getCode();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses getAdapterPosition instead of the position argument, because the tap handlers call
        // this method directly. A holder no longer in the adapter (NO_POSITION) is left as it is.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            // Only the holder's class picks the branch. None of the six holder classes extends
            // another, so the order of these tests does not change which one matches, and a
            // LoadingHolder matches none.
            if (holder instanceof AirplaneFullHolder) {
                final AirplaneFullHolder airplaneFullHolder = (AirplaneFullHolder) holder;
                final PassengerInfo item = items.get(airplaneFullHolder.getAdapterPosition());
                if (item != null) {
                    // Onclick Listener
                    airplaneFullHolder.parentLayout.setOnClickListener(createGuarantyCloseListener(airplaneFullHolder));
                    // The price is stored without grouping, as fetchRealPrice leaves it, and is
                    // grouped here only for display.
                    final String finalPrice = AppUtils.formatThousandsString(item.getPassportNumber());
                    // getPhone carries the fetched flag that fetchRealPrice sets. Black marks a
                    // live price; gray marks the price that came with the list.
                    boolean priceFetched = Integer.valueOf(item.getPhone()) == 1;
                    if (priceFetched) {
                        airplaneFullHolder.finalPriceText.setTextColor(context.getResources().getColor(R.color.black_text));
                    } else {
                        airplaneFullHolder.finalPriceText.setTextColor(context.getResources().getColor(R.color.gray_text));
                    }
                    // getCityAbbreviation turns the stored origin and destination values into the
                    // short names shown at the row's two ends.
                    airplaneFullHolder.originText.setText(AppUtils.getCityAbbreviation(context, item.getSpecialRequest()));
                    airplaneFullHolder.destinationText.setText(AppUtils.getCityAbbreviation(context, item.getTicketNumber()));
                    airplaneFullHolder.timeText.setText(item.getFirstName());
                    airplaneFullHolder.flightNumberText.setText(item.getLastName());
                    airplaneFullHolder.airlineText.setText(item.getFrequentFlyerNumber());
                    airplaneFullHolder.finalPriceText.setText(finalPrice);
                    //ticketLabel
                    String ticketLabel = getTicketLabel(airplaneFullHolder.getAdapterPosition());
                    airplaneFullHolder.typeAndClassText.setText(String.format("%s %s", ticketLabel, item.getCountryOfResidence()));
                    if (ticketLabel.isEmpty()) {
                        airplaneFullHolder.titleTypeAndClassText.setText(R.string.flight_class);
                    } else {
                        airplaneFullHolder.titleTypeAndClassText.setText(R.string.ticket_type_and_class);
                    }

                    // Check availability either show number or available message
                    if (item.getPassportExpiry().equals("500"))
                        airplaneFullHolder.availableText.setText(R.string.is_available);
                    else
                        airplaneFullHolder.availableText.setText(item.getPassportExpiry());

                    // Birth Date
                    String birthDate = item.getBirthDate();
                    // The literal text "null" counts as missing, the same as a real null or an
                    // empty string, and hides both the value and its title.
                    if (birthDate != null && !birthDate.contentEquals("null") && !birthDate.isEmpty()) {
                        airplaneFullHolder.airplaneNameText.setText(birthDate);
                        airplaneFullHolder.airplaneNameText.setVisibility(View.VISIBLE);
                        airplaneFullHolder.titleAirplaneNameText.setVisibility(View.VISIBLE);
                    } else {
                        airplaneFullHolder.airplaneNameText.setVisibility(View.GONE);
                        airplaneFullHolder.titleAirplaneNameText.setVisibility(View.GONE);
                    }
                    // Dietary Needs
                    if (item.getDietaryNeeds().length() < 2) {
                        // Values shorter than two characters, such as "" or "-", hide the type
                        // text completely instead of showing it.
                        airplaneFullHolder.typeText.setVisibility(View.GONE);
                    } else {
                        airplaneFullHolder.typeText.setVisibility(View.VISIBLE);
                        airplaneFullHolder.typeText.setText(item.getDietaryNeeds());
                    }
                    // Share ticket
                    airplaneFullHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The text is built at tap time from the item captured at bind time.
                            // City names come from the key_cities_abbreviation preference, not
                            // from getCityAbbreviation, and getCountryCode must parse as a long
                            // for formatTimestamp.
                            String departure = item.getSpecialRequest();
                            String destination = item.getTicketNumber();
                            String from_to_text = context.getString(R.string.share_airplane_1) + AppUtils.getStringPref(context, "key_cities_abbreviation", departure)
                                    + context.getString(R.string.share_2) + AppUtils.getStringPref(context, "key_cities_abbreviation", destination)
                                    + context.getString(R.string.next_line) + context.getString(R.string.share_airplane_3)+item.getFrequentFlyerNumber()
                                    + context.getString(R.string.next_line)
                                    + formatTimestamp(Long.parseLong(item.getCountryCode()))
                            + context.getString(R.string.share_4)+item.getFirstName()
                                    + context.getString(R.string.next_line)+context.getString(R.string.share_5)+ AppUtils.formatThousandsString(item.getPassportNumber())+context.getString(R.string.share_6)
                                    + context.getString(R.string.next_line) + context.getString(R.string.next_line)+context.getString(R.string.share_7)+context.getString(R.string.site_url_www);
                            // ACTION_SEND with text/plain, wrapped in a chooser, asks the user to
                            // pick the target app on every share.
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, from_to_text);
                            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_ticket)));
                        }
                    });

                    airplaneFullHolder.openUrlButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            airplaneFullHolder.openUrlButton.setEnabled(true);
                            // ReserveAirplane receives the keys of the realprice query plus time,
                            // airlineico and airline. Here ts is sent as a long, so getCountryCode
                            // must be numeric text.
                            Intent reserveIntent = new Intent(context, ReserveAirplane.class);
                            reserveIntent.putExtra("fromcity", item.getSpecialRequest());
                            reserveIntent.putExtra("tocity", item.getTicketNumber());
                            reserveIntent.putExtra("server_id", item.getEmail());
                            reserveIntent.putExtra("ts", Long.parseLong(item.getCountryCode()));
                            reserveIntent.putExtra("type", item.getGender());
                            reserveIntent.putExtra("flight", item.getLastName());
                            reserveIntent.putExtra("classCode", item.getCountryOfResidence());
                            reserveIntent.putExtra("time", item.getFirstName());
                            reserveIntent.putExtra("airlineico", item.getDocumentType());
                            reserveIntent.putExtra("airline", item.getFrequentFlyerNumber());
                            try {
                                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even from a
                                // context that is not an Activity. A failure to start is printed,
                                // and the tap does nothing else.
                                reserveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(reserveIntent);
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }

                    });
                    // Airplane Logo
                    String selected_img = AppConfig.apiScheme + "://" + AppConfig.staticHost + AppConfig.airlinesPath + context.getResources().getString(R.string.url)+ item.getDocumentType().toLowerCase() + ".png";
                    Log.i("D_I_G_Adapter", "AirLine Icon -----> " + selected_img);
                    // The logo file name is the lowercased getDocumentType plus .png, so "AB"
                    // loads ab.png after the static host, the airlines path and the url string.
                    // The default icon shows while loading and when the load fails.
                    RequestCreator requestCreator = Picasso.get().load(selected_img);
                    requestCreator.placeholder(R.drawable.default_flight_icon);
                    requestCreator.error(R.drawable.default_flight_icon);
                    requestCreator.into(airplaneFullHolder.logoImage);
                }
            } else if (holder instanceof AirplaneDateHolder) {
                // A type 1 row shows only time, flight number, airline, price, availability and
                // type. It has no share, reserve or route views.
                final AirplaneDateHolder airplaneDateHolder = (AirplaneDateHolder) holder;
                final PassengerInfo item = items.get(airplaneDateHolder.getAdapterPosition());
                if (item != null) {
                    // Onclick Listener
                    airplaneDateHolder.parentLayout.setOnClickListener(createGuarantyOpenListener(airplaneDateHolder));
                    // Starts empty, so if formatting throws below, the price text is set to blank
                    // instead of keeping a recycled row's old price.
                    String final_price = "";
                    try {
                        final_price = AppUtils.formatThousandsString(item.getPassportNumber());
                        boolean response = Integer.valueOf(item.getPhone()) == 1;
                        if (response) {
                            airplaneDateHolder.finalPriceText.setTextColor(context.getResources().getColor(R.color.black_text));
                        } else {
                            airplaneDateHolder.finalPriceText.setTextColor(context.getResources().getColor(R.color.gray_text));
                        }
                        airplaneDateHolder.timeText.setText(item.getFirstName());
                        airplaneDateHolder.flightNumberText.setText(item.getLastName());
                        airplaneDateHolder.airlineText.setText(item.getFrequentFlyerNumber());
                    } catch (IndexOutOfBoundsException e) {
                        Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                        Log.i("D_I_G_Adapter","2:: IndexOutOfBoundsException -----> " + e);
                    } catch (Exception e) {
                        Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                        e.printStackTrace();
                        Log.i("D_I_G_Adapter","GuarantyClose Exception e -----> " + e);
                    }
                    // Dietary Needs
                    try {
                        if (item.getDietaryNeeds().length() < 2) {
                            airplaneDateHolder.typeText.setVisibility(View.GONE);
                        } else {
                            airplaneDateHolder.typeText.setVisibility(View.VISIBLE);
                            airplaneDateHolder.typeText.setText(item.getDietaryNeeds());

                        }
                    } catch (Exception e) {
                        Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                        e.printStackTrace();
                    }
                    // The price is written outside the try, so it is set even when the color or
                    // text calls above failed.
                    airplaneDateHolder.finalPriceText.setText(final_price);
                    // Check availability either show number or available message
                    if (item.getPassportExpiry().equals("500"))
                        airplaneDateHolder.availableText.setText(R.string.is_available);
                    else
                        airplaneDateHolder.availableText.setText(item.getPassportExpiry());

                    // Airplane Logo
                    String selected_img = AppConfig.apiScheme + "://" + AppConfig.staticHost + AppConfig.airlinesPath + context.getResources().getString(R.string.url)+ item.getDocumentType().toLowerCase() + ".png";
                    // Same logo address and default icon as the type 0 row.
                    RequestCreator requestCreator = Picasso.get().load(selected_img);
                    requestCreator.placeholder(R.drawable.default_flight_icon);
                    requestCreator.error(R.drawable.default_flight_icon);
                    requestCreator.into(airplaneDateHolder.logoImage);
                }
            } else if (holder instanceof DetailedDateHolder) {
                // Type 2 row: a tap sets FREE_REFRESH_CLOSE, and its refresh button asks for a
                // live price.
                final DetailedDateHolder detailedHolder = (DetailedDateHolder) holder;
                final PassengerInfo item = items.get(detailedHolder.getAdapterPosition());
                if (detailedHolder.getAdapterPosition() < items.size()) {
                    // Onclick Listener
                    detailedHolder.parentLayout.setOnClickListener(createRefreshCloseListener(detailedHolder));
                    detailedHolder.refreshButton.setOnClickListener(createDetailPriceListener(detailedHolder));
                    String finalPrice = AppUtils.formatThousandsString(item.getPassportNumber());
                    detailedHolder.originText.setText(AppUtils.getCityAbbreviation(context, item.getSpecialRequest()));
                    detailedHolder.destinationText.setText(AppUtils.getCityAbbreviation(context, item.getTicketNumber()));
                    detailedHolder.timeText.setText(item.getFirstName());
                    detailedHolder.flightNumberText.setText(item.getLastName());
                    detailedHolder.airlineText.setText(item.getFrequentFlyerNumber());
                    detailedHolder.finalPriceText.setText(finalPrice);
                    // The refreshable rows, types 2 and 3, always draw the price gray. Types 4 and
                    // 5 always draw it black, and types 0 and 1 choose by getPhone.
                    detailedHolder.finalPriceText.setTextColor(context.getResources().getColor(R.color.gray_text));
                    //ticketLabel
                    String ticketLabel = getTicketLabel(detailedHolder.getAdapterPosition());
                    detailedHolder.typeAndClassText.setText(String.format("%s %s", ticketLabel, item.getCountryOfResidence()));
                    if (ticketLabel.isEmpty()) {
                        detailedHolder.titleTypeAndClassText.setText(R.string.flight_class);
                    } else {
                        detailedHolder.titleTypeAndClassText.setText(R.string.ticket_type_and_class);
                    }
                    // The sign tab uses the top-right rounded background in the tall rows (types 2
                    // and 4) and the right rounded one in the short rows (types 3 and 5).
                    detailedHolder.signText.setVisibility(View.VISIBLE);
                    detailedHolder.signText.setBackgroundResource(R.drawable.rounded_corners_top_right_blue);
                    try {
                        // Check availability either show number or available message
                        if (item.getPassportExpiry().equals("500"))
                            detailedHolder.availableText.setText(R.string.is_available);
                        else
                            detailedHolder.availableText.setText(item.getPassportExpiry());
                    }catch (Exception e){
                        Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                        e.printStackTrace();
                    }

                    // Birth Date
                    String birthDate = item.getBirthDate();
                    if (birthDate != null && !birthDate.contentEquals("null") && !birthDate.isEmpty()) {
                        detailedHolder.airplaneNameText.setText(birthDate);
                        detailedHolder.airplaneNameText.setVisibility(View.VISIBLE);
                        detailedHolder.titleAirplaneNameText.setVisibility(View.VISIBLE);
                    } else {
                        detailedHolder.airplaneNameText.setVisibility(View.GONE);
                        detailedHolder.titleAirplaneNameText.setVisibility(View.GONE);
                    }
                    // The button text set here replaces the one from the layout. A tap opens
                    // DateListAllFragment through showAllDates instead of the reserve screen.
                    detailedHolder.openUrlButton.setText(R.string.all_sellers);

                    try {
                        // Dietary Needs
                        if (item.getDietaryNeeds().length() < 2) {
                            detailedHolder.typeText.setVisibility(View.GONE);
                        } else {
                            detailedHolder.typeText.setVisibility(View.VISIBLE);
                            detailedHolder.typeText.setText(item.getDietaryNeeds());
                        }
                    }catch (Exception e){
                        Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                        e.printStackTrace();
                    }


                    // Share ticket
                    detailedHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the type 0 share text, this one includes the ticket label,
                            // looked up by the holder's position when the share button is tapped.
                            String departure = item.getSpecialRequest();
                            String destination = item.getTicketNumber();
                            String from_to_text = context.getString(R.string.share_airplane_1) + AppUtils.getStringPref(context, "key_cities_abbreviation", departure)
                                    + context.getString(R.string.share_2) + AppUtils.getStringPref(context, "key_cities_abbreviation", destination)
                                    + context.getString(R.string.next_line) + getTicketLabel(detailedHolder.getAdapterPosition())
                                    + context.getString(R.string.share_airplane_3)+item.getFrequentFlyerNumber()
                                    + context.getString(R.string.next_line)
                                    + formatTimestamp(Long.parseLong(item.getCountryCode()))
                                    + context.getString(R.string.share_4)+item.getFirstName()
                                    + context.getString(R.string.next_line)+context.getString(R.string.share_5)+ AppUtils.formatThousandsString(item.getPassportNumber())+context.getString(R.string.share_6)
                                    + context.getString(R.string.next_line)+ context.getString(R.string.next_line)+context.getString(R.string.share_7)+context.getString(R.string.site_url_www);
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("text/plain");
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra(android.content.Intent.EXTRA_TEXT, from_to_text);
                            context.startActivity(Intent.createChooser(i, context.getString(R.string.share_ticket)));
                        }
                    });

                    detailedHolder.openUrlButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showAllDates();
                        }
                    });

                    // Airplane Logo
                    String selected_img = AppConfig.apiScheme + "://" + AppConfig.staticHost + AppConfig.airlinesPath + context.getResources().getString(R.string.url) + item.getDocumentType().toLowerCase() + ".png";
                    RequestCreator requestCreator = Picasso.get().load(selected_img);
                    requestCreator.placeholder(R.drawable.default_flight_icon);
                    requestCreator.error(R.drawable.default_flight_icon);
                    requestCreator.into(detailedHolder.logoImage);
                }
            } else if (holder instanceof CompactDateHolder) {
                // Type 3 row: a tap sets FREE_REFRESH_OPEN, and the refresh button asks for a live
                // price. The short layout binds no route, aircraft or share views.
                final CompactDateHolder compactHolder = (CompactDateHolder) holder;
                final PassengerInfo item = items.get(compactHolder.getAdapterPosition());
                if (compactHolder.getAdapterPosition() < items.size()) {
                    // Onclick Listener
                    compactHolder.parentLayout.setOnClickListener(createRefreshOpenListener(compactHolder));
                    compactHolder.refreshButton.setOnClickListener(createPriceListener(compactHolder));
                    String finalPrice = AppUtils.formatThousandsString(item.getPassportNumber());
                    compactHolder.signText.setVisibility(View.VISIBLE);
                    compactHolder.signText.setBackgroundResource(R.drawable.rounded_corners_right_blue);
                    compactHolder.timeText.setText(item.getFirstName());
                    compactHolder.flightNumberText.setText(item.getLastName());
                    compactHolder.airlineText.setText(item.getFrequentFlyerNumber());
                    compactHolder.finalPriceText.setText(finalPrice);
                    compactHolder.finalPriceText.setTextColor(context.getResources().getColor(R.color.gray_text));

                    try {
                        // Check availability either show number or available message
                        if (item.getPassportExpiry().equals("500"))
                            compactHolder.availableText.setText(R.string.is_available);
                        else
                            compactHolder.availableText.setText(item.getPassportExpiry());
                    }catch (Exception e){
                        Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                        e.printStackTrace();
                    }
                    try {
                        // Dietary Needs
                        if (item.getDietaryNeeds().length() < 2) {
                            compactHolder.typeText.setVisibility(View.GONE);
                        } else {
                            compactHolder.typeText.setVisibility(View.VISIBLE);
                            compactHolder.typeText.setText(item.getDietaryNeeds());
                        }
                    }catch (Exception e){
                        Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                        e.printStackTrace();
                    }
                    // Airplane Logo
                    String selected_img = AppConfig.apiScheme + "://" + AppConfig.staticHost + AppConfig.airlinesPath + context.getResources().getString(R.string.url) + item.getDocumentType().toLowerCase() + ".png";
                    RequestCreator requestCreator = Picasso.get().load(selected_img);
                    requestCreator.placeholder(R.drawable.default_flight_icon);
                    requestCreator.error(R.drawable.default_flight_icon);
                    requestCreator.into(compactHolder.logoImage);
                }
            }  else if (holder instanceof FullDateHolder) {
                // Type 4 row: a tap sets FREE_CLOSE, the price is always black, and the
                // all-sellers button leads to showAllDates.
                final FullDateHolder fullHolder = (FullDateHolder) holder;
                final PassengerInfo item = items.get(fullHolder.getAdapterPosition());
                if (fullHolder.getAdapterPosition() < items.size()) {

                    // Onclick Listener
                    fullHolder.parentLayout.setOnClickListener(createCloseListener(fullHolder));
                    String finalPrice = AppUtils.formatThousandsString(item.getPassportNumber());
                    fullHolder.signText.setVisibility(View.VISIBLE);
                    fullHolder.signText.setBackgroundResource(R.drawable.rounded_corners_top_right_blue);
                    fullHolder.originText.setText(AppUtils.getCityAbbreviation(context, item.getSpecialRequest()));
                    fullHolder.destinationText.setText(AppUtils.getCityAbbreviation(context, item.getTicketNumber()));
                    fullHolder.timeText.setText(item.getFirstName());
                    // This raw value is replaced by the availability check below. It remains only
                    // if that check throws.
                    fullHolder.availableText.setText(item.getPassportExpiry());
                    fullHolder.flightNumberText.setText(item.getLastName());
                    fullHolder.airlineText.setText(item.getFrequentFlyerNumber());
                    fullHolder.finalPriceText.setText(finalPrice);
                    fullHolder.finalPriceText.setTextColor(context.getResources().getColor(R.color.black_text));
                    //ticketLabel
                    String ticketLabel = getTicketLabel(fullHolder.getAdapterPosition());
                    fullHolder.typeAndClassText.setText(String.format("%s %s", ticketLabel, item.getCountryOfResidence()));
                    if (ticketLabel.isEmpty()) {
                        fullHolder.titleTypeAndClassText.setText(R.string.flight_class);
                    } else {
                        fullHolder.titleTypeAndClassText.setText(R.string.ticket_type_and_class);
                    }
                    try {
                        // Check availability either show number or available message
                        if (item.getPassportExpiry().equals("500"))
                            fullHolder.availableText.setText(R.string.is_available);
                        else
                            fullHolder.availableText.setText(item.getPassportExpiry());
                    }catch (Exception e){
                        Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                        e.printStackTrace();
                    }

                    // Birth Date
                    String birthDate = item.getBirthDate();
                    if (birthDate != null && !birthDate.contentEquals("null") && !birthDate.isEmpty()) {
                        fullHolder.airplaneNameText.setText(birthDate);
                        fullHolder.airplaneNameText.setVisibility(View.VISIBLE);
                        fullHolder.titleAirplaneNameText.setVisibility(View.VISIBLE);
                    } else {
                        fullHolder.airplaneNameText.setVisibility(View.GONE);
                        fullHolder.titleAirplaneNameText.setVisibility(View.GONE);
                    }
                    fullHolder.openUrlButton.setText(R.string.all_sellers);

                    try {
                        // Dietary Needs
                        if (item.getDietaryNeeds().length() < 2) {
                            fullHolder.typeText.setVisibility(View.GONE);
                        } else {
                            fullHolder.typeText.setVisibility(View.VISIBLE);
                            fullHolder.typeText.setText(item.getDietaryNeeds());
                        }
                    }catch (Exception e){
                        Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                        e.printStackTrace();
                    }

                    // Share ticket
                    fullHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String departure = item.getSpecialRequest();
                            String destination = item.getTicketNumber();
                            String from_to_text = context.getString(R.string.share_airplane_1) + AppUtils.getStringPref(context, "key_cities_abbreviation", departure)
                                    + context.getString(R.string.share_2) + AppUtils.getStringPref(context, "key_cities_abbreviation", destination)
                                    + context.getString(R.string.next_line) + getTicketLabel(fullHolder.getAdapterPosition())
                                    + context.getString(R.string.share_airplane_3)+ item.getFrequentFlyerNumber()
                                    + context.getString(R.string.next_line)
                                    + formatTimestamp(Long.parseLong(item.getCountryCode()))
                                    + context.getString(R.string.share_4)+item.getFirstName()
                                    + context.getString(R.string.next_line)+context.getString(R.string.share_5)+ AppUtils.formatThousandsString(item.getPassportNumber())+context.getString(R.string.share_6)
                                    + context.getString(R.string.next_line)+ context.getString(R.string.next_line)+context.getString(R.string.share_7)+context.getString(R.string.site_url_www);
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("text/plain");
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra(android.content.Intent.EXTRA_TEXT, from_to_text);
                            context.startActivity(Intent.createChooser(i, context.getString(R.string.share_ticket)));
                        }
                    });

                    fullHolder.openUrlButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showAllDates();
                        }
                    });

                    // Airplane Logo
                    String selected_img = AppConfig.apiScheme + "://" + AppConfig.staticHost + AppConfig.airlinesPath + context.getResources().getString(R.string.url) + item.getDocumentType().toLowerCase() + ".png";
                    RequestCreator requestCreator = Picasso.get().load(selected_img);
                    requestCreator.placeholder(R.drawable.default_flight_icon);
                    requestCreator.error(R.drawable.default_flight_icon);
                    requestCreator.into(fullHolder.logoImage);
                }
            } else if (holder instanceof SimpleDateHolder) {
                // Type 5 row: a tap sets FREE_OPEN. No refresh, share or all-sellers views are
                // bound.
                final SimpleDateHolder simpleHolder = (SimpleDateHolder) holder;
                final PassengerInfo item = items.get(simpleHolder.getAdapterPosition());
                if (simpleHolder.getAdapterPosition() < items.size()) {

                    // Onclick Listener
                    simpleHolder.parentLayout.setOnClickListener(createFreeOpenListener(simpleHolder));
                    String finalPrice = AppUtils.formatThousandsString(item.getPassportNumber());
                    simpleHolder.signText.setVisibility(View.VISIBLE);
                    simpleHolder.signText.setBackgroundResource(R.drawable.rounded_corners_right_blue);
                    simpleHolder.timeText.setText(item.getFirstName());
                    simpleHolder.flightNumberText.setText(item.getLastName());
                    simpleHolder.airlineText.setText(item.getFrequentFlyerNumber());
                    simpleHolder.finalPriceText.setText(finalPrice);
                    simpleHolder.finalPriceText.setTextColor(context.getResources().getColor(R.color.black_text));
                    try {
                        // Check availability either show number or available message
                        if (item.getPassportExpiry().equals("500"))
                            simpleHolder.availableText.setText(R.string.is_available);
                        else
                            simpleHolder.availableText.setText(item.getPassportExpiry());
                    }catch (Exception e){
                        Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                        e.printStackTrace();
                    }
                    try {
                        // Dietary Needs
                        if (item.getDietaryNeeds().length() < 2) {
                            simpleHolder.typeText.setVisibility(View.GONE);
                        } else {
                            simpleHolder.typeText.setVisibility(View.VISIBLE);
                            simpleHolder.typeText.setText(item.getDietaryNeeds());
                        }
                    }catch (Exception e){
                        Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                        e.printStackTrace();
                    }
                    // Airplane Logo
                    String selected_img = AppConfig.apiScheme + "://" + AppConfig.staticHost + AppConfig.airlinesPath + context.getResources().getString(R.string.url) + item.getDocumentType().toLowerCase() + ".png";
                    // Unlike the other rows, this logo load sets no placeholder and no error
                    // image.
                    Picasso.get().load(selected_img).into(simpleHolder.logoImage);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Two layouts cover the six row types: date_list_item_airplane for codes 0 and 1, and
        // date_list_item_all for codes 2 to 5, with each holder reading its own set of views.
        // attachToRoot is false because RecyclerView adds the view itself.
        switch (viewType) {
            case 0:
                return new AirplaneFullHolder(LayoutInflater.from(context).inflate(R.layout.date_list_item_airplane, parent, false));
            case 1:
                return new AirplaneDateHolder(LayoutInflater.from(context).inflate(R.layout.date_list_item_airplane, parent, false));
            case 2:
                return new DetailedDateHolder(LayoutInflater.from(context).inflate(R.layout.date_list_item_all, parent, false));
            case 3:
                return new CompactDateHolder(LayoutInflater.from(context).inflate(R.layout.date_list_item_all, parent, false));
            case 4:
                return new FullDateHolder(LayoutInflater.from(context).inflate(R.layout.date_list_item_all, parent, false));
            case 5:
                return new SimpleDateHolder(LayoutInflater.from(context).inflate(R.layout.date_list_item_all, parent, false));
            default:
                // Codes outside 0 to 5 get the dates_loading_item row, which onBindViewHolder
                // leaves untouched.
                return new LoadingHolder(LayoutInflater.from(context).inflate(R.layout.dates_loading_item, parent, false));
        }
    }

    @Override
    public int getItemCount() {
        // The count is the live size of the shared list, so a removal in fetchRealPrice is already
        // counted when notifyDataSetChanged runs.
        return items.size();
    }

    /**
     * Implemented by the owner to learn which row was tapped. It receives the adapter position
     * read at tap time.
     */
    public interface PositionListener {
        void onPositionSelected(int position);
    }
}

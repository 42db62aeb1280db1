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
 * This adapter shows flight rows whose layout follows each item's status code. Clicking a row
 * flips its status and re-binds it, and the price control fetches a live price from the server.
 * The items list is shared with the caller and changed in place, both by status updates and by
 * removals after a "close" or "removed" response.
 */
public class DateListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private PositionListener positionListener;
    private Context context;
    private View parentView;
    private List<PassengerInfo> items;
    private boolean compactLabels;
    private String searchDate;
    private String searchBackDate;
    private String searchFrom;
    private String searchTo;
    private String searchTripType;
    private int searchAdults;
    private String searchCabin;
    private Callback refreshListener;
    private Animation rotateAnimation;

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

    private class LoadingHolder extends RecyclerView.ViewHolder {
        LoadingHolder(View view) {
            super(view);
        }
    }

    private class SimpleDateHolder extends RecyclerView.ViewHolder {
        TextView t, u, z, y, v, x, w, A;
        ImageView D;
        ConstraintLayout B, C;
        SimpleDateHolder(View view) {
            super(view);
            t = view.findViewById(R.id.date_list_item_text_time);
            u = view.findViewById(R.id.date_list_item_text_available);
            D = view.findViewById(R.id.date_list_item_img_aailine_logo);
            z = view.findViewById(R.id.date_list_item_text_airline);
            y = view.findViewById(R.id.date_list_item_btn_refresh);
            v = view.findViewById(R.id.date_list_item_text_final_price);
            x = view.findViewById(R.id.date_list_item_text_type);
            w = view.findViewById(R.id.tv_flight_number);
            Button open = view.findViewById(R.id.date_list_item_btn_open_url);
            B = view.findViewById(R.id.date_list_item_parent_layout);
            A = view.findViewById(R.id.tv_sign);
            C = view.findViewById(R.id.date_list_item_child_layout);
            // This holder starts with the refresh view and the child layout hidden. Visibility set
            // here persists across rebinds of the same holder.
            y.setVisibility(View.GONE);
            C.setVisibility(View.GONE);
        }
    }

    private class CompactDateHolder extends RecyclerView.ViewHolder {
        TextView t, u, A, z, x, v, w, y;
        ConstraintLayout C, D;
        ImageView B;
        CompactDateHolder(View view) {
            super(view);
            t = view.findViewById(R.id.date_list_item_text_time);
            u = view.findViewById(R.id.date_list_item_text_available);
            B = view.findViewById(R.id.date_list_item_img_aailine_logo);
            A = view.findViewById(R.id.date_list_item_text_airline);
            x = view.findViewById(R.id.date_list_item_btn_refresh);
            v = view.findViewById(R.id.date_list_item_text_final_price);
            w = view.findViewById(R.id.tv_flight_number);
            y = view.findViewById(R.id.date_list_item_text_type);
            Button open = view.findViewById(R.id.date_list_item_btn_open_url);
            C = view.findViewById(R.id.date_list_item_parent_layout);
            z = view.findViewById(R.id.tv_sign);
            D = view.findViewById(R.id.date_list_item_child_layout);
            // The child layout starts hidden for this holder.
            D.setVisibility(View.GONE);
        }
    }

    private class FullDateHolder extends RecyclerView.ViewHolder {
        TextView t, u, D, A, v, w, x, y, z, B, C, E, F, G;
        ConstraintLayout H;
        Button K;
        ImageView I, J;
        FullDateHolder(View view) {
            super(view);
            E = view.findViewById(R.id.tv_origin);
            F = view.findViewById(R.id.tv_destination);
            t = view.findViewById(R.id.date_list_item_text_time);
            u = view.findViewById(R.id.date_list_item_text_available);
            I = view.findViewById(R.id.date_list_item_img_aailine_logo);
            D = view.findViewById(R.id.date_list_item_text_airline);
            A = view.findViewById(R.id.date_list_item_btn_refresh);
            v = view.findViewById(R.id.date_list_item_text_final_price);
            w = view.findViewById(R.id.tv_flight_number);
            x = view.findViewById(R.id.tv_airplane_name);
            y = view.findViewById(R.id.tv_title_airplane_name);
            z = view.findViewById(R.id.date_list_item_text_type);
            B = view.findViewById(R.id.tv_type_and_class);
            C = view.findViewById(R.id.tv_title_type_and_class);
            K = view.findViewById(R.id.date_list_item_btn_open_url);
            J = view.findViewById(R.id.share);
            H = view.findViewById(R.id.date_list_item_parent_layout);
            G = view.findViewById(R.id.tv_sign);
            // The refresh view starts hidden for this holder. DetailedDateHolder uses the same ids
            // but leaves it visible for the price button.
            A.setVisibility(View.GONE);
        }
    }

    private class DetailedDateHolder extends RecyclerView.ViewHolder {
        TextView t, u, D, A, v, w, x, y, z, B, C, E, F, G;
        ConstraintLayout H;
        Button K;
        ImageView I, J;
        DetailedDateHolder(View view) {
            super(view);
            E = view.findViewById(R.id.tv_origin);
            F = view.findViewById(R.id.tv_destination);
            t = view.findViewById(R.id.date_list_item_text_time);
            u = view.findViewById(R.id.date_list_item_text_available);
            I = view.findViewById(R.id.date_list_item_img_aailine_logo);
            D = view.findViewById(R.id.date_list_item_text_airline);
            A = view.findViewById(R.id.date_list_item_btn_refresh);
            v = view.findViewById(R.id.date_list_item_text_final_price);
            w = view.findViewById(R.id.tv_flight_number);
            x = view.findViewById(R.id.tv_airplane_name);
            y = view.findViewById(R.id.tv_title_airplane_name);
            z = view.findViewById(R.id.date_list_item_text_type);
            B = view.findViewById(R.id.tv_type_and_class);
            C = view.findViewById(R.id.tv_title_type_and_class);
            K = view.findViewById(R.id.date_list_item_btn_open_url);
            J = view.findViewById(R.id.share);
            H = view.findViewById(R.id.date_list_item_parent_layout);
            G = view.findViewById(R.id.tv_sign);
        }
    }

    private class AirplaneDateHolder extends RecyclerView.ViewHolder{
        TextView t, u, w, y, x, v;
        ConstraintLayout A, B;
        ImageView z;
        AirplaneDateHolder(View view) {
            super(view);
            t = view.findViewById(R.id.date_list_item_text_time);
            u = view.findViewById(R.id.date_list_item_text_available);
            z = view.findViewById(R.id.date_list_item_img_aailine_logo);
            v = view.findViewById(R.id.date_list_item_text_final_price);
            TextView price_unit = view.findViewById(R.id.date_list_item_text_final_price_unit);
            w = view.findViewById(R.id.tv_flight_number);
            TextView tv_plane = view.findViewById(R.id.tv_title_airplane_name);
            y = view.findViewById(R.id.date_list_item_text_airline);
            x = view.findViewById(R.id.date_list_item_text_type);
            A = view.findViewById(R.id.date_list_item_parent_layout);
            B = view.findViewById(R.id.date_list_item_child_layout);
            // The child layout starts hidden. The expanded airplane row uses its own holder.
            B.setVisibility(View.GONE);
        }
    }

    private class AirplaneFullHolder extends RecyclerView.ViewHolder{
        TextView t, u, x, z, y, C, D, E, v, w;
        TextView A, B;
        Button H;
        ImageView F, G;
        ConstraintLayout I;
        AirplaneFullHolder(View view) {
            super(view);
            D = view.findViewById(R.id.tv_origin);
            E = view.findViewById(R.id.tv_destination);
            t = view.findViewById(R.id.date_list_item_text_time);
            u = view.findViewById(R.id.date_list_item_text_available);
            F = view.findViewById(R.id.date_list_item_img_aailine_logo);
            C = view.findViewById(R.id.date_list_item_text_airline);
            v = view.findViewById(R.id.date_list_item_text_final_price);
            TextView price_unit = view.findViewById(R.id.date_list_item_text_final_price_unit);
            w = view.findViewById(R.id.tv_flight_number);
            x = view.findViewById(R.id.tv_airplane_name);
            y = view.findViewById(R.id.tv_title_airplane_name);
            z = view.findViewById(R.id.date_list_item_text_type);
            A = view.findViewById(R.id.tv_type_and_class);
            B = view.findViewById(R.id.tv_title_type_and_class);
            H = view.findViewById(R.id.date_list_item_btn_open_url);
            G = view.findViewById(R.id.share);
            I = view.findViewById(R.id.date_list_item_parent_layout);
        }
    }

    private View.OnClickListener createFreeOpenListener(final SimpleDateHolder holder){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = holder.getAdapterPosition();
                    // getAdapterPosition can return NO_POSITION (-1), which passes this check.
                    // items.get(-1) then throws IndexOutOfBoundsException, and the handler below
                    // only logs it.
                    if (position < items.size()) {
                        positionListener.onPositionSelected(position);
                        items.get(position).setPaymentInfo(GuarantyState.FREE_OPEN);
                        // This re-binds the same holder object, so onBindViewHolder keeps the
                        // branch for its current holder class. A holder for the new view type is
                        // only created when the adapter is notified of a change.
                        onBindViewHolder(holder, holder.getAdapterPosition());
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                    Log.i("D_I_G_Adapter","15:: IndexOutOfBoundsException -----> " + e);
                } catch (Exception e) {
                    Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                    e.printStackTrace();
                }
            }
        };
    }

    private View.OnClickListener createPriceListener(final CompactDateHolder holder){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = holder.getAdapterPosition();
                    if (position < items.size()) {
                        // The price request runs asynchronously; the response handler updates this
                        // item wherever it sits in the list by then.
                        fetchRealPrice(items.get(position), holder.x);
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

    private View.OnClickListener createRefreshOpenListener(final CompactDateHolder holder){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = holder.getAdapterPosition();
                    if (position < items.size()) {
                        positionListener.onPositionSelected(position);
                        items.get(position).setPaymentInfo(GuarantyState.FREE_REFRESH_OPEN);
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

    private View.OnClickListener createDetailPriceListener(final DetailedDateHolder holder){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = holder.getAdapterPosition();
                    if (position < items.size()) {
                        fetchRealPrice(items.get(position), holder.A);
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

    private View.OnClickListener createGuarantyOpenListener(final AirplaneDateHolder holder){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // There is no range check here. An out-of-range or NO_POSITION index throws
                    // IndexOutOfBoundsException, which is logged and ignored. The null check only
                    // skips rows whose list slot holds null.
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
        anchor.setEnabled(false);
        try {
            // Starting the rotation is wrapped in a try block, so a failure to animate never stops
            // the request from being sent.
            anchor.startAnimation(rotateAnimation);
        }catch (Exception e){
            Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
            e.printStackTrace();
        }

        // The token read here goes into the query string, so every price request carries the
        // current session token.
        TokenManager tokenManager = new TokenManager(context);
        Uri.Builder builder = new Uri.Builder();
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

        Request<JSONObject> realPriceReq =
                new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Session expiry is checked on the raw response text before any field is
                        // read.
                        AppUtils.handleSessionExpired(context,response.toString());

                        // The anchor is re-enabled as soon as any response arrives, whatever
                        // display_info says.
                        anchor.setEnabled(true);
                        Log.i("D_I_G_Adapter", "realPrice RESPONSE -----> " + response);
                        FragmentManager fragmentManager = ((TabActivity) context).getSupportFragmentManager();
                        try {
                            switch (response.getString("display_info")) {
                                case "ok":
                                    String final_price = response.getString("price");
                                    String availability = response.getString("available");
                                    // Thousands separators are stripped so the stored price is a
                                    // plain digit string, for example "1,250,000" becomes
                                    // "1250000". The bind methods add the grouping back through
                                    // formatThousandsString.
                                    final_price = final_price.replace(",", "");
                                    if (items.contains(item)) {
                                        item.setPassportNumber(final_price);
                                        // A value of "1" marks the price as fetched. The airplane
                                        // rows compare Integer.valueOf of this field with 1 to
                                        // choose black text over gray.
                                        item.setPhone("1");
                                        // An availability text containing "false" leaves the
                                        // previous availability value in place.
                                        if (!availability.contains("false")) {
                                            item.setPassportExpiry(availability);
                                        }
                                        // An expanded row waiting for a refresh becomes a plain
                                        // open row, and every other state becomes a closed row.
                                        // The new status changes the view type, which is why the
                                        // whole data set is notified.
                                        if (item.getPaymentInfo() == GuarantyState.FREE_REFRESH_OPEN) {
                                            item.setPaymentInfo(GuarantyState.FREE_OPEN);
                                        } else {
                                            item.setPaymentInfo(GuarantyState.FREE_CLOSE);
                                        }
                                        notifyDataSetChanged();
                                    }
                                    break;
                                case "close":
                                    try {
                                        BasketDialog.newInstance("dates", context.getResources().getString(R.string.date_adapter_display_info_close)).show(fragmentManager, "Dialog1");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // This removes the row of the item the request was sent
                                    // for, wherever it sits in the list now.
                                    items.remove(item);
                                    notifyDataSetChanged();
                                    break;
                                case "removed":
                                    try {
                                        BasketDialog.newInstance("dates", context.getResources().getString(R.string.date_adapter_display_info_removed)).show(fragmentManager, "Dialog2");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    items.remove(item);
                                    notifyDataSetChanged();
                                    break;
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
                                default:
                                    try {
                                        BasketDialog.newInstance("dates", context.getResources().getString(R.string.date_adapter_display_info_default)).show(fragmentManager, "Dialog2");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                            // The spinner on the anchor is stopped only on paths that reach this
                            // line. A JSONException (for example a missing "display_info") or an
                            // IndexOutOfBoundsException skips it.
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
                        Log.i("D_I_G_Adapter", "REALPRICE onErrorResponse -----> " + error);
                        anchor.setEnabled(true);

                        // There is nowhere to show a dialog without a context or parent view, so
                        // the error is only logged.
                        if (context == null || parentView == null) {
                            return;
                        }

                        FragmentManager fragmentManager = null;
                        try {
                            fragmentManager = ((TabActivity) context).getSupportFragmentManager();
                            BasketDialog.newInstance("dates", context.getResources().getString(R.string.date_adapter_display_info_default)).show(fragmentManager, "Dialog10");
                        } catch (Resources.NotFoundException e) {
                            Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                            e.printStackTrace();
                        }
                        anchor.clearAnimation();
                    }
                });

        // This policy is replaced by the next call. Only the last setRetryPolicy applies, so the
        // request uses a 15000 ms timeout, 1 retry and a backoff multiplier of 0.
        realPriceReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                0));

        realPriceReq.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                1,
                0));
        AppController.getInstance().addRequestWithTag(realPriceReq, "realPriceRequest");
    }

    /**
     * This wraps refreshListener. It is read at call time, so it must be non-null when the
     * fragment completes.
     */
    private Callback createRefreshListener(){
        return new Callback() {
            @Override
            public void onComplete() {
                refreshListener.onComplete();
            }
        };
    }
    private String getTicketLabel(int position) {
        // A null item at this position leaves the type as a single space, which matches no case
        // and so yields the default label.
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
        // The cases match the server's type strings exactly, including "|" and "-" separators. An
        // unknown type falls to the default label.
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

        // In non-compact mode, a ticket type without "system" is relabelled. Warranty types get an
        // empty label, which callers use to switch the title to the plain class text. Other types
        // have the word "چارتری" removed from their label, for example "tour" keeps only the rest
        // of its label text.
        if (!compactLabels) { // Normal label mode & no 'system' in ticketType
            if (!ticketType.contains("system"))
                if (ticketType.contains("warranty")) ticketLabel = ""; // Non-system warranty tickets get no label
                else ticketLabel = ticketLabel
                        .replaceAll("چارتری", "")
                        .trim(); // Remove the word 'charteri' from the label
        }
        return ticketLabel;
    }
    // Switches to the list of all dates
    private void showAllDates() {
        // The static flag is set before the fragment is shown, so anything reading it sees
        // all-dates mode when the new fragment starts.
        TabActivity.allTabsMode = true;
        // Pass the searched values on to the next fragment
        DateListAllFragment dateListAllFragment = DateListAllFragment.newInstance(searchFrom, searchTo,searchDate, searchBackDate, searchTripType,searchAdults, searchCabin);
        // The callback given to the new fragment just forwards to the refresh callback passed into
        // this adapter's constructor.
        dateListAllFragment.setCallback(createRefreshListener());

        FragmentTransaction
                changeFlight =
                ((TabActivity) context).getSupportFragmentManager().beginTransaction();

        changeFlight.add(R.id.container_root_flight, dateListAllFragment, "DateListAll");
        changeFlight.addToBackStack("DateListAll");
        try {
            changeFlight.commit();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    private String formatTimestamp(long timestamp) {
        // The timestamp is in seconds. For example, 1000 becomes 1,000,000 ms. The calendar uses
        // the device's default time zone, so the day shown depends on where the device is.
        Date date = new Date(timestamp *1000L); // *1000 is to convert seconds to milliseconds
        long milliseconds = date.getTime();
        Calendar calSearchDate = Calendar.getInstance();
        calSearchDate.setTimeInMillis(milliseconds);
        int convertedYear = calSearchDate.get(Calendar.YEAR);
        int convertedMonth = calSearchDate.get(Calendar.MONTH);
        int convertedDay = calSearchDate.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so 1 is added before handing the date to DateSelector. For
        // example, January is 0 and becomes 1.
        DateSelector dateSelector = new DateSelector(convertedYear, convertedMonth+1, convertedDay);
        String convertedDate = "";
        try {
            convertedDate = dateSelector.formatDate(
                    dateSelector.getYear(),
                    dateSelector.getMonth(),
                    dateSelector.getDay());
        } catch (ParseException e) {
            Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
            e.printStackTrace();
        }
        // If formatting fails, the result is just two spaces and the day name.
        return convertedDate + "  " + dateSelector.getDayName();
    }
    @Override
    public int getItemViewType(int position){
        return items.get(position).getPaymentInfo().getCode();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is skipped while the holder is detached from a position, for example during
        // removal.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            if (holder instanceof AirplaneFullHolder) {
                final AirplaneFullHolder holder_9 = (AirplaneFullHolder) holder;
                final PassengerInfo item = items.get(holder_9.getAdapterPosition());
                if (item != null) {
                    // Onclick Listener
                    holder_9.I.setOnClickListener(createGuarantyCloseListener(holder_9));
                    final String _final_price = AppUtils.formatThousandsString(item.getPassportNumber());
                    // This is set to "1" after a successful price fetch. A non-numeric value
                    // throws NumberFormatException, which is not caught in this branch.
                    boolean _response = Integer.valueOf(item.getPhone()) == 1;
                    if (_response) {
                        holder_9.v.setTextColor(context.getResources().getColor(R.color.black_text));
                    } else {
                        holder_9.v.setTextColor(context.getResources().getColor(R.color.gray_text));
                    }
                    holder_9.D.setText(AppUtils.getCityAbbreviation(context, item.getSpecialRequest()));
                    holder_9.E.setText(AppUtils.getCityAbbreviation(context, item.getTicketNumber()));
                    holder_9.t.setText(item.getFirstName());
                    holder_9.w.setText(item.getLastName());
                    holder_9.C.setText(item.getFrequentFlyerNumber());
                    holder_9.v.setText(_final_price);
                    //ticketLabel
                    String ticketLabel = getTicketLabel(holder_9.getAdapterPosition());
                    holder_9.A.setText(String.format("%s %s", ticketLabel, item.getCountryOfResidence()));
                    if (ticketLabel.isEmpty()) {
                        holder_9.B.setText(R.string.flight_class);
                    } else {
                        holder_9.B.setText(R.string.ticket_type_and_class);
                    }

                    // Check availability either show number or available message
                    if (item.getPassportExpiry().equals("500"))
                        holder_9.u.setText(R.string.is_available);
                    else
                        holder_9.u.setText(item.getPassportExpiry());

                    // Birth Date
                    String birthDate = item.getBirthDate();
                    // The literal string "null" is treated the same as a missing birth date. In
                    // that case both the value and its title are hidden.
                    if (birthDate != null && !birthDate.contentEquals("null") && !birthDate.isEmpty()) {
                        holder_9.x.setText(birthDate);
                        holder_9.x.setVisibility(View.VISIBLE);
                        holder_9.y.setVisibility(View.VISIBLE);
                    } else {
                        holder_9.x.setVisibility(View.GONE);
                        holder_9.y.setVisibility(View.GONE);
                    }
                    // Dietary Needs
                    if (item.getDietaryNeeds().length() < 2) {
                        holder_9.z.setVisibility(View.GONE);
                    } else {
                        holder_9.z.setVisibility(View.VISIBLE);
                        holder_9.z.setText(item.getDietaryNeeds());
                    }
                    // Share ticket
                    holder_9.G.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, from_to_text);
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context
                            // is not an Activity.
                            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_ticket)));
                        }
                    });

                    holder_9.H.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder_9.H.setEnabled(true);
                            Intent t = new Intent(context, ReserveAirplane.class);
                            t.putExtra("fromcity", item.getSpecialRequest());
                            t.putExtra("tocity", item.getTicketNumber());
                            t.putExtra("server_id", item.getEmail());
                            // "ts" is sent as a long, while all the other extras are strings.
                            t.putExtra("ts", Long.parseLong(item.getCountryCode()));
                            t.putExtra("type", item.getGender());
                            t.putExtra("flight", item.getLastName());
                            t.putExtra("classCode", item.getCountryOfResidence());
                            t.putExtra("time", item.getFirstName());
                            t.putExtra("airlineico", item.getDocumentType());
                            t.putExtra("airline", item.getFrequentFlyerNumber());
                            try {
                                t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(t);
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }

                    });
                    // Airplane Logo
                    String selected_img = AppConfig.apiScheme + "://" + AppConfig.staticHost + AppConfig.airlinesPath + context.getResources().getString(R.string.url)+ item.getDocumentType().toLowerCase() + ".png";
                    Log.i("D_I_G_Adapter", "AirLine Icon -----> " + selected_img);
                    RequestCreator requestCreator = Picasso.get().load(selected_img);
                    requestCreator.placeholder(R.drawable.default_flight_icon);
                    requestCreator.error(R.drawable.default_flight_icon);
                    requestCreator.into(holder_9.F);
                }
            } else if (holder instanceof AirplaneDateHolder) {
                final AirplaneDateHolder holder_3 = (AirplaneDateHolder) holder;
                final PassengerInfo item = items.get(holder_3.getAdapterPosition());
                if (item != null) {
                    // Onclick Listener
                    holder_3.A.setOnClickListener(createGuarantyOpenListener(holder_3));
                    String final_price = "";
                    try {
                        final_price = AppUtils.formatThousandsString(item.getPassportNumber());
                        boolean response = Integer.valueOf(item.getPhone()) == 1;
                        if (response) {
                            holder_3.v.setTextColor(context.getResources().getColor(R.color.black_text));
                        } else {
                            holder_3.v.setTextColor(context.getResources().getColor(R.color.gray_text));
                        }
                        holder_3.t.setText(item.getFirstName());
                        holder_3.w.setText(item.getLastName());
                        holder_3.y.setText(item.getFrequentFlyerNumber());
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
                            holder_3.x.setVisibility(View.GONE);
                        } else {
                            holder_3.x.setVisibility(View.VISIBLE);
                            holder_3.x.setText(item.getDietaryNeeds());

                        }
                    } catch (Exception e) {
                        Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                        e.printStackTrace();
                    }
                    holder_3.v.setText(final_price);
                    // Check availability either show number or available message
                    if (item.getPassportExpiry().equals("500"))
                        holder_3.u.setText(R.string.is_available);
                    else
                        holder_3.u.setText(item.getPassportExpiry());

                    // Airplane Logo
                    String selected_img = AppConfig.apiScheme + "://" + AppConfig.staticHost + AppConfig.airlinesPath + context.getResources().getString(R.string.url)+ item.getDocumentType().toLowerCase() + ".png";
                    RequestCreator requestCreator = Picasso.get().load(selected_img);
                    requestCreator.placeholder(R.drawable.default_flight_icon);
                    requestCreator.error(R.drawable.default_flight_icon);
                    requestCreator.into(holder_3.z);
                }
            } else if (holder instanceof DetailedDateHolder) {
                final DetailedDateHolder holder_8 = (DetailedDateHolder) holder;
                final PassengerInfo item = items.get(holder_8.getAdapterPosition());
                // This check comes after items.get, so an out-of-range position throws before it
                // is reached. It also lets NO_POSITION through only if the get succeeds.
                if (holder_8.getAdapterPosition() < items.size()) {
                    // Onclick Listener
                    holder_8.H.setOnClickListener(createRefreshCloseListener(holder_8));
                    holder_8.A.setOnClickListener(createDetailPriceListener(holder_8));
                    String final_price_2 = AppUtils.formatThousandsString(item.getNationality());
                    String final_price_1 = AppUtils.formatThousandsString(item.getPassportNumber());
                    holder_8.E.setText(AppUtils.getCityAbbreviation(context, item.getSpecialRequest()));
                    holder_8.F.setText(AppUtils.getCityAbbreviation(context, item.getTicketNumber()));
                    holder_8.t.setText(item.getFirstName());
                    holder_8.w.setText(item.getLastName());
                    holder_8.D.setText(item.getFrequentFlyerNumber());
                    holder_8.v.setText(final_price_1);
                    // Prices in this detailed, not yet refreshed state are always drawn gray. The
                    // refreshed states are drawn black.
                    holder_8.v.setTextColor(context.getResources().getColor(R.color.gray_text));
                    //ticketLabel
                    String ticketLabel = getTicketLabel(holder_8.getAdapterPosition());
                    holder_8.B.setText(String.format("%s %s", ticketLabel, item.getCountryOfResidence()));
                    if (ticketLabel.isEmpty()) {
                        holder_8.C.setText(R.string.flight_class);
                    } else {
                        holder_8.C.setText(R.string.ticket_type_and_class);
                    }
                    holder_8.G.setVisibility(View.VISIBLE);
                    holder_8.G.setBackgroundResource(R.drawable.rounded_corners_top_right_blue);
                    try {
                        // Check availability either show number or available message
                        if (item.getPassportExpiry().equals("500"))
                            holder_8.u.setText(R.string.is_available);
                        else
                            holder_8.u.setText(item.getPassportExpiry());
                    }catch (Exception e){
                        Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                        e.printStackTrace();
                    }

                    // Birth Date
                    String birthDate = item.getBirthDate();
                    if (birthDate != null && !birthDate.contentEquals("null") && !birthDate.isEmpty()) {
                        holder_8.x.setText(birthDate);
                        holder_8.x.setVisibility(View.VISIBLE);
                        holder_8.y.setVisibility(View.VISIBLE);
                    } else {
                        holder_8.x.setVisibility(View.GONE);
                        holder_8.y.setVisibility(View.GONE);
                    }
                    holder_8.K.setText(R.string.all_sellers);

                    try {
                        // Dietary Needs
                        if (item.getDietaryNeeds().length() < 2) {
                            holder_8.z.setVisibility(View.GONE);
                        } else {
                            holder_8.z.setVisibility(View.VISIBLE);
                            holder_8.z.setText(item.getDietaryNeeds());
                        }
                    }catch (Exception e){
                        Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                        e.printStackTrace();
                    }


                    // Share ticket
                    holder_8.J.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String departure = item.getSpecialRequest();
                            String destination = item.getTicketNumber();
                            String from_to_text = context.getString(R.string.share_airplane_1) + AppUtils.getStringPref(context, "key_cities_abbreviation", departure)
                                    + context.getString(R.string.share_2) + AppUtils.getStringPref(context, "key_cities_abbreviation", destination)
                                    + context.getString(R.string.next_line) + getTicketLabel(holder_8.getAdapterPosition())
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

                    holder_8.K.setOnClickListener(new View.OnClickListener() {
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
                    requestCreator.into(holder_8.I);
                }
            } else if (holder instanceof CompactDateHolder) {
                final CompactDateHolder holder_7 = (CompactDateHolder) holder;
                final PassengerInfo item = items.get(holder_7.getAdapterPosition());
                if (holder_7.getAdapterPosition() < items.size()) {
                    // Onclick Listener
                    holder_7.C.setOnClickListener(createRefreshOpenListener(holder_7));
                    holder_7.x.setOnClickListener(createPriceListener(holder_7));
                    String final_price_3 = AppUtils.formatThousandsString(item.getNationality());
                    String final_price_2 = AppUtils.formatThousandsString(item.getPassportNumber());
                    holder_7.z.setVisibility(View.VISIBLE);
                    holder_7.z.setBackgroundResource(R.drawable.rounded_corners_right_blue);
                    holder_7.t.setText(item.getFirstName());
                    holder_7.w.setText(item.getLastName());
                    holder_7.A.setText(item.getFrequentFlyerNumber());
                    holder_7.v.setText(final_price_2);
                    holder_7.v.setTextColor(context.getResources().getColor(R.color.gray_text));

                    try {
                        // Check availability either show number or available message
                        if (item.getPassportExpiry().equals("500"))
                            holder_7.u.setText(R.string.is_available);
                        else
                            holder_7.u.setText(item.getPassportExpiry());
                    }catch (Exception e){
                        Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                        e.printStackTrace();
                    }
                    try {
                        // Dietary Needs
                        if (item.getDietaryNeeds().length() < 2) {
                            holder_7.y.setVisibility(View.GONE);
                        } else {
                            holder_7.y.setVisibility(View.VISIBLE);
                            holder_7.y.setText(item.getDietaryNeeds());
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
                    requestCreator.into(holder_7.B);
                }
            }  else if (holder instanceof FullDateHolder) {
                final FullDateHolder holder_6 = (FullDateHolder) holder;
                final PassengerInfo item = items.get(holder_6.getAdapterPosition());
                if (holder_6.getAdapterPosition() < items.size()) {

                    // Onclick Listener
                    holder_6.H.setOnClickListener(createCloseListener(holder_6));
                    String final_price_2 = AppUtils.formatThousandsString(item.getNationality());
                    String final_price_1 = AppUtils.formatThousandsString(item.getPassportNumber());
                    holder_6.G.setVisibility(View.VISIBLE);
                    holder_6.G.setBackgroundResource(R.drawable.rounded_corners_top_right_blue);
                    holder_6.E.setText(AppUtils.getCityAbbreviation(context, item.getSpecialRequest()));
                    holder_6.F.setText(AppUtils.getCityAbbreviation(context, item.getTicketNumber()));
                    holder_6.t.setText(item.getFirstName());
                    // This text is overwritten just below with the "500" check. It only remains if
                    // that check throws.
                    holder_6.u.setText(item.getPassportExpiry());
                    holder_6.w.setText(item.getLastName());
                    holder_6.D.setText(item.getFrequentFlyerNumber());
                    holder_6.v.setText(final_price_1);
                    // The closed row after a refresh always shows its price in black.
                    holder_6.v.setTextColor(context.getResources().getColor(R.color.black_text));
                    //ticketLabel
                    String ticketLabel = getTicketLabel(holder_6.getAdapterPosition());
                    holder_6.B.setText(String.format("%s %s", ticketLabel, item.getCountryOfResidence()));
                    if (ticketLabel.isEmpty()) {
                        holder_6.C.setText(R.string.flight_class);
                    } else {
                        holder_6.C.setText(R.string.ticket_type_and_class);
                    }
                    try {
                        // Check availability either show number or available message
                        if (item.getPassportExpiry().equals("500"))
                            holder_6.u.setText(R.string.is_available);
                        else
                            holder_6.u.setText(item.getPassportExpiry());
                    }catch (Exception e){
                        Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                        e.printStackTrace();
                    }

                    // Birth Date
                    String birthDate = item.getBirthDate();
                    if (birthDate != null && !birthDate.contentEquals("null") && !birthDate.isEmpty()) {
                        holder_6.x.setText(birthDate);
                        holder_6.x.setVisibility(View.VISIBLE);
                        holder_6.y.setVisibility(View.VISIBLE);
                    } else {
                        holder_6.x.setVisibility(View.GONE);
                        holder_6.y.setVisibility(View.GONE);
                    }
                    holder_6.K.setText(R.string.all_sellers);

                    try {
                        // Dietary Needs
                        if (item.getDietaryNeeds().length() < 2) {
                            holder_6.z.setVisibility(View.GONE);
                        } else {
                            holder_6.z.setVisibility(View.VISIBLE);
                            holder_6.z.setText(item.getDietaryNeeds());
                        }
                    }catch (Exception e){
                        Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                        e.printStackTrace();
                    }

                    // Share ticket
                    holder_6.J.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String departure = item.getSpecialRequest();
                            String destination = item.getTicketNumber();
                            String from_to_text = context.getString(R.string.share_airplane_1) + AppUtils.getStringPref(context, "key_cities_abbreviation", departure)
                                    + context.getString(R.string.share_2) + AppUtils.getStringPref(context, "key_cities_abbreviation", destination)
                                    + context.getString(R.string.next_line) + getTicketLabel(holder_6.getAdapterPosition())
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

                    holder_6.K.setOnClickListener(new View.OnClickListener() {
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
                    requestCreator.into(holder_6.I);
                }
            } else if (holder instanceof SimpleDateHolder) {
                final SimpleDateHolder holder_5 = (SimpleDateHolder) holder;
                final PassengerInfo item = items.get(holder_5.getAdapterPosition());
                if (holder_5.getAdapterPosition() < items.size()) {

                    // Onclick Listener
                    holder_5.B.setOnClickListener(createFreeOpenListener(holder_5));
                    String final_price_2 = AppUtils.formatThousandsString(item.getNationality());
                    String final_price_1 = AppUtils.formatThousandsString(item.getPassportNumber());
                    holder_5.A.setVisibility(View.VISIBLE);
                    holder_5.A.setBackgroundResource(R.drawable.rounded_corners_right_blue);
                    holder_5.t.setText(item.getFirstName());
                    holder_5.w.setText(item.getLastName());
                    holder_5.z.setText(item.getFrequentFlyerNumber());
                    holder_5.v.setText(final_price_1);
                    holder_5.v.setTextColor(context.getResources().getColor(R.color.black_text));
                    try {
                        // Check availability either show number or available message
                        if (item.getPassportExpiry().equals("500"))
                            holder_5.u.setText(R.string.is_available);
                        else
                            holder_5.u.setText(item.getPassportExpiry());
                    }catch (Exception e){
                        Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                        e.printStackTrace();
                    }
                    try {
                        // Dietary Needs
                        if (item.getDietaryNeeds().length() < 2) {
                            holder_5.x.setVisibility(View.GONE);
                        } else {
                            holder_5.x.setVisibility(View.VISIBLE);
                            holder_5.x.setText(item.getDietaryNeeds());
                        }
                    }catch (Exception e){
                        Log.i("D_I_G_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() +  " -----> " + e);
                        e.printStackTrace();
                    }
                    // Airplane Logo
                    String selected_img = AppConfig.apiScheme + "://" + AppConfig.staticHost + AppConfig.airlinesPath + context.getResources().getString(R.string.url) + item.getDocumentType().toLowerCase() + ".png";
                    // Unlike the other branches, this logo load sets no default flight icon.
                    Picasso.get().load(selected_img).into(holder_5.D);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types 0 to 5 pick a holder, and any other code gets the loading row. These numbers
        // must match the codes returned by getItemViewType, which come from each item's status.
        // Types 0 and 1 share the airplane layout, and types 2 to 5 share the general date layout.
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
                return new LoadingHolder(LayoutInflater.from(context).inflate(R.layout.dates_loading_item, parent, false));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Called with the adapter position of a row when it is clicked, before the row's status
     * changes.
     */
    public interface PositionListener {
        void onPositionSelected(int position);
    }
}

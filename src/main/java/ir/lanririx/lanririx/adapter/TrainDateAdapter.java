/*
 * Binds a list of PassengerInfo train entries into a RecyclerView, choosing the holder type from
 * the numeric code of each item's payment info, with any unmapped code shown as a loading row.
 * onCreateViewHolder maps codes 0, 1, 4 and 5 to four holder classes, and onBindViewHolder fills
 * those holders from the item at the holder's current adapter position. Tapping a row's parent
 * layout reports the position to the caller's OnItemClickListener, writes a new GuarantyState into
 * that same shared item, and rebinds the holder in place. Rows can also open a share chooser, open
 * ReserveTrain with the item's details, or open the seller's web address, all through the stored
 * context. Airline logos are loaded with Picasso from an address built from AppConfig.
 */
package ir.lanririx.lanririx.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.reserve.ReserveTrain;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.PassengerInfo;
import ir.lanririx.lanririx.model.status.GuarantyState;
import ir.lanririx.lanririx.datepicker2.DateSelector;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Holds no per-row state of its own. Everything a row shows, including which holder type it gets,
 * is read from the PassengerInfo at its adapter position.
 */
public class TrainDateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Its size is the item count. The click listeners change its elements in place through
     * setPaymentInfo, and the constructor stores the caller's list reference, so the caller sees
     * those changes in its own objects.
     */
    private List<PassengerInfo> items;
    /**
     * Called with the adapter position on each row tap that passes the listener's guard. The call
     * happens before the item's state is changed and before the row is rebound.
     */
    private OnItemClickListener listener;
    /**
     * Used to inflate rows, to read strings, colors and preferences, and to start activities. The
     * share, reserve and seller-site intents set FLAG_ACTIVITY_NEW_TASK so they can be started
     * from a context that is not an Activity.
     */
    private Context context;

    /**
     * Keeps the arguments as given, with no checks. A null list fails at the first getItemCount,
     * and a null listener fails at the first row tap.
     */
    public TrainDateAdapter(List<PassengerInfo> items, OnItemClickListener listener, Context context) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    /**
     * The int is RecyclerView's adapter position at the moment of the tap, read from the tapped
     * holder.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the payment-info code, which onCreateViewHolder maps to a holder: 0, 1,
        // 4 and 5 each get their own holder, and any other value gets the loading row.
        // getPaymentInfo must not return null here, or layout of the list fails.
        return items.get(position).getPaymentInfo().getCode();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Skips holders that no longer map to a position, such as a row being removed. The
        // branches below read the position from the holder again rather than using the position
        // argument.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {

            // Dispatch is by holder class, not by view type. A holder therefore stays in its
            // branch even if its item's code has changed since the holder was created.
            if (holder instanceof GuarantyCloseViewHolder) {

                final GuarantyCloseViewHolder guarantyCloseViewHolder = (GuarantyCloseViewHolder) holder;
                final PassengerInfo passengerInfo = items.get(guarantyCloseViewHolder.getAdapterPosition());

                if (guarantyCloseViewHolder.getAdapterPosition() < items.size()) {

                    // The listener captures the holder, not the item, and reads the adapter
                    // position when tapped, so it follows the row if items shift.
                    guarantyCloseViewHolder.parentLayout.setOnClickListener(createGuarantyCloseClickListener(guarantyCloseViewHolder));
                    String total_price = AppUtils.formatThousandsString(passengerInfo.getFinalPrice());

                    // A status equal to 1 draws the price in the dark text color; any other status
                    // draws it in gray. The color is set on every bind because holders are
                    // recycled between rows.
                    if (Integer.valueOf(passengerInfo.getStatus()) == 1) {
                        guarantyCloseViewHolder.priceText.setTextColor(ContextCompat.getColor(context, R.color.black_text));
                    } else {
                        guarantyCloseViewHolder.priceText.setTextColor(ContextCompat.getColor(context, R.color.gray_text));
                    }

                    guarantyCloseViewHolder.timeText.setText(passengerInfo.getTime());
                    // replaceAll treats "train" as a regular expression, but it has no special
                    // characters, so only that exact lowercase word is removed. For example,
                    // "train123" shows as "123", while "Train5" is unchanged.
                    guarantyCloseViewHolder.flightNumberText.setText(passengerInfo.getFlightNumber().replaceAll("train", ""));
                    guarantyCloseViewHolder.priceText.setText(total_price);
                    guarantyCloseViewHolder.airlineText.setText(passengerInfo.getAirlineName());
                    // The row shows cities through AppUtils.getCityAbbreviation. The share text
                    // below resolves the same cities through AppUtils.getStringPref with the key
                    // "key_cities_abbreviation".
                    guarantyCloseViewHolder.originText.setText(AppUtils.getCityAbbreviation(context, passengerInfo.getFromCity()));
                    guarantyCloseViewHolder.destinationText.setText(AppUtils.getCityAbbreviation(context, passengerInfo.getToCity()));
                    guarantyCloseViewHolder.availableText.setText(passengerInfo.getAvailable());
                    guarantyCloseViewHolder.typeAndClassText.setText(passengerInfo.getClassCode());

                    // A description shorter than two characters hides the type label: "" and "A"
                    // are hidden, "AB" is shown. A null description throws here, and in this
                    // branch nothing catches it.
                    if (passengerInfo.getTypeDescription().length() < 2) {
                        guarantyCloseViewHolder.typeText.setVisibility(View.GONE);
                    } else {
                        guarantyCloseViewHolder.typeText.setVisibility(View.VISIBLE);
                        guarantyCloseViewHolder.typeText.setText(passengerInfo.getTypeDescription());
                    }

                    // Built on each bind, this listener captures this row's PassengerInfo, so it
                    // shares the item that was bound at that time.
                    guarantyCloseViewHolder.shareImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The timestamp string is treated as seconds, and formatTimestamp
                            // scales it to milliseconds. A non-numeric value throws
                            // NumberFormatException inside the click handler.
                            long milis = Long.parseLong(passengerInfo.getTimestamp());

                            String currentDate = formatTimestamp(milis);

                            // The parts are joined in a fixed order. First origin, share_2 and
                            // destination, then the class code, then the date, share_4 and the
                            // time. Next come share_5, the thousands-formatted price and share_6,
                            // and finally share_7 and site_url_www, with next_line between the
                            // groups. The price uses the same formatting as the row, so the shared
                            // figure matches the displayed one.
                            String text = context.getString(R.string.share_train_1) + AppUtils.getStringPref(context, "key_cities_abbreviation", passengerInfo.getFromCity()) + context.getString(R.string.share_2) + AppUtils.getStringPref(context, "key_cities_abbreviation", passengerInfo.getToCity()) + context.getString(R.string.next_line) + passengerInfo.getClassCode() + context.getString(R.string.next_line) + currentDate + context.getString(R.string.share_4) + passengerInfo.getTime() + context.getString(R.string.next_line) + context.getString(R.string.share_5) + AppUtils.formatThousandsString(passengerInfo.getFinalPrice()) + context.getString(R.string.share_6) + context.getString(R.string.next_line) + context.getString(R.string.next_line) + context.getString(R.string.share_7) + context.getString(R.string.site_url_www);

                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");

                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject_train));
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, text);

                            // The flag is set on the target intent before createChooser wraps it.
                            // Unlike the reserve and seller-site launches, this startActivity is
                            // not inside a try block.
                            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_ticket)));

                        }
                    });

                    // Extras use plain string keys. "ts" is put as a long, and "flight" has
                    // "train" removed in the same way as the row text.
                    guarantyCloseViewHolder.reserveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            guarantyCloseViewHolder.reserveButton.setEnabled(true);
                            Intent intent = new Intent(context, ReserveTrain.class);
                            intent.putExtra("fromcity", passengerInfo.getFromCity());
                            intent.putExtra("tocity", passengerInfo.getToCity());
                            intent.putExtra("ticket_id", passengerInfo.getTicketId());
                            intent.putExtra("server_id", passengerInfo.getServerId());
                            // parseLong runs before the try block below, so a malformed timestamp
                            // throws out of the click handler instead of being caught there.
                            intent.putExtra("ts", Long.parseLong(passengerInfo.getTimestamp()));
                            intent.putExtra("type", passengerInfo.getType());
                            intent.putExtra("flight", passengerInfo.getFlightNumber().replaceAll("train", ""));
                            intent.putExtra("classCode", passengerInfo.getClassCode());
                            intent.putExtra("time", passengerInfo.getTime());
                            intent.putExtra("airline", passengerInfo.getAirline());
                            intent.putExtra("price", passengerInfo.getPrice());
                            intent.putExtra("available", passengerInfo.getAvailable());

                            // Only the launch is guarded. An exception such as
                            // ActivityNotFoundException is printed, and the tap has no other
                            // effect.
                            try {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // The logo address is built from AppConfig's scheme, "://", the static host
                    // and the airlines path, then the url string resource and the lowercased
                    // airline code plus ".png". An airline code "AB" ends the address in "ab.png".
                    // A null airline code throws before any image request is made.
                    String imageUrl = AppConfig.apiScheme + "://" + AppConfig.staticHost + AppConfig.airlinesPath + context.getResources().getString(R.string.url) + passengerInfo.getAirline().toLowerCase() + ".png";

                    // The placeholder shows while the image loads, and the error icon replaces it
                    // if the download fails. The catch covers exceptions thrown while the request
                    // is built and falls back to the bundled default icon.
                    try {
                        RequestCreator request = Picasso.get().load(imageUrl);
                        request.placeholder(R.drawable.default_flight_icon);
                        request.error(R.drawable.default_flight_icon);
                        request.into(guarantyCloseViewHolder.logoImage);
                    } catch (Exception e) {
                        Picasso.get().load(R.drawable.default_flight_icon).into(guarantyCloseViewHolder.logoImage);
                        e.printStackTrace();
                    }

                }

            } else if (holder instanceof GuarantyOpenViewHolder) {

                final GuarantyOpenViewHolder guarantyOpenViewHolder = (GuarantyOpenViewHolder) holder;
                final PassengerInfo passengerInfo = items.get(guarantyOpenViewHolder.getAdapterPosition());

                // Unlike the other branches, this one tests the item for null rather than
                // comparing the position with the list size.
                if (passengerInfo != null) {

                    guarantyOpenViewHolder.parentLayout.setOnClickListener(createGuarantyOpenClickListener(guarantyOpenViewHolder));

                    // total_price stays empty unless formatting succeeds, so a formatting failure
                    // shows an empty price. A failure after that point keeps the formatted price
                    // but may skip the color, time and number updates.
                    String total_price = "";
                    try {
                        total_price = AppUtils.formatThousandsString(passengerInfo.getFinalPrice());

                        if (Integer.valueOf(passengerInfo.getStatus()) == 1) {
                            guarantyOpenViewHolder.priceText.setTextColor(ContextCompat.getColor(context, R.color.black_text));
                        } else {
                            guarantyOpenViewHolder.priceText.setTextColor(ContextCompat.getColor(context, R.color.gray_text));
                        }

                        guarantyOpenViewHolder.timeText.setText(passengerInfo.getTime());
                        guarantyOpenViewHolder.flightNumberText.setText(passengerInfo.getFlightNumber().replaceAll("train", ""));


                    } catch (IndexOutOfBoundsException e) {
                        // The logged location comes from a new Throwable created here, so it
                        // points at this catch block rather than at the statement that failed. The
                        // exception itself is appended.
                        Log.i("D_I_T_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                        Log.i("D_I_T_Adapter", "IndexOutOfBoundsException -----> " + e);
                    } catch (Exception e) {
                        Log.i("D_I_T_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                        e.printStackTrace();
                        Log.i("D_I_T_Adapter", "GuarantyClose Exception e -----> " + e);

                    }
                    // These fields are set outside the try block, so they still update when that
                    // block fails part-way.
                    guarantyOpenViewHolder.priceText.setText(total_price);
                    guarantyOpenViewHolder.availableText.setText(passengerInfo.getAvailable());
                    guarantyOpenViewHolder.airlineText.setText(passengerInfo.getAirlineName());

                    // This uses the same logo address, placeholder, error icon and fallback as the
                    // guaranty-close row.
                    String imageUrl = AppConfig.apiScheme + "://" + AppConfig.staticHost + AppConfig.airlinesPath + context.getResources().getString(R.string.url) + passengerInfo.getAirline().toLowerCase() + ".png";

                    try {
                        RequestCreator request = Picasso.get().load(imageUrl);
                        request.placeholder(R.drawable.default_flight_icon);
                        request.error(R.drawable.default_flight_icon);
                        request.into(guarantyOpenViewHolder.logoImage);
                    } catch (Exception e) {
                        Picasso.get().load(R.drawable.default_flight_icon).into(guarantyOpenViewHolder.logoImage);
                        e.printStackTrace();
                    }
                }

            } else if (holder instanceof CloseTrainViewHolder) {

                final CloseTrainViewHolder closeTrainViewHolder = (CloseTrainViewHolder) holder;
                final PassengerInfo passengerInfo = items.get(closeTrainViewHolder.getAdapterPosition());

                if (closeTrainViewHolder.getAdapterPosition() < items.size()) {

                    closeTrainViewHolder.parentLayout.setOnClickListener(createCloseClickListener(closeTrainViewHolder));

                    String total_price = AppUtils.formatThousandsString(passengerInfo.getFinalPrice());

                    closeTrainViewHolder.timeText.setText(passengerInfo.getTime());
                    closeTrainViewHolder.availableText.setText(passengerInfo.getAvailable());
                    closeTrainViewHolder.flightNumberText.setText(passengerInfo.getFlightNumber().replaceAll("train", ""));
                    closeTrainViewHolder.priceText.setText(total_price);
                    // In this row type the price color is always the dark color; no status check
                    // is made.
                    closeTrainViewHolder.priceText.setTextColor(ContextCompat.getColor(context, R.color.black_text));
                    closeTrainViewHolder.airlineText.setText(passengerInfo.getAirlineName());
                    closeTrainViewHolder.originText.setText(AppUtils.getCityAbbreviation(context, passengerInfo.getFromCity()));
                    closeTrainViewHolder.destinationText.setText(AppUtils.getCityAbbreviation(context, passengerInfo.getToCity()));
                    // The sign label is made visible with the blue top-right rounded background on
                    // every bind of this row type.
                    closeTrainViewHolder.signText.setVisibility(View.VISIBLE);
                    closeTrainViewHolder.signText.setBackgroundResource(R.drawable.rounded_corners_top_right_blue);

                    // The class code is read again from the list at the current adapter position.
                    // A failure is logged, and the label keeps whatever text it already had.
                    try {
                        closeTrainViewHolder.typeAndClassText.setText(items.get(closeTrainViewHolder.getAdapterPosition()).getClassCode());
                    } catch (Exception e) {
                        Log.i("D_I_T_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                        e.printStackTrace();
                    }
                    // This is the same two-character rule as the guaranty-close row. Here it is
                    // wrapped, so a null description is logged instead of thrown.
                    try {
                        if (passengerInfo.getTypeDescription().length() < 2) {
                            closeTrainViewHolder.typeText.setVisibility(View.GONE);
                        } else {
                            closeTrainViewHolder.typeText.setVisibility(View.VISIBLE);
                            closeTrainViewHolder.typeText.setText(passengerInfo.getTypeDescription());
                        }

                    } catch (Exception e) {
                        Log.i("D_I_T_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                        e.printStackTrace();
                    }

                    // Produces the same share text and chooser as the guaranty-close row, built
                    // from the captured item.
                    closeTrainViewHolder.shareImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            long milis = Long.parseLong(passengerInfo.getTimestamp());

                            String currentDate = formatTimestamp(milis);

                            String text = context.getString(R.string.share_train_1) + AppUtils.getStringPref(context, "key_cities_abbreviation", passengerInfo.getFromCity()) + context.getString(R.string.share_2) + AppUtils.getStringPref(context, "key_cities_abbreviation", passengerInfo.getToCity()) + context.getString(R.string.next_line) + passengerInfo.getClassCode() + context.getString(R.string.next_line) + currentDate + context.getString(R.string.share_4) + passengerInfo.getTime() + context.getString(R.string.next_line) + context.getString(R.string.share_5) + AppUtils.formatThousandsString(passengerInfo.getFinalPrice()) + context.getString(R.string.share_6) + context.getString(R.string.next_line) + context.getString(R.string.next_line) + context.getString(R.string.share_7) + context.getString(R.string.site_url_www);

                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");

                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject_train));
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, text);

                            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_ticket)));

                        }
                    });

                    // Opens the seller address in whatever app handles ACTION_VIEW for it.
                    closeTrainViewHolder.openUrlButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = passengerInfo.getSellerUrl();

                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                            try {
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The topic subscription sits outside the try block, so it runs
                            // whether or not startActivity threw.
                            FirebaseMessaging.getInstance().subscribeToTopic("train_seller_site");
                        }
                    });

                    String imageUrl = AppConfig.apiScheme + "://" + AppConfig.staticHost + AppConfig.airlinesPath + context.getResources().getString(R.string.url) + passengerInfo.getAirline().toLowerCase() + ".png";

                    // This request is not inside a try block, unlike the guaranty rows, but it
                    // still uses the placeholder and error icons.
                    RequestCreator request = Picasso.get().load(imageUrl);
                    request.placeholder(R.drawable.default_flight_icon);
                    request.error(R.drawable.default_flight_icon);
                    request.into(closeTrainViewHolder.logoImage);

                }

            } else if (holder instanceof OpenTrainViewHolder) {

                final OpenTrainViewHolder openTrainViewHolder = (OpenTrainViewHolder) holder;
                final PassengerInfo passengerInfo = items.get(openTrainViewHolder.getAdapterPosition());

                if (openTrainViewHolder.getAdapterPosition() < items.size()) {

                    openTrainViewHolder.parentLayout.setOnClickListener(createOpenClickListener(openTrainViewHolder));
                    String total_price = AppUtils.formatThousandsString(passengerInfo.getFinalPrice());

                    openTrainViewHolder.timeText.setText(passengerInfo.getTime());
                    openTrainViewHolder.flightNumberText.setText(passengerInfo.getFlightNumber().replaceAll("train", ""));
                    openTrainViewHolder.airlineText.setText(passengerInfo.getAirlineName());
                    openTrainViewHolder.priceText.setText(total_price);
                    openTrainViewHolder.priceText.setTextColor(ContextCompat.getColor(context, R.color.black_text));
                    openTrainViewHolder.availableText.setText(passengerInfo.getAvailable());
                    openTrainViewHolder.signText.setVisibility(View.VISIBLE);
                    openTrainViewHolder.signText.setBackgroundResource(R.drawable.rounded_corners_top_right_blue);
                    // The type label follows the same two-character rule as the close row, with
                    // exceptions logged.
                    try {
                        if (passengerInfo.getTypeDescription().length() < 2) {
                            openTrainViewHolder.typeText.setVisibility(View.GONE);
                        } else {
                            openTrainViewHolder.typeText.setVisibility(View.VISIBLE);
                            openTrainViewHolder.typeText.setText(passengerInfo.getTypeDescription());
                        }

                    } catch (Exception e) {
                        Log.i("D_I_T_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                        e.printStackTrace();
                    }

                    // Uses the same scheme rule as the close row. This button has no topic
                    // subscription, and this row has no share icon.
                    openTrainViewHolder.openUrlButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = passengerInfo.getSellerUrl();

                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                            try {
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                    String imageUrl = AppConfig.apiScheme + "://" + AppConfig.staticHost + AppConfig.airlinesPath + context.getResources().getString(R.string.url) + passengerInfo.getAirline().toLowerCase() + ".png";

                    // This row loads the logo with no placeholder or error drawable and no
                    // surrounding try block.
                    Picasso.get().load(imageUrl).into(openTrainViewHolder.logoImage);

                }

            }

        }


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // If inflation throws, the error is logged and execution falls through to the return of
        // null after the try block.
        try {
            // view types are the codes of the item's GuarantyState
            switch (viewType) {
                // Codes 0 and 1 share the warranty layout. Their holders differ in which views
                // they look up and in what they hide when created.
                case 0: {
                    View v = LayoutInflater.from(context)
                            .inflate(R.layout.date_list_item_train_waranty, parent, false);
                    return new GuarantyCloseViewHolder(v);
                }
                case 1: {
                    View v = LayoutInflater.from(context)
                            .inflate(R.layout.date_list_item_train_waranty, parent, false);
                    return new GuarantyOpenViewHolder(v);
                }
                // Codes 4 and 5 share the train_all layout, with holders 4 and 5 differing the
                // same way as the warranty pair.
                case 4: {
                    View v = LayoutInflater.from(context)
                            .inflate(R.layout.date_list_item_train_all, parent, false);
                    return new CloseTrainViewHolder(v);
                }
                case 5: {
                    View v = LayoutInflater.from(context)
                            .inflate(R.layout.date_list_item_train_all, parent, false);
                    return new OpenTrainViewHolder(v);
                }
                // Any other code, including negative values, gets the loading row, and
                // onBindViewHolder fills nothing in it.
                default: {
                    View v = LayoutInflater.from(context)
                            .inflate(R.layout.dates_loading_item, parent, false);
                    return new LoadingViewHolder(v);
                }


            }

        } catch (Exception e) {
            Log.i("D_I_T_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Has no view references; the row shows only what the dates_loading_item layout contains.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        LoadingViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Holder for code 0: the full warranty row with route, class, type, share icon and reserve
     * button.
     */
    private class GuarantyCloseViewHolder extends RecyclerView.ViewHolder {
        TextView timeText, availableText, priceText, flightNumberText, typeAndClassText, typeText, airlineText, originText, destinationText;
        ImageView logoImage;
        Button reserveButton;
        ImageView shareImage;
        ConstraintLayout parentLayout;

        GuarantyCloseViewHolder(View itemView) {
            super(itemView);
            originText = itemView.findViewById(R.id.tv_origin);
            destinationText = itemView.findViewById(R.id.tv_destination);
            timeText = itemView.findViewById(R.id.date_list_item_text_time);
            availableText = itemView.findViewById(R.id.date_list_item_text_available);
            logoImage = itemView.findViewById(R.id.date_list_item_img_aailine_logo);
            priceText = itemView.findViewById(R.id.date_list_item_text_final_price);
            flightNumberText = itemView.findViewById(R.id.tv_flight_number);
            typeAndClassText = itemView.findViewById(R.id.tv_type_and_class);
            typeText = itemView.findViewById(R.id.date_list_item_text_type);
            reserveButton = itemView.findViewById(R.id.date_list_item_btn_open_url);
            shareImage = itemView.findViewById(R.id.share);
            parentLayout = itemView.findViewById(R.id.date_list_item_parent_layout);
            airlineText = itemView.findViewById(R.id.date_list_item_text_airline);
            // The button is found by the open-url id but is relabelled once here, and its click
            // opens ReserveTrain.
            reserveButton.setText(R.string.datelist_warranty_button);

        }

    }

    /**
     * Holder for code 1. It does not look up route, class, type, share or button views, so bind
     * never fills them for this row.
     */
    private class GuarantyOpenViewHolder extends RecyclerView.ViewHolder {
        TextView timeText, availableText, priceText, flightNumberText, airlineText;
        ImageView logoImage;
        ConstraintLayout parentLayout, childLayout;

        GuarantyOpenViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.date_list_item_text_time);
            availableText = itemView.findViewById(R.id.date_list_item_text_available);
            logoImage = itemView.findViewById(R.id.date_list_item_img_aailine_logo);
            airlineText = itemView.findViewById(R.id.date_list_item_text_airline);
            priceText = itemView.findViewById(R.id.date_list_item_text_final_price);
            flightNumberText = itemView.findViewById(R.id.tv_flight_number);

            parentLayout = itemView.findViewById(R.id.date_list_item_parent_layout);

            childLayout = itemView.findViewById(R.id.date_list_item_child_layout);
            // Visibility is set only here, not in onBindViewHolder, so the child layout stays
            // hidden for the life of the holder.
            childLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Holder for code 4: the full train_all row, including the seller-site button, share icon and
     * sign label.
     */
    private class CloseTrainViewHolder extends RecyclerView.ViewHolder {

        TextView timeText, availableText, priceText, flightNumberText, typeAndClassText, typeText, airlineText, originText, destinationText, signText;
        Button openUrlButton;
        ImageView logoImage;
        ImageView shareImage;
        ConstraintLayout parentLayout;

        CloseTrainViewHolder(View itemView) {
            super(itemView);
            originText = itemView.findViewById(R.id.tv_origin);
            destinationText = itemView.findViewById(R.id.tv_destination);
            timeText = itemView.findViewById(R.id.date_list_item_text_time);
            availableText = itemView.findViewById(R.id.date_list_item_text_available);
            logoImage = itemView.findViewById(R.id.date_list_item_img_aailine_logo);
            priceText = itemView.findViewById(R.id.date_list_item_text_final_price);
            flightNumberText = itemView.findViewById(R.id.tv_flight_number);
            typeAndClassText = itemView.findViewById(R.id.tv_type_and_class);
            typeText = itemView.findViewById(R.id.date_list_item_text_type);
            openUrlButton = itemView.findViewById(R.id.date_list_item_btn_open_url);
            shareImage = itemView.findViewById(R.id.share);
            airlineText = itemView.findViewById(R.id.date_list_item_text_airline);
            parentLayout = itemView.findViewById(R.id.date_list_item_parent_layout);
            signText = itemView.findViewById(R.id.tv_sign);

        }

    }

    /**
     * Holder for code 5. It is like code 4 but has no route, class-code or share views, and it
     * hides the child layout once when created.
     */
    private class OpenTrainViewHolder extends RecyclerView.ViewHolder {
        TextView timeText, availableText, priceText, flightNumberText, typeText;
        Button openUrlButton;
        ImageView logoImage;
        ConstraintLayout parentLayout, childLayout;
        TextView airlineText, signText;

        OpenTrainViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.date_list_item_text_time);
            availableText = itemView.findViewById(R.id.date_list_item_text_available);
            logoImage = itemView.findViewById(R.id.date_list_item_img_aailine_logo);
            priceText = itemView.findViewById(R.id.date_list_item_text_final_price);
            typeText = itemView.findViewById(R.id.date_list_item_text_type);
            flightNumberText = itemView.findViewById(R.id.tv_flight_number);
            openUrlButton = itemView.findViewById(R.id.date_list_item_btn_open_url);
            parentLayout = itemView.findViewById(R.id.date_list_item_parent_layout);
            childLayout = itemView.findViewById(R.id.date_list_item_child_layout);
            airlineText = itemView.findViewById(R.id.date_list_item_text_airline);
            signText = itemView.findViewById(R.id.tv_sign);
            childLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Click handler for code-5 rows. It reports the tap, sets the item to FREE_OPEN and rebinds
     * this holder in place.
     */
    private View.OnClickListener createOpenClickListener(final OpenTrainViewHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // NO_POSITION (-1) passes this size test. In that case the listener is called
                    // with -1, and then items.get(-1) throws IndexOutOfBoundsException, which the
                    // first catch logs.
                    if (holder.getAdapterPosition() < items.size()) {
                        listener.onItemClick(holder.getAdapterPosition());
                        items.get(holder.getAdapterPosition()).setPaymentInfo(GuarantyState.FREE_OPEN);
                        // setPaymentInfo changes the code that getItemViewType returns. However,
                        // calling onBindViewHolder directly refreshes this same holder without
                        // notifying the adapter, so the holder class stays the same until
                        // RecyclerView rebinds the row itself.
                        onBindViewHolder(holder, holder.getAdapterPosition());
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.i("D_I_T_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    Log.i("D_I_T_Adapter", "15:: IndexOutOfBoundsException -----> " + e);
                } catch (Exception e) {
                    Log.i("D_I_T_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Click handler for code-4 rows. It follows the same sequence as the open handler but writes
     * FREE_CLOSE.
     */
    private View.OnClickListener createCloseClickListener(final CloseTrainViewHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (holder.getAdapterPosition() < items.size()) {
                        listener.onItemClick(holder.getAdapterPosition());
                        items.get(holder.getAdapterPosition()).setPaymentInfo(GuarantyState.FREE_CLOSE);
                        onBindViewHolder(holder, holder.getAdapterPosition());
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.i("D_I_T_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    Log.i("D_I_T_Adapter", "14:: IndexOutOfBoundsException -----> " + e);
                } catch (Exception e) {
                    Log.i("D_I_T_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Click handler for code-1 rows. The guard tests the item for null rather than the list size,
     * so an out-of-range position throws from items.get and is logged as
     * IndexOutOfBoundsException.
     */
    private View.OnClickListener createGuarantyOpenClickListener(final GuarantyOpenViewHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (items.get(holder.getAdapterPosition()) != null) {
                        listener.onItemClick(holder.getAdapterPosition());
                        // GUARANTY_OPEN is written into the shared item, after the listener has
                        // been told the position.
                        items.get(holder.getAdapterPosition()).setPaymentInfo(GuarantyState.GUARANTY_OPEN);
                        onBindViewHolder(holder, holder.getAdapterPosition());
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.i("D_I_T_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    Log.i("D_I_T_Adapter", "IndexOutOfBoundsException -----> " + e);
                } catch (Exception e) {
                    Log.i("D_I_T_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    Log.i("D_I_T_Adapter", "Exception items.get(getAdapterPosition()).setExpandState(DateItemStatus.GUARANTY_OPEN) -----> " + e);

                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Click handler for code-0 rows. It uses the same null guard and order as the guaranty-open
     * handler but writes GUARANTY_CLOSE.
     */
    private View.OnClickListener createGuarantyCloseClickListener(final GuarantyCloseViewHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (items.get(holder.getAdapterPosition()) != null) {
                        listener.onItemClick(holder.getAdapterPosition());
                        items.get(holder.getAdapterPosition()).setPaymentInfo(GuarantyState.GUARANTY_CLOSE);
                        onBindViewHolder(holder, holder.getAdapterPosition());
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.i("D_I_T_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    Log.i("D_I_T_Adapter", "IndexOutOfBoundsException -----> " + e);
                } catch (Exception e) {
                    Log.i("D_I_T_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                    e.printStackTrace();
                    Log.i("D_I_T_Adapter", "listener onItemClick -----> " + e);
                }
            }
        };
    }

    /**
     * Returns DateSelector's formatted date followed by two spaces and DateSelector's weekday
     * name.
     */
    private String formatTimestamp(long timeStamp) {

        // The argument is in seconds. Multiplying by 1000L keeps the arithmetic in long, so
        // 1600000000 becomes 1600000000000 with no int overflow.
        Date date = new Date(timeStamp * 1000L);

        long updateMilisec = date.getTime();

        // Calendar.getInstance uses the device's default time zone, so the day read back depends
        // on the phone's zone setting.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(updateMilisec);
        // Despite the names, updateDay holds the year and updateYear holds the day of the month.
        // They reach DateSelector in year, month, day order.
        int updateDay = calendar.get(Calendar.YEAR);
        int updateMonth = calendar.get(Calendar.MONTH);
        int updateYear = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH counts from zero, so 1 is added: a January timestamp passes month 1.
        DateSelector selector = new DateSelector(updateDay, updateMonth + 1, updateYear);
        String formatedDate = "";
        try {
            // On ParseException the date part stays empty, and the result is only the two spaces
            // and the weekday name.
            formatedDate = selector.formatDate(selector.getYear(), selector.getMonth(), selector.getDay());
        } catch (ParseException pe) {
            Log.i("D_I_T_Adapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + pe);
            pe.printStackTrace();
        }

        String DateDay = "  " + selector.getWeekdayName();

        return formatedDate + DateDay;
    }

}

/*
 * Lists rental cars from BookingDetails records, each shown collapsed or expanded depending on the
 * item's getNights() value, which serves as the view type: 0 builds a RentCarHolder and 1 an
 * ExpandedRentCarHolder, both from one layout. Binding maps the record's string getters onto car
 * fields, loads the image with Picasso and formats the price. Row taps report only the adapter
 * position to RentCarClickListener; the adapter never changes an item's type itself. In expanded
 * rows the share icon sends a text built from string resources, the car and the agency details,
 * and the reserve button opens the dialer.
 */
package ir.lanririx.lanririx.adapter;

import android.content.ActivityNotFoundException;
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
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.BookingDetails;

import java.util.List;

public class RentCarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Agency name and address are used only inside the share text.
     */
    private String agencyName;
    private String agencyAddress;
    private List<BookingDetails> cars;
    private Context context;
    private RentCarClickListener listener;

    public RentCarAdapter(String agencyName, String agencyAddress, List<BookingDetails> cars, Context context, RentCarClickListener listener) {
        this.agencyName = agencyName;
        this.agencyAddress = agencyAddress;
        this.cars = cars;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Collapsed row: only image, name and price are bound, and the expand section is hidden.
     */
    class RentCarHolder extends RecyclerView.ViewHolder {
        ImageView carImage;
        TextView carName;
        TextView rentPrice;
        ConstraintLayout expandLayout;
        ConstraintLayout rowLayout;

        RentCarHolder(View itemView) {
            super(itemView);
            carImage = itemView.findViewById(R.id.iv_car_pic);
            carName = itemView.findViewById(R.id.tv_car_name);
            rentPrice = itemView.findViewById(R.id.tv_rent_price);
            expandLayout = itemView.findViewById(R.id.layout_expand);
            rowLayout = itemView.findViewById(R.id.layout_row);
        }

        /**
         * Clears any animation left on the row view; called when the row leaves the window.
         */
        void resetAnimation() {
            itemView.clearAnimation();
        }
    }

    /**
     * Expanded row: binds the same header views plus the specification texts, share icon and
     * reserve button inside the expand section.
     */
    class ExpandedRentCarHolder extends RecyclerView.ViewHolder {
        ImageView carImage;
        TextView carName;
        TextView rentPrice;
        ConstraintLayout expandLayout;
        ConstraintLayout rowLayout;
        TextView capacity;
        TextView kilometer;
        TextView fuel;
        TextView gear;
        TextView baggage;
        TextView airConditioner;
        TextView doors;
        TextView fuelIcon;
        TextView gearIcon;
        ImageView shareIcon;
        Button reserveButton;

        ExpandedRentCarHolder(View itemView) {
            super(itemView);
            carImage = itemView.findViewById(R.id.iv_car_pic);
            carName = itemView.findViewById(R.id.tv_car_name);
            rentPrice = itemView.findViewById(R.id.tv_rent_price);
            expandLayout = itemView.findViewById(R.id.layout_expand);
            rowLayout = itemView.findViewById(R.id.layout_row);
            capacity = itemView.findViewById(R.id.tv_capacity);
            kilometer = itemView.findViewById(R.id.tv_kilometer);
            fuel = itemView.findViewById(R.id.tv_fuel);
            gear = itemView.findViewById(R.id.tv_gear);
            baggage = itemView.findViewById(R.id.tv_baggage);
            airConditioner = itemView.findViewById(R.id.tv_air_conditioner);
            doors = itemView.findViewById(R.id.tv_doors);
            fuelIcon = itemView.findViewById(R.id.icon_fuel);
            gearIcon = itemView.findViewById(R.id.icon_gear);
            shareIcon = itemView.findViewById(R.id.iv_share);
            reserveButton = itemView.findViewById(R.id.btn_reserve);
        }
    }

    /**
     * Reads the adapter position at tap time rather than bind time, so it stays correct after
     * items above are inserted or removed; it can be RecyclerView.NO_POSITION while the holder is
     * being removed.
     */
    private View.OnClickListener createItemClickListener(final RecyclerView.ViewHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(holder.getAdapterPosition());
            }
        };
    }

    /**
     * Used by expanded rows; forwards the same position as createItemClickListener(), so the
     * receiver cannot tell a tap on a collapsed row from one on an expanded row.
     */
    private View.OnClickListener createRowClickListener(final RecyclerView.ViewHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(holder.getAdapterPosition());
            }
        };
    }

    private View.OnClickListener createCallClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribes the device to the rent_call messaging topic on every tap, before and
                // independently of the dial attempt.
                FirebaseMessaging.getInstance().subscribeToTopic("rent_call");
                try {
                    Toast.makeText(context, context.getString(R.string.call_24), Toast.LENGTH_LONG).show();
                    // ACTION_DIAL opens the dialer with the number from the rent_tel resource
                    // filled in, without placing the call; FLAG_ACTIVITY_NEW_TASK lets the start
                    // work when context is not an Activity. Without any dialer the
                    // ActivityNotFoundException is logged and nothing else happens.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(context.getString(R.string.rent_tel)));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Log.i("D_I_AdapterRentCar", "Call Failed -----> " + ex);
                }
            }
        };
    }

    private View.OnClickListener createShareClickListener(final String carName, final String rentPrice) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Car name and price are captured when the row is bound; the price goes through
                // the same thousands formatting as the row shows.
                String message = context.getString(R.string.share_rent_1) + carName + context.getString(R.string.share_rent_2)
                        + agencyName + context.getString(R.string.share_rent_3) + agencyAddress + context.getString(R.string.share_rent_4)
                        + AppUtils.formatThousandsString(rentPrice) + context.getString(R.string.share_rent_5)
                        + context.getString(R.string.share_rent_6) + context.getString(R.string.share_7) + context.getString(R.string.site_url_www);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The chooser asks the user to pick the target app each time, titled by the
                // share_ticket resource.
                context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_ticket)));
            }
        };
    }

    @Override
    public int getItemCount() {
        // cars must not be null here.
        return cars.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here must be 0 or 1, because those are the only types
        // onCreateViewHolder() can build a holder for.
        return cars.get(position).getNights();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the holder's current adapter position and skips binding when it has none.
        final int currentPosition = holder.getAdapterPosition();
        if (currentPosition == RecyclerView.NO_POSITION) return;
        BookingDetails car = cars.get(currentPosition);

        // Image URL, car name and price are read from getContactName(), getEndDate() and
        // getContactPhone(); a null value leaves whatever the recycled holder showed before, and a
        // null URL starts no Picasso load.
        String carImageUrl = car.getContactName();
        String carNameStr = car.getEndDate();
        String rentPriceStr = car.getContactPhone();

        if (holder instanceof RentCarHolder) {
            RentCarHolder rentCarHolder = (RentCarHolder) holder;
            rentCarHolder.expandLayout.setVisibility(View.GONE);
            if (carImageUrl != null) com.squareup.picasso.Picasso.get().load(carImageUrl).into(rentCarHolder.carImage);
            if (carNameStr != null) rentCarHolder.carName.setText(carNameStr);
            if (rentPriceStr != null) rentCarHolder.rentPrice.setText(AppUtils.formatThousandsString(rentPriceStr));
            rentCarHolder.rowLayout.setOnClickListener(this.createItemClickListener(rentCarHolder));
        } else {
            ExpandedRentCarHolder expandedHolder = (ExpandedRentCarHolder) holder;
            expandedHolder.expandLayout.setVisibility(View.VISIBLE);
            if (carImageUrl != null) com.squareup.picasso.Picasso.get().load(carImageUrl).into(expandedHolder.carImage);
            if (carNameStr != null) expandedHolder.carName.setText(carNameStr);
            if (rentPriceStr != null) expandedHolder.rentPrice.setText(AppUtils.formatThousandsString(rentPriceStr));

            // Specification values come from the other record getters as assigned here; each null
            // value leaves its text view unchanged.
            String capacityStr = car.getPrice();
            String kilometerStr = car.getRemark();
            String fuelStr = car.getReference();
            String gearStr = car.getTitle();
            String baggageStr = car.getStatus();
            String acStr = car.getBookingId();
            String doorsStr = car.getStartDate();

            if (capacityStr != null) expandedHolder.capacity.setText(capacityStr);
            if (kilometerStr != null) {
                // Either the word UNLIMITED in any case or the exact value 99999 shows the
                // unlimited resource instead of a number.
                if (kilometerStr.equalsIgnoreCase("UNLIMITED") || kilometerStr.equals("99999")) {
                    expandedHolder.kilometer.setText(R.string.unlimited);
                } else {
                    expandedHolder.kilometer.setText(kilometerStr);
                }
            }
            if (fuelStr != null) {
                expandedHolder.fuel.setText(fuelStr);
                // The fuel text is always shown as given; only the icon changes, to the electric
                // one when the text contains this fixed substring and to the non-electric one
                // otherwise.
                if (fuelStr.contains("برق")) {
                    expandedHolder.fuelIcon.setText(R.string.fuel_electric);
                } else {
                    expandedHolder.fuelIcon.setText(R.string.fuel_non_electric);
                }
            }
            if (gearStr != null) {
                // Only Y, in any case, means automatic; any other non-null value, including an
                // empty string, shows manual.
                if (gearStr.equalsIgnoreCase("Y")) {
                    expandedHolder.gear.setText(R.string.gear_automatic);
                    expandedHolder.gearIcon.setText(R.string.icon_gear_automatic);
                } else {
                    expandedHolder.gear.setText(R.string.gear_manual);
                    expandedHolder.gearIcon.setText(R.string.icon_gear_manual);
                }
            }
            if (baggageStr != null) expandedHolder.baggage.setText(baggageStr);
            if (acStr != null) {
                // Same rule as the gear: Y in any case shows it_has, anything else have_not.
                if (acStr.equalsIgnoreCase("Y")) {
                    expandedHolder.airConditioner.setText(R.string.it_has);
                } else {
                    expandedHolder.airConditioner.setText(R.string.have_not);
                }
            }
            if (doorsStr != null) expandedHolder.doors.setText(doorsStr);
            // Expanded rows get row, share and reserve listeners on each bind; collapsed rows get
            // only the row listener.
            expandedHolder.rowLayout.setOnClickListener(this.createRowClickListener(expandedHolder));
            expandedHolder.shareIcon.setOnClickListener(this.createShareClickListener(carNameStr, rentPriceStr));
            expandedHolder.reserveButton.setOnClickListener(this.createCallClickListener());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the adapter's context rather than the parent's; both holder types wrap
        // this layout and differ only in which views they look up.
        View view = LayoutInflater.from(context).inflate(R.layout.date_list_item_rent_car, parent, false);
        if (viewType == 0) {
            return new RentCarHolder(view);
        } else if (viewType == 1) {
            return new ExpandedRentCarHolder(view);
        }
        return null;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Only collapsed holders are reset; expanded holders keep any animation when detached.
        if (holder instanceof RentCarHolder) {
            try {
                RentCarHolder rentCarHolder = (RentCarHolder) holder;
                rentCarHolder.resetAnimation();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Receives only the adapter position; the receiver decides what a selection means.
     */
    public interface RentCarClickListener {
        void onItemSelected(int position);
    }
}

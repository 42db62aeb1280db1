/*
 * Shows flight offers as clickable cards in a RecyclerView. The constructor keeps the caller's
 * list. onCreateViewHolder inflates one card layout into a FlightOfferHolder, and onBindViewHolder
 * fills that holder's city labels, formatted price, price unit and a Picasso-loaded image from the
 * offer at that position. A tap on a card is forwarded, with its holder, to the
 * FlightOfferListener given at construction. Because getItemViewType returns the position itself,
 * every position is its own view type, so a holder is only reused for the same position.
 */
package ir.lanririx.lanririx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.Offer;

import java.util.List;

public class FlightOfferAdapter extends RecyclerView.Adapter<FlightOfferAdapter.FlightOfferHolder> {
    private Context context;
    private List<Offer> offers;
    private FlightOfferListener listener;

    public FlightOfferAdapter(Context context, List<Offer> offers, FlightOfferListener listener) {
        this.context = context;
        this.offers = offers;
        this.listener = listener;
    }

    @Override
    public FlightOfferHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.offercard_item_flight, parent, false);
        return new FlightOfferHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FlightOfferHolder holder, int pos) {
        // Skips holders that are not tied to a position and null list entries. The lines below
        // read the offer through the pos argument.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && offers.get(pos) != null) {
            // The listener gets the holder rather than an index, so the receiver reads the current
            // position from it at tap time.
            holder.itemView.setOnClickListener(buildClickListener(holder));

            String price = AppUtils.formatThousandsString(offers.get(pos).getPrice());

            // The selected state is what a TextView needs for marquee scrolling, if the card
            // layout ellipsizes these labels that way.
            holder.from.setSelected(true);
            holder.to.setSelected(true);

            // Shows whatever AppUtils.getStringPref returns for the "key_cities_full" key and the
            // offer's getFrom or getTo value.
            holder.from.setText(AppUtils.getStringPref(context, "key_cities_full", offers.get(pos).getFrom()));
            holder.to.setText(AppUtils.getStringPref(context, "key_cities_full", offers.get(pos).getTo()));

            holder.price.setText(price);
            holder.priceUnit.setText(offers.get(pos).getPriceUnit());

            // The same drawable is shown while the image loads and when it fails. Exceptions
            // thrown while building the request are printed, so the fields already set stay bound.
            try {
                Picasso.get()
                        .load(offers.get(pos).getImageUrl())
                        .placeholder(R.drawable.gradient_drawable)
                        .error(R.drawable.gradient_drawable)
                        .into(holder.image);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private View.OnClickListener buildClickListener(final FlightOfferHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(holder);
            }
        };
    }

    public interface FlightOfferListener {
        void onItemClick(FlightOfferHolder holder);
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    /**
     * Looks up the five card views once per inflation, so each bind only sets values.
     */
    public class FlightOfferHolder extends RecyclerView.ViewHolder {
        TextView from, to;
        TextView price, priceUnit;
        ImageView image;

        FlightOfferHolder(View view) {
            super(view);
            from = view.findViewById(R.id.ofc_from);
            to = view.findViewById(R.id.ofc_to);
            price = view.findViewById(R.id.ofc_price);
            priceUnit = view.findViewById(R.id.ofc_price_unit);
            image = view.findViewById(R.id.ofc_image);
        }
    }

    @Override
    public  int getItemViewType(int position){
        return  position;
    }
}

/*
 * Shows train offers as clickable cards, in the same way the flight offers are shown.
 * onCreateViewHolder inflates the train card layout into a TrainOfferHolder. onBindViewHolder
 * fills the city labels, formatted price, unit and a Picasso-loaded image from the offer at that
 * position. A tap passes the holder to the TrainClickListener. getItemViewType returns the
 * position, so each position has its own view type and its holder is only reused there.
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

public class TrainOfferAdapter extends RecyclerView.Adapter<TrainOfferAdapter.TrainOfferHolder> {
    private Context context;
    private List<Offer> offers;
    private TrainClickListener listener;

    public TrainOfferAdapter(Context context, List<Offer> offers, TrainClickListener listener) {
        this.context = context;
        this.offers = offers;
        this.listener = listener;
    }

    @Override
    public TrainOfferHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context; the stored context is still used below for the city
        // preference lookups.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.offercard_item_train, parent, false);
        return new TrainOfferHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final TrainOfferHolder holder, int pos) {
        // Skips holders that are not tied to a position and null entries. The offer is then read
        // through pos.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && offers.get(pos) != null) {
            // Passing the holder lets the receiver ask for its current position at tap time.
            holder.itemView.setOnClickListener(buildClickListener(holder));

            String price = AppUtils.formatThousandsString(offers.get(pos).getPrice());

            holder.from.setSelected(true);
            holder.to.setSelected(true);

            // Shows what AppUtils.getStringPref returns for the "key_cities_full" key and the
            // offer's getFrom or getTo value.
            holder.from.setText(AppUtils.getStringPref(context, "key_cities_full", offers.get(pos).getFrom()));
            holder.to.setText(AppUtils.getStringPref(context, "key_cities_full", offers.get(pos).getTo()));

            holder.price.setText(price);
            holder.priceUnit.setText(offers.get(pos).getPriceUnit());

            // The same drawable shows while loading and on failure. Exceptions raised while
            // building the request are printed, and the fields already set stay bound.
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

    private View.OnClickListener buildClickListener(final TrainOfferHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(holder);
            }
        };
    }

    public interface TrainClickListener {
        void onItemClick(TrainOfferHolder holder);
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    /**
     * Looks up the card's five views once per inflation.
     */
    public class TrainOfferHolder extends RecyclerView.ViewHolder {
        TextView from, to;
        TextView price, priceUnit;
        ImageView image;

        TrainOfferHolder(View view) {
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

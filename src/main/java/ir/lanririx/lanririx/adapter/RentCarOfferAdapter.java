package ir.lanririx.lanririx.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.RentCarOffer;

import java.util.List;

/**
 * Card list of rent-car offers; stable ids are position numbers, so they are stable only while the
 * order does not change.
 */
public class RentCarOfferAdapter extends RecyclerView.Adapter<RentCarOfferAdapter.RentCarOfferHolder> {
    private Context context;
    private List<RentCarOffer> offers;
    private RentCarClickListener listener;

    public RentCarOfferAdapter(Context context, List<RentCarOffer> offers, RentCarClickListener listener) {
        this.context = context;
        this.offers = offers;
        this.listener = listener;
        setHasStableIds(true);
    }

    @Override
    public RentCarOfferHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.offercard_item_rentcar, parent, false);
        return new RentCarOfferHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RentCarOfferHolder holder, int pos) {
        int position = holder.getAdapterPosition();

        if (position != RecyclerView.NO_POSITION){
            RentCarOffer offer = offers.get(position);

            // The listener gets the position as it was at bind time.
            holder.itemView.setOnClickListener(buildClickListener(position));

            // The price is passed as a string straight to formatThousandsString, with no per-day
            // arithmetic as in the hotel cards.
            String country = offer.getCountry(), station = offer.getStation(), code = offer.getCode(), price = offer.getPrice();
            // The image is found by the station code, not by its name, under the Stations path.
            String url = AppConfig.apiScheme +"://"+AppConfig.staticHost+"/Stations/"+ context.getString(R.string.url)+code+".jpg";
            Log.i("OfferCardsAdapterRent", "RentCar imageUrl -----> " + url);

            holder.country.setText(country);
            holder.station.setText(station);
            holder.price.setText(AppUtils.formatThousandsString(price));

            // No try/catch here, so an exception from Picasso comes out of onBindViewHolder.
            Picasso
                    .get()
                    .load(url)
                    .placeholder(R.drawable.gradient_drawable)
                    .error(R.drawable.gradient_drawable)
                    .into(holder.image);
        }
    }

    class RentCarOfferHolder extends RecyclerView.ViewHolder {
        private TextView country, station, price;
        private ImageView image;


        RentCarOfferHolder(View view) {
            super(view);
            country = view.findViewById(R.id.tv_country);
            station = view.findViewById(R.id.tv_station);
            price = view.findViewById(R.id.tv_price);
            image = view.findViewById(R.id.iv_image);
        }
    }

    private View.OnClickListener buildClickListener(final int j) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(j);
            }
        };
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    @Override
    public int getItemViewType(int position){
        // Each position is its own view type, so recycling happens only within the same position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, as setHasStableIds(true) requires.
        return position;
    }

    public interface RentCarClickListener {
        void onItemClick(int position);
    }
}

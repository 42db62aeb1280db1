/*
 * Shows hotel offers as cards. onBindViewHolder reads the HotelOffer at the holder's adapter
 * position and shows the city abbreviation, the hotel name and a per-day price. It also loads a
 * city image whose URL is built from AppConfig and a string resource. A tap reports the bound
 * position to the HotelClickListener. Stable ids are on and getItemId returns the position, so an
 * item's id is just its index; getItemViewType also gives every position its own view type.
 */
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
import ir.lanririx.lanririx.model.HotelOffer;

import java.util.List;

public class HotelOfferAdapter extends RecyclerView.Adapter<HotelOfferAdapter.HotelOfferHolder> {
    private Context context;
    private List<HotelOffer> offers;
    private HotelClickListener listener;

    public HotelOfferAdapter(Context context, List<HotelOffer> offers, HotelClickListener listener) {
        this.context = context;
        this.offers = offers;
        this.listener = listener;
        setHasStableIds(true);
    }

    @Override
    public HotelOfferHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.offercard_item_hotel, parent, false);
        return new HotelOfferHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HotelOfferHolder holder, int pos) {
        // Uses the holder's current adapter position instead of the pos argument. NO_POSITION
        // means the holder is not attached to an item, so nothing is bound.
        int position = holder.getAdapterPosition();

        if (position != RecyclerView.NO_POSITION){
            HotelOffer offer = offers.get(position);

            // The position is captured as a value at bind time and passed to onItemClick on tap.
            holder.itemView.setOnClickListener(buildClickListener(position));

            String city = offer.getCity(), hotel = offer.getHotel();
            // Integer division, left to right. For a price of 1,200,000 over 3 days and 2 rooms:
            // 1,200,000/10 = 120,000, then /3 = 40,000, then /2 = 20,000. Remainders are dropped
            // at each step, and a days or rooms value of 0 throws ArithmeticException.
            int day = offer.getDays(), room = offer.getRooms(), daily =offer.getPrice()/10/day/room;
            // Joins the scheme, "://", the static host, "/Cities/", the R.string.url resource, the
            // city name and ".jpg".
            String url = AppConfig.apiScheme +"://"+AppConfig.staticHost+"/Cities/"+ context.getString(R.string.url)+city+".jpg";

            Log.i("OfferCardsAdapterHotel", "Hotel imageUrl -----> " + url);

            holder.city.setSelected(true);
            holder.hotel.setSelected(true);

            // Shows the abbreviation that AppUtils.getCityAbbreviation gives for the city, not the
            // raw city value used in the image URL.
            holder.city.setText(AppUtils.getCityAbbreviation(context, city));
            holder.hotel.setText(hotel);
            holder.price.setText(AppUtils.formatThousandsString(String.valueOf(daily)));

            // The same drawable covers both loading and failure.
            Picasso
                    .get()
                    .load(url)
                    .placeholder(R.drawable.gradient_drawable)
                    .error(R.drawable.gradient_drawable)
                    .into(holder.image);
        }
    }

    /**
     * Caches the four card views found at inflation.
     */
    class HotelOfferHolder extends RecyclerView.ViewHolder {
        private TextView city, hotel, price;
        private ImageView image;

        HotelOfferHolder(View view) {
            super(view);
            city = view.findViewById(R.id.tv_city);
            hotel = view.findViewById(R.id.tv_hotel);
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
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Receives the index captured when the card was bound.
     */
    public interface HotelClickListener {
        void onItemClick(int position);
    }
}

/*
 * Shows hotels in a RecyclerView and narrows them through a Filter whose query string begins with
 * a mode prefix. The adapter keeps the full list and the shown list, which start as the same list.
 * performFiltering builds a new shown list from the full one, and publishResults stores it and
 * redraws. Each bound row loads its image with Picasso, formats the price through AppUtils and
 * passes a tap on the row to the ItemSelectListener with that row's Hotel.
 */
package ir.lanririx.lanririx.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.helper.ItemSelectListener;
import ir.lanririx.lanririx.model.Hotel;
import ir.lanririx.lanririx.model.status.SortType;

import java.util.ArrayList;
import java.util.List;

public class HotelAdapter extends RecyclerView.Adapter<HotelAdapter.HotelViewHolder> implements Filterable  {

    /**
     * Full list from the constructor; performFiltering reads only this list, never filteredHotels.
     */
    private List<Hotel> hotels;
    /**
     * List currently on screen; getItemCount and onBindViewHolder both read it.
     */
    private List<Hotel> filteredHotels;
    /**
     * Mode set by the last query that had a known prefix. It persists between filter calls, so a
     * query without a prefix reuses the previous mode, and it stays null until a prefix is seen.
     */
    private SortType searchType;
    private ItemSelectListener listener;

    public HotelAdapter(List<Hotel> hotels, ItemSelectListener listener) {
        this.hotels = hotels;
        filteredHotels = hotels;
        this.listener = listener;
    }

    public static class HotelViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView address;
        TextView price;
        ImageView image;
        RatingBar ratingBar;

        public HotelViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_name);
            address = view.findViewById(R.id.tv_address);
            price = view.findViewById(R.id.tv_price);
            image = view.findViewById(R.id.iv_image);
            ratingBar = view.findViewById(R.id.rating_bar);
        }
    }

    /**
     * Each position is its own view type, so a holder is only ever reused for the same row
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return filteredHotels.size();
    }

    /**
     * A fresh listener is made on each bind and captures that Hotel, so a tap reports the hotel
     * shown when the row was last bound.
     */
    private View.OnClickListener createClickListener(final Hotel hotel) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotelAdapter.this.listener.onSelect(hotel);
            }
        };
        return listener;
    }

    @Override
    public void onBindViewHolder(HotelViewHolder hotelViewHolder, int position) {
        // skip holders that have no valid position (-1)
        if(hotelViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            // Reads the row through getAdapterPosition() on the holder and ignores the position
            // argument.
            Hotel hotel = filteredHotels.get(hotelViewHolder.getAdapterPosition());
            Log.i("HotelAdapter", "Hotel Name -----> " + hotel.getName());

            // A null or empty URL skips Picasso, and the ImageView is left unchanged.
            String imageUrl = hotel.getImageUrl();
            if(imageUrl != null && !imageUrl.isEmpty()) {
                Picasso.get().load(imageUrl).into(hotelViewHolder.image);
            }

            hotelViewHolder.name.setText(hotel.getName());
            hotelViewHolder.address.setText(hotel.getAddress());
            // Integer division drops the last digit before formatting. For example, a price of
            // 125000 becomes "12500" and is then passed to AppUtils.formatThousandsString.
            String sPrice = String.valueOf(hotel.getPrice() / 10);
            hotelViewHolder.price.setText(AppUtils.formatThousandsString(sPrice));
            // The star count sets how many stars the RatingBar draws, not its rating value.
            hotelViewHolder.ratingBar.setNumStars(hotel.getStars());

            hotelViewHolder.itemView.setOnClickListener(createClickListener(hotel));
        }
    }

    @Override
    public HotelViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hotel_item, viewGroup, false);
        HotelViewHolder hotelViewHolder = new HotelViewHolder(v);
        return hotelViewHolder;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // The query starts with a mode word. For example, "star4" selects STAR and leaves
                // "4". replace removes every occurrence of that word, not only the leading one.
                String target = constraint.toString();
                if(target.startsWith("name_address")) {
                    HotelAdapter.this.searchType = SortType.NAME_ADDRESS;
                    target = target.replace("name_address", "");
                } else if(target.startsWith("star")) {
                    HotelAdapter.this.searchType = SortType.STAR;
                    target = target.replace("star", "");
                } else if(target.startsWith("price")) {
                    HotelAdapter.this.searchType = SortType.PRICE;
                    target = target.replace("price", "");
                }

                List<Hotel> result;
                // An empty remainder, including a bare prefix such as "price", returns the full
                // list object itself.
                if (target.isEmpty()) {
                    result = hotels;
                } else {
                    List<Hotel> filteringList = new ArrayList<>();
                    for (Hotel hotel : hotels) {

                        if (HotelAdapter.this.searchType == SortType.NAME_ADDRESS) {
                            String name;
                            String address;

                            // Name, address and query go through the same normalisation, so the
                            // contains test compares like with like; the query is normalised again
                            // for each hotel.
                            name = AppUtils.normalizePersianChars(hotel.getName());
                            address = AppUtils.normalizePersianChars(hotel.getAddress());

                            target = AppUtils.normalizePersianChars(target);

                            if (name.contains(target) || address.contains(target)) {
                                filteringList.add(hotel);
                            }

                        } else if (HotelAdapter.this.searchType == SortType.STAR) {

                            // Each piece returned by AppUtils.splitToChars is searched for in the
                            // decimal text of the star count, and the hotel is added once for each
                            // piece that matches. Modes other than NAME_ADDRESS and STAR add no
                            // hotel.
                            for (String chars : AppUtils.splitToChars(target)) {
                                if(String.valueOf(hotel.getStars()).contains(chars)) {
                                    filteringList.add(hotel);
                                }
                            }
                        }


                    }
                    result = filteringList;
                }
                FilterResults filterResults = new FilterResults();
                // The result is handed to publishResults, which assigns filteredHotels on the UI
                // thread.
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown list and redraws every row, since no finer change
                // notifications are worked out.
                filteredHotels = (ArrayList<Hotel>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}

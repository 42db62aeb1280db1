/*
 * Shows a list of TripInfo entries in a RecyclerView, one fragment_basket_item row each, and
 * reports taps back through ItemClickListener with the row's position. onCreateViewHolder inflates
 * the row, and BasketViewHolder looks up its views once. onBindViewHolder then fills the text
 * fields and picks between a free layout with a gift icon and a paid layout. It makes that choice
 * from the integer in getCurrency() and from the number shown in the price field. The constructor
 * keeps the caller's list as given, and each bind reads from it.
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

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.model.TripInfo;

import java.util.List;

public class BasketAdapter extends RecyclerView.Adapter<BasketAdapter.BasketViewHolder> {

    /**
     * Used only to get a LayoutInflater when new rows are created.
     */
    private Context context;
    /**
     * The caller's list, kept by reference, so the caller's changes show up once the caller
     * notifies the adapter.
     */
    private List<TripInfo> items;
    private ItemClickListener clickListener;


    public BasketAdapter(Context context, List<TripInfo> items, ItemClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only hands a recycled holder back to
        // the same position. A holder whose views were hidden for one item's free layout is
        // therefore not reused for a different position.
        return position;
    }

    @Override
    public void onBindViewHolder(BasketViewHolder holder, int position) {

        // Rows where getAdapterPosition() returns NO_POSITION are skipped, and the item is read
        // through getAdapterPosition() rather than the position argument.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {

            TripInfo item = items.get(holder.getAdapterPosition());
            if (item != null) {
                try {
                    holder.nameView.setText(item.getDestination());
                    holder.linkCountView.setText(item.getDepartureDate());
                    holder.timeView.setText(item.getReturnDate());
                    holder.priceView.setText(item.getCabinClass());
                    holder.personView.setText(item.getAirline());

                    // The listener captures the position at bind time, so if items move without a
                    // rebind, a tap reports the old position.
                    holder.itemView.setOnClickListener(createClickListener(holder.getAdapterPosition()));

                    // The disposable flag must hold an integer string. Anything else throws
                    // NumberFormatException, which is caught below, and the row keeps only the
                    // fields already set.
                    int request = Integer.valueOf(items.get(holder.getAdapterPosition()).getCurrency());
                    // Value 1 takes the free layout whatever the price: the price and person
                    // fields are hidden, both labels read price_free and the gift icon is shown.
                    if (request == 1) {
                        holder.shoppingView.setText(R.string.disposable_1);
                        holder.priceView.setVisibility(View.GONE);
                        holder.personView.setVisibility(View.GONE);
                        holder.priceLabelView.setText(R.string.price_free);
                        holder.personLabelView.setText(R.string.price_free);
                        holder.giftIcon.setVisibility(View.VISIBLE);
                    } else {
                        // Any other value parses the text just written to priceView, which is
                        // getCabinClass(). For example "0" gives the free layout with shoppingView
                        // hidden too, "120" keeps the paid layout with buy_unlimited, and
                        // non-numeric text ends in the NumberFormatException catch.
                        int price = Integer.valueOf(holder.priceView.getText().toString().trim());

                        if (price == 0) {
                            holder.shoppingView.setVisibility(View.GONE);
                            holder.priceView.setVisibility(View.GONE);
                            holder.personView.setVisibility(View.GONE);
                            holder.priceLabelView.setText(R.string.price_free);
                            holder.personLabelView.setText(R.string.price_free);
                            holder.giftIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.shoppingView.setText(R.string.buy_unlimited);
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    // Reached if the list shrinks between the position check and the get inside
                    // the try; the row keeps the text already set.
                    Log.i("BasketAdapter", "IndexOutOfBoundsException -----> " + e);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public BasketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent without attaching, so the row gets the parent's layout
        // parameters while RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_basket_item, parent, false);
        return new BasketViewHolder(view);
    }

    private View.OnClickListener createClickListener(final int j) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Exceptions thrown while handling the tap, including from a null
                    // clickListener, are printed and swallowed rather than leaving the click
                    // handler.
                    clickListener.onItemClick(j);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Holds the row's views, found once per holder, so binding does not search the layout again.
     */
    class BasketViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView linkCountView;
        private TextView timeView;
        private TextView priceView;
        private TextView priceLabelView;
        private TextView personView;
        private TextView personLabelView;
        private TextView shoppingView;

        private ImageView giftIcon;

        BasketViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.frag_basket_item_nameBasket);
            linkCountView = itemView.findViewById(R.id.frag_basket_item_number_of_link_value);
            timeView = itemView.findViewById(R.id.frag_basket_item_time_value);
            priceView = itemView.findViewById(R.id.frag_basket_item_price_value);
            priceLabelView = itemView.findViewById(R.id.frag_basket_item_price_text);
            personView = itemView.findViewById(R.id.frag_basket_item_person_value);
            personLabelView = itemView.findViewById(R.id.frag_basket_item_person_text);
            shoppingView = itemView.findViewById(R.id.frag_basket_item_shopping_value);
            giftIcon = itemView.findViewById(R.id.icon_gift);

        }
    }
}

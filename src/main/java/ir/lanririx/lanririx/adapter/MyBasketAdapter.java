/*
 * Lists PriceDetail entries as expandable rows in a RecyclerView, using each entry's quantity as
 * its view type: 0 builds a collapsed holder and any other value an expanded one. Both holders
 * inflate the same my_basket_item layout. They differ only in whether the child layout is shown on
 * bind and in which click listener the parent layout gets. Tapping a collapsed row sets its
 * quantity to 1, tapping an expanded row sets it to 0, and each tap then rebinds that holder. The
 * PriceDetail objects are changed in place, so the caller's list sees the new quantities.
 */
package ir.lanririx.lanririx.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.model.PriceDetail;

import java.util.List;

public class MyBasketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Caller's list, held by reference; the click listeners write quantity changes into its
     * elements.
     */
    private List<PriceDetail> baskets;
    /**
     * Context used for every inflation in onCreateViewHolder.
     */
    private Context context;

    /**
     * Holder for rows whose quantity is 0; its fields match the expanded holder one for one
     * because both read the same layout ids.
     */
    private class BasketCollapsedHolder extends RecyclerView.ViewHolder {
        TextView state;
        TextView restLink;
        TextView end;
        TextView packet;
        TextView restLinkValue;
        TextView startValue;
        LinearLayout parentLayout;
        LinearLayout childLayout;

        BasketCollapsedHolder(View view) {
            super(view);
            state = view.findViewById(R.id.my_basket_item_state);
            restLink = view.findViewById(R.id.my_basket_item_rest_link);
            end = view.findViewById(R.id.my_basket_item_end);
            packet = view.findViewById(R.id.my_basket_item_packet);
            restLinkValue = view.findViewById(R.id.my_basket_item_rest_link_value);
            startValue = view.findViewById(R.id.my_basket_item_start_value);
            parentLayout = view.findViewById(R.id.my_basket_item_parent_layout);
            childLayout = view.findViewById(R.id.my_basket_item_child_layout);
        }
    }

    /**
     * Holder for rows with any non-zero quantity; it is bound like the collapsed holder except for
     * child visibility and click listener.
     */
    private class BasketExpandedHolder extends RecyclerView.ViewHolder {
        TextView state;
        TextView restLink;
        TextView end;
        TextView packet;
        TextView restLinkValue;
        TextView startValue;
        LinearLayout parentLayout;
        LinearLayout childLayout;

        BasketExpandedHolder(View view) {
            super(view);
            state = view.findViewById(R.id.my_basket_item_state);
            restLink = view.findViewById(R.id.my_basket_item_rest_link);
            end = view.findViewById(R.id.my_basket_item_end);
            packet = view.findViewById(R.id.my_basket_item_packet);
            restLinkValue = view.findViewById(R.id.my_basket_item_rest_link_value);
            startValue = view.findViewById(R.id.my_basket_item_start_value);
            parentLayout = view.findViewById(R.id.my_basket_item_parent_layout);
            childLayout = view.findViewById(R.id.my_basket_item_child_layout);
        }
    }

    public MyBasketAdapter(List<PriceDetail> baskets, Context context) {
        this.baskets = baskets;
        this.context = context;
    }

    /**
     * Click handler for a collapsed row. It finds the entry by the holder's adapter position at
     * click time, sets the quantity to 1, shows the child layout and rebinds the same holder.
     * Exceptions thrown during the update and rebind are logged and swallowed.
     */
    private View.OnClickListener createEnableListener(final BasketCollapsedHolder holder) {
        View.OnClickListener listener;
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PriceDetail basket = baskets.get(holder.getAdapterPosition());
                if (basket != null) {
                    try {
                        // Quantity feeds getItemViewType, so the next time RecyclerView asks for
                        // this position's type it gets 1 and uses an expanded holder.
                        basket.setQuantity(1);
                        holder.childLayout.setVisibility(View.VISIBLE);
                        onBindViewHolder(holder, holder.getAdapterPosition());

                    } catch (IndexOutOfBoundsException e) {
                        Log.i("MyBasketAdapter", "IndexOutOfBoundsException -----> " + e);
                    } catch (Exception e) {
                        Log.i("MyBasketAdapter", "Exception e -----> " + e);
                        e.printStackTrace();
                    }
                }
            }
        };
        return listener;
    }

    /**
     * Mirror of the enable listener for expanded rows: the quantity goes back to 0, the child
     * layout is hidden and the holder is rebound, with the same logging of exceptions.
     */
    private View.OnClickListener createDisableListener(final BasketExpandedHolder holder) {
        View.OnClickListener listener;
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position is read at click time, so the entry matches where the row
                // is now, not where it was when the listener was made.
                PriceDetail basket = baskets.get(holder.getAdapterPosition());
                if (basket != null) {
                    try {
                        basket.setQuantity(0);
                        holder.childLayout.setVisibility(View.GONE);
                        onBindViewHolder(holder, holder.getAdapterPosition());

                    } catch (IndexOutOfBoundsException e) {
                        Log.i("MyBasketAdapter", "IndexOutOfBoundsException -----> " + e);
                    } catch (Exception e) {
                        Log.i("MyBasketAdapter", "Exception e -----> " + e);
                        e.printStackTrace();
                    }
                }
            }
        };
        return listener;
    }

    @Override
    public int getItemCount() {
        return baskets.size();
    }

    /**
     * Quantity is used directly as the view type. For example, quantity 0 gives type 0
     * (collapsed), and quantity 2 gives type 2, which onCreateViewHolder also treats as expanded.
     * Each distinct quantity gets its own holder pool.
     */
    @Override
    public int getItemViewType(int position) {
        return baskets.get(position).getQuantity();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder.getAdapterPosition() != RecyclerView.NO_POSITION) {    // skip holders that have no valid position
            PriceDetail basket = baskets.get(holder.getAdapterPosition());
            // The holder's class, fixed by the view type when it was created, decides which branch
            // runs; both branches fill the same fields from the same getters.
            if (holder instanceof BasketCollapsedHolder) {
                BasketCollapsedHolder collapsedHolder = (BasketCollapsedHolder) holder;
                if (basket != null) {
                    // A new listener is attached on every bind. It captures the holder, not the
                    // entry, and finds the entry by position when tapped.
                    collapsedHolder.parentLayout.setOnClickListener(createEnableListener(collapsedHolder));
                    collapsedHolder.startValue.setText(basket.getTaxes());
                    collapsedHolder.end.setText(basket.getBaseFare());
                    collapsedHolder.restLinkValue.setText(basket.getFees());
                    collapsedHolder.restLink.setText(basket.getTotal());
                    collapsedHolder.packet.setText(basket.getCurrency());
                    // Discount text "enable" shows the active label, and any other value shows the
                    // expired label; getDiscount() must not return null here.
                    if (basket.getDiscount().equals("enable")) {
                        collapsedHolder.state.setText(R.string.my_basket_adapter_active);
                    } else {
                        collapsedHolder.state.setText(R.string.my_basket_adapter_expired);
                    }
                    // Collapsed rows hide the child layout on every bind.
                    collapsedHolder.childLayout.setVisibility(View.GONE);
                }
            } else if (holder instanceof BasketExpandedHolder) {
                BasketExpandedHolder expandedHolder = (BasketExpandedHolder) holder;
                if (basket != null) {
                    expandedHolder.parentLayout.setOnClickListener(createDisableListener(expandedHolder));
                    expandedHolder.startValue.setText(basket.getTaxes());
                    expandedHolder.end.setText(basket.getBaseFare());
                    expandedHolder.restLinkValue.setText(basket.getFees());
                    expandedHolder.restLink.setText(basket.getTotal());
                    expandedHolder.packet.setText(basket.getCurrency());
                    if (basket.getDiscount().equals("enable")) {
                        expandedHolder.state.setText(R.string.my_basket_adapter_active);
                    } else {
                        expandedHolder.state.setText(R.string.my_basket_adapter_expired);
                    }
                    // Expanded rows show the child layout on every bind.
                    expandedHolder.childLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        // view type 0 is the collapsed item, any other the expanded one
        if (viewType == 0) {
            // Inflated without attaching to the parent, so RecyclerView can add the view itself
            // using the parent's layout params.
            view = LayoutInflater.from(context).inflate(R.layout.my_basket_item, viewGroup, false);
            return new BasketCollapsedHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.my_basket_item, viewGroup, false);
            return new BasketExpandedHolder(view);
        }
    }
}

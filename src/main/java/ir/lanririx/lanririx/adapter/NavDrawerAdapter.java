/*
 * Fills the navigation drawer list with two kinds of row, picked by each item's getViewType: 1
 * inflates a title-and-icon row, and any other value inflates a divider. Only NavItemHolder rows
 * are bound, with their title and icon set; the icon is a TextView, so it takes text. Divider rows
 * hold no views to fill.
 */
package ir.lanririx.lanririx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.model.DrawerItem;

import java.util.List;

public class NavDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Created once from the constructor's context and reused for every inflation.
     */
    private final LayoutInflater inflater;
    private List<DrawerItem> items;

    public NavDrawerAdapter(Context context, List<DrawerItem> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;

            // Any view type other than 1 falls through to a divider.
            if (viewType == 1) {
                itemView = inflater.inflate(R.layout.nav_drawer_item, parent, false);
                return new NavItemHolder(itemView);
            }

            itemView = inflater.inflate(R.layout.nav_drawer_divider, parent, false);
            return new DividerHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            // Read by adapter position after the NO_POSITION check, not by pos.
            final DrawerItem navItem = items.get(holder.getAdapterPosition());



            // DividerHolder has nothing to bind, so only item rows are filled.
            if (holder instanceof NavItemHolder) {

                NavItemHolder navItemHolder = (NavItemHolder)holder;

                navItemHolder.title.setText(navItem.getTitle());
                navItemHolder.icon.setText(navItem.getIcon());

            }

        }

    }



    @Override

    public int getItemCount() {

        return items.size();

    }



    @Override

    public int getItemViewType(int position) {

        // Delegates to the item; the value picks the row kind in onCreateViewHolder.
        return items.get(position).getViewType();

    }



    class NavItemHolder extends RecyclerView.ViewHolder {

        final TextView title;

        final TextView icon;



        NavItemHolder(View view) {

            super(view);

            title = view.findViewById(R.id.title);

            icon = view.findViewById(R.id.icon);

        }

    }



    class DividerHolder extends RecyclerView.ViewHolder {

        DividerHolder(View view) {

            super(view);

        }

    }

}

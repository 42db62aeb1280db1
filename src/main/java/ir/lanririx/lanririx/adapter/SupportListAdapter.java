/*
 * Lists support requests (ReserveRequest) in a RecyclerView, with a row style chosen by each
 * item's getPassengers() value: 1 new, 2 done, 3 locked, 4 check, and any other value a loading
 * row with a progress bar. All four status holders share the support_item layout, and each
 * constructor paints a fixed background colour for its status. onBindViewHolder then sets the
 * title, the departure and return dates as created and modified, the status icon and text, and a
 * click listener that reports the row's position. Loading rows are not filled and get no click
 * listener.
 */
package ir.lanririx.lanririx.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;
import ir.lanririx.lanririx.customviews.widgets.TvIcon;
import ir.lanririx.lanririx.model.ReserveRequest;

import java.util.List;

public class SupportListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference; the caller changes it and then notifies the adapter.
     */
    private List<ReserveRequest> items;
    private ItemClickListener clickListener;


    public SupportListAdapter(List<ReserveRequest> items, ItemClickListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value doubles as the view type, so holders of one status are only reused for items
        // with the same value.
        return items.get(position).getPassengers();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows where getAdapterPosition() returns NO_POSITION are skipped, and the item is read
        // through getAdapterPosition().
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {

            // Fetched before the type checks; for a loading row it is read but nothing is bound.
            ReserveRequest item = items.get(holder.getAdapterPosition());
            // Each branch overwrites the icon and status text set in the holder's constructor. New
            // rows get the done icon with the new status, and done rows get the done pair again.
            // Locked rows get the done icon with the locked status, and check rows get the lock
            // icon with the check status.
            if (holder instanceof NewViewHolder) {

                ((NewViewHolder) holder).titleView.setText(item.getTitle());
                ((NewViewHolder) holder).createdView.setText(item.getDepartureDate());
                ((NewViewHolder) holder).modifiedView.setText(item.getReturnDate());
                ((NewViewHolder) holder).statusIcon.setText(R.string.done);
                ((NewViewHolder) holder).statusView.setText(R.string.support_list_item_new);

                ((NewViewHolder) holder).itemView.setOnClickListener(createClickListener(holder.getAdapterPosition()));
            } else if (holder instanceof DoneViewHolder) {

                ((DoneViewHolder) holder).titleView.setText(item.getTitle());
                ((DoneViewHolder) holder).createdView.setText(item.getDepartureDate());
                ((DoneViewHolder) holder).modifiedView.setText(item.getReturnDate());
                ((DoneViewHolder) holder).statusIcon.setText(R.string.done);
                ((DoneViewHolder) holder).statusView.setText(R.string.support_list_item_done);

                ((DoneViewHolder) holder).itemView.setOnClickListener(createClickListener(holder.getAdapterPosition()));
            } else if (holder instanceof LockedViewHolder) {

                ((LockedViewHolder) holder).titleView.setText(item.getTitle());
                ((LockedViewHolder) holder).createdView.setText(item.getDepartureDate());
                ((LockedViewHolder) holder).modifiedView.setText(item.getReturnDate());
                ((LockedViewHolder) holder).statusIcon.setText(R.string.done);
                ((LockedViewHolder) holder).statusView.setText(R.string.support_list_item_lock);

                ((LockedViewHolder) holder).itemView.setOnClickListener(createClickListener(holder.getAdapterPosition()));
            } else if (holder instanceof CheckViewHolder) {

                ((CheckViewHolder) holder).titleView.setText(item.getTitle());
                ((CheckViewHolder) holder).createdView.setText(item.getDepartureDate());
                ((CheckViewHolder) holder).modifiedView.setText(item.getReturnDate());
                ((CheckViewHolder) holder).statusIcon.setText(R.string.lock);
                ((CheckViewHolder) holder).statusView.setText(R.string.support_list_item_check);

                ((CheckViewHolder) holder).itemView.setOnClickListener(createClickListener(holder.getAdapterPosition()));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Values 1 to 4 share support_item and differ only in the holder class; values such as 0
        // or 5 fall through to support_item_loading.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.support_item, parent, false);
            return new NewViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.support_item, parent, false);
            return new DoneViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.support_item, parent, false);
            return new LockedViewHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.support_item, parent, false);
            return new CheckViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.support_item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    /**
     * The position is fixed when the row is bound, so a tap reports where the item was at that
     * bind.
     */
    private View.OnClickListener createClickListener(final int j) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(j);
            }
        };
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Its constructor applies this status's background colour and a done icon with the done text,
     * and binding replaces that text with the new status.
     */
    class NewViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView createdView;
        TextView modifiedView;
        TextView statusView;
        LinearLayout statusBackground;
        TvIcon statusIcon;

        NewViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            createdView = itemView.findViewById(R.id.tv_created);
            modifiedView = itemView.findViewById(R.id.tv_modified);
            statusView = itemView.findViewById(R.id.tv_status);
            statusBackground = itemView.findViewById(R.id.support_item_status_background);
            statusIcon = itemView.findViewById(R.id.support_item_status_icon);

            // The background colour is set once per holder and binding never touches it, so it
            // stays tied to the view type.
            statusBackground.setBackgroundColor(Color.parseColor("#9B59B6"));
            statusIcon.setText(R.string.done);
            statusView.setText(R.string.support_list_item_done);
        }
    }

    /**
     * Done rows: the constructor's done icon and done text are the same pair that binding sets.
     */
    class DoneViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView createdView;
        TextView modifiedView;
        TextView statusView;
        LinearLayout statusBackground;
        TvIcon statusIcon;

        DoneViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            createdView = itemView.findViewById(R.id.tv_created);
            modifiedView = itemView.findViewById(R.id.tv_modified);
            statusView = itemView.findViewById(R.id.tv_status);
            statusBackground = itemView.findViewById(R.id.support_item_status_background);
            statusIcon = itemView.findViewById(R.id.support_item_status_icon);

            statusBackground.setBackgroundColor(Color.parseColor("#27AE60"));
            statusIcon.setText(R.string.done);
            statusView.setText(R.string.support_list_item_done);
        }
    }

    /**
     * Locked rows: the constructor sets the lock icon, and binding later replaces it with the done
     * icon while keeping the locked status text.
     */
    class LockedViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView createdView;
        TextView modifiedView;
        TextView statusView;
        LinearLayout statusBackground;
        TvIcon statusIcon;

        LockedViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            createdView = itemView.findViewById(R.id.tv_created);
            modifiedView = itemView.findViewById(R.id.tv_modified);
            statusView = itemView.findViewById(R.id.tv_status);
            statusBackground = itemView.findViewById(R.id.support_item_status_background);
            statusIcon = itemView.findViewById(R.id.support_item_status_icon);

            statusBackground.setBackgroundColor(Color.parseColor("#34495E"));
            statusIcon.setText(R.string.lock);
            statusView.setText(R.string.support_list_item_lock);
        }
    }

    /**
     * Check rows: the constructor sets the done icon and done text, and binding replaces both with
     * the lock icon and the check status.
     */
    class CheckViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView createdView;
        TextView modifiedView;
        TextView statusView;
        LinearLayout statusBackground;
        TvIcon statusIcon;

        CheckViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            createdView = itemView.findViewById(R.id.tv_created);
            modifiedView = itemView.findViewById(R.id.tv_modified);
            statusView = itemView.findViewById(R.id.tv_status);
            statusBackground = itemView.findViewById(R.id.support_item_status_background);
            statusIcon = itemView.findViewById(R.id.support_item_status_icon);

            statusBackground.setBackgroundColor(Color.parseColor("#F39C12"));
            statusIcon.setText(R.string.done);
            statusView.setText(R.string.support_list_item_done);
        }
    }

    /**
     * Used for any value other than 1 to 4; it only inflates the progress layout and gets no data
     * or click listener.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {

        LoadingViewHolder(View itemView) {
            super(itemView);

            ProgressBarCircular progressBar = itemView.findViewById(R.id.progress_support);

        }
    }

}

/*
 * Lists refund records in two row styles chosen by each record's refund type code. Code 0 uses the
 * closed layout, and every other code uses the open layout, which adds a note view and one more
 * text view. Binding fills the text views from RefundInfo getters, with status text and colour
 * resolved through the stored context. Every row forwards taps, with its position, to
 * OnRefundItemClickListener. The same context inflates the rows, so it has to stay usable while
 * the list is shown.
 */
package ir.lanririx.lanririx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.RefundInfo;

import java.util.List;

public class RefundListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    private List<RefundInfo> refunds;
    private OnRefundItemClickListener listener;

    /**
     * Implemented by the screen that owns the list; it receives the position of the row that was
     * tapped.
     */
    public interface OnRefundItemClickListener {

        // Called with the position of the clicked item
        void onItemClick(int index);

    }

    /**
     * Holder for rows whose refund type code is 0.
     */
    private class ClosedRefundViewHolder extends RecyclerView.ViewHolder {
        TextView idView;
        TextView amountView;
        TextView statusView;
        TextView createdTimeView;

        ClosedRefundViewHolder(View itemView) {
            super(itemView);
            idView = itemView.findViewById(R.id.tv_id);
            amountView = itemView.findViewById(R.id.tv_amount);
            createdTimeView = itemView.findViewById(R.id.tv_created_time);
            statusView = itemView.findViewById(R.id.tv_status);
        }
    }

    /**
     * Holder for rows with any other refund type code; it also holds the note and the extra text
     * view.
     */
    private class OpenRefundViewHolder extends RecyclerView.ViewHolder {
        TextView idView;
        TextView amountView;
        TextView statusView;
        TextView createdTimeView;
        TextView modifiedTimeView;
        TextView typeView;

        private OpenRefundViewHolder(View itemView) {
            super(itemView);
            idView = itemView.findViewById(R.id.tv_id);
            amountView = itemView.findViewById(R.id.tv_amount);
            createdTimeView = itemView.findViewById(R.id.tv_created_time);
            statusView = itemView.findViewById(R.id.tv_status);
            modifiedTimeView = itemView.findViewById(R.id.tv_modified_time);
            typeView = itemView.findViewById(R.id.tv_type);
        }
    }

    public RefundListAdapter(Context context, List<RefundInfo> refundInfos, OnRefundItemClickListener listener) {
        this.context = context;
        this.refunds = refundInfos;
        this.listener = listener;
    }

    /**
     * The position is captured at bind time; the listener is replaced on each bind, so the
     * position it reports matches the row's current one.
     */
    private View.OnClickListener createClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        };
    }

    @Override
    public int getItemCount() {
        return refunds.size();
    }

    @Override
    public int getItemViewType(int position) {
        RefundInfo refundInfo = refunds.get(position);

        // The refund type code doubles as the view type, so it has to agree with the
        // 0-versus-other check in onCreateViewHolder.
        return refundInfo.getRefundType().getCode();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding happens only while the holder has a valid adapter position, and the record is
        // read at that position rather than the passed one.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            RefundInfo refundInfo = refunds.get(holder.getAdapterPosition());

            if (holder instanceof ClosedRefundViewHolder) {
                ClosedRefundViewHolder closedRefundHolder = (ClosedRefundViewHolder) holder;
                closedRefundHolder.idView.setText(refundInfo.getRefundId());
                closedRefundHolder.amountView.setText(AppUtils.formatThousandsString(refundInfo.getCurrency()));
                closedRefundHolder.statusView.setText(refundInfo.getStatusText(context));
                closedRefundHolder.statusView.setTextColor(refundInfo.getStatusColor(context));
                closedRefundHolder.createdTimeView.setText(refundInfo.getAmount());
                closedRefundHolder.itemView.setOnClickListener(createClickListener(closedRefundHolder.getAdapterPosition()));
            } else if (holder instanceof OpenRefundViewHolder) {
                OpenRefundViewHolder openRefundHolder = (OpenRefundViewHolder) holder;
                openRefundHolder.idView.setText(refundInfo.getRefundId());
                openRefundHolder.amountView.setText(AppUtils.formatThousandsString(refundInfo.getCurrency()));
                openRefundHolder.statusView.setText(refundInfo.getStatusText(context));
                openRefundHolder.statusView.setTextColor(refundInfo.getStatusColor(context));
                openRefundHolder.createdTimeView.setText(refundInfo.getAmount());
                // A note equal to the literal text "null" shows the dash string instead; any other
                // note is shown as it is.
                if (refundInfo.getNote().equals("null")) {
                    openRefundHolder.typeView.setText(R.string.dash);
                }
                else {
                    openRefundHolder.typeView.setText(refundInfo.getNote());
                }
                openRefundHolder.modifiedTimeView.setText(refundInfo.getDescription());
                openRefundHolder.itemView.setOnClickListener(createClickListener(openRefundHolder.getAdapterPosition()));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 gets the closed layout and holder; any other code gets the open ones.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.refund_item_close, parent, false);
            return new ClosedRefundViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.refund_item_open, parent, false);
            return new OpenRefundViewHolder(view);
        }
    }
}

/*
 * Shows a support conversation built from ReserveInfo entries in a RecyclerView with two row
 * styles. getItemViewType returns each entry's getCode(). onCreateViewHolder turns code 1 into a
 * sent-message row and any other code into a received-message row, and onBindViewHolder fills
 * whichever holder it gets from the same list. The list is held by reference, so the caller
 * changes it and then notifies the adapter.
 */
package ir.lanririx.lanririx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.model.ReserveInfo;

import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each entry's getName() is the message body and getDate() its time; received rows also show
     * getTime() in the sent-by field.
     */
    private List<ReserveInfo> messages;

    public ConversationAdapter(List<ReserveInfo> messages) {
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The code doubles as the view type, so RecyclerView keeps separate pools by code and
        // never binds a code-1 entry into a received layout.
        return messages.get(position).getCode();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Messages are read through getAdapterPosition(). Null entries are not bound, so such a row
        // keeps its earlier text.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {

            if (holder instanceof SendViewHolder) {
                if (messages.get(holder.getAdapterPosition()) != null) {
                    ((SendViewHolder) holder).bodyView.setText(messages.get(holder.getAdapterPosition()).getName());
                    ((SendViewHolder) holder).timeView.setText(messages.get(holder.getAdapterPosition()).getDate());
                }
            } else if (holder instanceof ReceiveViewHolder) {
                if (messages.get(holder.getAdapterPosition()) != null) {
                    ((ReceiveViewHolder) holder).bodyView.setText(messages.get(holder.getAdapterPosition()).getName());
                    ((ReceiveViewHolder) holder).timeView.setText(messages.get(holder.getAdapterPosition()).getDate());
                    ((ReceiveViewHolder) holder).sendByView.setText(messages.get(holder.getAdapterPosition()).getTime());
                }
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only 1 selects the send layout; 0, 2 or any other code gets the receive layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.support_send_item, parent, false);
            return new SendViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.support_recieve_item, parent, false);
            return new ReceiveViewHolder(view);
        }
    }

    /**
     * Sent rows have no sent-by field, so only the body and time are bound.
     */
    private class SendViewHolder extends RecyclerView.ViewHolder {

        TextView timeView;
        TextView bodyView;

        SendViewHolder(View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.conversation_send_item_time);
            bodyView = itemView.findViewById(R.id.conversation_send_item_body);
        }
    }

    private class ReceiveViewHolder extends RecyclerView.ViewHolder {

        TextView timeView;
        TextView sendByView;
        TextView bodyView;

        ReceiveViewHolder(View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.conversation_recieve_item_time);
            sendByView = itemView.findViewById(R.id.conversation_recieve_item_send_by);
            bodyView = itemView.findViewById(R.id.conversation_recieve_item_body);
        }
    }
}

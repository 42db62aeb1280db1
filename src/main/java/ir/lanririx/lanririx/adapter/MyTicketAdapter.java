/*
 * Lists the user's reservations in two card forms, chosen by each ReservationItem's getViewType: 0
 * builds a SimpleTicketHolder and 1 a TicketHolder, both over the same layout. Binding fills the
 * route, time, state, code and value fields. The full form also shows the child section, a
 * numbered passenger list parsed from the item's JSON array, and a show button that opens the
 * ticket URL in another app through an ACTION_VIEW intent. Taps on the card or its detail areas go
 * to the TicketClickListener with the bound position. The ticketUrl field is shared between
 * onBindViewHolder and buildOpenTicketListener, which reads it during the same bind.
 */
package ir.lanririx.lanririx.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.model.ReservationItem;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the last URL bound into a TicketHolder. It is overwritten on each such bind and read
     * by buildOpenTicketListener right afterwards.
     */
    private String ticketUrl;
    private TicketClickListener listener;
    private List<ReservationItem> tickets;
    Context context;

    public MyTicketAdapter(Context context, List<ReservationItem> reservationItems, TicketClickListener listener) {
        this.context = context;
        this.tickets = reservationItems;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // Both view types use the same layout; the holders differ only in which views they look up
        // and how they are bound.
        if (viewType == 0){
            itemView = LayoutInflater.from(context).inflate(R.layout.my_reservations_item_hotel, parent, false);
            return new SimpleTicketHolder(itemView);
        }else if (viewType == 1){
            itemView = LayoutInflater.from(context).inflate(R.layout.my_reservations_item_hotel, parent, false);
            return new TicketHolder(itemView, context);
        }

        // Any view type other than 0 or 1 ends here with no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        final String status_stop = " -----> Show Ticket Gone";
        final String status_show = " -----> Show Ticket Visible";
        final String TAG = "MyTicketAdapter";

        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            // Reads the item by adapter position rather than by pos, after the NO_POSITION check.
            final ReservationItem ti = tickets.get(holder.getAdapterPosition());

            if (holder instanceof SimpleTicketHolder) {
                SimpleTicketHolder simpleTicketHolder = (SimpleTicketHolder) holder;

                simpleTicketHolder.state.setText(ti.getState());
                simpleTicketHolder.time.setText(ti.getTime());
                simpleTicketHolder.to.setText(ti.getTo());
                simpleTicketHolder.from.setText(ti.getFrom());

                // An empty code shows the dash string rather than a blank field.
                if (!ti.getCode().isEmpty()){
                    simpleTicketHolder.codeValue.setText(ti.getCode());
                }else {
                    simpleTicketHolder.codeValue.setText(R.string.dash);
                }

                simpleTicketHolder.startValue.setText(ti.getStartValue());
                simpleTicketHolder.restPassValue.setText(ti.getRestPassValue());
                // Simple cards always keep the child section hidden and, below, clear the
                // passenger text.
                simpleTicketHolder.childLayout.setVisibility(View.GONE);
                simpleTicketHolder.showButton.setOnClickListener(buildOpenUrlListener(context, ti.getTicketUrl()));
                simpleTicketHolder.passengers.setText("");

                // Each listener captures the position at bind time and passes it along with the
                // tapped view.
                simpleTicketHolder.parentLayout.setOnClickListener(buildDetailsClickListener(simpleTicketHolder.getAdapterPosition()));
                // setOnClickListener keeps only the last listener, so this replaces the URL
                // listener set on showButton above, and a tap on the button goes to the details
                // callback.
                simpleTicketHolder.showButton.setOnClickListener(buildDetailsClickListener(simpleTicketHolder.getAdapterPosition()));
                simpleTicketHolder.showButtonText.setOnClickListener(buildDetailsClickListener(simpleTicketHolder.getAdapterPosition()));
                simpleTicketHolder.showButtonIcon.setOnClickListener(buildDetailsClickListener(simpleTicketHolder.getAdapterPosition()));
            }

            else if (holder instanceof TicketHolder) {
                final TicketHolder ticketHolder = (TicketHolder) holder;
                // Stored in the field so that buildOpenTicketListener, called at the end of this
                // branch, captures the same URL.
                ticketUrl = ti.getTicketUrl();


                ticketHolder.ticketUrl.setText(ticketUrl);
                ticketHolder.state.setText(ti.getState());
                ticketHolder.time.setText(ti.getTime());
                ticketHolder.to.setText(ti.getTo());
                ticketHolder.from.setText(ti.getFrom());

                if (!ti.getCode().isEmpty()){
                    ticketHolder.codeValue.setText(ti.getCode());
                }else {
                    ticketHolder.codeValue.setText(R.string.dash);
                }

                ticketHolder.startValue.setText(ti.getStartValue());
                ticketHolder.restPassValue.setText(ti.getRestPassValue());


                ticketHolder.childLayout.setVisibility(View.VISIBLE);
                // Visibility is set in both branches because holders of this type are reused
                // between items. A null or empty URL hides the button; any other URL shows it.
                if (ti.getTicketUrl() == null || ti.getTicketUrl().isEmpty()){
                    Log.i(TAG, "print_file" + status_stop);
                    ticketHolder.showButton.setVisibility(View.GONE);
                }else {
                    Log.i(TAG, "print_file" + status_show);
                    ticketHolder.showButton.setVisibility(View.VISIBLE);
                }
                // Cleared before appending, because a reused holder still carries the previous
                // item's passenger lines.
                ticketHolder.passengers.setText("");

                if (ti.getPassengers() != null){
                    final JSONArray passengers = ti.getPassengers();

                    if (passengers != null){
                        // Each entry whose "name" is present and non-empty becomes one line,
                        // numbered by its index plus one. A failed lookup is printed and leaves
                        // name null, so that entry is skipped. For the entries {"name":"A"}, {}
                        // and {"name":"B"} the text is "1. A\n3. B\n", because the numbers keep
                        // the array index. Locale.US keeps the digits Western.
                        for (int i = 0; i < passengers.length(); i++){
                            JSONObject object = null;
                            String name = null;

                            try {
                                object = passengers.getJSONObject(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (object != null){
                                try {
                                    name = object.getString("name");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (name != null && !name.isEmpty()){
                                    ticketHolder.passengers.append(String.format(Locale.US, "%d. %s\n", i + 1, name));
                                }
                            }
                        }
                    }
                }

                // Only the full form has the delay area, and it routes to the same details
                // callback as the card itself.
                ticketHolder.parentLayout.setOnClickListener(buildDetailsClickListener(ticketHolder.getAdapterPosition()));
                ticketHolder.delayLayout.setOnClickListener(buildDetailsClickListener(ticketHolder.getAdapterPosition()));

                // The button and its text open the URL passed in directly, while the icon uses the
                // URL captured from the field. Both hold the same value for this bind.
                ticketHolder.showButton.setOnClickListener(buildOpenUrlListener(context, ticketUrl));
                ticketHolder.showButtonText.setOnClickListener(buildOpenUrlListener(context, ticketUrl));
                ticketHolder.showButtonIcon.setOnClickListener(buildOpenTicketListener(ticketHolder, context));
            }
        }
    }

    // Button show ticket
    private View.OnClickListener buildOpenTicketListener(final TicketHolder holder, final Context context) {
        // The field is overwritten on every bind, so keep the URL of this item
        final String url = ticketUrl;
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the icon as soon as it is tapped, before the intent is sent.
                holder.showButtonIcon.setEnabled(false);
                final String TAG = "MyTicketAdapter";

                Log.i(TAG, "Ticket URL -----> " + url);
                Intent donate = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                try {
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a Context that is not an
                    // Activity. A failure, such as no app handling the URL, is caught and printed
                    // so the tap does not crash.
                    donate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(donate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Builds a listener that reports the tapped view and the position fixed when the listener was
     * built.
     */
    private View.OnClickListener buildDetailsClickListener(final int j) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, j);
            }
        };
    }

    // Button show ticket
    private View.OnClickListener buildOpenUrlListener(final Context context, final String url) {
        // Opens the URL given as the argument, so each listener keeps its own URL regardless of
        // the shared field.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String TAG = "MyTicketAdapter";

                Log.i(TAG, "Ticket Url -----> " + url);
                Intent donate = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                try {
                    donate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(donate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public  int getItemViewType(int position){
       // Delegates to the item, whose value picks the holder form in onCreateViewHolder.
       return tickets.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    /**
     * Holder for view type 0. Unlike TicketHolder, it does not look up the URL label or the delay
     * area.
     */
    private class SimpleTicketHolder extends RecyclerView.ViewHolder {
        TextView state, time, to, from;
        TextView codeValue, passengers;
        TextView restPassValue, startValue;
        TextView showButtonText, showButtonIcon;
        LinearLayout parentLayout, childLayout;
        RelativeLayout showButton;

        private SimpleTicketHolder(View view) {
            super(view);
            state = view.findViewById(R.id.my_ticket_item_state);
            time = view.findViewById(R.id.my_ticket_item_time);
            to = view.findViewById(R.id.my_ticket_item_to);
            from = view.findViewById(R.id.my_ticket_item_from);
            codeValue = view.findViewById(R.id.my_ticket_item_code_value);
            restPassValue = view.findViewById(R.id.my_ticket_item_rest_pass_value);
            startValue = view.findViewById(R.id.my_ticket_item_start_value);
            parentLayout = view.findViewById(R.id.my_ticket_item_parent_layout);
            childLayout = view.findViewById(R.id.my_ticket_item_child_layout);
            showButton = view.findViewById(R.id.my_ticket_item_btn_show);
            showButtonText = view.findViewById(R.id.my_ticket_item_btn_show_text);
            showButtonIcon = view.findViewById(R.id.my_ticket_item_btn_show_icon);
            passengers = view.findViewById(R.id.tv_passengers);
        }
    }

    /**
     * Holder for view type 1. It adds the URL label and the delay area to the views found in
     * SimpleTicketHolder.
     */
    private class TicketHolder extends RecyclerView.ViewHolder {
        TextView ticketUrl;
        TextView state, time, to, from;
        TextView codeValue, passengers;
        TextView restPassValue, startValue;
        TextView showButtonText, showButtonIcon;
        LinearLayout parentLayout, childLayout;
        RelativeLayout showButton;
        RelativeLayout delayLayout;


        TicketHolder(View view, Context context) {
            super(view);
            ticketUrl = view.findViewById(R.id.my_ticket_item_url);
            state = view.findViewById(R.id.my_ticket_item_state);
            time = view.findViewById(R.id.my_ticket_item_time);
            to = view.findViewById(R.id.my_ticket_item_to);
            from = view.findViewById(R.id.my_ticket_item_from);
            codeValue = view.findViewById(R.id.my_ticket_item_code_value);
            restPassValue = view.findViewById(R.id.my_ticket_item_rest_pass_value);
            startValue = view.findViewById(R.id.my_ticket_item_start_value);
            parentLayout = view.findViewById(R.id.my_ticket_item_parent_layout);
            childLayout = view.findViewById(R.id.my_ticket_item_child_layout);
            showButton = view.findViewById(R.id.my_ticket_item_btn_show);
            showButtonText = view.findViewById(R.id.my_ticket_item_btn_show_text);
            showButtonIcon = view.findViewById(R.id.my_ticket_item_btn_show_icon);
            delayLayout = view.findViewById(R.id.layout_delay_or_airline_cancelation);
            passengers = view.findViewById(R.id.tv_passengers);
        }
    }

    /**
     * Receives the tapped view and the position captured when the card was bound.
     */
    public interface TicketClickListener {
        void onItemClick(View view, int position);
    }
}

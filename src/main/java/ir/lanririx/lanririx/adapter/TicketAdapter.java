/*
 * Shows OrderInfo records as train or flight ticket rows in a RecyclerView, choosing the holder
 * type from each order's getCount() value. Both holder types inflate the same layout. The code
 * treats getCustomerEmail() as the order status and maps known values to string resources. It
 * treats getCurrency() as the ticket URL, and passes getCustomerPhone() and getOrderType() through
 * AppUtils.getStringPref for the destination and origin views. Taps on most controls go to the
 * caller's OnItemButtonClickListener with the row position, while flight ticket buttons open the
 * URL through an ACTION_VIEW intent. Flight rows also list passengers parsed from the order's raw
 * JSON response.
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
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.OrderInfo;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class TicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Context used for inflation, preference lookups and starting URL intents.
     */
    Context context;
    private List<OrderInfo> tickets;
    /**
     * Caller's callback; it receives the tapped view and the position captured when the row was
     * bound.
     */
    private OnItemButtonClickListener clickListener;
    /**
     * URL from the most recent flight bind, shared by all rows. The URL listeners capture its
     * value at the moment they are built.
     */
    private String ticketUrl;

    /**
     * Holder for orders whose view type is 0; it has no url view or delay layout.
     */
    private class TrainTicketHolder extends RecyclerView.ViewHolder {
        TextView state;
        TextView time;
        TextView to;
        TextView from;
        TextView codeValue;
        TextView restPassValue;
        TextView startValue;
        LinearLayout parentLayout;
        LinearLayout childLayout;
        RelativeLayout showButton;
        TextView showButtonText;
        TextView showButtonIcon;
        RelativeLayout cancelButton;
        TextView passengers;

        private TrainTicketHolder(View view) {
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
            cancelButton = view.findViewById(R.id.my_ticket_item_btn_cancel);
            passengers = view.findViewById(R.id.tv_passengers);
        }
    }

    /**
     * Holder for orders whose view type is 1; it adds a hidden url TextView and the delay or
     * cancellation layout.
     */
    private class FlightTicketHolder extends RecyclerView.ViewHolder {
        TextView url;
        TextView state;
        TextView time;
        TextView to;
        TextView from;
        TextView codeValue;
        TextView restPassValue;
        TextView startValue;
        LinearLayout parentLayout;
        LinearLayout childLayout;
        RelativeLayout showButton;
        TextView showButtonText;
        TextView showButtonIcon;
        RelativeLayout cancelButton;
        RelativeLayout delayLayout;
        TextView passengers;

        FlightTicketHolder(View view, Context context) {
            super(view);
            url = view.findViewById(R.id.my_ticket_item_url);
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
            cancelButton = view.findViewById(R.id.my_ticket_item_btn_cancel);
            delayLayout = view.findViewById(R.id.layout_delay_or_airline_cancelation);
            passengers = view.findViewById(R.id.tv_passengers);
        }
    }

    /**
     * Callback for item and button taps. The view argument lets the receiver tell which control
     * was tapped.
     */
    public interface OnItemButtonClickListener{
        void onItemButtonClick(View view, int position);
    }

    public TicketAdapter(Context context, List<OrderInfo> tickets,
                         OnItemButtonClickListener onItemButtonClickListener) {
        this.context = context;
        this.tickets = tickets;
        this.clickListener = onItemButtonClickListener;

    }

    /**
     * Listener for the flight show icon. It reads the URL from the holder's url TextView at click
     * time, so it follows whichever order the holder is bound to, and it disables the icon before
     * opening the URL. A failure to start an activity is printed and ignored.
     */
    private View.OnClickListener createTicketLinkListener(final FlightTicketHolder holder, final Context context) {
        View.OnClickListener listener;
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.showButtonIcon.setEnabled(false);
                // the url of the item currently bound to this holder
                String url = holder.url.getText().toString();
                Log.i("MyTicketAdapter", "Ticket URL -----> " + url);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the Context is not an
                    // Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        return listener;
    }

    /**
     * The position is captured when the listener is built during bind, not read at click time.
     */
    private View.OnClickListener createItemClickListener(final int position) {
        View.OnClickListener listener;
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemButtonClick(v, position);
            }
        };
        return listener;
    }

    /**
     * Unlike createTicketLinkListener, this captures the URL as a string when the listener is
     * built.
     */
    private View.OnClickListener createUrlListener(final Context context, final String url) {
        View.OnClickListener listener;
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("MyTicketAdapter", "Ticket Url -----> " + url);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        return listener;
    }

    @Override
    public int getItemCount() {
        return this.tickets.size();
    }

    /**
     * The order's count is the view type: 0 makes a train holder, 1 a flight holder, and any other
     * value makes onCreateViewHolder return null.
     */
    @Override
    public int getItemViewType(int position) {
        return this.tickets.get(position).getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder.getAdapterPosition() != RecyclerView.NO_POSITION) {    // skip holders that have no valid position
            // The order is looked up by the holder's current adapter position rather than the
            // position argument.
            final OrderInfo order = tickets.get(holder.getAdapterPosition());
            if (holder instanceof TrainTicketHolder) {
                TrainTicketHolder trainTicketHolder = (TrainTicketHolder) holder;
                // The raw status is set here and replaced by the switch below with a localised
                // label when it matches a known value.
                trainTicketHolder.state.setText(order.getCustomerEmail());
                trainTicketHolder.time.setText(order.getPaymentDate());
                // Destination and origin come from AppUtils.getStringPref with the
                // "key_cities_abbreviation" key, with the phone and order type getters as the last
                // argument.
                trainTicketHolder.to.setText(AppUtils.getStringPref(context, "key_cities_abbreviation", order.getCustomerPhone()));
                trainTicketHolder.from.setText(AppUtils.getStringPref(context, "key_cities_abbreviation", order.getOrderType()));

                // An empty total price shows a dash; getTotalPrice() must not be null.
                if(!(order.getTotalPrice().isEmpty())) {
                    trainTicketHolder.codeValue.setText(order.getTotalPrice());
                } else {
                    trainTicketHolder.codeValue.setText(R.string.dash);
                }

                trainTicketHolder.startValue.setText(order.getOrderId());
                trainTicketHolder.restPassValue.setText(order.getCancelDeadline());
                // Train rows hide the child layout on bind, while flight rows show it.
                trainTicketHolder.childLayout.setVisibility(View.GONE);
                // This listener is replaced further down by an item click listener on the same
                // button, and the later assignment is the one that stays.
                trainTicketHolder.showButton.setOnClickListener(createUrlListener(context, order.getCurrency()));

                // Train rows show no passenger list, so the view is cleared.
                trainTicketHolder.passengers.setText("");

                // "proccessing" and "processing" share one label, as do "tcancelling" and
                // "tcanceling"; an unknown status is shown as received.
                switch (order.getCustomerEmail()) {
                    case "proccessing":
                        trainTicketHolder.state.setText(R.string.my_ticket_adapter_processing);
                        break;
                    case "processing":
                        trainTicketHolder.state.setText(R.string.my_ticket_adapter_processing);
                        break;
                    case "pending":
                        trainTicketHolder.state.setText(R.string.my_ticket_adapter_pending);
                        break;
                    case "bank":
                        trainTicketHolder.state.setText(R.string.my_ticket_adapter_bank);
                        break;
                    case "failed":
                        trainTicketHolder.state.setText(R.string.my_ticket_adapter_failed);
                        break;
                    case "tcancelling":
                        trainTicketHolder.state.setText(R.string.my_ticket_adapter_tcancelling);
                        break;
                    case "tcanceled":
                        trainTicketHolder.state.setText(R.string.my_ticket_adapter_tcanceled);
                        break;
                    case "canceled":
                        trainTicketHolder.state.setText(R.string.my_ticket_adapter_canceled);
                        break;
                    case "failPay":
                        trainTicketHolder.state.setText(R.string.my_ticket_adapter_failpay);
                        break;
                    case "finished":
                        trainTicketHolder.state.setText(R.string.my_ticket_adapter_finished);
                        break;
                    case "tcanceling":
                        trainTicketHolder.state.setText(R.string.my_ticket_adapter_tcancelling);
                        break;
                    default:
                        trainTicketHolder.state.setText(order.getCustomerEmail());
                        break;
                }

                // Every control in a train row reports to clickListener with the position captured
                // now; the receiver tells controls apart by the view passed in.
                trainTicketHolder.parentLayout.setOnClickListener(createItemClickListener(holder.getAdapterPosition()));
                trainTicketHolder.showButton.setOnClickListener(createItemClickListener(holder.getAdapterPosition()));
                trainTicketHolder.showButtonText.setOnClickListener(createItemClickListener(holder.getAdapterPosition()));
                trainTicketHolder.showButtonIcon.setOnClickListener(createItemClickListener(holder.getAdapterPosition()));
                trainTicketHolder.cancelButton.setOnClickListener(createItemClickListener(holder.getAdapterPosition()));
            } else if (holder instanceof FlightTicketHolder) {
                FlightTicketHolder flightTicketHolder = (FlightTicketHolder) holder;

                // getCurrency() supplies the ticket URL. It is written to a hidden TextView so the
                // icon listener can read it later.
                ticketUrl = order.getCurrency();
                flightTicketHolder.url.setText(ticketUrl);

                flightTicketHolder.state.setText(order.getCustomerEmail());
                flightTicketHolder.time.setText(order.getPaymentDate());
                flightTicketHolder.to.setText(AppUtils.getStringPref(context, "key_cities_abbreviation", order.getCustomerPhone()));
                flightTicketHolder.from.setText(AppUtils.getStringPref(context, "key_cities_abbreviation", order.getOrderType()));

                if(!(order.getTotalPrice().isEmpty())) {
                    flightTicketHolder.codeValue.setText(order.getTotalPrice());
                } else {
                    flightTicketHolder.codeValue.setText(R.string.dash);
                }

                flightTicketHolder.startValue.setText(order.getOrderId());
                flightTicketHolder.restPassValue.setText(order.getCancelDeadline());
                // Flight rows always show the child layout.
                flightTicketHolder.childLayout.setVisibility(View.VISIBLE);

                // ticket actions only for finished orders that have a code
                if(!(order.getTotalPrice().equals("")) && flightTicketHolder.state.getText().toString().contentEquals("finished")) {
                    // Reached only when the total is non-empty and the state view equals
                    // "finished". The state view still holds the raw status here because the
                    // switch below runs later.
                    flightTicketHolder.showButton.setVisibility(View.VISIBLE);
                    flightTicketHolder.cancelButton.setVisibility(View.VISIBLE);
                } else {
                    flightTicketHolder.showButton.setVisibility(View.GONE);
                    flightTicketHolder.cancelButton.setVisibility(View.GONE);
                }

                // isPaid() decides whether the delay or cancellation layout is shown; its taps
                // also go to clickListener.
                if (order.isPaid()) {
                    flightTicketHolder.delayLayout.setVisibility(View.VISIBLE);
                } else {
                    flightTicketHolder.delayLayout.setVisibility(View.GONE);
                }

                // Cleared before appending so a rebound holder does not keep names from an earlier
                // order.
                flightTicketHolder.passengers.setText("");
                // passengers starts
                JSONArray passengershJSONArray = null;
                // getRawResponse() holds the JSON object whose "name" array lists the passengers.
                if (order.getRawResponse() != null) {
                    try {
                        // A missing or non-array "name" entry is printed and leaves the passenger
                        // list empty.
                        passengershJSONArray = order.getRawResponse().getJSONArray("name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (passengershJSONArray != null) {
                        for (int i = 0; i < passengershJSONArray.length(); i++) {

                            String passengersString = null;
                            try {
                                // An entry that fails to read is skipped, but its index still
                                // counts toward the numbering of later names.
                                passengersString = passengershJSONArray.getString(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            if (passengersString != null) {
                                // Names are split on "/". A second part shorter than 5 characters
                                // is dropped, so "AB/MR" becomes "AB". A longer second part is
                                // kept with the slash removed, so "AB/CDEFG" becomes "ABCDEFG".
                                String[] splitStr = passengersString.split("/");

                                if (splitStr.length > 1 && (splitStr[1].length() < 5)) { //Checking length of name
                                    passengersString = splitStr[0];
                                } else {
                                    passengersString = passengersString.replace("/", "");
                                }

                                // Each passenger is appended as a numbered line, for example "1.
                                // AB" followed by a newline; Locale.US keeps the number in ASCII
                                // digits.
                                flightTicketHolder.passengers.append(String.format(Locale.US, "%d. %s\n", i + 1, passengersString));
                            }
                        }
                    }
                }
                // passengers ends

                switch (order.getCustomerEmail()) {
                    // Same status mapping as for train rows; it runs after the button check above,
                    // which therefore saw the raw status.
                    case "proccessing":
                        flightTicketHolder.state.setText(R.string.my_ticket_adapter_processing);
                        break;
                    case "processing":
                        flightTicketHolder.state.setText(R.string.my_ticket_adapter_processing);
                        break;
                    case "pending":
                        flightTicketHolder.state.setText(R.string.my_ticket_adapter_pending);
                        break;
                    case "bank":
                        flightTicketHolder.state.setText(R.string.my_ticket_adapter_bank);
                        break;
                    case "failed":
                        flightTicketHolder.state.setText(R.string.my_ticket_adapter_failed);
                        break;
                    case "tcancelling":
                        flightTicketHolder.state.setText(R.string.my_ticket_adapter_tcancelling);
                        break;
                    case "tcanceled":
                        flightTicketHolder.state.setText(R.string.my_ticket_adapter_tcanceled);
                        break;
                    case "canceled":
                        flightTicketHolder.state.setText(R.string.my_ticket_adapter_canceled);
                        break;
                    case "failPay":
                        flightTicketHolder.state.setText(R.string.my_ticket_adapter_failpay);
                        break;
                    case "finished":
                        flightTicketHolder.state.setText(R.string.my_ticket_adapter_finished);
                        break;
                    case "tcanceling":
                        flightTicketHolder.state.setText(R.string.my_ticket_adapter_tcancelling);
                        break;
                    default:
                        flightTicketHolder.state.setText(order.getCustomerEmail());
                        break;
                }

                // Row, cancel and delay taps go to clickListener. The show button and its text
                // open the ticketUrl captured now, while the icon reads the URL from the holder
                // when tapped.
                flightTicketHolder.parentLayout.setOnClickListener(createItemClickListener(holder.getAdapterPosition()));
                flightTicketHolder.cancelButton.setOnClickListener(createItemClickListener(holder.getAdapterPosition()));
                flightTicketHolder.delayLayout.setOnClickListener(createItemClickListener(holder.getAdapterPosition()));
                flightTicketHolder.showButton.setOnClickListener(createUrlListener(context, ticketUrl));
                flightTicketHolder.showButtonText.setOnClickListener(createUrlListener(context, ticketUrl));
                flightTicketHolder.showButtonIcon.setOnClickListener(createTicketLinkListener(flightTicketHolder, context));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // view type 0: train ticket, 1: flight ticket
        if (viewType == 0) {
            // Both view types inflate the same layout; only the holder class decides how the row
            // is bound.
            View view = LayoutInflater.from(context).inflate(R.layout.my_reservations_item_flight_train, viewGroup, false);
            return new TrainTicketHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.my_reservations_item_flight_train, viewGroup, false);
            return new FlightTicketHolder(view, context);
        }
        // Reached for any view type other than 0 or 1.
        return null;
    }
}

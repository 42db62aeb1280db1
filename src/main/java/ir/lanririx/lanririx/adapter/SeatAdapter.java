/*
 * Lays out a seat map row by row, columnCount cells per row, from Banner items whose title holds
 * the status: "space" for a gap, or available, unavailable, reserved or selected. Tapping an
 * available seat selects it while availableCount is above zero, and tapping a selected seat
 * releases it. Both cases report the Banner to OnSeatToggleListener. Reserved and unavailable
 * seats only show a toast. Each cell is sized to the screen width divided by columnCount. The
 * first cell of every row shows a row label and the cells of the first row show column labels.
 */
package ir.lanririx.lanririx.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.model.Banner;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SeatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Banner> seats;
    private JSONArray rowLabels;
    private JSONArray columnLabels;
    private JSONArray specialRows;
    private OnSeatToggleListener listener;
    /**
     * Cells per row, taken from the number of column labels; it is the divisor for row index, row
     * start and cell width, so columnLabels needs at least one entry.
     */
    private int columnCount;
    /**
     * How many more seats may still be selected; each selection decrements it and each release
     * increments it.
     */
    private int availableCount;

    public SeatAdapter(Context context, List<Banner> seats, JSONArray specialRows, JSONArray rowLabels, JSONArray columnLabels, int availableCount, OnSeatToggleListener listener) {
        this.context = context;
        this.seats = seats;
        this.listener = listener;
        this.availableCount = availableCount;
        this.rowLabels = rowLabels;
        this.specialRows = specialRows;
        this.columnLabels = columnLabels;
        this.columnCount = columnLabels.length();

        // Item ids equal positions (see getItemId), matching the position-based view types.
        setHasStableIds(true);
    }

    /**
     * Receives the tapped Banner whenever a seat is selected or released.
     */
    public interface OnSeatToggleListener {
        void onSeatClick(Banner banner);
    }

    class GapViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layoutView;
        TextView rowView;
        TextView columnView;

        GapViewHolder(View view) {
            super(view);

            layoutView = view.findViewById(R.id.layout_seat);
            rowView = view.findViewById(R.id.tv_row);
            columnView = view.findViewById(R.id.tv_column);
        }
    }

    class SeatViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutView;
        ImageView imageView;
        TextView rowView;
        TextView columnView;

        SeatViewHolder(View view) {
            super(view);

            layoutView = view.findViewById(R.id.layout_seat);
            imageView = view.findViewById(R.id.iv_seat);
            rowView = view.findViewById(R.id.tv_row);
            columnView = view.findViewById(R.id.tv_column);
        }
    }

    private View.OnClickListener createSeatClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Banner banner = seats.get(position);

                // Titles other than these four, including "space" for gaps, match no case, so the
                // tap does nothing.
                switch (banner.getTitle()) {
                    case "available":
                        if (availableCount > 0) {
                            // The listener is called before the title changes, so it sees the seat
                            // still marked "available"; the same order holds when releasing.
                            listener.onSeatClick(banner);

                            availableCount--;
                            banner.setTitle("selected");
                            notifyItemChanged(position);
                        }
                        else {
                            // The selection limit is reached, so the seat stays available and only
                            // a short toast is shown.
                            Toast.makeText(context, context.getString(R.string.error_passenger_count), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case "selected":
                        listener.onSeatClick(banner);

                        availableCount++;
                        banner.setTitle("available");
                        notifyItemChanged(position);
                        break;

                    case "reserved":
                        Toast.makeText(context, context.getString(R.string.error_reserved_seat), Toast.LENGTH_LONG).show();
                        break;

                    case "unavailable":
                        Toast.makeText(context, context.getString(R.string.error_unavailable_seat), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        return seats.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The position is used as the view type, so every cell has its own type. A recycled holder
        // is only rebound to the position it was made for, and onCreateViewHolder can read the
        // item at that position to pick a layout.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        position = holder.getAdapterPosition();

        if (position != RecyclerView.NO_POSITION) {
            if (holder instanceof SeatViewHolder) {
                SeatViewHolder seatViewHolder = (SeatViewHolder) holder;

                // The context is cast to Activity to read the screen metrics, so this adapter
                // needs an Activity context.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                // Example: a 1080 px wide screen with 6 columns gives each cell 180 px; integer
                // division drops any remainder.
                seatViewHolder.layoutView.getLayoutParams().width = displayMetrics.widthPixels / columnCount;

                position = holder.getAdapterPosition();

                Banner banner = seats.get(position);
                String seatStatus = banner.getTitle();

                holder.itemView.setOnClickListener(createSeatClickListener(position));

                // Only the first cell of each row shows the row label, and the row index is
                // position / columnCount; with 6 columns, position 12 is the first cell of row 2.
                if (position % columnCount == 0) {
                    seatViewHolder.rowView.setVisibility(View.VISIBLE);

                    try {
                        String rowText;

                        // Integer labels are zero-padded to two digits, so 7 becomes "07"; any
                        // other value is shown as its string.
                        if (rowLabels.get(position / columnCount) instanceof Integer)
                            rowText = new DecimalFormat("00").format(rowLabels.getInt(position / columnCount));
                        else
                            rowText = rowLabels.getString(position / columnCount);

                        seatViewHolder.rowView.setText(rowText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Only cells in the first row show column labels, picked by their position.
                if (position < columnCount) {
                    seatViewHolder.columnView.setVisibility(View.VISIBLE);

                    try {
                        seatViewHolder.columnView.setText(columnLabels.getString(position));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The status text is mapped to a code and then to a seat drawable. An unknown
                // status keeps -1 and leaves the background as it was.
                int buttonState = -1;
                switch (seatStatus) {
                    case "available":
                        buttonState = 0;
                        break;
                    case "unavailable":
                        buttonState = 1;
                        break;
                    case "reserved":
                        buttonState = 2;
                        break;
                    case "selected":
                        buttonState = 3;
                        break;
                    default:
                        break;
                }

                switch (buttonState) {
                    case 0:
                        seatViewHolder.imageView.setBackgroundResource(R.drawable.seat_blue);
                        break;
                    case 1:
                        seatViewHolder.imageView.setBackgroundResource(R.drawable.seat_gray);
                        break;
                    case 2:
                        seatViewHolder.imageView.setBackgroundResource(R.drawable.seat_red);
                        break;
                    case 3:
                        seatViewHolder.imageView.setBackgroundResource(R.drawable.seat_green);
                        break;
                }
            }
            else {
                GapViewHolder gapViewHolder = (GapViewHolder) holder;

                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                gapViewHolder.layoutView.getLayoutParams().width = displayMetrics.widthPixels / columnCount;

                position = holder.getAdapterPosition();

                // Gap cells also get the seat listener, but their "space" title matches no case,
                // so taps on them do nothing.
                holder.itemView.setOnClickListener(createSeatClickListener(position));

                if (position % columnCount == 0) {
                    gapViewHolder.rowView.setVisibility(View.VISIBLE);

                    try {
                        String rowText;

                        if (rowLabels.get(position / columnCount) instanceof Integer)
                            rowText = new DecimalFormat("00").format(rowLabels.getInt(position / columnCount));
                        else {
                            rowText = rowLabels.getString(position / columnCount);

                            // When the row label is not an integer and this row's index is listed
                            // in specialRows, the gap at the row start shows "<<" instead;
                            // integer-labelled rows never check specialRows.
                            for (int i = 0; i < specialRows.length(); i++) {
                                if (position / columnCount == specialRows.getInt(i)) {
                                    rowText = "<<";
                                }
                            }
                        }

                        gapViewHolder.rowView.setText(rowText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (position < columnCount) {
                    gapViewHolder.columnView.setVisibility(View.VISIBLE);

                    try {
                        gapViewHolder.columnView.setText(columnLabels.getString(position));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the position, so the item at that position decides the layout: "space"
        // gets the gap layout, and anything else gets the seat layout.
        Banner banner = seats.get(viewType);

        if (banner.getTitle().contentEquals("space")) {
            View view = LayoutInflater.from(context).inflate(R.layout.seat_gap, parent, false);
            return new GapViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(context).inflate(R.layout.seat_item, parent, false);
            return new SeatViewHolder(view);
        }
    }
}

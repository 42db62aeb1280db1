/*
 * Shows the rooms of one hotel as a list in which each row is collapsed (name and total price) or
 * expanded (type, facilities, daily price, description, reserve and share buttons). Each room's
 * OpenCloseState code is its view type. Tapping a row header stores a new state in the room, and
 * notifyItemChanged makes RecyclerView rebind the row with the other holder class. Both holder
 * classes use the same room_item layout and differ in which views they fill and whether the
 * expanded section shows. The guest summary is built once in the constructor and reused in every
 * row and in the shared text, and the reserve button reports its position to the
 * IndexChangeListener.
 */
package ir.lanririx.lanririx.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.helper.IndexChangeListener;
import ir.lanririx.lanririx.model.HotelRoom;
import ir.lanririx.lanririx.model.status.OpenCloseState;

import java.util.List;
import java.util.Locale;

public class HotelRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<HotelRoom> rooms;
    private IndexChangeListener listener;

    private String hotelName;
    private String starCount;
    private String city;
    private String guestSummary;
    /**
     * roomName and priceText are shared by all rows: they hold the values of an expanded row and
     * feed the text built for sharing.
     */
    private String roomName;
    private String priceText;

    public HotelRoomAdapter(Context context, String hotelName, String starCount, String city, List<HotelRoom> rooms, int nightsCount, int adultsCount, int childrenCount, IndexChangeListener listener) {
        this.hotelName = hotelName;
        this.starCount = starCount;
        this.city = city;
        this.rooms = rooms;
        this.listener = listener;

        // Example with 2 adults, no children and 3 nights: "<price_for> 2 <adult> <and> 3
        // <night>". Locale.US keeps the digits as ASCII whatever the device locale is.
        if (childrenCount == 0) {
            this.guestSummary = String.format(Locale.US,"%s %d %s %s %d %s",
                    context.getString(R.string.price_for),
                    adultsCount,
                    context.getString(R.string.adult),
                    context.getString(R.string.and),
                    nightsCount,
                    context.getString(R.string.night));
        }
        else {
            // With children, the kama string follows the adult word with no space, then the child
            // count and word come before the night part, e.g. "<price_for> 2 <adult><kama> 1
            // <child> <and> 3 <night>".
            this.guestSummary = String.format(Locale.US,"%s %d %s%s %d %s %s %d %s",
                    context.getString(R.string.price_for),
                    adultsCount,
                    context.getString(R.string.adult),
                    context.getString(R.string.kama),
                    childrenCount,
                    context.getString(R.string.child),
                    context.getString(R.string.and),
                    nightsCount,
                    context.getString(R.string.night));
        }
    }

    /**
     * Holder created for the CLOSE state code; it binds only the header views and hides the
     * expanded section.
     */
    static class CollapsedRoomViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView totalPriceView;
        private TextView totalTitleView;

        private ConstraintLayout collapsedLayout;
        private ConstraintLayout expandedLayout;

        CollapsedRoomViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
            totalPriceView = view.findViewById(R.id.tv_total_price);
            totalTitleView = view.findViewById(R.id.tv_title_total_price);

            collapsedLayout = view.findViewById(R.id.layout_collapsed);
            expandedLayout = view.findViewById(R.id.layout_expanded);
        }
    }

    /**
     * Holder created for any state code other than CLOSE; it binds all room details plus the
     * reserve and share buttons.
     */
    static class ExpandedRoomViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView totalPriceView;
        private TextView descriptionView;
        private TextView totalTitleView;
        private TextView roomTypeView;
        private TextView facilitiesView;
        private TextView dailyPriceView;

        private ConstraintLayout expandedLayout;
        private ConstraintLayout collapsedLayout;

        private Button reserveButton;
        private ImageView shareButton;

        ExpandedRoomViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
            totalPriceView = view.findViewById(R.id.tv_total_price);
            totalTitleView = view.findViewById(R.id.tv_title_total_price);
            roomTypeView = view.findViewById(R.id.tv_room_type);
            facilitiesView = view.findViewById(R.id.tv_facilities);
            dailyPriceView = view.findViewById(R.id.tv_daily_price);
            descriptionView = view.findViewById(R.id.tv_description);

            expandedLayout = view.findViewById(R.id.layout_expanded);
            collapsedLayout = view.findViewById(R.id.layout_collapsed);

            reserveButton = view.findViewById(R.id.btn_reserve);
            shareButton = view.findViewById(R.id.iv_share);
        }
    }

    /**
     * The position is fixed when the row is bound. On click the room's state is replaced, and
     * because the state code is the view type, the rebind requested here can swap the row to the
     * other holder class.
     */
    private View.OnClickListener createStatusClickListener(int position, OpenCloseState state) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotelRoom hotelRoom = rooms.get(position);
                Log.i("RoomAdapter", "Listener -----> " + position + " - " + hotelRoom.getState() + " - " + getItemViewType(position));

                hotelRoom.setState(state);
                notifyItemChanged(position);
            }
        };
    }

    /**
     * Forwards the bound position to the IndexChangeListener when the reserve button is tapped.
     */
    private View.OnClickListener createSelectClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onIndexChanged(position);
            }
        };
    }

    /**
     * The hotel fields and the current roomName, priceText and guestSummary are read at click
     * time, not when the listener is created, then joined into one text for AppUtils.shareText.
     */
    private View.OnClickListener createShareClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                AppUtils.shareText(context, String.format("%s %s (%s %s) %s\n%s\n%s: %s %s\n\n%s\n%s",
                        context.getString(R.string.hotel),
                        hotelName,
                        starCount,
                        context.getString(R.string.star),
                        city,
                        roomName,
                        guestSummary,
                        priceText,
                        context.getString(R.string.profile_toman),
                        context.getString(R.string.share_7),
                        context.getString(R.string.site_url_www)));
            }
        };
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    @Override
    public int getItemViewType(int position) {
        HotelRoom hotelRoom = rooms.get(position);
        // The state code becomes the view type. onCreateViewHolder maps CLOSE to the collapsed
        // holder and any other code to the expanded one.
        return hotelRoom.getState().getCode();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The passed position is replaced by the holder's adapter position, and a holder at
        // NO_POSITION is not bound at all.
        position = holder.getAdapterPosition();

        if (position != RecyclerView.NO_POSITION) {
            if (holder instanceof CollapsedRoomViewHolder) {
                CollapsedRoomViewHolder collapsedRoomViewHolder = (CollapsedRoomViewHolder) holder;

                if (position != RecyclerView.NO_POSITION) {
                    HotelRoom hotelRoom = rooms.get(collapsedRoomViewHolder.getAdapterPosition());

                    collapsedRoomViewHolder.nameView.setText(hotelRoom.getName());
                    collapsedRoomViewHolder.totalTitleView.setText(guestSummary);
                    // The total price is divided by 10, turned into a string and passed to
                    // AppUtils.formatThousandsString.
                    collapsedRoomViewHolder.totalPriceView.setText(AppUtils.formatThousandsString(String.valueOf(hotelRoom.getTotalPrice() / 10)));
                    // Collapsed rows hide the expanded section, and tapping their header switches
                    // the room to OPEN.
                    collapsedRoomViewHolder.expandedLayout.setVisibility(View.GONE);
                    collapsedRoomViewHolder.collapsedLayout.setOnClickListener(createStatusClickListener(position, OpenCloseState.OPEN));
                }
                else {
                    StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
                    Log.i("RoomAdapter", "BIB BIB BIB BIB BIB -----> Line: " + stackTraceElements[0].getLineNumber());
                }
            }
            else {
                ExpandedRoomViewHolder expandedRoomViewHolder = (ExpandedRoomViewHolder) holder;

                if (position != RecyclerView.NO_POSITION) {
                    HotelRoom hotelRoom = rooms.get(expandedRoomViewHolder.getAdapterPosition());

                    String descriptionText = hotelRoom.getDescription();

                    // These shared fields are overwritten by every expanded bind, so they describe
                    // whichever expanded row was bound last.
                    roomName = hotelRoom.getName();
                    priceText = AppUtils.formatThousandsString(String.valueOf(hotelRoom.getTotalPrice() / 10));

                    expandedRoomViewHolder.nameView.setText(roomName);
                    expandedRoomViewHolder.totalTitleView.setText(guestSummary);
                    expandedRoomViewHolder.totalPriceView.setText(priceText);
                    expandedRoomViewHolder.roomTypeView.setText(hotelRoom.getRoomType());
                    expandedRoomViewHolder.facilitiesView.setText(hotelRoom.getFacilities());
                    expandedRoomViewHolder.dailyPriceView.setText(AppUtils.formatThousandsString(String.valueOf(hotelRoom.getDailyPrice() / 10)));
                    // The description view is shown only when the room has a description.
                    if (descriptionText != null && !descriptionText.isEmpty()) {
                        expandedRoomViewHolder.descriptionView.setVisibility(View.VISIBLE);
                        expandedRoomViewHolder.descriptionView.setText(descriptionText);
                    }
                    else {
                        expandedRoomViewHolder.descriptionView.setVisibility(View.GONE);
                    }

                    expandedRoomViewHolder.expandedLayout.setVisibility(View.VISIBLE);
                    // Tapping the header of an expanded row switches the room back to CLOSE.
                    expandedRoomViewHolder.collapsedLayout.setOnClickListener(createStatusClickListener(position, OpenCloseState.CLOSE));
                    expandedRoomViewHolder.reserveButton.setOnClickListener(createSelectClickListener(position));

                    // The values are captured for this row. The share click writes them back into
                    // the shared fields before building the text, so each expanded row shares its
                    // own name and price rather than those of the last row bound.
                    final String boundRoomName = roomName;
                    final String boundPriceText = priceText;
                    expandedRoomViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            roomName = boundRoomName;
                            priceText = boundPriceText;
                            createShareClickListener().onClick(v);
                        }
                    });
                }
                else {
                    StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
                    Log.i("RoomAdapter", "BIB BIB BIB BIB BIB -----> Line: " + stackTraceElements[0].getLineNumber());
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_item, parent, false);
        // Every view type inflates the same layout; only the holder class, and so which views are
        // filled, differs.
        if (viewType == OpenCloseState.CLOSE.getCode()) {
            return new CollapsedRoomViewHolder(view);
        }
        else {
            return new ExpandedRoomViewHolder(view);
        }
    }
}

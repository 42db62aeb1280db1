/*
 * Lists travelers in a RecyclerView in two row shapes, chosen by each traveler's state code. The
 * compact row has only a name and the edit and remove buttons; the full row also shows gender, age
 * range, a document code and an animated arrow. getItemViewType passes that code to
 * onCreateViewHolder, which wraps the same passenger_item layout in the matching holder, and
 * onBindViewHolder fills whichever holder it is given. Row, edit and remove taps all go to one
 * ItemClickListener, which receives the clicked view and an adapter position and must use the view
 * to tell the actions apart.
 */
package ir.lanririx.lanririx.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.helper.ItemClickListener;
import ir.lanririx.lanririx.model.AnimationProvider;
import ir.lanririx.lanririx.model.Traveler;

import java.util.List;

public class PassengerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Traveler> passengers;
    private ItemClickListener travelerListener;

    public PassengerListAdapter(Context context, List<Traveler> passengers, ItemClickListener travelerListener) {
        this.context = context;
        this.passengers = passengers;
        this.travelerListener = travelerListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both holder types share this layout; the compact holder binds fewer of its views.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .passenger_item, parent, false);

        // view type 1 shows the compact item
        if (viewType == 1) {
            return new CompactViewHolder(view);
        } else {
            // Any state code other than 1 gets the full holder.
            return new PassengerViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int currentPos = holder.getAdapterPosition();
        if (currentPos == RecyclerView.NO_POSITION) {
            return;
        }

        // The position was checked against NO_POSITION above. A null entry binds nothing, so the
        // views keep what they showed before.
        Traveler traveler = passengers.get(holder.getAdapterPosition());
        if (traveler != null) {

            if (holder instanceof PassengerListAdapter.CompactViewHolder) {

                CompactViewHolder viewHolder = (CompactViewHolder) holder;

                // An empty first name switches the label to getNationalId and getEmail.
                // getFirstName must not return null, or isEmpty throws.
                if (!traveler.getFirstName().isEmpty()) {
                    viewHolder.nameView.setText(String.format("%s %s", traveler.getFirstName(), traveler.getLastName()));
                } else {
                    viewHolder.nameView.setText(String.format("%s %s", traveler.getNationalId(), traveler.getEmail()));
                }

                // All three views get a listener that reads the holder's position at click time,
                // so the receiver tells edit, remove and row taps apart only by the view.
                viewHolder.editButton.setOnClickListener(createClickListener(viewHolder));
                viewHolder.removeButton.setOnClickListener(createClickListener(viewHolder));
                viewHolder.parentLayout.setOnClickListener(createClickListener(viewHolder));

            } else if (holder instanceof PassengerViewHolder) {
                final PassengerViewHolder viewHolder = (PassengerViewHolder) holder;

                // Set to visible on every bind, so a recycled holder always starts with this
                // section shown.
                viewHolder.childLayout.setVisibility(View.VISIBLE);

                if (!traveler.getFirstName().isEmpty()) {
                    viewHolder.nameView.setText(String.format("%s %s", traveler.getFirstName(), traveler.getLastName()));
                } else {
                    viewHolder.nameView.setText(String.format("%s %s", traveler.getNationalId(), traveler.getEmail()));
                }

                // This switch has no default branch, so a gender outside MALE, FEMALE and
                // UNDER_SIX leaves genderView with its previous text.
                switch (traveler.getGender()) {

                    case MALE:
                        viewHolder.genderView.setText(R.string.male);
                        break;

                    case FEMALE:
                        viewHolder.genderView.setText(R.string.female);
                        break;

                    case UNDER_SIX:
                        viewHolder.genderView.setText(R.string.under_six);
                        break;
                }

                // Unlike the gender switch, an unrecognised type here shows the age_unknown
                // string.
                switch (traveler.getPassengerType()) {

                    case ADULT:
                        viewHolder.ageRangeView.setText(R.string.age_adl);
                        break;

                    case CHILD:
                        viewHolder.ageRangeView.setText(R.string.age_chd);
                        break;

                    case INFANT:
                        viewHolder.ageRangeView.setText(R.string.age_inf);
                        break;

                    default:
                        viewHolder.ageRangeView.setText(R.string.age_unknown);
                        break;
                }

                // A non-empty getPhone is shown under the national code title. Otherwise the title
                // reads passport number and getBirthDate is shown in its place.
                if (!traveler.getPhone().isEmpty()) {
                    viewHolder.codeTitleView.setText(R.string.national_code);
                    viewHolder.codeView.setText(traveler.getPhone());
                } else {
                    viewHolder.codeTitleView.setText(R.string.passport_number);
                    viewHolder.codeView.setText(traveler.getBirthDate());
                }

                // The arrow animation runs only on API 17 (Jelly Bean MR1) and newer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    viewHolder.arrowView.startAnimation(new AnimationProvider(context)
                            .getRotationBottomToTopAnimation());
                }

                // A row tap turns the arrow back the other way and reports the holder's current
                // position. Below API 17 both steps are skipped, so a row tap does nothing there.
                viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            viewHolder.arrowView.startAnimation(new AnimationProvider(context).getRotationTopToBottomAnimation());
                            travelerListener.onItemClick(view, viewHolder.getAdapterPosition());
                        }
                    }
                });

                // In the full row only the two buttons use createClickListener; the row itself
                // uses the handler above.
                viewHolder.editButton.setOnClickListener(createClickListener(viewHolder));
                viewHolder.removeButton.setOnClickListener(createClickListener(viewHolder));
            }
        }
    }

    @Override
    public int getItemCount() {
        return passengers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The state's code chooses the row shape: 1 gives the compact holder and any other code
        // the full one.
        return passengers.get(position).getState().getCode();
    }

    /**
     * Reads the position when the click happens, not when the row was bound, so a row that has
     * moved since binding reports its new index.
     */
    private View.OnClickListener createClickListener(final RecyclerView.ViewHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row that is being removed has no position any more.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    travelerListener.onItemClick(view, holder.getAdapterPosition());
            }
        };
    }

    /**
     * Holds every view of the full row, looked up once when the holder is created.
     */
    private class PassengerViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout parentLayout;
        private ConstraintLayout childLayout;
        private TextView editButton;
        private TextView removeButton;
        private TextView nameView;
        private TextView ageRangeView;
        private TextView codeView;
        private TextView codeTitleView;
        private TextView genderView;
        private ImageView arrowView;

        PassengerViewHolder(View itemView) {
            super(itemView);

            parentLayout = itemView.findViewById(R.id.layout_parent);
            childLayout = itemView.findViewById(R.id.layout_child);
            editButton = itemView.findViewById(R.id.icon_edit);
            removeButton = itemView.findViewById(R.id.icon_remove);
            nameView = itemView.findViewById(R.id.tv_name);
            ageRangeView = itemView.findViewById(R.id.tv_age_range);
            codeView = itemView.findViewById(R.id.tv_code);
            codeTitleView = itemView.findViewById(R.id.tv_code_title);
            genderView = itemView.findViewById(R.id.tv_gender);
            arrowView = itemView.findViewById(R.id.iv_arrow);
        }
    }

    /**
     * Holds the parent layout, the two buttons and the name view that the compact row binds.
     */
    private class CompactViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout parentLayout;
        private TextView editButton;
        private TextView removeButton;
        private TextView nameView;

        CompactViewHolder(View itemView) {
            super(itemView);

            parentLayout = itemView.findViewById(R.id.layout_parent);
            removeButton = itemView.findViewById(R.id.icon_remove);
            editButton = itemView.findViewById(R.id.icon_edit);
            ImageView arrowView = itemView.findViewById(R.id.iv_arrow);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}

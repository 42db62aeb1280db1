/*
 * Shows a list of Traveler objects in a RecyclerView, with every row inflated from passenger_item
 * and bound in one of two ways chosen by getItemViewType. A traveler whose state code is 1 gets a
 * summary holder that shows only a name and three clickable views. Any other code gets a detail
 * holder that also shows gender, age range, an identifier and an animated arrow. Clicks on the
 * edit, remove and row views all go to the single ItemClickListener with the clicked view and the
 * row's position, so the listener tells them apart by the view. The list is read directly on every
 * count, type lookup and bind.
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

public class PassengerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ItemClickListener listener;
    /**
     * Kept by reference as passed in, so any change to the list must be followed by a notify call
     * before the RecyclerView reads it again.
     */
    private List<Traveler> passengers;

    /**
     * Used only to build the AnimationProvider that supplies the arrow rotations.
     */
    private Context context;

    public PassengerAdapter(Context context, List<Traveler> passengers, ItemClickListener listener) {
        this.context = context;
        this.passengers = passengers;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both holder kinds inflate the same layout and differ only in which of its views they
        // look up and fill.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.passenger_item, parent, false);
        // The code comes from the traveler's state through getItemViewType; for example, a state
        // code of 0 or 2 gets a DetailViewHolder.
        if (viewType == 1) {
            return new SummaryViewHolder(view);
        } else {
            return new DetailViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position is read from the holder instead of the position argument, and a holder that
        // is no longer in the adapter is left as it was.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
        Traveler traveler = passengers.get(holder.getAdapterPosition());
        // A null entry leaves the row showing whatever it showed before.
        if (traveler == null) return;

        if (holder instanceof SummaryViewHolder) {
            SummaryViewHolder myHolder = (SummaryViewHolder) holder;
            // The clicks read the row's position when they happen, as rows above may be removed.
            myHolder.editIcon.setOnClickListener(createClickListener(myHolder));
            myHolder.removeIcon.setOnClickListener(createClickListener(myHolder));
            myHolder.parentLayout.setOnClickListener(createClickListener(myHolder));
            myHolder.nameText.setText(nameOf(traveler));
        } else if (holder instanceof DetailViewHolder) {
            final DetailViewHolder myHolder = (DetailViewHolder) holder;
            myHolder.editIcon.setOnClickListener(createClickListener(myHolder));
            myHolder.removeIcon.setOnClickListener(createClickListener(myHolder));
            // The child section is made visible on every detail bind and is never hidden here.
            myHolder.childLayout.setVisibility(View.VISIBLE);
            myHolder.nameText.setText(nameOf(traveler));

            // gender
            switch (traveler.getGender()) {
                case MALE:
                    myHolder.genderText.setText(R.string.male);
                    break;

                case FEMALE:
                    myHolder.genderText.setText(R.string.female);
                    break;
                // With UNDER_SIX, genderText keeps its previous text, which may come from a
                // recycled row.
                case UNDER_SIX:
                    break;
                default:
            }

            // age
            switch (traveler.getPassengerType()) {
                case ADULT:
                    myHolder.ageRangeText.setText(R.string.age_adl);
                    break;

                case CHILD:
                    myHolder.ageRangeText.setText(R.string.age_chd);
                    break;

                case INFANT:
                    myHolder.ageRangeText.setText(R.string.age_inf);
                    break;
                default:
                    // Any other passenger type sets the age_unknown label, so ageRangeText never
                    // keeps text from a recycled row.
                    myHolder.ageRangeText.setText(R.string.age_unknown);
                    break;
            }

            // passport or national code
            if (!traveler.getPhone().isEmpty()) {
                myHolder.codeTitleText.setText(R.string.national_code);
                myHolder.codeText.setText(traveler.getPhone());
            } else {
                myHolder.codeTitleText.setText(R.string.passport_number);
                myHolder.codeText.setText(traveler.getBirthDate());
            }

            // start expand/collapse animation
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // The arrow rotation starts on every bind, but only on API 17 (JELLY_BEAN_MR1) or
                // later; on older versions no animation starts.
                myHolder.arrowImage.startAnimation(new AnimationProvider(context).getRotationBottomToTopAnimation());
            }

            // expand/collapse view
            myHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        myHolder.arrowImage.startAnimation(new AnimationProvider(context).getRotationTopToBottomAnimation());
                        listener.onItemClick(v, myHolder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // getState must not be null for any entry, because its code is read without a check for
        // every position.
        return passengers.get(position).getState().getCode();
    }

    @Override
    public int getItemCount() {
        return passengers.size();
    }

    /**
     * The name, or the Latin name when no name was given (a flight may ask only one of them).
     */
    private static String nameOf(Traveler traveler) {
        // An empty first name switches to getNationalId and getEmail. Either way the two parts are
        // joined by one space, so "A" and "B" give "A B".
        return traveler.getFirstName().isEmpty()
                ? String.format("%s %s", traveler.getNationalId(), traveler.getEmail())
                : String.format("%s %s", traveler.getFirstName(), traveler.getLastName());
    }

    /**
     * The position is checked when the click happens, and the click is dropped if the holder has
     * no adapter position, for example after its item was removed.
     */
    private View.OnClickListener createClickListener(final RecyclerView.ViewHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onItemClick(v, holder.getAdapterPosition());
            }
        };
    }

    /**
     * Holds the views of a summary row. The arrow is looked up only into a local variable and is
     * not kept.
     */
    private class SummaryViewHolder extends RecyclerView.ViewHolder {
        private TextView editIcon;
        private TextView removeIcon;
        private TextView nameText;
        private ConstraintLayout parentLayout;

        SummaryViewHolder(View view) {
            super(view);
            parentLayout = view.findViewById(R.id.layout_parent);
            removeIcon = view.findViewById(R.id.icon_remove);
            editIcon = view.findViewById(R.id.icon_edit);
            ImageView arrowImage = view.findViewById(R.id.iv_arrow);
            nameText = view.findViewById(R.id.tv_name);
        }
    }

    /**
     * Holds every view the detail bind fills, using the same ids from passenger_item that
     * SummaryViewHolder uses.
     */
    private class DetailViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout childLayout;
        private ConstraintLayout parentLayout;
        private TextView editIcon;
        private TextView removeIcon;
        private TextView nameText;
        private ImageView arrowImage;
        private TextView ageRangeText;
        private TextView genderText;
        private TextView codeText;
        private TextView codeTitleText;

        DetailViewHolder(View view) {
            super(view);
            parentLayout = view.findViewById(R.id.layout_parent);
            childLayout = view.findViewById(R.id.layout_child);
            editIcon = view.findViewById(R.id.icon_edit);
            removeIcon = view.findViewById(R.id.icon_remove);
            nameText = view.findViewById(R.id.tv_name);
            ageRangeText = view.findViewById(R.id.tv_age_range);
            codeText = view.findViewById(R.id.tv_code);
            codeTitleText = view.findViewById(R.id.tv_code_title);
            genderText = view.findViewById(R.id.tv_gender);
            arrowImage = view.findViewById(R.id.iv_arrow);
        }
    }

}

/*
 * Shows Traveler records as train suggestion rows, each with a first and last name, a document
 * line and an icon, and passes the index of a tapped row to an IndexChangeListener.
 * onCreateViewHolder inflates the train suggestion layout for each row, and onBindViewHolder fills
 * it from the list given to the constructor. The document line depends on getFrequentFlyer and the
 * useLocalName flag, and getIconResource picks the picture from gender and passenger type.
 */
package ir.lanririx.lanririx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.helper.IndexChangeListener;
import ir.lanririx.lanririx.model.Traveler;

import java.util.List;

public class TrainSuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Traveler> passengers;
    private IndexChangeListener listener;
    /**
     * Set from isIrani. It matters only when getFrequentFlyer is empty or "IRN", where it chooses
     * getPhone over getBirthDate.
     */
    private boolean useLocalName;

    public TrainSuggestionAdapter(Context context, boolean isIrani, List<Traveler> passengers,
                                  IndexChangeListener listener) {
        this.context = context;
        useLocalName = isIrani;
        this.passengers = passengers;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout
                .passenger_suggestion_item_train, parent, false);

        return new SuggestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SuggestionViewHolder suggestionViewHolder = (SuggestionViewHolder) holder;
        // NO_POSITION means the row is leaving the list, so binding stops here.
        int currentPos = holder.getAdapterPosition();
        if (currentPos == RecyclerView.NO_POSITION) {
            return;
        }

        Traveler traveler = passengers.get(currentPos);
        String document;
        // getPhone is shown only when getFrequentFlyer is empty or equal to "IRN" and useLocalName
        // is true. "IRN" with useLocalName false, or any other value, shows getBirthDate.
        // getFrequentFlyer must not be null, or isEmpty throws.
        if (traveler.getFrequentFlyer().isEmpty() || traveler.getFrequentFlyer().equals("IRN")) {
            if (useLocalName) {
                document = traveler.getPhone();
            } else {
                document = traveler.getBirthDate();
            }
        } else {
            document = traveler.getBirthDate();
        }
        // First name "A", last name "B" and document "C" give "A B" on the first line and "C" on
        // the second.
        suggestionViewHolder.nameView.setText(String.format("%s %s\n%s", traveler.getFirstName(), traveler.getLastName(), document));
        suggestionViewHolder.iconView.setImageResource(getIconResource(traveler));

        // The index is fixed at bind time and reported as is when the row is tapped.
        suggestionViewHolder.itemView.setOnClickListener(createClickListener(currentPos));
    }

    @Override
    public int getItemCount() {
        return passengers.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Each bind makes a new listener holding its own copy of the index, which goes to
     * listener.onIndexChanged.
     */
    private View.OnClickListener createClickListener(final int currentPos) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onIndexChanged(currentPos);
            }
        };
    }

    /**
     * MALE picks the man, boy or infant-boy icon, and every other gender the woman, girl or
     * infant-girl icon. A passenger type outside the three cases keeps the starting ic_adult_man.
     */
    private int getIconResource(Traveler passenger) {

        int resource = R.drawable.ic_adult_man;
        Traveler.Gender gender = passenger.getGender();
        if (gender == Traveler.Gender.MALE) {
            switch (passenger.getPassengerType()) {
                case ADULT:
                    resource = R.drawable.ic_adult_man;
                    break;

                case CHILD:
                    resource = R.drawable.ic_child_boy;
                    break;

                case INFANT:
                    resource = R.drawable.ic_infant_boy;
                    break;
            }
        } else {
            switch (passenger.getPassengerType()) {
                case ADULT:
                    resource = R.drawable.ic_adult_woman;
                    break;

                case CHILD:
                    resource = R.drawable.ic_child_girl;
                    break;

                case INFANT:
                    resource = R.drawable.ic_infant_girl;
                    break;
            }
        }

        return resource;
    }

    /**
     * Looks up the two views once, so each bind can skip findViewById.
     */
    private class SuggestionViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView iconView;

        private SuggestionViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            iconView = itemView.findViewById(R.id.iv_icon);
        }
    }
}

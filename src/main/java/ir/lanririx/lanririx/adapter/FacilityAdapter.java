/*
 * Shows a list of plain strings in a RecyclerView, one row per string, each inflated from the
 * facility_item layout with the string placed in its TextView.
 */
package ir.lanririx.lanririx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.R;

import java.util.ArrayList;

public class FacilityAdapter extends RecyclerView.Adapter<FacilityAdapter.FacilityViewHolder> {

    /**
     * List given to the constructor and kept by reference; the adapter never copies or changes it.
     */
    ArrayList<String> facilities;

    public FacilityAdapter(ArrayList<String> facilities) {
        this.facilities = facilities;
    }

    public static class FacilityViewHolder extends RecyclerView.ViewHolder {
        TextView facilityName;

        public FacilityViewHolder(View v) {
            super(v);
            facilityName = v.findViewById(R.id.tv_facility);
        }
    }

    /**
     * Row count is the size of that list, so changes to it show only after the adapter is
     * notified.
     */
    @Override
    public int getItemCount() {
        return facilities.size();
    }

    @Override
    public void onBindViewHolder(FacilityViewHolder holder, int position) {
        if(holder.getAdapterPosition() != RecyclerView.NO_POSITION) {    // skip holders that have no valid position
            holder.facilityName.setText(facilities.get(holder.getAdapterPosition()));
        }
    }

    @Override
    public FacilityViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.facility_item, viewGroup, false);
        FacilityViewHolder facilityViewHolder = new FacilityViewHolder(v);
        return facilityViewHolder;
    }

    /**
     * Each position reports its own view type, so RecyclerView never hands a holder built for one
     * position to a different position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}

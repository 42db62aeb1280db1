/*
 * Shows one month's days as a GridView backed by a DayAdapter, built for the month index passed
 * through setMonthPosition.
 */
package ir.lanririx.lanririx.datepicker.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import ir.lanririx.lanririx.R;

public class DaysFragment extends Fragment {

    int monthPosition;

    public DaysFragment() {
    }

    /**
     * Returns this so the call can chain after construction. It must run before the view is
     * created, since onViewCreated reads the field.
     */
    public DaysFragment setMonthPosition(int monthPosition) {
        this.monthPosition = monthPosition;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.days_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        GridView gridView = view.findViewById(R.id.grid_view);
            try {
                // A transparent selector keeps tapped cells from showing the grid's default press
                // highlight. A missing resource is only printed.
                gridView.setSelector(getResources().getDrawable(R.drawable.transparent));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        // A fresh adapter is built each time the view is created, so it picks up the CalendarState
        // year current at that moment.
        gridView.setAdapter(new DayAdapter(getActivity(), monthPosition));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

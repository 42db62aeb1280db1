/*
 * Shows the days of one month. The pager creates it through setPosition with a zero-based month
 * index, and once the view exists its grid gets a MonthAdapter for that index.
 */
package ir.lanririx.lanririx.calendar.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import ir.lanririx.lanririx.R;

public class DaysFragment extends Fragment {

    /**
     * Zero-based month index; MonthAdapter treats it as month number position + 1.
     */
    int position;


    /**
     * Returns this so the fragment can be created and given its index in one expression. It must
     * run before onViewCreated, which reads the index.
     */
    public DaysFragment setPosition(int position) {
        this.position = position;
        return this;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.days_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final GridView gridView = view.findViewById(R.id.grid_view);
        gridView.setSelector(getResources().getDrawable(R.drawable.transparent));
        gridView.setAdapter(new MonthAdapter(this.getActivity(), position));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}

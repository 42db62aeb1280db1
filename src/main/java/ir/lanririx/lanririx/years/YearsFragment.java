/*
 * Lists a year array in a ListView through YearsAdapter and scrolls to the row of CalendarState's
 * current year. setYears has to supply the array before onViewCreated, which builds the adapter.
 */
package ir.lanririx.lanririx.years;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.Arrays;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.datepicker.calendar.CalendarState;

public class YearsFragment extends Fragment {

    private int[] years;

    YearsFragment setYears(int[] years) {
        this.years = years;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.years_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ListView listView = view.findViewById(android.R.id.list);
        try {
            // A transparent selector hides the list's own press highlight; if the drawable is
            // missing, the default selector remains.
            listView.setSelector(getResources().getDrawable(R.drawable.transparent));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        listView.setAdapter(new YearsAdapter(getActivity(), years));
        int selectedYear;
        try {
            // binarySearch needs the array sorted ascending; for an absent year it returns minus
            // the insertion point minus one. If the search throws, as it does on a null array, a
            // fixed row index is used instead.
            selectedYear = Arrays.binarySearch(years, CalendarState.getYear());
        } catch (Exception e) {
            selectedYear = 119;
            e.printStackTrace();
        }
        listView.setSelection(selectedYear);

        super.onViewCreated(view, savedInstanceState);
    }
}

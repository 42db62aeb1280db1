/*
 * Shows the year list inside the pager page and scrolls it to the current calendar year. The years
 * array must be given through setYears before the view is created, because onViewCreated builds
 * the YearAdapter from it.
 */
package ir.lanririx.lanririx.yearpicker;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Arrays;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.datepicker.calendar.CalendarState;

public class YearListFragment extends Fragment {

    private int[] years;

    /**
     * Returns this so the call can be chained right after construction, as YearPagerAdapter does.
     */
    YearListFragment setYears(int[] years){
        this.years = years;
        return this;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ListView listView = view.findViewById(android.R.id.list);
        int selectedItem = 0;
        try {
            // A transparent selector hides the platform's press highlight, leaving YearAdapter's
            // circle as the only marker. If the drawable is missing, the error is logged and the
            // default selector is kept.
            listView.setSelector(getResources().getDrawable(R.drawable.transparent));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        listView.setAdapter(new YearAdapter(getActivity(), years));

        try {
            // binarySearch needs years sorted in ascending order, which the range loop in
            // YearPagerFragment provides. A null array throws, the exception is caught, and the
            // list stays at row 0.
            selectedItem = Arrays.binarySearch(years, CalendarState.getYear());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        listView.setSelection(selectedItem);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.years_layout, container, false);
    }

}

/*
 * Shows the years from startYear to endYear, inclusive, in a ViewPager inside the frame_layout
 * view, hiding its months layout and title. setRange stores the range and must run before
 * onViewCreated, which builds the years array, attaches a YearsPagerAdapter and, on each page
 * selection, writes that page's year into CalendarState and refreshes the title.
 */
package ir.lanririx.lanririx.years;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.datepicker.calendar.CalendarState;

public class YearPickerFragment extends Fragment {
    private YearsPagerAdapter adapter;

    int startYear;
    int endYear;
    int[] years;

    /**
     * Retaining the instance keeps the range and adapter across configuration changes. endYear may
     * equal startYear - 1, giving an empty array; anything lower makes the array size negative and
     * the allocation throw.
     */
    public YearPickerFragment setRange(int start, int end) {
        setRetainInstance(true);
        this.startYear = start;
        this.endYear = end;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_layout, container, false);
        View layoutMonths = view.findViewById(R.id.layout_months);
        layoutMonths.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Builds an ascending, inclusive range: start 10 and end 12 give {10, 11, 12};
        // YearsFragment's binary search depends on this order.
        years = new int[(endYear - startYear) + 1];

        int index = 0;
        for (int i = startYear; i <= endYear; i++) {
            years[index++] = i;
        }
        // The adapter is built once; later view creations reuse it with the array it was first
        // given.
        if (adapter == null)
            adapter = new YearsPagerAdapter(getChildFragmentManager(), years);

        ViewPager pager = view.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        view.findViewById(R.id.title).setVisibility(View.INVISIBLE);

        try {
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                // Selects the year shown on the given page
                @Override
                public void onPageSelected(int position) {
                    // The year is stored before updateTitle so the title shows the newly selected
                    // year.
                    CalendarState.setYear(adapter.getYearAt(position));
                    CalendarState.updateTitle();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onViewCreated(view, savedInstanceState);
    }
}

/*
 * Builds an inclusive array of years from the range given to setYearRange and shows it through a
 * one-page ViewPager whose page is the scrolling year list. The instance is retained across
 * configuration changes, and its adapter is created once and reused when the view is rebuilt.
 * Selecting a page passes adapter.getYear for that page to CalendarState.setDay and refreshes the
 * title.
 */
package ir.lanririx.lanririx.yearpicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.datepicker.calendar.CalendarState;

public class YearPagerFragment extends Fragment {

    /**
     * Inclusive bounds. setYearRange must run before the view is created; otherwise both stay 0
     * and the list holds only year 0.
     */
    int startYear, endYear;

    int[] years;

    private YearPagerAdapter adapter;

    /**
     * setRetainInstance(true) is called before storing the range; returns this so calls can be
     * chained.
     */
    public YearPagerFragment setYearRange(int startYear, int endYear) {
        this.setRetainInstance(true);

        this.startYear = startYear;
        this.endYear = endYear;

        return this;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The size is end - start + 1, so 1300..1400 gives 101 entries in ascending order. An end
        // below start - 1 makes the size negative, and the allocation throws.
        years = new int[endYear - startYear + 1];

        int j = 0;
        for (int i = startYear; i <= endYear; i++) {
            years[j] = i;
            j++;
        }

        // The adapter keeps the array it was built with, so a retained fragment whose view is
        // rebuilt goes on showing the first array.
        if (adapter == null)
            adapter = new YearPagerAdapter(getChildFragmentManager(), years);

        final ViewPager viewPager = view.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        try {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    CalendarState.setDay(adapter.getYear(i));
                    CalendarState.updateTitle();
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_layout, container, false);

        View layout = view.findViewById(R.id.layout_months);
        // The months section of the shared frame layout is hidden, since this fragment shows only
        // years.
        layout.setVisibility(View.INVISIBLE);

        return view;
    }

}

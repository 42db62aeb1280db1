/*
 * Hosts the month pager with previous and next controls and a title showing the month name and
 * year. The adapter and the current page live in a retained instance. Each new view reattaches
 * that adapter, rebinds the views and rewires the controls. Arrow taps and swipes both move
 * currentPage, and every page change rewrites the title.
 */
package ir.lanririx.lanririx.datepicker.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.datepicker.BirthDatePickerDialog;
import ir.lanririx.lanririx.datepicker.calendar.CalendarState;

public class MonthFragment extends Fragment {

    private ImageView previousMonthIcon, nextMonthIcon;
    private TextView previousMonthText, nextMonthText;
    /**
     * Static so CalendarState.updateTitle can write the title. It points at the most recently
     * bound view.
     */
    public static TextView titleView;
    /**
     * Zero-based page index that mirrors the pager. The arrow listeners step it, and
     * onPageSelected syncs it after swipes.
     */
    private int currentPage;
    private MonthPagerAdapter pagerAdapter;

    public MonthFragment() {
        // Retaining the instance keeps pagerAdapter and currentPage across configuration changes.
        setRetainInstance(true);
    }

    private OnClickListener makeNextListener(final ViewPager pager) {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advances only below index 11. currentPage is stepped before the pager moves, so
                // both stay in step.
                if (currentPage != 11) {
                    currentPage = currentPage + 1;
                    pager.setCurrentItem(currentPage, true);
                }
            }
        };
    }

    private OnClickListener makePreviousListener(final ViewPager pager) {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPage != 0) {
                    currentPage = currentPage - 1;
                    pager.setCurrentItem(currentPage, true);
                }
            }
        };
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.title);
        nextMonthText = view.findViewById(R.id.tv_month_next);
        previousMonthText = view.findViewById(R.id.tv_month_previous);
        nextMonthIcon = view.findViewById(R.id.iv_month_next);
        previousMonthIcon = view.findViewById(R.id.iv_month_previous);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Reused when the retained instance gets a new view, so the adapter is built only once.
        if (pagerAdapter == null) {
            pagerAdapter = new MonthPagerAdapter(getChildFragmentManager());
        }

        final ViewPager pager = view.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        // Must run before the typeface and listener setup below, which dereference these fields.
        bindViews(view);

        if (BirthDatePickerDialog.getCustomTypeface() != null) {
            titleView.setTypeface(BirthDatePickerDialog.getCustomTypeface());
            nextMonthText.setTypeface(BirthDatePickerDialog.getCustomTypeface());
            previousMonthText.setTypeface(BirthDatePickerDialog.getCustomTypeface());
        }

        previousMonthText.setOnClickListener(makePreviousListener(pager));
        previousMonthIcon.setOnClickListener(makePreviousListener(pager));

        nextMonthText.setOnClickListener(makeNextListener(pager));
        nextMonthIcon.setOnClickListener(makeNextListener(pager));

        try {
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageSelected(int arg0) {
                    currentPage = arg0;
                    // Puts two spaces between the name and the year, while
                    // CalendarState.updateTitle uses one.
                    String monthName = pagerAdapter.getPageTitle(arg0) + "  " + CalendarState.getYear();
                    titleView.setText(monthName);
                    Log.i("MonthMainFragment", "Calendar -----> " + pagerAdapter.getPageTitle(arg0));
                }
            });

            // The listener is registered first, so jumping to the stored 1-based month (hence
            // minus one) also updates currentPage and the title.
            pager.setCurrentItem(CalendarState.getMonth() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ViewPager fires onPageSelected only when the item changes. For month 1 on a fresh pager
        // no event comes, so this call writes the title instead.
        CalendarState.updateTitle();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frame_layout, container, false);
    }
}

/*
 * Hosts the month pager with previous and next controls and a title. currentPage mirrors the
 * pager's page: the arrow listeners step it and move the pager. The page-change listener sets it
 * after a swipe and writes the month name and DateSelection's year into title. When the view is
 * created, the pager jumps to DateSelection's month and DateSelection.updateUi() runs.
 */
package ir.lanririx.lanririx.calendar.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.app.DatePickerFragment;
import ir.lanririx.lanririx.datepicker2.DateSelection;

public class MonthPagerFragment extends Fragment {

    /**
     * Static, so it is shared by every instance and holds whichever view was bound last.
     */
    public static TextView title;

    /**
     * Built once; onViewCreated reuses it when the view is created again.
     */
    private MonthPagerAdapter pagerAdapter;
    private TextView nextText, previousText;
    private ImageView nextIcon, previousIcon;

    private int currentPage;

    /**
     * Retains the instance across configuration changes, so pagerAdapter and currentPage survive
     * them.
     */
    public MonthPagerFragment() {
        setRetainInstance(true);
    }

    private View.OnClickListener makeNextListener(final ViewPager pager) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at index 11, the twelfth page.
                if (currentPage == 11) return;
                currentPage++;
                pager.setCurrentItem(currentPage, true);

            }
        };
    }

    private View.OnClickListener makePreviousListener(final ViewPager pager) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first page.
                if (currentPage == 0) return;

                currentPage--;
                pager.setCurrentItem(currentPage, true);

            }
        };
    }

    private void bindViews(View view) {
        title = view.findViewById(R.id.title);
        nextText = view.findViewById(R.id.tv_month_next);
        previousText = view.findViewById(R.id.tv_month_previous);
        nextIcon = view.findViewById(R.id.iv_month_next);
        previousIcon = view.findViewById(R.id.iv_month_previous);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frame_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (pagerAdapter == null) pagerAdapter = new MonthPagerAdapter(getChildFragmentManager());
        final ViewPager pager = view.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        bindViews(view);

        // Fonts are applied only when DatePickerFragment provides one; otherwise the views keep
        // their layout's font.
        if (DatePickerFragment.getTypeface() != null) {
            title.setTypeface(DatePickerFragment.getTypeface());
            nextText.setTypeface(DatePickerFragment.getTypeface());
            previousText.setTypeface(DatePickerFragment.getTypeface());
        }

        // The text and the icon each get their own listener, but all of them change the one
        // currentPage field.
        previousText.setOnClickListener(makePreviousListener(pager));
        previousIcon.setOnClickListener(makePreviousListener(pager));
        nextText.setOnClickListener(makeNextListener(pager));
        nextIcon.setOnClickListener(makeNextListener(pager));

        try {
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int i) {
                    // Updates currentPage so the arrow buttons step from the page that was swiped
                    // to. The title shows the month name followed by DateSelection.getYear().
                    currentPage = i;
                    String monthName = pagerAdapter.getPageTitle(i) + "  " + DateSelection.getYear();
                    title.setText(monthName);
                    Log.i("MonthMainFragment", "Calendar -----> " + pagerAdapter.getPageTitle(i));
                }

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            // The listener is registered before this jump, so a move to another page runs
            // onPageSelected. DateSelection stores months from 1 to 12, hence the - 1.
            pager.setCurrentItem(DateSelection.getMonth() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DateSelection.updateUi();

        super.onViewCreated(view, savedInstanceState);
    }
}

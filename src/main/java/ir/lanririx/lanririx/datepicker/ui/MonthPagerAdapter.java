/*
 * Feeds the month pager one DaysFragment per page, titles each page with its month name and limits
 * the page count in the current year.
 */
package ir.lanririx.lanririx.datepicker.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ir.lanririx.lanririx.datepicker.BirthDatePickerDialog;
import ir.lanririx.lanririx.datepicker.calendar.BirthDateHelper;
import ir.lanririx.lanririx.datepicker.calendar.CalendarState;

public class MonthPagerAdapter extends FragmentPagerAdapter {

    public MonthPagerAdapter(FragmentManager fm) {
        // With this behavior only the visible month's fragment reaches the resumed state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        // in the current year only months up to the selected position are shown
        if (BirthDatePickerDialog.selectedPosition > 0 && new BirthDateHelper().getTodayYear() == CalendarState.getYear()){
            // Example: with selectedPosition 5 and the state's year equal to getTodayYear(), pages
            // 0 to 4 exist, and page 4 is the month DayAdapter cuts at today's day.
            return BirthDatePickerDialog.selectedPosition;
        }else {
            return BirthDateHelper.monthNames.length;
        }
    }

    @Override
    public CharSequence getPageTitle(int index) {
        return BirthDateHelper.monthNames[index];
    }

    @Override
    public Fragment getItem(int position) {
        DaysFragment daysFragment = new DaysFragment();
        daysFragment.setMonthPosition(position);
        return daysFragment;
    }
}

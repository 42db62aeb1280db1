/*
 * Supplies the month pages: one DaysFragment per month index, each titled from
 * DateSelector.monthNames.
 */
package ir.lanririx.lanririx.calendar.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ir.lanririx.lanririx.app.DatePickerFragment;
import ir.lanririx.lanririx.datepicker2.DateSelection;
import ir.lanririx.lanririx.datepicker2.DateSelector;

public class MonthPagerAdapter extends FragmentPagerAdapter {

    MonthPagerAdapter(FragmentManager fm) {
        // 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the page on
        // screen is resumed.
        super(fm, 1);
    }

    @Override
    public int getCount() {
        // With a positive pickerMode and DateSelection's year equal to a new DateSelector's year,
        // only the first pickerMode months get pages. For example, 3 gives indices 0 to 2.
        if (DatePickerFragment.pickerMode > 0 && new DateSelector().getYear() == DateSelection.getYear()) {
            return DatePickerFragment.pickerMode;
        }
        return DateSelector.monthNames.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return DateSelector.monthNames[position];
    }

    @Override
    public Fragment getItem(int position) {
        return new DaysFragment().setPosition(position);
    }
}

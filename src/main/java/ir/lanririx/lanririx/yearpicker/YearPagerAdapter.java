/*
 * Supplies a single pager page holding a YearListFragment that lists every year in the array.
 * getPageTitle and getYear read the year at a page position.
 */
package ir.lanririx.lanririx.yearpicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class YearPagerAdapter extends FragmentPagerAdapter {

    private int[] years;

    YearPagerAdapter(@NonNull FragmentManager fm, int[] years) {
        // behavior 1: only the current fragment is resumed
        super(fm, 1);
        this.years = years;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "" + years[position];
    }

    @Override
    public Fragment getItem(int position) {
        YearListFragment f = new YearListFragment();
        f.setYears(years);
        return f;
    }
    public int getYear(int position) {
        return years[position];
    }
    @Override
    public int getCount() {
        // Only position 0 exists, so getPageTitle and getYear return the first year, for example
        // 1300 for a range that starts at 1300.
        return 1;
    }
}

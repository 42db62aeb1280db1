/*
 * Gives a ViewPager one page, a YearsFragment holding the whole year array, and maps page
 * positions to years for titles and getYearAt.
 */
package ir.lanririx.lanririx.years;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class YearsPagerAdapter extends FragmentPagerAdapter {
    private int[] years;
    YearsPagerAdapter(FragmentManager fm, int[] years) {
        super(fm, 1);
        this.years = years;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return years[position] + "";
    }

    @Override
    public Fragment getItem(int position) {
        // position is ignored: each call makes a new fragment with the full array.
        YearsFragment fragment = new YearsFragment();
        fragment.setYears(years);
        return fragment;
    }

    @Override
    public int getCount() {
        // With a single page the only position is 0, so title and year lookups return the first
        // year.
        return 1;
    }

    public int getYearAt(int position){
        return years[position];
    }
}

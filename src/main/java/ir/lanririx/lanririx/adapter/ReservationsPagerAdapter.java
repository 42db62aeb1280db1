/*
 * Supplies the two tabs of the reservations screen. The titles array fixes both the tab count and
 * the label order.
 */
package ir.lanririx.lanririx.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.fragments.menu.HotelReservationsFragment;
import ir.lanririx.lanririx.fragments.menu.MyTicketsFragment;

public class ReservationsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {



    private static final int[] titles = new int[]{
            R.string.tab_my_reservations_hotel,
            R.string.tab_my_reservations_flight_train
    };



    private final Context context;



    public ReservationsPagerAdapter(Context context, FragmentManager fm) {

        super(fm);



        this.context = context;

    }



    @Override

    public CharSequence getPageTitle(int position) {

        // Indexes titles directly; a position outside 0..1 throws ArrayIndexOutOfBoundsException.
        return context.getString(titles[position]);

    }



    @Override

    public Fragment getItem(int position) {

        // Position 1 is the flight and train tab. Every other position, in practice 0, returns the
        // hotel reservations fragment.
        if (position == 1)
            return MyTicketsFragment.newInstance();

        return HotelReservationsFragment.newInstance();

    }



    @Override

    public int getCount() {

        return titles.length;

    }

}

/*
 * Shows reservations in a swipeable pager with tabs. The toolbar is titled with the ticket label
 * and its back icon closes the activity, ReservationsPagerAdapter supplies the pages, and the
 * TabLayout mirrors the pager's pages and selection.
 */
package ir.lanririx.lanririx.activities.menu;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.adapter.ReservationsPagerAdapter;

public class MyTicketBase extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ticket_base);

        TextView homeIcon = findViewById(R.id.toolbar_nav_home_icon);
        TextView backIcon = findViewById(R.id.toolbar_nav_back_icon);
        TextView titleText = findViewById(R.id.toolbar_nav_title);

        titleText.setText(R.string.ticket);
        homeIcon.setVisibility(View.INVISIBLE);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

//     Create an adapter that knows which fragment should be shown on each page
        ReservationsPagerAdapter adapter = new ReservationsPagerAdapter(this, getSupportFragmentManager());

        // Set the adapter onto the view pager
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        // Opens on the second page (index 1) rather than the first; the adapter must supply at
        // least two pages for that page to be selected.
        viewPager.setCurrentItem(1);

        // Give the TabLayout the ViewPager
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Must follow setAdapter, because setupWithViewPager builds the tabs from the adapter's
        // pages and titles.
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only an ACTION_UP back-key event finishes the activity; other events fall through to the
        // default handling.
        if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}

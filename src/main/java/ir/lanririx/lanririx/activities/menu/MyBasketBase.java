/*
 * Hosts the basket list: a toolbar titled with the baskets label whose back icon closes the
 * screen, and a container that receives a fresh MyBasketFragment on every resume. A boolean intent
 * extra can ask the activity to close as soon as it is created.
 */
package ir.lanririx.lanririx.activities.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.customviews.widgets.TvIcon;
import ir.lanririx.lanririx.customviews.widgets.TvText;
import ir.lanririx.lanririx.fragments.menu.MyBasketFragment;

public class MyBasketBase extends AppCompatActivity {

    TvIcon homeIcon , backIcon;
    TvText titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_basket_base);

        Intent myBasketIntent = getIntent();
        boolean finishState = myBasketIntent.getBooleanExtra("FINISH_ACTIVITY", false);
        // finish() only schedules closing, so the toolbar setup below still runs for a finishing
        // activity.
        if (finishState) {
            finish();
        }

        homeIcon = findViewById(R.id.toolbar_nav_home_icon);
        backIcon = findViewById(R.id.toolbar_nav_back_icon);
        titleText = findViewById(R.id.toolbar_nav_title);

        titleText.setText(R.string.my_baskets);
        homeIcon.setVisibility(View.INVISIBLE);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only an ACTION_UP event of the back key finishes the activity here; every other key
        // event goes to the default handling.
        if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new fragment replaces the previous one on each resume, so returning to this screen
        // rebuilds the list.
        MyBasketFragment myBasketFragment = MyBasketFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.activity_my_basket, myBasketFragment);
        // commit throws IllegalStateException if called after the activity state has been saved;
        // it is caught and printed, and the transaction is left uncommitted.
        try {
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

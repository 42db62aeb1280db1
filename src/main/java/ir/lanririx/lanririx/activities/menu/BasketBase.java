/*
 * Hosts BasketFragment in the activity_basket container under a toolbar titled with the basket
 * string. The home icon starts MyBasketBase with FLAG_ACTIVITY_CLEAR_TOP and a FINISH_ACTIVITY
 * extra and then finishes this screen; the back icon and the back key only finish it.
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
import ir.lanririx.lanririx.fragments.menu.BasketFragment;

public class BasketBase extends AppCompatActivity {

    /***************views***************/
    TvIcon homeIcon, backIcon;
    TvText titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basket_base);

        // Bind views
        homeIcon = findViewById(R.id.toolbar_nav_home_icon);
        backIcon = findViewById(R.id.toolbar_nav_back_icon);
        titleText = findViewById(R.id.toolbar_nav_title);

        // Set title
        titleText.setText(R.string.basket);

        // Set listeners
        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BasketBase.this, MyBasketBase.class);
                // With CLEAR_TOP, if MyBasketBase already runs in this task, the activities above
                // it, this one included, are closed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("FINISH_ACTIVITY", true);
                startActivity(intent);
                finish();
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        BasketFragment fragment = BasketFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace() and commit() are called on the transaction as they stand; any exception from
        // commit() is only logged, and then no fragment is shown.
        transaction.replace(R.id.activity_basket, fragment);

        try {
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Acts only on the first event of a held key, and returning true consumes it so the
        // superclass never sees this back press.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Finishes itself inside onCreate with a fade transition, so it only passes through and leaves the
 * screen to the activity beneath it.
 */
package ir.lanririx.lanririx.activities.bank;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ir.lanririx.lanririx.R;

public class BankTemp extends AppCompatActivity {

    /*****************************************************************
     * Initialize activity
     *****************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_temp);
        finish();
        // Called after finish() so the fade animations apply to this closing transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}

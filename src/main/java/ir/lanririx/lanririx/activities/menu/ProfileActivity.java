/*
 * Shows the user's profile and offers password change and logout. On each resume a new
 * ProfileHeaderFragment is placed in the container and given a listener that copies the loaded
 * account, mobile, email and basket values into this screen's text views. The change-password
 * button opens ChangePasswordDialog. The logout button sends a logout request whose callback, on
 * either outcome, moves the push-topic subscription from "login" to "logout", clears the local
 * session through AppUtils.logoutUser and closes the screen.
 */
package ir.lanririx.lanririx.activities.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessaging;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.fragments.menu.ChangePasswordDialog;
import ir.lanririx.lanririx.fragments.menu.ProfileHeaderFragment;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;

import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    private TextView mobileText , emailText , accountText , basketText ;
    private Button logoutButton , changePasswordButton ;
    private ImageView basketIcon ;

    private void bindViews() {
        mobileText = findViewById(R.id.tv_mobile);
        emailText = findViewById(R.id.tv_email);
        accountText = findViewById(R.id.tv_account);
        basketText = findViewById(R.id.tv_basket);
        logoutButton = findViewById(R.id.btn_logout);
        changePasswordButton = findViewById(R.id.btn_change_password);
        basketIcon = findViewById(R.id.icon_basket);
    }

    private ProfileHeaderFragment.ProfileListener createProfileInfoListener() {
        return new ProfileHeaderFragment.ProfileListener() {
            @Override
            public void onProfileLoaded(String fullname, String account, String mobile, String email, String basket) {
                accountText.setText(account);
                mobileText.setText(mobile);
                // A missing email arrives as the literal text "null", so that string, not a Java
                // null, triggers the placeholder message.
                if (!email.equals("null")) {
                    emailText.setText(email);
                } else {
                    emailText.setText(R.string.email_doesnt_exist);
                }
                basketText.setText(basket);
            }
        };
    }

    private View.OnClickListener createChangePasswordListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangePasswordDialog changePasswordDialog = ChangePasswordDialog.newInstance();
                changePasswordDialog.show(getSupportFragmentManager(), "change_password_dialog");
            }
        };
    }

    private View.OnClickListener createLogoutListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApiRequests.logout(ProfileActivity.this, createLogoutCallback());
            }
        };
    }

    /**
     * Success and error run the same steps, so the device is logged out locally even when the
     * server request fails.
     */
    private ApiRequests.ObjectCallback createLogoutCallback() {
        return new ApiRequests.ObjectCallback() {
            @Override
            public void onError(VolleyError error) {
                // Moves this device's Firebase topic subscription from "login" to "logout" before
                // the local session is cleared.
                FirebaseMessaging.getInstance().unsubscribeFromTopic("login");
                FirebaseMessaging.getInstance().subscribeToTopic("logout");
                Toast.makeText(getApplicationContext(), R.string.toast_logout, Toast.LENGTH_SHORT).show();
                AppUtils.logoutUser(ProfileActivity.this);
                finish();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("login");
                FirebaseMessaging.getInstance().subscribeToTopic("logout");
                Toast.makeText(getApplicationContext(), R.string.toast_logout, Toast.LENGTH_SHORT).show();
                AppUtils.logoutUser(ProfileActivity.this);
                finish();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        bindViews();

        // Basket figures appear only in the Google Play build; other builds hide both the icon and
        // the text.
        if (!AppUtils.isGooglePlayBuild()) {
            basketIcon.setVisibility(View.GONE);
            basketText.setVisibility(View.GONE);
        }

        changePasswordButton.setOnClickListener(createChangePasswordListener());

        logoutButton.setOnClickListener(createLogoutListener());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running in onResume rather than onCreate reloads the profile every time the activity
        // resumes.
        ProfileHeaderFragment profileHeaderFragment = ProfileHeaderFragment.newInstance();
        AppUtils.replaceFragment(getSupportFragmentManager() , R.id.container , profileHeaderFragment);
        // The listener is attached to the new fragment right after it is handed to the fragment
        // manager; it writes into views bound in onCreate, so bindViews must already have run.
        profileHeaderFragment.setListener(createProfileInfoListener());
    }

}

/*
 * Hosts the app's main screen: a ViewPager of root fragments under a tab strip, a navigation
 * drawer, a dismissible guide overlay and a news dialog. When AppUtils.isGooglePlayBuild() is
 * true, it builds four pages (hotel, rent car, train, flight) and restores the last page from the
 * "tab_state" preferences. On every page change it then keeps currentTabKey, the tab dimming and
 * the saved index in step. Otherwise it shows one flight page with the strip hidden. Drawer picks
 * arrive through onItemSelected and displayView routes them to activities, a login dialog or
 * external links. Back presses are resolved by currentTabKey, unwinding nested list and detail
 * fragments before exiting, and fragment commits happen only while the resumed flag is true.
 */
package ir.lanririx.lanririx.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.core.content.res.ResourcesCompat;

import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessaging;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.menu.ChargeActivity;
import ir.lanririx.lanririx.activities.menu.InfoActivity;
import ir.lanririx.lanririx.activities.menu.MyBasketBase;
import ir.lanririx.lanririx.activities.menu.MyTicketBase;
import ir.lanririx.lanririx.activities.menu.RefundListActivity;
import ir.lanririx.lanririx.activities.support.SupportListActivity;
import ir.lanririx.lanririx.customviews.tablayout.TabLayoutWithArrow;
import ir.lanririx.lanririx.datelist.DateListAirplaneFragment;
import ir.lanririx.lanririx.datelist.DateListAllFragment;
import ir.lanririx.lanririx.datelist.DateListRentCarFragment;
import ir.lanririx.lanririx.datelist.DateListTrainFragment;
import ir.lanririx.lanririx.datelist.HotelDetailsFragment;
import ir.lanririx.lanririx.dialogs.ExitDialog;
import ir.lanririx.lanririx.dialogs.NewsDialog;
import ir.lanririx.lanririx.flight.days.AllDaysFragment;
import ir.lanririx.lanririx.flight.days.DaysListTrainFragment;
import ir.lanririx.lanririx.flight.days.HotelsListFragment;
import ir.lanririx.lanririx.flight.days.WarrantyDaysFragment;
import ir.lanririx.lanririx.fragments.menu.FragmentDrawer;
import ir.lanririx.lanririx.fragments.menu.LoginFragment;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.AnimationProvider;
import ir.lanririx.lanririx.root.RootFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate registers this activity as the drawer's item listener, so every drawer selection
 * reaches displayView through onItemSelected.
 */
public class TabActivity extends AppCompatActivity implements FragmentDrawer.OnItemSelectedListener {

    private static final String TAG = "TabActivity";

    /**
     * Static, so its value is shared by every instance of this activity and by any code that sets
     * it. onBackPressed reads it only on the flight tab, to choose between the AllDays/DateListAll
     * fragment pair and the WarrantyDays/DateListAirplane pair.
     */
    public static boolean allTabsMode;
    Toolbar toolbar;
    TextView navIcon;

    private TabLayoutWithArrow tabLayout;
    ViewPager viewPager;

    LinearLayout hotelTab;
    LinearLayout rentCarTab;
    LinearLayout trainTab;
    LinearLayout flightTab;

    TextView flightIcon;
    TextView trainIcon;
    TextView rentCarIcon;
    TextView hotelIcon;

    private FragmentDrawer drawer;

    View tabView;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Letter for the current page in the four-page build: 'd' is hotel (index 0), 'c' rent car
     * (1), 'b' train (2) and 'a' flight (3). It starts as 'a' to match the default saved index 3,
     * and within this class only onCreate and the page listener change it.
     */
    char currentTabKey = 'a';

    /**
     * Number of back presses counted toward the double-tap exit. Reaching 2 ends the app, and
     * every press schedules a reset to 0 after 2000 ms.
     */
    int exitTapCount = 0;

    AnimationProvider tabAnimator;

    /**
     * True from onCreate or onPostResume until the next onPause, onStop or onDestroy. Back
     * handling commits fragment transactions only while it is true, because commit() after the
     * state has been saved throws IllegalStateException.
     */
    private boolean resumed = false;

    /**
     * Full-screen guide overlay. showGuide reveals it and a click hides it. On the flight tab in
     * allTabsMode, a back press hides it before anything else happens.
     */
    private ConstraintLayout layoutGuide;

    /**
     * Apply custom typeface to all tab labels.
     */
    private void applyTabFont() {
        // Child 0 of the tab layout is taken as the strip that holds one ViewGroup per tab. Only
        // the direct TextView children of each tab view get the font, so text nested deeper inside
        // a custom tab view keeps its own typeface.
        ViewGroup tabRoot = (ViewGroup) tabLayout.getChildAt(0);
        Typeface typeface = ResourcesCompat.getFont(this, R.font.iransans_mobile_medium);
        for (int i = 0, count = tabRoot.getChildCount(); i < count; i++) {
            ViewGroup tabContainer = (ViewGroup) tabRoot.getChildAt(i);
            for (int j = 0, tabCount = tabContainer.getChildCount(); j < tabCount; j++) {
                View child = tabContainer.getChildAt(j);
                if (child instanceof TextView) {
                    ((TextView) child).setTypeface(typeface, Typeface.NORMAL);
                }
            }
        }
    }

    /**
     * Double-tap back to exit.
     * Resets tap count after 2 seconds.
     */
    private void handleBackExit() {
        // The hint shows only on the first press of a sequence and only while resumed. A press
        // that arrives while paused still counts but shows no toast.
        if (exitTapCount == 0 && resumed)
            Toast.makeText(getApplicationContext(), R.string.click_again_to_exit, Toast.LENGTH_SHORT).show();
        exitTapCount++;
        // Each press posts its own reset, so the window runs from the first press. Example: a
        // press at 0 ms sets the count to 1 and a second at 1500 ms makes it 2 and exits. A second
        // press at 2500 ms instead comes after the first reset, shows the hint again and only
        // brings the count back to 1.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitTapCount = 0;
            }
        }, 2000);
        if (exitTapCount == 2) {
            // finish() closes this activity and System.exit(0) then ends the whole process, so the
            // pending reset never runs.
            finish();
            System.exit(0);
        }
    }

    /**
     * Show ExitDialog if conditions are met, otherwise double-tap exit.
     */
    private void handleExitDialog() {
        try {
            // Only the store build can show the exit dialog; the other build goes straight to
            // double-tap exit. Both flags default to false, so with nothing stored the dialog is
            // skipped.
            if (AppUtils.isGooglePlayBuild()) {
                SharedPreferences exitDialogPrefs = getSharedPreferences("EXIT_DIALOG", MODE_PRIVATE);
                boolean notDisplayed = exitDialogPrefs.getBoolean("notDisplayed", false);
                boolean notCommented = exitDialogPrefs.getBoolean("notCommented", false);
                // Either flag alone is enough. Only notDisplayed is cleared after showing, so
                // while notCommented stays true, every back press that reaches here shows the
                // dialog again instead of counting toward exit.
                if (notDisplayed || notCommented) {
                    ExitDialog dialog = ExitDialog.newInstance();
                    dialog.show(getSupportFragmentManager(), "ExitDialog");
                    // Reset displayed flag
                    SharedPreferences.Editor editor = getSharedPreferences("EXIT_DIALOG", MODE_PRIVATE).edit();
                    editor.putBoolean("notDisplayed", false);
                    editor.apply();
                } else {
                    handleBackExit();
                }
            } else {
                handleBackExit();
            }
        } catch (Exception e) {
            // Any exception while reading preferences or showing the dialog falls back to
            // double-tap exit, so a back press here always leads somewhere.
            e.printStackTrace();
            handleBackExit();
        }
    }

    private View.OnClickListener createGuideDismissListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GONE rather than INVISIBLE, so the overlay stops taking space and touches until
                // showGuide makes it visible again.
                layoutGuide.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Callback for ApiRequests.getNews. onError only logs, so a failed request shows the user
     * nothing.
     */
    private ApiRequests.ObjectCallback createNewsCallback() {
        return new ApiRequests.ObjectCallback() {
            @Override
            public void onError(VolleyError error) {
                Log.i(TAG, "news onError -----> " + error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                Log.i(TAG, "news onResponse -----> " + response.toString());
                // Defaults used when a key is missing or has the wrong type. A state of false
                // means nothing is shown. If reading id, title or text throws, the fields read
                // before the failure keep their values and the rest keep these defaults.
                boolean state = false;
                int news_id = 0;
                String title = "";
                String text = "";
                try {
                    state = response.getBoolean("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (state) {
                    // The id from AppUtils.getNewsId works as a lower bound: a response id below
                    // it is never shown.
                    int lastNews = AppUtils.getNewsId(getApplicationContext());
                    try {
                        news_id = response.getInt("news_id");
                        title = response.getString("title");
                        text = response.getString("text");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The seen flag is keyed by id; for example, news_id 12 gives the key
                    // news_id_12_is_seen. Each id is therefore shown at most once while that
                    // preference is kept.
                    boolean isSeen = AppUtils.getBooleanPref(getApplicationContext(), String.format("%s%s%s", "news_id_", news_id, "_is_seen"), false);
                    // Example: with lastNews 10, an unseen news_id 12 shows the dialog, while
                    // news_id 9 or an already-seen 12 shows nothing.
                    if (lastNews <= news_id && !isSeen) {
                        NewsDialog dialog = NewsDialog.newInstance(title, text);
                        dialog.show(getSupportFragmentManager(), "news_dialog");
                        // The flag is saved right after show(), before the user reads or closes
                        // the dialog, so the news counts as seen however the dialog is dismissed.
                        AppUtils.saveBooleanPref(getApplicationContext(), String.format("%s%s%s", "news_id_", news_id, "_is_seen"), true);
                    }
                }
            }
        };
    }

    /**
     * Must run before any other onCreate step touches these fields. The four tab layouts come from
     * a separately inflated custom_tab layout with no parent, and onCreate later attaches them to
     * the tabs as custom views.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        navIcon = findViewById(R.id.toolbar_nav_icon);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        layoutGuide = findViewById(R.id.layout_guide);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tabView = inflater.inflate(R.layout.custom_tab, null, false);
        hotelTab = tabView.findViewById(R.id.layout_tab_hotel);
        rentCarTab = tabView.findViewById(R.id.layout_tab_rentcar);
        trainTab = tabView.findViewById(R.id.layout_tab_train);
        flightTab = tabView.findViewById(R.id.layout_tab_flight);
        flightIcon = tabView.findViewById(R.id.icon_flight);
        trainIcon = tabView.findViewById(R.id.icon_train);
        rentCarIcon = tabView.findViewById(R.id.icon_rentcar);
        hotelIcon = tabView.findViewById(R.id.icon_hotel);
    }

    /**
     * displayView passes this to AppUtils.showFragmentDialog together with a destination class.
     * After a successful login, the callback starts whatever activity class comes back through
     * onLoginSuccess.
     */
    private LoginFragment.LoginCallback createNavigationListener() {
        return new LoginFragment.LoginCallback() {
            @Override
            public void onLoginSuccess(Class activityClass) {
                Intent i = new Intent(TabActivity.this, activityClass);
                startActivity(i);
            }
        };
    }

    private void setupViewPager(ViewPager viewPager) {
        // Pages and titles are added in tab order. onCreate relies on this order when it attaches
        // the custom views by index.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        if (AppUtils.isGooglePlayBuild()) {
            adapter.addFragment(RootFragment.newInstance(R.layout.fragment_root_hotel), getString(R.string.tab_hotel));
            adapter.addFragment(RootFragment.newInstance(R.layout.fragment_root_rentcar), getString(R.string.tab_rentcar));
            adapter.addFragment(RootFragment.newInstance(R.layout.fragment_root_train), getString(R.string.tab_train));
            // The flight root is the fourth page, index 3, and takes the tab_all title.
            adapter.addFragment(RootFragment.newInstance(R.layout.fragment_root_flight), getString(R.string.tab_all));
        } else {
            adapter.addFragment(RootFragment.newInstance(R.layout.fragment_root_flight), getString(R.string.tab_flight));
        }
        viewPager.setAdapter(adapter);
        if (AppUtils.isGooglePlayBuild()) {
            // Restores the page saved by the page listener. Index 3, the flight page, is used when
            // nothing has been saved yet.
            viewPager.setCurrentItem(prefs.getInt("current_tab", 3));
        }else {
            // The other build has a single page, so index 0 is the only choice.
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Maps a drawer position to an action, and the mapping differs by build. Store build: 0
     * charge, 1 basket, 2 tickets, 3 refunds (all login-gated), 5 help page, 6 about page, 7
     * support list then finish, 8 channel link, 9 profile page. Other build: 0 charge, 1 tickets,
     * 2 refunds (login-gated), 4 help, 5 about, 6 support list, 7 and 8 channel link, 9 profile
     * page. Any other position does nothing but still runs the title and log steps below.
     */
    public void displayView(int position) {
        switch (position) {
            case 0:
                // A logged-in user goes straight to the activity. Anyone else gets the login
                // dialog, and its callback opens the activity after login.
                if (AppUtils.isLoggedIn(getApplicationContext())) {
                    Intent i = new Intent(TabActivity.this, ChargeActivity.class);
                    startActivity(i);
                } else
                    AppUtils.showFragmentDialog(getSupportFragmentManager(), ChargeActivity.class, createNavigationListener());
                break;
            case 1:
                if (AppUtils.isLoggedIn(getApplicationContext())) {
                    Intent i = AppUtils.isGooglePlayBuild()?
                    new Intent(TabActivity.this, MyBasketBase.class):
                    new Intent(TabActivity.this, MyTicketBase.class);
                    startActivity(i);
                } else
                    AppUtils.showFragmentDialog(getSupportFragmentManager(), MyBasketBase.class, createNavigationListener());
                break;
            case 2:
                if (AppUtils.isLoggedIn(getApplicationContext())) {
                    Intent i = AppUtils.isGooglePlayBuild()?
                            new Intent(TabActivity.this, MyTicketBase.class):
                            new Intent(TabActivity.this, RefundListActivity.class);
                    startActivity(i);
                } else
                    AppUtils.showFragmentDialog(getSupportFragmentManager(), MyTicketBase.class, createNavigationListener());
                break;
            case 3:
                if (AppUtils.isGooglePlayBuild()) {
                    if (AppUtils.isLoggedIn(getApplicationContext())) {
                        Intent i = new Intent(TabActivity.this, RefundListActivity.class);
                        startActivity(i);
                    } else
                        AppUtils.showFragmentDialog(getSupportFragmentManager(), RefundListActivity.class, createNavigationListener());
                }
                break;
            case 4:
                if(!AppUtils.isGooglePlayBuild()) {
                    Intent i = new Intent(TabActivity.this, InfoActivity.class);
                    i.putExtra("info_page_name", "help");
                    startActivity(i);
                }
                break;
            case 5:
                Intent infoIntent = AppUtils.isGooglePlayBuild()?
                    new Intent(TabActivity.this, InfoActivity.class):
                    new Intent(TabActivity.this, InfoActivity.class);
                // The store build opens the help page and the other build the about page; the
                // other build opens help from position 4.
                if(AppUtils.isGooglePlayBuild())
                    infoIntent.putExtra("info_page_name", "help");
                else
                    infoIntent.putExtra("info_page_name", "aboutus");
                startActivity(infoIntent);
                break;
            case 6:
                Intent infoOrSupportIntent = AppUtils.isGooglePlayBuild()?
                        new Intent(TabActivity.this, InfoActivity.class):
                        new Intent(TabActivity.this, SupportListActivity.class);
                // Only the store build needs the page extra. The other build opens the support
                // list with no extra.
                if(AppUtils.isGooglePlayBuild())
                    infoOrSupportIntent.putExtra("info_page_name", "aboutus");
                startActivity(infoOrSupportIntent);
                break;
            case 7:
                if (AppUtils.isGooglePlayBuild()) {
                    Intent supportIntent = new Intent(TabActivity.this, SupportListActivity.class);
                    startActivity(supportIntent);
                    // Only in the store build is this activity finished after starting the support
                    // list, so going back from that list does not return to this instance.
                    finish();
                    break;
                }else {
                    Intent telegram;
                    // When the checked app package is installed, the channel opens in that app
                    // through its resolve scheme. Otherwise the web preview address built from the
                    // same channel string resource is opened.
                    if (AppUtils.isPackageInstalled(getApplicationContext(), "org.telegram.messenger"))
                        telegram = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + getString(R.string.telegram_channel)));
                    else
                        telegram = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/s/" + getString(R.string.telegram_channel)));
                    startActivity(telegram);
                    AppUtils.logFirebaseEvent(getApplicationContext(), "menu_telegram", "click", "clicked");
                    break;
                }
            case 8:
                // Same channel link and event as the non-store branch of position 7, so both
                // builds reach the channel from position 8.
                Intent telegram;
                if (AppUtils.isPackageInstalled(getApplicationContext(), "org.telegram.messenger"))
                    telegram = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + getString(R.string.telegram_channel)));
                else
                    telegram = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/s/" + getString(R.string.telegram_channel)));
                startActivity(telegram);
                AppUtils.logFirebaseEvent(getApplicationContext(), "menu_telegram", "click", "clicked");
                break;
            case 9:
                // Here the event is logged before the intent is started, unlike the channel cases,
                // which log after startActivity.
                AppUtils.logFirebaseEvent(getApplicationContext(), "menu_instagram", "click", "clicked");
                Intent insta = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/" + getString(R.string.instagram_page)));
                startActivity(insta);
                break;
            default:
                break;
        }
        // Runs for every position, including unmapped ones, and keeps the toolbar title hidden as
        // onCreate set it.
        if (getSupportActionBar() != null) {
            try {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            } catch (Exception e) {
                Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }
        }
        Log.i(TAG, "displayView -----> " + position);
    }

    public void showGuide() {
        // Each call attaches a new dismiss listener, and a click anywhere on the overlay hides it
        // again.
        layoutGuide.setVisibility(View.VISIBLE);
        layoutGuide.setOnClickListener(createGuideDismissListener());
    }

    @Override
    public void onItemSelected(int position) {
        // The drawer calls this for each selected item because onCreate registered this activity
        // as its listener.
        displayView(position);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Only the remove branches use this transaction; the replace branches begin their own.
        // When no branch uses it, it is never committed and has no effect.
        FragmentTransaction ft = fm.beginTransaction();
        // While AppUtils.flag is set, back only closes the drawer; no fragment unwinding or exit
        // handling runs.
        if (AppUtils.flag) {
            drawer.closeDrawer();
        } else {
            // The non-store build has a single flight page and no per-tab key. It unwinds
            // DateListAirplane, then WarrantyDaysFragment, and then uses double-tap exit without
            // the exit dialog.
            if (!AppUtils.isGooglePlayBuild()) {
                // The casts assume each tag is used only for a fragment of that type. A fragment
                // that is found but not visible is treated as absent.
                WarrantyDaysFragment daysFragment = (WarrantyDaysFragment) fm.findFragmentByTag("DaysListAirplane");
                DateListAirplaneFragment dateFragment = (DateListAirplaneFragment) fm.findFragmentByTag("DateListAirplane");
                if (dateFragment != null && dateFragment.isVisible()) {
                    Log.i(TAG, "onBackPressed -----> DateListAirplane");
                    try {
                        if (resumed) {
                            // The date list is the deepest level, so it is checked first. The
                            // removal is committed only while resumed, but popBackStack() is
                            // outside that guard and runs either way.
                            ft.remove(dateFragment);
                            ft.commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fm.popBackStack();
                } else if (daysFragment != null && daysFragment.isVisible()) {
                    Log.i(TAG, "onBackPressed -----> DaysListAirplane");
                    try {
                        if (resumed) {
                            ft = fm.beginTransaction();
                            // Going back from the days list does not pop. It puts a new flight
                            // root instance into the flight container in place of the list.
                            ft.replace(R.id.container_root_flight, RootFragment.newInstance(R.layout.fragment_root_flight));
                            ft.commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    handleBackExit();
                }
            } else {
                // In the store build the branch follows currentTabKey, so back acts on the page
                // last selected. Each branch checks the deepest screen first, then the list, and
                // only then falls back to handleExitDialog.
                switch (currentTabKey) {
                    case 'a':
                        if (allTabsMode) {
                            AllDaysFragment daysFragment = (AllDaysFragment) fm.findFragmentByTag("DaysListAll");
                            DateListAllFragment dateFragment = (DateListAllFragment) fm.findFragmentByTag("DateListAll");
                            if (dateFragment != null && dateFragment.isVisible()) {
                                Log.i(TAG, "onBackPressed -----> DateListAll");
                                // In allTabsMode a visible guide overlay takes the first back
                                // press: it is hidden and the method returns without popping or
                                // exiting.
                                if (layoutGuide.getVisibility() == View.VISIBLE) {
                                    layoutGuide.setVisibility(View.GONE);
                                    return;
                                } else {
                                    try {
                                        if (resumed) {
                                            ft.remove(dateFragment);
                                            ft.commit();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    fm.popBackStack();
                                }
                            } else if (daysFragment != null && daysFragment.isVisible()) {
                                Log.i(TAG, "onBackPressed -----> DaysListAll");
                                try {
                                    if (resumed) {
                                        ft = fm.beginTransaction();
                                        // Both flight variants use container_root_flight, so the
                                        // same new root replaces either kind of days list.
                                        ft.replace(R.id.container_root_flight, RootFragment.newInstance(R.layout.fragment_root_flight));
                                        ft.commit();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                handleExitDialog();
                            }
                        } else {
                            // Outside allTabsMode the flight tab unwinds the same fragment pair as
                            // the non-store build, but its final step is handleExitDialog instead
                            // of plain double-tap exit.
                            WarrantyDaysFragment daysFragment = (WarrantyDaysFragment) fm.findFragmentByTag("DaysListAirplane");
                            DateListAirplaneFragment dateFragment = (DateListAirplaneFragment) fm.findFragmentByTag("DateListAirplane");
                            if (dateFragment != null && dateFragment.isVisible()) {
                                Log.i(TAG, "onBackPressed -----> DateListAirplane");
                                try {
                                    if (resumed) {
                                        ft.remove(dateFragment);
                                        ft.commit();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                fm.popBackStack();
                            } else if (daysFragment != null && daysFragment.isVisible()) {
                                Log.i(TAG, "onBackPressed -----> DaysListAirplane");
                                try {
                                    if (resumed) {
                                        ft = fm.beginTransaction();
                                        ft.replace(R.id.container_root_flight, RootFragment.newInstance(R.layout.fragment_root_flight));
                                        ft.commit();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                handleExitDialog();
                            }
                        }
                        break;
                    case 'b':
                        // Same two-level unwind as the flight tab, using the train fragments and
                        // container_root_train.
                        DaysListTrainFragment daysFragment = (DaysListTrainFragment) fm.findFragmentByTag("DaysListTrain");
                        DateListTrainFragment dateFragment = (DateListTrainFragment) fm.findFragmentByTag("DateListTrain");
                        if (dateFragment != null && dateFragment.isVisible()) {
                            Log.i(TAG, "onBackPressed -----> DateListTrain");
                            try {
                                if (resumed) {
                                    ft.remove(dateFragment);
                                    ft.commit();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            fm.popBackStack();
                        } else if (daysFragment != null && daysFragment.isVisible()) {
                            Log.i(TAG, "onBackPressed -----> DaysListTrain");
                            try {
                                if (resumed) {
                                    ft = fm.beginTransaction();
                                    ft.replace(R.id.container_root_train, RootFragment.newInstance(R.layout.fragment_root_train));
                                    ft.commit();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            handleExitDialog();
                        }
                        break;
                    case 'c':
                        // Rent car has one nested level. A visible DateListRentCar is replaced by
                        // a new rent car root, and the back stack is popped as well.
                        DateListRentCarFragment dateFragment2 = (DateListRentCarFragment) fm.findFragmentByTag("DateListRentCar");
                        if (dateFragment2 != null && dateFragment2.isVisible()) {
                            Log.i(TAG, "onBackPressed -----> DateListRentCar");
                            try {
                                if (resumed) {
                                    ft = fm.beginTransaction();
                                    ft.replace(R.id.container_root_rentcar, RootFragment.newInstance(R.layout.fragment_root_rentcar));
                                    ft.commit();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            fm.popBackStack();
                        } else
                            handleExitDialog();
                        break;
                    case 'd':
                        // Hotel unwinds HotelDetails first and then the hotel list, with the same
                        // remove-then-pop and replace-with-root steps on container_root_hotel.
                        HotelsListFragment daysFragment2 = (HotelsListFragment) fm.findFragmentByTag("DaysListHotel");
                        HotelDetailsFragment dateFragment3 = (HotelDetailsFragment) fm.findFragmentByTag("HotelDetails");
                        if (dateFragment3 != null && dateFragment3.isVisible()) {
                            Log.i(TAG, "onBackPressed -----> HotelDetails");
                            try {
                                if (resumed) {
                                    ft.remove(dateFragment3);
                                    ft.commit();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            fm.popBackStack();
                        } else if (daysFragment2 != null && daysFragment2.isVisible()) {
                            Log.i(TAG, "onBackPressed -----> DaysListHotel");
                            try {
                                if (resumed) {
                                    ft = fm.beginTransaction();
                                    ft.replace(R.id.container_root_hotel, RootFragment.newInstance(R.layout.fragment_root_hotel));
                                    ft.commit();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else
                            handleExitDialog();
                        break;
                    default:
                        // Any key value outside 'a' to 'd' falls back to exit handling.
                        handleExitDialog();
                        break;
                }
            }
        }
    }

    /**
     * Holds pages and titles in two parallel lists; addFragment appends to both together, so index
     * i in one always matches index i in the other.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabPagerAdapter(FragmentManager fm) {
            // Behavior value 1 is FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT. Only
            // the page on screen moves to the resumed state, and the other attached pages stop at
            // started.
            super(fm, 1);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance. The pager calls this only when no fragment is attached
            // for the position yet, and a position outside the list throws
            // IndexOutOfBoundsException.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        void addFragment(Fragment fragment, String title) {
            // A fragment is added only when isAdded() is false; otherwise it and its title are both
            // skipped, so the page count and tab indexes shift.
            if (!fragment.isAdded()) {
                fragments.add(fragment);
                titles.add(title);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Read by setupWithViewPager for the default tab labels; the store build later covers
            // these with custom views.
            return titles.get(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        // Subscribes to a fixed topic, then to one named by the version_name string and one named
        // by the SDK level (for example, level 33 gives the topic "33"). A fourth topic is added
        // only in the store build.
        FirebaseMessaging.getInstance().subscribeToTopic("GooglePlay");
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.version_name));
        FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(Build.VERSION.SDK_INT));
        if (AppUtils.isGooglePlayBuild())
            FirebaseMessaging.getInstance().subscribeToTopic("lanririx_flavors");

        // Views must be bound before the drawer, toolbar and tab code below use them.
        bindViews();

        // The drawer fragment is declared in the layout. setUp ties it to the drawer layout and
        // the toolbar, and this activity becomes its item listener.
        drawer = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawer.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.nav_drawer_layout), toolbar);
        drawer.setOnItemSelectedListener(this);

        // The preferences must exist before setupViewPager, which reads current_tab from them.
        prefs = getSharedPreferences("tab_state", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        tabAnimator = new AnimationProvider(this);

        // Set here as well as in onPostResume, so back presses are handled as resumed from
        // creation onward.
        resumed = true;

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            try {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            } catch (Exception e) {
                Log.i(TAG, "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }
        }
        // The custom navigation icon opens the drawer and hides the soft keyboard, using the
        // clicked view's window token.
        navIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer();
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        // With four pages, a limit of 3 keeps every page attached on either side of the current
        // one, so switching tabs does not destroy their fragments.
        viewPager.setOffscreenPageLimit(3);
        setupViewPager(viewPager);
        // setupWithViewPager creates one tab per adapter page with the adapter titles. The custom
        // views are then set in the same index order the adapter used.
        tabLayout.setupWithViewPager(viewPager);
        if (AppUtils.isGooglePlayBuild()) {
            tabLayout.getTabAt(3).setCustomView(flightTab);
            tabLayout.getTabAt(2).setCustomView(trainTab);
            tabLayout.getTabAt(1).setCustomView(rentCarTab);
            tabLayout.getTabAt(0).setCustomView(hotelTab);
        } else {
            tabLayout.getTabAt(0).setCustomView(flightTab);
            // In the single-page build the tab strip is hidden completely.
            tabLayout.setVisibility(View.GONE);
        }
        // Runs after setupWithViewPager so that the tab views exist to be restyled.
        applyTabFont();
        if (AppUtils.isGooglePlayBuild()) {
            // setCurrentItem ran before the listener below is added, so the restored page's key
            // and dimming are set here by hand. The selected tab keeps its default full alpha. A
            // stored value outside 0 to 3 leaves currentTabKey as 'a' and no tab dimmed.
            switch (prefs.getInt("current_tab", 3)) {
                case 0:
                    currentTabKey = 'd';
                    flightTab.setAlpha(0.65f);
                    trainTab.setAlpha(0.65f);
                    rentCarTab.setAlpha(0.65f);
                    break;
                case 1:
                    currentTabKey = 'c';
                    flightTab.setAlpha(0.65f);
                    trainTab.setAlpha(0.65f);
                    hotelTab.setAlpha(0.65f);
                    break;
                case 2:
                    currentTabKey = 'b';
                    flightTab.setAlpha(0.65f);
                    hotelTab.setAlpha(0.65f);
                    rentCarTab.setAlpha(0.65f);
                    break;
                case 3:
                    currentTabKey = 'a';
                    trainTab.setAlpha(0.65f);
                    rentCarTab.setAlpha(0.65f);
                    hotelTab.setAlpha(0.65f);
                    break;
            }
            // Registered only in the store build. On each page change it hides the keyboard, saves
            // the index for the next launch, and updates currentTabKey, the tab alphas and a
            // bounce on the selected icon.
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int tabIndex) {
                    super.onPageSelected(tabIndex);
                    AppUtils.hideKeyboard(TabActivity.this);
                    // apply() writes asynchronously; setupViewPager and the restore switch read
                    // this value the next time the activity is created.
                    prefsEditor.putInt("current_tab", tabIndex).apply();
                    switch (tabIndex) {
                        case 0:
                            Log.i(TAG, "Tab Change -----> " + tabIndex + ": Hotel");
                            currentTabKey = 'd';
                            // Every case sets all four alphas, so the result does not depend on
                            // which tab was selected before.
                            flightTab.setAlpha(0.65f);
                            trainTab.setAlpha(0.65f);
                            rentCarTab.setAlpha(0.65f);
                            hotelTab.setAlpha(1.0f);
                            hotelIcon.startAnimation(tabAnimator.getBounceAnimation());
                            break;
                        case 1:
                            Log.i(TAG, "Tab Change -----> " + tabIndex + ": RentCar");
                            currentTabKey = 'c';
                            flightTab.setAlpha(0.65f);
                            trainTab.setAlpha(0.65f);
                            hotelTab.setAlpha(0.65f);
                            rentCarTab.setAlpha(1.0f);
                            rentCarIcon.startAnimation(tabAnimator.getBounceAnimation());
                            break;
                        case 2:
                            Log.i(TAG, "Tab Change -----> " + tabIndex + ": Train");
                            currentTabKey = 'b';
                            flightTab.setAlpha(0.65f);
                            hotelTab.setAlpha(0.65f);
                            rentCarTab.setAlpha(0.65f);
                            trainTab.setAlpha(1.0f);
                            trainIcon.startAnimation(tabAnimator.getBounceAnimation());
                            break;
                        case 3:
                            Log.i(TAG, "Tab Change -----> " + tabIndex + ": Flight");
                            currentTabKey = 'a';
                            trainTab.setAlpha(0.65f);
                            rentCarTab.setAlpha(0.65f);
                            hotelTab.setAlpha(0.65f);
                            flightTab.setAlpha(1.0f);
                            flightIcon.startAnimation(tabAnimator.getBounceAnimation());
                            break;
                    }
                }
            });
        }
        /**
         * GET NEWS
         */
        ApiRequests.getNews(this, createNewsCallback());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here as well as in onPause and onStop, so no later back press commits on a
        // destroyed activity.
        resumed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on the state may be saved, so the guarded commits in onBackPressed are skipped
        // until onPostResume.
        resumed = false;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onPostResume runs after the fragments have resumed, so fragment commits are allowed
        // again from this point.
        resumed = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the soft keyboard each time the activity comes back to the foreground.
        AppUtils.hideKeyboard(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After onStop the state has been saved, so the flag must stay false until onPostResume
        // sets it again.
        resumed = false;
    }
}

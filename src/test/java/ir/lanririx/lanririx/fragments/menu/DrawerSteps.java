package ir.lanririx.lanririx.fragments.menu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.helper.AppUtils;

import org.robolectric.RuntimeEnvironment;

/** Test steps on TabActivity's drawer: open it from the toolbar icon, tap a row or a header button. */
public final class DrawerSteps {

    /**
     * Only static steps; never instantiated.
     */
    private DrawerSteps() {
    }

    /** Robolectric draws no frames, so the drawer's slide is finished at once, as the screen would. */
    private static void settleDrawer(TabActivity tabs, boolean open) {
        DrawerLayout layout = tabs.findViewById(R.id.nav_drawer_layout);
        if (open) layout.openDrawer(GravityCompat.START, false);
        else layout.closeDrawer(GravityCompat.START, false);
        // Lets work that the open or close posts to the looper run before the next step.
        AppHarness.settle(100);
    }

    public static View drawer(TabActivity tabs) {
        tabs.findViewById(R.id.toolbar_nav_icon).performClick();
        settleDrawer(tabs, true);
        // The drawer's content is the view of the fragment in navigation_drawer.
        return tabs.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    /** Taps the drawer row at this position, with a down and an up touch as a finger does. */
    public static void tapItem(TabActivity tabs, int position) {
        RecyclerView list = drawer(tabs).findViewById(R.id.drawer_list);
        // A row comes back from findViewByPosition only once it is laid out inside these 800x2400
        // bounds; a row beyond them gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2400);
        View row = list.getLayoutManager().findViewByPosition(position);
        // Touches the middle of the row so the list routes both events to that row.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, well under the long-press timeout,
        // so it counts as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A row may finish the activity; the drawer is closed only while the activity stays alive.
        if (!tabs.isFinishing()) settleDrawer(tabs, false);
        AppHarness.settle(200);
    }

    /** Taps a header view of the drawer (login, register or the header image). */
    public static void tapHeader(TabActivity tabs, int id) {
        drawer(tabs).findViewById(id).performClick();
        settleDrawer(tabs, false);
        AppHarness.settle(200);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T dialog(TabActivity tabs, String tag, Class<T> type) {
        Fragment[] found = new Fragment[1];
        // Waits up to 10 s for a fragment of the given type under this tag that already has a
        // view, so callers can look up its children straight away.
        AppHarness.waitUntil(type.getSimpleName(), 10000, () -> {
            found[0] = tabs.getSupportFragmentManager().findFragmentByTag(tag);
            return type.isInstance(found[0]) && found[0].getView() != null;
        });
        // The cast holds because the wait ends only once found[0] is an instance of type.
        return (T) found[0];
    }

    /**
     * Sets the network country that TelephonyManager reports, for screens that read it.
     */
    public static void country(String iso) {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkCountryIso(iso);
    }

    /** Logs in from the drawer's login button with a mobile and password. */
    public static void logIn(TabActivity tabs, String mobile, String password) {
        DrawerSteps.tapHeader(tabs, R.id.btn_login);
        // The login dialog is added under the tag "tag".
        LoginFragment login = DrawerSteps.dialog(tabs, "tag", LoginFragment.class);
        ((EditText) login.getView().findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.getView().findViewById(R.id.et_password)).setText(password);
        login.getView().findViewById(R.id.btn_login).performClick();
        // Ends only when the app counts itself logged in; a failed login times out after 10 s.
        AppHarness.waitUntil("login", 10000, () -> AppUtils.isLoggedIn(RuntimeEnvironment.getApplication()));
    }
}

/*
 * Drives the information screens through the app's own drawer, against the test server that
 * AppHarness starts before each test and stops after it. A drawer position is tapped, the
 * InfoActivity it launches is followed, and its text is awaited before anything is read. The
 * payment guide is checked separately by showing its dialog directly on the tab screen. tearDown
 * also clears the static AppUtils.flag so its value does not carry into the next test.
 */
package ir.lanririx.lanririx.activities.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.dialogs.ReserveAirplaneDialog;
import ir.lanririx.lanririx.fragments.menu.DrawerSteps;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.status.MessageType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The help and about-us pages from the drawer, and the payment guide of the reserve screens. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private TabActivity tabs;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        tabs = AppHarness.start();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
        AppUtils.flag = false;
    }

    /**
     * The page text arrives asynchronously, so this blocks for up to ten seconds until tv_text is
     * non-empty; without the wait the assertions would read an empty view.
     */
    private InfoActivity open(int position) {
        DrawerSteps.tapItem(tabs, position);
        InfoActivity info = AppHarness.follow(InfoActivity.class);
        TextView text = info.findViewById(R.id.tv_text);
        AppHarness.waitUntil("page", 10000, () -> text.getText().length() > 0);
        return info;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void helpPageFromTheDrawer() {
        // Drawer position 5 opens the help page, whose body must hold the same Persian sentence
        // that the payment guide test expects.
        InfoActivity info = open(5);
        assertEquals(app.getString(R.string.help), text(info, R.id.toolbar_nav_title));
        assertTrue(text(info, R.id.tv_text).contains("مبدا، مقصد و تاریخ را انتخاب کنید"));
        assertTrue(text(info, R.id.tv_version_name).endsWith(app.getString(R.string.version_name)));
    }

    @Test
    public void aboutUsPageFromTheDrawer() {
        InfoActivity info = open(6);
        assertEquals(app.getString(R.string.about_us), text(info, R.id.toolbar_nav_title));
        assertTrue(text(info, R.id.tv_text).contains("نسخه آزمایشی"));
    }

    @Test
    public void thePaymentGuideShowsTheHelpText() {
        // The reserve screens' guide link shows this dialog (ReserveAirplane.showMessageDialog).
        ReserveAirplaneDialog.newInstance("", "", MessageType.MESSAGE_GUIDE).show(tabs.getSupportFragmentManager(), "guide");
        // Gives the dialog's fragment transaction time to commit, so that findFragmentByTag
        // returns it and its view exists.
        AppHarness.settle(200);
        TextView body = tabs.getSupportFragmentManager().findFragmentByTag("guide").getView().findViewById(R.id.reserve_dialog_text1);
        AppHarness.waitUntil("guide text", 10000, () -> body.getText().toString().contains("مبدا، مقصد و تاریخ را انتخاب کنید"));
    }
}

/*
 * Exercises the support screens against the AppHarness server. Each test starts the server, sets
 * the drawer country, registers one member and opens the tab screen; afterwards it stops the
 * server and resets AppUtils.flag. Tests log in through the drawer and open the support list from
 * it. They use rows() to wait until the list's adapter holds a given number of loaded rows before
 * reading them. Together they cover sending a ticket and replying to the server's answer, an empty
 * message, a guest logging in from the list, ten-row paging and a locked ticket.
 */
package ir.lanririx.lanririx.activities.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.fragments.menu.DrawerSteps;
import ir.lanririx.lanririx.fragments.menu.LoginFragment;
import ir.lanririx.lanririx.fragments.menu.NewSupportDialog;
import ir.lanririx.lanririx.helper.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Support tickets from the drawer: the list, a new ticket, a ticket's conversation and a reply. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {

    private static final String MOBILE = "09121234567";
    /**
     * Application context, used to read expected strings from resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Id the server gives the member, needed to attach tickets to that member directly on the
     * server.
     */
    private String memberId;
    private TabActivity tabs;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        DrawerSteps.country("ir");
        memberId = AppHarness.server.addMember(MOBILE, "secret1", "Ali", "Rezaei");
        tabs = AppHarness.start();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
        // AppUtils.flag is static and outlives a test, so it is set back to false for the next
        // one.
        AppUtils.flag = false;
    }

    private SupportListActivity openList() {
        // Taps the drawer item at index 7; follow returns the SupportListActivity that tap starts.
        DrawerSteps.tapItem(tabs, 7);
        return AppHarness.follow(SupportListActivity.class);
    }

    /** Waits for the list to hold n rows besides a loading row, and lays it out in a short window. */
    private static RecyclerView rows(SupportListActivity list, int n) {
        RecyclerView rv = list.findViewById(R.id.rv_support_list);
        // A row of view type 0 is the loading row, so n rows are complete once the last one has
        // another type; for n = 0 only the count is checked.
        AppHarness.waitUntil(n + " rows", 10000, () -> rv.getAdapter().getItemCount() == n
                && (n == 0 || rv.getAdapter().getItemViewType(n - 1) != 0));
        // A 400 px tall window binds only the first few rows, which leaves room for scrolling to
        // load the next page.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 400);
        return rv;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void writeATicketThenReadTheAnswerAndReply() {
        DrawerSteps.logIn(tabs, MOBILE, "secret1");
        SupportListActivity list = openList();
        // Opening the list finishes the tab screen.
        assertTrue(tabs.isFinishing());
        rows(list, 0);
        list.findViewById(R.id.fab).performClick();
        AppHarness.settle(200);
        NewSupportDialog dialog = (NewSupportDialog) list.getSupportFragmentManager().findFragmentByTag("support_dialog");
        // For a logged-in member the dialog hides the mobile field.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.layout_mobile).getVisibility());
        ((EditText) dialog.getView().findViewById(R.id.et_body)).setText("My refund has not arrived");
        dialog.getView().findViewById(R.id.btn_send).performClick();

        // Sending closes the list and starts a new one, which must show the new ticket.
        SupportListActivity again = AppHarness.follow(SupportListActivity.class);
        assertTrue(list.isFinishing());
        View row = rows(again, 1).findViewHolderForAdapterPosition(0).itemView;
        // The ticket's title comes from the android_title resource, not from the typed message.
        assertEquals(app.getString(R.string.android_title), text(row, R.id.tv_title));
        row.performClick();
        Intent open = AppHarness.nextStarted(SupportDetailActivity.class, 5000);
        String ticket = open.getStringExtra("id");
        // The answer is added on the server before the detail screen is built, so its first load
        // returns two items: the ticket and the answer.
        assertTrue(AppHarness.server.adminReply(ticket, "It is on its way"));

        SupportDetailActivity detail = Robolectric.buildActivity(SupportDetailActivity.class, open).setup().get();
        RecyclerView conversation = detail.findViewById(R.id.conversation_list);
        AppHarness.waitUntil("conversation", 10000, () -> conversation.getAdapter().getItemCount() == 2);
        assertEquals(ticket, text(detail.getWindow().getDecorView(), R.id.conversation_ticket_id));
        ((EditText) detail.findViewById(R.id.conversation_edt)).setText("Thank you");
        detail.findViewById(R.id.conversation_btn_send).performClick();
        // The third item is the member's own reply, and the send button is enabled again once it
        // has gone.
        AppHarness.waitUntil("reply", 10000, () -> conversation.getAdapter().getItemCount() == 3);
        assertTrue(detail.findViewById(R.id.conversation_btn_send).isEnabled());
        // A second detail screen built from the same intent loads from the server again, showing
        // the reply was stored there and not only added locally.
        RecyclerView reread = Robolectric.buildActivity(SupportDetailActivity.class, open).setup().get()
                .findViewById(R.id.conversation_list);
        AppHarness.waitUntil("reply on the server", 10000, () -> reread.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aNewTicketNeedsAMessage() {
        DrawerSteps.logIn(tabs, MOBILE, "secret1");
        SupportListActivity list = openList();
        rows(list, 0);
        list.findViewById(R.id.fab).performClick();
        AppHarness.settle(200);
        NewSupportDialog dialog = (NewSupportDialog) list.getSupportFragmentManager().findFragmentByTag("support_dialog");
        dialog.getView().findViewById(R.id.btn_send).performClick();
        EditText body = dialog.getView().findViewById(R.id.et_body);
        // An empty body puts an error on the field and leaves the send button enabled.
        assertEquals(app.getString(R.string.xml_new_conversation_text_cant_be_empty), String.valueOf(body.getError()));
        assertTrue(dialog.getView().findViewById(R.id.btn_send).isEnabled());
        // Two seconds later the dialog is still shown and the list has not restarted, so nothing
        // was sent.
        AppHarness.settle(2000);
        assertTrue(dialog.isAdded());
        assertFalse(list.isFinishing());
    }

    @Test
    public void aGuestSeesTheLoginPromptAndComesBackLoggedIn() {
        SupportListActivity list = openList();
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_login_guide).getVisibility());
        // A guest sees the login guide; tapping login opens a LoginFragment tagged "tag" over the
        // list screen.
        list.findViewById(R.id.tv_login).performClick();
        AppHarness.settle(200);
        LoginFragment login = (LoginFragment) list.getSupportFragmentManager().findFragmentByTag("tag");
        ((EditText) login.getView().findViewById(R.id.et_mobile)).setText(MOBILE);
        ((EditText) login.getView().findViewById(R.id.et_password)).setText("secret1");
        login.getView().findViewById(R.id.btn_login).performClick();
        // A successful login restarts the list, and the new list hides the guide.
        SupportListActivity again = AppHarness.follow(SupportListActivity.class);
        assertTrue(list.isFinishing());
        assertEquals(View.GONE, again.findViewById(R.id.layout_login_guide).getVisibility());
    }

    @Test
    public void theListLoadsTenAPageAndTheNextOnScroll() {
        // Twelve tickets are more than one page of ten, and the newest, Ticket 12, comes first.
        for (int i = 1; i <= 12; i++) AppHarness.server.addTicket(memberId, "Ticket " + i, "Body " + i);
        DrawerSteps.logIn(tabs, MOBILE, "secret1");
        SupportListActivity list = openList();
        RecyclerView rv = rows(list, 10);
        assertEquals("Ticket 12", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.tv_title));
        // Scrolling far past the end of the first page makes the list fetch the second page,
        // bringing the count to 12 with no loading row left.
        rv.scrollBy(0, 5000);
        rv = rows(list, 12);
        // Position 11 lies outside the 400 px window, so the list is scrolled there and laid out
        // again before its holder is read.
        rv.scrollToPosition(11);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 400);
        assertEquals("Ticket 1", text(rv.findViewHolderForAdapterPosition(11).itemView, R.id.tv_title));
    }

    @Test
    public void aLockedTicketTakesNoReply() {
        String ticket = AppHarness.server.addTicket(memberId, "Refund", "Please");
        AppHarness.server.setTicketStatus(ticket, "lock");
        DrawerSteps.logIn(tabs, MOBILE, "secret1");
        SupportListActivity list = openList();
        View row = rows(list, 1).findViewHolderForAdapterPosition(0).itemView;
        // View type 3 is what the list adapter gives a ticket whose status is lock.
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.rv_support_list)).getAdapter().getItemViewType(0));
        row.performClick();
        SupportDetailActivity detail = AppHarness.follow(SupportDetailActivity.class);
        EditText input = detail.findViewById(R.id.conversation_edt);
        // The input turns disabled once the ticket loads; before that, a locked ticket cannot be
        // told apart from one still loading.
        AppHarness.waitUntil("ticket", 10000, () -> !input.isEnabled());
        assertFalse(detail.findViewById(R.id.conversation_btn_send).isEnabled());
        // The locked message appears as the input's own text.
        assertEquals(app.getString(R.string.ticket_is_locket), input.getText().toString());
    }
}

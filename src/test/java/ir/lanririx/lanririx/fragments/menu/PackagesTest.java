/*
 * Drives the package screens from the drawer against the local server that AppHarness starts per
 * test, with a member registered under ChargeTest's credentials. openShop goes from drawer row 1
 * to my packages, then through its fab to the shop. list waits for a RecyclerView and lays it out,
 * and answer and body read the "dialogBasket" dialog that the shop shows after a purchase attempt.
 * The purchase tests set the member's credit on the server first, then check both the dialog text
 * and the credit the server ends with.
 */
package ir.lanririx.lanririx.fragments.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.bank.BankActivity;
import ir.lanririx.lanririx.activities.menu.BasketBase;
import ir.lanririx.lanririx.activities.menu.ChargeTest;
import ir.lanririx.lanririx.activities.menu.MyBasketBase;
import ir.lanririx.lanririx.dialogs.ReserveAirplaneDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Packages from the drawer: my packages, buying one with or without enough credit, coupons. */
@RunWith(RobolectricTestRunner.class)
public class PackagesTest {

    String member;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        member = AppHarness.server.addMember(ChargeTest.MOBILE, ChargeTest.PASSWORD, "Sara", "Karimi");
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /**
     * Waits until the adapter holds at least rows items, then lays the list out at 1080 by 1920 so
     * view holders can be taken from it.
     */
    static RecyclerView list(Activity activity, int id, int rows) {
        RecyclerView list = activity.findViewById(id);
        AppHarness.waitUntil("list", 10000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= rows);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Drawer → my packages → the shop, with the packages for sale listed. */
    static BasketBase openShop() throws Exception {
        MyBasketBase mine = ChargeTest.openFromDrawer(1, MyBasketBase.class);
        // The fab is looked up again on each poll until the my-packages screen shows it.
        AppHarness.waitUntil("my packages", 10000, () -> mine.findViewById(R.id.fab) != null);
        mine.findViewById(R.id.fab).performClick();
        // The shop is the BasketBase that AppHarness.follow yields after the fab click.
        return AppHarness.follow(BasketBase.class);
    }

    static ReserveAirplaneDialog answer(FragmentActivity activity) {
        AppHarness.waitUntil("basket answer", 10000, () -> activity.getSupportFragmentManager().findFragmentByTag("dialogBasket") != null);
        ReserveAirplaneDialog dialog = (ReserveAirplaneDialog) activity.getSupportFragmentManager().findFragmentByTag("dialogBasket");
        // Running the pending transactions creates the dialog's view, which body then reads.
        activity.getSupportFragmentManager().executePendingTransactions();
        return dialog;
    }

    static String body(ReserveAirplaneDialog dialog) {
        return ((TextView) dialog.getView().findViewById(R.id.reserve_dialog_text1)).getText().toString();
    }

    @Test
    public void shortfallIsPaidAtTheBankThenThePackageActivates() throws Exception {
        AppHarness.server.setCredit(member, 20000);
        BasketBase shop = openShop();
        AppHarness.waitUntil("credit", 10000, () -> ((TextView) shop.findViewById(R.id.fragment_basket_charge_text2)).getText().length() > 0);
        list(shop, R.id.fragment_basket_recycler, 3).findViewHolderForAdapterPosition(0).itemView.performClick();
        ReserveAirplaneDialog noCharge = answer(shop);
        assertEquals(shop.getString(R.string.basket_nocharge), body(noCharge));
        noCharge.getView().findViewById(R.id.reserve_dialog_btn2).performClick();
        Intent toBank = AppHarness.nextStarted(BankActivity.class, 5000);
        assertEquals("700000", toBank.getStringExtra("price")); // the package's 90,000 less the credit, in Rial
        shop.getSupportFragmentManager().executePendingTransactions();
        ChargeTest.playBank(shop, toBank, true, member);
        // The bank's answer brings a second "dialogBasket", and comparing against noCharge stops
        // the wait from ending on the first dialog still held under that tag.
        AppHarness.waitUntil("package done", 10000, () -> shop.getSupportFragmentManager().findFragmentByTag("dialogBasket") != null
                && shop.getSupportFragmentManager().findFragmentByTag("dialogBasket") != noCharge);
        ReserveAirplaneDialog done = answer(shop);
        assertEquals(shop.getString(R.string.basket_done), body(done));
        // The server's credit must end at 40000: the 20000 held, plus 70000 paid at the bank, less
        // 50000.
        assertEquals(20000 + 70000 - 50000, AppHarness.server.credit(member));
    }

    @Test
    public void enoughCreditActivatesAndShowsInMyPackages() throws Exception {
        AppHarness.server.setCredit(member, 60000);
        BasketBase shop = openShop();
        AppHarness.waitUntil("credit", 10000, () -> ((TextView) shop.findViewById(R.id.fragment_basket_charge_text2)).getText().length() > 0);
        list(shop, R.id.fragment_basket_recycler, 3).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(shop.getString(R.string.basket_done), body(answer(shop)));
        assertEquals(10000, AppHarness.server.credit(member));

        MyBasketBase mine = Robolectric.buildActivity(MyBasketBase.class).setup().get();
        View usage = list(mine, R.id.fragment_my_basket_recycler, 1).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(shop.getString(R.string.my_basket_adapter_active),
                ((TextView) usage.findViewById(R.id.my_basket_item_state)).getText().toString());
    }

    @Test
    public void emptyCouponIsNotSent() throws Exception {
        BasketBase shop = openShop();
        EditText coupon = shop.findViewById(R.id.et_coupon);
        coupon.setText("  ");
        shop.findViewById(R.id.btn_active_coupon).performClick();
        assertEquals(shop.getString(R.string.basket_coupon_message_empty), String.valueOf(coupon.getHint()));
        AppHarness.settle(1000);
        assertNull(shop.getSupportFragmentManager().findFragmentByTag("dialogBasket"));
    }
}

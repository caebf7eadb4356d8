/*
 * Robolectric tests of MyOrdersActivity. The orders are seeded and the user is switched with the
 * OrderDetailActivityTest helpers order, place and as. open() picks the starting tab through
 * now_point, and shows() waits until the list's order statuses match. The tests follow one order
 * through the statuses its buttons produce (000 to 100, 200, 300, 400 and 500), plus a refusal to
 * 002 and a buyer cancel to 001. They check which buttons a buyer and a merchant get, which user
 * each reminder reaches, and what a recycled row shows.
 */
package com.meldarel.market.activity.my;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meldarel.market.R;
import com.meldarel.market.ServerTest;
import com.meldarel.market.activity.CashierActivity;
import com.meldarel.market.activity.MainActivity;
import com.meldarel.market.activity.OrderDetailActivity;
import com.meldarel.market.activity.ProductEvaluateActivity;
import com.meldarel.market.bean.entity.Order;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import marketserver.MarketServer;

import static com.meldarel.market.activity.OrderDetailActivityTest.as;
import static com.meldarel.market.activity.OrderDetailActivityTest.order;
import static com.meldarel.market.activity.OrderDetailActivityTest.place;
import static com.meldarel.market.activity.OrderDetailActivityTest.reminders;
import static com.meldarel.market.activity.OrderDetailActivityTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyOrdersActivityTest extends ServerTest {

    /**
     * Tab buttons in the order that now_point 1 to 6 selects them. For example, open(2) lists a
     * 000 order and open(6) a 400 one.
     */
    static final int[] TABS = {R.id.all_bt, R.id.djd_bt, R.id.dfk_bt, R.id.dfh_bt, R.id.dsh_bt, R.id.dpj_bt};

    static MyOrdersActivity open(int nowPoint) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrdersActivity.class).putExtra("now_point", nowPoint);
        return Robolectric.buildActivity(MyOrdersActivity.class, intent).setup().get();
    }

    static ListView list(MyOrdersActivity activity) {
        return activity.findViewById(R.id.mlistview);
    }

    static List<String> statuses(MyOrdersActivity activity) {
        List<String> out = new ArrayList<>();
        // Until the tab's fragment is shown there may be no list or adapter, and statuses() is
        // then empty.
        ListAdapter adapter = list(activity) == null ? null : list(activity).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Order) out.add(((Order) adapter.getItem(i)).getStatus());
        }
        return out;
    }

    /** Waits until the tab lists orders in these statuses, in this order. */
    static void shows(MyOrdersActivity activity, String... statuses) {
        waitFor(() -> statuses(activity).equals(Arrays.asList(statuses)));
    }

    static void showsNone(MyOrdersActivity activity) {
        waitFor(() -> activity.findViewById(R.id.no_order_layout).getVisibility() == View.VISIBLE);
    }

    static View row(MyOrdersActivity activity, int position) {
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    /**
     * Texts are collected depth-first, a view's own text before its children's. This lets a test
     * check a row's contents without relying on its layout.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The activity the row's button starts. */
    static Intent started(MyOrdersActivity activity, int button, Class<?> screen) {
        // Only the first row's button is clicked.
        click(row(activity, 0).findViewById(button));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void listsTheOrdersByStatusAndRole() throws IOException {
        // Four orders of buyer 1001 at merchant 1002's store, one per status. The merchant's own
        // purchase is placed elsewhere.
        order("000");
        JsonObject toPay = order("100");
        order("300");
        JsonObject done = order("500");
        place("1002", "2020*1*", "", "200"); // the merchant buys at another store
        as("1001", "0");
        MyOrdersActivity activity = open(1);
        // The 全部 tab lists them newest first, so row 2 is the 100 order.
        shows(activity, "500", "300", "100", "000");
        View row = row(activity, 2);
        assertEquals(MarketServer.str(toPay, "order_no"), text(row, R.id.ddh_tv));
        assertEquals("下单时间：" + MarketServer.str(toPay, "create_at"), text(row, R.id.time_tv));
        assertEquals("待付款", text(row, R.id.state_tv));
        assertTrue(texts(row).containsAll(Arrays.asList("上海青", "¥3.00", "x1", "东门菜市场-老王蔬菜", "共1件商品 合计 ", "¥ 8.00")));
        // A 100 order offers the buyer its pay button but not the accept reminder.
        assertEquals(View.VISIBLE, row.findViewById(R.id.qzf_bt).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.txjd_bt).getVisibility());
        assertEquals("交易完成", text(row(activity, 0), R.id.state_tv));
        list(activity).performItemClick(row(activity, 0), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Clicking a row opens the detail screen with that row's Order passed as a serializable
        // extra.
        assertEquals(MarketServer.str(done, "order_id"), ((Order) detail.getSerializableExtra("Order")).getOrder_id());

        click(activity, R.id.dfk_bt);
        shows(activity, "100");
        click(activity, R.id.djd_bt);
        shows(activity, "000");
        // The merchant sees the orders of the store with its own buttons; as a buyer, its own purchase.
        as("1002", "1");
        // Role 1 lists the orders of the merchant's store, not the merchant's own 200 purchase.
        MyOrdersActivity seller = open(1);
        shows(seller, "500", "300", "100", "000");
        // Row 3 is the 000 order, which offers accepting. Row 2 is the 100 order, which offers the
        // xgjg button.
        assertEquals(View.VISIBLE, row(seller, 3).findViewById(R.id.jiedang_bt).getVisibility());
        assertEquals(View.VISIBLE, row(seller, 2).findViewById(R.id.xgjg_bt).getVisibility());
        as("1002", "0");
        // The same user in role 0 sees only what it bought.
        shows(open(1), "200");
    }

    @Test
    public void anEmptyTabOffersToGoShopping() throws IOException {
        order("100");
        // MainActivity is created first, so the go-shopping button can be seen to finish it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 6 is opened while the only order is in status 100, so the tab is empty.
        MyOrdersActivity activity = open(6);
        showsNone(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.mPtrFrameLayout).getVisibility());
        click(activity, R.id.continuebuy_btn);
        assertTrue(main.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The main screen is restarted on its now_point 1.
        assertEquals(1, home.getIntExtra("now_point", 0));
    }

    /** A merchant's row recycled for a status the switch has no case for (101) keeps no button. */
    @Test
    public void aRecycledRowShowsNoButtonForAnUnlistedStatus() throws IOException {
        order("000");
        order("101");
        as("1002", "1");
        MyOrdersActivity activity = open(1);
        shows(activity, "101", "000");
        // Row 1 is the 000 order, bound with its accept button shown.
        View row = row(activity, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.jiedang_bt).getVisibility());
        // That row is rebound as the convertView for position 0, the 101 order. The loop then
        // requires every merchant button to be hidden, including the one the earlier binding
        // showed.
        row = list(activity).getAdapter().getView(0, row, list(activity));
        for (int id : new int[]{R.id.jiedang_bt, R.id.judang_bt, R.id.xgjg_bt, R.id.qrfh_bt, R.id.txsh_bt}) {
            assertEquals(View.GONE, row.findViewById(id).getVisibility());
        }
    }

    @Test
    public void theBuyerCancelsFromTheList() throws IOException {
        order("000");
        MyOrdersActivity activity = open(1);
        shows(activity, "000");
        // Cancelling keeps the order on 全部 with status 001.
        click(row(activity, 0).findViewById(R.id.quxiao_bt));
        waitForToast("删除成功！");
        shows(activity, "001");
    }

    @Test
    public void theBuyerRemindsToAcceptFromTheList() throws IOException {
        JsonObject row = order("000");
        // Tab 2 lists the order waiting to be accepted.
        MyOrdersActivity activity = open(2);
        shows(activity, "000");
        click(row(activity, 0).findViewById(R.id.txjd_bt));
        waitForToast("提醒成功！");
        // The reminder is recorded for merchant 1002 and leaves the status unchanged.
        assertEquals(Arrays.asList("remindReceive " + MarketServer.str(row, "order_id")), reminders("1002"));
        assertEquals("000", status(row));
    }

    @Test
    public void theBuyerRemindsToShipFromTheList() throws IOException {
        JsonObject row = order("200");
        // Tab 4 lists the paid order waiting to be shipped.
        MyOrdersActivity activity = open(4);
        shows(activity, "200");
        click(row(activity, 0).findViewById(R.id.txfh_bt));
        waitForToast("提醒成功！");
        assertEquals(Arrays.asList("remindDelivery " + MarketServer.str(row, "order_id")), reminders("1002"));
    }

    @Test
    public void theMerchantRefusesFromTheList() throws IOException {
        JsonObject row = order("000");
        as("1002", "1");
        MyOrdersActivity activity = open(1);
        shows(activity, "000");
        click(row(activity, 0).findViewById(R.id.judang_bt));
        waitForToast("拒单成功！");
        // A refused order stays on 全部 with status 002, both in the list and on the server.
        shows(activity, "002");
        assertEquals("002", status(row));
    }

    @Test
    public void theMerchantRemindsToConfirmReceiptFromTheList() throws IOException {
        JsonObject row = order("300");
        as("1002", "1");
        MyOrdersActivity activity = open(1);
        shows(activity, "300");
        click(row(activity, 0).findViewById(R.id.txsh_bt));
        waitForToast("提醒成功！");
        // This reminder reaches buyer 1001, not the merchant.
        assertEquals(Arrays.asList("remindReceipt " + MarketServer.str(row, "order_id")), reminders("1001"));
        assertEquals("300", status(row));
    }

    /**
     * The merchant's 提醒收货 (what 205) of every tab asks remindReceipt. Only 全部 and 待收货 list a
     * 300 order, so the other tabs are sent what the row's button would send.
     */
    @Test
    public void everyTabRemindsTheBuyerToConfirmReceipt() throws Exception {
        JsonObject row = order("300");
        as("1002", "1");
        MyOrdersActivity activity = open(1);
        for (int tab : TABS) {
            click(activity, tab);
            // (a tab left before its list arrives would take the answer without its activity)
            waitFor(() -> !statuses(activity).isEmpty()
                    || activity.findViewById(R.id.no_order_layout).getVisibility() == View.VISIBLE);
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_layout);
            // The fragment's private field named handler is read by reflection, to post message
            // 205 with the order id as its obj.
            java.lang.reflect.Field field = fragment.getClass().getDeclaredField("handler");
            field.setAccessible(true);
            Handler handler = (Handler) field.get(fragment);
            // The toasts are cleared so each tab waits for its own 提醒成功！, not the one from the
            // previous tab.
            ShadowToast.reset();
            handler.sendMessage(Message.obtain(handler, 205, MarketServer.str(row, "order_id")));
            waitForToast("提醒成功！");
        }
        // Six tabs give six remindReceipt entries for the same order.
        assertEquals(Collections.nCopies(6, "remindReceipt " + MarketServer.str(row, "order_id")), reminders("1001"));
    }

    /** Ordered, accepted, re-priced to nothing to pay, paid, shipped, received and reviewed, from the lists. */
    @Test
    public void theWholeOrderFlow() throws IOException {
        JsonObject row = order("000");

        as("1002", "1");
        // The merchant accepts from tab 2, and the accepted order then leaves that tab.
        MyOrdersActivity orders = open(2);
        shows(orders, "000");
        click(row(orders, 0).findViewById(R.id.jiedang_bt));
        waitForToast("接单成功！");
        showsNone(orders);
        assertEquals("100", status(row));

        orders = open(3);
        shows(orders, "100");
        // The xgjg button starts OrderDetailActivity, which is built from that very intent so it
        // shows the same order.
        Intent toDetail = started(orders, R.id.xgjg_bt, OrderDetailActivity.class);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, toDetail).setup().get();
        click(detail, R.id.xgjg_bt);
        android.app.Dialog price = ShadowDialog.getLatestDialog();
        ((TextView) price.findViewById(R.id.yh_et)).setText("0");
        click(price.findViewById(R.id.confirm_btn));
        waitForToast("修改成功！");
        assertEquals("0.00", MarketServer.str(row, "pay_amount"));

        as("1001", "0");
        orders = open(3);
        shows(orders, "100");
        // The buyer pays from tab 3 through the cashier, which moves the order to 200.
        Intent toCashier = started(orders, R.id.qzf_bt, CashierActivity.class);
        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class, toCashier).setup().get();
        click(cashier, R.id.jiesuan_bt);
        waitForToast("支付成功！");
        assertEquals("200", status(row));

        as("1002", "1");
        orders = open(4);
        shows(orders, "200");
        // The merchant ships from tab 4, which gives 300.
        click(row(orders, 0).findViewById(R.id.qrfh_bt));
        waitForToast("提交成功！");
        showsNone(orders);
        assertEquals("300", status(row));

        as("1001", "0");
        orders = open(5);
        shows(orders, "300");
        // Shipping already showed 提交成功！. Without this reset, that old toast could satisfy the wait
        // for the receipt.
        ShadowToast.reset();
        click(row(orders, 0).findViewById(R.id.qrsh_bt));
        waitForToast("提交成功！");
        showsNone(orders);
        assertEquals("400", status(row));

        orders = open(6);
        shows(orders, "400");
        // Reviewing from tab 6 moves the order to 500.
        Intent toReview = started(orders, R.id.pj_bt, ProductEvaluateActivity.class);
        ProductEvaluateActivity review = Robolectric.buildActivity(ProductEvaluateActivity.class, toReview).setup().get();
        click(review, R.id.send_evaluation_btn);
        waitForToast("评价成功！");
        assertEquals("500", status(row));
        // The finished order appears on 全部 as 500.
        shows(open(1), "500");
    }
}

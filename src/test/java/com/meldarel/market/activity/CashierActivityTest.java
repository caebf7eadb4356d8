/*
 * Exercises CashierActivity with orders placed on the test server through
 * OrderDetailActivityTest.place. bean turns a server row into the Order extra the screen receives,
 * open starts the cashier with it, and pay selects WeChat, settles, and checks the charge handed
 * to the started PaymentActivity. The tests cover an unpaid answer from PaymentActivity, a paid
 * answer fed back by hand, an order with nothing left to pay, and an order whose status is not the
 * payable one; status reads the order's status back from the server.
 */
package com.meldarel.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldarel.market.R;
import com.meldarel.market.ServerTest;
import com.meldarel.market.bean.entity.Order;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

import marketserver.MarketServer;

import static com.meldarel.market.activity.OrderDetailActivityTest.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CashierActivityTest extends ServerTest {

    /** The order as the order list hands it on. */
    static Order bean(JsonObject row) {
        // Every occurrence of MarketServer.BASE in the row's JSON text is swapped for the running
        // server's base URL before Gson maps it, so the Order carries addresses the app can reach.
        return new Gson().fromJson(row.toString().replace(MarketServer.BASE, server.baseUrl()), Order.class);
    }

    /** Buyer 1001 orders the lines for delivery; the order is then set to the status as test setup. */
    static Order order(String lines, String status) throws IOException {
        return bean(place("1001", lines, "5001", status));
    }

    private static CashierActivity open(Order order) {
        // The order travels to the cashier under the "Order" extra key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashierActivity.class).putExtra("Order", order);
        return Robolectric.buildActivity(CashierActivity.class, intent).setup().get();
    }

    private static String status(Order order) {
        return MarketServer.str(server.find("orders", "order_id", order.getOrder_id()), "status");
    }

    /** Pays by WeChat: the cashier hands the charge to the payment activity it starts. */
    private static ShadowActivity.IntentForResult pay(CashierActivity cashier) {
        click(cashier, R.id.wechat_cb);
        click(cashier, R.id.jiesuan_bt);
        // PaymentActivity is started only after the charge is obtained, so the test waits for a
        // started-for-result intent before taking it.
        waitFor(() -> shadowOf(cashier).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(cashier).getNextStartedActivityForResult();
        assertEquals(CashierActivity.REQUEST_CODE_PAYMENT, started.requestCode);
        JsonObject charge = new JsonParser().parse(started.intent.getStringExtra(PaymentActivity.EXTRA_CHARGE)).getAsJsonObject();
        assertEquals("wx", MarketServer.str(charge, "channel"));
        // The screen shows ¥12.00 while the charge carries 1200: the amount is sent in hundredths
        // of a yuan, 12.00 × 100 = 1200.
        assertEquals("1200", MarketServer.str(charge, "amount"));
        return started;
    }

    /** The payment stand-in's own answer comes back to the cashier. */
    private static void payWithStandIn(CashierActivity cashier) {
        ShadowActivity.IntentForResult started = pay(cashier);
        // Building PaymentActivity from the same intent runs it; it finishes at once, and its
        // result code and intent are passed to the cashier with receiveResult as if the activity
        // had returned.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        assertTrue(payment.isFinishing());
        shadowOf(cashier).receiveResult(started.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
    }

    @Test
    public void anUnpaidAnswerLeavesTheOrderToPay() throws IOException {
        Order order = order("2001*2*规格:大份；", "100");
        CashierActivity cashier = open(order);
        assertEquals("共2件商品", ((TextView) cashier.findViewById(R.id.numbers_tv)).getText().toString());
        assertEquals("¥12.00", ((TextView) cashier.findViewById(R.id.allprice_tv)).getText().toString());
        payWithStandIn(cashier);
        waitForToast("支付服务不可用，未支付");
        assertFalse(cashier.isFinishing());
        // An unpaid answer keeps the cashier open and leaves the order at status 100.
        assertEquals("100", status(order));
    }

    @Test
    public void aPaidAnswerClosesTheCashier() throws IOException {
        Order order = order("2001*2*规格:大份；", "100");
        CashierActivity cashier = open(order);
        ShadowActivity.IntentForResult started = pay(cashier);
        // The stand-in always answers unpaid; the test itself hands the cashier a paid answer.
        Intent paid = new Intent().putExtra("pay_result", "success").putExtra("error_msg", "");
        shadowOf(cashier).receiveResult(started.intent, Activity.RESULT_OK, paid);
        waitForToast("支付成功！");
        assertTrue(cashier.isFinishing());
        // The cashier closes on the paid answer, yet the server status stays 100: no status change
        // is expected from the client on this path.
        assertEquals("100", status(order));
    }

    @Test
    public void nothingToPayIsPaidAtOnce() throws IOException {
        JsonObject row = place("1001", "2002*1*", "5001", "100");
        // Overriding the discount and pay amount on the row gives an order with 0.00 to pay, so
        // settling starts no payment activity and the server moves the order to 200.
        row.addProperty("discount_price", "8.00");
        row.addProperty("pay_amount", "0.00");
        Order order = bean(row);
        CashierActivity cashier = open(order);
        click(cashier, R.id.jiesuan_bt);
        waitForToast("支付成功！");
        assertTrue(cashier.isFinishing());
        assertNull(shadowOf(cashier).getNextStartedActivity());
        assertEquals("200", status(order));
    }

    @Test
    public void onlyAnAcceptedOrderIsPaid() throws IOException {
        // An order set to status "000" is refused before any payment is started, and its status is
        // left unchanged.
        Order order = order("2002*1*", "000");
        CashierActivity cashier = open(order);
        click(cashier, R.id.jiesuan_bt);
        waitForToast("该订单不是待付款状态");
        assertFalse(cashier.isFinishing());
        assertEquals("000", status(order));
    }
}

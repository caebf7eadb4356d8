/*
 * Tests OrderDetailActivity and the order endpoints it calls, against the test server from
 * ServerTest, whose orders table the tests read and edit directly. The static helpers work in a
 * chain: they place a real order through RestClient, overwrite its status to reach the state under
 * test, switch to a member and stored role, open the screen with the order as an intent extra and
 * tap a button. moves and reminds check the two kinds of outcome. A move changes the status and
 * closes the screen, while a reminder stores one reminder for the other party and changes neither.
 * The last tests call the endpoints directly to check the server's own refusals.
 */
package com.meldarel.market.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meldarel.market.R;
import com.meldarel.market.ServerTest;
import com.meldarel.market.activity.home.ProductDetailActivity;
import com.meldarel.market.network.ApiService;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.SPFUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import marketserver.MarketServer;

import static com.meldarel.market.activity.CashierActivityTest.bean;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderDetailActivityTest extends ServerTest {

    /** The buyer orders the lines (delivery to the address, or pickup for ""); the status is then set as test setup. */
    public static JsonObject place(String buyer, String lines, String addressId, String status) throws IOException {
        login(buyer);
        Map<String, String> map = new HashMap<>();
        map.put("member_id", buyer);
        map.put("product_id", lines);
        map.put("address_id", addressId);
        // An empty address id selects pickup, dispatch type "1", and any address gives "0".
        map.put("dispatch_type", addressId.isEmpty() ? "1" : "0");
        map.put("type", "0");
        // execute sends the order synchronously, so the row exists when the next line reads it,
        // and a failed save fails the test with the server's message.
        BaseResponse saved = RestClient.getInstance().saveOrder(map, "").execute().body();
        assertTrue(saved.getErrorMsg(), saved.isSuccess());
        // The new order is taken as the table's last row. The tests rely on edits to this object
        // reaching the server, as the status set here does.
        JsonObject row = server.table("orders").get(server.table("orders").size() - 1).getAsJsonObject();
        row.addProperty("status", status);
        return row;
    }

    /** Buyer 1001's delivery of one 上海青 (¥3.00 + ¥5.00 freight) from merchant 1002. */
    public static JsonObject order(String status) throws IOException {
        return place("1001", "2002*1*", "5001", status);
    }

    /** The member in the role ("0" buyer, "1" merchant) that MyFragment leaves stored. */
    public static void as(String memberId, String role) {
        login(memberId);
        // Sets the stored role that decides which party's buttons the screen shows.
        SPFUtil.setString(RuntimeEnvironment.getApplication(), "role", role);
    }

    public static String status(JsonObject row) {
        return MarketServer.str(row, "status");
    }

    /** The reminders kept for the member, as "type order_id". */
    public static List<String> reminders(String memberId) {
        List<String> out = new ArrayList<>();
        for (JsonObject r : server.findAll("reminders", "member_id", memberId)) {
            out.add(MarketServer.str(r, "type") + " " + MarketServer.str(r, "order_id"));
        }
        return out;
    }

    static OrderDetailActivity open(JsonObject row) {
        // The order travels as the "Order" extra, built from the row by CashierActivityTest.bean.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("Order", bean(row));
        return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
    }

    /** Opens an order in the status as the member in the role, and taps the button. */
    static OrderDetailActivity tap(String status, String memberId, String role, int button) throws IOException {
        JsonObject row = order(status);
        as(memberId, role);
        OrderDetailActivity activity = open(row);
        click(activity, button);
        return activity;
    }

    /** A move: the screen says so and closes, and the order is in its new status. */
    static void moves(String from, String memberId, String role, int button, String toast, String to) throws IOException {
        OrderDetailActivity activity = tap(from, memberId, role, button);
        waitForToast(toast);
        assertTrue(activity.isFinishing());
        // Expects the order placed by tap to be the first row of the orders table.
        assertEquals(to, status(server.table("orders").get(0).getAsJsonObject()));
    }

    /** A reminder: kept for the other party; the status stays and so does the screen. */
    static void reminds(String status, String memberId, String role, int button, String type, String other) throws IOException {
        OrderDetailActivity activity = tap(status, memberId, role, button);
        waitForToast("提醒成功！");
        assertFalse(activity.isFinishing());
        JsonObject row = server.table("orders").get(0).getAsJsonObject();
        assertEquals(status, status(row));
        // The list must hold exactly this one reminder for the other party, so a second reminder
        // or one stored for the actor fails.
        assertEquals(Arrays.asList(type + " " + MarketServer.str(row, "order_id")), reminders(other));
    }

    @Test
    public void showsTheOrderAndOpensItsProduct() throws IOException {
        JsonObject row = order("100");
        // The remark is set on the row before opening, and the screen shows it.
        row.addProperty("remark", "少放辣");
        OrderDetailActivity activity = open(row);
        assertEquals(MarketServer.str(row, "order_no"), text(activity, R.id.ordercode_tv));
        assertEquals("少放辣", text(activity, R.id.buyer_message_tv));
        assertEquals("待付款", text(activity, R.id.pay_state_tv));
        assertEquals("王小明", text(activity, R.id.consignee_tv));
        assertEquals("广东省深圳市罗湖区东门路1号", text(activity, R.id.receiving_address_tv));
        // A delivery order hides the pickup section.
        assertEquals(View.GONE, activity.findViewById(R.id.ziti_layout).getVisibility());
        assertEquals("¥3.00", text(activity, R.id.totalmoney_tv));
        assertEquals("¥5.00", text(activity, R.id.shipment_tv));
        // The real payment is goods ¥3.00 plus freight ¥5.00, which gives ¥8.00.
        assertEquals("¥8.00", text(activity, R.id.real_payment_tv));
        View product = ((LinearLayout) activity.findViewById(R.id.sp_layout)).getChildAt(0);
        assertEquals("上海青", ((TextView) product.findViewById(R.id.item_title_tv)).getText().toString());
        assertEquals("东门菜市场-老王蔬菜", ((TextView) product.findViewById(R.id.item_quyu_tv)).getText().toString());
        click(product.findViewById(R.id.product_layout));
        // Tapping the product line starts ProductDetailActivity with product id 2002, and the wait
        // covers any delay before the start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2002", detail.getStringExtra("product_id"));
        // Picked up: the buyer's telephone instead of an address.
        OrderDetailActivity pickup = open(place("1001", "2002*1*", "", "100"));
        assertEquals(View.GONE, pickup.findViewById(R.id.songhuo_layout).getVisibility());
        assertEquals("13800000001", text(pickup, R.id.ziti_phonenumber));
        // Pickup adds no freight, so the real payment equals the goods total of ¥3.00.
        assertEquals("¥3.00", text(pickup, R.id.real_payment_tv));
    }

    /** Each status shows its party's buttons only: the buyer's to the role "0", the merchant's to "1". */
    @Test
    public void theRolesButtonsFollowTheStatus() throws IOException {
        int[] buyer = {R.id.quxiao_bt, R.id.txjd_bt, R.id.qzf_bt, R.id.txfh_bt, R.id.qrsh_bt, R.id.pj_bt};
        int[] merchant = {R.id.jiedang_bt, R.id.judang_bt, R.id.xgjg_bt, R.id.qrfh_bt, R.id.txsh_bt};
        // Each case holds a status, its label, a buyer mask and a merchant mask, and character i
        // of a mask tells whether ids[i] is visible. For example, status "100" shows the buyer
        // quxiao_bt and qzf_bt, and shows the merchant only xgjg_bt.
        String[][] cases = {
                {"000", "待接单", "110000", "11000"}, {"001", "已撤单", "000000", "00000"},
                {"002", "已拒单", "000000", "00000"}, {"100", "待付款", "101000", "00100"},
                {"200", "待发货", "000100", "00010"}, {"300", "待收货", "000010", "00001"},
                {"400", "待评价", "000001", "00000"}, {"500", "完成", "000000", "00000"},
        };
        for (String[] c : cases) {
            // One order serves both roles of a case, and each role opens a fresh screen on the
            // same row.
            JsonObject row = order(c[0]);
            for (String role : new String[]{"0", "1"}) {
                as(role.equals("0") ? "1001" : "1002", role);
                OrderDetailActivity activity = open(row);
                assertEquals(c[1], text(activity, R.id.pay_state_tv));
                // Only the acting role's button panel is visible: mj0_layout for the buyer,
                // mj1_layout for the merchant.
                assertEquals(role.equals("0"), activity.findViewById(R.id.mj0_layout).getVisibility() == View.VISIBLE);
                assertEquals(role.equals("1"), activity.findViewById(R.id.mj1_layout).getVisibility() == View.VISIBLE);
                int[] ids = role.equals("0") ? buyer : merchant;
                String shown = role.equals("0") ? c[2] : c[3];
                for (int i = 0; i < ids.length; i++) {
                    // The message names the status, role and button index, so a failing case can
                    // be found in the table.
                    assertEquals(c[0] + " " + role + " " + i, shown.charAt(i) == '1',
                            activity.findViewById(ids[i]).getVisibility() == View.VISIBLE);
                }
            }
        }
    }

    @Test
    public void theBuyerCancels() throws IOException {
        moves("100", "1001", "0", R.id.quxiao_bt, "删除成功！", "001");
    }

    @Test
    public void theBuyerRemindsToAccept() throws IOException {
        reminds("000", "1001", "0", R.id.txjd_bt, "remindReceive", "1002");
    }

    @Test
    public void theBuyerRemindsToShip() throws IOException {
        reminds("200", "1001", "0", R.id.txfh_bt, "remindDelivery", "1002");
    }

    @Test
    public void theBuyerConfirmsReceipt() throws IOException {
        moves("300", "1001", "0", R.id.qrsh_bt, "提交成功！", "400");
    }

    @Test
    public void theMerchantAccepts() throws IOException {
        moves("000", "1002", "1", R.id.jiedang_bt, "接单成功！", "100");
    }

    @Test
    public void theMerchantRefuses() throws IOException {
        moves("000", "1002", "1", R.id.judang_bt, "拒单成功！", "002");
    }

    @Test
    public void theMerchantShips() throws IOException {
        moves("200", "1002", "1", R.id.qrfh_bt, "提交成功！", "300");
    }

    /** The merchant's reminder goes to the buyer as remindReceipt, not as the buyer's remindDelivery. */
    @Test
    public void theMerchantRemindsToConfirmReceipt() throws IOException {
        reminds("300", "1002", "1", R.id.txsh_bt, "remindReceipt", "1001");
    }

    /** Opens the price dialog of the shown order, enters the new amount to pay and confirms. */
    static void reprice(OrderDetailActivity activity, String amount) {
        click(activity, R.id.xgjg_bt);
        // The price dialog is the latest dialog shown after the tap.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.yh_et)).setText(amount);
        click(dialog.findViewById(R.id.confirm_btn));
        // Confirming closes the dialog even when the amount is rejected, which thePriceIsBounded
        // relies on for each case.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theMerchantChangesThePrice() throws IOException {
        JsonObject row = order("100");
        as("1002", "1");
        OrderDetailActivity activity = open(row);
        click(activity, R.id.xgjg_bt);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Before any change, the dialog shows the goods total, the freight and the total due.
        assertEquals("¥3.00", ((TextView) dialog.findViewById(R.id.spzj_tv)).getText().toString());
        assertEquals("¥5.00", ((TextView) dialog.findViewById(R.id.yunfei_tv)).getText().toString());
        assertEquals("¥8.00", ((TextView) dialog.findViewById(R.id.ysf_tv)).getText().toString());
        ((EditText) dialog.findViewById(R.id.yh_et)).setText("6.5");
        click(dialog.findViewById(R.id.confirm_btn));
        waitForToast("修改成功！");
        // A new amount of 6.5 against ¥8.00 due gives a discount of 8.00 - 6.50 = 1.50 and a real
        // payment of ¥6.50, while the status stays "100".
        assertEquals("¥1.50", text(activity, R.id.preferential_amount_tv));
        assertEquals("¥6.50", text(activity, R.id.real_payment_tv));
        // Read from the row itself, which the server updated with two decimals.
        assertEquals("6.50", MarketServer.str(row, "pay_amount"));
        assertEquals("100", status(row));
    }

    /** The new amount is a number from 0 to 9999; the server takes no discount above what is owed. */
    @Test
    public void thePriceIsBounded() throws IOException {
        JsonObject row = order("100");
        as("1002", "1");
        OrderDetailActivity activity = open(row);
        // Empty, non-numeric and negative amounts share one message, and amounts above 9999 have
        // their own.
        String[][] cases = {{"", "输入金额有误~"}, {"abc", "输入金额有误~"}, {"-0.01", "输入金额有误~"},
                {"9999.01", "输入的金额不能大于9999元"}};
        for (String[] c : cases) {
            // Reset so that each case sees only its own toast.
            ShadowToast.reset();
            reprice(activity, c[0]);
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // No rejected amount reached the server, so pay_amount is still 8.00.
        assertEquals("8.00", MarketServer.str(row, "pay_amount"));
        reprice(activity, "9999");
        waitForToast("修改成功！");
        // 9999 is accepted as the upper bound. The discount becomes 8.00 - 9999.00 = -9991.00, a
        // negative discount that raises the price.
        assertEquals("-9991.00", MarketServer.str(row, "discount_price"));
        assertEquals("9999.00", MarketServer.str(row, "pay_amount"));
        // The server also checks on its own: this direct updateOrder is refused, and pay_amount is
        // unchanged.
        BaseResponse tooMuch = RestClient.getInstance().updateOrder(MarketServer.str(row, "order_id"), "8.01").execute().body();
        assertEquals("优惠金额不能大于订单金额", tooMuch.getErrorMsg());
        assertEquals("9999.00", MarketServer.str(row, "pay_amount"));
    }

    /** A screen opened before the order moved on: the server refuses, the screen stays. */
    @Test
    public void aStaleOrderIsRefused() throws IOException {
        JsonObject row = order("000");
        as("1002", "1");
        OrderDetailActivity activity = open(row);
        row.addProperty("status", "001"); // the buyer cancelled meanwhile
        click(activity, R.id.jiedang_bt);
        waitForToast("订单已撤单，不能接单");
        // The screen stays open on the refusal, and the cancelled status is kept.
        assertFalse(activity.isFinishing());
        assertEquals("001", status(row));
    }

    /** Every move and reminder only by its party and only from its status. */
    @Test
    public void onlyThePartyMovesTheOrderFromItsStatus() throws Exception {
        JsonObject row = order("000");
        // login("") acts as no logged-in member, and 1003 is neither buyer 1001 nor merchant 1002.
        // Any of these gets the same answer as a missing order. The right party in a wrong status
        // gets a message naming that status.
        String[][] cases = { // member, status, call, answer
                {"1001", "000", "receiveOrder", "订单不存在"}, {"1003", "000", "refuseOrder", "订单不存在"},
                {"1002", "000", "cancelOrder", "订单不存在"}, {"", "000", "remindReceive", "订单不存在"},
                {"1002", "100", "receiveOrder", "订单待付款，不能接单"}, {"1001", "200", "cancelOrder", "订单待发货，不能取消"},
                {"1002", "100", "confirmDeliveryOrder", "订单待付款，不能发货"},
                {"1001", "400", "confirmReceiptOrder", "订单待评价，不能确认收货"},
                {"1001", "300", "remindDelivery", "订单待收货，不能提醒"}, {"1002", "400", "remindReceipt", "订单待评价，不能提醒"},
                {"1002", "200", "updateOrder", "订单待发货，不能修改价格"},
        };
        for (String[] c : cases) {
            login(c[0]);
            // One order serves every case, with its status set just before each call.
            row.addProperty("status", c[1]);
            // updateOrder also takes an amount, so it is called directly. Every other endpoint
            // takes the order id alone, so it is looked up on ApiService by name and invoked on
            // the RestClient instance.
            Call<?> call = c[2].equals("updateOrder")
                    ? RestClient.getInstance().updateOrder(MarketServer.str(row, "order_id"), "1.0")
                    : (Call<?>) ApiService.class.getMethod(c[2], String.class)
                    .invoke(RestClient.getInstance(), MarketServer.str(row, "order_id"));
            BaseResponse answer = (BaseResponse) call.execute().body();
            assertFalse(c[2] + " " + c[0], answer.isSuccess());
            assertEquals(c[2] + " " + c[0], c[3], answer.getErrorMsg());
            // A refused call leaves the status as it was set.
            assertEquals(c[1], status(row));
        }
        // No refused reminder was stored for anyone.
        assertEquals(0, server.table("reminders").size());
    }
}

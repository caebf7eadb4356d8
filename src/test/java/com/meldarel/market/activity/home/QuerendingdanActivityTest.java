/*
 * Order confirmation tests run against the test server, as member 1001 unless a case says
 * otherwise. Each screen gets a quote fetched directly through RestClient, then waits in quoted
 * for the quote the screen asks for itself. submit expects success and a closing screen, and
 * onlyOrder requires exactly one stored order. Order lines are written id*count*tags and joined by
 * semicolons, as the cart case shows.
 */
package com.meldarel.market.activity.home;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meldarel.market.R;
import com.meldarel.market.ServerTest;
import com.meldarel.market.activity.ReceivingAddressActivity;
import com.meldarel.market.bean.externalBean.ConfirmOrderExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.time.Duration;

import marketserver.MarketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuerendingdanActivityTest extends ServerTest {

    /** Opens the screen as the product page (type "0") or the cart (type "1") does, after its quote. */
    private static QuerendingdanActivity open(String type, String dispatch, String lines) throws IOException {
        login("1001");
        // The second argument is the dispatch type, with "0" for delivery; pickup orders are
        // stored with "1".
        BaseResponse<ConfirmOrderExtBean> quote = RestClient.getInstance().confirmOrder("1001", dispatch, lines).execute().body();
        // A refused quote fails here and shows the server's error message.
        assertTrue(quote.getErrorMsg(), quote.isSuccess());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuerendingdanActivity.class)
                .putExtra("ConfirmOrderExtBean", quote.getData()).putExtra("type", type).putExtra("product_id", lines);
        QuerendingdanActivity activity = Robolectric.buildActivity(QuerendingdanActivity.class, intent).setup().get();
        quoted(activity);
        return activity;
    }

    /** Lays the screen out (the spinner reports its selection then) and waits for the quote it asks. */
    private static void quoted(QuerendingdanActivity activity) {
        run(Duration.ofMillis(100));
        // loadDialog may still be null this early, so the wait checks for it before asking whether
        // it shows.
        waitFor(() -> activity.loadDialog != null && !activity.loadDialog.isShowing());
    }

    private static JsonObject onlyOrder() {
        JsonArray orders = server.table("orders");
        assertEquals(1, orders.size());
        return orders.get(0).getAsJsonObject();
    }

    private static void submit(QuerendingdanActivity activity) {
        click(activity, R.id.tj_bt);
        waitForToast("提交成功！等待卖家确认~");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchingToPickupRequotesWithoutFreight() throws IOException {
        QuerendingdanActivity activity = open("0", "0", "2001*2*规格:大份；");
        // Two units at 3.50 make 7.00, and delivery adds 5.00 freight for a total of 12.00.
        assertEquals("¥7.00", text(activity, R.id.total_price_tv));
        assertEquals("¥5.00", text(activity, R.id.freight_tv));
        assertEquals("¥12.00", text(activity, R.id.pay_amount_tv));
        assertEquals("规格:大份；", text(activity, R.id.label_tv));
        ((Spinner) activity.findViewById(R.id.psfs_sp)).setSelection(1);
        // Spinner position 1 is pickup; the screen asks for a new quote, and freight drops to
        // 0.00, so the pay amount equals the goods total.
        quoted(activity);
        assertEquals("¥0.00", text(activity, R.id.freight_tv));
        assertEquals("¥7.00", text(activity, R.id.pay_amount_tv));
        assertEquals("自提无需选择收货地址", text(activity, R.id.detail_address_tv));
        submit(activity);
        JsonObject order = onlyOrder();
        assertEquals("1", MarketServer.str(order, "dispatch_type"));
        assertEquals("7.00", MarketServer.str(order, "pay_amount"));
        // A pickup order stores no address, but a telephone is still sent.
        assertEquals("", MarketServer.str(order, "address"));
        assertEquals("13800000001", MarketServer.str(order, "telephone"));
    }

    @Test
    public void picksTheDeliveryAddressFromTheAddressList() throws Exception {
        QuerendingdanActivity activity = open("0", "0", "2002*1*");
        assertEquals("王小明", text(activity, R.id.contacts_tv));
        click(activity, R.id.address_layout);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ReceivingAddressActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The address list is opened for a result, with need_click set and request code 201.
        assertTrue(pick.intent.getBooleanExtra("need_click", false));
        assertEquals(201, pick.requestCode);

        ReceivingAddressActivity picker = Robolectric.buildActivity(ReceivingAddressActivity.class, pick.intent).setup().get();
        ListView list = picker.findViewById(R.id.address_list);
        run(Duration.ofSeconds(2));
        waitFor(() -> list.getAdapter() != null);
        Thread.sleep(2000); // the list's guard drops a tap within two seconds of the last one
        // Row 1 is the second address, whose contact later shows on this screen.
        shadowOf(list).performItemClick(1);
        assertTrue(picker.isFinishing());
        // The pick goes back to this screen by hand, because both activities are built apart.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals("李红", text(activity, R.id.contacts_tv));
        Spinner dispatch = activity.findViewById(R.id.psfs_sp);
        dispatch.setSelection(1);
        quoted(activity);
        dispatch.setSelection(0);
        // Switching to pickup and back to delivery requotes twice, and the picked address must
        // survive both rather than fall back to the default one.
        quoted(activity);
        assertEquals("上海市上海市黄浦区南京东路8号", text(activity, R.id.detail_address_tv));
        submit(activity);
        JsonObject order = onlyOrder();
        assertEquals("李红", MarketServer.str(order, "receiver"));
        assertEquals("13800000003", MarketServer.str(order, "telephone"));
        assertEquals("上海市上海市黄浦区南京东路8号", MarketServer.str(order, "address"));
    }

    @Test
    public void submitsTheCartLinesAndTakesThemOutOfTheCart() throws IOException {
        JsonArray cart = server.table("shopping_cars");
        cart.add(MarketServer.obj("shoppingcar_id", "4001", "member_id", "1001", "product_id", "2001", "count", 2, "shoppingcar_pro_tags", "规格:小份；"));
        cart.add(MarketServer.obj("shoppingcar_id", "4002", "member_id", "1001", "product_id", "2002", "count", 3, "shoppingcar_pro_tags", ""));
        cart.add(MarketServer.obj("shoppingcar_id", "4003", "member_id", "1001", "product_id", "2003", "count", 1, "shoppingcar_pro_tags", ""));
        // The cart holds three lines, but only 4001 and 4002 are quoted, so only those two become
        // order lines.
        QuerendingdanActivity activity = open("1", "0", "2001*2*规格:小份；;2002*3*");
        assertEquals(2, ((android.widget.LinearLayout) activity.findViewById(R.id.sp_alayout)).getChildCount());
        type(activity, R.id.mjly_et, "少放辣");
        submit(activity);

        JsonObject order = onlyOrder();
        // Status "000" is what the new order gets, and seller and store are shared by both
        // products.
        assertEquals("000", MarketServer.str(order, "status"));
        assertEquals("1001", MarketServer.str(order, "member_id"));
        assertEquals("1002", MarketServer.str(order, "seller_id"));
        assertEquals("3001", MarketServer.str(order, "store_id"));
        assertEquals("少放辣", MarketServer.str(order, "remark"));
        assertEquals("王小明", MarketServer.str(order, "receiver"));
        assertEquals("16.00", MarketServer.str(order, "total_price"));
        // The pay amount is the 16.00 goods total plus the 5.00 delivery freight.
        assertEquals("21.00", MarketServer.str(order, "pay_amount"));
        JsonArray lines = order.getAsJsonArray("opList");
        assertEquals("规格:小份；", MarketServer.str(lines.get(0).getAsJsonObject(), "order_pro_tags"));
        assertEquals("3", MarketServer.str(lines.get(1).getAsJsonObject(), "count"));
        assertEquals(1, cart.size());
        assertEquals("4003", MarketServer.str(cart.get(0).getAsJsonObject(), "shoppingcar_id"));
    }

    @Test
    public void deliveryWithoutAnAddressIsNotSent() throws IOException {
        // Every address of member 1001 is removed first, so delivery has nowhere to send to.
        for (JsonObject a : server.findAll("addresses", "member_id", "1001")) server.remove("addresses", a);
        QuerendingdanActivity activity = open("0", "0", "2002*1*");
        assertEquals("请点击选择地址~", text(activity, R.id.detail_address_tv));
        click(activity, R.id.tj_bt);
        waitForToast("请选择收货地址~");
        assertFalse(activity.isFinishing());
        assertEquals(0, server.table("orders").size());
    }

    @Test
    public void aServerErrorKeepsTheScreen() throws IOException {
        QuerendingdanActivity activity = open("0", "0", "2002*1*");
        // The product is broken only after the screen opened, so the quote succeeds but submitting
        // fails.
        server.find("products", "product_id", "2002").addProperty("tagsTypeInfo", ""); // the server fails: HTTP 500
        click(activity, R.id.tj_bt);
        waitForToast("抱歉获取数据异常！请联系管理员~");
        assertFalse(activity.isFinishing());
        assertEquals(0, server.table("orders").size());
    }

    /** The quote's rules: every tag group chosen from its own values, not one's own goods, one store. */
    @Test
    public void theQuoteRefusesWhatCannotBeOrdered() throws IOException {
        // Each case gives the member, the order lines and the expected error: no tag chosen, a
        // value outside its group, a count of 0, the member's own product, and products from two
        // stores.
        String[][] cases = {
                {"1001", "2001*1*", "请选择商品规格"},
                {"1001", "2001*1*规格:中份；", "请选择商品规格"},
                {"1001", "2001*0*规格:大份；", "购买数量至少为1"},
                {"1002", "2002*1*", "不能购买自己的商品~"},
                {"1001", "2002*1*;2020*1*", "请选择同一店铺下的商品结算~"},
        };
        for (String[] c : cases) {
            // The quote is called straight through RestClient for delivery, with no screen, so
            // only the server's own checks are exercised.
            BaseResponse<ConfirmOrderExtBean> quote = RestClient.getInstance().confirmOrder(c[0], "0", c[1]).execute().body();
            assertFalse(c[1], quote.isSuccess());
            assertEquals(c[2], quote.getErrorMsg());
        }
    }
}

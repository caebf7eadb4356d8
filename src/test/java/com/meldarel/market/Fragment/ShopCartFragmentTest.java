/*
 * Drives the cart tab, opened with main(2), against the stub server. seedCart fills the buyer's
 * cart, and loaded waits for the fragment's load dialog to close. row and line build a store row,
 * and one of its product lines, through the list adapter. Tests click quantity buttons, check
 * boxes and checkout, then compare what is shown with the server rows that count reads.
 */
package com.meldarel.market.Fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.meldarel.market.R;
import com.meldarel.market.ServerTest;
import com.meldarel.market.activity.LoginActivity;
import com.meldarel.market.activity.MainActivity;
import com.meldarel.market.activity.home.QuerendingdanActivity;
import com.meldarel.market.bean.externalBean.ConfirmOrderExtBean;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import marketserver.MarketServer;

import static com.meldarel.market.activity.MainActivityTest.main;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopCartFragmentTest extends ServerTest {

    /** Two lines of 老王蔬菜 and one of 李记水果 in the buyer's cart. */
    static void seedCart() {
        // Each entry is cart id, product id, count and the tag text shown on the line; count is
        // stored as a number, since count() reads it back with getAsInt.
        String[][] lines = {{"4001", "2001", "2", "规格:大份；"}, {"4002", "2002", "1", ""}, {"4003", "2019", "1", "规格:大果；包装:散装；"}};
        for (String[] l : lines) {
            server.table("shopping_cars").add(MarketServer.obj("shoppingcar_id", l[0], "member_id", "1001",
                    "product_id", l[1], "count", Integer.parseInt(l[2]), "shoppingcar_pro_tags", l[3]));
        }
    }

    static ShopCartFragment cart(MainActivity activity) {
        return (ShopCartFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** The cart once its answer is shown (the loading dialog gone). */
    static ShopCartFragment loaded(MainActivity activity) {
        ShopCartFragment cart = cart(activity);
        // The dialog is null before the first load starts, so requiring it to exist and be hidden
        // skips the moment before loading has begun.
        waitFor(() -> cart.loadDialog != null && !cart.loadDialog.isShowing());
        return cart;
    }

    /** A store row as the list draws it. */
    static View row(ShopCartFragment cart, int store) {
        ListView list = cart.getView().findViewById(R.id.mlistview);
        // getView with no convertView builds a fresh view for the position, whether or not the
        // list has drawn it.
        return list.getAdapter().getView(store, null, list);
    }

    static View line(ShopCartFragment cart, int store, int line) {
        // Lines are the children of the store row's content layout, in cart order.
        return ((ViewGroup) row(cart, store).findViewById(R.id.item_content_layout)).getChildAt(line);
    }

    static int count(String cartId) {
        // Reads the live server row, so it shows what the app's requests changed.
        return server.find("shopping_cars", "shoppingcar_id", cartId).get("count").getAsInt();
    }

    @Test
    public void showsTheCartOnceLoggedInFromIt() {
        seedCart();
        ActivityController<MainActivity> controller = main(2);
        ShopCartFragment cart = cart(controller.get());
        // Logged out, the cart shows the no-login layout, and its button starts LoginActivity.
        assertEquals(View.VISIBLE, cart.nologin_layout.getVisibility());
        click(cart.gologin_btn);
        assertEquals(LoginActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        login("1001"); // as LoginActivity does, before the cart shows again
        // Pause and resume make the fragment load again under the new login.
        controller.pause().resume();
        loaded(controller.get());
        assertEquals(View.VISIBLE, cart.succeed_layout.getVisibility());
        assertEquals(2, ((ListView) cart.getView().findViewById(R.id.mlistview)).getAdapter().getCount());
        View store = row(cart, 0);
        assertEquals("老王蔬菜", text(store, R.id.item_dp_name_tv));
        assertEquals(2, ((ViewGroup) store.findViewById(R.id.item_content_layout)).getChildCount());
        View first = line(cart, 0, 0);
        assertEquals("规格:大份；", text(first, R.id.label_tv));
        // 3.50 is the unit price: with count 2 this line adds 7.00 to the totals checked in later
        // tests.
        assertEquals("¥3.50", text(first, R.id.item_sp_cur_price_tv));
        assertEquals("2", text(first, R.id.count_tv));

        // An empty cart sends the buyer shopping.
        server.table("shopping_cars").remove(0);
        server.table("shopping_cars").remove(0);
        // Three removals at index 0 empty the three seeded rows.
        server.table("shopping_cars").remove(0);
        controller.pause().resume();
        loaded(controller.get());
        // An empty answer shows the no-data layout, whose button switches the main screen to the
        // home fragment.
        assertEquals(View.VISIBLE, cart.nodata_layout.getVisibility());
        click(cart.gobuy_btn);
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof HomeFragment);
    }

    @Test
    public void changesQuantitiesAndRemovesLines() {
        seedCart();
        login("1001");
        ShopCartFragment cart = loaded(main(2).get());
        View first = line(cart, 0, 0);
        click(first.findViewById(R.id.item_add_bt));
        // The count changes only once the server answers, and the server row moves with it.
        waitFor(() -> text(first, R.id.count_tv).equals("3"));
        assertEquals(3, count("4001"));
        click(first.findViewById(R.id.item_jian_bt));
        waitFor(() -> text(first, R.id.count_tv).equals("2"));
        assertEquals(2, count("4001"));

        // One is the floor: nothing is asked.
        View second = line(cart, 0, 1);
        // The server row becomes 7 while the screen still shows 1, so a 7 left unchanged
        // afterwards proves the minus click sent no request.
        server.find("shopping_cars", "shoppingcar_id", "4002").addProperty("count", 7);
        click(second.findViewById(R.id.item_jian_bt));
        // A fixed half second rather than waitFor, since nothing is expected to change.
        run(Duration.ofMillis(500));
        assertEquals("1", text(second, R.id.count_tv));
        assertEquals(7, count("4002"));

        click(second.findViewById(R.id.delete_tv));
        // Deletion asks for confirmation in a custom dialog; afterwards the server holds two of
        // the three rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> ((ViewGroup) row(cart, 0).findViewById(R.id.item_content_layout)).getChildCount() == 1);
        assertEquals(2, server.table("shopping_cars").size());
    }

    @Test
    public void aRefusedQuantityChangeClosesItsDialog() {
        seedCart();
        login("1001");
        ShopCartFragment cart = loaded(main(2).get());
        View first = line(cart, 0, 0);
        // Deleting the row behind the screen makes the server refuse the increment.
        server.table("shopping_cars").remove(0); // gone from the server meanwhile
        click(first.findViewById(R.id.item_add_bt));
        waitForToast("购物车商品不存在");
        // The refusal must close the dialog the click opened and leave the shown count at 2.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("2", text(first, R.id.count_tv));
    }

    @Test
    public void theTotalIsRoundedToCents() {
        seedCart();
        server.find("shopping_cars", "shoppingcar_id", "4003").addProperty("count", 3);
        login("1001");
        ShopCartFragment cart = loaded(main(2).get());
        click(row(cart, 1).findViewById(R.id.item_dp_cb));
        assertEquals("¥ 26.40", cart.allprice_tv.getText().toString());
    }

    @Test
    public void checksOutTheLinesOfOneStore() {
        seedCart();
        login("1001");
        ShopCartFragment cart = loaded(main(2).get());
        // Checkout with nothing selected only toasts.
        click(cart.jiesuan_bt);
        assertEquals("请选择接受商品~", ShadowToast.getTextOfLatestToast());

        // Checking all gives 10.00 + 8.80 = 18.80 across two stores, which checkout refuses; a
        // second click clears everything back to 0.00.
        click(cart.check_all_layout);
        assertEquals("¥ 18.80", cart.allprice_tv.getText().toString());
        click(cart.jiesuan_bt);
        assertEquals("请选择同一店铺下的商品结算~", ShadowToast.getTextOfLatestToast());
        click(cart.check_all_layout);
        assertEquals("¥ 0.00", cart.allprice_tv.getText().toString());

        // A store's box takes its lines; a line's box takes one back out.
        click(row(cart, 0).findViewById(R.id.item_dp_cb));
        // The first store alone is 7.00 for 2001×2 plus 3.00 for 2002×1.
        assertEquals("¥ 10.00", cart.allprice_tv.getText().toString());
        click(line(cart, 0, 1).findViewById(R.id.item_sp_cb));
        assertEquals("¥ 7.00", cart.allprice_tv.getText().toString());
        click(line(cart, 0, 1).findViewById(R.id.item_sp_cb));
        ((CheckBox) cart.getView().findViewById(R.id.ps_cb)).setChecked(true);
        // With the ps_cb box checked, the confirm screen gets a pay amount of 15.00, 5.00 above
        // the lines' 10.00.
        click(cart.jiesuan_bt);
        waitFor(() -> !cart.loadDialog.isShowing());
        Intent confirm = shadowOf(cart.getActivity()).getNextStartedActivity();
        assertEquals(QuerendingdanActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("1", confirm.getStringExtra("type"));
        // Lines are joined as product*count*tags with semicolons between them, so a tag text's own
        // trailing semicolon sits beside the separator.
        assertEquals("2001*2*规格:大份；;2002*1*", confirm.getStringExtra("product_id"));
        assertEquals("15.00", ((ConfirmOrderExtBean) confirm.getSerializableExtra("ConfirmOrderExtBean")).getPay_amount());
    }
}

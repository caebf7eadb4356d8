/*
 * Robolectric tests of the product detail page and the tag popups opened by its two buying
 * buttons, run against the test server. open waits for the load dialog to close. popup reads the
 * latest popup window, and tag taps one value in one tag group of that popup. The tests cover
 * display and navigation, collecting, tag and count choices for the cart and for buying at once,
 * refusals and server errors.
 */
package com.meldarel.market.activity.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.meldarel.market.R;
import com.meldarel.market.ServerTest;
import com.meldarel.market.activity.LoginActivity;
import com.meldarel.market.activity.MainActivity;
import com.meldarel.market.activity.StoreCommodityActivity;
import com.meldarel.market.bean.externalBean.ConfirmOrderExtBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import marketserver.MarketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductDetailActivityTest extends ServerTest {

    static ProductDetailActivity open(String productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("product_id", productId);
        ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // The load dialog closing marks the product answer as shown, and every test reads the page
        // only after it.
        waitFor(() -> !activity.loadDialog.isShowing());
        return activity;
    }

    /** The product popup now showing (PopAddToCart or PopLijigoumai). */
    static PopupWindow popup() {
        // It returns whichever popup window was shown last, so call it again after each tap that
        // may show a new one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void click(View root, int id) {
        click(root.findViewById(id));
    }

    /** Taps a value of a tag group in the popup. */
    static void tag(PopupWindow popup, int group, int value) {
        // The popup holds one child per tag group under flowlayout_ll, each keeping its values in
        // a flowlayout; group and value are zero-based child indexes.
        ViewGroup groups = popup.getContentView().findViewById(R.id.flowlayout_ll);
        ViewGroup values = groups.getChildAt(group).findViewById(R.id.flowlayout);
        click(values.getChildAt(value));
    }

    @Test
    public void showsAProductAndGoesOn() {
        login("1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProductDetailActivity activity = open("2001");
        assertEquals("本地小白菜", text(activity, R.id.title_tv));
        assertEquals("¥3.50", text(activity, R.id.cur_price_tv));
        assertEquals("已售35件", text(activity, R.id.yishou_tv));
        assertEquals("已有16买家评论", text(activity, R.id.ypl_tv));
        assertEquals("东门菜市场-老王蔬菜", text(activity, R.id.store_name_tv));
        assertEquals("规格 ", text(activity, R.id.label_content));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indicator).getVisibility());
        ViewGroup comments = activity.findViewById(R.id.pinglun_layout);
        assertEquals(4, comments.getChildCount()); // the newest 3 and "more"
        assertEquals("第16次买，包装干净", text(comments.getChildAt(0), R.id.pl_item_content_tv));
        // Child 3 is the more entry; it opens the full comment list for the same product.
        click(comments.getChildAt(3));
        assertEquals("2001", shadowOf(activity).getNextStartedActivity().getStringExtra("product_id"));

        click(activity, R.id.gwc_layout);
        // This tap finishes the main screen and starts an activity with now_point 2.
        assertTrue(main.isFinishing());
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("now_point", 0));
        activity = open("2016");
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.pinglun_layout)).getChildCount());
        click(activity, R.id.goto_dp);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreCommodityActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("3001", store.getStringExtra("store_id"));
        // The store link opens the store screen for store 3001 and closes this page.
        assertTrue(activity.isFinishing());

        activity = open("2999");
        waitForToast("该商品已不存在");
        // An unknown product id gives a toast and the error layout instead of the page.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void collectsAndUncollects() {
        ProductDetailActivity activity = open("2002");
        click(activity, R.id.sc_layout);
        waitForToast("请先登录~");
        login("1001");
        activity = open("2002");
        click(activity, R.id.sc_layout);
        waitForToast("收藏成功！");
        JsonObject row = server.table("collections").get(0).getAsJsonObject();
        assertEquals("1001 0 2002", MarketServer.str(row, "member_id") + " " + MarketServer.str(row, "type")
                + " " + MarketServer.str(row, "product_id"));
        activity = open("2002");
        // After collecting, a reopened page holds is_collection "0", and tapping again takes the
        // row away.
        assertEquals("0", activity.is_collection);
        click(activity, R.id.sc_layout);
        waitForToast("已取消收藏！");
        assertEquals(0, server.table("collections").size());
    }

    @Test
    public void addsChosenTagsAndQuantityToTheCart() {
        login("1001");
        ProductDetailActivity activity = open("2019");
        click(activity, R.id.jrgwc_bt);
        PopupWindow popup = popup();
        click(popup.getContentView(), R.id.jrgwc_bt);
        // Product 2019 has two tag groups, and adding is refused until each group has a value;
        // choosing only one group is still refused.
        waitForToast("每个分类标签至少选一个");
        tag(popup, 0, 1);
        click(popup.getContentView(), R.id.jrgwc_bt);
        waitForToast("每个分类标签至少选一个");
        tag(popup, 1, 0);
        // The second group takes several values at once, so both stay chosen and are later joined
        // with a comma.
        tag(popup, 1, 1);
        click(popup.getContentView(), R.id.item_jian_bt); // not below 1
        for (int i = 0; i < 2; i++) click(popup.getContentView(), R.id.item_add_bt);
        click(popup.getContentView(), R.id.item_jian_bt);
        // The count starts at 1 and the minus tap keeps it there; two plus taps make 3, and one
        // minus makes 2.
        assertEquals("2", text(popup.getContentView(), R.id.count_tv));
        click(popup.getContentView(), R.id.jrgwc_bt);
        waitForToast("加入成功！");
        assertFalse(popup.isShowing());

        // The choice is kept for the next popup; the same product and tags add to the line.
        click(activity, R.id.jrgwc_bt);
        click(popup().getContentView(), R.id.jrgwc_bt);
        waitFor(() -> !popup().isShowing());
        // The second popup keeps the tags but adds a count of 1, so the same product and tags
        // raise the one line from 2 to 3 instead of adding a line.
        assertEquals(1, server.table("shopping_cars").size());
        JsonObject line = server.table("shopping_cars").get(0).getAsJsonObject();
        // The tag text writes each group as name:values, with values joined by commas and each
        // group ended by a full-width semicolon.
        assertEquals("2019 3 规格:大果；包装:散装,礼盒；", MarketServer.str(line, "product_id") + " "
                + MarketServer.str(line, "count") + " " + MarketServer.str(line, "shoppingcar_pro_tags"));
    }

    @Test
    public void aTagTappedAgainIsNoLongerChosen() {
        login("1001");
        ProductDetailActivity activity = open("2019");
        click(activity, R.id.jrgwc_bt);
        tag(popup(), 1, 0);
        tag(popup(), 0, 0);
        // Tapping a chosen value again unchooses it, which leaves the first group empty.
        tag(popup(), 0, 0);
        click(popup().getContentView(), R.id.jrgwc_bt);
        assertEquals("每个分类标签至少选一个", ShadowToast.getTextOfLatestToast());
        popup().dismiss();

        click(activity, R.id.ljgm_bt); // 包装 is still chosen
        tag(popup(), 0, 1);
        tag(popup(), 0, 1);
        // The toast is cleared so the assertion cannot pass on the toast left by the earlier
        // refusal.
        ShadowToast.reset();
        click(popup().getContentView(), R.id.ljgm_bt);
        assertEquals("每个分类标签至少选一个", ShadowToast.getTextOfLatestToast());
        // Half a second gives any request time to run, after which there must be neither a cart
        // line nor a started screen.
        run(Duration.ofMillis(500));
        assertEquals(0, server.table("shopping_cars").size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aServerErrorIsShownAndThePopupStays() {
        login("1001");
        ProductDetailActivity activity = open("2002");
        server.find("products", "product_id", "2002").addProperty("tagsTypeInfo", ""); // the server fails: HTTP 500
        for (int button : new int[]{R.id.jrgwc_bt, R.id.ljgm_bt}) {
            // Reset for each button, so the wait is met by that button's toast and not by the
            // previous one.
            ShadowToast.reset();
            click(activity, button);
            PopupWindow popup = popup();
            click(popup.getContentView(), button);
            waitForToast("抱歉获取数据异常！请联系管理员~");
            // A failed request leaves the popup open and starts no screen.
            assertTrue(popup.isShowing());
            popup.dismiss();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusesLoggedOutBuyersAndOwnProducts() {
        ProductDetailActivity activity = open("2002");
        click(activity, R.id.jrgwc_bt);
        click(popup().getContentView(), R.id.jrgwc_bt);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // When logged out, the cart button shows a toast and starts the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        popup().dismiss();

        // Member 1002 sells product 2002, and both buttons refuse it before any popup is shown.
        login("1002");
        activity = open("2002");
        PopupWindow before = popup();
        for (int button : new int[]{R.id.jrgwc_bt, R.id.ljgm_bt}) {
            ShadowToast.reset();
            click(activity, button);
            assertEquals("不能购买自己的商品~", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(before == popup()); // no new popup
    }

    @Test
    public void buysNowAndShowsTheChoice() {
        login("1001");
        ProductDetailActivity activity = open("2001");
        click(activity, R.id.biaoqian_rl);
        popup().dismiss();
        run(Duration.ZERO);
        // Dismissing without a choice leaves the prompt text, and the label content still lists
        // only the group name.
        assertEquals("点这里选择", text(activity, R.id.label_tv));
        assertEquals("规格 ", text(activity, R.id.label_content));

        click(activity, R.id.ljgm_bt);
        PopupWindow popup = popup();
        tag(popup, 0, 0);
        click(popup.getContentView(), R.id.ljgm_bt);
        waitFor(() -> !popup.isShowing());
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuerendingdanActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("0", confirm.getStringExtra("type"));
        // Product lines are written id*count*tags: here one unit of 2001 with the chosen value of
        // its single group.
        assertEquals("2001*1*规格:大份；", confirm.getStringExtra("product_id"));
        ConfirmOrderExtBean quote = (ConfirmOrderExtBean) confirm.getSerializableExtra("ConfirmOrderExtBean");
        // 8.50 is one unit at 3.50 plus 5.00 freight, the same price and freight the confirmation
        // tests show for delivery.
        assertEquals("8.50", quote.getPay_amount());
        run(Duration.ZERO);
        assertEquals("已选择", text(activity, R.id.label_tv));
    }

    @Test
    public void sharesThroughTheStandIn() {
        ProductDetailActivity activity = open("2001");
        click(activity, R.id.share_layout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picking the third share item ends in a failure toast.
        shadowOf(dialog).clickOnItem(2);
        waitForToast("WEIXIN 分享失败啦");
    }
}

/*
 * Drives the main screen's "my" tab against the stub server. Each test seeds server rows or a
 * login, opens the tab through my(), and waits for the server's answers to show. It then checks
 * the visible texts, badge counts, stored preferences, and the activities or dialogs that a click
 * starts. ServerTest resets the server data before each test, so seeds made here last one test
 * only.
 */
package com.meldarel.market.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.ServerTest;
import com.meldarel.market.activity.MainActivity;
import com.meldarel.market.activity.my.MyCollectActivity;
import com.meldarel.market.activity.my.MyOrdersActivity;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.SPFUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import marketserver.MarketServer;

import static com.meldarel.market.activity.MainActivityTest.main;
import static com.meldarel.market.activity.OrderDetailActivityTest.as;
import static com.meldarel.market.activity.OrderDetailActivityTest.order;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyFragmentTest extends ServerTest {

    /** The main screen on its "my" tab, as MainActivity is started with now_point 3. */
    static ActivityController<MainActivity> my() {
        ActivityController<MainActivity> controller = main(3);
        // The contact number arrives with the tab's first load, so seeing it shows the tab has
        // loaded before any test reads other views.
        waitFor(() -> "400-800-8888".equals(text(controller.get(), R.id.contact_number_tv)));
        return controller;
    }

    static boolean shown(MainActivity activity, int id) {
        // Only VISIBLE counts as shown, so INVISIBLE and GONE both read as hidden; an id missing
        // from the layout would throw.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsTheBuyersDashboard() throws IOException {
        // Five orders, two with the same status, so that one badge below counts 2 and another
        // stays hidden.
        for (String status : new String[]{"100", "300", "300", "400", "500"}) order(status);
        // One collection and one member invited by the buyer are seeded; the collection and
        // next-level counts below both expect 1.
        server.table("collections").add(MarketServer.obj("member_id", "1001", "type", "0", "product_id", "2001"));
        member("1002").addProperty("inviter_id", "1001");
        // Acts as member 1001 with role 0, the value the personal view stores under "role".
        as("1001", "0");
        MainActivity activity = my().get();
        waitFor(() -> "小明".equals(text(activity, R.id.nick_name_tv)));
        assertTrue(shown(activity, R.id.personal_version));
        assertFalse(shown(activity, R.id.business_version));
        assertEquals("1", text(activity, R.id.collection_tv));
        assertEquals("1", text(activity, R.id.next_level_tv));
        assertEquals("12", text(activity, R.id.points_tv));
        assertEquals("1", text(activity, R.id.redpoint_u1));
        assertFalse(shown(activity, R.id.redpoint_u2));
        assertEquals("2", text(activity, R.id.redpoint_u3));
        assertEquals("1", text(activity, R.id.redpoint_u4));
        // The nickname is also written to preferences, not only shown.
        assertEquals("小明", SPFUtil.getString(activity, "nickname"));
        click(activity, R.id.star_l);
        assertEquals(MyCollectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.dfk_rl);
        Intent orders = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyOrdersActivity.class.getName(), orders.getComponent().getClassName());
        // The order entry passes tab index 3 in now_point.
        assertEquals(3, orders.getIntExtra("now_point", 0));
    }

    @Test
    public void showsTheMerchantsDashboard() throws IOException {
        // Two orders with status 000 and one with 200 match the merchant badges of 2 and 1 below,
        // while the third badge has none.
        order("000");
        order("000");
        order("200");
        as("1002", "1");
        MainActivity activity = my().get();
        waitFor(() -> "老王(老王蔬菜)".equals(text(activity, R.id.business_nick_name)));
        assertTrue(shown(activity, R.id.business_version));
        assertFalse(shown(activity, R.id.personal_version));
        assertEquals("东门菜市场", text(activity, R.id.market_name_tv));
        assertEquals("88.00", text(activity, R.id.business_balance_tv));
        assertEquals("2", text(activity, R.id.redpoint_b1));
        assertEquals("1", text(activity, R.id.redpoint_b2));
        assertFalse(shown(activity, R.id.redpoint_b3));
    }

    @Test
    public void loggedOutItAsksToLogIn() {
        // No login is seeded, so the tab shows its logged-out placeholders and the order entry
        // only toasts.
        MainActivity activity = my().get();
        assertEquals("未登录", text(activity, R.id.nick_name_tv));
        assertEquals("", text(activity, R.id.collection_tv));
        assertFalse(shown(activity, R.id.redpoint_u1));
        click(activity, R.id.see_all_orders);
        waitForToast("请先登录~");
        // Switching while logged out leaves the personal view in place.
        click(activity, R.id.switch_to_business);
        assertTrue(shown(activity, R.id.personal_version));
    }

    /** A buyer applies once; while the application is reviewed it is told so; once approved it switches. */
    @Test
    public void appliesForAndSwitchesToTheMerchantView() {
        as("1001", "0");
        ActivityController<MainActivity> controller = my();
        MainActivity activity = controller.get();
        waitFor(() -> "小明".equals(text(activity, R.id.nick_name_tv)));
        click(activity, R.id.switch_to_business);
        // The apply confirmation is a custom Dialog read by view id; the later review notice is an
        // AlertDialog read through its shadow.
        Dialog apply = ShadowDialog.getLatestDialog();
        assertEquals("确认申请成为商家？", ((TextView) apply.findViewById(R.id.content_tv)).getText().toString());
        click(apply.findViewById(R.id.confirm_btn));
        waitForToast("您的申请已提交，请携带必要材料前往当地菜市场审核");
        // Confirming sets the server's application status to 1, which the next switch click reads
        // as "under review".
        assertEquals("1", MarketServer.str(member("1001"), "merchant_apply_status"));
        click(activity, R.id.switch_to_business);
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的申请已提交，请携带必要材料前往当地菜市场审核...", shadowOf(review).getMessage().toString());
        assertTrue(shown(activity, R.id.personal_version));

        member("1001").addProperty("merchant_apply_status", 2); // approved at the market
        // Pause and resume make the fragment refetch, and waiting on its merchant_apply_status
        // field ensures the approval has arrived before the switch click.
        controller.pause().resume();
        MyFragment my = (MyFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        waitFor(() -> my.merchant_apply_status == 2);
        click(activity, R.id.switch_to_business);
        assertTrue(shown(activity, R.id.business_version));
        // An approved switch stores role 1 and the is_shanghu flag in preferences.
        assertEquals("1", SPFUtil.getString(activity, "role"));
        assertTrue(SPFUtil.getBoolean(activity, "is_shanghu"));
    }

    /** Applying is taken from who never applied or was rejected; not while reviewed or once approved. */
    @Test
    public void theMerchantApplicationsStates() throws IOException {
        // Each case is the starting status, the expected error text (null meaning success), and
        // the status afterwards: 0 and 3 become 1, while 1 and 2 are refused and stay unchanged.
        String[][] cases = {{"0", null, "1"}, {"3", null, "1"}, {"1", "您的申请正在审核中", "1"}, {"2", "您已经是商家了", "2"}};
        for (String[] c : cases) {
            member("1001").addProperty("merchant_apply_status", Integer.parseInt(c[0]));
            // Calls the REST client synchronously against the server, with no screen involved.
            BaseResponse answer = RestClient.getInstance().saveMerchantApply("1001").execute().body();
            // The starting status is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1] == null, answer.isSuccess());
            if (c[1] != null) assertEquals(c[1], answer.getErrorMsg());
            assertEquals(c[2], MarketServer.str(member("1001"), "merchant_apply_status"));
        }
    }

    @Test
    public void switchesBackToThePersonalView() {
        as("1002", "1");
        MainActivity activity = my().get();
        // Waiting for the balance shows the merchant data has loaded before switching.
        waitFor(() -> "88.00".equals(text(activity, R.id.business_balance_tv)));
        click(activity, R.id.business_switch_to_personal);
        assertTrue(shown(activity, R.id.personal_version));
        assertEquals("0", SPFUtil.getString(activity, "role"));
        // The personal data loads again after the switch; this member's points read 0.
        waitFor(() -> "0".equals(text(activity, R.id.points_tv)));
        // The approved merchant goes back at once, without applying.
        click(activity, R.id.switch_to_business);
        assertTrue(shown(activity, R.id.business_version));
    }

    @Test
    public void callsCustomerService() {
        MainActivity activity = my().get();
        click(activity, R.id.contact_us);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only pre-fills the dialler with the tab's contact number.
        assertEquals("tel:400-800-8888", dial.getDataString());
    }

    @Test
    public void invitesFriends() {
        login("1001");
        MainActivity activity = my().get();
        click(activity, R.id.share_to_friends);
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.app_name), shadowOf(share).getTitle().toString());
        CharSequence[] platforms = shadowOf(share).getItems();
        assertArrayEquals(new String[]{"QQ", "QZONE", "WEIXIN", "WEIXIN_CIRCLE"},
                java.util.Arrays.stream(platforms).map(CharSequence::toString).toArray());
        // Item 2 is WEIXIN; the share does not succeed here, so the failure toast names the chosen
        // platform.
        shadowOf(share).clickOnItem(2);
        waitForToast("WEIXIN 分享失败啦");
    }
}

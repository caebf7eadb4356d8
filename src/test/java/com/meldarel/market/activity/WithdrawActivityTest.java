/*
 * Tests of the withdraw screen as member 1002, whose server data gives a balance of 88.00 with
 * 20.00 frozen. open logs in and waits for the balance line to fill. pickCard drives the card
 * picker to a result and feeds that result back through receiveResult. cashouts reads the member's
 * withdrawal rows from the server.
 */
package com.meldarel.market.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.meldarel.market.R;
import com.meldarel.market.ServerTest;
import com.meldarel.market.activity.my.MyBankListTiXianActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import marketserver.MarketServer;

import static com.meldarel.market.activity.ReceivingAddressActivityTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The merchant withdraws the balance to a card picked from the card list. */
public class WithdrawActivityTest extends ServerTest {

    private static WithdrawActivity open() {
        login("1002");
        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        // Waiting for text in the balance line keeps the tests from reading the screen before the
        // balance is shown.
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.all_price_tv).length() > 0);
        return activity;
    }

    /** Opens the card picker from the bank row, taps its first card and hands the choice back. */
    private static void pickCard(WithdrawActivity activity) {
        click(activity, R.id.bank_rl);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 1001 is the request code the withdraw screen uses for the picker; the result later goes
        // back under the same intent.
        assertEquals(1001, started.requestCode);
        MyBankListTiXianActivity picker = Robolectric.buildActivity(MyBankListTiXianActivity.class, started.intent).setup().get();
        loaded(picker, R.id.bankcard_list);
        ListView list = picker.findViewById(R.id.bankcard_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed over by hand, because the two activities
        // are built apart.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static List<JsonObject> cashouts() {
        return server.findAll("cashouts", "member_id", "1002");
    }

    @Test
    public void withdrawsToThePickedCard() {
        WithdrawActivity activity = open();
        View page = activity.getWindow().getDecorView();
        assertEquals("当前账户余额¥88.00,冻结金额¥20.00", text(page, R.id.all_price_tv));
        // The box starts at the withdrawable amount, 88.00 minus the frozen 20.00.
        assertEquals("68.00", text(page, R.id.money_et));
        assertTrue(page.findViewById(R.id.tixian_btn).isEnabled());
        pickCard(activity);
        assertEquals(View.VISIBLE, page.findViewById(R.id.bank_info_ll).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tip_tv).getVisibility());
        assertEquals("中国工商银行", text(page, R.id.bankname_tv));
        assertEquals("尾号4567储蓄卡", text(page, R.id.banknumber_tv));
        // Typing 30.567 leaves 30.56, so the third decimal is cut rather than rounded up to 30.57.
        type(activity, R.id.money_et, "30.567");
        assertEquals("30.56", text(page, R.id.money_et)); // two decimals at most
        click(activity, R.id.tixian_btn);
        waitFor(activity::isFinishing);
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        // Index 1 is used because the member already had one cash-out row; the new row, for card
        // 6001 with status 0, follows it.
        JsonObject added = cashouts().get(1);
        assertEquals("6001|30.56|0", MarketServer.str(added, "bankcard_id") + "|"
                + MarketServer.str(added, "cash_out") + "|" + MarketServer.str(added, "status"));
        // What is frozen now leaves 88.00 - 20.00 - 30.56 to withdraw.
        assertEquals("37.44", text(open().getWindow().getDecorView(), R.id.money_et));
    }

    @Test
    public void refusesWithoutACardOrOverWhatCanBeWithdrawn() {
        WithdrawActivity activity = open();
        click(activity, R.id.tixian_btn);
        assertEquals("请选择银行卡~", ShadowToast.getTextOfLatestToast());
        pickCard(activity);
        // 68.01 is one cent over the 68.00 that can be withdrawn.
        type(activity, R.id.money_et, "68.01");
        click(activity, R.id.tixian_btn);
        assertEquals("请输入正确的金额~", ShadowToast.getTextOfLatestToast());
        // A second decimal point makes the amount unreadable as a number, which has its own
        // message.
        type(activity, R.id.money_et, "1.2.3");
        click(activity, R.id.tixian_btn);
        assertEquals("金额输入有误~", ShadowToast.getTextOfLatestToast());
        // Another cash-out since the screen opened: the server refuses what is no longer there.
        server.table("cashouts").add(MarketServer.obj("cashout_id", "7002", "member_id", "1002",
                "bankcard_id", "6001", "cash_out", "60.00", "status", "0"));
        // With another 60.00 taken, only 88.00 - 20.00 - 60.00 = 8.00 is left, so 68 passes the
        // screen's own check but the server refuses it.
        type(activity, R.id.money_et, "68");
        click(activity, R.id.tixian_btn);
        waitForToast("提现金额超出可提现余额");
        assertFalse(activity.isFinishing());
        // Two rows remain: the one there at the start and the one just added; the refused request
        // stored nothing.
        assertEquals(2, cashouts().size());
    }

    @Test
    public void nothingToWithdrawDisablesTheButton() {
        // A balance equal to the frozen 20.00 leaves 0.00, which the screen shows with its button
        // disabled.
        member("1002").addProperty("balance", "20.00");
        WithdrawActivity activity = open();
        assertEquals("0.00", text(activity.getWindow().getDecorView(), R.id.money_et));
        assertFalse(activity.findViewById(R.id.tixian_btn).isEnabled());
    }
}

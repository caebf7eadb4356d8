/*
 * Drives the bank card screens as member 1002 against the test server and checks results both on
 * screen and in the server's "bankcards" table. open logs in and waits for the list. addCard, or a
 * row's bank layout, leads to AddBankCardActivity through the intent the list recorded, and
 * pickType chooses debit or credit in the form's popup. The tests cover deleting, adding, editing,
 * when the finish button becomes enabled, row recycling, and the form's phone and bank checks.
 */
package com.meldarel.market.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.meldarel.market.R;
import com.meldarel.market.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import marketserver.MarketServer;

import static com.meldarel.market.activity.ReceivingAddressActivityTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The merchant's bank cards, listed, deleted, added and edited. */
public class BankActivityTest extends ServerTest {

    private static BankActivity open() {
        // Login comes before the activity is built so the screen starts as member 1002; the shared
        // loaded helper then waits on the list view before the activity is handed back.
        login("1002");
        BankActivity activity = Robolectric.buildActivity(BankActivity.class).setup().get();
        loaded(activity, R.id.bankcard_list);
        return activity;
    }

    /**
     * The server's rows for member 1002, in table order. Each test starts with one card, so index
     * 0 is that card and index 1 is one the test added.
     */
    private static List<JsonObject> cards() {
        return server.findAll("bankcards", "member_id", "1002");
    }

    /** Opens the card form as the next screen the list started. */
    private static AddBankCardActivity next(BankActivity list) {
        // The list only records the intent it would start; building the form from it gives the
        // form the same extras, which is how edit mode gets its card.
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(AddBankCardActivity.class, intent).setup().get();
    }

    /** The list's footer, 添加银行卡, opens the card form. */
    static AddBankCardActivity addCard(BankActivity list) {
        ListView listView = list.findViewById(R.id.bankcard_list);
        // The footer is the adapter's last position, so count - 1 selects it; getView with a null
        // convertView inflates a fresh footer view whose click handler is then fired.
        click(listView.getAdapter().getView(listView.getAdapter().getCount() - 1, null, listView));
        return next(list);
    }

    private static void pickType(AddBankCardActivity activity, int button) {
        click(activity, R.id.cardtype_rl);
        // The type picker is a PopupWindow rather than a view in the activity, so it is fetched
        // from the application's shadow as the latest popup shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        click(popup.getContentView().findViewById(button));
        // Choosing a type must also dismiss the popup, not just set the label.
        assertFalse(popup.isShowing());
    }

    @Test
    public void listsAndDeletesMyCards() {
        BankActivity activity = open();
        ListView list = activity.findViewById(R.id.bankcard_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("中国工商银行", text(row, R.id.bankname_tv));
        assertEquals("尾号4567储蓄卡", text(row, R.id.banknumber_tv));
        click(row.findViewById(R.id.delete_tv));
        waitForToast("删除成功");
        assertTrue(cards().isEmpty());
        // Once the only card is deleted the adapter holds just the footer, so a count of 1 means
        // no card rows remain; waitFor allows for the list refreshing after the toast.
        waitFor(() -> list.getAdapter().getCount() == 1); // the footer alone
    }

    @Test
    public void addsACardWhoseBankFollowsFromItsNumber() {
        BankActivity list = open();
        AddBankCardActivity activity = addCard(list);
        View page = activity.getWindow().getDecorView();
        assertEquals("添加银行卡", text(page, R.id.title));
        pickType(activity, R.id.credit_card_btn);
        assertEquals("信用卡", text(page, R.id.cardtype_tv));
        type(activity, R.id.cardholder_et, "王大海");
        type(activity, R.id.phone_number_et, "13800000002");
        type(activity, R.id.cardnumber_et, "62170000100020");
        // With the holder, phone and type filled, a 14-digit number keeps finish disabled, and the
        // 15-digit number typed next enables it.
        assertFalse(page.findViewById(R.id.finish_btn).isEnabled()); // 14 digits
        type(activity, R.id.cardnumber_et, "621700001000200");
        assertTrue(page.findViewById(R.id.finish_btn).isEnabled());
        click(activity, R.id.finish_btn);
        waitFor(activity::isFinishing);
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        // Index 1 is the new card, after the one member 1002 already had.
        JsonObject card = cards().get(1);
        // Bank name and icon are never typed: the test expects the server to derive 中国建设银行 and its
        // icon from the card number, and a newly added card not to be the default (is_default 0).
        assertEquals("中国建设银行|信用卡|0|王大海", MarketServer.str(card, "bank_name") + "|"
                + MarketServer.str(card, "card_type") + "|" + MarketServer.str(card, "is_default") + "|"
                + MarketServer.str(card, "fullname"));
        assertTrue(MarketServer.str(card, "icon_url").endsWith("/img/bank_ccb.png"));
    }

    @Test
    public void pickingTheTypeLastEnablesFinish() {
        // The same fields as the add test, but the type is chosen last, so the enabling check must
        // also run when the type changes and not only on typing.
        AddBankCardActivity activity = addCard(open());
        type(activity, R.id.cardholder_et, "王大海");
        type(activity, R.id.cardnumber_et, "621700001000200");
        type(activity, R.id.phone_number_et, "13800000002");
        pickType(activity, R.id.debit_card_btn);
        assertTrue(activity.findViewById(R.id.finish_btn).isEnabled());
    }

    @Test
    public void aRecycledRowShowsTheHookOnlyForTheDefaultCard() {
        // A second card is put straight into the server table as a non-default copy of the first
        // with its own id, so the list shows two card rows.
        JsonObject second = MarketServer.copy(cards().get(0));
        second.addProperty("bankcard_id", "6002");
        second.addProperty("is_default", "0");
        server.table("bankcards").add(second);
        ListView list = open().findViewById(R.id.bankcard_list);
        View row = list.getAdapter().getView(0, null, list);
        assertNotNull(row.findViewById(R.id.hook).getBackground());
        // Row 0, the default card, is passed back as convertView for row 1, so the adapter must
        // clear the hook background when it reuses a row, not only set it.
        assertNull(list.getAdapter().getView(1, row, list).findViewById(R.id.hook).getBackground());
    }

    @Test
    public void theCardChecks() {
        BankActivity list = open();
        AddBankCardActivity activity = addCard(list);
        pickType(activity, R.id.debit_card_btn);
        type(activity, R.id.cardholder_et, "王大海");
        type(activity, R.id.cardnumber_et, "123456789012345");
        // The card number has a valid length, so the phone is the field that fails; "12345" is
        // refused with the app's login phone error string.
        type(activity, R.id.phone_number_et, "12345");
        click(activity, R.id.finish_btn);
        assertEquals(activity.getString(R.string.login_phonenum_error), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.phone_number_et, "13800000002");
        click(activity, R.id.finish_btn);
        // With a valid phone the request gets as far as the server, which refuses the card; the
        // form stays open and the member still has only the one card.
        waitForToast("暂不支持该银行的卡"); // no bank has this number's prefix
        assertFalse(activity.isFinishing());
        assertEquals(1, cards().size());
    }

    @Test
    public void editsACardFromItsRow() {
        BankActivity list = open();
        ListView listView = list.findViewById(R.id.bankcard_list);
        // Tapping a row's bank layout opens the form in edit mode, filled in from that row's card.
        click(listView.getAdapter().getView(0, null, listView).findViewById(R.id.bank_layout));
        AddBankCardActivity activity = next(list);
        View page = activity.getWindow().getDecorView();
        assertEquals("编辑银行卡", text(page, R.id.title));
        assertEquals("6222020200001234567", text(page, R.id.cardnumber_et));
        assertEquals("储蓄卡", text(page, R.id.cardtype_tv));
        type(activity, R.id.phone_number_et, "13900000009");
        click(activity, R.id.finish_btn);
        waitFor(activity::isFinishing);
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        // Only the phone was changed; the holder name and the default flag of 1 must survive the
        // save.
        assertEquals("13900000009|王大海|1", MarketServer.str(cards().get(0), "telephone") + "|"
                + MarketServer.str(cards().get(0), "fullname") + "|" + MarketServer.str(cards().get(0), "is_default"));
    }
}

/*
 * Covers the delivery address list and the add and edit form against the test server, logged in as
 * member 1001. open logs in, builds ReceivingAddressActivity with the need_click extra that
 * switches between manage mode and pick mode, and loaded advances the clock past the delayed
 * refresh and waits for the list's adapter. addresses and address read server rows back, so a test
 * can check what each click stored. openAdd and pickArea reach AddNewAddressActivity through the
 * intent the list starts, and drive its wheel dialog. Row views come from getView on the list's
 * own adapter, so their buttons act on the live screen.
 */
package com.meldarel.market.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.meldarel.market.R;
import com.meldarel.market.ServerTest;
import com.meldarel.market.bean.entity.Address;
import com.meldarel.market.views.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import marketserver.MarketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The delivery addresses, listed, picked, made default, deleted, added and edited. */
public class ReceivingAddressActivityTest extends ServerTest {

    /** Opens the address list as Settings (false) or the order confirmation (true) does. */
    private static ReceivingAddressActivity open(boolean needClick) {
        // Member 1001 is also the member_id that addresses() filters on, so the list and the
        // server checks cover the same rows.
        login("1001");
        Intent intent = new Intent().putExtra("need_click", needClick);
        ReceivingAddressActivity activity = Robolectric.buildActivity(ReceivingAddressActivity.class, intent).setup().get();
        loaded(activity, R.id.address_list);
        return activity;
    }

    /** Lets the delayed auto-refresh run and waits for the list's answer. */
    static ListAdapter loaded(Activity activity, int listId) {
        // Two seconds of clock time let the delayed refresh fire. The wrapped adapter is returned
        // because the ListView holds a HeaderViewListAdapter around it.
        run(Duration.ofSeconds(2));
        ListView list = activity.findViewById(listId);
        waitFor(() -> list.getAdapter() != null);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static List<JsonObject> addresses() {
        return server.findAll("addresses", "member_id", "1001");
    }

    static JsonObject address(String id) {
        return server.find("addresses", "address_id", id);
    }

    @Test
    public void listsMyAddressesTheDefaultFirst() {
        ReceivingAddressActivity activity = open(false);
        ListView list = activity.findViewById(R.id.address_list);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Two rows, the member's two addresses, with 5001 first and 5002 second; the wrapped
        // adapter has no load-more footer.
        assertEquals(2, rows.getCount());
        View row = rows.getView(0, null, list);
        assertEquals("王小明", text(row, R.id.name_tv));
        assertEquals("13800000001", text(row, R.id.phone_number_tv));
        // The address line puts spaces between province, city and area, and none between area and
        // detail.
        assertEquals("广东省 深圳市 罗湖区东门路1号", text(row, R.id.address_tv));
        assertEquals("5002", ((Address) rows.getItem(1)).getAddress_id());
        // In manage mode a row tap does nothing.
        list.performItemClick(row, 0, 0);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pickModeReturnsTheTappedAddress() {
        ReceivingAddressActivity activity = open(true);
        ListView list = activity.findViewById(R.id.address_list);
        // With need_click true, tapping position 1 (address 5002) finishes the screen with result
        // code 2 and the Address as a serializable extra.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
        Address picked = (Address) shadowOf(activity).getResultIntent().getSerializableExtra("Address");
        assertEquals("5002", picked.getAddress_id());
        assertEquals("黄浦区", picked.getArea());
    }

    @Test
    public void setDefaultMovesTheMarkAndReloads() {
        ReceivingAddressActivity activity = open(false);
        ListView list = activity.findViewById(R.id.address_list);
        // Tapping setdefault_ll on row 1 makes 5002 the default and clears 5001; the update keeps
        // the other fields, as the detail_address check shows.
        click(list.getAdapter().getView(1, null, list).findViewById(R.id.setdefault_ll));
        waitForToast("修改成功!");
        assertEquals("1", MarketServer.str(address("5002"), "is_default"));
        assertEquals("0", MarketServer.str(address("5001"), "is_default"));
        assertEquals("南京东路8号", MarketServer.str(address("5002"), "detail_address"));
        // The list reloads only after a delay, so the clock is advanced before waiting for 5002 to
        // lead.
        run(Duration.ofSeconds(2));
        waitFor(() -> ((Address) list.getAdapter().getItem(0)).getAddress_id().equals("5002"));
    }

    @Test
    public void aTapOnTheDefaultClearsIt() {
        ReceivingAddressActivity activity = open(false);
        ListView list = activity.findViewById(R.id.address_list);
        // Tapping the mark on the row that is already the default (row 0, address 5001) clears it
        // rather than keeping it.
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.setdefault_ll));
        waitForToast("修改成功!");
        assertEquals("0", MarketServer.str(address("5001"), "is_default"));
    }

    @Test
    public void loadMoreAddsTheNextPage() {
        // Fifteen copies of 5002 give 17 addresses. The first page shows 15 rows plus the
        // load-more footer, hence 16; scrolling to the footer loads the last two, giving 17 rows
        // and the footer, 18.
        for (int i = 0; i < 15; i++) server.table("addresses").add(MarketServer.copy(address("5002")));
        ReceivingAddressActivity activity = open(false);
        ListView list = activity.findViewById(R.id.address_list);
        assertEquals(16, list.getAdapter().getCount()); // 15 and the load-more footer
        list.setSelection(15);
        run(Duration.ofMillis(100));
        waitFor(() -> list.getAdapter().getCount() == 18);
        // The default 5001 still leads after the next page is appended.
        assertEquals("5001", ((Address) list.getAdapter().getItem(0)).getAddress_id());
    }

    @Test
    public void anHttpErrorOnDeleteOrUpdateShowsTheMessage() {
        ReceivingAddressActivity activity = open(false);
        ListView list = activity.findViewById(R.id.address_list);
        server.route("addressApi/deleteAddressApi", null); // both answer 404
        server.route("addressApi/updateAddressApi", null);
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.delete_tv));
        waitForToast("抱歉获取数据异常！请联系管理员~");
        click(list.getAdapter().getView(1, null, list).findViewById(R.id.setdefault_ll));
        // Both failures show the same message, so the second is spotted by the toast count, not by
        // its text; afterwards both addresses are still stored.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("抱歉获取数据异常！请联系管理员~", ShadowToast.getTextOfLatestToast());
        assertEquals(2, addresses().size());
    }

    @Test
    public void deleteRemovesTheAddress() {
        ReceivingAddressActivity activity = open(false);
        ListView list = activity.findViewById(R.id.address_list);
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.delete_tv));
        waitForToast("删除成功");
        assertEquals(1, addresses().size());
        assertEquals("5002", MarketServer.str(addresses().get(0), "address_id"));
        // The deleted row only leaves the list after the delayed reload.
        run(Duration.ofSeconds(2));
        waitFor(() -> list.getAdapter().getCount() == 2); // one address and the load-more footer
    }

    /** Opens the new-address form from the list's 添加, as the app does. */
    private static AddNewAddressActivity openAdd() {
        ReceivingAddressActivity list = open(false);
        click(list, R.id.add);
        // The form is built from the intent the list really started on add, so it gets exactly the
        // extras the list passes.
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(AddNewAddressActivity.class, intent).setup().get();
    }

    /** Opens the area picker, turns its wheels to these positions and confirms. */
    private static void pickArea(AddNewAddressActivity activity, int province, int city, int district) {
        // Wheel positions index the province, city and district lists the dialog shows.
        click(activity, R.id.local_area_r);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((WheelView) dialog.findViewById(R.id.province_wv)).setCurrentItem(province);
        ((WheelView) dialog.findViewById(R.id.city_wv)).setCurrentItem(city);
        ((WheelView) dialog.findViewById(R.id.district_wv)).setCurrentItem(district);
        // Confirming closes the dialog and writes the chosen names into local_area_tv.
        click(dialog.findViewById(R.id.location_confirm_btn));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void addsAnAddressPickedOnTheWheels() {
        AddNewAddressActivity activity = openAdd();
        assertEquals("新建收货地址", text(activity.getWindow().getDecorView(), R.id.title_tv));
        type(activity, R.id.consignee_et, "张三");
        type(activity, R.id.contact_way_et, "13900000000");
        // Positions 2, 1, 1 pick the third province, its second city and that city's second
        // district, shown on one line with spaces.
        pickArea(activity, 2, 1, 1);
        assertEquals("浙江省 宁波市 江北区", text(activity.getWindow().getDecorView(), R.id.local_area_tv));
        type(activity, R.id.address_detail_et, "中山路3号");
        // With the default toggle on, saving makes the new address the default, so the old default
        // 5001 is cleared on the server, as the last check shows.
        click(activity, R.id.default_address_tb);
        click(activity, R.id.save_address_btn);
        waitFor(activity::isFinishing);
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        // The new address is the member's third row, after the two already stored.
        JsonObject added = addresses().get(2);
        // The fields are joined with | so that a single assertion compares them all.
        assertEquals("浙江省|宁波市|江北区|中山路3号|张三|1", MarketServer.str(added, "province") + "|"
                + MarketServer.str(added, "city") + "|" + MarketServer.str(added, "area") + "|"
                + MarketServer.str(added, "detail_address") + "|" + MarketServer.str(added, "contacts") + "|"
                + MarketServer.str(added, "is_default"));
        assertEquals("0", MarketServer.str(address("5001"), "is_default"));
    }

    @Test
    public void theFormChecksAndTheMunicipalityRule() {
        AddNewAddressActivity activity = openAdd();
        type(activity, R.id.consignee_et, "张三");
        type(activity, R.id.contact_way_et, "13900000000");
        type(activity, R.id.address_detail_et, "中山路3号");
        click(activity, R.id.save_address_btn); // no area picked
        assertEquals("选项不能为空", ShadowToast.getTextOfLatestToast());
        // Positions 1, 0, 2 pick a municipality: the area line leaves out the repeated city name
        // and shows only the province and district.
        pickArea(activity, 1, 0, 2);
        assertEquals("上海市 浦东新区", text(activity.getWindow().getDecorView(), R.id.local_area_tv));
        type(activity, R.id.address_detail_et, "");
        click(activity, R.id.save_address_btn);
        assertTrue(ShadowToast.showedToast("请输入详细地址~"));
        type(activity, R.id.address_detail_et, "中山路3号");
        // A five-digit phone number fails the phone check on save.
        type(activity, R.id.contact_way_et, "12345");
        click(activity, R.id.save_address_btn);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.login_phonenum_error)));
        assertEquals("选项不能为空", ShadowToast.getTextOfLatestToast());
        // A cancelled picker keeps the area.
        click(activity, R.id.local_area_r);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.location_cancel_btn));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("上海市 浦东新区", text(activity.getWindow().getDecorView(), R.id.local_area_tv));
        // None of the refused saves finished the form or added a row.
        assertFalse(activity.isFinishing());
        assertEquals(2, addresses().size());
    }

    @Test
    public void editsAnAddressFromItsRow() {
        ReceivingAddressActivity list = open(false);
        ListView listView = list.findViewById(R.id.address_list);
        // Row 1 is address 5002. Its edit button starts the form with that address, so the form
        // opens with the edit title and is filled in.
        click(listView.getAdapter().getView(1, null, listView).findViewById(R.id.edit_tv));
        Intent intent = shadowOf(list).getNextStartedActivity();
        AddNewAddressActivity activity = Robolectric.buildActivity(AddNewAddressActivity.class, intent).setup().get();
        View page = activity.getWindow().getDecorView();
        assertEquals("编辑收货地址", text(page, R.id.title_tv));
        assertEquals("李红", text(page, R.id.consignee_et));
        // In edit mode the area line joins province, city and area with no spaces, unlike the
        // spaced line the picker writes.
        assertEquals("上海市上海市黄浦区", text(page, R.id.local_area_tv));
        type(activity, R.id.address_detail_et, "南京西路9号");
        click(activity, R.id.save_address_btn);
        waitFor(activity::isFinishing);
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        JsonObject a = address("5002");
        assertEquals("南京西路9号", MarketServer.str(a, "detail_address"));
        // Only the detail changed; city, area and the non-default flag stay as stored.
        assertEquals("上海市|黄浦区|0", MarketServer.str(a, "city") + "|" + MarketServer.str(a, "area") + "|"
                + MarketServer.str(a, "is_default"));
    }
}

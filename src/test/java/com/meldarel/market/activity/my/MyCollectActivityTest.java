/*
 * Robolectric tests of MyCollectActivity against the test server. Before each test, collect()
 * seeds collection rows and logs in as 1001. shown() reads the product or store ids in the current
 * tab's mlistview, shows() waits until they equal an expected list, and row() inflates one bound
 * row. The tests check the product tab's fields and its uncollect, the store tab's entry and its
 * uncollect, and that reaching the end of either tab appends its second page.
 */
package com.meldarel.market.activity.my;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meldarel.market.R;
import com.meldarel.market.ServerTest;
import com.meldarel.market.activity.StoreCommodityActivity;
import com.meldarel.market.bean.entity.Product;
import com.meldarel.market.bean.entity.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import marketserver.MarketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyCollectActivityTest extends ServerTest {

    /** Buyer 1001 collected products 2001 and 2002 and store 3002, in that order; 1002 collected 2019. */
    @Before
    public void collect() {
        JsonArray c = server.table("collections");
        c.add(MarketServer.obj("member_id", "1001", "type", "0", "product_id", "2001"));
        // A row of member 1002. It must not appear in 1001's lists, which show only 2002 and 2001.
        c.add(MarketServer.obj("member_id", "1002", "type", "0", "product_id", "2019"));
        c.add(MarketServer.obj("member_id", "1001", "type", "0", "product_id", "2002"));
        c.add(MarketServer.obj("member_id", "1001", "type", "1", "store_id", "3002"));
        // Login comes after the seeding, once every collection row is in place.
        login("1001");
    }

    static ListView list(MyCollectActivity activity) {
        return activity.findViewById(R.id.mlistview);
    }

    /** The ids of the rows the tab shows. */
    static List<String> shown(MyCollectActivity activity) {
        List<String> out = new ArrayList<>();
        // Before a tab's fragment is shown, there may be no list or adapter, and shown() then
        // gives an empty list.
        ListAdapter adapter = list(activity) == null ? null : list(activity).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Product) out.add(((Product) item).getProduct_id());
            if (item instanceof Store) out.add(((Store) item).getStore_id());
        }
        return out;
    }

    static void shows(MyCollectActivity activity, String... ids) {
        // The comparison is order-sensitive. Collections are listed newest first, so 2002, added
        // after 2001, comes first.
        waitFor(() -> shown(activity).equals(Arrays.asList(ids)));
    }

    static View row(MyCollectActivity activity, int position) {
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    @Test
    public void listsAndUncollectsProducts() {
        // With no extras, the screen opens on the product tab.
        MyCollectActivity activity = Robolectric.setupActivity(MyCollectActivity.class);
        shows(activity, "2002", "2001");
        // Position 1 is product 2001, the older of the two.
        View row = row(activity, 1);
        assertEquals("本地小白菜", text(row, R.id.product_name_tv));
        assertEquals("¥3.50", text(row, R.id.product_price_tv));
        assertEquals("¥4.00", text(row, R.id.product_oldprice_tv));
        // The old price must be drawn struck through.
        assertTrue((((TextView) row.findViewById(R.id.product_oldprice_tv)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("已有16买家评论", text(row, R.id.product_count_tv));
        assertEquals("暂无评论", text(row(activity, 0), R.id.product_count_tv));
        click(row.findViewById(R.id.cancel_star_ll));
        waitForToast("取消收藏成功");
        shows(activity, "2002");
        // Four seeded rows minus the one removed leaves 3, and 1001's store collection is among
        // them.
        assertEquals(3, server.table("collections").size());
    }

    /** 16 more products (2003-2018) and 15 more stores: the end of each tab appends its page 2. */
    @Test
    public void theNextPageIsAppendedOnBothTabs() {
        // 1001 now has 18 product collections: a first page of 15, then 3 more.
        for (int i = 2003; i <= 2018; i++) {
            server.table("collections").add(MarketServer.obj("member_id", "1001", "type", "0", "product_id", "" + i));
        }
        // Each store is a copy of 3002 with a new id, collected by 1001. With 3002 that makes 16
        // stores: 15 on the first page, then 1 more.
        for (int i = 3101; i <= 3115; i++) {
            JsonObject store = MarketServer.copy(server.find("stores", "store_id", "3002"));
            store.addProperty("store_id", "" + i);
            server.table("stores").add(store);
            server.table("collections").add(MarketServer.obj("member_id", "1001", "type", "1", "store_id", "" + i));
        }
        MyCollectActivity activity = Robolectric.setupActivity(MyCollectActivity.class);
        waitFor(() -> shown(activity).size() == 15);
        // Selecting the last row of the first page makes the list request page 2.
        list(activity).setSelection(14);
        waitFor(() -> shown(activity).size() == 18);
        List<String> products = shown(activity);
        // Newest first: the 16 added products fill indices 0 to 15 from 2018 down to 2003, and
        // then 2002 and 2001 follow at 16 and 17.
        assertEquals(Arrays.asList("2018", "2002", "2001"), Arrays.asList(products.get(0), products.get(16), products.get(17)));
        // dp_layout switches to the store tab, which loads its own first page of 15.
        click(activity, R.id.dp_layout);
        waitFor(() -> shown(activity).size() == 15);
        list(activity).setSelection(14);
        waitFor(() -> shown(activity).size() == 16);
        assertEquals("3115", shown(activity).get(0));
        // 3002 was collected before any of the copies, so it ends the second page.
        assertEquals("3002", shown(activity).get(15));
    }

    @Test
    public void listsEntersAndUncollectsStores() {
        MyCollectActivity activity = Robolectric.setupActivity(MyCollectActivity.class);
        shows(activity, "2002", "2001");
        // dp_layout switches to the store tab, where only 3002 is collected.
        click(activity, R.id.dp_layout);
        shows(activity, "3002");
        View row = row(activity, 0);
        assertEquals("李记水果", text(row, R.id.dp_name_tv));
        assertEquals("共4件商品", text(row, R.id.numbers_tv));
        // The store row shows four image children.
        assertEquals(4, ((LinearLayout) row.findViewById(R.id.dp_image_ll)).getChildCount());
        click(row.findViewById(R.id.enter_store_tv));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreCommodityActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("3002", store.getStringExtra("store_id"));
        assertEquals("李记水果", store.getStringExtra("store_name"));
        // On the store tab, star_ll uncollects the store, and the server row goes too.
        click(row.findViewById(R.id.star_ll));
        waitForToast("取消收藏成功");
        waitFor(() -> shown(activity).isEmpty());
        assertEquals(0, server.findAll("collections", "store_id", "3002").size());
    }
}

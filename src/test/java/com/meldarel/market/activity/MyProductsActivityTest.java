/*
 * Checks MyProductsActivity's paged list of the logged-in member's goods against the server's
 * seeded products. Merchant 1002 gets a full first page of 15 and a second page of 3, while buyer
 * 1001 gets none. Each count is awaited because the pages load asynchronously.
 */
package com.meldarel.market.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.ServerTest;
import com.meldarel.market.bean.entity.Product;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

public class MyProductsActivityTest extends ServerTest {

    /**
     * Rows without the footer views, or -1 while no adapter is set, so a loaded empty list (0) can
     * be told apart from one that has not loaded yet.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void theMerchantSeesOwnGoodsAndTheNextPage() {
        login("1002");
        MyProductsActivity activity = Robolectric.buildActivity(MyProductsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.myproducts_list);
        // 15 rows is a full first page. The first row shows the title, both price labels and the
        // sold count as the adapter formats them.
        waitFor(() -> rows(list) == 15);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("本地小白菜", ((TextView) row.findViewById(R.id.product_name_tv)).getText().toString());
        assertEquals("¥3.50", ((TextView) row.findViewById(R.id.price_left_tv)).getText().toString());
        assertEquals("¥4.00", ((TextView) row.findViewById(R.id.price_right_tv)).getText().toString());
        assertEquals("35", ((TextView) row.findViewById(R.id.saled_numbers_tv)).getText().toString());

        // The end of the list asks for page 2, whose 3 goods are appended; nothing follows.
        list.setSelection(14);
        waitFor(() -> rows(list) == 18);
        // Page 2 is appended after page 1 rather than replacing it.
        assertEquals("本地小白菜", ((Product) list.getAdapter().getItem(0)).getTitle());
        for (int i = 15; i < 18; i++) {
            assertEquals("1002", ((Product) list.getAdapter().getItem(i)).getMember_id());
        }
        assertEquals("东北大米", ((Product) list.getAdapter().getItem(17)).getTitle());
        // Scrolling to the last of the 18 rows and letting 100 ms pass must leave 18 rows.
        list.setSelection(17);
        run(Duration.ofMillis(100));
        assertEquals(18, rows(list));
    }

    @Test
    public void aBuyerOwnsNoGoods() {
        login("1001");
        MyProductsActivity activity = Robolectric.buildActivity(MyProductsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.myproducts_list);
        // Passes only once an adapter is set with zero rows, not while it is still unset.
        waitFor(() -> rows(list) == 0);
    }
}

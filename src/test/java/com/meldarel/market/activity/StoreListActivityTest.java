/*
 * Checks that the store list opens empty, and that each tap on its toggle shows a popup whose
 * choices raise a toast naming the tapped choice and close it.
 */
package com.meldarel.market.activity;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.meldarel.market.R;
import com.meldarel.market.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreListActivityTest extends ServerTest {

    @Test
    public void opensWithAnEmptyListAndItsPopupToasts() {
        StoreListActivity activity = Robolectric.buildActivity(StoreListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.load_more_list_view);
        assertEquals(0, list.getCount());

        click(activity, R.id.product_or_shop);
        // The popup is read as the application shadow's most recent popup window, so it has to be
        // fetched again after each tap that shows one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        click(popup.getContentView().findViewById(R.id.shop_l));
        waitForToast("店铺");
        assertFalse(popup.isShowing());

        click(activity, R.id.product_or_shop);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView().findViewById(R.id.product_l));
        waitForToast("商品");
        assertFalse(popup.isShowing());
    }
}

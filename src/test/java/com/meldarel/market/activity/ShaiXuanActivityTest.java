/*
 * Tests the two-level category filter. open builds ShaiXuanActivity and waits for the first-level
 * list's adapter. tapFirstLevel taps a row there and returns the second-level list it fills, and
 * result checks that the screen finished with result code 2 and returns its category_id extra. The
 * id returned follows the last tap: a second-level row gives that row's id and its all choice
 * gives the first-level id; the first-level all choice, or closing with no tap, gives an empty
 * string.
 */
package com.meldarel.market.activity;

import android.widget.ListView;

import com.meldarel.market.R;
import com.meldarel.market.ServerTest;
import com.meldarel.market.bean.entity.Category;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShaiXuanActivityTest extends ServerTest {

    private static ShaiXuanActivity open() {
        ShaiXuanActivity activity = Robolectric.buildActivity(ShaiXuanActivity.class).setup().get();
        ListView first = activity.findViewById(R.id.category_list1);
        // The categories arrive from the server, so taps are only made once the adapter is set.
        waitFor(() -> first.getAdapter() != null);
        return activity;
    }

    /** Taps the first-level row, and gives the second-level list it fills. */
    private static ListView tapFirstLevel(ShaiXuanActivity activity, int position) {
        shadowOf((ListView) activity.findViewById(R.id.category_list1)).performItemClick(position);
        return activity.findViewById(R.id.category_list2);
    }

    private static String result(ShaiXuanActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("category_id");
    }

    @Test
    public void picksASecondLevelCategory() {
        ShaiXuanActivity activity = open();
        ListView first = activity.findViewById(R.id.category_list1);
        assertEquals(5, first.getAdapter().getCount());
        assertEquals("蔬菜", ((Category) first.getAdapter().getItem(0)).getCategory_name());
        ListView second = tapFirstLevel(activity, 0);
        // Tapping the first category fills three subcategories, and the second of them has id 102.
        assertEquals(3, second.getAdapter().getCount());
        assertEquals("根茎", ((Category) second.getAdapter().getItem(1)).getCategory_name());
        shadowOf(second).performItemClick(1);
        assertEquals("102", result(activity));
    }

    @Test
    public void aFailedCategoryListIsToldAndShowsNothing() {
        // Throwing in the route handler makes the category request fail. The screen reports this
        // with a toast and leaves the first list without an adapter.
        server.route("baseApi/getCategoryList", (s, r) -> { throw new IllegalStateException("down"); });
        ShaiXuanActivity activity = Robolectric.buildActivity(ShaiXuanActivity.class).setup().get();
        waitForToast("抱歉获取数据异常！请联系管理员~");
        assertNull(((ListView) activity.findViewById(R.id.category_list1)).getAdapter());
    }

    @Test
    public void theAllChoicesAndClosing() {
        // "全部" of the second level: the first level last tapped.
        ShaiXuanActivity activity = open();
        tapFirstLevel(activity, 0);
        // Of the two taps, only the later first-level row (id 20) counts for the second level's
        // all choice.
        tapFirstLevel(activity, 1);
        activity.findViewById(R.id.all_fenlei2_ll).performClick();
        assertEquals("20", result(activity));

        // "全部" of the first level drops the filter, even after a tap.
        activity = open();
        tapFirstLevel(activity, 1);
        // The first level's all choice returns an empty id even after a row was tapped.
        activity.findViewById(R.id.all_fenlei1_ll).performClick();
        assertEquals("", result(activity));

        // Closing keeps the first level tapped, or no filter when none was.
        activity = open();
        tapFirstLevel(activity, 2);
        activity.findViewById(R.id.close_icon).performClick();
        // Closing after tapping the third first-level row returns its id, 30.
        assertEquals("30", result(activity));
        activity = open();
        activity.findViewById(R.id.close_icon).performClick();
        assertEquals("", result(activity));
    }
}

/*
 * Robolectric tests of the store product screen, run against the ServerTest server. open starts
 * the screen with store name and id extras. answered waits until the product list holds an adapter
 * other than the one passed in, because each server answer shows up as a new adapter. Callers
 * therefore pass the previous adapter so they never read a stale list.
 */
package com.meldarel.market.activity;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.meldarel.market.activity.home.SearchActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class StoreCommodityActivityTest extends ServerTest {

    static StoreCommodityActivity open(String storeName, String storeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreCommodityActivity.class)
                .putExtra("store_name", storeName).putExtra("store_id", storeId);
        return Robolectric.buildActivity(StoreCommodityActivity.class, intent).setup().get();
    }

    static ListView answered(StoreCommodityActivity activity, ListAdapter old) {
        ListView list = activity.findViewById(R.id.product_list);
        // With old null, any adapter ends the wait; with the current adapter passed in, only a
        // replacement ends it.
        waitFor(() -> list.getAdapter() != null && list.getAdapter() != old);
        return list;
    }

    @Test
    public void pagesAddUpAndAFailedPageIsAskedForAgain() {
        StoreCommodityActivity activity = open("老王蔬菜", "3001");
        ListView list = answered(activity, null);
        assertEquals(15, titles(list).size());
        // A page the server fails (HTTP 500) is asked for again; pages add up.
        server.route("productApi/showAllProductList", (s, r) -> { throw new IllegalStateException("down"); });
        // The route now throws, so scrolling to the end asks for the next page and gets only the
        // error toast.
        scrollToEnd(list);
        waitForToast("抱歉获取数据异常！请联系管理员~");
        server.reset();
        // After reset, the same scroll fetches the page that failed; a total of 18 means its 3
        // rows were appended to the first 15.
        scrollToEnd(list);
        waitFor(() -> titles(list).size() == 18);
    }

    @Test
    public void eachStoreScreenInflatesItsRowsWithItself() {
        StoreCommodityActivity first = open("老王蔬菜", "3001");
        ListView list = answered(first, null);
        answered(open("李记水果", "3002"), null);
        // The row is read after the second store has loaded, yet a row built by the first list
        // must still be inflated with the first activity.
        assertSame(first, list.getAdapter().getView(0, null, list).getContext());
    }

    @Test
    public void browsesAStoreBySearchAndCategory() {
        StoreCommodityActivity activity = open("老王蔬菜", "3001");
        ListView list = answered(activity, null);
        assertEquals("老王蔬菜", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(15, titles(list).size());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("已有16买家评论", ((TextView) row.findViewById(R.id.comment_number)).getText().toString());

        // The keyboard's search: only this store's mushrooms.
        EditText bar = activity.findViewById(R.id.search_bar);
        bar.requestFocus();
        shadowOf(activity).setCurrentFocus(bar); // Robolectric's activity reports only what it is told
        bar.setText("菇");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        list = answered(activity, list.getAdapter());
        assertEquals("[香菇, 金针菇, 平菇, 杏鲍菇]", titles(list).toString());

        // A category from the filter, with the word last searched; the clear icon only empties the box.
        click(activity, R.id.clear_icon);
        assertEquals("", bar.getText().toString());
        click(activity, R.id.screen_tv);
        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShaiXuanActivity.class.getName(), filter.getComponent().getClassName());
        // The filter answers with request code 2 and category 30; the keyword searched before
        // still applies, so nothing matches.
        shadowOf(activity).receiveResult(filter, 2, new Intent().putExtra("category_id", "30"));
        list = answered(activity, list.getAdapter());
        assertEquals("[]", titles(list).toString());
        // The box was emptied, so this search keeps category 30 without a keyword and finds two
        // products.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        list = answered(activity, list.getAdapter());
        assertEquals("[土鸡蛋, 鸭蛋]", titles(list).toString());

        shadowOf(list).performItemClick(1);
        // Tapping the second row opens the product with id 2017.
        assertEquals("2017", shadowOf(activity).getNextStartedActivity().getStringExtra("product_id"));
    }
}

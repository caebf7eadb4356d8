/*
 * Robolectric tests that drive SearchActivity against the MarketServer held by ServerTest. open()
 * starts the screen with the extras the javadoc names. answered() finds whichever results list the
 * current fragment shows and waits for a fresh adapter, and items() and titles() read that
 * adapter's rows by type. Each test follows a chain of user actions (a search, a tap, a scroll or
 * an activity result) and waits on a new adapter before its next assertion, because lists are
 * rebuilt only once the server's answer arrives.
 */
package com.meldarel.market.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meldarel.market.R;
import com.meldarel.market.ServerTest;
import com.meldarel.market.activity.StoreCommodityActivity;
import com.meldarel.market.bean.entity.Product;
import com.meldarel.market.bean.entity.Store;
import com.meldarel.market.utils.SPFUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import marketserver.MarketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends ServerTest {

    /** The search as HomeFragment opens it: stores (1) or a category's products (2). */
    static SearchActivity open(int nowPoint, String categoryId) {
        // setup() runs the activity through create, start and resume, so its first request is
        // already sent when open() returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("now_point", nowPoint).putExtra("category_id", categoryId);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** The results list of the fragment now shown, once an answer newer than old has filled it. */
    static AbsListView answered(Activity activity, ListAdapter old) {
        run(Duration.ZERO);
        AbsListView grid = activity.findViewById(R.id.gridview);
        // Product results use R.id.gridview and other results R.id.mlistview. The grid is tried
        // first, so a screen holding both is read through its grid.
        AbsListView results = grid != null ? grid : activity.findViewById(R.id.mlistview);
        // The check is by identity. A caller passes the adapter it saw before its action, so a
        // list still holding that earlier answer does not count. Passing null accepts the first
        // adapter that is set.
        waitFor(() -> results.getAdapter() != null && results.getAdapter() != old);
        return results;
    }

    /**
     * Only items of the given class are kept, in adapter order, and anything else in the adapter
     * is skipped.
     */
    static List<Object> items(AbsListView list, Class<?> type) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (type.isInstance(list.getAdapter().getItem(i))) out.add(list.getAdapter().getItem(i));
        }
        return out;
    }

    static void search(SearchActivity activity, String keyword) {
        // The keyword is submitted through the box's editor action with IME_ACTION_SEND, as the
        // keyboard's send key would do it, after the box is focused and filled.
        EditText box = activity.findViewById(R.id.keyWord_et);
        box.requestFocus();
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    public static List<String> titles(AbsListView grid) {
        List<String> out = new ArrayList<>();
        for (Object p : items(grid, Product.class)) out.add(((Product) p).getTitle());
        return out;
    }

    @Test
    public void searchesStoresAndEntersOne() {
        // Store mode with no category. The seed data holds two stores, and the keyword search
        // below narrows them to one.
        SearchActivity activity = open(1, "");
        AbsListView list = answered(activity, null);
        assertEquals(2, items(list, Store.class).size());
        search(activity, "李记");
        list = answered(activity, null);
        assertEquals(1, items(list, Store.class).size());
        // A null convertView makes the adapter inflate and bind a new row, so its texts can be
        // read without the list laying out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("李记水果", ((TextView) row.findViewById(R.id.dp_name_tv)).getText().toString());
        assertEquals("共4件商品", ((TextView) row.findViewById(R.id.numbers_tv)).getText().toString());
        row.findViewById(R.id.enter_store_tv).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreCommodityActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("3002", store.getStringExtra("store_id"));
        assertEquals("李记水果", store.getStringExtra("store_name"));
    }

    @Test
    public void collectsAndUncollectsAStore() {
        // Logged out: only a toast.
        SearchActivity activity = open(1, "");
        AbsListView list = answered(activity, null);
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.star_ll));
        waitForToast("请先登录~");
        // A tap while logged out must write no collection row on the server.
        assertEquals(0, server.table("collections").size());

        login("1001");
        // A fresh screen is opened after login rather than reusing the logged-out one.
        activity = open(1, "");
        list = answered(activity, null);
        // The first tap collects the first store, so its label turns to the uncollect text. The
        // second tap undoes this. Each round waits for a new adapter, because the label changes
        // only when the list is rebuilt.
        for (String expected : new String[]{"取消收藏", "收藏"}) {
            ListAdapter old = list.getAdapter();
            click(list.getAdapter().getView(0, null, list).findViewById(R.id.star_ll));
            list = answered(activity, old);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals(expected, ((TextView) row.findViewById(R.id.sc_tv)).getText().toString());
        }
        // After a collect and an uncollect, the table is back to empty.
        assertEquals(0, server.table("collections").size());
    }

    @Test
    public void browsesACategoryByKeywordAndSort() {
        // Category 10 in product mode fills the grid with its first page of 15 products.
        SearchActivity activity = open(2, "10");
        AbsListView grid = answered(activity, null);
        assertEquals(15, titles(grid).size());
        assertEquals("本地小白菜", titles(grid).get(0));

        // 筛选 hands a category back.
        click(activity, R.id.shaixuan_layout);
        Intent filter = shadowOf(activity).getNextStartedActivity();
        // The result uses request code 2 and carries category_id 20. The grid must then reload
        // with that category's four products.
        shadowOf(activity).receiveResult(filter, 2, new Intent().putExtra("category_id", "20"));
        grid = answered(activity, grid.getAdapter());
        assertEquals("[红富士苹果, 香蕉, 车厘子, 泰国榴莲]", titles(grid).toString());

        // 价格: ascending first, then descending; 销量 starts ascending again.
        search(activity, "菜");
        grid = answered(activity, grid.getAdapter());
        assertEquals("[本地小白菜, 菠菜, 生菜, 空心菜]", titles(grid).toString());
        // Each pair is the sort button to tap and the title order expected after that tap. The
        // second price tap reverses the first, and the sales tap sorts again from ascending.
        String[][] taps = {{"jiage", "[本地小白菜, 生菜, 空心菜, 菠菜]"}, {"jiage", "[菠菜, 空心菜, 生菜, 本地小白菜]"},
                {"xiaoliang", "[空心菜, 菠菜, 生菜, 本地小白菜]"}};
        for (String[] tap : taps) {
            ListAdapter old = grid.getAdapter();
            click(activity, tap[0].equals("jiage") ? R.id.jiage_layout : R.id.xiaoliang_layout);
            grid = answered(activity, old);
            assertEquals(tap[1], titles(grid).toString());
        }

        // A product opens its page.
        shadowOf((android.widget.GridView) grid).performItemClick(0);
        assertEquals("2005", shadowOf(activity).getNextStartedActivity().getStringExtra("product_id"));
    }

    @Test
    public void pagesProductsAndStartsASortAtItsFirstPage() {
        // An empty category id lists every product, and the first page holds 15 of them.
        SearchActivity activity = open(2, "");
        AbsListView grid = answered(activity, null);
        assertEquals(15, titles(grid).size());
        // A page the server fails (HTTP 500) is asked for again; pages add up.
        server.route("productApi/showProductList", (s, r) -> { throw new IllegalStateException("down"); });
        scrollToEnd(grid);
        waitForToast("抱歉获取数据异常！请联系管理员~");
        // With the routes restored, the same scroll asks for page 2 again. This shows that the
        // failed page was not counted as loaded.
        server.reset();
        scrollToEnd(grid);
        // 22 is the 15 items of page 1 plus the 7 left on page 2, so the pages are appended rather
        // than replaced.
        waitFor(() -> titles(grid).size() == 22);

        ListAdapter paged = grid.getAdapter();
        click(activity, R.id.jiage_layout);
        AbsListView sorted = answered(activity, paged);
        // A sort starts again from page 1, so the grid drops back from 22 items to 15.
        assertEquals(15, titles(sorted).size());
        assertEquals("白萝卜", titles(sorted).get(0));
    }

    @Test
    public void pagesStores() {
        for (int i = 0; i < 15; i++) {
            // Each copy gets its own store_id, from 390 to 3914. That gives 17 stores: one page of
            // 15, plus 2 more once the list is scrolled to its end.
            JsonObject store = MarketServer.copy(server.table("stores").get(0).getAsJsonObject());
            store.addProperty("store_id", "39" + i);
            server.table("stores").add(store);
        }
        SearchActivity activity = open(1, "");
        AbsListView list = answered(activity, null);
        assertEquals(15, items(list, Store.class).size());
        scrollToEnd(list);
        waitFor(() -> items(list, Store.class).size() == 17);
    }

    @Test
    public void keepsAndClearsTheHistory() {
        SearchActivity activity = open(1, "");
        answered(activity, null);
        EditText box = activity.findViewById(R.id.keyWord_et);
        box.requestFocus();
        run(Duration.ZERO);
        // Focusing the box with nothing saved shows the empty-history hint.
        assertEquals("暂时没有搜索记录", ((TextView) activity.findViewById(R.id.ls_hint_tv)).getText().toString());
        // The history is stored newest first as comma-terminated words. A blank keyword is not
        // kept, and a repeated word moves to the front. Trace: 青苹果, then 苹果,青苹果, the blank is
        // skipped, then 香蕉,苹果,青苹果, and the second 苹果 gives 苹果,香蕉,青苹果.
        for (String word : new String[]{"青苹果", "苹果", " ", "香蕉", "苹果"}) search(activity, word);
        assertEquals("苹果,香蕉,青苹果,", SPFUtil.getString(activity, "search_history"));

        // Dropping the focus and taking it again makes the history list show the saved words.
        box.clearFocus();
        box.requestFocus();
        run(Duration.ZERO);
        ListView history = activity.findViewById(R.id.mlistview);
        assertEquals("历史搜索", ((TextView) activity.findViewById(R.id.ls_hint_tv)).getText().toString());
        // Position 1 holds 香蕉, and clicking it copies the word into the box.
        shadowOf(history).performItemClick(1);
        assertEquals("香蕉", box.getText().toString());
        // With three words saved, position 3 is the row after them, which carries the clear
        // button.
        click(history.getAdapter().getView(3, null, history).findViewById(R.id.search_clear_bt));
        waitForToast("清除成功");
        assertEquals("", SPFUtil.getString(activity, "search_history"));
        // Clearing also empties the preference and hides the history list.
        assertEquals(View.GONE, history.getVisibility());
    }

    @Test
    public void eachHistoryListInflatesItsRowsWithItsOwnScreen() {
        // One word is saved before either screen opens, so both history lists have a row to
        // inflate.
        SPFUtil.getEditor(RuntimeEnvironment.getApplication()).putString("search_history", "苹果,").commit();
        SearchActivity first = open(1, ""), second = open(1, "");
        first.findViewById(R.id.keyWord_et).requestFocus();
        second.findViewById(R.id.keyWord_et).requestFocus();
        run(Duration.ZERO);
        ListView history = first.findViewById(R.id.mlistview);
        // The second screen focuses after the first, yet the first screen's row must be inflated
        // with the first screen as its context.
        assertSame(first, history.getAdapter().getView(0, null, history).getContext());
    }
}

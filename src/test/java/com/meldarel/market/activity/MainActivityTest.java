/*
 * Drives MainActivity and its tabs against the test server. main builds the activity with an
 * optional now_point extra, tab returns the fragment in the container, and products collects the
 * Product items from the home grid's adapter, skipping the header's cells. The tests cover
 * switching tabs and the double back press, the launcher path and the newer-version dialog, push
 * registration after login, taps on the home page, paging in the grid, and picking a market that
 * is stored and shown on the next start. newestVersion edits the server's first app_versions row
 * to steer the update check.
 */
package com.meldarel.market.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.market.Fragment.HomeFragment;
import com.meldarel.market.Fragment.MyFragment;
import com.meldarel.market.Fragment.ShopCartFragment;
import com.meldarel.market.R;
import com.meldarel.market.ServerTest;
import com.meldarel.market.activity.home.ProductDetailActivity;
import com.meldarel.market.activity.home.SearchActivity;
import com.meldarel.market.bean.entity.Category;
import com.meldarel.market.bean.entity.Product;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.views.loadmore.LoadMoreDefaultFooterView;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends ServerTest {

    /** MainActivity as its callers start it; null leaves now_point out (home, no update check). */
    public static ActivityController<MainActivity> main(Integer nowPoint) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (nowPoint != null) intent.putExtra("now_point", nowPoint);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static Fragment tab(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    static GridView grid(MainActivity activity) {
        return tab(activity).getView().findViewById(R.id.gridview);
    }

    /** The products the home grid shows (the cells after its header that hold one). */
    static List<Product> products(MainActivity activity) {
        List<Product> out = new ArrayList<>();
        ListAdapter adapter = grid(activity).getAdapter();
        // The adapter may still be null while waitFor polls, so an empty list is returned rather
        // than failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Header cells hold items other than Product, so the instanceof check leaves them out.
            if (adapter.getItem(i) instanceof Product) out.add((Product) adapter.getItem(i));
        }
        return out;
    }

    static void newestVersion(int versionCode) {
        // Only the first row of app_versions is edited, and the version checks are steered through
        // that row.
        server.table("app_versions").get(0).getAsJsonObject().addProperty("versionCode", versionCode);
    }

    @Test
    public void switchesTabsAndLeavesOnASecondBack() {
        MainActivity activity = main(null).get();
        assertTrue(tab(activity) instanceof HomeFragment);
        assertTrue(activity.findViewById(R.id.txt_home).isSelected());
        // The first page holds 15 products; the paging test later reaches 22 in total.
        waitFor(() -> products(activity).size() == 15);
        Object banner = activity.getFragmentManager().findFragmentById(R.id.banner);

        click(activity, R.id.txt_shopcart);
        assertTrue(tab(activity) instanceof ShopCartFragment);
        assertTrue(activity.findViewById(R.id.txt_shopcart).isSelected());
        assertFalse(activity.findViewById(R.id.txt_home).isSelected());
        // Home again: its header, with the banner's <fragment>, is inflated a second time.
        click(activity, R.id.txt_home);
        assertTrue(tab(activity) instanceof HomeFragment);
        // Coming back to home inflates the header again, so the banner fragment must be a new
        // instance, not the one found before.
        assertNotSame(banner, activity.getFragmentManager().findFragmentById(R.id.banner));
        waitFor(() -> products(activity).size() == 15);
        click(activity, R.id.txt_my);
        assertTrue(tab(activity) instanceof MyFragment);
        assertTrue(activity.findViewById(R.id.txt_my).isSelected());

        activity.onBackPressed();
        // The first back only warns with a toast; only a second back finishes the activity.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLauncherOpensHomeAndOffersANewerVersion() {
        newestVersion(2);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The launcher passes now_point 0; the default of 1 makes a missing extra fail this check.
        assertEquals(0, next.getIntExtra("now_point", 1));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(tab(activity) instanceof HomeFragment);
        // The version check answers later, so the test waits for the dialog before reading its
        // message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("首个版本", shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // Accepting the dialog opens the server's download page with ACTION_VIEW.
        assertEquals(server.baseUrl() + "/market_download.html", download.getDataString());
    }

    @Test
    public void onlyTab0ChecksAndOnlyANewerVersionIsOffered() {
        newestVersion(2);
        // Neither null nor 1 may run the check, so nothing is logged under UpdateHelper.
        main(null);
        main(1);
        assertTrue(ShadowLog.getLogsForTag("UpdateHelper").isEmpty());

        newestVersion(1); // the app's own versionCode
        main(0);
        // Tab 0 runs the check and logs two lines; the second reports newest 1 against the app's
        // own 1, so no dialog is offered.
        waitFor(() -> ShadowLog.getLogsForTag("UpdateHelper").size() == 2);
        assertEquals("最新版本 1，本机 1", ShadowLog.getLogsForTag("UpdateHelper").get(1).msg);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void registersForPushOnceLoggedIn() throws Exception {
        SharedPreferences push = RuntimeEnvironment.getApplication().getSharedPreferences("umeng_push_standin", 0);

        ActivityController<MainActivity> controller = main(null);
        // Before any login push stays off.
        assertFalse(push.getBoolean("enabled", false));
        // Back from LoginActivity: the next resume registers and binds the member id.
        login("1001");
        // Pausing and resuming stands for coming back from LoginActivity; the resume registers
        // push and binds the alias member_id:1001.
        controller.pause().resume();
        waitFor(() -> push.getStringSet("aliases", Collections.<String>emptySet()).contains("member_id:1001"));
        assertTrue(PushAgent.getInstance(controller.get()).isRegistered());
        // Another member on this device, where push is on and registered already: bound too.
        login("1002");
        controller.pause().resume();
        // A second member on the same device, with push already registered, must also get its own
        // alias bound.
        waitFor(() -> push.getStringSet("aliases", Collections.<String>emptySet()).contains("member_id:1002"));
    }

    @Test
    public void showsTheHomePageAndOpensWhatIsTapped() {
        MainActivity activity = main(null).get();
        waitFor(() -> products(activity).size() == 15);
        HomeFragment home = (HomeFragment) tab(activity);
        View root = home.getView();
        // The banner: three pictures, with the last and first copied to the ends for endless scrolling.
        View banner = activity.getFragmentManager().findFragmentById(R.id.banner).getView();
        // Five pages in the banner's pager: three pictures plus one copy at each end.
        assertEquals(5, ((ViewPager) ((ViewGroup) banner).getChildAt(0)).getAdapter().getCount());
        GridView categories = ((View) banner.getParent()).findViewById(R.id.home_gridview);
        assertEquals(5, categories.getAdapter().getCount());
        assertEquals("水果", ((Category) categories.getAdapter().getItem(1)).getCategory_name());
        Product first = products(activity).get(0);
        assertEquals("本地小白菜", first.getTitle());
        assertEquals("老王蔬菜", first.getStore_name());

        ShadowActivity shadow = shadowOf(activity);
        // Tapping category 1, 水果, opens search with now_point 2 and its category_id "20".
        categories.performItemClick(null, 1, 1);
        Intent search = shadow.getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(2, search.getIntExtra("now_point", 0));
        assertEquals("20", search.getStringExtra("category_id"));
        click(root.findViewById(R.id.search_icon));
        search = shadow.getNextStartedActivity();
        // The search icon opens search with now_point 1 and an empty category_id.
        assertEquals(1, search.getIntExtra("now_point", 0));
        assertEquals("", search.getStringExtra("category_id"));
        // The grid's first cells are its header's row: the third cell (two columns) is the first product.
        GridView grid = grid(activity);
        // Position 0 is a header cell, so tapping it starts nothing.
        grid.performItemClick(null, 0, 0);
        assertNull(shadow.getNextStartedActivity());
        // The header fills positions 0 and 1 across the two columns, so position 2 is product 0
        // and position 3 is product 1, whose id the detail screen receives.
        grid.performItemClick(null, 3, 0);
        Intent detail = shadow.getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(products(activity).get(1).getProduct_id(), detail.getStringExtra("product_id"));
    }

    /** The load-more footer's text, once the grid shows it. */
    static String footer(View view) {
        // Searches depth first and returns the first footer's text, or null when the subtree has
        // none; the cast relies on the footer view being a TextView.
        if (view instanceof LoadMoreDefaultFooterView) return ((TextView) view).getText().toString();
        // The instanceof check in the loop condition stops the descent at views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = footer(((ViewGroup) view).getChildAt(i));
            if (text != null) return text;
        }
        return null;
    }

    static void scrollToEnd(MainActivity activity) {
        // Hands the home grid to the shared scrollToEnd helper.
        scrollToEnd(grid(activity));
    }

    @Test
    public void loadsMorePagesUntilTheTotal() {
        MainActivity activity = main(null).get();
        waitFor(() -> products(activity).size() == 15);
        // A page the server fails (HTTP 500) ends the footer's loading and is asked for again.
        server.route("mainPageDataApi/searchMainPageData", (s, r) -> { throw new IllegalStateException("down"); });
        scrollToEnd(activity);
        // A failed page leaves the footer with empty text, ending its loading state without adding
        // products.
        waitFor(() -> "".equals(footer(grid(activity))));
        server.reset();
        scrollToEnd(activity);
        // After server.reset the same scroll loads the page that failed: 15 + 7 = 22 products.
        waitFor(() -> products(activity).size() == 22);
        scrollToEnd(activity);
        // With the total reached, the next scroll shows 没有更多了, and one more adds nothing; the last
        // product's id is 2022.
        waitFor(() -> "没有更多了".equals(footer(grid(activity))));
        scrollToEnd(activity);
        assertEquals(22, products(activity).size());
        assertEquals("2022", products(activity).get(21).getProduct_id());
    }

    @Test
    public void choosesTheMarketFromTheHomeTab() {
        MainActivity activity = main(null).get();
        waitFor(() -> products(activity).size() == 15);
        click(tab(activity).getView().findViewById(R.id.quyu_tv));
        Intent toPlace = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChoosePlaceActivity.class.getName(), toPlace.getComponent().getClassName());

        ChoosePlaceActivity place = Robolectric.buildActivity(ChoosePlaceActivity.class, toPlace).setup().get();
        ListView areas = place.findViewById(R.id.country_lvcountry);
        waitFor(() -> areas.getAdapter() != null);
        // Position 6 is 罗湖区, as in ChoosePlaceActivityTest.
        shadowOf(areas).performItemClick(6); // 罗湖区
        Intent toMarkets = shadowOf(place).getNextStartedActivityForResult().intent;
        MarketChooseActivity market = Robolectric.buildActivity(MarketChooseActivity.class, toMarkets).setup().get();
        GridView markets = market.findViewById(R.id.gridview);
        waitFor(() -> markets.getAdapter() != null);
        shadowOf(markets).performItemClick(1); // 翠竹市场
        // Results travel back in order: market to place screen, then place screen to MainActivity,
        // each with the code and intent the inner screen finished with.
        shadowOf(place).receiveResult(toMarkets, shadowOf(market).getResultCode(), shadowOf(market).getResultIntent());
        shadowOf(activity).receiveResult(toPlace, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());

        assertEquals("翠竹市场", ((TextView) tab(activity).getView().findViewById(R.id.quyu_tv)).getText().toString());
        // The choice is saved to preferences as market id "12" and its name.
        assertEquals("12", SPFUtil.getString(activity, "market_id"));
        assertEquals("翠竹市场", SPFUtil.getString(activity, "market_name"));
        // The home grid reloads for that market: four products, all from store 李记水果.
        waitFor(() -> products(activity).size() == 4);
        for (Product p : products(activity)) assertEquals("李记水果", p.getStore_name());
        // Shown again on the next start.
        MainActivity again = main(null).get();
        assertEquals("翠竹市场", ((TextView) tab(again).getView().findViewById(R.id.quyu_tv)).getText().toString());
    }
}

/*
 * Walks the two-step place choice: ChoosePlaceActivity lists areas from the server, a tapped area
 * starts MarketChooseActivity for a result with its area_id, and the chosen market comes back with
 * result code 2, which the place screen forwards with its area added. areasOf waits for the list's
 * adapter because it is set only after the area request answers. Other tests cover a failing area
 * request, MarketChooseActivity opened with no extras, and the side bar's letter index driven by
 * touch events.
 */
package com.meldarel.market.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.ServerTest;
import com.meldarel.market.bean.entity.Area;
import com.meldarel.market.views.SideBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChoosePlaceActivityTest extends ServerTest {

    private static ListView areasOf(ChoosePlaceActivity activity) {
        ListView list = activity.findViewById(R.id.country_lvcountry);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void choosesAnAreaThenAMarketAndHandsTheChoiceBack() {
        ChoosePlaceActivity place = Robolectric.buildActivity(ChoosePlaceActivity.class).setup().get();
        ListView areas = areasOf(place);
        // Ten areas are expected from the server's list.
        assertEquals(10, areas.getAdapter().getCount());
        // Sorted by pinyin: 宝安 bao'an first, the three L areas as longgang, longhua, luohu.
        assertEquals("宝安区", ((Area) areas.getAdapter().getItem(0)).getArea_name());
        assertEquals("罗湖区", ((Area) areas.getAdapter().getItem(6)).getArea_name());
        // Item 6 was just checked to be 罗湖区, so this click chooses it.
        shadowOf(areas).performItemClick(6);

        ShadowActivity placeShadow = shadowOf(place);
        Intent toMarkets = placeShadow.getNextStartedActivityForResult().intent;
        assertEquals(MarketChooseActivity.class.getName(), toMarkets.getComponent().getClassName());
        // 罗湖区 is passed on as area_id "1".
        assertEquals("1", toMarkets.getStringExtra("area_id"));
        MarketChooseActivity market = Robolectric.buildActivity(MarketChooseActivity.class, toMarkets).setup().get();
        assertEquals("罗湖区", ((TextView) market.findViewById(R.id.place_name_tv)).getText().toString());
        GridView grid = market.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);
        assertTrue(market.isFinishing());
        ShadowActivity marketShadow = shadowOf(market);
        // The market screen answers with result code 2, not RESULT_OK, and the place screen
        // forwards that same code.
        assertEquals(2, marketShadow.getResultCode());
        Intent chosen = marketShadow.getResultIntent();
        assertEquals("11", chosen.getStringExtra("market_id"));
        assertEquals("东门菜市场", chosen.getStringExtra("market_name"));

        // Hands the market's result back as if the market screen had returned; the place screen
        // then finishes with the market extras plus its own area_id and area_name.
        placeShadow.receiveResult(toMarkets, 2, chosen);
        assertTrue(place.isFinishing());
        assertEquals(2, placeShadow.getResultCode());
        Intent forwarded = placeShadow.getResultIntent();
        assertEquals("11", forwarded.getStringExtra("market_id"));
        assertEquals("东门菜市场", forwarded.getStringExtra("market_name"));
        assertEquals("1", forwarded.getStringExtra("area_id"));
        assertEquals("罗湖区", forwarded.getStringExtra("area_name"));
    }

    @Test
    public void aFailedAreaListShowsTheErrorLayoutAndMarketsOpenWithoutExtras() {
        // A route that throws makes the area request fail, which must show the error layout and
        // hide the success layout.
        server.route("areaApi/searchAreaList", (s, r) -> { throw new IllegalStateException("down"); });
        ChoosePlaceActivity place = Robolectric.buildActivity(ChoosePlaceActivity.class).setup().get();
        waitForToast("抱歉获取数据异常！请联系管理员~");
        assertEquals(View.VISIBLE, place.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.GONE, place.findViewById(R.id.succeed_layout).getVisibility());

        MarketChooseActivity market = Robolectric.buildActivity(MarketChooseActivity.class).setup().get();
        // Without extras the market screen shows an empty place name and still sets an adapter,
        // with no markets in it.
        assertEquals("", ((TextView) market.findViewById(R.id.place_name_tv)).getText().toString());
        GridView grid = market.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void theSideBarJumpsToALetterAndIgnoresALetterWithoutArea() {
        ChoosePlaceActivity place = Robolectric.buildActivity(ChoosePlaceActivity.class).setup().get();
        ListView areas = areasOf(place);
        SideBar bar = place.findViewById(R.id.sidrbar);
        TextView overlay = place.findViewById(R.id.dialog);

        touch(bar, "F", MotionEvent.ACTION_DOWN);
        assertEquals("F", overlay.getText().toString());
        // Touching F scrolls the list so 福田区 at position 2 is first visible, and the overlay shows
        // the letter.
        assertEquals(2, areas.getFirstVisiblePosition()); // 福田区
        touch(bar, "C", MotionEvent.ACTION_MOVE); // no area starts with C
        // Moving onto C, a letter with no area, leaves the list where it was.
        assertEquals(2, areas.getFirstVisiblePosition());
        touch(bar, "C", MotionEvent.ACTION_UP);
        // Lifting the finger hides the overlay again.
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }

    private static void touch(SideBar bar, String letter, int action) {
        int index = Arrays.asList(SideBar.LETTERS).indexOf(letter);
        // Aims at the middle of the letter's slot: for example index 2 of 20 letters on a 400 px
        // bar gives (2 + 0.5) × 400 / 20 = 50. The 0.5f makes the sum a float, so the division is
        // not truncated.
        float y = (index + 0.5f) * bar.getHeight() / SideBar.LETTERS.length;
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and x is the bar's horizontal centre;
        // only y selects the letter.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, bar.getWidth() / 2f, y, 0));
        waitFor(() -> true);
    }
}

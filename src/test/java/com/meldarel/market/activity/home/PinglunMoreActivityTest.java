/*
 * Opens the comment list for product 2001 and checks that its 16 comments come newest first. The
 * first page holds 15, and the last comment arrives on a second page fetched by scrolling.
 */
package com.meldarel.market.activity.home;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.meldarel.market.R;
import com.meldarel.market.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

public class PinglunMoreActivityTest extends ServerTest {

    @Test
    public void readsAllCommentsNewestFirstPageByPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinglunMoreActivity.class)
                .putExtra("product_id", "2001");
        PinglunMoreActivity activity = Robolectric.buildActivity(PinglunMoreActivity.class, intent).setup().get();
        run(Duration.ofMillis(200)); // the automatic first refresh
        ListView list = activity.findViewById(R.id.mlistview);
        // Footer views are subtracted because the list adapter's count includes them, and the wait
        // is on the row count rather than on the adapter alone.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 15);

        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("138****0001", text(newest, R.id.pl_name_tv));
        assertEquals("2017-03-16 13:00:00", text(newest, R.id.pl_time_tv));
        assertEquals("第16次买，包装干净", text(newest, R.id.pl_item_content_tv));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.hs_layout).getVisibility());
        assertEquals(2, ((LinearLayout) newest.findViewById(R.id.pl_item_iv_layout)).getChildCount());
        // Only the newest comment has pictures; the second row hides the picture strip.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.hs_layout).getVisibility());

        // Page 2 is appended to the first.
        list.setSelection(14);
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 16);
        assertEquals("第1次买，很新鲜", text(list.getAdapter().getView(15, null, list), R.id.pl_item_content_tv));
    }
}

/*
 * Checks MyInvitationActivity's list of the members invited by whoever is logged in, using the
 * server's seeded members: 1002 has invited 1001, and 1001 has invited nobody.
 */
package com.meldarel.market.activity;

import android.view.View;
import android.widget.ListView;

import com.meldarel.market.R;
import com.meldarel.market.ServerTest;
import com.meldarel.market.bean.entity.Member;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MyInvitationActivityTest extends ServerTest {

    @Test
    public void listsTheMembersIInvited() {
        login("1002");
        MyInvitationActivity activity = Robolectric.setupActivity(MyInvitationActivity.class);
        run(Duration.ofSeconds(2)); // the delayed auto-refresh
        ListView list = activity.findViewById(R.id.list);
        // The adapter is set only once the answer arrives, so its presence marks the load as done.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // The row shows the invited member's nickname and telephone.
        assertEquals("1001", ((Member) list.getAdapter().getItem(0)).getMember_id());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小明", text(row, R.id.name_tv));
        assertEquals("13800000001", text(row, R.id.telephone_tv));
    }

    @Test
    public void noInvitedMembersShowsNoList() {
        login("1001");
        MyInvitationActivity activity = Robolectric.setupActivity(MyInvitationActivity.class);
        run(Duration.ofSeconds(2)); // the delayed auto-refresh
        waitForToast("暂无VIP");
        // With nobody invited, the adapter is never set at all, rather than set to an empty list.
        assertNull(((ListView) activity.findViewById(R.id.list)).getAdapter());
    }
}

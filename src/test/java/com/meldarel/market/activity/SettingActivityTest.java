/*
 * Tests the settings screen's confirmation dialogs with a logged-in profile. The open helper taps
 * a row, checks the title and message of the dialog that appears, and returns it so a test can
 * press confirm or cancel. Confirming logout clears the login preferences, disables the push agent
 * and starts the login screen with CLEAR_TOP. The cache and rate rows and a cancelled logout leave
 * the session as it was.
 */
package com.meldarel.market.activity;

import android.app.Dialog;
import android.content.Intent;

import com.meldarel.market.R;
import com.meldarel.market.ServerTest;
import com.meldarel.market.utils.SPFUtil;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.meldarel.market.activity.MyInfoActivityTest.loginWithProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends ServerTest {

    @Test
    public void logsOutAfterConfirming() {
        loginWithProfile();
        PushAgent push = PushAgent.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // Push is switched on first so that the logout can be seen turning it off.
        push.enable();
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        Dialog dialog = open(activity, R.id.logout_btn, "退出", "您确定退出重新登录?");
        click(dialog.findViewById(R.id.confirm_btn));
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals("", SPFUtil.getString(activity, "member_id"));
        assertFalse(SPFUtil.getBoolean(activity, "login_state"));
        // Logout writes first_use as false rather than removing it, so the key must still be
        // present.
        assertTrue(SPFUtil.getSharedPreferences(activity).contains("first_use"));
        assertFalse(SPFUtil.getBoolean(activity, "first_use"));
        assertFalse(push.isEnabled());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void theCacheAndRateRowsAndACancelledLogoutChangeNothing() {
        loginWithProfile();
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // The cache dialog is opened twice, confirmed then cancelled; neither changes the
        // member_id checked at the end.
        click(open(activity, R.id.clear_cache, "提示", "您确定清除缓存?").findViewById(R.id.confirm_btn));
        click(open(activity, R.id.clear_cache, "提示", "您确定清除缓存?").findViewById(R.id.cancel_btn));
        click(open(activity, R.id.logout_btn, "退出", "您确定退出重新登录?").findViewById(R.id.cancel_btn));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The rate row shows no dialog and starts no activity that the shadow records.
        click(activity, R.id.rate);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals("1001", SPFUtil.getString(activity, "member_id"));
    }

    /** Taps a row and checks the dialog it shows. */
    private static Dialog open(SettingActivity activity, int row, String title, String message) {
        click(activity, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Title and message are read from the dialog's own decor view, not from the activity's
        // views.
        assertEquals(title, text(dialog.getWindow().getDecorView(), R.id.title_tv));
        assertEquals(message, text(dialog.getWindow().getDecorView(), R.id.content_tv));
        return dialog;
    }
}

/*
 * Logs in through LoginActivity with member 1001's phone number and checks what is kept in shared
 * preferences: login_state, member_id and invite_code after success, and login_state still false
 * after a wrong password that leaves the screen open.
 */
package com.meldarel.market.activity;

import com.meldarel.market.R;
import com.meldarel.market.ServerTest;
import com.meldarel.market.utils.SPFUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends ServerTest {

    @Test
    public void logsInAndKeepsTheMember() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.telephone_et, "13800000001");
        type(activity, R.id.password_et, "123456");
        click(activity, R.id.login_btn);
        // Finishing the screen is the sign of a successful login; the preferences are checked only
        // after it.
        waitFor(activity::isFinishing);
        assertTrue(SPFUtil.getBoolean(activity, "login_state"));
        assertEquals("1001", SPFUtil.getString(activity, "member_id"));
        assertEquals("K7Q2M9XA", SPFUtil.getString(activity, "invite_code"));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.telephone_et, "13800000001");
        type(activity, R.id.password_et, "654321");
        click(activity, R.id.login_btn);
        waitForToast("账号或密码错误");
        assertFalse(activity.isFinishing());
        assertFalse(SPFUtil.getBoolean(activity, "login_state"));
    }
}

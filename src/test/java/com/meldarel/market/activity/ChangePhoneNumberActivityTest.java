/*
 * Changes member 1001's phone number through ChangePhoneNumberActivity, opened from
 * MyInfoActivity. A code is requested, read back from the server with lastCode and confirmed,
 * after which both the stored preference and the server's member row hold the new number and
 * MyInfoActivity shows it once resumed. The second test checks that an already-registered number
 * gets no code and that a wrong code changes nothing.
 */
package com.meldarel.market.activity;

import android.content.Intent;

import com.meldarel.market.R;
import com.meldarel.market.ServerTest;
import com.meldarel.market.utils.SPFUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.meldarel.market.activity.MyInfoActivityTest.loginWithProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ChangePhoneNumberActivityTest extends ServerTest {

    @Test
    public void changesThePhoneNumberWithAnSmsCode() {
        loginWithProfile();
        ActivityController<MyInfoActivity> info = Robolectric.buildActivity(MyInfoActivity.class).setup();
        click(info.get(), R.id.phonenumber_rl);
        Intent started = shadowOf(info.get()).getNextStartedActivity();
        assertEquals(ChangePhoneNumberActivity.class.getName(), started.getComponent().getClassName());
        // MyInfoActivity is paused and stopped as it would be beneath the next screen, so the
        // later restart and resume go through the same lifecycle it gets on return.
        info.pause().stop();
        ChangePhoneNumberActivity activity = Robolectric.buildActivity(ChangePhoneNumberActivity.class, started).setup().get();
        type(activity, R.id.telephone_et, "13900000009");
        click(activity, R.id.getcode_btn);
        waitForToast("提交成功！");
        type(activity, R.id.code_et, server.lastCode("13900000009", "4"));
        click(activity, R.id.confirm_btn);
        waitFor(activity::isFinishing);
        assertEquals("13900000009", SPFUtil.getString(activity, "telephone"));
        assertEquals("13900000009", member("1001").get("telephone").getAsString());
        // Resuming the earlier screen must show the new number without rebuilding the activity.
        info.restart().resume();
        assertEquals("13900000009", text(info.get(), R.id.telephone_tv));
    }

    @Test
    public void aWrongCodeOrATakenNumberIsRefused() {
        loginWithProfile();
        ChangePhoneNumberActivity activity = Robolectric.setupActivity(ChangePhoneNumberActivity.class);
        type(activity, R.id.telephone_et, "13800000002");
        click(activity, R.id.getcode_btn);
        waitForToast("该手机号已注册");
        // Clearing the recorded toasts keeps the next waitForToast from matching an earlier
        // message.
        ShadowToast.reset();
        type(activity, R.id.telephone_et, "13900000009");
        click(activity, R.id.getcode_btn);
        waitForToast("提交成功！");
        ShadowToast.reset();
        String code = server.lastCode("13900000009", "4");
        // Picks a code sure to differ from whatever the server sent, so the confirm is refused.
        type(activity, R.id.code_et, code.equals("000000") ? "111111" : "000000");
        click(activity, R.id.confirm_btn);
        waitForToast("验证码错误");
        assertFalse(activity.isFinishing());
        // 13800000001, member 1001's number before the change, stays in both the preference and
        // the server row.
        assertEquals("13800000001", SPFUtil.getString(activity, "telephone"));
        assertEquals("13800000001", member("1001").get("telephone").getAsString());
    }
}

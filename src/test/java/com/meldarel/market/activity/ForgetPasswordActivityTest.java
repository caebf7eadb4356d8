/*
 * Resets a password through ForgetPasswordActivity, opened from LoginActivity's link. A code for a
 * registered number is read back from the server with lastCode and used with two matching
 * passwords; the server then holds the new password and no longer holds that code. Mismatched
 * passwords are refused with nothing changed, and an unregistered number gets no code.
 */
package com.meldarel.market.activity;

import android.content.Intent;

import com.meldarel.market.R;
import com.meldarel.market.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import marketserver.MarketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ForgetPasswordActivityTest extends ServerTest {

    /** The screen as LoginActivity's 找回密码 link opens it. */
    private ForgetPasswordActivity open() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.find_password);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(ForgetPasswordActivity.class, next).setup().get();
    }

    private String password(String tel) {
        return MarketServer.str(server.find("members", "telephone", tel), "password");
    }

    @Test
    public void setsANewPasswordWithAnSmsCode() {
        ForgetPasswordActivity a = open();
        type(a, R.id.telephone_et, "13800000001");
        click(a, R.id.getcode_btn);
        waitForToast("提交成功！");
        // The "2" passed to lastCode selects the code of this kind; ChangePhoneNumberActivityTest
        // reads its codes with "4".
        type(a, R.id.code_et, server.lastCode("13800000001", "2"));
        type(a, R.id.password_et, "new123");
        type(a, R.id.re_password_et, "new123");
        // Clears the code request's toast so the confirm step's answer is the one awaited.
        ShadowToast.reset();
        click(a, R.id.confirm_btn);
        waitForToast("修改成功！");
        waitFor(a::isFinishing);
        assertEquals("new123", password("13800000001"));
        // Once used, the code is gone from the server.
        assertNull(server.lastCode("13800000001", "2"));
    }

    @Test
    public void theTwoPasswordsMustBeTheSame() {
        ForgetPasswordActivity a = open();
        type(a, R.id.telephone_et, "13800000001");
        type(a, R.id.code_et, "123456");
        type(a, R.id.password_et, "new123");
        type(a, R.id.re_password_et, "new124");
        // No code was requested; the mismatch is reported at once, without waiting, and the stored
        // password stays 123456.
        click(a, R.id.confirm_btn);
        assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals("123456", password("13800000001"));
    }

    @Test
    public void anUnknownTelephoneGetsNoCode() {
        ForgetPasswordActivity a = open();
        type(a, R.id.telephone_et, "13900000009");
        click(a, R.id.getcode_btn);
        waitForToast("该手机号未注册");
        assertNull(server.lastCode("13900000009", "2"));
    }
}

/*
 * Tests registration as reached from the login screen's register link, against the test server.
 * open follows the intent LoginActivity starts. fill types the form and, when no code is given,
 * requests an SMS code and reads it from the server's log. register clears earlier toasts before
 * clicking, so refused can compare the toast the click shows at once. Successful cases wait for
 * the screen to finish, then check the stored member and the saved login preferences; refused
 * cases check that no member was created.
 */
package com.meldarel.market.activity;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.meldarel.market.R;
import com.meldarel.market.ServerTest;
import com.meldarel.market.utils.SPFUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import marketserver.MarketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends ServerTest {

    /**
     * This number must not belong to a member yet, unlike 13800000001, which the server already
     * has.
     */
    static final String TEL = "13900000009";

    /** The register screen as LoginActivity's 注册 link opens it. */
    private RegisterActivity open(LoginActivity login) {
        click(login, R.id.register);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
    }

    private RegisterActivity open() {
        return open(Robolectric.setupActivity(LoginActivity.class));
    }

    /** Fills the form; with a code asked for and taken from the server's log when code is null. */
    private void fill(RegisterActivity a, String tel, String code, String password, String invited) {
        type(a, R.id.telephone_et, tel);
        // A null code means asking the server: the request's success toast must appear before
        // lastCode, keyed by telephone and type "1", holds a code to type.
        if (code == null) {
            click(a, R.id.getcode_btn);
            waitForToast("提交成功！");
            code = server.lastCode(tel, "1");
        }
        type(a, R.id.code_et, code);
        type(a, R.id.password_et, password);
        type(a, R.id.invited_code_et, invited);
    }

    /** Clicks 注册 with no toast left from before. */
    private void register(RegisterActivity a) {
        // Without the reset, a toast left by an earlier step could pass the latest-toast check.
        ShadowToast.reset();
        click(a, R.id.register_btn);
    }

    /** Clicks 注册 and checks the toast that follows at once (a Verification check). */
    private void refused(RegisterActivity a, int message) {
        register(a);
        assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registersWithAnSmsCodeAndAnInvitationCode() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        RegisterActivity a = open(login);
        // K7Q2M9XA belongs to member 1001, who becomes the new member's inviter.
        fill(a, TEL, null, "abc123", "K7Q2M9XA");
        click(a, R.id.register_btn);
        waitFor(a::isFinishing);
        // Registering also closes the login screen that opened this one.
        assertTrue(login.isFinishing());
        JsonObject m = server.find("members", "telephone", TEL);
        assertEquals("1001", MarketServer.str(m, "inviter_id"));
        assertEquals("abc123", MarketServer.str(m, "password"));
        assertTrue(SPFUtil.getBoolean(a, "login_state"));
        assertEquals(MarketServer.str(m, "member_id"), SPFUtil.getString(a, "member_id"));
        // The new member gets an eight-character invite code of its own, different from the one
        // used.
        String own = SPFUtil.getString(a, "invite_code");
        assertEquals(8, own.length());
        assertNotEquals("K7Q2M9XA", own);
        // After registering, the server's log holds no code for this number and type.
        assertNull(server.lastCode(TEL, "1"));
    }

    @Test
    public void aBadTelephoneAsksForNoCode() {
        RegisterActivity a = open();
        // An empty number and an eleven-digit number starting 12 each get their own message;
        // register refuses the second too, so no code is ever stored.
        click(a, R.id.getcode_btn);
        assertEquals(a.getString(R.string.login_phonenum_error0), ShadowToast.getTextOfLatestToast());
        type(a, R.id.telephone_et, "12345678901");
        click(a, R.id.getcode_btn);
        assertEquals(a.getString(R.string.login_phonenum_error), ShadowToast.getTextOfLatestToast());
        refused(a, R.string.login_phonenum_error);
        assertEquals(0, server.table("sms_codes").size());
    }

    @Test
    public void codeAndPasswordAreChecked() {
        RegisterActivity a = open();
        // Checks run in order and stop at the first failure: an empty code, then an empty
        // password, then a 3- or 16-character password.
        fill(a, TEL, "", "", "K7Q2M9XA");
        refused(a, R.string.login_code_error0);
        type(a, R.id.code_et, "123456");
        refused(a, R.string.password_verification0);
        type(a, R.id.password_et, "abc");
        refused(a, R.string.password_verification1);
        type(a, R.id.password_et, "abcdefghijklmn16");
        refused(a, R.string.password_verification1);
    }

    @Test
    public void theInvitationCodeHasEightCharactersAndThePlatformCodeServesThoseWithout() {
        RegisterActivity a = open();
        // A four-character password passes. The invitation field is then refused when empty and
        // when it has seven characters.
        fill(a, TEL, null, "abcd", "");
        refused(a, R.string.invitedcode0);
        type(a, R.id.invited_code_et, "K7Q2M9X");
        refused(a, R.string.invitedcode1);
        // no_invitationcode leaves the member with no inviter. Unticking accept_clause blocks
        // registering until it is ticked again.
        click(a, R.id.no_invitationcode);
        click(a, R.id.accept_clause);
        register(a);
        assertEquals("只有接收注册协议才可注册", ShadowToast.getTextOfLatestToast());
        click(a, R.id.accept_clause);
        click(a, R.id.register_btn);
        waitFor(a::isFinishing);
        // A member registered without an invitation code has an empty inviter_id.
        assertEquals("", MarketServer.str(server.find("members", "telephone", TEL), "inviter_id"));
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        RegisterActivity a = open();
        fill(a, TEL, null, "abcd", "K7Q2M9XA");
        String code = server.lastCode(TEL, "1");
        // Any six digits other than the real code will do; the choice avoids matching it by
        // chance.
        type(a, R.id.code_et, code.equals("000000") ? "111111" : "000000");
        register(a);
        waitForToast("验证码错误");
        assertFalse(a.isFinishing());
        assertNull(server.find("members", "telephone", TEL));
    }

    @Test
    public void aTelephoneAlreadyTakenGetsNoCode() {
        RegisterActivity a = open();
        // 13800000001 already belongs to a member, so the request fails and no code is logged.
        type(a, R.id.telephone_et, "13800000001");
        click(a, R.id.getcode_btn);
        waitForToast("该手机号已注册");
        assertNull(server.lastCode("13800000001", "1"));
    }

    @Test
    public void anInvitationCodeOfNobodyIsRefused() {
        RegisterActivity a = open();
        // ZZZZZZZZ has eight characters, so it passes the form's check and only the server refuses
        // it.
        fill(a, TEL, null, "abcd", "ZZZZZZZZ");
        register(a);
        waitForToast("邀请码不存在");
        assertNull(server.find("members", "telephone", TEL));
        assertFalse(SPFUtil.getBoolean(a, "login_state"));
    }
}

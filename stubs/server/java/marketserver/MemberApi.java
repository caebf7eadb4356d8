package marketserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * memberApi: accounts. A member row holds the Member properties the app reads plus password,
 * merchant_apply_status (2 = approved merchant) and inviter_id (member id of the inviter, "" when
 * registered with the platform code).
 */
class MemberApi {
    /** The platform invitation code the app offers to users without one (Constants.INVITED_CODE). */
    static final String PLATFORM_CODE = "S8FCKS23";
    static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    static void register(MarketServer s) {
        s.route("memberApi/registerMember", MemberApi::registerMember);
        s.route("memberApi/checkLogin", MemberApi::checkLogin);
        s.route("memberApi/updateOrSearchMemberPassword", MemberApi::updatePassword);
    }

    /** The member as sent to the app: without its password. */
    static JsonObject view(JsonObject member) {
        JsonObject m = MarketServer.copy(member);
        m.remove("password");
        return m;
    }

    static MarketServer.Reply memberReply(JsonObject member) {
        return MarketServer.ok(MarketServer.obj("member", view(member)));
    }

    static MarketServer.Reply registerMember(MarketServer s, MarketServer.Req r) {
        String telephone = r.get("telephone"), password = r.get("password"), invited = r.get("invited_code");
        JsonObject code = SmsApi.validCode(s, telephone, "1", r.get("code"));
        if (code == null) return MarketServer.fail("验证码错误");
        if (s.find("members", "telephone", telephone) != null) return MarketServer.fail("该手机号已注册");
        if (password.length() < 4 || password.length() > 15) return MarketServer.fail("密码长度为4-15位");
        JsonObject inviter = s.find("members", "invite_code", invited);
        if (inviter == null && !invited.equals(PLATFORM_CODE)) return MarketServer.fail("邀请码不存在");
        s.remove("sms_codes", code);
        JsonObject m = MarketServer.obj("member_id", s.newId("members", "member_id"), "telephone", telephone,
                "password", password, "nickname", "", "fullname", "", "identity", "", "image", "",
                "image_url", "", "invite_code", newInviteCode(s), "score", 0, "balance", "0.00",
                "market_name", "", "store_name", "", "merchant_apply_status", 0,
                "inviter_id", inviter == null ? "" : MarketServer.str(inviter, "member_id"),
                "create_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        s.table("members").add(m);
        return memberReply(m);
    }

    static String newInviteCode(MarketServer s) {
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) b.append(CODE_CHARS.charAt(SmsApi.RANDOM.nextInt(CODE_CHARS.length())));
            String c = b.toString();
            if (!c.equals(PLATFORM_CODE) && s.find("members", "invite_code", c) == null) return c;
        }
    }

    static MarketServer.Reply checkLogin(MarketServer s, MarketServer.Req r) {
        JsonObject m = s.find("members", "telephone", r.get("telephone"));
        if (m == null || r.get("password").isEmpty() || !MarketServer.str(m, "password").equals(r.get("password"))) {
            return MarketServer.fail("账号或密码错误");
        }
        return memberReply(m);
    }

    /** Sets a new password after the SMS check (type "2", sent by ForgetPasswordActivity). */
    static MarketServer.Reply updatePassword(MarketServer s, MarketServer.Req r) {
        String telephone = r.get("telephone"), password = r.get("password");
        JsonObject code = SmsApi.validCode(s, telephone, "2", r.get("code"));
        if (code == null) return MarketServer.fail("验证码错误");
        JsonObject m = s.find("members", "telephone", telephone);
        if (m == null) return MarketServer.fail("该手机号未注册");
        if (password.length() < 4 || password.length() > 15) return MarketServer.fail("密码长度为4-15位");
        s.remove("sms_codes", code);
        m.addProperty("password", password);
        return memberReply(m);
    }
}

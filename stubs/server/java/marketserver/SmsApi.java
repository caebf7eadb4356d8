package marketserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Random;

/**
 * smsApi: verification codes. There is no SMS gateway: a code is written to stdout and kept in
 * the table "sms_codes" (telephone, type, code, sent_at) until it is used or replaced.
 * Types: "1" register, "2" reset password, "4" change phone.
 */
class SmsApi {
    static final long VALID_MILLIS = 10 * 60 * 1000;
    static final Random RANDOM = new SecureRandom();

    static void register(MarketServer s) {
        s.route("smsApi/sendSms", SmsApi::sendSms);
    }

    static MarketServer.Reply sendSms(MarketServer s, MarketServer.Req r) {
        String telephone = r.get("telephone"), type = r.get("type");
        if (!telephone.matches("1\\d{10}")) return MarketServer.fail("手机号码格式不正确");
        boolean registered = s.find("members", "telephone", telephone) != null;
        switch (type) {
            case "1":
            case "4":
                if (registered) return MarketServer.fail("该手机号已注册");
                break;
            case "2":
                if (!registered) return MarketServer.fail("该手机号未注册");
                break;
            default:
                return MarketServer.fail("短信类型错误");
        }
        JsonObject old = find(s, telephone, type);
        if (old != null) s.remove("sms_codes", old);
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        s.table("sms_codes").add(MarketServer.obj("telephone", telephone, "type", type, "code", code,
                "sent_at", System.currentTimeMillis()));
        System.out.println("SMS to " + telephone + " (type " + type + "): 验证码 " + code);
        return MarketServer.ok();
    }

    /** The kept code for this telephone and type, or null. */
    static JsonObject find(MarketServer s, String telephone, String type) {
        for (JsonObject c : s.findAll("sms_codes", "telephone", telephone)) {
            if (MarketServer.str(c, "type").equals(type)) return c;
        }
        return null;
    }

    /** The kept row when code is the unexpired one sent to telephone for type, else null.
     *  The caller removes the row from "sms_codes" once the code has done its work. */
    static JsonObject validCode(MarketServer s, String telephone, String type, String code) {
        JsonObject c = find(s, telephone, type);
        if (c == null || code.isEmpty() || !MarketServer.str(c, "code").equals(code)
                || System.currentTimeMillis() - c.get("sent_at").getAsLong() > VALID_MILLIS) {
            return null;
        }
        return c;
    }
}

package marketserver;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

/**
 * memberApi, the profile side: edit the profile (the avatar by an uploaded image id), change the
 * telephone with an SMS code of type "4", and list the members this member invited.
 */
class MemberProfileApi {

    static void register(MarketServer s) {
        s.route("memberApi/updateMember", MemberProfileApi::updateMember);
        s.route("memberApi/updateMemberTelephone", MemberProfileApi::updateTelephone);
        s.route("memberApi/searchJuniorMember", MemberProfileApi::searchJuniors);
    }

    /** Overwrites name, nickname and ID number; image is an id from uploadApi/uploadFile or "". */
    static MarketServer.Reply updateMember(MarketServer s, MarketServer.Req r) {
        JsonObject m = s.find("members", "member_id", r.get("member_id"));
        if (m == null) return MarketServer.fail("用户不存在");
        String image = r.get("image"), imageUrl = "";
        if (!image.isEmpty()) {
            JsonObject img = s.find("images", "image_id", image);
            if (img == null) return MarketServer.fail("图片不存在");
            imageUrl = MarketServer.str(img, "image_url");
        }
        m.addProperty("fullname", r.get("fullname"));
        m.addProperty("nickname", r.get("nickname"));
        m.addProperty("identity", r.get("identity"));
        m.addProperty("image", image);
        m.addProperty("image_url", imageUrl);
        return MemberApi.memberReply(m);
    }

    static MarketServer.Reply updateTelephone(MarketServer s, MarketServer.Req r) {
        JsonObject m = s.find("members", "member_id", r.get("member_id"));
        if (m == null) return MarketServer.fail("用户不存在");
        String telephone = r.get("telephone");
        JsonObject code = SmsApi.validCode(s, telephone, "4", r.get("code"));
        if (code == null) return MarketServer.fail("验证码错误");
        if (s.find("members", "telephone", telephone) != null) return MarketServer.fail("该手机号已注册");
        s.remove("sms_codes", code);
        m.addProperty("telephone", telephone);
        return MemberApi.memberReply(m);
    }

    /** The members whose inviter is member_id, one page of them. */
    static MarketServer.Reply searchJuniors(MarketServer s, MarketServer.Req r) {
        List<JsonObject> all = s.findAll("members", "inviter_id", r.get("member_id")).stream()
                .map(MemberApi::view).collect(Collectors.toList());
        return MarketServer.ok(ProductApi.page(r, all, "memberList"));
    }
}

package marketserver;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * memberApi, the "my" tab: the member with the counts of its orders by status (as buyer for role
 * "0", as seller for "1"), its collections and invited members; and the application to become a
 * merchant (merchant_apply_status 0 none, 1 under review, 2 approved, 3 rejected). Approval is
 * not the app's: a seeded member is approved.
 */
class MemberStatisticsApi {

    static void register(MarketServer s) {
        s.route("memberApi/getMemberStatistics", MemberStatisticsApi::getMemberStatistics);
        s.route("memberApi/saveMerchantApply", MemberStatisticsApi::saveMerchantApply);
    }

    static MarketServer.Reply getMemberStatistics(MarketServer s, MarketServer.Req r) {
        String memberId = r.get("member_id");
        JsonObject m = s.find("members", "member_id", memberId);
        if (m == null) return MarketServer.fail("用户不存在");
        String party = r.get("role").equals("1") ? OrderStateApi.SELLER : OrderStateApi.BUYER;
        int[] count = new int[5];
        List<String> statuses = Arrays.asList("000", "100", "200", "300", "400");
        for (JsonObject o : s.findAll("orders", party, memberId)) {
            int i = statuses.indexOf(MarketServer.str(o, "status"));
            if (i >= 0) count[i]++;
        }
        return MarketServer.ok(MarketServer.obj("member", MemberApi.view(m),
                "merchant_apply_status", m.get("merchant_apply_status"),
                "wait_receive_total", count[0], "wait_pay_total", count[1], "wait_delivery_total", count[2],
                "wait_receipt_total", count[3], "wait_comment_total", count[4],
                "collect_count", s.findAll("collections", "member_id", memberId).size(),
                "junior_count", s.findAll("members", "inviter_id", memberId).size()));
    }

    /** An application is taken from a member who never applied (0) or was rejected (3). */
    static MarketServer.Reply saveMerchantApply(MarketServer s, MarketServer.Req r) {
        JsonObject m = s.find("members", "member_id", r.get("member_id"));
        if (m == null) return MarketServer.fail("用户不存在");
        String status = MarketServer.str(m, "merchant_apply_status");
        if (status.equals("1")) return MarketServer.fail("您的申请正在审核中");
        if (!status.equals("0") && !status.equals("3")) return MarketServer.fail("您已经是商家了");
        m.addProperty("merchant_apply_status", 1);
        return MarketServer.ok();
    }
}

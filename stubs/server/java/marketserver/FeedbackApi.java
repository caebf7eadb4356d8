package marketserver;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * feedbackApi: keeps a suggestion (1 to 100 characters) with an optional contact in the table
 * "feedbacks"; member_id is "" when sent while logged out.
 */
class FeedbackApi {

    static void register(MarketServer s) {
        s.route("feedbackApi/saveFeedbackApi", FeedbackApi::saveFeedback);
    }

    static MarketServer.Reply saveFeedback(MarketServer s, MarketServer.Req r) {
        String suggest = r.get("suggest").trim();
        if (suggest.isEmpty()) return MarketServer.fail("请输入意见或建议");
        if (suggest.length() > 100) return MarketServer.fail("意见或建议不能超过100字");
        s.table("feedbacks").add(MarketServer.obj("feedback_id", s.newId("feedbacks", "feedback_id"),
                "member_id", r.get("member_id"), "suggest", suggest, "contacts", r.get("contacts"),
                "create_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return MarketServer.ok();
    }
}

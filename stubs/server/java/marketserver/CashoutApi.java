package marketserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * memberApi cash-outs: a merchant withdraws from the member's balance to one of the member's
 * cards. A cash-out is kept in the table "cashouts" (cashout_id, member_id, bankcard_id,
 * cash_out, status "0" until handled, create_at); what is not yet handled stays frozen, and only
 * the rest of the balance can be withdrawn.
 */
class CashoutApi {

    static void register(MarketServer s) {
        s.route("memberApi/confirmCashout", CashoutApi::confirmCashout);
        s.route("memberApi/saveCashout", CashoutApi::saveCashout);
    }

    static BigDecimal money(String text) {
        return new BigDecimal(text.isEmpty() ? "0" : text).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /** What the member's unhandled cash-outs hold. */
    static BigDecimal frozen(MarketServer s, String memberId) {
        BigDecimal sum = money("0");
        for (JsonObject c : s.findAll("cashouts", "member_id", memberId)) {
            if (MarketServer.str(c, "status").equals("0")) sum = sum.add(money(MarketServer.str(c, "cash_out")));
        }
        return sum;
    }

    static MarketServer.Reply confirmCashout(MarketServer s, MarketServer.Req r) {
        JsonObject m = s.find("members", "member_id", r.get("member_id"));
        if (m == null) return MarketServer.fail("会员不存在");
        BigDecimal balance = money(MarketServer.str(m, "balance")), frozen = frozen(s, r.get("member_id"));
        return MarketServer.ok(MarketServer.obj("balance", balance.toPlainString(),
                "unhandled_cashout", frozen.toPlainString(),
                "canOperate_cashout", balance.subtract(frozen).max(money("0")).toPlainString()));
    }

    static MarketServer.Reply saveCashout(MarketServer s, MarketServer.Req r) {
        String memberId = r.get("member_id");
        JsonObject m = s.find("members", "member_id", memberId);
        if (m == null) return MarketServer.fail("会员不存在");
        JsonObject card = s.owned("bankcards", "bankcard_id", r.get("bankcard_id"), memberId);
        if (card == null) return MarketServer.fail("请选择银行卡");
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.get("cash_out"));
        } catch (NumberFormatException e) {
            return MarketServer.fail("金额输入有误");
        }
        BigDecimal can = money(MarketServer.str(m, "balance")).subtract(frozen(s, memberId));
        if (amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 2) {
            return MarketServer.fail("金额输入有误");
        }
        if (amount.compareTo(can) > 0) return MarketServer.fail("提现金额超出可提现余额");
        s.table("cashouts").add(MarketServer.obj("cashout_id", s.newId("cashouts", "cashout_id"),
                "member_id", memberId, "bankcard_id", MarketServer.str(card, "bankcard_id"),
                "cash_out", amount.setScale(2).toPlainString(), "status", "0",
                "create_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return MarketServer.ok();
    }
}

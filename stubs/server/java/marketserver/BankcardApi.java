package marketserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * bankcardApi: a member's bank cards (table "bankcards", rows shaped as the app's BankCard).
 * The bank's name and icon follow from the card number's first digits, by the table "banks"
 * (prefix, bank_name, icon_url). A member's first card is the default one.
 */
class BankcardApi {

    static void register(MarketServer s) {
        s.route("bankcardApi/searchBankCardApi", BankcardApi::search);
        s.route("bankcardApi/saveBankCardApi", BankcardApi::save);
        s.route("bankcardApi/updateBankCardApi", BankcardApi::update);
        s.route("bankcardApi/deleteBankCardApi", BankcardApi::delete);
    }

    static MarketServer.Reply search(MarketServer s, MarketServer.Req r) {
        List<JsonObject> all = s.findAll("bankcards", "member_id", r.get("member_id"));
        return MarketServer.ok(ProductApi.page(r, all, "bankCardList"));
    }

    static MarketServer.Reply save(MarketServer s, MarketServer.Req r) {
        String memberId = r.get("member_id");
        if (s.find("members", "member_id", memberId) == null) return MarketServer.fail("请先登录");
        boolean first = s.findAll("bankcards", "member_id", memberId).isEmpty();
        JsonObject c = MarketServer.obj("bankcard_id", s.newId("bankcards", "bankcard_id"), "member_id", memberId,
                "is_default", first ? "1" : "0");
        String error = fill(s, c, r);
        if (error != null) return MarketServer.fail(error);
        s.table("bankcards").add(c);
        return MarketServer.ok(MarketServer.obj("bankCard", c));
    }

    static MarketServer.Reply update(MarketServer s, MarketServer.Req r) {
        JsonObject c = s.owned("bankcards", "bankcard_id", r.get("bankcard_id"), r.get("member_id"));
        if (c == null) return MarketServer.fail("银行卡不存在");
        String error = fill(s, c, r);
        if (error != null) return MarketServer.fail(error);
        return MarketServer.ok(MarketServer.obj("bankCard", c));
    }

    /** The member comes only with the header. */
    static MarketServer.Reply delete(MarketServer s, MarketServer.Req r) {
        JsonObject c = s.owned("bankcards", "bankcard_id", r.get("bankcard_id"), r.memberId);
        if (c == null) return MarketServer.fail("银行卡不存在");
        s.remove("bankcards", c);
        return MarketServer.ok();
    }

    /** Copies the posted fields and the bank of the number into the row; an error message when refused. */
    static String fill(MarketServer s, JsonObject c, MarketServer.Req r) {
        String number = r.get("card_number").trim();
        if (r.get("fullname").trim().isEmpty() || r.get("telephone").trim().isEmpty() || r.get("card_type").isEmpty()) {
            return "银行卡信息不完整";
        }
        if (!number.matches("\\d{15,19}")) return "银行卡号有误";
        JsonObject bank = null;
        for (JsonElement e : s.table("banks")) {
            if (number.startsWith(MarketServer.str(e.getAsJsonObject(), "prefix"))) bank = e.getAsJsonObject();
        }
        if (bank == null) return "暂不支持该银行的卡";
        c.addProperty("fullname", r.get("fullname").trim());
        c.addProperty("card_number", number);
        c.addProperty("telephone", r.get("telephone").trim());
        c.addProperty("card_type", r.get("card_type"));
        c.addProperty("bank_name", MarketServer.str(bank, "bank_name"));
        c.addProperty("icon_url", MarketServer.str(bank, "icon_url"));
        return null;
    }
}

package marketserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * addressApi: a member's delivery addresses (table "addresses", rows shaped as the app's Address).
 * A member has at most one default address: making one the default clears the others.
 */
class AddressApi {
    static final String[] FIELDS = {"contacts", "telephone", "province", "city", "area", "detail_address"};

    static void register(MarketServer s) {
        s.route("addressApi/searchAddressApi", AddressApi::search);
        s.route("addressApi/saveAddressApi", AddressApi::save);
        s.route("addressApi/updateAddressApi", AddressApi::update);
        s.route("addressApi/deleteAddressApi", AddressApi::delete);
    }

    /** One page of the member's addresses, the default one first. */
    static MarketServer.Reply search(MarketServer s, MarketServer.Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject a : s.findAll("addresses", "member_id", r.get("member_id"))) {
            if (MarketServer.str(a, "is_default").equals("1")) all.add(0, a);
            else all.add(a);
        }
        return MarketServer.ok(ProductApi.page(r, all, "addressList"));
    }

    static MarketServer.Reply save(MarketServer s, MarketServer.Req r) {
        String memberId = r.get("member_id");
        if (s.find("members", "member_id", memberId) == null) return MarketServer.fail("请先登录");
        JsonObject a = MarketServer.obj("address_id", s.newId("addresses", "address_id"), "member_id", memberId);
        String error = fill(s, a, r);
        if (error != null) return MarketServer.fail(error);
        s.table("addresses").add(a);
        return MarketServer.ok(MarketServer.obj("address", a));
    }

    static MarketServer.Reply update(MarketServer s, MarketServer.Req r) {
        JsonObject a = s.owned("addresses", "address_id", r.get("address_id"), r.get("member_id"));
        if (a == null) return MarketServer.fail("地址不存在");
        String error = fill(s, a, r);
        if (error != null) return MarketServer.fail(error);
        return MarketServer.ok(MarketServer.obj("address", a));
    }

    /** The member comes only with the header. */
    static MarketServer.Reply delete(MarketServer s, MarketServer.Req r) {
        JsonObject a = s.owned("addresses", "address_id", r.get("address_id"), r.memberId);
        if (a == null) return MarketServer.fail("地址不存在");
        s.remove("addresses", a);
        return MarketServer.ok();
    }

    /** Copies the posted fields into the row, or leaves it and gives an error message when one is missing. */
    static String fill(MarketServer s, JsonObject a, MarketServer.Req r) {
        for (String k : FIELDS) {
            if (r.get(k).trim().isEmpty()) return "地址信息不完整";
        }
        for (String k : FIELDS) a.addProperty(k, r.get(k).trim());
        boolean isDefault = r.get("is_default").equals("1");
        if (isDefault) {
            for (JsonObject other : s.findAll("addresses", "member_id", MarketServer.str(a, "member_id"))) {
                other.addProperty("is_default", "0");
            }
        }
        a.addProperty("is_default", isDefault ? "1" : "0");
        return null;
    }
}

package marketserver;

import com.google.gson.JsonObject;

/**
 * collectionApi/saveCollectionProduct and saveCollectionStore: a member collects (operation_type
 * "0") or gives up (operation_type "1") a product or a store; both are idempotent. Table
 * "collections": rows {member_id, type ("0" product, "1" store), product_id or store_id}.
 */
class CollectionApi {
    static final String PRODUCT = "0", STORE = "1";

    static void register(MarketServer s) {
        s.route("collectionApi/saveCollectionProduct", (srv, r) -> save(srv, r, PRODUCT));
        s.route("collectionApi/saveCollectionStore", (srv, r) -> save(srv, r, STORE));
    }

    static String key(String type) {
        return type.equals(PRODUCT) ? "product_id" : "store_id";
    }

    /** The member's collection row of that product or store, or null. */
    static JsonObject find(MarketServer s, String memberId, String type, String id) {
        for (JsonObject c : s.findAll("collections", "member_id", memberId)) {
            if (MarketServer.str(c, "type").equals(type) && MarketServer.str(c, key(type)).equals(id)) return c;
        }
        return null;
    }

    static MarketServer.Reply save(MarketServer s, MarketServer.Req r, String type) {
        String memberId = r.get("member_id"), id = r.get(key(type));
        if (s.find("members", "member_id", memberId) == null) return MarketServer.fail("请先登录~");
        if (s.find(type.equals(PRODUCT) ? "products" : "stores", key(type), id) == null) {
            return MarketServer.fail(type.equals(PRODUCT) ? "商品不存在" : "店铺不存在");
        }
        JsonObject row = find(s, memberId, type, id);
        switch (r.get("operation_type")) {
            case "0":
                if (row == null) s.table("collections").add(MarketServer.obj("member_id", memberId, "type", type, key(type), id));
                return MarketServer.ok();
            case "1":
                if (row != null) s.remove("collections", row);
                return MarketServer.ok();
            default:
                return MarketServer.fail("操作类型错误");
        }
    }
}

package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * shoppingCarApi: a member's cart (table "shopping_cars": shoppingcar_id, member_id, product_id,
 * count, shoppingcar_pro_tags). Adding the same product with the same tags adds to its line;
 * the cart is listed grouped by the products' stores. Changing or removing a line takes its
 * owner from the member_id header.
 */
class ShoppingCarApi {
    static void register(MarketServer s) {
        s.route("shoppingCarApi/saveShoppingCarApi", ShoppingCarApi::save);
        s.route("shoppingCarApi/searchShoppingCar", ShoppingCarApi::search);
        s.route("shoppingCarApi/updateShoppingCarApi", ShoppingCarApi::update);
        s.route("shoppingCarApi/deleteShoppingCarApi", ShoppingCarApi::delete);
    }

    static MarketServer.Reply save(MarketServer s, MarketServer.Req r) {
        String memberId = r.get("member_id"), tags = r.get("shoppingcar_pro_tags");
        if (s.find("members", "member_id", memberId) == null) return MarketServer.fail("请先登录");
        JsonObject p = s.find("products", "product_id", r.get("product_id"));
        if (p == null) return MarketServer.fail("商品不存在");
        if (MarketServer.str(p, "member_id").equals(memberId)) return MarketServer.fail("不能购买自己的商品~");
        int count = ProductApi.number(r.get("count"), 0);
        if (count < 1) return MarketServer.fail("购买数量至少为1");
        if (!OrderApi.tagsValid(p, tags)) return MarketServer.fail("每个分类标签至少选一个");
        for (JsonObject line : s.findAll("shopping_cars", "member_id", memberId)) {
            if (MarketServer.str(line, "product_id").equals(r.get("product_id"))
                    && MarketServer.str(line, "shoppingcar_pro_tags").equals(tags)) {
                line.addProperty("count", line.get("count").getAsInt() + count);
                return MarketServer.ok();
            }
        }
        s.table("shopping_cars").add(MarketServer.obj("shoppingcar_id", s.newId("shopping_cars", "shoppingcar_id"),
                "member_id", memberId, "product_id", r.get("product_id"), "count", count, "shoppingcar_pro_tags", tags));
        return MarketServer.ok();
    }

    /** A line as the app reads it, with its product. */
    static JsonObject view(MarketServer s, JsonObject line) {
        JsonObject out = MarketServer.copy(line);
        JsonObject product = MarketServer.copy(s.find("products", "product_id", MarketServer.str(line, "product_id")));
        product.remove("tagsTypeInfo");
        out.add("product", product);
        return out;
    }

    static MarketServer.Reply search(MarketServer s, MarketServer.Req r) {
        String memberId = r.get("member_id");
        if (s.find("members", "member_id", memberId) == null) return MarketServer.fail("请先登录");
        Map<String, JsonObject> stores = new LinkedHashMap<>();
        for (JsonObject line : s.findAll("shopping_cars", "member_id", memberId)) {
            JsonObject p = s.find("products", "product_id", MarketServer.str(line, "product_id"));
            if (p == null) continue;
            String storeId = MarketServer.str(p, "store_id");
            JsonObject store = stores.get(storeId);
            if (store == null) {
                store = MarketServer.obj("store_id", storeId, "store_name", MarketServer.str(p, "store_name"),
                        "shoppingcars", new JsonArray());
                stores.put(storeId, store);
            }
            store.getAsJsonArray("shoppingcars").add(view(s, line));
        }
        JsonArray list = new JsonArray();
        for (JsonObject store : stores.values()) list.add(store);
        return MarketServer.ok(MarketServer.obj("total", list.size(), "storeList", list));
    }

    /** Sets the line's count (at least 1). */
    static MarketServer.Reply update(MarketServer s, MarketServer.Req r) {
        JsonObject line = s.owned("shopping_cars", "shoppingcar_id", r.get("shoppingcar_id"), r.memberId);
        if (line == null) return MarketServer.fail("购物车商品不存在");
        line.addProperty("count", Math.max(1, ProductApi.number(r.get("count"), 1)));
        return MarketServer.ok(MarketServer.obj("shoppingCar", view(s, line)));
    }

    static MarketServer.Reply delete(MarketServer s, MarketServer.Req r) {
        JsonObject line = s.owned("shopping_cars", "shoppingcar_id", r.get("shoppingcar_id"), r.memberId);
        if (line == null) return MarketServer.fail("购物车商品不存在");
        s.remove("shopping_cars", line);
        return MarketServer.ok();
    }
}

package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * collectionApi/searchCollectionList: what the member collected (table "collections", rows
 * {member_id, type, product_id or store_id}), collection_type "0" products, "1" stores (each with
 * its products), newest first, one page.
 */
class CollectionListApi {
    static void register(MarketServer s) {
        s.route("collectionApi/searchCollectionList", CollectionListApi::searchCollectionList);
    }

    static MarketServer.Reply searchCollectionList(MarketServer s, MarketServer.Req r) {
        String type = r.get("collection_type");
        if (!type.equals("0") && !type.equals("1")) return MarketServer.fail("收藏类型有误");
        boolean stores = type.equals("1");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : s.findAll("collections", "member_id", r.get("member_id"))) {
            if (!MarketServer.str(c, "type").equals(type)) continue;
            JsonObject row = stores ? s.find("stores", "store_id", MarketServer.str(c, "store_id"))
                    : s.find("products", "product_id", MarketServer.str(c, "product_id"));
            if (row == null) continue;
            row = MarketServer.copy(row);
            row.addProperty("is_collection", "0");
            if (stores) {
                JsonArray products = new JsonArray();
                for (JsonObject p : s.findAll("products", "store_id", MarketServer.str(row, "store_id"))) products.add(p);
                row.add("products", products);
            }
            all.add(row);
        }
        Collections.reverse(all);
        JsonObject page = ProductApi.page(r, all, stores ? "storeList" : "productList");
        page.add(stores ? "productList" : "storeList", new JsonArray());
        return MarketServer.ok(page);
    }
}

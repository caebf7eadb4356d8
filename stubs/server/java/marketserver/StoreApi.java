package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * storeApi/getStoreApiList: the store search. One page of the stores (table "stores") whose name
 * holds the keyword (store_name, "" for all), each with all its products and is_collection: "0"
 * when the requesting member (member_id) collected it, else "1".
 */
class StoreApi {
    static void register(MarketServer s) {
        s.route("storeApi/getStoreApiList", StoreApi::getStoreApiList);
    }

    static MarketServer.Reply getStoreApiList(MarketServer s, MarketServer.Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.table("stores")) {
            JsonObject store = MarketServer.copy(e.getAsJsonObject());
            String id = MarketServer.str(store, "store_id");
            if (!MarketServer.str(store, "store_name").contains(r.get("store_name"))) continue;
            boolean collected = CollectionApi.find(s, r.get("member_id"), CollectionApi.STORE, id) != null;
            store.addProperty("is_collection", collected ? "0" : "1");
            JsonArray products = new JsonArray();
            for (JsonObject p : s.findAll("products", "store_id", id)) products.add(p);
            store.add("products", products);
            found.add(store);
        }
        return MarketServer.ok(ProductApi.page(r, found, "storeList"));
    }
}

package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * productApi/searchProduct: the goods of one owner (member_id), for the merchant's own list. The
 * catalogue (table "products") holds rows shaped as the app's Product, plus market_id, category_id
 * (a second-level category) and tagsTypeInfo (its tag groups).
 */
class ProductApi {
    static void register(MarketServer s) {
        s.route("productApi/searchProduct", ProductApi::searchProduct);
    }

    static MarketServer.Reply searchProduct(MarketServer s, MarketServer.Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject p : s.findAll("products", "member_id", r.get("member_id"))) {
            if (inCategory(s, p, r.get("category_id"))) all.add(p);
        }
        return MarketServer.ok(page(r, all, "productList"));
    }

    /**
     * Whether the product lies in the category: "" is every category, a first-level id takes in
     * its children.
     */
    static boolean inCategory(MarketServer s, JsonObject product, String categoryId) {
        String own = MarketServer.str(product, "category_id");
        if (categoryId.isEmpty() || own.equals(categoryId)) return true;
        for (JsonElement e : s.table("categories")) {
            JsonObject top = e.getAsJsonObject();
            if (!MarketServer.str(top, "category_id").equals(categoryId)) continue;
            for (JsonElement child : top.getAsJsonArray("children")) {
                if (MarketServer.str(child.getAsJsonObject(), "category_id").equals(own)) return true;
            }
        }
        return false;
    }

    /** One page (fields page and rows, 1 and 15 when absent) of the rows, with total and the page echoed. */
    static JsonObject page(MarketServer.Req r, List<JsonObject> all, String listName) {
        int page = Math.max(1, number(r.get("page"), 1)), rows = Math.max(1, number(r.get("rows"), 15));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * rows; i < Math.min(all.size(), page * rows); i++) list.add(all.get(i));
        return MarketServer.obj("page", page, "rows", rows, "total", all.size(), listName, list);
    }

    static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}

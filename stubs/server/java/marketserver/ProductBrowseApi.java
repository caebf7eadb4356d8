package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * productApi/showProductList (the product search over every market), showAllProductList (one
 * store's products) and searchProductDetail (one product with its store, tag groups and newest
 * comments). Lists are filtered by a keyword in the title (searchStr) and a category (category_id,
 * a first-level id takes in its children); is_collection is "0" when the requesting member
 * collected the product, else "1".
 */
class ProductBrowseApi {
    static final int COMMENT_PREVIEW = 3;

    static void register(MarketServer s) {
        s.route("productApi/showProductList", ProductBrowseApi::showProductList);
        s.route("productApi/showAllProductList", ProductBrowseApi::showAllProductList);
        s.route("productApi/searchProductDetail", ProductBrowseApi::searchProductDetail);
    }

    /** The products of the store (all stores when null) that match the keyword and category. */
    static List<JsonObject> matching(MarketServer s, MarketServer.Req r, String storeId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.table("products")) {
            JsonObject p = e.getAsJsonObject();
            if ((storeId == null || MarketServer.str(p, "store_id").equals(storeId))
                    && MarketServer.str(p, "title").contains(r.get("searchStr"))
                    && ProductApi.inCategory(s, p, r.get("category_id"))) {
                found.add(p);
            }
        }
        return found;
    }

    /** sort_type "1" by sales, "2" by price, else (综合) the catalogue's order; sort_direction "1" ascending, else descending. */
    static MarketServer.Reply showProductList(MarketServer s, MarketServer.Req r) {
        List<JsonObject> found = matching(s, r, null);
        String by = r.get("sort_type").equals("1") ? "sale_count" : r.get("sort_type").equals("2") ? "cur_price" : null;
        if (by != null) {
            Comparator<JsonObject> order = Comparator.comparing(p -> new BigDecimal(MarketServer.str(p, by)));
            found.sort(r.get("sort_direction").equals("1") ? order : order.reversed());
        }
        return MarketServer.ok(ProductApi.page(r, found, "productList"));
    }

    static MarketServer.Reply showAllProductList(MarketServer s, MarketServer.Req r) {
        return MarketServer.ok(ProductApi.page(r, matching(s, r, r.get("store_id")), "productList"));
    }

    static MarketServer.Reply searchProductDetail(MarketServer s, MarketServer.Req r) {
        JsonObject p = s.find("products", "product_id", r.get("product_id"));
        if (p == null) return MarketServer.fail("该商品已不存在");
        JsonObject product = MarketServer.copy(p);
        JsonElement tags = product.remove("tagsTypeInfo");
        boolean collected = CollectionApi.find(s, r.get("member_id"), CollectionApi.PRODUCT, r.get("product_id")) != null;
        product.addProperty("is_collection", collected ? "0" : "1");
        JsonObject store = s.find("stores", "store_id", MarketServer.str(p, "store_id"));
        List<JsonObject> comments = s.findAll("comments", "product_id", r.get("product_id"));
        comments.sort(CommentApi.NEWEST_FIRST);
        JsonArray preview = new JsonArray();
        for (JsonObject c : comments.subList(0, Math.min(COMMENT_PREVIEW, comments.size()))) preview.add(c);
        return MarketServer.ok(MarketServer.obj("product", product,
                "store", store != null ? store : MarketServer.obj("store_id", MarketServer.str(p, "store_id"),
                        "store_name", MarketServer.str(p, "store_name")),
                "tagsTypeInfo", tags != null ? tags : new JsonArray(), "commentList", preview));
    }
}

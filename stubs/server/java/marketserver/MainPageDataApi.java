package marketserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * mainPageDataApi/searchMainPageData: the home page of a market (market_id, "" before the user
 * chose one: every market): the banner (table "advertisements"), the categories and one page of
 * the market's products.
 */
class MainPageDataApi {
    static void register(MarketServer s) {
        s.route("mainPageDataApi/searchMainPageData", MainPageDataApi::searchMainPageData);
    }

    static MarketServer.Reply searchMainPageData(MarketServer s, MarketServer.Req r) {
        String market = r.get("market_id");
        List<JsonObject> products = new ArrayList<>();
        for (JsonElement e : s.table("products")) {
            JsonObject p = e.getAsJsonObject();
            if (market.isEmpty() || MarketServer.str(p, "market_id").equals(market)) products.add(p);
        }
        JsonObject data = ProductApi.page(r, products, "productList");
        data.add("advertisementList", s.table("advertisements"));
        data.add("productCategoryList", s.table("categories"));
        return MarketServer.ok(data);
    }
}

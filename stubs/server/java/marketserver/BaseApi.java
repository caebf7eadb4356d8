package marketserver;

/**
 * baseApi/getCategoryList: the product categories (table "categories"), each first level with its
 * second level in "children".
 */
class BaseApi {
    static void register(MarketServer s) {
        s.route("baseApi/getCategoryList", BaseApi::getCategoryList);
    }

    static MarketServer.Reply getCategoryList(MarketServer s, MarketServer.Req r) {
        return MarketServer.ok(MarketServer.obj("categoryList", s.table("categories")));
    }
}

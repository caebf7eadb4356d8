package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** marketApi: the markets of an area (table "markets": market_id, market_name, area_id, area_name). */
class MarketApi {
    static void register(MarketServer s) {
        s.route("marketApi/searchMarketList", MarketApi::searchMarketList);
    }

    static MarketServer.Reply searchMarketList(MarketServer s, MarketServer.Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject m : s.findAll("markets", "area_id", r.get("area_id"))) list.add(m);
        return MarketServer.ok(MarketServer.obj("marketList", list));
    }
}

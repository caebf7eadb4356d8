package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** areaApi: the areas (table "areas": area_id, area_name), sorted by the pinyin of their names. */
class AreaApi {
    static void register(MarketServer s) {
        s.route("areaApi/searchAreaList", AreaApi::searchAreaList);
    }

    static MarketServer.Reply searchAreaList(MarketServer s, MarketServer.Req r) {
        List<JsonElement> areas = new ArrayList<>();
        for (JsonElement e : s.table("areas")) areas.add(e);
        // The Chinese collation orders common characters by their pinyin.
        Collator pinyin = Collator.getInstance(Locale.CHINA);
        areas.sort((a, b) -> pinyin.compare(MarketServer.str(a.getAsJsonObject(), "area_name"),
                MarketServer.str(b.getAsJsonObject(), "area_name")));
        JsonArray list = new JsonArray();
        for (JsonElement e : areas) list.add(e);
        return MarketServer.ok(MarketServer.obj("areaList", list));
    }
}

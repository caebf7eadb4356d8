package marketserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * web/versionApi/getAppVersion (the app's update check, outside /api/): the newest release of
 * table "app_versions" (versionCode, versionName, updateUrl, updateContent).
 */
class VersionApi {
    static void register(MarketServer s) {
        s.route("web/versionApi/getAppVersion", VersionApi::getAppVersion);
    }

    static MarketServer.Reply getAppVersion(MarketServer s, MarketServer.Req r) {
        JsonObject newest = null;
        for (JsonElement e : s.table("app_versions")) {
            JsonObject v = e.getAsJsonObject();
            if (newest == null || v.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt()) newest = v;
        }
        return newest == null ? MarketServer.fail("暂无版本信息") : MarketServer.ok(newest);
    }
}

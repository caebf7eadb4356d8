package marketserver;

/** baseApi/getCustomService: the customer service number, the one row of the table "custom_service". */
class ServiceApi {
    static void register(MarketServer s) {
        s.route("baseApi/getCustomService", ServiceApi::getCustomService);
    }

    static MarketServer.Reply getCustomService(MarketServer s, MarketServer.Req r) {
        if (s.table("custom_service").size() == 0) return MarketServer.fail("暂无客服电话");
        return MarketServer.ok(s.table("custom_service").get(0));
    }
}

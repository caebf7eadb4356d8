package marketserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * orderApi, after the order is placed: the member's orders as buyer or as seller, and the order
 * state machine (000 待接单, 001 已撤单, 002 已拒单, 100 待付款, 200 待发货, 300 待收货, 400 待评价,
 * 500 完成). Each move is made only by its party (the member_id header: the buyer is the order's
 * member_id, the seller its seller_id) and only from its status. Push can't be had here: a
 * reminder is kept in the table "reminders" for the other party and the status stays.
 */
class OrderStateApi {
    static final String BUYER = "member_id", SELLER = "seller_id";

    static void register(MarketServer s) {
        s.route("orderApi/getOrderList", OrderStateApi::getOrderList);
        s.route("orderApi/cancelOrder", (sv, r) -> move(sv, r, BUYER, "000,100", "001", "取消"));
        s.route("orderApi/receiveOrder", (sv, r) -> move(sv, r, SELLER, "000", "100", "接单"));
        s.route("orderApi/refuseOrder", (sv, r) -> move(sv, r, SELLER, "000", "002", "拒单"));
        s.route("orderApi/confirmDeliveryOrder", (sv, r) -> move(sv, r, SELLER, "200", "300", "发货"));
        s.route("orderApi/confirmReceiptOrder", (sv, r) -> move(sv, r, BUYER, "300", "400", "确认收货"));
        s.route("orderApi/remindReceive", (sv, r) -> remind(sv, r, BUYER, "000", "remindReceive"));
        s.route("orderApi/remindDelivery", (sv, r) -> remind(sv, r, BUYER, "200", "remindDelivery"));
        s.route("orderApi/remindReceipt", (sv, r) -> remind(sv, r, SELLER, "300", "remindReceipt"));
        s.route("orderApi/updateOrder", OrderStateApi::updateOrder);
    }

    static String statusName(String status) {
        switch (status) {
            case "000": return "待接单";
            case "001": return "已撤单";
            case "002": return "已拒单";
            case "100": return "待付款";
            case "101": return "系统取消";
            case "200": return "待发货";
            case "300": return "待收货";
            case "400": return "待评价";
            case "500": return "完成";
            default: return status;
        }
    }

    /** role "0": the member's orders as buyer, else as seller; status "" is every status. Newest first. */
    static MarketServer.Reply getOrderList(MarketServer s, MarketServer.Req r) {
        String party = r.get("role").equals("0") ? BUYER : SELLER, status = r.get("status");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject o : s.findAll("orders", party, r.get("member_id"))) {
            if (status.isEmpty() || MarketServer.str(o, "status").equals(status)) all.add(o);
        }
        Collections.reverse(all);
        return MarketServer.ok(ProductApi.page(r, all, "orderList"));
    }

    /** The order asked, if the requesting member is its party and it is in one of the statuses; else the refusal. */
    static Object check(MarketServer s, MarketServer.Req r, String party, String from, String action) {
        JsonObject order = s.find("orders", "order_id", r.get("order_id"));
        if (order == null || r.memberId.isEmpty() || !MarketServer.str(order, party).equals(r.memberId)) {
            return MarketServer.fail("订单不存在");
        }
        String status = MarketServer.str(order, "status");
        if (!("," + from + ",").contains("," + status + ",")) {
            return MarketServer.fail("订单" + statusName(status) + "，不能" + action);
        }
        return order;
    }

    static MarketServer.Reply move(MarketServer s, MarketServer.Req r, String party, String from, String to, String action) {
        Object order = check(s, r, party, from, action);
        if (order instanceof MarketServer.Reply) return (MarketServer.Reply) order;
        ((JsonObject) order).addProperty("status", to);
        return MarketServer.ok(MarketServer.obj("order", order));
    }

    static MarketServer.Reply remind(MarketServer s, MarketServer.Req r, String party, String from, String type) {
        Object checked = check(s, r, party, from, "提醒");
        if (checked instanceof MarketServer.Reply) return (MarketServer.Reply) checked;
        JsonObject order = (JsonObject) checked;
        s.table("reminders").add(MarketServer.obj("order_id", MarketServer.str(order, "order_id"), "type", type,
                "member_id", MarketServer.str(order, party.equals(BUYER) ? SELLER : BUYER),
                "create_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return MarketServer.ok();
    }

    /** The seller re-prices an unpaid order: pay_amount = total_price + freight − discount_price, not below 0. */
    static MarketServer.Reply updateOrder(MarketServer s, MarketServer.Req r) {
        Object checked = check(s, r, SELLER, "100", "修改价格");
        if (checked instanceof MarketServer.Reply) return (MarketServer.Reply) checked;
        JsonObject order = (JsonObject) checked;
        BigDecimal discount;
        try {
            discount = new BigDecimal(r.get("discount_price")).setScale(2, BigDecimal.ROUND_HALF_UP);
        } catch (NumberFormatException e) {
            return MarketServer.fail("优惠金额有误");
        }
        BigDecimal pay = new BigDecimal(MarketServer.str(order, "total_price"))
                .add(new BigDecimal(MarketServer.str(order, "freight"))).subtract(discount);
        if (pay.signum() < 0) return MarketServer.fail("优惠金额不能大于订单金额");
        order.addProperty("discount_price", OrderApi.money(discount));
        order.addProperty("pay_amount", OrderApi.money(pay));
        return MarketServer.ok(MarketServer.obj("order", order));
    }
}

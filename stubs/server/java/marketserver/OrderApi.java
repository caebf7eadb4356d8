package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * orderApi: quoting, placing, paying and reviewing orders (table "orders", rows shaped as the
 * app's Order with its opList, plus member_id, seller_id, store_id and store_name). Lines come as
 * the product string "id*count*tags;..." and are priced from the catalogue ("products").
 * Delivery costs a fixed freight. Payment can't be had here: an order with something to pay gets
 * a charge for the payment activity and stays unpaid; only an order with nothing to pay is paid.
 */
class OrderApi {
    static final BigDecimal FREIGHT = new BigDecimal("5.00");

    static void register(MarketServer s) {
        s.route("orderApi/confirmOrder", OrderApi::confirmOrder);
        s.route("orderApi/saveOrder", OrderApi::saveOrder);
        s.route("orderApi/payOrder", OrderApi::payOrder);
        s.route("orderApi/saveOrderCommentForAndroid", OrderApi::saveOrderComment);
    }

    /** The priced lines of a product string, or the reason they can't be ordered. */
    static class Quote {
        final List<JsonObject> products = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO, freight = BigDecimal.ZERO;
        String error;

        BigDecimal pay() {
            return total.add(freight);
        }
    }

    static Quote quote(MarketServer s, String buyer, String dispatchType, String lines) {
        Quote q = new Quote();
        if (s.find("members", "member_id", buyer) == null) return error(q, "请先登录");
        if (!dispatchType.equals("0") && !dispatchType.equals("1")) return error(q, "请选择配送方式");
        for (String line : lines.split(";")) {
            String[] part = line.split("\\*", 3);
            JsonObject p = s.find("products", "product_id", part[0]);
            if (p == null || part.length < 3) return error(q, "商品不存在");
            int count = ProductApi.number(part[1], 0);
            if (count < 1) return error(q, "购买数量至少为1");
            if (!tagsValid(p, part[2])) return error(q, "请选择商品规格");
            if (MarketServer.str(p, "member_id").equals(buyer)) return error(q, "不能购买自己的商品~");
            if (!q.products.isEmpty() && !MarketServer.str(p, "store_id")
                    .equals(MarketServer.str(q.products.get(0), "store_id"))) {
                return error(q, "请选择同一店铺下的商品结算~");
            }
            JsonObject priced = MarketServer.copy(p);
            priced.addProperty("count", String.valueOf(count));
            priced.addProperty("order_pro_tags", part[2]);
            q.products.add(priced);
            q.total = q.total.add(new BigDecimal(MarketServer.str(p, "cur_price")).multiply(new BigDecimal(count)));
        }
        if (dispatchType.equals("0")) q.freight = FREIGHT;
        return q;
    }

    static Quote error(Quote q, String msg) {
        q.error = msg;
        return q;
    }

    /** A label "名:值,值；..." names each of the product's tag groups once, with its own values. */
    static boolean tagsValid(JsonObject product, String label) {
        Map<String, Set<String>> groups = new HashMap<>();
        if (product.has("tagsTypeInfo")) {
            for (JsonElement g : product.getAsJsonArray("tagsTypeInfo")) {
                Set<String> values = new HashSet<>();
                for (JsonElement t : g.getAsJsonObject().getAsJsonArray("taList")) {
                    values.add(MarketServer.str(t.getAsJsonObject(), "pro_ta_value"));
                }
                groups.put(MarketServer.str(g.getAsJsonObject(), "ta_name"), values);
            }
        }
        if (label.isEmpty()) return groups.isEmpty();
        if (!label.endsWith("；")) return false;
        Set<String> named = new HashSet<>();
        for (String group : label.substring(0, label.length() - 1).split("；")) {
            String[] nv = group.split(":", 2);
            if (nv.length < 2 || !groups.containsKey(nv[0]) || !named.add(nv[0])) return false;
            for (String v : nv[1].split(",")) {
                if (!groups.get(nv[0]).contains(v)) return false;
            }
        }
        return named.size() == groups.size();
    }

    static String money(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** The member's default address, else the first, else an empty one. */
    static JsonObject defaultAddress(MarketServer s, String memberId) {
        List<JsonObject> all = s.findAll("addresses", "member_id", memberId);
        for (JsonObject a : all) {
            if (MarketServer.str(a, "is_default").equals("1")) return a;
        }
        if (!all.isEmpty()) return all.get(0);
        return MarketServer.obj("address_id", "", "member_id", memberId, "contacts", "", "telephone", "",
                "province", "", "city", "", "area", "", "detail_address", "", "is_default", "0");
    }

    static MarketServer.Reply confirmOrder(MarketServer s, MarketServer.Req r) {
        String buyer = r.get("member_id"), dispatchType = r.get("dispatch_type");
        Quote q = quote(s, buyer, dispatchType, r.get("product_id"));
        if (q.error != null) return MarketServer.fail(q.error);
        JsonArray list = new JsonArray();
        for (JsonObject p : q.products) list.add(p);
        return MarketServer.ok(MarketServer.obj("dispatch_type", dispatchType,
                "address", defaultAddress(s, buyer), "productList", list,
                "total_price", money(q.total), "discount_price", "0.00",
                "freight", money(q.freight), "pay_amount", money(q.pay())));
    }

    static MarketServer.Reply saveOrder(MarketServer s, MarketServer.Req r) {
        String buyer = r.get("member_id"), dispatchType = r.get("dispatch_type");
        Quote q = quote(s, buyer, dispatchType, r.get("product_id"));
        if (q.error != null) return MarketServer.fail(q.error);
        JsonObject member = s.find("members", "member_id", buyer);
        JsonObject first = q.products.get(0);
        String receiver = "", telephone = MarketServer.str(member, "telephone"), place = "";
        if (dispatchType.equals("0")) {
            JsonObject a = s.owned("addresses", "address_id", r.get("address_id"), buyer);
            if (a == null) return MarketServer.fail("请选择收货地址~");
            receiver = MarketServer.str(a, "contacts");
            telephone = MarketServer.str(a, "telephone");
            place = MarketServer.str(a, "province") + MarketServer.str(a, "city")
                    + MarketServer.str(a, "area") + MarketServer.str(a, "detail_address");
        }
        JsonArray opList = new JsonArray();
        for (JsonObject p : q.products) {
            JsonArray images = p.has("images") ? p.getAsJsonArray("images") : new JsonArray();
            String img = images.size() > 0 ? MarketServer.str(images.get(0).getAsJsonObject(), "image_url")
                    : MarketServer.str(p, "firstImage");
            opList.add(MarketServer.obj("product_id", MarketServer.str(p, "product_id"),
                    "pro_title", MarketServer.str(p, "title"), "first_img", img,
                    "cur_price", MarketServer.str(p, "cur_price"), "count", MarketServer.str(p, "count"),
                    "order_pro_tags", MarketServer.str(p, "order_pro_tags"),
                    "market_name", MarketServer.str(p, "market_name"),
                    "store_name", MarketServer.str(p, "store_name")));
        }
        String id = s.newId("orders", "order_id");
        Date now = new Date();
        JsonObject order = MarketServer.obj("order_id", id,
                "order_no", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", Long.parseLong(id) % 10000),
                "create_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now),
                "status", "000", "dispatch_type", dispatchType, "receiver", receiver,
                "telephone", telephone, "address", place, "remark", r.get("remark"),
                "total_price", money(q.total), "discount_price", "0.00", "freight", money(q.freight),
                "pay_amount", money(q.pay()), "member_id", buyer,
                "seller_id", MarketServer.str(first, "member_id"), "store_id", MarketServer.str(first, "store_id"),
                "store_name", MarketServer.str(first, "store_name"), "opList", opList);
        s.table("orders").add(order);
        if (r.get("type").equals("1")) {
            for (JsonObject p : q.products) {
                for (JsonObject c : s.findAll("shopping_cars", "member_id", buyer)) {
                    if (MarketServer.str(c, "product_id").equals(MarketServer.str(p, "product_id"))
                            && MarketServer.str(c, "shoppingcar_pro_tags").equals(MarketServer.str(p, "order_pro_tags"))) {
                        s.remove("shopping_cars", c);
                    }
                }
            }
        }
        return MarketServer.ok(MarketServer.obj("order", order));
    }

    /** The buyer (header member_id) pays an accepted order (100). */
    static MarketServer.Reply payOrder(MarketServer s, MarketServer.Req r) {
        JsonObject order = s.owned("orders", "order_id", r.get("order_id"), r.memberId);
        if (order == null) return MarketServer.fail("订单不存在");
        if (!MarketServer.str(order, "status").equals("100")) return MarketServer.fail("该订单不是待付款状态");
        String channel = r.get("pay_type").equals("0") ? "alipay" : r.get("pay_type").equals("1") ? "wx" : null;
        if (channel == null) return MarketServer.fail("请选择支付方式");
        BigDecimal amount = new BigDecimal(MarketServer.str(order, "pay_amount"));
        if (amount.signum() <= 0) {
            order.addProperty("status", "200");
            return MarketServer.ok();
        }
        String orderNo = MarketServer.str(order, "order_no");
        JsonObject charge = MarketServer.obj("id", "ch_" + orderNo + System.currentTimeMillis(),
                "object", "charge", "created", System.currentTimeMillis() / 1000, "livemode", false,
                "paid", false, "channel", channel, "order_no", orderNo, "client_ip", r.get("ip"),
                "amount", amount.movePointRight(2).intValue(), "currency", "cny",
                "subject", MarketServer.str(order, "store_name"), "body", "订单" + orderNo,
                "credential", MarketServer.obj("object", "credential", channel, new JsonObject()));
        return MarketServer.ok(MarketServer.obj("charge", charge));
    }

    /** The buyer reviews a received order (400): one comment per product, photos by product id. */
    static MarketServer.Reply saveOrderComment(MarketServer s, MarketServer.Req r) {
        String memberId = r.get("member_id");
        JsonObject order = s.owned("orders", "order_id", r.get("order_id"), memberId);
        if (order == null) return MarketServer.fail("订单不存在");
        if (!MarketServer.str(order, "status").equals("400")) return MarketServer.fail("该订单不是待评价状态");
        Set<String> ordered = new HashSet<>();
        for (JsonElement op : order.getAsJsonArray("opList")) ordered.add(MarketServer.str(op.getAsJsonObject(), "product_id"));
        JsonArray given;
        try {
            given = new JsonParser().parse(r.get("commentJSONArray")).getAsJsonArray();
        } catch (RuntimeException e) {
            return MarketServer.fail("评价内容有误");
        }
        Map<String, Integer> pictures = new HashMap<>();
        for (MarketServer.Part f : r.files.values()) {
            if (!ordered.contains(f.filename)) return MarketServer.fail("图片不属于该订单的商品");
            Integer n = pictures.get(f.filename);
            if (n != null && n == 3) return MarketServer.fail("最多上传3张图像！");
            pictures.put(f.filename, n == null ? 1 : n + 1);
        }
        JsonObject member = s.find("members", "member_id", memberId);
        String name = MarketServer.str(member, "nickname");
        if (name.isEmpty()) name = MarketServer.str(member, "telephone").replaceAll("(\\d{3})\\d{4}(\\d+)", "$1****$2");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        List<JsonObject> comments = new ArrayList<>();
        Set<String> reviewed = new HashSet<>();
        for (JsonElement e : given) {
            String productId = MarketServer.str(e.getAsJsonObject(), "product_id");
            if (!ordered.contains(productId) || !reviewed.add(productId)) return MarketServer.fail("评价内容有误");
            comments.add(MarketServer.obj("product_id", productId, "order_id", MarketServer.str(order, "order_id"),
                    "member_id", memberId, "member_name", name, "create_at", now,
                    "content", MarketServer.str(e.getAsJsonObject(), "content"), "ciList", new JsonArray()));
        }
        if (comments.isEmpty()) return MarketServer.fail("评价内容有误");
        for (JsonObject c : comments) {
            String id = s.newId("comments", "comment_id");
            c.addProperty("comment_id", id);
            int k = 0;
            for (MarketServer.Part f : r.files.values()) {
                if (!f.filename.equals(MarketServer.str(c, "product_id"))) continue;
                String image = "comment" + id + "_" + k++ + ".jpg";
                s.putImage(image, f.data);
                c.getAsJsonArray("ciList").add(MarketServer.obj("image_url", MarketServer.BASE + "/img/" + image));
            }
            s.table("comments").add(c);
            JsonObject p = s.find("products", "product_id", MarketServer.str(c, "product_id"));
            if (p != null) {
                String n = MarketServer.str(p, "comment_count");
                p.addProperty("comment_count", String.valueOf((n.isEmpty() ? 0 : Integer.parseInt(n)) + 1));
            }
        }
        order.addProperty("status", "500");
        return MarketServer.ok();
    }
}

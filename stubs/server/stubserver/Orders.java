/*
 * The stub server's orders (StubServer): each guide's orders, with the tourist, the ordered services
 * and the refund request, as the order list (by status, 10 a page), the order detail, accepting an
 * order, confirming a refund and changing a price read and change them, for the guide that guideId and
 * token name. Orders are kept in the shape the app parses (orderApplyRsp, userInfoRsp,
 * orderCancelBriefRsp, guideItemList). Seed: data/orders.json (guide 10001, with its city and refund
 * policy). orderStatus: 0 unpaid, 1 to accept, 2 accepted, 3 to review, 4 refund asked, 5 done,
 * 6 closed; a refund's cancelStatus: 0 to refund, 1 refunded.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class Orders {
    static final int PAGE_SIZE = 10;

    /** One guide's orders, newest first, and what their replies tell of the guide. */
    public static final class Book {
        public long guideId;
        /** avatar, countryName, cityName */
        public JsonObject guideBaseInfoRsp = new JsonObject();
        /** policy, policyDesc, priceDesc */
        public JsonObject guideDecorBriefRsp = new JsonObject();
        public List<JsonObject> orders = new ArrayList<>();
    }

    public final List<Book> books = StubServer.seed("orders", Book.class);

    Orders(StubServer s) {
        s.api("order/getOrderApplyListOfGuide.do", r -> {
            Book b = book(s.account.auth(r));
            long status = r.number("orderStatus", -1);
            long skip = (Math.max(1, r.number("page", 1)) - 1) * PAGE_SIZE;
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject o : b.orders) {
                if ((status == -1 || apply(o).get("orderStatus").getAsInt() == status) && skip-- <= 0
                        && result.size() < PAGE_SIZE) {
                    result.add(reply(o, "guideBaseInfoRsp", b.guideBaseInfoRsp));
                }
            }
            return result;
        });
        s.api("order/getOrderApplyDetail.do", r -> {
            Book b = book(s.account.auth(r));
            return reply(order(b, r), "guideDecorBriefRsp", b.guideDecorBriefRsp);
        });
        s.api("order/confirmOrderOfGuide.do", r -> {
            JsonObject apply = apply(order(book(s.account.auth(r)), r));
            if (apply.get("orderStatus").getAsInt() != 1) {
                throw new StubServer.Fail("该订单不是待接单状态");
            }
            apply.addProperty("orderStatus", 2);
            return null;
        });
        s.api("cancelOrder/confirmOrderOfGuide.do", r -> {
            refund(order(book(s.account.auth(r)), r)).addProperty("cancelStatus", 1);
            return null;
        });
        s.api("cancelOrder/modifyRefundAmount.do", r -> {
            JsonObject o = order(book(s.account.auth(r)), r);
            JsonObject refund = refund(o);
            refund.addProperty("actualRefundAmount", amount(r, apply(o)));
            refund.addProperty("remark", r.param("remark"));
            return null;
        });
        s.api("order/modifyOrderAmount.do", r -> {
            JsonObject apply = apply(order(book(s.account.auth(r)), r));
            if (apply.get("orderStatus").getAsInt() != 0) {
                throw new StubServer.Fail("只有待付款的订单可以改价");
            }
            double amount = amount(r, apply);
            apply.addProperty("amount", amount);
            apply.addProperty("totalFee", amount);
            return null;
        });
    }

    /** The guide's orders; none for a guide that has none seeded. */
    Book book(Guide g) {
        for (Book b : books) {
            if (b.guideId == g.guideId) {
                return b;
            }
        }
        return new Book();
    }

    private static JsonObject order(Book b, Req r) {
        for (JsonObject o : b.orders) {
            if (apply(o).get("orderCode").getAsString().equals(r.param("orderCode"))) {
                return o;
            }
        }
        throw new StubServer.Fail("订单不存在");
    }

    private static JsonObject apply(JsonObject o) {
        return o.getAsJsonObject("orderApplyRsp");
    }

    /** The order's refund request that still waits for the guide. */
    private static JsonObject refund(JsonObject o) {
        JsonObject refund = o.getAsJsonObject("orderCancelBriefRsp");
        if (apply(o).get("orderStatus").getAsInt() != 4 || refund.get("cancelStatus").getAsInt() != 0) {
            throw new StubServer.Fail("该订单没有待处理的退款");
        }
        return refund;
    }

    /** The new price or refund amount: above 0 and at most the order's amount. */
    private static double amount(Req r, JsonObject apply) {
        double amount;
        try {
            amount = Double.parseDouble(r.param("amount"));
        } catch (NumberFormatException e) {
            throw new StubServer.Fail("金额有误");
        }
        if (!(amount > 0) || amount > apply.get("amount").getAsDouble()) {
            throw new StubServer.Fail("金额不能为0或大于订单金额");
        }
        return amount;
    }

    /** The order as the app reads it, with the guide's part under key; an order never cancelled has an empty refund. */
    private static JsonObject reply(JsonObject o, String key, JsonObject guidePart) {
        JsonObject out = o.deepCopy();
        if (!out.has("orderCancelBriefRsp")) {
            out.add("orderCancelBriefRsp", new JsonObject());
        }
        out.add(key, guidePart);
        return out;
    }
}

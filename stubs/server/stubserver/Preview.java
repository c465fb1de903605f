/*
 * The stub server's shop as the preview screens read it (StubServer): the pages built from a guide's
 * shop as the shop editor keeps it (Shop: decor, services, stories): the guide home page, the older guide
 * detail page and comments by page. What other areas keep is read from them: the base info (Mine's
 * profile), the routes (Routes, which also serves one route's detail), the travellers' comments and the
 * deals (Statistics), the refund policy text and price note (the orders' shop brief), and the booked days
 * (the accepted orders' days).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Preview {
    static final int PAGE_SIZE = 10;
    static final long DAY = 24 * 3600 * 1000L;

    Preview(StubServer s) {
        s.api("publish/getGuideHomePage.do", r -> {
            Shop.Decor shop = shop(s, r.number("guideId", 0));
            Map<String, Object> page = header(s, shop);
            page.put("storyNum", shop.story.size());
            page.put("isCollect", 0);
            List<Statistics.Comment> comments = s.statistics.shop(shop.guideId).comments;
            page.put("comments", comments.subList(0, Math.min(2, comments.size())));
            page.put("shareUrl", "");
            page.put("decor", decor(s, shop));
            page.put("baseInfo", s.mine.baseInfo(s.account, shop.guideId));
            page.put("items", items(shop));
            List<Object> routes = new ArrayList<>();
            for (Routes.Route route : s.guideRoutes.of(guide(s, shop))) {
                routes.add(Routes.base(route));
            }
            page.put("routes", routes);
            page.put("story", shop.story.subList(0, Math.min(3, shop.story.size())));
            return page;
        });
        s.api("publish/getGuideDetail.do", r -> {
            Shop.Decor shop = shop(s, r.number("guideId", 0));
            Map<String, Object> page = header(s, shop);
            page.put("decor", decor(s, shop));
            page.put("items", items(shop));
            List<Object> routes = new ArrayList<>();
            Map<String, Object> branchs = new LinkedHashMap<>();
            for (Routes.Route route : s.guideRoutes.of(guide(s, shop))) {
                routes.add(Routes.base(route));
                branchs.put(Integer.toString(route.routeId), s.guideRoutes.detail(route).get("branchs"));
            }
            page.put("routes", routes);
            page.put("branchs", branchs);
            return page;
        });
        s.api("comment/getUserComment.do", r -> {
            List<Statistics.Comment> comments = s.statistics.shop(shop(s, r.number("guideId", 0)).guideId).comments;
            int from = (int) Math.max(0, (r.number("page", 1) - 1) * PAGE_SIZE);
            int to = Math.min(comments.size(), from + PAGE_SIZE);
            return StubServer.map("total", comments.size(),
                    "comments", from < to ? comments.subList(from, to) : new ArrayList<>());
        });
    }

    private static Shop.Decor shop(StubServer s, long guideId) {
        Shop.Decor shop = s.shop.shops.get(guideId);
        if (shop == null) {
            throw new StubServer.Fail("该当地人还没有店铺");
        }
        return shop;
    }

    /** What the home page and the detail page both show at the top. */
    private static Map<String, Object> header(StubServer s, Shop.Decor shop) {
        double low = 0;
        double high = 0;
        List<JsonObject> items = items(shop);
        for (int i = 0; i < items.size(); i++) {
            double fee = items.get(i).get("itemFee").getAsDouble();
            low = i == 0 ? fee : Math.min(low, fee);
            high = i == 0 ? fee : Math.max(high, fee);
        }
        Statistics.Shop stats = s.statistics.shop(shop.guideId);
        Orders.Book book = s.orders.book(guide(s, shop));
        return StubServer.map("commentTotal", stats.comments.size(), "bookTime", booked(book),
                "lowestPrice", money(low), "highestPrice", money(high),
                "nickname", guide(s, shop).nickname, "cityName", shop.serveCityName,
                "star", Double.toString(Statistics.average(stats)), "dealNum", Statistics.dealNum(s, shop.guideId),
                "priceDesc", text(book.guideDecorBriefRsp, "priceDesc"));
    }

    /** Every day of the orders the guide accepted (orderStatus 2), ms, comma-separated. */
    private static String booked(Orders.Book book) {
        StringBuilder days = new StringBuilder();
        for (JsonObject o : book.orders) {
            JsonObject apply = o.getAsJsonObject("orderApplyRsp");
            if (apply.get("orderStatus").getAsInt() == 2) {
                for (long day = apply.get("startDate").getAsLong(); day <= apply.get("endDate").getAsLong(); day += DAY) {
                    days.append(days.length() == 0 ? "" : ",").append(day);
                }
            }
        }
        return days.toString();
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsString() : "";
    }

    private static Guide guide(StubServer s, Shop.Decor shop) {
        for (Guide g : s.account.guides) {
            if (g.guideId == shop.guideId) {
                return g;
            }
        }
        throw new StubServer.Fail("该当地人不存在");
    }

    private static String money(double fee) {
        return fee == Math.rint(fee) ? Long.toString((long) fee) : Double.toString(fee);
    }

    /** The decor (the shop without its services and stories) with the refund policy text the orders' shop brief holds. */
    private static JsonObject decor(StubServer s, Shop.Decor shop) {
        JsonObject decor = StubServer.GSON.toJsonTree(shop).getAsJsonObject();
        decor.remove("items");
        decor.remove("story");
        decor.remove("published");
        decor.addProperty("refundPolicy", text(s.orders.book(guide(s, shop)).guideDecorBriefRsp, "policyDesc"));
        return decor;
    }

    /** The services in use, in their order. */
    private static List<JsonObject> items(Shop.Decor shop) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : shop.items) {
            if ("E".equals(item.get("state").getAsString())) {
                items.add(item);
            }
        }
        items.sort((a, b) -> Integer.compare(a.get("sort").getAsInt(), b.get("sort").getAsInt()));
        return items;
    }
}

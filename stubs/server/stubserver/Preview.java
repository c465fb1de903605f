/*
 * The stub server's shop as the preview screens read it (StubServer): each guide's published shop —
 * decor (photos, video, fees, rest days), services and stories — and the pages built from it: the guide
 * home page, the older guide detail page, comments by page and all stories. What other areas keep is read
 * from them: the base info (Mine's profile), the routes (Routes, which also serves one route's detail),
 * the travellers' comments and the deals (Statistics), the refund policy and price note (the orders' shop
 * brief), and the booked days (the accepted orders' days). Seed: data/shops.json (guide 10001's shop).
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

    public final List<Shop> shops = StubServer.seed("shops", Shop.class);

    /** A guide's shop. */
    public static final class Shop {
        public long guideId;
        public Decor decor = new Decor();
        public List<Item> items = new ArrayList<>();
        public List<Story> stories = new ArrayList<>();
    }

    public static final class Decor {
        public long decorId;
        /** 1 no rest all year, 2 no orders on workdays. */
        public int restType = 1;
        /** Rest days, comma-separated seconds. */
        public String restTime = "";
        /** 1 taking orders, 0 paused. */
        public int workState = 1;
        /** Tags separated by "/". */
        public String tag = "";
        /** Photo URLs, comma-separated. */
        public String photo = "";
        public String video = "";
        public String screenshot = "";
        public int itemHours;
        public double extraFee;
        public double mealFee;
        public String profile = "";
        public String refundType = "";
        /** Fees the car price includes, comma-separated names. */
        public String carFee = "";
        public int driveDistance;
        public String serveCityName = "";
    }

    public static final class Item {
        public long itemId;
        /** 1 airport car, 2 airport on foot, 3 day car, 4 day on foot, 5 other. */
        public int itemType;
        public int itemSit;
        public double itemFee;
        public String itemPic = "";
        public String itemSpace = "";
        public String itemModel = "";
        public String otherPlay = "";
        public String otherDesc = "";
        public int otherDay;
        public String pickPlace = "";
        public int sort;
        /** "E" in use, "U" deleted. */
        public String state = "E";
    }

    public static final class Story {
        public long storyId;
        public String storyImage = "";
        public String imageWidth = "";
        public String imageHeight = "";
        public String storyContent = "";
    }

    Preview(StubServer s) {
        s.api("publish/getGuideHomePage.do", r -> {
            Shop shop = shop(r.number("guideId", 0));
            Map<String, Object> page = header(s, shop);
            page.put("storyNum", shop.stories.size());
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
            page.put("story", shop.stories.subList(0, Math.min(3, shop.stories.size())));
            return page;
        });
        s.api("publish/getGuideDetail.do", r -> {
            Shop shop = shop(r.number("guideId", 0));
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
            List<Statistics.Comment> comments = s.statistics.shop(shop(r.number("guideId", 0)).guideId).comments;
            int from = (int) Math.max(0, (r.number("page", 1) - 1) * PAGE_SIZE);
            int to = Math.min(comments.size(), from + PAGE_SIZE);
            return StubServer.map("total", comments.size(),
                    "comments", from < to ? comments.subList(from, to) : new ArrayList<>());
        });
        s.api("publish/getGuideStory.do", r -> shop(r.number("guideId", 0)).stories);
    }

    public Shop shop(long guideId) {
        for (Shop shop : shops) {
            if (shop.guideId == guideId) {
                return shop;
            }
        }
        throw new StubServer.Fail("该当地人还没有店铺");
    }

    /** What the home page and the detail page both show at the top. */
    private static Map<String, Object> header(StubServer s, Shop shop) {
        double low = 0;
        double high = 0;
        List<Item> items = items(shop);
        for (int i = 0; i < items.size(); i++) {
            double fee = items.get(i).itemFee;
            low = i == 0 ? fee : Math.min(low, fee);
            high = i == 0 ? fee : Math.max(high, fee);
        }
        Statistics.Shop stats = s.statistics.shop(shop.guideId);
        Orders.Book book = s.orders.book(guide(s, shop));
        return StubServer.map("commentTotal", stats.comments.size(), "bookTime", booked(book),
                "lowestPrice", money(low), "highestPrice", money(high),
                "nickname", guide(s, shop).nickname, "cityName", shop.decor.serveCityName,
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

    private static Guide guide(StubServer s, Shop shop) {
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

    /** The decor with the refund policy the orders' shop brief holds. */
    private static JsonObject decor(StubServer s, Shop shop) {
        JsonObject decor = StubServer.GSON.toJsonTree(shop.decor).getAsJsonObject();
        JsonObject brief = s.orders.book(guide(s, shop)).guideDecorBriefRsp;
        decor.addProperty("guideId", shop.guideId);
        decor.addProperty("policy", brief.has("policy") ? brief.get("policy").getAsInt() : 0);
        decor.addProperty("refundPolicy", text(brief, "policyDesc"));
        return decor;
    }

    /** The services in use, in their order. */
    private static List<Item> items(Shop shop) {
        List<Item> items = new ArrayList<>();
        for (Item item : shop.items) {
            if ("E".equals(item.state)) {
                items.add(item);
            }
        }
        items.sort((a, b) -> Integer.compare(a.sort, b.sort));
        return items;
    }
}

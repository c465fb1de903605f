/*
 * The stub server's shop statistics (StubServer), for the guide that guideId and token name, computed
 * from the guide's state: the shop's visitors (newest first, 10 a page, grouped by day), the score from
 * the travellers' comments (average, stars per level, rank and best average among the guides), the
 * volume (completed orders, orderStatus 5, in the orders area), the reply rate (the share of comments
 * the guide replied to) and the shop's review state (3 rejected, with the reason).
 * Seed: data/statistics.json (guide 10001: visitors, comments, a rejected review). The shop preview
 * (Preview) lists the same comments.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Statistics {
    static final int PAGE_SIZE = 10;

    /** One guide's shop as its statistics read it. */
    public static final class Shop {
        public long guideId;
        /** The shop's review: 3 rejected (the reason says why). */
        public int state;
        public String reason = "";
        /** Newest first. */
        public List<Visitor> visitors = new ArrayList<>();
        public List<Comment> comments = new ArrayList<>();
    }

    public static final class Visitor {
        public long userId;
        public String nickname = "";
        public String avatar = "";
        /** When the visitor came, ms. */
        public long modifyDate;
    }

    /** A traveller's comment (CommentInfo, as the shop preview lists it). */
    public static final class Comment {
        /** 1 to 5, halves allowed. */
        public double star;
        /** The guide's reply; empty while unreplied. */
        public String replyContent = "";
        public String nickname = "";
        public String avatar = "";
        public String content = "";
        /** ms */
        public long createTime;
        /** Photo URLs, comma-separated. */
        public String photo = "";
    }

    public final List<Shop> shops = StubServer.seed("statistics", Shop.class);

    Statistics(StubServer s) {
        s.api("guideStatistic/getGuideDecorStatistic.do", r -> {
            Guide g = s.account.auth(r);
            Shop shop = shop(g.guideId);
            int replied = 0;
            for (Comment c : shop.comments) {
                if (!c.replyContent.isEmpty()) {
                    replied++;
                }
            }
            int total = shop.comments.size();
            return StubServer.map("totalVisitorNum", shop.visitors.size(), "todayVisitorNum", today(shop),
                    "avgScore", average(shop), "dealNum", dealNum(s, g.guideId),
                    "replyRate", total == 0 ? 0 : replied * 100 / total,
                    "replyRateDesc", "共收到" + total + "条评价，已回复" + replied + "条&回复率 = 已回复的评价数 ÷ 收到的评价数"
                            + "&及时回复游客的评价，能让更多游客选择你",
                    "state", shop.state, "reason", shop.reason);
        });
        s.api("guideStatistic/getGuideScoreStatistic.do", r -> {
            Shop shop = shop(s.account.auth(r).guideId);
            int[] stars = new int[6];
            for (Comment c : shop.comments) {
                stars[(int) Math.max(1, Math.min(5, Math.round(c.star)))]++;
            }
            double avg = average(shop);
            int rank = 1;
            double best = avg;
            for (Shop other : shops) {
                if (!other.comments.isEmpty()) {
                    rank += average(other) > avg ? 1 : 0;
                    best = Math.max(best, average(other));
                }
            }
            return StubServer.map("totalNum", shop.comments.size(), "avgScore", avg, "excellentAvgScore", best,
                    "rank", rank, "fiveStarNum", stars[5], "fourStarNum", stars[4], "threeStarNum", stars[3],
                    "twoStarNum", stars[2], "oneStarNum", stars[1]);
        });
        s.api("guideStatistic/getGuideVisitorStatistic.do", r -> {
            Shop shop = shop(s.account.auth(r).guideId);
            int from = (int) (Math.max(1, r.number("page", 1)) - 1) * PAGE_SIZE;
            Map<String, List<Visitor>> byDay = new LinkedHashMap<>();
            for (Visitor v : shop.visitors.subList(Math.min(from, shop.visitors.size()),
                    Math.min(from + PAGE_SIZE, shop.visitors.size()))) {
                byDay.computeIfAbsent(day(v.modifyDate), k -> new ArrayList<>()).add(v);
            }
            return StubServer.map("totalVisitorNum", shop.visitors.size(), "todayVisitorNum", today(shop),
                    "visitorMap", byDay);
        });
    }

    /** The guide's shop; an empty one for a guide that has none seeded. */
    public Shop shop(long guideId) {
        for (Shop shop : shops) {
            if (shop.guideId == guideId) {
                return shop;
            }
        }
        return new Shop();
    }

    /** The average star, to one decimal; 0 without comments. */
    static double average(Shop shop) {
        double sum = 0;
        for (Comment c : shop.comments) {
            sum += c.star;
        }
        return shop.comments.isEmpty() ? 0 : Math.round(sum * 10 / shop.comments.size()) / 10d;
    }

    private static int today(Shop shop) {
        int n = 0;
        for (Visitor v : shop.visitors) {
            n += day(v.modifyDate).equals(day(System.currentTimeMillis())) ? 1 : 0;
        }
        return n;
    }

    private static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    /** The guide's completed orders in the orders area. */
    static int dealNum(StubServer s, long guideId) {
        int n = 0;
        for (Orders.Book b : s.orders.books) {
            if (b.guideId == guideId) {
                for (JsonObject o : b.orders) {
                    n += o.getAsJsonObject("orderApplyRsp").get("orderStatus").getAsInt() == 5 ? 1 : 0;
                }
            }
        }
        return n;
    }
}

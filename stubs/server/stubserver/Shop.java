/*
 * The stub server's part for the shop each guide builds in the shop editor (StubServer): its base info
 * (saveDecor.do: profile, tag, photo, video and screenshot, or the order calendar: restTime, restType,
 * workState), its services with their settings (saveItem.do: carFee,
 * driveDistance, itemHours, mealFee, policy and the items) and its stories (publishGuideStory.do), kept
 * in the shapes the editor screens send them; the preview (Preview) reads the same shop. A part is complete
 * once what was saved makes it so (base info: a profile and a photo; services: one at least; stories: one
 * at least; routes: one at least, as Routes keeps them); publishing needs all four. A guide's shop (and its
 * decorId) comes with its first save. Seed: data/shops.json (guide 10001's shop, not yet published).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Shop {
    /** One guide's shop. The service settings start at the app's own defaults. */
    public static final class Decor {
        public long guideId;
        public int decorId;
        public boolean published;
        /** What the preview shows besides the editor's parts: rest days (1 no rest all year, 2 no orders on
         *  workdays; days as comma-separated seconds), 1 taking orders or 0 paused, video, refund type, city. */
        public int restType = 1;
        public String restTime = "";
        public int workState = 1;
        public String video = "";
        public String screenshot = "";
        public String refundType = "";
        public String serveCityName = "";
        public String profile = "";
        /** The guide's tags, "/" between them. */
        public String tag = "";
        /** Picture URLs, "," between them. */
        public String photo = "";
        /** The included car fees, "," between them. */
        public String carFee = "过桥费,高速费,停车费,过路费";
        public int driveDistance = 300;
        public int itemHours = 8;
        public double extraFee;
        public double mealFee;
        public int policy = 1;
        /** The services with ServiceInfo's keys (state "E" in use, "U" deleted; deleted ones are dropped on save). */
        public List<JsonObject> items = new ArrayList<>();
        /** The stories: storyId, storyImage, imageWidth, imageHeight, storyContent. */
        public List<JsonObject> story = new ArrayList<>();
    }

    /** The fees a guide may say the car price includes. */
    static final List<String> CAR_FEES = Arrays.asList("过桥费", "高速费", "停车费", "过路费", "餐费", "小费", "进城费");

    /** Each guide's shop, by guideId. */
    public final Map<Long, Decor> shops = new HashMap<>();
    private int lastDecorId = 2000;
    private int lastItemId = 3000;
    private int lastStoryId = 4000;

    Shop(StubServer s) {
        for (Decor d : StubServer.seed("shops", Decor.class)) {
            shops.put(d.guideId, d);
        }
        s.api("disPublish/decorModuleIsFulfilled.do", r -> {
            Guide g = s.account.auth(r);
            Decor d = of(g);
            return StubServer.map("published", d.published, "decorId", d.decorId, "decorFulfill", decorDone(d),
                    "itemFulfill", servicesDone(d), "routeFulfill", routesDone(s, g), "storyFulfill", !d.story.isEmpty());
        });
        s.api("disPublish/publish.do", r -> {
            Guide g = s.account.auth(r);
            Decor d = of(g);
            if (!decorDone(d) || !servicesDone(d) || !routesDone(s, g) || d.story.isEmpty()) {
                throw new StubServer.Fail("请先完善店铺的基本信息、服务内容、线路和故事");
            }
            d.published = true;
            return null;
        });
        s.api("publish/getGuideDecor.do", r -> {
            Decor d = of(s.account.auth(r));
            return StubServer.map("decorId", d.decorId, "profile", d.profile, "tag", d.tag, "photo", d.photo,
                    "video", d.video, "screenshot", d.screenshot, "restTime", d.restTime, "restType", d.restType,
                    "workState", d.workState);
        });
        // A save sends one part of the shop (the base info with its video, or the order calendar): the rest stays.
        s.api("disPublish/saveDecor.do", r -> {
            Decor d = open(s.account.auth(r));
            d.profile = r.params.getOrDefault("profile", d.profile);
            d.tag = r.params.getOrDefault("tag", d.tag);
            d.photo = r.params.getOrDefault("photo", d.photo);
            d.video = r.params.getOrDefault("video", d.video);
            d.screenshot = r.params.getOrDefault("screenshot", d.screenshot);
            d.restTime = r.params.getOrDefault("restTime", d.restTime);
            d.restType = (int) r.number("restType", d.restType);
            d.workState = (int) r.number("workState", d.workState);
            return StubServer.map("decorId", d.decorId);
        });
        s.api("publish/getGuideItem.do", r -> {
            Decor d = of(s.account.auth(r));
            List<String> included = Arrays.asList(d.carFee.split(","));
            List<Object> carFeeList = new ArrayList<>();
            for (int i = 0; i < CAR_FEES.size(); i++) {
                carFeeList.add(StubServer.map("tagId", "" + (i + 1), "tagName", CAR_FEES.get(i), "tagType", 1,
                        "checked", included.contains(CAR_FEES.get(i))));
            }
            return StubServer.map("decorId", d.decorId, "guideId", d.guideId, "carFee", d.carFee,
                    "driveDistance", d.driveDistance, "itemHours", d.itemHours, "extraFee", d.extraFee,
                    "mealFee", d.mealFee, "policy", d.policy, "items", d.items, "carFeeList", carFeeList);
        });
        s.api("disPublish/saveItem.do", r -> {
            Guide g = s.account.auth(r);
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : array(r, "items")) {
                JsonObject item = e.getAsJsonObject();
                if (!"E".equals(item.get("state").getAsString())) {
                    continue;
                }
                if (!item.has("itemId") || item.get("itemId").getAsInt() == 0) {
                    item.addProperty("itemId", ++lastItemId);
                }
                items.add(item);
            }
            Decor d = open(g);
            d.items = items;
            d.carFee = r.param("carFee");
            d.driveDistance = (int) r.number("driveDistance", 0);
            d.itemHours = (int) r.number("itemHours", 0);
            d.mealFee = r.number("mealFee", 0);
            d.policy = (int) r.number("policy", 1);
            return null;
        });
        // The stories of the guide that guideId names: the guide's own (MyStory_Activity) or a traveller's look
        // at them (LookMyStories_Activity), so no token is asked for.
        s.api("publish/getGuideStory.do", r -> {
            Decor d = shops.get(r.number("guideId", 0));
            return d == null ? new ArrayList<>() : d.story;
        });
        s.api("publish/publishGuideStory.do", r -> {
            Guide g = s.account.auth(r);
            List<JsonObject> stories = new ArrayList<>();
            for (JsonElement e : array(r, "story")) {
                JsonObject story = e.getAsJsonObject();
                story.addProperty("storyId", ++lastStoryId);
                stories.add(story);
            }
            open(g).story = stories;
            return null;
        });
    }

    /** The guide's shop; an empty one, not kept, for a guide that has saved nothing yet. */
    private Decor of(Guide g) {
        Decor d = shops.get(g.guideId);
        if (d == null) {
            d = new Decor();
            d.guideId = g.guideId;
        }
        return d;
    }

    /** The guide's shop, made (with its decorId) at the first save. */
    private Decor open(Guide g) {
        Decor d = of(g);
        if (d.decorId == 0) {
            d.decorId = ++lastDecorId;
            shops.put(g.guideId, d);
        }
        return d;
    }

    private static boolean decorDone(Decor d) {
        return !d.profile.isEmpty() && !d.photo.isEmpty();
    }

    private static boolean servicesDone(Decor d) {
        for (JsonObject item : d.items) {
            if ("E".equals(item.get("state").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Routes are Routes' (server.guideRoutes). */
    private static boolean routesDone(StubServer s, Guide g) {
        return !s.guideRoutes.of(g).isEmpty();
    }

    /** A list the app sends as JSON text inside a parameter. */
    private static Iterable<JsonElement> array(Req r, String name) {
        try {
            return JsonParser.parseString(r.param(name)).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new StubServer.Fail("参数有误");
        }
    }
}

/*
 * The stub server's part for routes and scenic spots (StubServer): each guide's routes (days of stops,
 * in the guide's order), the scenic spots and restaurants a stop names (seeded ones plus each guide's
 * own, added by publish/pubScenic.do) and the platform's recommended routes.
 * Seed: data/scenics.json, data/official_routes.json.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Routes {
    /** A scenic spot (type 1) or restaurant (type 2); owner 0 for seeded ones, else the guide that added it. */
    public static final class Scenic {
        public int id;
        public int type;
        public long owner;
        public String title = "";
        public String city = "";
        public String code = "";
        /** Picture URLs, ";" between them. */
        public String scenicImages = "";
        public String adviseTime = "";
        public String scenicDesc = "";
        public String phoneNumber = "";
        public String address = "";
        public String businessHours = "";
        public String latitude = "";
        public String longitude = "";
        public double star;
    }

    /** One stop of a route: a spot and the guide's note on it. */
    public static final class Stop {
        public int branchId;
        public int scenicId;
        public int scenicType;
        public String scenicExp = "";
    }

    public static final class Route {
        public int routeId;
        public String routeName = "";
        public String cover = "";
        /** The days, each its stops in order. */
        public List<List<Stop>> branchs = new ArrayList<>();
    }

    public final List<Scenic> scenics = StubServer.seed("scenics", Scenic.class);
    public final List<Route> official = StubServer.seed("official_routes", Route.class);
    /** Each guide's routes, in the order the guide set. */
    public final Map<Long, List<Route>> routes = new HashMap<>();
    private int lastRouteId = 1000;
    private int lastBranchId = 5000;

    Routes(StubServer s) {
        s.api("publish/getRouteBaseInfoList.do", r -> {
            List<Object> list = new ArrayList<>();
            for (Route route : of(s.account.auth(r))) {
                list.add(base(route));
            }
            return list;
        });
        s.api("publish/getRouteDetail.do", r -> detail(find(of(s.account.auth(r)), (int) r.number("routeId", 0))));
        s.api("disPublish/saveRoute.do", r -> {
            Guide g = s.account.auth(r);
            JsonObject json = JsonParser.parseString(r.param("routeJson")).getAsJsonObject();
            Route route = new Route();
            route.routeId = json.has("routeId") ? json.get("routeId").getAsInt() : 0;
            route.routeName = text(json, "routeName");
            route.cover = text(json, "cover");
            if (route.routeName.isEmpty()) {
                throw new StubServer.Fail("请输入路线名");
            }
            // Stops arrive as one list, each with its day; a day without stops is dropped.
            Map<Integer, List<Stop>> days = new TreeMap<>();
            if (json.has("branchs")) {
                for (JsonElement e : json.getAsJsonArray("branchs")) {
                    JsonObject o = e.getAsJsonObject();
                    Stop stop = new Stop();
                    stop.branchId = o.has("branchId") ? o.get("branchId").getAsInt() : 0;
                    stop.scenicId = o.get("scenicId").getAsInt();
                    stop.scenicType = o.get("scenicType").getAsInt();
                    stop.scenicExp = text(o, "scenicExp");
                    scenic(g, stop.scenicId, stop.scenicType);
                    if (stop.branchId <= 0) {
                        stop.branchId = ++lastBranchId;
                    }
                    days.computeIfAbsent(o.get("day").getAsInt(), d -> new ArrayList<>()).add(stop);
                }
            }
            if (days.isEmpty()) {
                throw new StubServer.Fail("请至少添加一个景点");
            }
            route.branchs.addAll(days.values());
            List<Route> mine = of(g);
            if (route.routeId == 0) {
                route.routeId = ++lastRouteId;
                mine.add(route);
            } else {
                mine.set(mine.indexOf(find(mine, route.routeId)), route);
            }
            return base(route);
        });
        s.api("disPublish/deleteRoute.do", r -> {
            List<Route> mine = of(s.account.auth(r));
            mine.remove(find(mine, (int) r.number("routeId", 0)));
            return null;
        });
        s.api("disPublish/saveRouteSort.do", r -> {
            List<Route> mine = of(s.account.auth(r));
            List<Route> sorted = new ArrayList<>();
            for (String id : r.param("routeIds").split(",")) {
                Route route = find(mine, Integer.parseInt(id.trim()));
                if (!sorted.contains(route)) {
                    sorted.add(route);
                }
            }
            // Routes the list leaves out keep their order after the listed ones.
            for (Route route : mine) {
                if (!sorted.contains(route)) {
                    sorted.add(route);
                }
            }
            mine.clear();
            mine.addAll(sorted);
            return null;
        });
        s.api("publish/getRouteRecommendList.do", r -> {
            s.account.auth(r);
            List<Object> list = new ArrayList<>();
            for (Route route : official) {
                list.add(detail(route));
            }
            return list;
        });
        s.api("publish/searchScenicCity.do", r -> {
            Guide g = s.account.auth(r);
            Map<String, Object> cities = new LinkedHashMap<>();
            for (Scenic scenic : scenics) {
                if (visible(g, scenic) && scenic.city.contains(r.param("keyword"))) {
                    cities.putIfAbsent(scenic.code, StubServer.map("city", scenic.city, "code", scenic.code));
                }
            }
            return new ArrayList<>(cities.values());
        });
        s.api("publish/searchScenic.do", r -> {
            Guide g = s.account.auth(r);
            String code = r.param("cityCode");
            List<Object> list = new ArrayList<>();
            for (Scenic scenic : scenics) {
                if (visible(g, scenic) && scenic.type == r.number("scenicType", 1)
                        && (code.isEmpty() || code.equals(scenic.code)) && scenic.title.contains(r.param("keyword"))) {
                    list.add(StubServer.map("scenicId", scenic.id, "scenicName", scenic.title, "city", scenic.city,
                            "scenicImages", firstImage(scenic), "adviseTime", scenic.adviseTime, "star", String.valueOf(scenic.star)));
                }
            }
            return list;
        });
        s.api("publish/getScenicDetail.do", r -> {
            Scenic c = null;
            for (Scenic scenic : scenics) {
                if (scenic.id == r.number("scenicId", 0) && scenic.type == r.number("scenicType", 0)) {
                    c = scenic;
                }
            }
            if (c == null) {
                throw new StubServer.Fail("景点不存在");
            }
            return StubServer.map("id", c.id, "title", c.title, "scenicImages", c.scenicImages, "adviseTime", c.adviseTime,
                    "scenicDesc", c.scenicDesc, "phoneNumber", c.phoneNumber, "address", c.address,
                    "businessHours", c.businessHours, "latitude", c.latitude, "longitude", c.longitude,
                    "star", String.valueOf(c.star));
        });
        s.api("publish/pubScenic.do", r -> {
            Guide g = s.account.auth(r);
            int type = (int) r.number("scenicType", 0);
            if (type != 1 && type != 2) {
                throw new StubServer.Fail("景点类型错误");
            }
            if (r.param("scenicName").isEmpty() || r.param("city").isEmpty() || r.param("scenicImages").isEmpty()) {
                throw new StubServer.Fail("请填写完整的景点信息");
            }
            Scenic c = new Scenic();
            c.id = scenics.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
            c.type = type;
            c.owner = g.guideId;
            c.title = r.param("scenicName");
            c.city = r.param("city");
            c.code = r.param("code");
            c.scenicDesc = r.param("scenicDesc");
            c.scenicImages = r.param("scenicImages");
            scenics.add(c);
            return null;
        });
    }

    /** The guide's routes (an empty list at first). */
    public List<Route> of(Guide g) {
        return routes.computeIfAbsent(g.guideId, id -> new ArrayList<>());
    }

    private static Route find(List<Route> list, int routeId) {
        for (Route route : list) {
            if (route.routeId == routeId) {
                return route;
            }
        }
        throw new StubServer.Fail("线路不存在");
    }

    /** Seeded spots, and the guide's own. */
    private static boolean visible(Guide g, Scenic scenic) {
        return scenic.owner == 0 || scenic.owner == g.guideId;
    }

    private Scenic scenic(Guide g, int id, int type) {
        for (Scenic scenic : scenics) {
            if (scenic.id == id && scenic.type == type && (g == null || visible(g, scenic))) {
                return scenic;
            }
        }
        throw new StubServer.Fail("景点不存在");
    }

    private static String firstImage(Scenic scenic) {
        return scenic.scenicImages.split(";")[0];
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    /** A route in a list: RouteInfo's keys. */
    static Map<String, Object> base(Route route) {
        int stops = 0;
        for (List<Stop> day : route.branchs) {
            stops += day.size();
        }
        return StubServer.map("routeId", route.routeId, "routeName", route.routeName, "cover", route.cover,
                "dayNum", route.branchs.size(), "scenicNum", stops);
    }

    /** A route with its days of stops: NewWayInfo's keys, each stop NewScenicInfo's. */
    Map<String, Object> detail(Route route) {
        List<List<Object>> days = new ArrayList<>();
        for (List<Stop> day : route.branchs) {
            List<Object> stops = new ArrayList<>();
            for (Stop stop : day) {
                Scenic c = scenic(null, stop.scenicId, stop.scenicType);
                stops.add(StubServer.map("branchId", stop.branchId, "cityName", c.city, "scenicName", c.title,
                        "scenicExp", stop.scenicExp, "day", days.size() + 1, "scenicId", String.valueOf(c.id),
                        "scenicImages", firstImage(c), "star", c.star, "adviseTime", c.adviseTime,
                        "longitude", c.longitude, "latitude", c.latitude, "scenicType", c.type,
                        "routeId", route.routeId));
            }
            days.add(stops);
        }
        Map<String, Object> m = base(route);
        m.put("branchs", days);
        return m;
    }
}

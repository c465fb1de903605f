/*
 * Tests the guide's public home page as a preview, with routes added to the stub server on top of
 * its seeded shop. openPreview builds GuideHome_Activity with the logged-in guide's id and waits
 * until the loading view is gone and both the service and story lists exist. The tests then check
 * the header and tabs, the services list after its view is rebuilt, a video download that fails
 * and then succeeds, a route's detail screen, and the paging of all comments. Screens opened from
 * the home page are built from the intent it started, so each one runs with the extras the home
 * page passed.
 */
package com.mimenix.fragment.guidehome;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.TestMediaStore;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.Routes;
import stubserver.Statistics;
import stubserver.StubServer;

import static com.mimenix.Waits.until;
import static com.mimenix.testutil.Jobs.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideHomeTest {

    /**
     * Started fresh for each test, so the routes and any edits made to the seeded shop do not
     * carry over.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        login(server.account.byMobile("13800000001"));
        // The routes must be in place before openPreview, because the home page reads them while
        // it loads.
        addRoutes(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Three routes of the guide in the routes area, of seeded spots (1 sight, 2 restaurant). */
    public static void addRoutes(StubServer server) {
        // The list returned for the account is changed in place, so the stub server serves these
        // routes.
        List<Routes.Route> routes = server.guideRoutes.of(server.account.byMobile("13800000001"));
        // Each inner array is one day, read as pairs of scenicId and scenicType: route 1 is one
        // day with stops 101 (type 1), 201 (type 2) and 102 (type 1).
        routes.add(route(1, "北京一日游", new int[][]{{101, 1, 201, 2, 102, 1}}));
        routes.add(route(2, "京沪两日游", new int[][]{{101, 1}, {103, 1, 202, 2}}));
        routes.add(route(3, "杭州一日游", new int[][]{{104, 1}}));
    }

    /**
     * Builds a route whose branchs hold one list of stops per day, in the order the days are
     * given.
     */
    private static Routes.Route route(int id, String name, int[][] days) {
        Routes.Route route = new Routes.Route();
        route.routeId = id;
        route.routeName = name;
        for (int[] day : days) {
            List<Routes.Stop> stops = new ArrayList<>();
            // Steps by two because each stop takes two ints; an odd-length day would throw at
            // day[i + 1].
            for (int i = 0; i < day.length; i += 2) {
                Routes.Stop stop = new Routes.Stop();
                stop.scenicId = day[i];
                stop.scenicType = day[i + 1];
                stops.add(stop);
            }
            route.branchs.add(stops);
        }
        return route;
    }

    /** The preview as PublishShop_Activity opens it. */
    static Activity openPreview() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideHome_Activity.class);
        // Whatever getGuideId returns is turned into an Integer through its string form; a
        // non-numeric value would throw NumberFormatException here.
        intent.putExtra("guideId", Integer.valueOf("" + MyTools.getGuideId(RuntimeEnvironment.getApplication())));
        final Activity home = Robolectric.buildActivity(GuideHome_Activity.class, intent).setup().get();
        // Header data and the tab lists arrive asynchronously, so the home page counts as ready
        // only when the loading view is gone and both list views are in the tree.
        until("the home page", () -> home.findViewById(R.id.linAnim_guidehome).getVisibility() == View.GONE
                && home.findViewById(R.id.list_guidehome_service) != null
                && home.findViewById(R.id.list_guidehome_mystory) != null);
        return home;
    }

    /**
     * Package-level so that other tests in this package can read labels the same way; the id must
     * name a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theServicesTabComesBackWithItsViewAndAServiceWithoutPicturesShowsNone() throws Exception {
        // previewShowsTheShopAndTheAboutTab sees 4 services from the same seed, so giving this
        // item state "E" adds it to the list, and the count below is 5.
        server.shop.shops.get(10001L).items.get(1).addProperty("state", "E"); // the airport walk, no pictures
        Activity home = openPreview();
        FragmentManager fm = ((AppCompatActivity) home).getSupportFragmentManager();
        for (Fragment tab : fm.getFragments()) {
            // commitNow runs each step at once, so the tab's view is destroyed and made again
            // before the list is looked up below.
            if (tab instanceof GuideHome_One_Fragment) { // its view destroyed and made again, as on a back-stack return
                fm.beginTransaction().detach(tab).commitNow();
                fm.beginTransaction().attach(tab).commitNow();
            }
        }
        ListView services = (ListView) home.findViewById(R.id.list_guidehome_service);
        assertEquals(5, services.getAdapter().getCount());
        // getView with a null convertView builds a fresh row for position 1, the item changed
        // above.
        View walk = services.getAdapter().getView(1, null, services);
        assertEquals(View.GONE, walk.findViewById(R.id.tvItem_guideService_picNum).getVisibility());
        walk.findViewById(R.id.ivItem_guideService_pic).performClick();
        // Null means the tap on the picture started no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aVideoThatFailedToDownloadIsNotPlayedAndTheNextTapTriesAgain() throws Exception {
        // The URL points at a qiniu path that server.qiniu.files does not hold yet, so the first
        // download cannot succeed.
        server.shop.shops.get(10001L).video = UrlTools.qiniu_host_video + "g10001/trip.mp4"; // not uploaded yet
        TestMediaStore.forgetFileProviderRoots();
        Activity home = openPreview();
        View video = home.findViewById(R.id.ivVideo_guidehome);
        video.performClick();
        // The progress bar going away marks the end of the download, whether it failed or not.
        until("the download's end", () -> home.findViewById(R.id.progressBar_guidehome).getVisibility() == View.GONE);
        assertNull(shadowOf(home).getNextStartedActivity());

        // With the file now on the stub server, the second tap's download can succeed.
        server.qiniu.files.put("g10001/trip.mp4", new byte[]{1, 2, 3});
        video.performClick();
        // Each poll removes one started intent and retries until one of them is an ACTION_VIEW.
        until("the video plays", () -> {
            Intent play = shadowOf(home).getNextStartedActivity();
            return play != null && Intent.ACTION_VIEW.equals(play.getAction());
        });
    }

    @Test
    public void previewShowsTheShopAndTheAboutTab() throws Exception {
        Activity home = openPreview();
        assertEquals("小林•清迈", text(home, R.id.tv_guidehome_namecity));
        assertEquals("服务城市：清迈", text(home, R.id.tv_guidehome_servicecity));
        assertEquals("200-500", text(home, R.id.tv_guidehome_price));
        assertEquals("评分：4.1分", text(home, R.id.tv_guidehome_score));
        assertEquals("交易：2笔", text(home, R.id.tv_guidehome_orders));
        assertEquals("3张", text(home, R.id.tv_guidehome_picNum));

        // services in use (the deleted one left out), first the airport car
        ListView services = (ListView) home.findViewById(R.id.list_guidehome_service);
        // One seeded service is left out, so four rows remain and the airport car is first.
        assertEquals(4, services.getAdapter().getCount());
        View first = services.getAdapter().getView(0, null, services);
        assertEquals("接送机包车", ((TextView) first.findViewById(R.id.tvItem_type_guideService)).getText().toString());
        assertEquals("清迈国际机场", ((TextView) first.findViewById(R.id.tvItem_guideService_airport)).getText().toString());
        // routes two by two, captions of the first page
        assertEquals("北京一日游", text(home, R.id.tv_guidehome_routeName1));
        // Route 1 has one day with three stops; route 2 has two days with 101 on the first and 103
        // and 202 on the second, also three stops, which gives "2天 3个景点".
        assertEquals("1天 3个景点", text(home, R.id.tv_guidehome_desc1));
        assertEquals("京沪两日游", text(home, R.id.tv_guidehome_routeName2));
        assertEquals("2天 3个景点", text(home, R.id.tv_guidehome_desc2));

        // the about tab: profile and the first three of four stories, with the way to all of them
        ((TabLayout) home.findViewById(R.id.tab_guidehome)).getTabAt(1).select();
        assertEquals("女", text(home, R.id.tv_guidehome_guideGender));
        assertEquals("摄影师", text(home, R.id.tv_guidehome_guideJob));
        assertEquals("5年", text(home, R.id.tv_guidehome_guideStaytime));
        assertEquals("杭州", text(home, R.id.tv_guidehome_guideHometown));
        // Only three of the four stories are listed here, while the screen opened next lists all
        // four.
        assertEquals(3, ((ListView) home.findViewById(R.id.list_guidehome_mystory)).getAdapter().getCount());
        home.findViewById(R.id.lin_guidehome_allStories).performClick();

        Intent all = shadowOf(home).getNextStartedActivity();
        assertEquals(LookMyStories_Activity.class.getName(), all.getComponent().getClassName());
        final Activity stories = Robolectric.buildActivity(LookMyStories_Activity.class, all).setup().get();
        final ListView list = (ListView) stories.findViewById(R.id.list_mystories);
        // The stories screen fills its list asynchronously, so the adapter is null until that load
        // ends.
        until("all stories", () -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        View last = list.getAdapter().getView(3, null, list);
        assertEquals("每年都会去一次清莱。", ((TextView) last.findViewById(R.id.tvItem_mystory_desc)).getText().toString());
    }

    @Test
    public void aRoutePictureOpensItsDaysAndStops() throws Exception {
        Activity home = openPreview();
        // The second route picture opens route 2.
        home.findViewById(R.id.ivItem_guidehome_routes_pic2).performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RouteDetail_Activity.class.getName(), intent.getComponent().getClassName());
        final Activity detail = Robolectric.buildActivity(RouteDetail_Activity.class, intent).setup().get();
        assertEquals("2天 3个景点", text(detail, R.id.tvDesc_routeDetail));
        final RecyclerView days = (RecyclerView) detail.findViewById(R.id.recycler_routeDetail);
        // Route 2 has two days, so two child rows show that the detail has been laid out.
        until("the route's days", () -> days.getChildCount() == 2);
        assertEquals("京沪两日游", text(detail, R.id.tvTitle_routeDetail));
        assertEquals("DAY02", ((TextView) days.getChildAt(1).findViewById(R.id.tvItem_routeDetail_day)).getText().toString());
        // Day two's stops 103 (type 1, a sight) and 202 (type 2, a restaurant) each get their own
        // line, with a different prefix for each type.
        assertEquals("玩  外滩  建议游玩时间:2小时\n吃  老城隍庙小吃  建议游玩时间:1小时",
                ((TextView) days.getChildAt(1).findViewById(R.id.tvItem_routeDetail_stops)).getText().toString());
    }

    @Test
    public void allCommentsArePagedAndTheirPicturesOpen() throws Exception {
        // Four five-star comments are added to the shop's seeded ones, enough to go past the first
        // page of ten.
        List<Statistics.Comment> comments = server.statistics.shop(10001).comments;
        for (String name : new String[]{"Anna", "刘同学", "孙阿姨", "Mike"}) {
            Statistics.Comment c = new Statistics.Comment();
            c.nickname = name;
            c.content = "很满意";
            c.star = 5;
            comments.add(c);
        }
        Activity home = openPreview();
        home.findViewById(R.id.lin_guidehome_allComments).performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LookAllComments.class.getName(), intent.getComponent().getClassName());
        final Activity all = Robolectric.buildActivity(LookAllComments.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) all.findViewById(R.id.recycler_comment);
        // ten a page, then the "load more" row
        until("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11);
        // The adapter count changes before the rows are laid out, so the test also waits for the
        // children before it taps one of them.
        until("the rows", () -> list.getChildCount() == 11);
        // Child 10 is the load-more row, which follows the ten comments.
        list.getChildAt(10).findViewById(R.id.tvItem_bottom_loadmore).performClick();
        // After the next page is loaded the list holds 12 items, and the last one is the last
        // comment added above.
        until("the second page", () -> list.getAdapter().getItemCount() == 12);
        until("the rows", () -> list.getChildCount() == 12);
        assertEquals("Mike", ((TextView) list.getChildAt(11).findViewById(R.id.tvItem_comment_name)).getText().toString());

        // The first comment has two pictures; tapping the second one must pass index 1, both
        // picture URLs and the comment's text.
        RecyclerView pics = (RecyclerView) list.getChildAt(0).findViewById(R.id.gridItem_comment_pics);
        assertEquals(2, pics.getChildCount());
        pics.getChildAt(1).findViewById(R.id.ivItem_comment_pic_new).performClick();
        Intent look = shadowOf(all).getNextStartedActivity();
        // The picture viewer is matched by its class name as a string.
        assertEquals("com.mimenix.fragment.store.LookPics", look.getComponent().getClassName());
        assertEquals(1, look.getIntExtra("index", -1));
        assertEquals(2, look.getStringArrayExtra("pics").length);
        assertEquals("小林很专业，古城的寺庙讲得特别好", look.getStringExtra("comment"));
    }
}

/*
 * Tests route management against a stub server: the list screen, the route editor and the stop
 * search and detail screens it opens. Screens are built from the intents their callers started.
 * Results are passed back by hand, and RecyclerViews are measured and laid out before rows are
 * read. Stops added in the editor are read from the static per-day lists in
 * RecyclerScenicParent_Adapter. The tests cover creating a route with a cropped cover and two days
 * of stops, then editing, moving to the top, deleting and saving the order. They also cover
 * copying an official route, a failed load, and a cover that vanished before upload.
 */
package com.mimenix.fragment.store;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.adapter.RecyclerScenicParent_Adapter;
import com.mimenix.info.ScenicInfo;
import com.mimenix.tools.UrlTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Guide;
import stubserver.Routes;
import stubserver.StubServer;

import static com.mimenix.testutil.Jobs.login;
import static com.mimenix.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WayManager_ActivityTest {
    private StubServer server;
    private Guide guide;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        guide = server.account.byMobile("13800000001");
        login(guide);
        // The cover flow keeps files in the Pictures directory; the last test deletes them from
        // there.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void createsRouteWithCoverAndTwoDaysOfStops() throws InterruptedException {
        // The guide's own restaurant, made earlier with CustomScenic_Activity
        Routes.Scenic own = new Routes.Scenic();
        own.id = 301;
        own.type = 2;
        own.owner = guide.guideId;
        own.title = "胡同私房菜";
        own.city = "北京";
        own.code = "110100";
        server.guideRoutes.scenics.add(own);

        WayManager_Activity manager = openManager();
        manager.findViewById(R.id.tvAdd_WayManager).performClick();
        ShadowActivity.IntentForResult add = shadowOf(manager).getNextStartedActivityForResult();
        NewEditRoute_Activity editor = Robolectric.buildActivity(NewEditRoute_Activity.class, add.intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_addway_wayName)).setText("北京两日游");
        pickCover(editor);
        RecyclerView days = editor.findViewById(R.id.listWay_main);
        // The add-day button on day 0 appends a second day.
        row(days, 0).findViewById(R.id.tvItem_way_add_oneday).performClick();
        until("a second day", () -> days.getAdapter().getItemCount() == 2);
        // Day 1 gets a seeded spot through the scenic button, and day 2 gets the guide's own spot
        // through the room button.
        addStop(editor, row(days, 0).findViewById(R.id.tvAdd_way_scenic), "故宫博物院", 0);
        addStop(editor, row(days, 1).findViewById(R.id.tvAdd_way_room), "胡同私房菜", 1);

        editor.findViewById(R.id.tvSure_add_way_).performClick();
        until("the route saved", editor::isFinishing);
        // The editor's result goes back to the manager, which then shows the new route.
        shadowOf(manager).receiveResult(add.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        View first = row(manager.findViewById(R.id.list_add_way_main), 0);
        assertEquals("北京两日游", text(first, R.id.tvItem_wayName_main));
        // The summary counts days and stops: two days with one stop each.
        assertEquals("2天，2个景点", text(first, R.id.tvItem_wayManager_days));
        Routes.Route saved = server.guideRoutes.of(guide).get(0);
        // The saved days keep their stops' spot ids: 101 for the seeded spot, 301 for the guide's
        // own.
        assertEquals(101, saved.branchs.get(0).get(0).scenicId);
        assertEquals(301, saved.branchs.get(1).get(0).scenicId);
        // The cover URL is the upload host plus a key the stub upload store holds.
        assertTrue(server.qiniu.files.containsKey(saved.cover.substring(UrlTools.qiniu_host.length())));
    }

    @Test
    public void editsReordersMovesToTopAndDeletes() throws InterruptedException {
        // Routes added here before the manager opens are what it loads.
        List<Routes.Route> mine = server.guideRoutes.of(guide);
        mine.add(route(1001, "线路一"));
        mine.add(route(1002, "线路二"));
        mine.add(route(1003, "线路三"));
        WayManager_Activity manager = openManager();
        RecyclerView list = manager.findViewById(R.id.list_add_way_main);

        NewEditRoute_Activity editor = openEditor(manager, row(list, 1), "线路二");
        ((EditText) editor.findViewById(R.id.et_addway_wayName)).setText("线路二（改）");
        editor.findViewById(R.id.tvSure_add_way_).performClick();
        until("the route saved", editor::isFinishing);
        answer(manager, editor);

        // Moving row 2 to the top turns [一, 二（改）, 三] into [三, 一, 二（改）].
        row(list, 2).findViewById(R.id.ivItem_wayManager_uptop).performClick();
        assertEquals(Arrays.asList("线路三", "线路一", "线路二（改）"), names(list));

        editor = openEditor(manager, row(list, 1), "线路一");
        editor.findViewById(R.id.tvDel_route_add).performClick();
        // Deleting asks for confirmation in a dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSure_del_pic).performClick();
        until("the route deleted", editor::isFinishing);
        answer(manager, editor);
        assertEquals(Arrays.asList("线路三", "线路二（改）"), names(list));

        // Saving sends the order, and the server's list then matches the screen.
        manager.findViewById(R.id.tv_wayManager_save).performClick();
        until("the order saved", manager::isFinishing);
        assertEquals(6, shadowOf(manager).getResultCode());
        List<String> onServer = new ArrayList<>();
        for (Routes.Route r : mine) {
            onServer.add(r.routeName);
        }
        assertEquals(Arrays.asList("线路三", "线路二（改）"), onServer);
    }

    @Test
    public void addsAnOfficialRoute() throws InterruptedException {
        WayManager_Activity manager = openManager();
        manager.findViewById(R.id.tv_wayManager_addOfficial).performClick();
        ShadowActivity.IntentForResult official = shadowOf(manager).getNextStartedActivityForResult();
        AddOfficial_Activity page = Robolectric.buildActivity(AddOfficial_Activity.class, official.intent).setup().get();
        ListView routes = page.findViewById(R.id.list_addOfficial);
        // The stub server offers exactly two recommended routes.
        until("the recommended routes", () -> routes.getAdapter() != null && routes.getAdapter().getCount() == 2);
        routes.performItemClick(null, 0, 0);
        page.findViewById(R.id.tv_addOfficial_sure).performClick();
        until("the route added", page::isFinishing);
        shadowOf(manager).receiveResult(official.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        View first = row(manager.findViewById(R.id.list_add_way_main), 0);
        assertEquals("北京两日经典游", text(first, R.id.tvItem_wayName_main));
        assertEquals("2天，3个景点", text(first, R.id.tvItem_wayManager_days));
        Routes.Route copy = server.guideRoutes.of(guide).get(0);
        assertEquals("北京两日经典游", copy.routeName);
        // The added route is a copy with its own id, not the official route's id.
        assertNotEquals(90001, copy.routeId);
    }

    @Test
    public void failedLoadShowsPlaceholderAndEmptyListIsNotSaved() throws InterruptedException {
        // With the guide's token changed the load fails, the placeholder shows, and saving the
        // empty list is refused with a toast.
        guide.token = "expired";
        WayManager_Activity manager = openManager();
        until("the error placeholder", () -> manager.findViewById(R.id.lin_load_placeholder).getVisibility() == View.VISIBLE);
        manager.findViewById(R.id.tv_wayManager_save).performClick();
        assertEquals("请至少添加一条线路", ShadowToast.getTextOfLatestToast());
        assertTrue(!manager.isFinishing());
    }

    /** As PublishShop_Activity opens it, for the guide's shop. */
    private WayManager_Activity openManager() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WayManager_Activity.class).putExtra("decorId", 1);
        WayManager_Activity manager = Robolectric.buildActivity(WayManager_Activity.class, intent).setup().get();
        // The loading view is hidden once the route list has arrived.
        until("the routes loaded", () -> manager.findViewById(R.id.linAnim_guidehome).getVisibility() == View.GONE);
        return manager;
    }

    private NewEditRoute_Activity openEditor(WayManager_Activity manager, View row, String name) throws InterruptedException {
        row.performClick();
        Intent intent = shadowOf(manager).getNextStartedActivityForResult().intent;
        NewEditRoute_Activity editor = Robolectric.buildActivity(NewEditRoute_Activity.class, intent).setup().get();
        // The editor fills the name field only after loading the route, so the wait compares it
        // with the expected name.
        until("the route loaded", () -> name.equals(text(editor.getWindow().getDecorView(), R.id.et_addway_wayName)));
        return editor;
    }

    @Test
    public void aRouteWhoseCoverFailedToUploadIsNotSaved() throws InterruptedException {
        // The editor is built directly, without a manager, from these extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewEditRoute_Activity.class)
                .putExtra("request", 84).putExtra("index", 0).putExtra("routeId", 0);
        NewEditRoute_Activity editor = Robolectric.buildActivity(NewEditRoute_Activity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_addway_wayName)).setText("北京一日游");
        pickCover(editor);
        addStop(editor, row(editor.findViewById(R.id.listWay_main), 0).findViewById(R.id.tvAdd_way_scenic), "故宫博物院", 0);
        // Every file in Pictures is deleted, the cropped cover included.
        for (File cover : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()) {
            cover.delete(); // gone from storage before it is sent
        }
        editor.findViewById(R.id.tvSure_add_way_).performClick();
        // The wait ends when the saving dialog closes; the editor stays open and the server gets
        // no route.
        until("the saving's end", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(editor.isFinishing());
        assertEquals(0, server.guideRoutes.of(guide).size());
    }

    private static void answer(Activity caller, Activity called) {
        // The called screen's own intent stands as the request it answers.
        shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
    }

    /** A stop from AddScenic_Activity, as the day's button opens it: search the city, open the spot, add it. */
    private static void addStop(NewEditRoute_Activity editor, View addButton, String name, int day) throws InterruptedException {
        // The day's button starts the search screen with plain startActivity.
        addButton.performClick();
        AddScenic_Activity search = Robolectric.buildActivity(AddScenic_Activity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.et_addScenic_city)).setText("北京");
        search.findViewById(R.id.tv_addScenic_searchCity).performClick();
        ListView cities = search.findViewById(R.id.list_addScenic_city);
        until("the city found", () -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
        cities.performItemClick(null, 0, 0);
        ListView spots = search.findViewById(R.id.list_addScenic_scenic);
        // position() returns -1 until the spot appears in the list.
        until(name + " found", () -> position(spots, name) >= 0);
        spots.performItemClick(null, position(spots, name), 0);
        // Tapping a spot starts the detail screen for a result.
        ShadowActivity.IntentForResult detail = shadowOf(search).getNextStartedActivityForResult();
        ScenicDetail_Activity page = Robolectric.buildActivity(ScenicDetail_Activity.class, detail.intent).setup().get();
        until("the detail", () -> name.equals(text(page.getWindow().getDecorView(), R.id.tvTitle_scenicDetail)));
        page.findViewById(R.id.btn_scenicDetail_addScenic).performClick();
        // Once given the detail's result, the search screen finishes itself.
        shadowOf(search).receiveResult(detail.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(search.isFinishing());
        // The day's static list must hold exactly the one stop just added.
        until("the stop in day " + (day + 1), () -> RecyclerScenicParent_Adapter.datas.get(day).size() == 1
                && name.equals(RecyclerScenicParent_Adapter.datas.get(day).get(0).getScenicName()));
    }

    /** The cover: "从相册中选择" in the popup, a picture picked, then cropped. */
    static void pickCover(NewEditRoute_Activity editor) {
        editor.findViewById(R.id.iv_editRoute_cover).performClick();
        // The cover tap shows a popup window; its album item starts the gallery pick.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // The gallery answers with a content URI, after which the editor starts a crop.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop answers with a 340×340 bitmap in the "data" extra.
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(340, 340, Bitmap.Config.ARGB_8888)));
    }

    /** The row at a position, laid out. */
    static View row(RecyclerView list, int position) {
        // Without a measure and layout the list binds no rows and findViewHolderForAdapterPosition
        // returns null. The fixed 1080×4000 size is tall enough for every row these tests read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is laid out before its name is read.
            names.add(text(row(list, i), R.id.tvItem_wayName_main));
        }
        return names;
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((ScenicInfo) list.getAdapter().getItem(i)).getScenicName())) {
                return i;
            }
        }
        return -1;
    }

    /** A route of one day, at the 故宫 stop. */
    private static Routes.Route route(int id, String name) {
        Routes.Route route = new Routes.Route();
        route.routeId = id;
        route.routeName = name;
        // The cover is the upload host plus route/<id>.jpg, and the stop's branchId is id × 10,
        // e.g. 1001 gives 10010.
        route.cover = UrlTools.qiniu_host + "route/" + id + ".jpg";
        Routes.Stop stop = new Routes.Stop();
        stop.branchId = id * 10;
        stop.scenicId = 101;
        stop.scenicType = 1;
        // One day holding the single stop, in a mutable list.
        route.branchs.add(new ArrayList<>(Arrays.asList(stop)));
        return route;
    }
}

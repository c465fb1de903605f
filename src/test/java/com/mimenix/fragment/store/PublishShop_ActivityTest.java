/*
 * Robolectric tests of the shop publishing hub, run against a stub server with a seeded guide
 * logged in. Each test opens the hub and reads its four tick icons as a four-digit string. To
 * cover a part, the `edit` helper taps that part's row and checks which editor was started for a
 * result. It then changes the server's data directly, the way that editor would have saved it.
 * Finally it feeds result code 6 back and waits until the ticks match. The tests cover ticking and
 * publishing, taps while the shop's status cannot load, and a publish the server refuses.
 */
package com.mimenix.fragment.store;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.mimenix.R;
import com.mimenix.Waits;
import com.mimenix.fragment.guidehome.GuideHome_Activity;
import com.mimenix.testutil.Jobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.Guide;
import stubserver.Routes;
import stubserver.Shop;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishShop_ActivityTest {

    /**
     * A fresh stub server for each test, stopped in tearDown. Tests read and change its shop and
     * route stores directly instead of driving the editors.
     */
    private StubServer server;
    private Guide guide;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // This guide's guideId is the key of its shop in server.shop.shops and of its routes in
        // server.guideRoutes.
        guide = server.account.byMobile("13800000001");
        Jobs.login(guide);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Frag_ShopHome opens it with the shop's review state and reason. */
    private static PublishShop_Activity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishShop_Activity.class);
        // The same extras the hub always receives here: state 0 and an empty reason.
        intent.putExtra("state", 0);
        intent.putExtra("reason", "");
        PublishShop_Activity hub = Robolectric.buildActivity(PublishShop_Activity.class, intent).setup().get();
        // The hub hides the loading view once the parts' state has arrived; ticks read before that
        // could still show the initial icons.
        Waits.until("the parts' state loaded", () -> hub.findViewById(R.id.linAnim_guidehome).getVisibility() == View.GONE);
        return hub;
    }

    /** Which of base info, services, routes and stories the hub ticks, as "1111". */
    private static String ticks(PublishShop_Activity hub) {
        StringBuilder s = new StringBuilder();
        // This id order fixes the digit order: base info, services, routes, stories. So "1101"
        // means every part but routes is done.
        for (int id : new int[]{R.id.iv_publishShop_baseinfo, R.id.iv_publishShop_service, R.id.iv_publishShop_way, R.id.iv_publishShop_mystory}) {
            ImageView icon = hub.findViewById(id);
            // Robolectric records the resource a drawable was created from, so only icons built
            // from icon_edit_ok count as 1.
            s.append(shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_edit_ok ? 1 : 0);
        }
        return s.toString();
    }

    /** Taps a part's row: it opens its editor for a result; the editor saves and answers 6. */
    private static Intent edit(PublishShop_Activity hub, int row, Class<?> editor, Runnable save, String ticked) throws InterruptedException {
        hub.findViewById(row).performClick();
        // This consumes the launch, so each edit checks only the editor its own tap started.
        ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(editor.getName(), started.intent.getComponent().getClassName());
        // The data is saved before the result arrives, so the hub's refresh after result 6 sees
        // it.
        save.run();
        shadowOf(hub).receiveResult(started.intent, 6, null);
        // When the expected string is the same as the current one, as for base info and services
        // in the first test, this wait passes at once.
        Waits.until("the hub ticks " + ticked, () -> ticked.equals(ticks(hub)));
        return started.intent;
    }

    private Shop.Decor shop() {
        return server.shop.shops.get(guide.guideId);
    }

    private void saveRoute() {
        Routes.Route route = new Routes.Route();
        route.routeId = 1001;
        route.routeName = "古城一日游";
        // Appends to the guide's route list on the server, as a saved route would be.
        server.guideRoutes.of(guide).add(route);
    }

    private void saveStory() {
        JsonObject story = new JsonObject();
        story.addProperty("storyContent", "第一次带客人看日出");
        // Adds one story to the shop's story list, so the stories digit becomes 1.
        shop().story.add(story);
    }

    @Test
    public void ticksSavedPartsAndPublishesOnceAllAreDone() throws Exception {
        // the seeded shop has its base info and services; no stories and no routes yet
        shop().story.clear();
        PublishShop_Activity hub = open();
        // The seeded shop, with its stories cleared, ticks only base info and services.
        assertEquals("1100", ticks(hub));

        // "1100" plus stories gives "1101"; adding the route next gives "1111".
        edit(hub, R.id.lin_publishShop_myStory, MyStory_Activity.class, this::saveStory, "1101");
        Intent routes = edit(hub, R.id.lin_publishShop_wayManager, WayManager_Activity.class, this::saveRoute, "1111");
        // The routes editor is given the decorId of this guide's shop.
        assertEquals(shop().decorId, routes.getIntExtra("decorId", 0));
        // A no-op save: the parts are already ticked, so this only checks that the row opens the
        // right editor.
        edit(hub, R.id.lin_publishShop_baseinfo, ShopBaseInfo_Activity.class, () -> { }, "1111");
        Intent services = edit(hub, R.id.lin_publishShop_service, ServiceContent_Activity.class, () -> { }, "1111");
        assertEquals(shop().decorId, services.getIntExtra("decorId", 0));

        hub.findViewById(R.id.btn_publishShop_publish).performClick();
        // Publishing is reported through a toast, which the wait reads.
        Waits.until("published", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shop().published);
        // The publish button is hidden once publishing succeeds.
        Waits.until("the publish button hidden", () -> hub.findViewById(R.id.btn_publishShop_publish).getVisibility() == View.GONE);

        hub.findViewById(R.id.btn_publishShop_review).performClick();
        Intent preview = shadowOf(hub).getNextStartedActivity();
        assertEquals(GuideHome_Activity.class.getName(), preview.getComponent().getClassName());
        // The preview opens the guide's home page for the seeded guide's id.
        assertEquals(10001, preview.getIntExtra("guideId", 0));
    }

    @Test
    public void servicesAndRoutesWaitForTheShopsStatus() throws Exception {
        // With the server stopped the status load fails, so the placeholder shows and the service
        // and routes rows start nothing.
        server.stop();
        PublishShop_Activity hub = open();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.lin_load_placeholder).getVisibility());
        hub.findViewById(R.id.lin_publishShop_service).performClick();
        hub.findViewById(R.id.lin_publishShop_wayManager).performClick();
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void publishingNeedsAllFourParts() throws Exception {
        PublishShop_Activity hub = open();
        // With the default seed, stories are done but routes are not.
        assertEquals("1101", ticks(hub));
        hub.findViewById(R.id.btn_publishShop_publish).performClick();
        hub.findViewById(R.id.btn_publishShop_review).performClick();
        // While a part is missing, neither publish nor preview starts anything, no progress view
        // shows and the shop stays unpublished.
        assertNull(shadowOf(hub).getNextStartedActivity());
        assertEquals(View.GONE, hub.findViewById(R.id.lin_network_progress).getVisibility());
        assertFalse(shop().published);

        // the hub shows all four done, but the route is gone by the time it publishes: the server refuses
        edit(hub, R.id.lin_publishShop_wayManager, WayManager_Activity.class, this::saveRoute, "1111");
        // The route is removed after the hub ticked it, so the hub's own check passes but the
        // server refuses.
        server.guideRoutes.of(guide).clear();
        hub.findViewById(R.id.btn_publishShop_publish).performClick();
        Waits.until("refused", () -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shop().published);
        // After a refusal the publish button stays clickable.
        assertTrue(hub.findViewById(R.id.btn_publishShop_publish).isClickable());
    }
}

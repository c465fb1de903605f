/*
 * Drives the guide detail activity in Robolectric against a stub server logged in as a fixed
 * mobile number, and uses until to wait for the asynchronous loads before asserting. The first
 * test reads the shop summary, tags, services and route rows. It then opens the comments panel,
 * and finally the guide info activity through the intent the detail page starts. The second test
 * binds one view holder to several positions in turn, checking that the last bind fully sets the
 * row. setUp starts a fresh server and tearDown stops it, so what one test seeds never reaches the
 * next.
 */
package com.mimenix.fragment.store;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.fragment.guidehome.GuideHomeTest;
import com.mimenix.tools.MyTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static com.mimenix.Waits.until;
import static com.mimenix.testutil.Jobs.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideDetailTest {

    /**
     * Created in setUp and stopped in tearDown, so each test sees only the data seeded in setUp.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        login(server.account.byMobile("13800000001"));
        // The three route rows that both tests wait for depend on what this adds to the stub
        // server.
        GuideHomeTest.addRoutes(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Casts without checking, so a missing id gives a NullPointerException and a non-TextView id
     * gives a ClassCastException, rather than an empty string.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theDetailPageShowsTheShopAndItsComments() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideDetail_Activity.class);
        // The id is passed through string concatenation and Integer.valueOf, so the extra is
        // stored as an Integer whatever type getGuideId returns.
        intent.putExtra("guideId", Integer.valueOf(MyTools.getGuideId(RuntimeEnvironment.getApplication()) + ""));
        // setup() runs create, start, resume and visible, so loading starts here but finishes
        // later; the waits below cover that.
        final Activity detail = Robolectric.buildActivity(GuideDetail_Activity.class, intent).setup().get();
        final RecyclerView routes = (RecyclerView) detail.findViewById(R.id.recycler_guidedetail_play);
        // Waits for both the loading overlay to hide and all three route rows to be laid out;
        // waiting on only one could let the text checks run against a half-filled page.
        until("the shop", () -> detail.findViewById(R.id.linLoad_guideShop).getVisibility() == View.GONE
                && routes.getChildCount() == 3);

        assertEquals("小林•清迈", text(detail, R.id.tv_guidedetail_namecity));
        assertEquals("200-500", text(detail, R.id.tv_guidedetail_price));
        assertEquals("评分：4.1分", text(detail, R.id.tv_guidedetail_score));
        assertEquals("评价 8", text(detail, R.id.tv_comment_guidedetail));
        assertEquals(3, ((GridView) detail.findViewById(R.id.grid_guidedetail_tag)).getAdapter().getCount());
        assertEquals(4, ((RecyclerView) detail.findViewById(R.id.recycler_guidedetail_services)).getAdapter().getItemCount());
        // Child 1 is the second laid-out row; all three rows are attached after the wait, so
        // getChildAt can stand in for the adapter position.
        assertEquals("京沪两日游:", ((TextView) routes.getChildAt(1).findViewById(R.id.tvItem_guideRoute_name)).getText().toString());
        assertEquals("故宫博物院 - 外滩 - 老城隍庙小吃",
                ((TextView) routes.getChildAt(1).findViewById(R.id.tvItem_guideRoute_ways)).getText().toString().trim());

        // The panel's visibility is checked right after the click, but the comment list inside it
        // fills later; the wait also allows recycler_comment to be absent at first.
        detail.findViewById(R.id.tv_comment_guidedetail).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.relaPlace_guidedetail).getVisibility());
        until("the comments", () -> detail.findViewById(R.id.recycler_comment) != null
                && ((RecyclerView) detail.findViewById(R.id.recycler_comment)).getAdapter().getItemCount() == 8);

        detail.findViewById(R.id.linear_guidedetail_info).performClick();
        // Robolectric only records the started intent, so the test builds GuideInfo_Activity from
        // that same intent to keep its extras.
        Intent info = shadowOf(detail).getNextStartedActivity();
        assertEquals(GuideInfo_Activity.class.getName(), info.getComponent().getClassName());
        final Activity guide = Robolectric.buildActivity(GuideInfo_Activity.class, info).setup().get();
        // An empty name means the guide's info has not arrived yet.
        until("the guide's info", () -> text(guide, R.id.tv_guideinfo_name).length() > 0);
        assertEquals("林晓", text(guide, R.id.tv_guideinfo_name));
        assertEquals("女", text(guide, R.id.tv_guideinfo_sex));
        assertEquals("5年", text(guide, R.id.tv_guideinfo_stayhowlong));
    }

    @Test
    public void recycledRowsShowTheirOwnCarHeaderAndStars() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideDetail_Activity.class);
        intent.putExtra("guideId", Integer.valueOf(MyTools.getGuideId(RuntimeEnvironment.getApplication()) + ""));
        final Activity detail = Robolectric.buildActivity(GuideDetail_Activity.class, intent).setup().get();
        final RecyclerView routes = (RecyclerView) detail.findViewById(R.id.recycler_guidedetail_play);
        // Only the route rows matter here, so unlike the first test this one does not wait for the
        // loading overlay.
        until("the shop", () -> routes.getChildCount() == 3);

        // a service row that showed the other service (type 5) then the airport car (type 1)
        RecyclerView services = (RecyclerView) detail.findViewById(R.id.recycler_guidedetail_services);
        // A holder is created straight from the adapter, outside the list's recycling, and bound
        // twice to mimic reuse: first position 3, then position 0.
        RecyclerView.ViewHolder service = services.getAdapter().onCreateViewHolder(services, 0);
        services.getAdapter().onBindViewHolder(service, 3);
        services.getAdapter().onBindViewHolder(service, 0);
        // After the last bind the car label must be visible, whatever the previous bind left on
        // it.
        assertEquals(View.VISIBLE, service.itemView.findViewById(R.id.tvItem_car_guideService).getVisibility());

        // 北京一日游's stops: 故宫博物院 (day 1, 4.8 stars), then a restaurant of 4.3 stars, then 故宫 again
        RecyclerView stops = (RecyclerView) routes.getChildAt(0).findViewById(R.id.recyclerItem_guideRoute_branchs);
        // Bound to 0, then 1, then 0 again, so the final state follows a bind for a different
        // stop. The day header and the fifth star must then match stop 0 (day 1, 4.8 stars), not
        // the 4.3-star row bound before it.
        RecyclerView.ViewHolder stop = stops.getAdapter().onCreateViewHolder(stops, 0);
        stops.getAdapter().onBindViewHolder(stop, 0);
        stops.getAdapter().onBindViewHolder(stop, 1);
        stops.getAdapter().onBindViewHolder(stop, 0);
        assertEquals(View.VISIBLE, stop.itemView.findViewById(R.id.tvItem_day_day).getVisibility());
        // getCreatedFromResId gives the resource the drawable was made from, so the star is
        // checked by resource id rather than by pixels.
        assertEquals(R.drawable.star_red_big, shadowOf(((ImageView) stop.itemView.findViewById(R.id.ivStar_scenicList_5))
                .getDrawable()).getCreatedFromResId());
    }
}

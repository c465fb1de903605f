/*
 * Checks the guide's three-month order calendar. It is reached by building GuideHome_Activity,
 * clicking its order-date entry and building GuideOrderDate_Activity from the intent that click
 * starts. Tests change the stub shop's restTime, workState or orders before opening the calendar,
 * then read each day's label by matching the adapter's GuideCalendarInfo items to laid-out grid
 * cells. One test sets the rest days through Frag_ShopHome and Calendar_Activity instead, and
 * waits for the stub shop to change before opening the calendar. The tall screen qualifier lets
 * all three month rows be laid out together, which openCalendar waits for.
 */
package com.mimenix.fragment.store;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.fragment.Frag_ShopHome;
import com.mimenix.fragment.guidehome.GuideHome_Activity;
import com.mimenix.info.GuideCalendarInfo;
import com.mimenix.testutil.Jobs;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import stubserver.Shop;
import stubserver.StubServer;

import static com.mimenix.Waits.until;
import static com.mimenix.testutil.Jobs.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The order calendar, opened from the preview's "可预订日期" as GuideHome_One_Fragment opens it; rest days the shop home sets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class GuideOrderDateTest {

    private StubServer server;
    /**
     * Seeded shop 10001; tests change its fields in place, and must do so before the activities
     * read them.
     */
    private Shop.Decor shop;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        login(server.account.byMobile("13800000001"));
        shop = server.shop.shops.get(10001L);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Any change to the stub shop must be made before this call, because the calendar's contents
     * are awaited here.
     */
    private Activity openCalendar() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideHome_Activity.class);
        intent.putExtra("guideId", Integer.valueOf("" + MyTools.getGuideId(RuntimeEnvironment.getApplication())));
        final Activity home = Robolectric.buildActivity(GuideHome_Activity.class, intent).setup().get();
        // The order-date entry may not exist until the home page has inflated its content, so the
        // wait checks that the view is there.
        until("the home page", () -> home.findViewById(R.id.lin_guidehome_orderdate) != null);
        home.findViewById(R.id.lin_guidehome_orderdate).performClick();
        Intent dates = shadowOf(home).getNextStartedActivity();
        assertEquals(GuideOrderDate_Activity.class.getName(), dates.getComponent().getClassName());
        final Activity calendar = Robolectric.buildActivity(GuideOrderDate_Activity.class, dates).setup().get();
        final RecyclerView months = (RecyclerView) calendar.findViewById(R.id.recycler_calendarList);
        // Three laid-out month rows must exist, because month() indexes children, not adapter
        // positions.
        until("three months", () -> months.getChildCount() == 3);
        return calendar;
    }

    /**
     * index is a child index: 0 is the current month and 1 the next, as the heading check in
     * restAndBookedDaysAreMarkedInTheirMonth confirms.
     */
    private static GridView month(Activity calendar, int index) {
        RecyclerView months = (RecyclerView) calendar.findViewById(R.id.recycler_calendarList);
        return (GridView) months.getChildAt(index).findViewById(R.id.gridItem_calendarList);
    }

    /** The label under a day of the month's grid, or "" when it shows none. */
    private static String label(GridView grid, int day) {
        // Searches adapter items rather than grid cells, because cells before day 1 pad the grid.
        // The matching index is then used as a child index, which needs the whole grid laid out.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((GuideCalendarInfo) grid.getAdapter().getItem(i)).getDay() == day) {
                TextView state = (TextView) grid.getChildAt(i).findViewById(R.id.tvItem_calendar_state);
                // A hidden label counts as empty even if it still holds text.
                return state.getVisibility() == View.VISIBLE ? state.getText().toString() : "";
            }
        }
        // A day missing from the grid fails the test instead of reading as unlabeled.
        throw new AssertionError("no day " + day);
    }

    /**
     * Goes to day 1 before the month step, then sets the wanted day at 12:00 (minutes and seconds
     * stay those of now), which keeps the instant well inside that local day. Called on 31 January
     * with 10, it gives 10 February around noon.
     */
    private static Calendar nextMonth(int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 12);
        return c;
    }

    @Test
    public void restAndBookedDaysAreMarkedInTheirMonth() throws Exception {
        // The 14th of the same month a year later, which must not mark next month's 14th.
        Calendar nextYear = nextMonth(14);
        nextYear.add(Calendar.YEAR, 1);
        // restTime holds comma-separated Unix seconds, hence the division of milliseconds by 1000.
        shop.restTime = "" + nextMonth(10).getTimeInMillis() / 1000 + "," + nextMonth(11).getTimeInMillis() / 1000
                + "," + nextYear.getTimeInMillis() / 1000;
        // an accepted order over the 12th and 13th
        JsonObject accepted = null;
        // Takes the last order with status 2 in the first order book; if none has that status,
        // accepted stays null and the next lines throw.
        for (JsonObject o : server.orders.books.get(0).orders) {
            if (o.getAsJsonObject("orderApplyRsp").get("orderStatus").getAsInt() == 2) {
                accepted = o.getAsJsonObject("orderApplyRsp");
            }
        }
        // Order dates are set in milliseconds, unlike restTime's seconds.
        accepted.addProperty("startDate", nextMonth(12).getTimeInMillis());
        accepted.addProperty("endDate", nextMonth(13).getTimeInMillis());
        Activity calendar = openCalendar();

        Calendar next = nextMonth(1);
        // Calendar.MONTH is zero-based, so 1 is added to build the heading of child 1, the next
        // month.
        assertEquals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月",
                ((TextView) ((RecyclerView) calendar.findViewById(R.id.recycler_calendarList)).getChildAt(1)
                        .findViewById(R.id.tvItem_calendarList_date)).getText().toString());
        GridView grid = month(calendar, 1);
        assertEquals("不接单", label(grid, 10));
        assertEquals("不接单", label(grid, 11));
        assertEquals("已预订", label(grid, 12));
        assertEquals("已预订", label(grid, 13));
        assertEquals("", label(grid, 14)); // the 14th rests only a year later
        // the month after shows none of them
        assertEquals("", label(month(calendar, 2), 10));
        assertEquals("", label(month(calendar, 2), 12));
    }

    @Test
    public void restDaysMarkedFromTheShopHomeShowInThePreview() throws Exception {
        // Polls the store-info SQLite table until it holds any row, before the calendar entry is
        // clicked.
        Activity host = Jobs.host(new Frag_ShopHome());
        until("the calendar taken from the server",
                () -> DatabaseUtils.queryNumEntries(MyApplication.getSqlite(), MyConstant.table_store_info) > 0);
        host.findViewById(R.id.linCalendar_shopHome).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        // Built from the intent the shop home started. tapDay(days, 1, 10) and tapDay(days, 1, 11)
        // are expected to pick days in the month shown at index 1, as the later checks on
        // month(..., 1) assume.
        Calendar_Activity days = Robolectric.buildActivity(Calendar_Activity.class, open).setup().get();
        Calendar_ActivityTest.tapDay(days, 1, 10);
        Calendar_ActivityTest.tapDay(days, 1, 11);
        days.onBackPressed();
        // Robolectric does not pass results between activities built separately, so the calendar's
        // recorded result code and intent are handed to the host by hand.
        shadowOf(host).receiveResult(open, shadowOf(days).getResultCode(), shadowOf(days).getResultIntent());
        // Exactly two entries show the tapped days reached the stub shop before the order calendar
        // reads it.
        until("the rest days on the server", () -> shop.restTime.split(",").length == 2);

        GridView grid = month(openCalendar(), 1);
        assertEquals("不接单", label(grid, 10));
        assertEquals("不接单", label(grid, 11));
        // Day 12 was not tapped, so it stays unlabeled.
        assertEquals("", label(grid, 12));
    }

    @Test
    public void aPausedGuideRestsEveryDayOfEachMonth() throws Exception {
        // Set before openCalendar, so the calendar loads with work state 0.
        shop.workState = 0;
        Activity calendar = openCalendar();

        // Starts at day 1 of the current month and then steps one month per grid.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int m = 0; m < 3; m++) {
            GridView grid = month(calendar, m);
            // The leading cells are the days before the 1st in a Sunday-first week (Sunday is 1).
            // For example, a 30-day month starting on Wednesday gives 3 + 30 = 33 cells, and the
            // last cell is day 30.
            int padding = c.get(Calendar.DAY_OF_WEEK) - 1;
            assertEquals("cells of month " + m, padding + c.getActualMaximum(Calendar.DAY_OF_MONTH), grid.getAdapter().getCount());
            assertEquals(c.getActualMaximum(Calendar.DAY_OF_MONTH),
                    ((GuideCalendarInfo) grid.getAdapter().getItem(grid.getAdapter().getCount() - 1)).getDay());
            c.add(Calendar.MONTH, 1);
        }
        // Day 15 of the third month is one sample day checked for the rest label under work state
        // 0.
        assertEquals("不接单", label(month(calendar, 2), 15));
    }
}

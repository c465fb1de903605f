/*
 * Robolectric tests of the shop's visitor, score, volume and reply-rate screens, run against a
 * fresh StubServer as the guide of mobile 13800000001. Most screens start with no extras, as the
 * shop home starts them; the reply-rate screen takes its rate and description as extras. Lists
 * load ten rows per page and fetch the next page when scrolled to the bottom. waitForRows polls
 * until refreshing has stopped and rows returns the wanted count. rows and row scroll each
 * position into view, so views off screen are still read.
 */
package com.mimenix.fragment.shopinfo;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.JsonObject;
import com.mimenix.R;
import com.mimenix.Waits;
import com.mimenix.fragment.orders.OrderDetail_Activity;
import com.mimenix.testutil.Jobs;
import com.mimenix.tools.views.CustomRoundProgressbar;
import com.netease.nim.uikit.session.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The shop's statistics screens, launched as the shop home launches them, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ShopInfoTest {

    /**
     * Created in setUp and stopped in tearDown. The volume test edits its order records before
     * opening the screen.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Jobs.login(server.account.byMobile("13800000001"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void visitorsComeTenAPageAndOpenAChat() throws Exception {
        Activity page = open(Visitor_Activity.class);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.list_visitor);
        // The first page holds ten of the 13 visitors, and the header shows the totals from the
        // server.
        assertEquals("张先生", waitForRows(page, list, R.id.ptr_visitor, R.id.tvItem_visitor_nickname, 10).get(0));
        assertEquals("总访客数 : 13", text(page, R.id.tv_visitor_allVisitor));
        assertEquals("今日访客数 : 0", text(page, R.id.tv_visitor_todayVisitor));
        // Scrolling far past the end reaches the bottom, which loads the next page. Thirteen
        // visitors means the last one is at index 12.
        list.scrollBy(0, 100_000);
        assertEquals("何先生", waitForRows(page, list, R.id.ptr_visitor, R.id.tvItem_visitor_nickname, 13).get(12));

        row(list, 0).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Tapping a visitor opens a chat whose account extra is that visitor's account, "ts601"
        // for the first row.
        assertEquals("ts601", chat.getStringExtra(ChatActivity.EXTRA_ACCOUNT));
    }

    @Test
    public void scoreRowsShowTheirStarLevelsCountAndShare() throws Exception {
        Activity page = open(ShopScore_Activity.class);
        // The bars fill by animation. The 5-star bar's final 50 and the order count of "1" show
        // that it has ended.
        Waits.until("the animation's end", () -> ((ProgressBar) page.findViewById(R.id.progress_score_5)).getProgress() == 50
                && text(page, R.id.tv_score_order).equals("1"));
        assertEquals("共8人评分", text(page, R.id.tv_score_manNum));
        assertEquals("4.1", text(page, R.id.tv_score_score));
        assertEquals("4.1", text(page, R.id.tv_score_goodScore));
        int[] counts = {R.id.tv_score_start1, R.id.tv_score_start2, R.id.tv_score_start3, R.id.tv_score_start4, R.id.tv_score_start5};
        int[] bars = {R.id.progress_score_1, R.id.progress_score_2, R.id.progress_score_3, R.id.progress_score_4, R.id.progress_score_5};
        // Star counts 0, 1, 1, 2, 4 out of 8 raters give shares 0, 12, 12, 25, 50, with 1/8 = 12.5
        // cut to 12. They also give an average of (2 + 3 + 8 + 20) / 8 = 4.125, shown as 4.1.
        String[] expected = {"0单 0", "1单 12", "1单 12", "2单 25", "4单 50"};
        for (int i = 0; i < 5; i++) {
            assertEquals("row " + (i + 1), expected[i], text(page, counts[i]) + " " + ((ProgressBar) page.findViewById(bars[i])).getProgress());
        }
    }

    @Test
    public void volumeListsCompletedOrdersTenAPage() throws Exception {
        // Status 5 is set on every order in the first book before the screen loads, so each of
        // them counts as completed.
        for (JsonObject order : server.orders.books.get(0).orders) { // twelve completed orders
            order.getAsJsonObject("orderApplyRsp").addProperty("orderStatus", 5);
        }
        Activity page = open(Volume_Activity.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rela_orderlist_top).getVisibility());
        // This screen shows the rela_orderlist_top bar and hides lin_lin1.
        assertEquals(View.GONE, page.findViewById(R.id.lin_lin1).getVisibility());
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_guideOrders);
        List<String> rows = waitForRows(page, list, R.id.ptr_guideorder, R.id.tvItem_myorders_state, 10);
        assertEquals(10, rows.stream().filter("已完成"::equals).count());
        list.scrollBy(0, 100_000);
        // After the second page the order-code column holds 12 rows, ending with GD2030050112.
        rows = waitForRows(page, list, R.id.ptr_guideorder, R.id.tvItem_myorders_ordercode, 12);
        assertEquals("订单编号：GD2030050112", rows.get(11));

        // Tapping the last row opens the order detail with that row's order code as the orderCode
        // extra.
        row(list, 11).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(OrderDetail_Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals("GD2030050112", detail.getStringExtra("orderCode"));
    }

    @Test
    public void replyRateFillsToTheRateAndShowsItsDescription() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecoveryRate_Activity.class)
                .putExtra("replyRate", 62).putExtra("replyRateDesc", "共收到8条评价，已回复5条&及时回复");
        Activity page = Robolectric.buildActivity(RecoveryRate_Activity.class, intent).setup().get();
        CustomRoundProgressbar bar = (CustomRoundProgressbar) page.findViewById(R.id.progressBar_recoveryRate);
        // The bar animates its private progress field, which is read by reflection until it
        // reaches the rate of 62.
        Waits.until("the full rate", () -> (int) ReflectionHelpers.getField(bar, "progress") == 62);
        assertEquals("共收到8条评价，已回复5条\n\n及时回复", text(page, R.id.tv_recoveryRate_desc));
    }

    /** Starts a screen as the shop home does: no extras. */
    private static Activity open(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static List<String> waitForRows(Activity page, RecyclerView list, int ptr, int id, int count) throws InterruptedException {
        // Waiting for refreshing to stop keeps a count taken in the middle of a load from passing.
        Waits.until(count + " rows", () -> !((PtrFrameLayout) page.findViewById(ptr)).isRefreshing() && rows(list, id).size() == count);
        return rows(list, id);
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idling 20 ms of the main looper lets the list lay out, so the holder for the scrolled-to
        // position exists.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame: the list lays out
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of one view in each row (a footer has none), scrolling up through the list to its top. */
    private static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = list.getAdapter().getItemCount() - 1; i >= 0; i--) {
            TextView text = (TextView) row(list, i).findViewById(id);
            if (text != null) {
                texts.add(0, text.getText().toString());
            }
        }
        return texts;
    }
}

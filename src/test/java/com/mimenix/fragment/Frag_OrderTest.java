/*
 * Tests the order list fragment Frag_Order, hosted alone in an activity, against the stub server's
 * orders for the signed-in guide. setUp waits for the first page of ten in the "all" tab and keeps
 * its order codes. Tests then switch status tabs, load more pages, pull to refresh, and accept or
 * refund from a row. Every read goes through rows, which scrolls the list so each row is laid out.
 * waitForRows polls until refreshing has stopped and the expected count shows.
 */
package com.mimenix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.JsonObject;
import com.mimenix.R;
import com.mimenix.Waits;
import com.mimenix.testutil.Jobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Frag_OrderTest {

    private StubServer server;
    private View view;
    private List<String> first;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Jobs.login(server.account.byMobile("13800000001"));
        Activity host = Jobs.host(new Frag_Order());
        // The root view, so lookups reach every view in the host window, the tabs and the list
        // alike.
        view = host.findViewById(R.id.ptr_guideorder).getRootView();
        first = waitForRows(R.id.tvItem_myorders_ordercode, 10); // the "all" tab's first page
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachStatusTabListsItsOrders() throws Exception {
        tab(R.id.tvState_order_two);
        // The second tab lists three orders waiting to be accepted, and each row has an accept
        // button.
        assertEquals(Arrays.asList("待接单", "待接单", "待接单"), waitForRows(R.id.tvItem_myorders_state, 3));
        assertEquals("订单编号：GD2030050101", rows(R.id.tvItem_myorders_ordercode).get(0));
        assertEquals("接单", rows(R.id.tvItem_myorders_payOrRefund).get(0));
        tab(R.id.tvState_order_three);
        // The third tab holds refund cases, and the third row's amount line shows its refund.
        assertEquals(Arrays.asList("游客申请退款", "游客申请退款", "等待游客确认退款"), waitForRows(R.id.tvItem_myorders_state, 3));
        assertEquals("退款金额：￥500.0", rows(R.id.tvItem_myorders_oldprice).get(2));
        tab(R.id.tvState_order_five);
        assertEquals(Arrays.asList("订单编号：GD2024030109", "订单编号：GD2024030110"),
                waitForRows(R.id.tvItem_myorders_ordercode, 2));
    }

    @Test
    public void loadMorePagesByTen() throws Exception {
        assertEquals(11, list().getAdapter().getItemCount()); // the load-more footer
        // A scroll far past the end reaches the footer, which asks for the next page.
        list().scrollBy(0, 100_000);
        // The second page holds two orders, giving twelve; being shorter than ten, it ends paging,
        // so the footer goes and the item count is twelve as well.
        List<String> all = waitForRows(R.id.tvItem_myorders_ordercode, 12);
        assertEquals(first, all.subList(0, 10));
        assertEquals("订单编号：GD2030050112", all.get(11));
        assertEquals(12, list().getAdapter().getItemCount()); // a short page: no more to load
    }

    @Test
    public void anEmptyNextPageEndsLoadingMore() throws Exception {
        List<JsonObject> orders = server.orders.books.get(0).orders;
        // Keeps only the first ten orders, so the next page comes back empty.
        orders.subList(10, orders.size()).clear(); // the first page is all there is
        list().scrollBy(0, 100_000);
        // An empty page removes the footer, leaving just the ten order rows.
        Waits.until("load-more ended", () -> list().getAdapter().getItemCount() == 10);
        assertEquals(first, rows(R.id.tvItem_myorders_ordercode));
    }

    @Test
    public void aTabChosenDuringARefreshListsOnlyItsOrders() throws Exception {
        tab(R.id.tvState_order_two);
        // The second click comes before the first tab's reply, so two requests are running at
        // once.
        tab(R.id.tvState_order_three); // while the first tab's refresh runs
        List<String> refunds = Arrays.asList("游客申请退款", "游客申请退款", "等待游客确认退款");
        Waits.until("the refunds", () -> refunds.equals(rows(R.id.tvItem_myorders_state)));
        Thread.sleep(300); // the other tab's reply, if it comes later
        // rows idles the looper as it scrolls, so a reply that arrived during the sleep is handled
        // before this check.
        assertEquals(refunds, rows(R.id.tvItem_myorders_state));
    }

    @Test
    public void pullToRefreshShowsTheServersState() throws Exception {
        JsonObject first = server.orders.books.get(0).orders.get(0).getAsJsonObject("orderApplyRsp");
        // Changes the first order only on the server, so the list shows the new status only after
        // a refresh.
        first.addProperty("orderStatus", 6);
        View frame = view.findViewById(R.id.ptr_guideorder);
        long t = SystemClock.uptimeMillis();
        // Presses at y 10, drags down to 400 and lets go, events 10 ms apart, which pulls the
        // frame down and starts a refresh.
        float[] ys = {10, 60, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        }
        // Status 6 shows as closed once the refreshed first page is in.
        assertEquals("已关闭", waitForRows(R.id.tvItem_myorders_state, 10).get(0));
    }

    @Test
    public void acceptsANewOrderFromTheList() throws Exception {
        tab(R.id.tvState_order_two);
        waitForRows(R.id.tvItem_myorders_state, 3);
        confirm(R.id.tvItem_myorders_payOrRefund, "确认接单？", "接单成功！");
        // Accepting sets the first order's status to 2 on the server, and the reload then leaves
        // the other two pending orders.
        assertEquals(2, server.orders.books.get(0).orders.get(0).getAsJsonObject("orderApplyRsp").get("orderStatus").getAsInt());
        assertEquals(Arrays.asList("订单编号：GD2030050102", "订单编号：GD2030050103"),
                waitForRows(R.id.tvItem_myorders_ordercode, 2));
    }

    @Test
    public void confirmsARefundFromTheList() throws Exception {
        tab(R.id.tvState_order_three);
        waitForRows(R.id.tvItem_myorders_state, 3);
        confirm(R.id.tvItem_myorders_payOrRefund, "确认退款给游客？", "退款成功！金额已成功退至游客账户");
        // After confirming, the first refund case moves to waiting for the traveller, and its
        // amount line shows the 600 refunded.
        assertEquals("等待游客确认退款", waitForRows(R.id.tvItem_myorders_state, 3).get(0));
        assertEquals("退款金额：￥600.0", rows(R.id.tvItem_myorders_oldprice).get(0));
    }

    /** Taps the first row's button, confirms, waits for the success popup and taps its button (which reloads). */
    private void confirm(int button, String question, String success) throws InterruptedException {
        // rowView scrolls the first row into view, so that its button exists.
        rowView(0).findViewById(button).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) ask.findViewById(R.id.tvTip_dialog_orderDetail)).getText().toString());
        ask.findViewById(R.id.tvSure_del_pic).performClick();
        Waits.until("the success popup", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tvTip_success) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(success, ((TextView) done.findViewById(R.id.tvTip_success)).getText().toString());
        // The success popup's button reloads the list, and callers then wait for the new rows.
        done.findViewById(R.id.tvSure_success).performClick();
    }

    private void tab(int id) {
        view.findViewById(id).performClick();
    }

    private RecyclerView list() {
        return (RecyclerView) view.findViewById(R.id.recycler_guideOrders);
    }

    private List<String> waitForRows(int id, int count) throws InterruptedException {
        // Requiring refreshing to have stopped keeps a half-loaded list from matching the count.
        Waits.until(count + " rows", () -> !((PtrFrameLayout) view.findViewById(R.id.ptr_guideorder)).isRefreshing()
                && rows(id).size() == count);
        return rows(id);
    }

    private View rowView(int position) {
        list().scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame: the list lays out
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of one view in each order row (the footer has none), scrolling up through the list to its top. */
    private List<String> rows(int id) {
        List<String> texts = new ArrayList<>();
        // Walks from the last item up, adding each text at the front, so the texts come out in
        // list order and the list ends scrolled to its top; each rowView call also idles the
        // looper for 20 ms.
        for (int i = list().getAdapter().getItemCount() - 1; i >= 0; i--) {
            TextView text = (TextView) rowView(i).findViewById(id);
            // The footer row has no such view, so it is skipped.
            if (text != null) {
                texts.add(0, text.getText().toString());
            }
        }
        return texts;
    }
}

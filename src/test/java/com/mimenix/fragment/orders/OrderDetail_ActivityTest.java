/*
 * Robolectric tests of the order detail page and of the refund-amount change page it opens, each
 * run against a StubServer started before the test, stopped after it, and logged in as the account
 * found by mobile 13800000001. A detail page is reached in one of two ways: by tapping a row of
 * the orders tab hosted in an activity (openFromList), or by building it straight from the extras
 * that tab passes (open). Both routes end in loaded, which waits for the page to finish loading.
 * Action tests tap the bottom button and confirm the dialog, then check three things: the toast, a
 * "guide_change_price" broadcast, and the order record the server now holds.
 */
package com.mimenix.fragment.orders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.JsonObject;
import com.mimenix.R;
import com.mimenix.Waits;
import com.mimenix.fragment.Frag_Order;
import com.mimenix.testutil.Jobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderDetail_ActivityTest {

    /**
     * Created in setUp and stopped in tearDown. order() reads orders straight out of it, so
     * assertions see whatever the pages changed on the server.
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
    public void showsAnOrderOpenedFromTheList() throws Exception {
        // Jobs.host is given the orders fragment. The activity it returns is where the list and
        // the state tabs are found, and where a row tap records the started detail intent.
        Activity host = Jobs.host(new Frag_Order());
        OrderDetail_Activity page = openFromList(host, 0);
        assertEquals("￥300.0", text(page, R.id.tv_orderdetail_totalFee));
        // The four state labels are joined with spaces, so one assertion covers the whole progress
        // row of a paid order.
        assertEquals("已付款 待接单 待确认 已完成", text(page, R.id.tvState_orderdetail_one) + " " + text(page, R.id.tvState_orderdetail_two)
                + " " + text(page, R.id.tvState_orderdetail_three) + " " + text(page, R.id.tvState_orderdetail_fore));
        assertEquals("GD2030050101", text(page, R.id.tv_orderdetail_orderCode));
        assertEquals("2030.05.01  -  05.03", text(page, R.id.tv_orderdetail_travelDate));
        assertEquals("2成人  1儿童", text(page, R.id.tv_orderdetail_persons));
        assertEquals("航班可能延误", text(page, R.id.tv_orderdetail_remark));
        assertEquals("接送机包车 接机 清迈国际机场 TG615 丰田凯美瑞  5座", text(page, R.id.tv_orderdetail_content) + " "
                + text(page, R.id.tv_orderdetail_type) + " " + text(page, R.id.tv_orderdetail_airport) + " "
                + text(page, R.id.tv_orderdetail_flightNo) + " " + text(page, R.id.tv_orderdetail_car));
        assertEquals("标准", text(page, R.id.tv_orderdetail_refundType));
        assertEquals("含导游服务费\n不含门票和餐费", text(page, R.id.tv_orderdetail_feeEx));
        assertEquals("接单", text(page, R.id.tv_orderdetail_comment));

        // Tapping the third state tab of the host makes row 0 a different order, one with a
        // refund. On that order the progress row is hidden, the refund block appears with amount
        // and reason, and the action becomes 确认退款.
        host.findViewById(R.id.tvState_order_three).performClick();
        page = openFromList(host, 0);
        assertEquals(View.GONE, page.findViewById(R.id.linState_orderdetail).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvState_orderDetail_refund).getVisibility());
        assertEquals("退款金额： ￥600.0", text(page, R.id.tvState_orderdetail_cancelFee));
        assertEquals("退款原因：行程有变 ", text(page, R.id.tvState_orderdetail_closeReason));
        assertEquals("陪玩包车 丰田埃尔法7座 500.0 x1 1天", text(page, R.id.tv_orderdetail_content) + " "
                + text(page, R.id.tv_service2_car) + " " + text(page, R.id.tv_service2_totalFee) + " " + text(page, R.id.tv_service2_days));
        assertEquals("确认退款", text(page, R.id.tv_orderdetail_comment));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_orderdetail_tousu).getVisibility());
    }

    @Test
    public void acceptsANewOrder() throws Exception {
        // State 1 with this order code makes the page offer 接单. After confirming, the server's
        // order at index 1 moves from its new state to orderStatus 2.
        OrderDetail_Activity page = open("GD2030050102", 1, 1500.0, "13900000002");
        confirm(page, "接单", "确认接单？", "接单成功！");
        assertEquals(2, order(1).getAsJsonObject("orderApplyRsp").get("orderStatus").getAsInt());
    }

    @Test
    public void confirmsARefundAndTellsTheLists() throws Exception {
        OrderDetail_Activity page = open("GD2030050104", 4, 800.0, "13900000004");
        confirm(page, "确认退款", "确认退款给游客？", "退款成功！");
        // Confirming the refund sets cancelStatus to 1 on the server's order at index 3, the one
        // opened as GD2030050104.
        assertEquals(1, order(3).getAsJsonObject("orderCancelBriefRsp").get("cancelStatus").getAsInt());
    }

    @Test
    public void changesTheRefundAmount() throws Exception {
        OrderDetail_Activity page = open("GD2030050105", 4, 1200.0, "13900000005");
        page.findViewById(R.id.tv_orderdetail_tousu).performClick();
        // The change page is started for a result. Its intent is kept so that the same request can
        // be answered to the detail page afterwards.
        Intent asked = shadowOf(page).getNextStartedActivityForResult().intent;
        ChangePrice_Activity change = Robolectric.buildActivity(ChangePrice_Activity.class, asked).setup().get();
        assertEquals("赵女士", text(change, R.id.tvTitle_changeprice));
        assertEquals("1200.0", text(change, R.id.tv_changeprice_allfee));
        // A reason must be chosen before submitting. The server stores the reason's label joined
        // to the typed remark with a comma, here "自身原因,只玩了两天".
        change.findViewById(R.id.tvReason_changeprice_mine).performClick();
        ((EditText) change.findViewById(R.id.et_changeprice_remark)).setText("只玩了两天");
        ((EditText) change.findViewById(R.id.et_changeprice_changefee)).setText("800");
        change.findViewById(R.id.tvSure_changeprice).performClick();
        Waits.until("the changed amount", change::isFinishing);
        assertEquals("退款价格修改成功！", ShadowToast.getTextOfLatestToast());
        // Result code 14 marks a changed amount. The same code is handed to the detail page below
        // to make it reload.
        assertEquals(14, shadowOf(change).getResultCode());
        assertTrue(broadcastSent());
        JsonObject refund = order(4).getAsJsonObject("orderCancelBriefRsp");
        assertEquals(800.0, refund.get("actualRefundAmount").getAsDouble(), 0);
        assertEquals("自身原因,只玩了两天", refund.get("remark").getAsString());

        // After receiving result 14 the detail page fetches the order again. The wait passes only
        // once the refund line shows the new 800.0 instead of the old 1200.0.
        shadowOf(page).receiveResult(asked, 14, null);
        Waits.until("the reloaded order", () -> text(page, R.id.tvState_orderdetail_cancelFee).equals("退款金额： ￥800.0"));
    }

    @Test
    public void refusesARefundAmountWithoutReasonZeroNotANumberOrAboveTheTotal() throws Exception {
        // Built directly with orderCode, type "refund", totalFee 1200.0 and otherName, so the
        // validation checks need no detail page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePrice_Activity.class)
                .putExtra("orderCode", "GD2030050105").putExtra("type", "refund")
                .putExtra("totalFee", 1200.0).putExtra("otherName", "赵女士");
        ChangePrice_Activity change = Robolectric.buildActivity(ChangePrice_Activity.class, intent).setup().get();
        EditText fee = (EditText) change.findViewById(R.id.et_changeprice_changefee);
        View sure = change.findViewById(R.id.tvSure_changeprice);
        fee.setText("800");
        // A missing reason is refused first: even a valid 800 gets "请选择改价原因".
        sure.performClick();
        assertEquals("请选择改价原因", ShadowToast.getTextOfLatestToast());
        change.findViewById(R.id.tvReason_changeprice_two).performClick();
        // 1200.5 is above the 1200.0 total and is refused. After that, 0 is refused for being
        // zero, and "." is refused as no number at all.
        fee.setText("1200.5");
        sure.performClick();
        assertEquals("改价后不能大于原价格", ShadowToast.getTextOfLatestToast());
        fee.setText("0");
        sure.performClick();
        assertEquals("改价价格不能为0", ShadowToast.getTextOfLatestToast());
        fee.setText(".");
        sure.performClick();
        assertEquals("请输入正确的价格", ShadowToast.getTextOfLatestToast());
        // Idling half a second lets any pending work run. The page must still be open and the
        // server amount unchanged, showing that none of the refused attempts was sent.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(change.isFinishing());
        assertEquals(1200.0, order(4).getAsJsonObject("orderCancelBriefRsp").get("actualRefundAmount").getAsDouble(), 0);

        // Exactly the total is accepted, so the limit is "not greater than" the original price.
        fee.setText("1200");
        sure.performClick();
        Waits.until("the changed amount", change::isFinishing);
        assertEquals("退款价格修改成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callsTheTravellerAlsoWhenTheDetailDidNotLoad() throws Exception {
        // Stopping the server first makes the detail request fail. Only the intent's extras are
        // left for the page to use.
        server.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetail_Activity.class)
                .putExtra("orderCode", "GD2030050102").putExtra("state", 1).putExtra("mobile", "13900000002");
        OrderDetail_Activity page = Robolectric.buildActivity(OrderDetail_Activity.class, intent).setup().get();
        Waits.until("the failure shown", () -> page.findViewById(R.id.lin_load_placeholder).getVisibility() == View.VISIBLE);
        // The contact view dials the mobile taken from the intent extra, even though the detail
        // never arrived.
        page.findViewById(R.id.lin_orderdetail_contactGuide).performClick();
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000002", dial.getData().toString());
    }

    /** Taps a row of the orders tab, and opens the detail page with the intent the tap started. */
    private OrderDetail_Activity openFromList(Activity host, int position) throws InterruptedException {
        // The orders list and its pull-to-refresh frame, both found on the host activity.
        RecyclerView list = (RecyclerView) host.findViewById(R.id.recycler_guideOrders);
        PtrFrameLayout frame = (PtrFrameLayout) host.findViewById(R.id.ptr_guideorder);
        // The position is scrolled into view on every poll, so its holder gets bound once the data
        // arrives. The row must also have the state view, which a footer row lacks, and refreshing
        // must have ended.
        Waits.until("the orders", () -> {
            list.scrollToPosition(position);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            return !frame.isRefreshing() && row != null && row.itemView.findViewById(R.id.tvItem_myorders_state) != null;
        });
        // The holder is looked up again after the wait instead of reusing one found inside the
        // polled lambda.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The detail page is built from the very intent the row tap started, so it gets exactly
        // the extras the list passes.
        return loaded(Robolectric.buildActivity(OrderDetail_Activity.class, shadowOf(host).getNextStartedActivity()).setup().get());
    }

    /** The detail page started with the extras the orders tab gives it. */
    private OrderDetail_Activity open(String orderCode, int state, double totalFee, String mobile) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetail_Activity.class)
                .putExtra("orderCode", orderCode).putExtra("state", state)
                .putExtra("totalFee", totalFee).putExtra("mobile", mobile);
        return loaded(Robolectric.buildActivity(OrderDetail_Activity.class, intent).setup().get());
    }

    private static OrderDetail_Activity loaded(OrderDetail_Activity page) throws InterruptedException {
        // The page counts as loaded once linAnim_guidehome is gone. The placeholder check then
        // makes a failed load fail here rather than in later text assertions.
        Waits.until("the order", () -> page.findViewById(R.id.linAnim_guidehome).getVisibility() == View.GONE);
        assertEquals(View.GONE, page.findViewById(R.id.lin_load_placeholder).getVisibility());
        return page;
    }

    /** Taps the page's action button, confirms, and waits for the page to close with its toast and broadcast. */
    private static void confirm(OrderDetail_Activity page, String label, String question, String toast) throws InterruptedException {
        assertEquals(label, text(page, R.id.tv_orderdetail_comment));
        page.findViewById(R.id.tv_orderdetail_comment).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) ask.findViewById(R.id.tvTip_dialog_orderDetail)).getText().toString());
        // tvSure_del_pic is the dialog's confirming view. Tapping it sends the action, and the
        // page finishes when the action succeeds.
        ask.findViewById(R.id.tvSure_del_pic).performClick();
        Waits.until("the page to close", page::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(broadcastSent());
    }

    private static boolean broadcastSent() {
        // Any broadcast sent by the application during the test with action "guide_change_price"
        // counts. Its extras are not checked.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "guide_change_price".equals(i.getAction()));
    }

    /**
     * Indexes into the first book of the server's orders. These tests pair index 1 with
     * GD2030050102, index 3 with GD2030050104 and index 4 with GD2030050105.
     */
    private JsonObject order(int index) {
        return server.orders.books.get(0).orders.get(index);
    }

    private static String text(Activity a, int id) {
        // The view must be a TextView, or the cast throws ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

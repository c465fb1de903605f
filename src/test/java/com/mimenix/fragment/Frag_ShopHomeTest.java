/*
 * Drives the shop home tab against the stub server, logged in as the seeded guide. The tab is
 * hosted the way GuideMainActivity hosts it, and the test waits for its statistics and calendar to
 * load. The first test reads the statistics labels, taps each entry and checks the activity and
 * extras it starts. The second test changes the calendar, returns the result to the tab, and
 * checks that both the server and a fresh tab with an emptied local store table show the change. A
 * new stub server is started before each test and stopped after it.
 */
package com.mimenix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.TextView;

import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.Waits;
import com.mimenix.fragment.shopinfo.RecoveryRate_Activity;
import com.mimenix.fragment.shopinfo.ShopScore_Activity;
import com.mimenix.fragment.shopinfo.Visitor_Activity;
import com.mimenix.fragment.shopinfo.Volume_Activity;
import com.mimenix.fragment.store.Calendar_Activity;
import com.mimenix.fragment.store.PublishShop_Activity;
import com.mimenix.testutil.Jobs;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.UrlTools;
import com.mimenix.webview.H5NormalProgrem_Activity;
import com.mimenix.webview.H5UseGuide_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The shop home tab, hosted as GuideMainActivity hosts it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class Frag_ShopHomeTest {

    /**
     * Recreated for each test, so shop 10001's state changed by one test never reaches the next.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Logs in as the seeded account before any screen is built, because the tab's requests
        // need its session.
        Jobs.login(server.account.byMobile("13800000001"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheGuidesStatisticsAndOpensEachEntry() throws Exception {
        Activity host = shopHome();
        // The five labels are joined with spaces so that one assertion covers visitors today,
        // score, volume, reply rate and the shop's review state.
        assertEquals("今日 0 4.1 2 62% 审核不通过", text(host, R.id.tvTodayVisitor_shopHome) + " " + text(host, R.id.tvScore_shopHome)
                + " " + text(host, R.id.tvVolume_shopHome) + " " + text(host, R.id.tvReplyRate_shopHome) + " " + text(host, R.id.tvState_shopHome));

        assertEquals(Visitor_Activity.class.getName(), open(host, R.id.linVisitor_shopHome).getComponent().getClassName());
        assertEquals(ShopScore_Activity.class.getName(), open(host, R.id.linScore_shopHome).getComponent().getClassName());
        assertEquals(Volume_Activity.class.getName(), open(host, R.id.linVolume_shopHome).getComponent().getClassName());
        // The reply-rate entry passes the rate as an int (62, the same value the label shows as
        // 62%) and a description; only the part before the first '&' is compared.
        Intent rate = open(host, R.id.linReplyRate_shopHome);
        assertEquals(RecoveryRate_Activity.class.getName(), rate.getComponent().getClassName());
        assertEquals(62, rate.getIntExtra("replyRate", -1));
        assertEquals("共收到8条评价，已回复5条", rate.getStringExtra("replyRateDesc").split("&")[0]);
        Intent publish = open(host, R.id.linPublish_shopHome);
        assertEquals(PublishShop_Activity.class.getName(), publish.getComponent().getClassName());
        // State 3 and its rejection reason are forwarded to the publish screen together.
        assertEquals("3 店铺照片不清晰，请重新上传", publish.getIntExtra("state", -1) + " " + publish.getStringExtra("reason"));
        Intent calendar = open(host, R.id.linCalendar_shopHome);
        assertEquals(Calendar_Activity.class.getName(), calendar.getComponent().getClassName());
        // restTime, restType and workState are joined by spaces; the expected text starts with the
        // separator, so restTime is empty and both ints are 1.
        assertEquals(" 1 1", calendar.getStringExtra("restTime") + " " + calendar.getIntExtra("restType", -1) + " " + calendar.getIntExtra("workState", -1));
        Intent guide = open(host, R.id.linUseGuide_shopHome);
        assertEquals(H5UseGuide_Activity.class.getName() + " " + UrlTools.h5_useguide, guide.getComponent().getClassName() + " " + guide.getStringExtra("url"));
        assertEquals(H5NormalProgrem_Activity.class.getName(), open(host, R.id.linNormalProblem_shopHome).getComponent().getClassName());
    }

    @Test
    public void restDaysAndPausedOrdersComeBackAndStay() throws Exception {
        Activity host = shopHome();
        assertEquals("接单中 · 全年无休", text(host, R.id.tvWorkState_shopHome));
        Intent open = open(host, R.id.linCalendar_shopHome);
        // The real calendar screen is built from the intent the tab sent, so it starts from the
        // values the tab passed.
        Calendar_Activity calendar = Robolectric.buildActivity(Calendar_Activity.class, open).setup().get();
        calendar.findViewById(R.id.tvCala_noRest_weakday).performClick();
        calendar.findViewById(R.id.tvCala_stop_order).performClick();
        // The stop-order tap shows its confirmation dialog only after queued main-looper work
        // runs, so the looper is drained before the dialog is looked up.
        shadowOf(getMainLooper()).idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tvSure_del_service).performClick();
        // Going back is what sets the calendar's result; the result is read only after this.
        calendar.onBackPressed();
        Intent result = shadowOf(calendar).getResultIntent();
        // Robolectric does not route results between activities, so the calendar's code and intent
        // are handed to the host by hand, as the framework would do on return.
        shadowOf(host).receiveResult(open, shadowOf(calendar).getResultCode(), result);
        assertEquals("暂不接单", text(host, R.id.tvWorkState_shopHome));
        // The save reaches the server asynchronously, so the check polls until workState becomes 0
        // before restType is read.
        Waits.until("saved on the server", () -> server.shop.shops.get(10001L).workState == 0);
        assertEquals(2, server.shop.shops.get(10001L).restType);

        // a new install: the local store table is empty and the tab takes the calendar from the server
        MyApplication.getSqlite().delete(MyConstant.table_store_info, null, null);
        // shopHome waits for the store table to have a row again, so passing that wait shows that
        // the tab refilled the table from the server.
        Activity again = shopHome();
        assertEquals("暂不接单", text(again, R.id.tvWorkState_shopHome));
        Intent reopen = open(again, R.id.linCalendar_shopHome);
        // The reopened calendar gets the restTime the calendar returned, and restType 2 and
        // workState 0 as saved on the server.
        assertEquals(result.getStringExtra("restTime") + " 2 0", reopen.getStringExtra("restTime") + " "
                + reopen.getIntExtra("restType", -1) + " " + reopen.getIntExtra("workState", -1));
    }

    /**
     * Hosts a fresh Frag_ShopHome and returns only after both background loads have landed: the
     * statistics, seen when the visitor label reads 13, and the calendar, seen when the local
     * store table has a row.
     */
    private static Activity shopHome() throws InterruptedException {
        Activity host = Jobs.host(new Frag_ShopHome());
        Waits.until("the statistics", () -> text(host, R.id.tvVisitor_shopHome).equals("13"));
        Waits.until("the calendar", () -> DatabaseUtils.queryNumEntries(MyApplication.getSqlite(), MyConstant.table_store_info) > 0);
        return host;
    }

    private static Intent open(Activity host, int entry) {
        host.findViewById(entry).performClick();
        // getNextStartedActivity removes the intent it returns, so each open call gets only the
        // intent from its own click; if the click started nothing it returns null.
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * The id must belong to a TextView in the host's view tree, otherwise the cast or the getText
     * call fails.
     */
    private static String text(Activity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }
}

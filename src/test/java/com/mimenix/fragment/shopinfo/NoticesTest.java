/*
 * Robolectric tests of the notices list and of pushes turned into notifications, each run against
 * a fresh StubServer with the guide of mobile 13800000001 logged in and a cityCode preset. The
 * first test follows the main screen's unread dot to the list, opens a notice's web page, and
 * checks that the dot and the row's new marker are both cleared afterwards. The second sends
 * pushes through PushManager to alias "10001" and opens the screen named by each notification's
 * content intent. The open helper builds whatever activity an intent names, and loaded waits for
 * the list to show a set number of rows.
 */
package com.mimenix.fragment.shopinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.mimenix.GuideMainActivity;
import com.mimenix.R;
import com.mimenix.StartPage_Activity;
import com.mimenix.Waits;
import com.mimenix.fragment.mine.Applaying_Activity;
import com.mimenix.testutil.Jobs;
import com.mimenix.tools.MyTools;
import com.mimenix.webview.H5Notify_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The notices list and the pushes that become notifications. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    /**
     * The application shared by all the tests, used for preferences, system services and intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Jobs.login(server.account.byMobile("13800000001"));
        // Written with commit(), which stores synchronously, so the value is in place before any
        // screen reads it.
        app.getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE).edit().putString("cityCode", "810026").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theUnreadDotLeadsToTheNoticesAndANoticeOpens() throws Exception {
        ActivityController<GuideMainActivity> mainController = Robolectric.buildActivity(GuideMainActivity.class).setup();
        GuideMainActivity main = mainController.get();
        // The dot view may not exist until the main screen has built the layout that holds it, so
        // the null check comes before the visibility check.
        Waits.until("the unread dot", () -> main.findViewById(R.id.dotRed_msg_notification) != null
                && main.findViewById(R.id.dotRed_msg_notification).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.iv_msg_notification).performClick();
        Activity list = Jobs.nextScreen(main);
        // Two notices are expected. The first is unread, so it shows its new marker.
        RecyclerView rows = loaded(list, 2);
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("京都赏枫季接待指南", ((TextView) first.findViewById(R.id.tvItem_notify_title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivItem_notify_new).getVisibility());

        first.performClick();
        Activity notice = Jobs.nextScreen(list);
        // The notice page loads the notice URL for noticeId 2 with MyTools.guideIdAndToken(app)
        // appended.
        assertEquals("https://h5.guideapp.example/notice.html?noticeId=2" + MyTools.guideIdAndToken(app),
                shadowOf((WebView) notice.findViewById(R.id.webview_notify)).getLastLoadedUrl());

        // Pausing and resuming the main screen makes it check unread notices again. Once the
        // notice has been opened, the dot must hide.
        mainController.pause().resume();
        Waits.until("the dot gone", () -> main.findViewById(R.id.dotRed_msg_notification).getVisibility() == View.GONE);
        // A freshly opened list must show the read notice without its new marker.
        RecyclerView again = loaded(open(new Intent(app, Notifycation_Activity.class)), 2);
        assertEquals(View.GONE, again.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivItem_notify_new).getVisibility());
    }

    @Test
    public void pushesBecomeNotificationsThatOpenTheirScreens() throws Exception {
        Robolectric.buildActivity(StartPage_Activity.class).setup(); // binds the logged-in guide's alias
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A payload carrying adLinks becomes notification 11. Its content intent opens the web
        // page for that link, with the guide's id and token appended.
        assertTrue(PushManager.getInstance().pushToAlias(app, "10001",
                "{\"adLinks\":\"https://h5.guideapp.example/ad.html?adId=7\",\"pushTitle\":\"赏枫季活动\",\"content\":\"报名参加平台推广\"}"));
        Waits.until("the notification", () -> shadowOf(notifications).getNotification(11) != null);
        Notification ad = shadowOf(notifications).getNotification(11);
        assertEquals("赏枫季活动", shadowOf(ad).getContentTitle().toString());
        Activity page = open(shadowOf(ad.contentIntent).getSavedIntent());
        assertEquals(H5Notify_Activity.class, page.getClass());
        assertEquals("https://h5.guideapp.example/ad.html?adId=7" + MyTools.guideIdAndToken(app),
                shadowOf((WebView) page.findViewById(R.id.webview_notify)).getLastLoadedUrl());
        // Going back from a pushed page started from a notification opens the notices list.
        page.onBackPressed();
        assertEquals(Notifycation_Activity.class.getName(), Jobs.nextIntent(page).getComponent().getClassName());

        // The review push reuses notification id 11. The wait therefore checks for the new title,
        // since the earlier ad notification already exists.
        assertTrue(PushManager.getInstance().pushToAlias(app, "10001", "{\"reviewState\":1}"));
        Waits.until("the review notification", () -> "当地人认证审核".equals(
                String.valueOf(shadowOf(shadowOf(notifications).getNotification(11)).getContentTitle())));
        Notification review = shadowOf(notifications).getNotification(11);
        assertEquals("您的导游申请已审核通过,快去编辑并发布店铺吧！", shadowOf(review).getContentText().toString());
        Activity state = open(shadowOf(review.contentIntent).getSavedIntent());
        assertEquals(Applaying_Activity.class, state.getClass());
        // With reviewState 1 the status page goes straight on to the main screen and finishes
        // itself.
        assertEquals(GuideMainActivity.class.getName(), Jobs.nextIntent(state).getComponent().getClassName()); // approved
        assertTrue(state.isFinishing());
    }

    private static Activity open(Intent intent) throws Exception {
        // The class is resolved from the intent's component name, so a notification's saved intent
        // opens whatever screen it names.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    private static RecyclerView loaded(Activity list, int count) throws InterruptedException {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_notifycation);
        // getChildCount counts laid-out rows only, so count must be small enough for all rows to
        // fit on screen.
        Waits.until(count + " notices", () -> rows.getAdapter() != null && rows.getChildCount() == count);
        return rows;
    }
}

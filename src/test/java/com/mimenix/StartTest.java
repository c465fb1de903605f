package com.mimenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.Switch;

import com.mimenix.login_regist.LoginMain_Activity;
import com.mimenix.testutil.Jobs;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyDialogManager;
import com.mimenix.uikit.DemoCache;
import com.mimenix.uikit.UserPreferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStore;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.StubServer;

/** The first launch: splash, intro, main screen, which sends a logged-out user to log in; a start with a saved login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchShowsTheIntroThenTheMainScreenSendsToLogin() throws Exception {
        // afterSplash returns the activity the splash started, or null.
        Intent intro = afterSplash(Robolectric.buildActivity(StartPage_Activity.class).setup());
        assertEquals(GuideActivity.class.getName(), intro.getComponent().getClassName());

        Activity guide = Robolectric.buildActivity(GuideActivity.class, intro).setup().get();
        View enter = guide.findViewById(R.id.btn_guide_enter);
        // The button is hidden on arrival; the pager is moved to item 2 before it is clicked.
        assertEquals(View.GONE, enter.getVisibility());
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        enter.performClick();
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(GuideMainActivity.class.getName(), main.getComponent().getClassName());

        Activity mainScreen = Robolectric.buildActivity(GuideMainActivity.class, main).setup().get();
        // With no login, the main screen opens login with type "mine" and finishes itself.
        Intent login = Jobs.nextIntent(mainScreen);
        assertEquals(LoginMain_Activity.class.getName(), login.getComponent().getClassName());
        assertEquals("mine", login.getStringExtra("type"));
        assertTrue(mainScreen.isFinishing());

        // the next launch skips the intro
        Intent next = afterSplash(Robolectric.buildActivity(StartPage_Activity.class).setup());
        assertEquals(GuideMainActivity.class.getName(), next.getComponent().getClassName());
        // Each splash adds one to start_count; two launches leave 2.
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("guide_start_count",
                Context.MODE_PRIVATE).getInt("start_count", 0));
    }

    @Test
    public void leavingTheSplashEarlyOpensNothing() {
        ActivityController<StartPage_Activity> splash = Robolectric.buildActivity(StartPage_Activity.class).setup();
        // 1000 ms is short of the 1800 ms splash wait, so back pressed here must cancel the
        // pending start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        assertNull(afterSplash(splash));
    }

    @Test
    public void aSavedLoginLogsInToIMAtStartAndAMessageShowsTheBadge() throws Exception {
        StubServer server = StubServer.start();
        try {
            // the app starts afresh with what an earlier run saved: the login, one start
            Jobs.login(server.account.byMobile("13800000001"));
            RuntimeEnvironment.getApplication().getSharedPreferences("guide_start_count", Context.MODE_PRIVATE)
                    .edit().putInt("start_count", 1).commit();
            // These three steps mimic a new process: IM logged out, no cached Context, and the
            // Application's onCreate run again.
            NIMClient.getService(AuthService.class).logout();
            ReflectionHelpers.setStaticField(DemoCache.class, "context", null);
            RuntimeEnvironment.getApplication().onCreate();

            Intent main = afterSplash(Robolectric.buildActivity(StartPage_Activity.class).setup());
            // The splash must have logged in to IM from the saved login before it leaves.
            assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
            Activity mainScreen = Robolectric.buildActivity(GuideMainActivity.class, main).setup().get();
            Waits.until("the messages tab", () -> mainScreen.findViewById(R.id.recycler_recentMsg) != null);
            mainScreen.findViewById(R.id.main_bottom_mine).performClick();
            View badge = mainScreen.findViewById(R.id.tv_main_msgNum);
            // The badge starts hidden with the mine tab open; a tourist's message must then show
            // it.
            assertEquals(View.GONE, badge.getVisibility());
            assertTrue(NimStore.deliverIncoming("ts20001", "游客小王", "明天能带我们去宽窄巷子吗？"));
            Waits.until("the unread badge", () -> badge.getVisibility() == View.VISIBLE);

            ((GridView) mainScreen.findViewById(R.id.grid_mine_grid)).performItemClick(null, 4, 4);
            // Grid item 4 opens the settings screen.
            Activity setting = Jobs.nextScreen(mainScreen);
            ((Switch) setting.findViewById(R.id.switch_setting_ring)).setChecked(false);
            // Turning the switch off changes both the toggle and the saved notification config.
            assertFalse(UserPreferences.getRingToggle());
            assertFalse(UserPreferences.getStatusConfig().ring);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aReviewStateArrivingWhileStoppedOpensTheMessagesTabOnReturn() throws Exception {
        StubServer server = StubServer.start();
        try {
            // the guide left the main screen while it was asking for the review state, now approved
            Jobs.login(server.account.byMobile("13800000001"));
            SharedPreferences shared = RuntimeEnvironment.getApplication().getSharedPreferences(MyConstant.shared_name, Context.MODE_PRIVATE);
            // The saved state 2 is replaced by the server's answer, 1.
            shared.edit().putInt("reviewState", 2).commit();
            ActivityController<GuideMainActivity> main = Robolectric.buildActivity(GuideMainActivity.class);
            synchronized (server) { // the server answers one request at a time: this one once the screen has stopped
                main.setup().pause().stop();
            }
            // The wait ends once the reply, which arrives while the screen is stopped, has been
            // stored.
            Waits.until("the review state", () -> shared.getInt("reviewState", -1) == 1);
            // On return, the screen must act on the state that arrived while it was stopped.
            main.restart().resume();
            Waits.until("the messages tab", () -> main.get().findViewById(R.id.recycler_recentMsg) != null);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aDialogOfAnotherTagIgnoresBackAndClosesByItsCancel() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MyDialogManager manager = new MyDialogManager();
        manager.show(screen.getFragmentManager(), "confirm");
        screen.getFragmentManager().executePendingTransactions();
        Dialog dialog = manager.getDialog();
        // Under the tag "confirm", back leaves the dialog open; only the cancel view closes it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tvCancel_del_pic).performClick();
        assertFalse(dialog.isShowing());
    }

    private static Intent afterSplash(ActivityController<StartPage_Activity> splash) {
        // The wait must cover the splash delay; null means the splash started nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        return shadowOf(splash.get()).getNextStartedActivity();
    }
}

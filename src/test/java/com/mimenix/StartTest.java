package com.mimenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mimenix.login_regist.LoginMain_Activity;
import com.mimenix.testutil.Jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The first launch: splash, intro, main screen, which sends a logged-out user to log in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchShowsTheIntroThenTheMainScreenSendsToLogin() throws Exception {
        Intent intro = afterSplash(Robolectric.buildActivity(StartPage_Activity.class).setup());
        assertEquals(GuideActivity.class.getName(), intro.getComponent().getClassName());

        Activity guide = Robolectric.buildActivity(GuideActivity.class, intro).setup().get();
        View enter = guide.findViewById(R.id.btn_guide_enter);
        assertEquals(View.GONE, enter.getVisibility());
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        enter.performClick();
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(GuideMainActivity.class.getName(), main.getComponent().getClassName());

        Activity mainScreen = Robolectric.buildActivity(GuideMainActivity.class, main).setup().get();
        Intent login = Jobs.nextIntent(mainScreen);
        assertEquals(LoginMain_Activity.class.getName(), login.getComponent().getClassName());
        assertEquals("mine", login.getStringExtra("type"));
        assertTrue(mainScreen.isFinishing());

        // the next launch skips the intro
        Intent next = afterSplash(Robolectric.buildActivity(StartPage_Activity.class).setup());
        assertEquals(GuideMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("guide_start_count",
                Context.MODE_PRIVATE).getInt("start_count", 0));
    }

    @Test
    public void leavingTheSplashEarlyOpensNothing() {
        ActivityController<StartPage_Activity> splash = Robolectric.buildActivity(StartPage_Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        assertNull(afterSplash(splash));
    }

    private static Intent afterSplash(ActivityController<StartPage_Activity> splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        return shadowOf(splash.get()).getNextStartedActivity();
    }
}

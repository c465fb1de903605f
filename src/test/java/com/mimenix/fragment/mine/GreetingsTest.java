/*
 * Checks the greeting setting screen against a stub server that is started before each test and
 * stopped after it. Once logged in, the screen loads the greeting stored in profile 10001 into its
 * editor and copies it into the "shared_iqdod" preferences. An edited greeting sent with the
 * confirm button reaches that profile, shows the success toast and closes the screen.
 */
package com.mimenix.fragment.mine;

import android.content.Context;
import android.widget.EditText;

import com.mimenix.R;
import com.mimenix.Waits;
import com.mimenix.testutil.Jobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GreetingsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void greetingIsLoadedAndSaved() throws Exception {
        Jobs.login(server.account.byMobile("13800000001"));
        String stored = server.mine.profile(10001).greeting;
        Setting_Greetings_Activity screen = Robolectric.buildActivity(Setting_Greetings_Activity.class).setup().get();
        EditText content = (EditText) screen.findViewById(R.id.et_greetings_content);
        // The greeting arrives asynchronously, so the test waits on the editor text instead of
        // reading it right after setup.
        Waits.until("the stored greeting", () -> content.getText().toString().equals(stored));
        assertEquals(stored, screen.getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE).getString("guide_greeting", ""));

        content.setText("欢迎来到京都，有问题随时问我");
        screen.findViewById(R.id.btn_greetings_sure).performClick();
        // Finishing marks the save's answer, so the toast and the stored greeting are checked only
        // after it.
        Waits.until("the save", screen::isFinishing);
        assertEquals("接待语设置成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("欢迎来到京都，有问题随时问我", server.mine.profile(10001).greeting);
    }
}

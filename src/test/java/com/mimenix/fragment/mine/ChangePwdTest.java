/*
 * Changes the seeded account's password through ChangePwd_Activity and checks the result by
 * logging in directly with the app's HTTP client. A good change closes the screen, shows a toast
 * and stores the new password's MD5 locally; after it only the new password logs in. The answer is
 * also handled when it arrives after the screen has gone to the background. A wrong old password
 * is refused and changes nothing.
 */
package com.mimenix.fragment.mine;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.Waits;
import com.mimenix.testutil.Jobs;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdTest {
    private StubServer server;
    /**
     * The controller is kept so that a test can move the screen through pause, save and stop.
     */
    private ActivityController<ChangePwd_Activity> controller;
    private ChangePwd_Activity screen;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Jobs.login(server.account.byMobile("13800000001"));
        controller = Robolectric.buildActivity(ChangePwd_Activity.class).setup();
        screen = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills both fields and presses the button; the answer arrives asynchronously.
     */
    private void change(String oldPwd, String newPwd) {
        ((EditText) screen.findViewById(R.id.etChange_oldpwd)).setText(oldPwd);
        ((EditText) screen.findViewById(R.id.etChange_newpwd)).setText(newPwd);
        screen.findViewById(R.id.btnChange_sure).performClick();
    }

    /** The reply's code when logging in as the app does. */
    private int login(String password) throws Exception {
        // Sends the mobile number and the MD5 of the password as query parameters, as the app's
        // login does.
        Request request = new Request.Builder().url(UrlTools.login + "?mobile=13800000001&password=" + MyTools.md5(password)).build();
        // Uses the application's own client, so the request goes to the stub server;
        // try-with-resources closes the response.
        try (Response response = ((MyApplication) screen.getApplication()).getClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getInt("code");
        }
    }

    @Test
    public void afterTheChangeOnlyTheNewPasswordLogsIn() throws Exception {
        change("123456", "newpass88");
        Waits.until("the change", screen::isFinishing);
        assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(MyTools.md5("newpass88"),
                screen.getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE).getString("login_pwd", ""));
        // The server answers -1 for the old password and 200 for the new one.
        assertEquals(-1, login("123456"));
        assertEquals(200, login("newpass88"));
    }

    @Test
    public void theAnswerMayComeAfterTheScreenWentToTheBackground() throws Exception {
        change("123456", "newpass88");
        // The screen is paused, its state saved and then stopped before the answer arrives, as
        // when the app goes to the background.
        controller.pause().saveInstanceState(new Bundle()).stop();
        Waits.until("the change", screen::isFinishing);
        assertEquals(200, login("newpass88"));
    }

    @Test
    public void wrongOldPasswordChangesNothing() throws Exception {
        change("654321", "newpass88");
        Waits.until("the refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // The refused change leaves the original password working.
        assertEquals(200, login("123456"));
    }
}

/*
 * Drives the six-digit pay password screen with a stub server. The first entry switches the tip to
 * a confirm prompt, and the second must match before the password is sent. A match stores the MD5
 * of the digits in wallet 10001 and opens the bind screen. A mismatch only shows a toast, and a
 * refused request closes its progress dialog and leaves the screen open.
 */
package com.mimenix.fragment.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.Waits;
import com.mimenix.testutil.Jobs;
import com.mimenix.tools.MyTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaypwdSettingTest {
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
    public void bothEntriesMustMatchBeforeThePasswordIsSet() throws Exception {
        Jobs.login(server.account.byMobile("13800000001"));
        PaypwdSetting_Activity screen = Robolectric.buildActivity(PaypwdSetting_Activity.class).setup().get();
        EditText input = (EditText) screen.findViewById(R.id.etInput_paypwd_set);

        input.setText("135790");
        assertEquals("请确认支付密码", ((TextView) screen.findViewById(R.id.tv_paypwd_tip)).getText().toString());
        // A different second entry is refused before any request: the toast shows and the stored
        // password stays empty.
        input.setText("135791");
        assertEquals("二次输入密码不匹配，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("", server.mine.wallet(10001).payPassword);

        // The first entry survives the mismatch, so entering 135790 again now counts as the
        // matching confirmation.
        input.setText("135790");
        Waits.until("the password set", screen::isFinishing);
        assertEquals(MyTools.md5("135790"), server.mine.wallet(10001).payPassword);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Bind_Activity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSecondTryAfterARefusalClosesItsDialogToo() throws Exception {
        Jobs.login(server.account.byMobile("13800000001"));
        PaypwdSetting_Activity screen = Robolectric.buildActivity(PaypwdSetting_Activity.class).setup().get();
        // The token is overwritten after setup, so the server refuses the requests the screen
        // sends.
        screen.getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
        EditText input = (EditText) screen.findViewById(R.id.etInput_paypwd_set);
        input.setText("135790");
        for (int i = 0; i < 2; i++) {
            input.setText("135790");
            // Taken right after the entry, so it is the dialog this attempt opened, and each of
            // the two attempts must close its own.
            Dialog progress = ShadowDialog.getLatestDialog();
            Waits.until("the refusal", () -> !progress.isShowing());
        }
        assertFalse(screen.isFinishing());
    }
}

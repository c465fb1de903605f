/*
 * Checks the invitation code screen after login: it shows the logged-in guide's invite code, and
 * the copy button puts that code on the clipboard as the first item of the primary clip and shows
 * the copied toast.
 */
package com.mimenix.fragment.mine;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.testutil.Jobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Guide;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InvitationCodeTest {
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
    public void showsAndCopiesTheCodeStoredAtLogin() throws Exception {
        Guide g = server.account.byMobile("13800000001");
        Jobs.login(g);
        InvitationCode_Activity screen = Robolectric.buildActivity(InvitationCode_Activity.class).setup().get();
        // Asserted right after setup with no wait, so the code must come from what login stored
        // rather than from a later server answer.
        assertEquals(g.inviteCode, ((TextView) screen.findViewById(R.id.tv_invitationCode)).getText().toString());

        // The click's effects are read straight after it, so the copy and the toast must happen
        // synchronously.
        screen.findViewById(R.id.tv_invitationCode_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(g.inviteCode, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Checks the about screen's version label and the two answers of its update check. The stub
 * server's latest and oldest versions decide which answer comes back: with the defaults a dialog
 * says the app is up to date, and when both are raised to 1.3.0 the update dialog cannot be
 * cancelled. Pressing its download button opens the download URL and leaves the dialog up.
 */
package com.mimenix.fragment.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // There is no login here; the update check runs without an account.
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void upToDateVersionIsToldSo() throws Exception {
        AboutUs_Activity about = Robolectric.buildActivity(AboutUs_Activity.class, new Intent()).setup().get();
        // The label shows the installed version, 1.2.1, the version against which the server's
        // answer is read.
        assertEquals("导游通1.2.1", ((TextView) about.findViewById(R.id.tv_aboutus_version)).getText().toString());

        about.findViewById(R.id.tvAbout_checkUpdate).performClick();
        // The answer arrives asynchronously, so the test waits for any dialog to appear before it
        // reads the tip text.
        Waits.until("the update answer", () -> ShadowDialog.getLatestDialog() != null);
        Dialog pop = ShadowDialog.getLatestDialog();
        assertEquals("您当前已升级到最新版本!",
                ((TextView) pop.findViewById(R.id.tvTip_dialog_orderDetail)).getText().toString());
    }

    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        server.mine.latestVersion = "1.3.0";
        // Raising the oldest version as well as the latest one above the installed 1.2.1 is what
        // makes the update compulsory.
        server.mine.oldestVersion = "1.3.0";
        AboutUs_Activity about = Robolectric.buildActivity(AboutUs_Activity.class, new Intent()).setup().get();

        about.findViewById(R.id.tvAbout_checkUpdate).performClick();
        // Waits for an AlertDialog specifically, since the up-to-date answer is shown in a
        // different dialog.
        Waits.until("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing the button must not close the dialog, so the user cannot get past the update.
        assertTrue(dialog.isShowing());
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The button starts an ACTION_VIEW on the server's download URL.
        assertEquals(server.mine.downloadUrl, download.getDataString());
    }
}

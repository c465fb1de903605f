/*
 * Checks how the withdrawal screen loads the bound accounts with a balance of 86.5. The loading
 * view must go away both when the guide has no account and when the server refuses the request.
 * With no account a hint text is shown; after a refusal a failure toast is shown.
 */
package com.mimenix.fragment.mine;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.Waits;
import com.mimenix.testutil.Jobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The loading of the withdrawal screen's bound accounts (Frag_MineTest withdraws). */
@RunWith(RobolectricTestRunner.class)
public class CashTest {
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
    public void theLoadingEndsWithNoAccountAndOnARefusal() throws Exception {
        // This precondition holds only because the seeded wallet of guide 10001 has no bound
        // account.
        assertTrue(server.mine.wallet(10001).accounts.isEmpty());
        Cash_Activity cash = loaded();
        // With no account to show, the hint label is filled, and its text starts with "提示".
        assertTrue(((TextView) cash.findViewById(R.id.tv_cash_toast)).getText().toString().startsWith("提示"));

        // An expired token stored where the app keeps it makes the next load a refusal.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE).edit()
                .putString("token", "expired").commit();
        loaded();
        assertEquals("获取现金账户失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a Cash_Activity with a balance extra and returns once its loading view, which reuses
     * the guide home's id, is gone.
     */
    private static Cash_Activity loaded() throws InterruptedException {
        Cash_Activity cash = Robolectric.buildActivity(Cash_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Cash_Activity.class).putExtra("balance", 86.5)).setup().get();
        View loading = cash.findViewById(R.id.linAnim_guidehome);
        Waits.until("the end of the loading", () -> loading.getVisibility() == View.GONE);
        return cash;
    }
}

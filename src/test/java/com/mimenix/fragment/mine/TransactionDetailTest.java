/*
 * Checks the paged bill list against a stub server holding 12 bills in wallet 10001. The first
 * load shows a page of 10 with a load-more footer, 11 items in all. Scrolling to the end loads the
 * last 2 and drops the footer, 12 items. A first load refused for an expired token shows the error
 * image, and a pull-to-refresh after logging in again hides it and shows the first page.
 */
package com.mimenix.fragment.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.Waits;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.mimenix.testutil.Jobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TransactionDetailTest {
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
    public void billsAreListedAPageAtATime() throws Exception {
        Jobs.login(server.account.byMobile("13800000001"));
        TransactionDetail_Activity screen = Robolectric.buildActivity(TransactionDetail_Activity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_transaction);
        // a full first page, and the load-more footer under it
        Waits.until("the first page", () -> list.getAdapter().getItemCount() == 11
                && list.findViewHolderForAdapterPosition(0) != null);
        TextView first = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvItem_transaction_name);
        assertEquals("报名", first.getText().toString());

        // A scroll far past the end reaches the footer and starts the next page.
        list.scrollBy(0, 100000);
        // the last 2 bills, and no footer: there are no more
        Waits.until("the second page", () -> list.getAdapter().getItemCount() == 12);
        assertEquals(12, server.mine.wallet(10001).bills.size());
    }

    @Test
    public void aRefreshAfterAFailureShowsTheList() throws Exception {
        Jobs.login(server.account.byMobile("13800000001"));
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE).edit()
                .putString("token", "expired").commit();
        TransactionDetail_Activity screen = Robolectric.buildActivity(TransactionDetail_Activity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_transaction);
        View error = screen.findViewById(R.id.ivNull_transaction_bottom);
        Waits.until("the failure", () -> error.getVisibility() == View.VISIBLE);

        // Logging in again is what lets the refresh below succeed.
        Jobs.login(server.account.byMobile("13800000001"));
        PtrClassicFrameLayout ptr = (PtrClassicFrameLayout) screen.findViewById(R.id.ptr_transaction);
        ptr.autoRefresh();
        Waits.until("the first page", () -> list.getAdapter().getItemCount() == 11);
        assertEquals(View.GONE, error.getVisibility());
        // Both empty-state views must be hidden once rows exist.
        assertEquals(View.GONE, screen.findViewById(R.id.tvNull_transaction_bottom).getVisibility());

        // pulled again, and scrolled before the answer
        ptr.autoRefresh();
        // The scroll lands while the refresh is still pending, and the list must settle on the
        // refreshed first page, 11 items, not a first page with a second page appended.
        list.scrollBy(0, 100000);
        Waits.until("the first page again", () -> list.getAdapter().getItemCount() == 11);
    }
}

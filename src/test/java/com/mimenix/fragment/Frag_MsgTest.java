package com.mimenix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mimenix.GuideMainActivity;
import com.mimenix.R;
import com.mimenix.Waits;
import com.mimenix.adapter.RecyclerRecentMsg_Adapter;
import com.mimenix.fragment.mine.ContactService_Activity;
import com.mimenix.testutil.Jobs;
import com.mimenix.tools.MyConstant;
import com.netease.nim.uikit.session.ChatActivity;
import com.netease.nimlib.sdk.NimStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The messages tab: first-open notice, update check, recent chats from the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Frag_MsgTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Jobs.login(server.account.byMobile("13800000001"));
        // The IM login is needed as well, since the recent chats are read from the IM store.
        Jobs.imLogin();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstOpenShowsTheNoticeThenTheUpdateCheckOffersANewVersion() throws Exception {
        // With this as the latest version, the check offers an update, as asserted below.
        server.mine.latestVersion = "1.3.0";
        GuideMainActivity main = mainScreen();
        DialogFragment notice = (DialogFragment) main.getFragmentManager().findFragmentByTag("msg_shouldKnow");
        assertEquals("去兜兜当地人须知", ((TextView) notice.getDialog().findViewById(R.id.tvDialog_manager_title)).getText());
        TextView sure = (TextView) notice.getDialog().findViewById(R.id.tvSure_del_pic);
        sure.performClick();
        assertTrue(notice.getDialog().isShowing()); // locked for 5 s
        // Seven seconds of looper time pass the 5 s lock without real waiting, and the second
        // click then closes the notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        sure.performClick();

        // The update offer comes only after the notice is closed.
        Waits.until("the update offer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "发现新版本".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));

        // Leaving the tab and coming back must not show the notice a second time.
        main.findViewById(R.id.main_bottom_mine).performClick();
        main.findViewById(R.id.main_bottom_msg).performClick();
        main.getFragmentManager().executePendingTransactions();
        assertNull(main.getFragmentManager().findFragmentByTag("msg_shouldKnow"));
    }

    @Test
    public void aMandatoryUpdateIsOfferedAfterAnUpdateWasOfferedOnce() throws Exception {
        server.mine.latestVersion = "1.3.0";
        server.mine.oldestVersion = "1.3.0";
        // Marks the notice as seen once and the update as already offered, so the offer below
        // comes only from the oldest allowed version being equal to the latest.
        RuntimeEnvironment.getApplication().getSharedPreferences("guide_start_count", 0).edit().putInt("msg_shouldKnow", 1).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences(MyConstant.shared_name, 0).edit().putBoolean("show_update", false).commit();
        mainScreen();
        Waits.until("the update offer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "发现新版本".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
    }

    @Test
    public void aChatWithSupportAndATravellersMessageShowUpAndOneIsDeleted() throws Exception {
        ContactService_Activity contact = Robolectric.buildActivity(ContactService_Activity.class).setup().get();
        contact.findViewById(R.id.lin_kefu_msg).performClick();
        // Clicking the support row starts the chat, and its intent is used to build the chat
        // screen here.
        Intent chatIntent = shadowOf(contact).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        ((TextView) chat.findViewById(android.R.id.edit)).setText("你好，想咨询提现");
        // Sends a message to support, which makes support a recent contact.
        chat.findViewById(android.R.id.button1).performClick();
        // A short pause, so the traveller's incoming message gets a later time than the one just
        // sent.
        Thread.sleep(5);
        NimStore.deliverIncoming("ts20001", "游客小王", "请问明天有空吗");

        GuideMainActivity main = mainScreen();
        assertEquals(Arrays.asList(MyConstant.kefu_1, "ts20001"), rows(main, 2));
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_recentMsg);
        View traveller = list.findViewHolderForAdapterPosition(1).itemView;
        // The traveller's incoming message is unread, so its badge shows 1, while the support row
        // shows its tag.
        assertEquals("1", ((TextView) traveller.findViewById(R.id.tvItem_msg_noread)).getText().toString());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvItem_msg_tag).getVisibility());

        // A long press shows the delete control; deleting removes both the row and the IM store's
        // recent contact, leaving only support.
        traveller.performLongClick();
        traveller.findViewById(R.id.tvItem_msg_del).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, NimStore.recentContacts().size());
        assertEquals(MyConstant.kefu_1, NimStore.recentContacts().get(0).getContactId());
    }

    @Test
    public void theTwoServiceAccountsComeFirstInTheirOrder() throws Exception {
        // Messages arrive from the traveller, then the second and then the first service account,
        // 5 ms apart so each gets its own time.
        for (String from : new String[]{"ts20001", MyConstant.kefu_2, MyConstant.kefu_1}) {
            NimStore.deliverIncoming(from, "", "消息");
            Thread.sleep(5);
        }
        assertEquals(Arrays.asList(MyConstant.kefu_1, MyConstant.kefu_2, "ts20001"), rows(mainScreen(), 3));
    }

    /** An approved guide's main screen, which opens the messages tab. */
    private static GuideMainActivity mainScreen() throws InterruptedException {
        GuideMainActivity main = Robolectric.buildActivity(GuideMainActivity.class).setup().get();
        Waits.until("the messages tab", () -> main.findViewById(R.id.recycler_recentMsg) != null);
        return main;
    }

    private static List<String> rows(GuideMainActivity main, int count) throws InterruptedException {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_recentMsg);
        // Also waits for the progress indicator to hide, so the count is read from the finished
        // list and not from a partial load.
        Waits.until(count + " chats", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && main.findViewById(R.id.progress_msg).getVisibility() == View.GONE);
        List<String> accounts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Accounts are read from the adapter's static data list, in the order the rows show
            // them.
            accounts.add(RecyclerRecentMsg_Adapter.datas.get(i).getAccount());
        }
        return accounts;
    }
}

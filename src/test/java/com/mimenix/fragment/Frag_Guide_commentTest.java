/*
 * Drives guide 10001's comment lists against the stub server. Each test starts the server and
 * signs a user in, opens GuideDetail_Activity or LookAllComments, and waits on background replies
 * with Waits.until before checking the list. One test replaces the comment tab while its request
 * is still running. The other rebinds a recycled row to check that nothing from its earlier
 * comment carries over.
 */
package com.mimenix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.TestMediaStore;
import com.mimenix.adapter.RecycleComment_Adapter;
import com.mimenix.fragment.guidehome.LookAllComments;
import com.mimenix.fragment.store.GuideDetail_Activity;
import com.mimenix.testutil.Jobs;
import com.mimenix.tools.UrlTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static com.mimenix.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The comments of a guide (10001's eight seeded comments), as GuideDetail_Activity and LookAllComments show them. */
@RunWith(RobolectricTestRunner.class)
public class Frag_Guide_commentTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, stopped in tearDown, so seeded data a test changes (such as an
        // avatar URL) does not reach the next test.
        server = StubServer.start();
        Jobs.login(server.account.byMobile("13800000001"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() takes the screen through create, start and resume before returning, but its comments
     * still arrive later, so callers must wait for them.
     */
    private static ActivityController<LookAllComments> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookAllComments.class);
        intent.putExtra("guideId", 10001);
        return Robolectric.buildActivity(LookAllComments.class, intent).setup();
    }

    @Test
    public void aCommentTabReplacedBeforeItsCommentsArriveIsQuiet() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideDetail_Activity.class);
        intent.putExtra("guideId", 10001);
        Activity detail = Robolectric.buildActivity(GuideDetail_Activity.class, intent).setup().get();
        detail.findViewById(R.id.tv_comment_guidedetail).performClick();
        detail.getFragmentManager().executePendingTransactions(); // this tab asks for its comments
        detail.findViewById(R.id.tv_services_guidedetail).performClick();
        detail.findViewById(R.id.tv_comment_guidedetail).performClick();
        detail.getFragmentManager().executePendingTransactions(); // and is replaced by a new one
        OkHttpClient client = ((MyApplication) RuntimeEnvironment.getApplication()).getClient();
        // An empty OkHttp dispatcher is not enough on its own: replies are posted to the main
        // looper, so idle() below runs those callbacks, the replaced tab's included, before the
        // count is read.
        until("the replies", () -> client.dispatcher().runningCallsCount() == 0);
        shadowOf(getMainLooper()).idle();
        // Eight rows means the new tab got all of 10001's seeded comments and the replaced tab's
        // late reply left it alone.
        assertEquals(8, ((RecyclerView) detail.findViewById(R.id.recycler_comment)).getAdapter().getItemCount());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnStarsPhotosAndAvatar() throws Exception {
        File png = TestMediaStore.png(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png", 8, 8);
        // The stub storage serves the PNG's bytes under the name used in the avatar URL below, so
        // the avatar load succeeds.
        server.qiniu.files.put("avatar.png", Files.readAllBytes(png.toPath()));
        server.statistics.shop(10001).comments.get(7).avatar = UrlTools.qiniu_host + "avatar.png"; // 老李: 2 stars, a photo
        Activity all = open().get();
        RecyclerView list = all.findViewById(R.id.recycler_comment);
        // All eight rows must be laid out, so that position 7 has a view holder to fetch.
        until("the comments", () -> list.getAdapter() != null && list.getChildCount() == 8);
        RecycleComment_Adapter.ViewHolder row = (RecycleComment_Adapter.ViewHolder) list.findViewHolderForAdapterPosition(7);
        // Waits until the loaded avatar has replaced the default mine_icon, so the holder really
        // carries state from row 7 before it is reused.
        until("the avatar", () -> shadowOf(row.ivIcon.getDrawable()).getCreatedFromResId() != R.drawable.mine_icon);

        // Binds the same holder to another comment directly, as recycling would; the assertions
        // after it check that row 7's two stars, photo grid and loaded avatar were all reset.
        list.getAdapter().onBindViewHolder(row, 1); // Lily: 5 stars, no photo, no avatar
        for (ImageView star : new ImageView[]{row.star1, row.star2, row.star3, row.star4, row.star5}) {
            assertEquals(R.drawable.star_red_big, shadowOf(star.getDrawable()).getCreatedFromResId());
        }
        assertNull(row.gridPics.getAdapter());
        assertEquals(R.drawable.mine_icon, shadowOf(row.ivIcon.getDrawable()).getCreatedFromResId());
    }
}

/*
 * Exercises the story editor against a stub server and a test media store holding one 40x30 photo.
 * open() builds MyStory_Activity and waits for the loader to hide and the first row to exist.
 * row() scrolls a position into view before returning its item view. The first test adds a story
 * with the picked photo and text, publishes it, and checks the stub shop's stories and uploaded
 * files, then reopens the page to see the story kept. The second clicks delete twice on one row.
 */
package com.mimenix.fragment.store;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.mimenix.R;
import com.mimenix.TestMediaStore;
import com.mimenix.Waits;
import com.mimenix.testutil.Jobs;
import com.mimenix.tools.UrlTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyStory_ActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Jobs.login(server.account.byMobile("13800000001"));
        TestMediaStore.install();
        // A 40x30 PNG, whose size the published story is later expected to report.
        File photo = TestMediaStore.png(new File(Environment.getExternalStorageDirectory(), "DCIM"), "story.png", 40, 30);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
        // Registered with its file path in the DATA column, so it is the media store entry picked
        // at index 0 later.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** PublishShop_Activity opens it for a result, with no extras. */
    private static MyStory_Activity open() throws InterruptedException {
        MyStory_Activity page = Robolectric.buildActivity(MyStory_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyStory_Activity.class)).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_mystory);
        // Both conditions are needed: the hidden loader shows the data arrived, and a holder at
        // position 0 shows the rows are laid out.
        Waits.until("the stories loaded", () -> page.findViewById(R.id.linAnim_guidehome).getVisibility() == View.GONE
                && list.findViewHolderForAdapterPosition(0) != null);
        return page;
    }

    /** The row at that position, scrolled into view. */
    private static View row(MyStory_Activity page, int position) throws InterruptedException {
        RecyclerView list = page.findViewById(R.id.recycler_mystory);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list scrolls, and waits, only when the row is missing.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            Waits.until("row " + position + " shown", () -> list.findViewHolderForAdapterPosition(position) != null);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void storyWithAPhotoIsPublishedAndListed() throws Exception {
        // Copied before the page opens, so the seeded stories can be compared with the server's
        // list after publishing.
        List<JsonObject> seeded = new ArrayList<>(server.shop.shops.get(10001L).story);
        MyStory_Activity page = open();
        RecyclerView list = page.findViewById(R.id.recycler_mystory);
        // Four seeded stories; the add control is on row 3, the last.
        assertEquals(4, list.getAdapter().getItemCount());

        // a blank story after the last one, given a photo and words
        row(page, 3).findViewById(R.id.linItem_mystory_add).performClick();
        assertEquals(5, list.getAdapter().getItemCount());
        row(page, 4).findViewById(R.id.ivItem_mystory_pic).performClick();
        // The picker is started for a result; pickPhotos answers it with the first media item.
        Waits.until("the photo picker opened", () -> shadowOf(page).peekNextStartedActivityForResult() != null);
        Jobs.pickPhotos(page, 0);
        // The photo loads asynchronously, and rebinding can replace the holder, so it is looked up
        // again on each poll. The row counts as updated once its image no longer comes from the
        // bg_mystory_pic resource.
        Waits.until("the photo shown in place of the blank picture", () -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(4);
            ImageView pic = holder == null ? null : holder.itemView.findViewById(R.id.ivItem_mystory_pic);
            return pic != null && pic.getDrawable() != null && shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.bg_mystory_pic;
        });
        ((EditText) row(page, 4).findViewById(R.id.etItem_mystory_desc)).setText("第一次带客人看日出");
        page.findViewById(R.id.tv_mystory_publish).performClick();
        // Publishing finishes the page, so isFinishing is the signal that the publish went
        // through.
        Waits.until("published", page::isFinishing);
        assertEquals(6, shadowOf(page).getResultCode());

        List<JsonObject> stories = server.shop.shops.get(10001L).story;
        assertEquals(5, stories.size());
        // The four seeded stories must keep both their image and their text.
        for (int i = 0; i < 4; i++) {
            assertEquals(seeded.get(i).get("storyImage"), stories.get(i).get("storyImage"));
            assertEquals(seeded.get(i).get("storyContent"), stories.get(i).get("storyContent"));
        }
        JsonObject story = stories.get(4);
        String image = story.get("storyImage").getAsString();
        // The new image must be a URL under the qiniu host, and the rest of it must be a key in
        // the stub upload store, which shows the photo was uploaded rather than sent as a local
        // path.
        assertTrue(image, image.startsWith(UrlTools.qiniu_host));
        assertTrue(server.qiniu.files.containsKey(image.substring(UrlTools.qiniu_host.length())));
        assertEquals("40x30", story.get("imageWidth").getAsString() + "x" + story.get("imageHeight").getAsString());

        // A new activity instance loads again from the server, so its fifth row shows the saved
        // text.
        MyStory_Activity again = open();
        assertEquals(5, ((RecyclerView) again.findViewById(R.id.recycler_mystory)).getAdapter().getItemCount());
        assertEquals("第一次带客人看日出", ((EditText) row(again, 4).findViewById(R.id.etItem_mystory_desc)).getText().toString());
    }

    @Test
    public void aSecondQuickTapOnDeleteDeletesNothingMore() throws Exception {
        MyStory_Activity page = open();
        // The view is taken once, so both clicks go to the same stale row. The count going from 4
        // to 3, not 2, shows that only one story is removed.
        View delete = row(page, 0).findViewById(R.id.linItem_mystory_delItem);
        delete.performClick();
        delete.performClick(); // before the list lays out again
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.recycler_mystory)).getAdapter().getItemCount());
    }
}

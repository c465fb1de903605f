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
        File photo = TestMediaStore.png(new File(Environment.getExternalStorageDirectory(), "DCIM"), "story.png", 40, 30);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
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
        Waits.until("the stories loaded", () -> page.findViewById(R.id.linAnim_guidehome).getVisibility() == View.GONE
                && list.findViewHolderForAdapterPosition(0) != null);
        return page;
    }

    private static View row(MyStory_Activity page, int position) {
        return ((RecyclerView) page.findViewById(R.id.recycler_mystory)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void storyWithAPhotoIsPublishedAndListed() throws Exception {
        MyStory_Activity page = open();
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.recycler_mystory)).getAdapter().getItemCount());

        row(page, 0).findViewById(R.id.ivItem_mystory_pic).performClick();
        Waits.until("the photo picker opened", () -> shadowOf(page).peekNextStartedActivityForResult() != null);
        Jobs.pickPhotos(page, 0);
        Waits.until("the photo shown in place of the blank picture", () -> {
            ImageView pic = row(page, 0).findViewById(R.id.ivItem_mystory_pic);
            return pic.getDrawable() != null && shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.bg_mystory_pic;
        });
        ((EditText) row(page, 0).findViewById(R.id.etItem_mystory_desc)).setText("第一次带客人看日出");
        page.findViewById(R.id.tv_mystory_publish).performClick();
        Waits.until("published", page::isFinishing);
        assertEquals(6, shadowOf(page).getResultCode());

        assertEquals(1, server.shop.shops.get(10001L).story.size());
        JsonObject story = server.shop.shops.get(10001L).story.get(0);
        String image = story.get("storyImage").getAsString();
        assertTrue(image, image.startsWith(UrlTools.qiniu_host));
        assertTrue(server.qiniu.files.containsKey(image.substring(UrlTools.qiniu_host.length())));
        assertEquals("40x30", story.get("imageWidth").getAsString() + "x" + story.get("imageHeight").getAsString());

        MyStory_Activity again = open();
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.recycler_mystory)).getAdapter().getItemCount());
        assertEquals("第一次带客人看日出", ((EditText) row(again, 0).findViewById(R.id.etItem_mystory_desc)).getText().toString());
    }
}

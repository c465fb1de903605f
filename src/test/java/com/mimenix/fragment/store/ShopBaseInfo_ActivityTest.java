/*
 * Tests the shop base info screen: profile text, tag, a photo grid with a trailing "add" cell, and
 * a video. setUp registers one small PNG in the media store for the photo pick to choose. The
 * first test deletes a seeded photo, adds a picked one and saves. It checks that kept photo URLs
 * stay in order and the new file is uploaded to the stub upload store. The second test picks a
 * video through VideoMainActivity and saves it, then checks that the bytes and screenshot were
 * uploaded. It then opens the guide's home page to check that the same bytes are downloaded and
 * handed to a viewer.
 */
package com.mimenix.fragment.store;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mimenix.R;
import com.mimenix.TestMediaStore;
import com.mimenix.Waits;
import com.mimenix.fragment.guidehome.GuideHome_Activity;
import com.mimenix.testutil.Jobs;
import com.mimenix.tools.UrlTools;
import com.mimenix.video_tools_2.BitmapEntity;
import com.mimenix.video_tools_2.VideoMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;
import java.nio.file.Files;

import stubserver.Shop;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopBaseInfo_ActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Jobs.login(server.account.byMobile("13800000001"));
        TestMediaStore.install();
        // A 40×30 PNG under DCIM, registered in the images table so the later pick at index 0 has
        // a picture to choose.
        File photo = TestMediaStore.png(new File(Environment.getExternalStorageDirectory(), "DCIM"), "shop.png", 40, 30);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @After
    public void tearDown() {
        server.stop();
        TestMediaStore.forgetFileProviderRoots();
    }

    /** PublishShop_Activity opens it for a result, with no extras. */
    private static ShopBaseInfo_Activity open() throws InterruptedException {
        // Started with no extras, as its caller does.
        ShopBaseInfo_Activity page = Robolectric.buildActivity(ShopBaseInfo_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopBaseInfo_Activity.class)).setup().get();
        Waits.until("the base info loaded", () -> page.findViewById(R.id.linAnim_guidehome).getVisibility() == View.GONE);
        return page;
    }

    @Test
    public void savedBaseInfoComesBackWhenOpenedAgain() throws Exception {
        Shop.Decor seeded = server.shop.shops.get(10001L);
        // The shop stores its photo URLs as one comma-separated string.
        String[] seededPhotos = seeded.photo.split(",");
        ShopBaseInfo_Activity page = open();
        assertEquals(seeded.profile, ((EditText) page.findViewById(R.id.et_shopBaseInfo_profile)).getText().toString());
        GridView grid = page.findViewById(R.id.grid_shopBaseInfo_pics);
        assertEquals(4, grid.getAdapter().getCount()); // three photos and the "add" cell

        // getChildAt(0) needs the grid's children to exist, so the test waits for all four cells
        // to be laid out.
        Waits.until("the photos laid out", () -> grid.getChildCount() == 4);
        // Deleting the first photo leaves two photos and the add cell, 3 in all.
        grid.getChildAt(0).findViewById(R.id.ivItem_shopPic_del).performClick();
        assertEquals(3, grid.getAdapter().getCount());
        // After the delete, position 2 is the add cell.
        grid.performItemClick(null, 2, 2);
        // Picking the registered picture brings the count back to 4.
        Jobs.pickPhotos(page, 0);
        assertEquals(4, grid.getAdapter().getCount());
        ((EditText) page.findViewById(R.id.et_shopBaseInfo_profile)).setText("在清迈生活十年，带你吃遍夜市");
        ((EditText) page.findViewById(R.id.et_shopBaseInfo_tag)).setText("美食/摄影");
        page.findViewById(R.id.tv_shopBaseInfo_save).performClick();
        Waits.until("saved", page::isFinishing);
        assertEquals(6, shadowOf(page).getResultCode());

        // the photos kept stay as they were, the new one is uploaded
        String[] photos = server.shop.shops.get(10001L).photo.split(",");
        assertEquals(3, photos.length);
        // The two kept photos move to the front in their seeded order; the deleted first URL is
        // gone.
        assertEquals(seededPhotos[1], photos[0]);
        assertEquals(seededPhotos[2], photos[1]);
        // The new photo's URL is the upload host plus a key that the stub upload store holds.
        assertTrue(photos[2], photos[2].startsWith(UrlTools.qiniu_host));
        assertTrue(server.qiniu.files.containsKey(photos[2].substring(UrlTools.qiniu_host.length())));

        ShopBaseInfo_Activity again = open();
        assertEquals("在清迈生活十年，带你吃遍夜市", ((EditText) again.findViewById(R.id.et_shopBaseInfo_profile)).getText().toString());
        assertEquals("美食/摄影", ((EditText) again.findViewById(R.id.et_shopBaseInfo_tag)).getText().toString());
        // The grid reopens with the three saved photos and the add cell.
        assertEquals(4, ((GridView) again.findViewById(R.id.grid_shopBaseInfo_pics)).getAdapter().getCount());
    }

    @Test
    public void aPickedVideoIsUploadedWithItsScreenshotAndThePreviewPlaysIt() throws Exception {
        // External storage is reported as mounted for the video flow.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(16, 9, Bitmap.Config.RGB_565)); // the device's thumbnail maker
        File video = new File(new File(Environment.getExternalStorageDirectory(), "DCIM"), "trip.mp4");
        // A 2048-byte pattern (i mod 256) lets the upload and the later download be compared byte
        // for byte.
        byte[] bytes = new byte[2048];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(video.toPath(), bytes);
        TestMediaStore.insertVideo(video);

        ShopBaseInfo_Activity page = open();
        ImageView frame = page.findViewById(R.id.iv_shopBaseInfo_video);
        frame.performClick();
        // Tapping the video frame starts the picker for a result, and the picker is built from
        // that intent.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        VideoMainActivity picker = Robolectric.buildActivity(VideoMainActivity.class, started.intent).setup().get();
        ListView list = picker.findViewById(R.id.listview);
        // The thumbnail loads after the list appears, so the wait needs both.
        Waits.until("the video and its thumbnail", () -> list.getAdapter() != null
                && ((BitmapEntity) list.getAdapter().getItem(0)).getBitmap() != null);
        list.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGendar_dialog_man).performClick(); // 选择视频
        shadowOf(page).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The frame now shows the thumbnail made from the 16×9 stub bitmap.
        assertEquals(16, ((BitmapDrawable) frame.getDrawable()).getBitmap().getWidth());
        page.findViewById(R.id.tv_shopBaseInfo_save).performClick();
        Waits.until("saved", page::isFinishing);

        Shop.Decor shop = server.shop.shops.get(10001L);
        // The video URL uses the video host and ends in .mp4, and the stored bytes match the file.
        assertTrue(shop.video, shop.video.startsWith(UrlTools.qiniu_host_video) && shop.video.endsWith(".mp4"));
        assertArrayEquals(bytes, server.qiniu.files.get(shop.video.substring(UrlTools.qiniu_host_video.length())));
        // The screenshot is uploaded under the image host.
        assertTrue(shop.screenshot, shop.screenshot.startsWith(UrlTools.qiniu_host));
        assertTrue(server.qiniu.files.containsKey(shop.screenshot.substring(UrlTools.qiniu_host.length())));

        // the preview downloads the shop's video and plays it
        TestMediaStore.forgetFileProviderRoots();
        Activity home = Robolectric.buildActivity(GuideHome_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), GuideHome_Activity.class).putExtra("guideId", 10001)).setup().get();
        Waits.until("the home page", () -> home.findViewById(R.id.linAnim_guidehome).getVisibility() == View.GONE);
        home.findViewById(R.id.ivVideo_guidehome).performClick();
        Intent[] play = new Intent[1];
        // Each poll drains every started intent and keeps the last ACTION_VIEW one, since other
        // starts may come first.
        Waits.until("the video plays", () -> {
            for (Intent i = shadowOf(home).getNextStartedActivity(); i != null; i = shadowOf(home).getNextStartedActivity()) {
                play[0] = Intent.ACTION_VIEW.equals(i.getAction()) ? i : play[0];
            }
            return play[0] != null;
        });
        assertEquals("video/mp4", play[0].getType());
        // The local file is named after the last path segment of the video URL.
        String name = shop.video.substring(shop.video.lastIndexOf('/') + 1);
        assertArrayEquals(bytes, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Photo_Iqdod/" + name).toPath()));
    }
}

/*
 * Robolectric tests of the video list screen and of the local player helper. Before each test,
 * external storage is marked mounted, the test media store is installed and every thumbnail
 * request is answered with one 16×9 bitmap. An empty 2048-byte DCIM/trip.mp4 is also created, and
 * a test that needs it listed inserts it into the media store itself. selectOnlyVideo opens the
 * list, waits for the row and its thumbnail, taps the row and confirms in the dialog; the tests
 * then check the result code and path extra, or the refusal toast. The default locale is saved
 * when the test instance is made and restored after each test.
 */
package com.mimenix.video_tools_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.TestMediaStore;
import com.mimenix.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VideoMainActivityTest {

    private File video;
    private final Locale locale = Locale.getDefault();

    @Before
    public void putVideoInMediaStore() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestMediaStore.install();
        // the device's thumbnail maker
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(16, 9, Bitmap.Config.RGB_565));
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        video = new File(dir, "trip.mp4");
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            // 2048 bytes is exactly 2 KB, the size the row is expected to show.
            file.setLength(2048);
        }
    }

    /** Opens the list, waits for the row and its thumbnail, taps it and answers "选择视频". */
    private VideoMainActivity selectOnlyVideo() throws Exception {
        VideoMainActivity activity = Robolectric.buildActivity(VideoMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoMainActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        // The row's bitmap arrives after the adapter is set, so the wait covers both; tapping
        // earlier could meet an empty list.
        Waits.until("the video listed with its thumbnail", () -> list.getAdapter() != null
                && ((BitmapEntity) list.getAdapter().getItem(0)).getBitmap() != null);
        // The count label shows the single inserted video as "(1)".
        assertEquals("(1)", ((TextView) activity.findViewById(R.id.tvNum_videoList)).getText().toString());

        list.performItemClick(null, 0, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        TextView select = menu.findViewById(R.id.tvGendar_dialog_man);
        assertEquals("选择视频", select.getText().toString());
        select.performClick();
        return activity;
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void returnsSelectedVideoPath() throws Exception {
        TestMediaStore.insertVideo(video);
        // The German locale writes decimals with a comma, so expecting "2.0KB" checks that the
        // size text does not follow the default locale.
        Locale.setDefault(Locale.GERMANY); // sizes are written with a decimal comma
        VideoMainActivity activity = selectOnlyVideo();
        ListView list = activity.findViewById(R.id.listview);
        assertEquals("2.0KB", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.video_size)).getText().toString());

        // On selection the screen sets result code 2 and puts the absolute file path in the
        // select_video_path extra.
        assertEquals(2, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(video.getAbsolutePath(), result.getStringExtra("select_video_path"));
    }

    @Test
    public void playsALocalVideoThroughTheFileProvider() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayUtil.playLocalVideo2(screen, video.getName(), video.getAbsolutePath());
        Intent play = shadowOf(screen).getNextStartedActivity();
        TestMediaStore.forgetFileProviderRoots();
        // The player is handed a content URI rather than the raw file path, with its type set to
        // video/mp4.
        assertEquals("content", play.getData().getScheme());
        assertEquals("video/mp4", play.getType());
    }

    @Test
    public void refusesVideoOver150MB() throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            // 151 × 1024 × 1024 = 158,334,976 bytes, just over the 150M limit the toast names.
            file.setLength(151L * 1024 * 1024); // sparse: takes no disk space
        }
        TestMediaStore.insertVideo(video);
        VideoMainActivity activity = selectOnlyVideo();

        assertEquals("所选视频文件不得大于150M", ShadowToast.getTextOfLatestToast());
        // A refused video sets no result and leaves the list open, so the user can pick another.
        assertNull(shadowOf(activity).getResultIntent());
        assertFalse(activity.isFinishing());
    }
}

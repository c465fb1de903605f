/*
 * Robolectric tests of the photo picker. Before each test, the static selection
 * AlxBitmapUtils.selectPics is emptied and three 40×30 PNGs are written under DCIM and inserted
 * into the media store. Each test opens SelectPhotoActivity with the intent a calling screen would
 * send and waits until the grid lists all three images. It then taps grid positions, presses the
 * confirm or back view, and checks selectPics, the latest toast and whether the screen is
 * finishing. The tests expect grid position i to show paths.get(i), so the paths list keeps the
 * order of insertion.
 */
package com.mimenix.my_pictools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.mimenix.R;
import com.mimenix.TestMediaStore;
import com.mimenix.Waits;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectPhotoActivityTest {

    private final List<String> paths = new ArrayList<>();

    @Before
    public void putImagesInMediaStore() throws Exception {
        // selectPics is static and outlives each test, so it is cleared here; otherwise pictures
        // picked in one test would count against the limit in the next.
        AlxBitmapUtils.selectPics.clear();
        TestMediaStore.install();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            String path = TestMediaStore.png(dir, name, 40, 30).getAbsolutePath();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            // The picture is inserted through the application's resolver, the same store the
            // picker queries, with only its DATA path set.
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            paths.add(path);
        }
    }

    private ActivityController<SelectPhotoActivity> open(Intent intent) throws Exception {
        ActivityController<SelectPhotoActivity> controller =
                Robolectric.buildActivity(SelectPhotoActivity.class, intent).setup();
        GridView grid = controller.get().findViewById(R.id.grid_selectPhoto);
        // No tap happens until the adapter reports all three pictures, so a test never taps a
        // position the grid has not loaded yet.
        Waits.until("the images listed", () -> grid.getAdapter().getCount() == 3);
        return controller;
    }

    private static void tap(SelectPhotoActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.grid_selectPhoto);
        // A null view with the position as the id fires the grid's item-click listener just as a
        // user's tap would.
        grid.performItemClick(null, position, position);
    }

    /**
     * The paths are returned in selectPics order, so assertions on this list also check the order
     * of the picks.
     */
    private static List<String> selected() {
        List<String> result = new ArrayList<>();
        for (SelectPhotoAdapter.SelectPhotoEntity item : AlxBitmapUtils.selectPics) {
            result.add(item.imagePath);
        }
        return result;
    }

    @Test
    public void picksTwoPhotosIntoSelectPics() throws Exception {
        // CustomScenic_Activity starts the picker with no extras and reads selectPics on return
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPhotoActivity.class);
        SelectPhotoActivity activity = open(intent).get();

        tap(activity, 2);
        tap(activity, 0);
        activity.findViewById(R.id.tvSure_selectPhoto).performClick();

        // Position 2 was tapped before 0, so the expected [c.png, a.png] shows that selectPics
        // keeps tap order, not grid order.
        assertEquals(List.of(paths.get(2), paths.get(0)), selected());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void numLimitCountsPicturesAlreadyChosen() throws Exception {
        // ApplyGuide_Activity: clears selectPics, then asks for one picture
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPhotoActivity.class);
        intent.putExtra("num", 1);
        SelectPhotoActivity activity = open(intent).get();
        tap(activity, 0);
        tap(activity, 1);
        // With num 1, the first tap fills the only place and the second is refused with a toast
        // naming the limit.
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        tap(activity, 0); // a second tap unselects
        tap(activity, 1);
        activity.findViewById(R.id.tvSure_selectPhoto).performClick();
        assertEquals(List.of(paths.get(1)), selected());

        // CustomScenic_Activity keeps 8 at most: with 7 already chosen only one more fits
        AlxBitmapUtils.selectPics.clear();
        // Seven empty entities stand for pictures chosen earlier; with no num extra the limit is
        // 8, so the first tap fits and the second is refused.
        for (int i = 0; i < 7; i++) {
            AlxBitmapUtils.selectPics.add(new SelectPhotoAdapter.SelectPhotoEntity());
        }
        activity = open(new Intent(RuntimeEnvironment.getApplication(), SelectPhotoActivity.class)).get();
        tap(activity, 0);
        tap(activity, 1);
        assertEquals("最多只能选择8张图片", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.tvSure_selectPhoto).performClick();
        assertEquals(8, AlxBitmapUtils.selectPics.size());
        // The new pick is appended after the seven earlier entries, so it sits at index 7.
        assertEquals(paths.get(0), AlxBitmapUtils.selectPics.get(7).imagePath);
    }

    @Test
    public void backLeavesSelectPicsUnchanged() throws Exception {
        SelectPhotoActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), SelectPhotoActivity.class)).get();
        tap(activity, 0);
        activity.findViewById(R.id.ivBack_selectPhoto).performClick();
        assertTrue(activity.isFinishing());
        // Back finishes without copying the tapped picture into selectPics.
        assertTrue(AlxBitmapUtils.selectPics.isEmpty());
    }
}

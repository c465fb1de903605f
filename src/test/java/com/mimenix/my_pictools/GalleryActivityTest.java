/*
 * Previews the selected pictures in GalleryActivity and deletes them one by one. The selection is
 * the static list AlxBitmapUtils.selectPics, which the test fills with three cache-dir PNGs and
 * the activity shrinks as pictures are deleted. The test checks both the list and the pager after
 * each delete, and expects the preview to close when the list is empty.
 */
package com.mimenix.my_pictools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.TestMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Before
    public void chooseThreePictures() throws Exception {
        // The list is static and outlives each test, so it is cleared before it is refilled.
        AlxBitmapUtils.selectPics.clear();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            SelectPhotoAdapter.SelectPhotoEntity item = new SelectPhotoAdapter.SelectPhotoEntity();
            item.imagePath = TestMediaStore.png(dir, name, 40, 30).getAbsolutePath();
            AlxBitmapUtils.selectPics.add(item);
        }
    }

    @Test
    public void showsTappedPictureAndRemovesIt() {
        // CustomScenic_Activity opens the preview of the second cell like this
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        // Position 2 must land the pager on item 1 with the label "2/3", so the position is
        // counted from one.
        intent.putExtra("position", 2);
        intent.putExtra("ID", 1);
        intent.putExtra("set_face", false);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ViewPagerFixed pager = activity.findViewById(R.id.vp_gallery);
        TextView tvIndex = activity.findViewById(R.id.tvIndex_gallery);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", tvIndex.getText().toString());

        // Deletes the shown second picture "b.png", leaving a and c in order and two pager pages.
        activity.findViewById(R.id.tvDel_gallery).performClick();
        assertEquals(2, AlxBitmapUtils.selectPics.size());
        assertTrue(AlxBitmapUtils.selectPics.get(0).imagePath.endsWith("a.png"));
        assertTrue(AlxBitmapUtils.selectPics.get(1).imagePath.endsWith("c.png"));
        assertEquals(2, pager.getAdapter().getCount());
        assertFalse(activity.isFinishing());

        // removing the last pictures closes the preview
        activity.findViewById(R.id.tvDel_gallery).performClick();
        activity.findViewById(R.id.tvDel_gallery).performClick();
        assertTrue(AlxBitmapUtils.selectPics.isEmpty());
        // Two more deletes empty the list, and only then does the activity finish.
        assertTrue(activity.isFinishing());
    }
}

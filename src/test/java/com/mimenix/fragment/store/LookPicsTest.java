/*
 * Opens LookPics with three generated PNGs, a starting index and a comment, the same extras the
 * comment thumbnails pass. It then checks the pager position, the counter text, the comment
 * overlay, and that the visible page loads the right image. The images differ only in width (30,
 * 40 and 50 px), so the loaded bitmap's width tells which one a page shows.
 */
package com.mimenix.fragment.store;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.TestMediaStore;
import com.mimenix.Waits;
import com.mimenix.my_pictools.ViewPagerFixed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LookPicsTest {

    /**
     * Returns -1 until a BitmapDrawable is set, so the wait below keeps polling while nothing or a
     * non-bitmap drawable is shown.
     */
    private static int loadedWidth(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    @Test
    public void showsPictureAtIndex() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String[] pics = new String[3];
        for (int i = 0; i < 3; i++) {
            pics[i] = "file://" + TestMediaStore.png(dir, "p" + i + ".png", 30 + 10 * i, 20).getAbsolutePath();
        }
        // as the comment thumbnails (RecyclerCommentPics_Adapter) open it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookPics.class);
        intent.putExtra("index", 1);
        intent.putExtra("pics", pics);
        intent.putExtra("comment", "风景很好");
        LookPics activity = Robolectric.buildActivity(LookPics.class, intent).setup().get();

        ViewPagerFixed pager = activity.findViewById(R.id.vp_guide_pics);
        assertEquals(1, pager.getCurrentItem());
        // Index 1 shows as 2/3: a 1-based position over the three pictures.
        assertEquals("2/3", ((TextView) activity.findViewById(R.id.tvIndex_lookpics)).getText().toString());
        assertEquals("风景很好", ((TextView) activity.findViewById(R.id.tvComment_lookpics)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivComment_black_bac).getVisibility());

        ImageView page = null;
        // Neighbouring pages are also children, so the page is chosen by position, not by child
        // index; if no child matches, page stays null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            // the page in view starts where the pager has scrolled to
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = (ImageView) pager.getChildAt(i);
            }
        }
        // Copied to a final local for the lambda; index 1 is the picture 40 px wide.
        ImageView shown = page;
        Waits.until("the picture at index 1", () -> loadedWidth(shown) == 40);
    }
}

/*
 * Drives NewEditRoute_Activity with the extras WayManager_Activity would pass. It checks the order
 * of the save validations through the Snackbar text, and when the delete control is offered.
 * assertSnack finds the snackbar text by searching the decor view, then advances the main looper
 * three seconds so that snackbar is gone before the next click raises another.
 */
package com.mimenix.fragment.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mimenix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

import static com.mimenix.testutil.Jobs.login;
import static com.mimenix.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewEditRoute_ActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        login(server.account.byMobile("13800000001"));
        // Makes sure the public pictures directory exists before a cover is picked.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void saveNeedsNameCoverAndAStop_andDeletingTheCoverClearsIt() throws InterruptedException {
        // As WayManager_Activity adds a route
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewEditRoute_Activity.class)
                .putExtra("request", 84).putExtra("index", 0).putExtra("routeId", 0);
        NewEditRoute_Activity editor = Robolectric.buildActivity(NewEditRoute_Activity.class, intent).setup().get();
        // A new route with routeId 0 starts with the delete control hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.tvDel_route_add).getVisibility());
        View save = editor.findViewById(R.id.tvSure_add_way_);

        // Each failing save names the first missing item: name, then cover, then a stop. Deleting
        // the cover brings back the cover message, which shows the delete cleared it.
        save.performClick();
        assertSnack(editor, "请输入路线名！");
        ((EditText) editor.findViewById(R.id.et_addway_wayName)).setText("北京一日游");
        save.performClick();
        assertSnack(editor, "请设置封面！");
        WayManager_ActivityTest.pickCover(editor);
        save.performClick();
        assertSnack(editor, "请至少添加一个景点！");
        editor.findViewById(R.id.iv_editRoute_delCover).performClick();
        save.performClick();
        assertSnack(editor, "请设置封面！");
    }

    @Test
    public void deleteIsOfferedOnlyWhileAnotherRouteRemains() {
        // Sizes 1 and 2: delete must show only for size 2, when another route would remain.
        for (int size = 1; size <= 2; size++) {
            // As WayManager_Activity edits one of `size` routes
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewEditRoute_Activity.class)
                    .putExtra("request", 108).putExtra("index", 0).putExtra("routeId", 1001).putExtra("size", size);
            NewEditRoute_Activity editor = Robolectric.buildActivity(NewEditRoute_Activity.class, intent).setup().get();
            assertEquals(size == 1 ? View.GONE : View.VISIBLE, editor.findViewById(R.id.tvDel_route_add).getVisibility());
        }
    }

    /** The Snackbar shown now says the text; it is then let time out. */
    private static void assertSnack(Activity activity, String text) throws InterruptedException {
        until("the snack " + text, () -> text.equals(snack(activity.getWindow().getDecorView())));
        // Without this, an old snackbar could still be in the view tree when the next text is
        // searched for.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Depth-first search over the view tree; it returns the text of the last snackbar_text view in
     * child order, or null if there is none.
     */
    private static String snack(View view) {
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            return ((TextView) view).getText().toString();
        }
        String found = null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String s = snack(((ViewGroup) view).getChildAt(i));
                if (s != null) {
                    found = s;
                }
            }
        }
        return found;
    }
}

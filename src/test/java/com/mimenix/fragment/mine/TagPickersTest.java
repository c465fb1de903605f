/*
 * Drives the profession and language tag grids, each opened with the caller's current choices as
 * one slash-joined extra. The grid's last cell is an editor for a custom tag, and every other cell
 * is a named tag that toggles on a tap. Helpers build cells through the adapter's own getView and
 * tap the tag text in them. A confirm button broadcasts the choices slash-joined and finishes.
 * Professions are limited to three, counting the caller's ones and custom ones.
 */
package com.mimenix.fragment.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.Waits;
import com.mimenix.testutil.Jobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The profession and language pickers of the guide application form (ApplyGuide_Activity). */
@RunWith(RobolectricTestRunner.class)
public class TagPickersTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Jobs.login(server.account.byMobile("13800000001"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickProfessionsAndACustomOne() throws Exception {
        SetJob_Activity activity = launch(SetJob_Activity.class, "jobs", "");
        GridView grid = loaded(activity, R.id.grid_job);

        tap(grid, "导游");
        tap(grid, "翻译");
        addCustom(grid, "潜水教练");
        // The tap outside the editor is what adds the typed custom tag before confirming.
        activity.findViewById(R.id.lin_job_touch).performClick();
        activity.findViewById(R.id.tvSure_job).performClick();

        assertEquals("导游/翻译/潜水教练", sentBroadcast("apply_guide_job_action").getStringExtra("jobs"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void atMostThreeProfessionsCountingTheCallersAndCustomOnes() throws Exception {
        SetJob_Activity activity = launch(SetJob_Activity.class, "jobs", "导游/司机/翻译");
        GridView grid = loaded(activity, R.id.grid_job);

        tap(grid, "摄影师");
        // The caller already gave three, so a fourth is refused with the limit toast.
        assertEquals("最多可选3个职业！", ShadowToast.getTextOfLatestToast());
        addCustom(grid, "潜水教练");
        activity.findViewById(R.id.lin_job_touch).performClick();
        // The custom tag typed while at the limit is refused too, so the grid keeps its 9 cells.
        assertEquals(9, grid.getAdapter().getCount());

        // Letting go of the caller's 翻译 frees one slot, which the custom tag then takes.
        tap(grid, "翻译");
        addCustom(grid, "潜水教练");
        activity.findViewById(R.id.lin_job_touch).performClick();
        // Runs pending main-thread work so that anything posted by the last step happens before
        // the next tap.
        shadowOf(Looper.getMainLooper()).idle();
        // The caller's choices are merged once: the one let go stays free and the limit holds.
        tap(grid, "摄影师");
        activity.findViewById(R.id.tvSure_job).performClick();

        // Trace: 导游 and 司机 from the caller plus the custom 潜水教练 make three, so 摄影师 is refused and
        // 翻译 stays out.
        assertEquals("导游/司机/潜水教练", sentBroadcast("apply_guide_job_action").getStringExtra("jobs"));
    }

    @Test
    public void aCallersTagThatAProfessionNameContainsIsKept() throws Exception {
        // 摄影 is part of the profession name 摄影师, and the caller's tag must still come back
        // unchanged.
        SetJob_Activity activity = launch(SetJob_Activity.class, "jobs", "摄影");
        loaded(activity, R.id.grid_job);
        activity.findViewById(R.id.tvSure_job).performClick();

        assertEquals("摄影", sentBroadcast("apply_guide_job_action").getStringExtra("jobs"));
    }

    @Test
    public void pickLanguages() throws Exception {
        SetLanguage_Activity activity = launch(SetLanguage_Activity.class, "languages", "");
        GridView grid = loaded(activity, R.id.grid_language);

        tap(grid, "英语");
        tap(grid, "日语");
        tap(grid, "法语");
        // A second tap on the same tag takes it back out.
        tap(grid, "法语");
        EditText custom = addCustom(grid, "闽南语");
        // Finishing the editor with the done action adds the custom tag here, without the outside
        // tap the profession grid uses.
        custom.onEditorAction(EditorInfo.IME_ACTION_DONE);
        activity.findViewById(R.id.tvSure_language).performClick();

        // Tags come out in the order they were picked, with the custom one last.
        assertEquals("英语/日语/闽南语", sentBroadcast("apply_guide_language_action").getStringExtra("language"));
        assertTrue(activity.isFinishing());
    }

    private static <T extends Activity> T launch(Class<T> screen, String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, value);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static GridView loaded(Activity activity, int gridId) throws InterruptedException {
        GridView grid = (GridView) activity.findViewById(gridId);
        Waits.until("the tags", () -> grid.getAdapter() != null);
        return grid;
    }

    /** The cell the grid shows at the position of the tag, as the grid itself builds it. */
    private static View cell(GridView grid, int position) {
        // A null convertView makes the adapter build a fresh cell on each call, so the cell tapped
        // is one the adapter has just built for that position.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static void tap(GridView grid, String name) {
        // Stops before the last cell, which holds the editor rather than a named tag.
        for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
            TextView tag = (TextView) cell(grid, i).findViewById(R.id.tvItem_tagName);
            if (tag.getText().toString().equals(name)) {
                tag.performClick();
                return;
            }
        }
        throw new AssertionError("no tag " + name);
    }

    /** Types into the editor cell at the end of the grid. */
    private static EditText addCustom(GridView grid, String name) {
        EditText editor = (EditText) cell(grid, grid.getAdapter().getCount() - 1).findViewById(R.id.etItem_tagName);
        editor.setText(name);
        return editor;
    }

    private static Intent sentBroadcast(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> action.equals(i.getAction())).findFirst()
                .orElseThrow(() -> new AssertionError("no broadcast " + action));
    }
}

/*
 * Tests the city picker as started with type "custom". It reads the country code saved in shared
 * preferences, loads that country's cities from the stub server into a ListView, and returns the
 * tapped city's name and code with result code 19. The tests also cover the side letter bar and
 * the typed filter, which act on whatever list is shown. They then check that the list reloaded
 * after the screen is left and reopened maps taps to the rows on display.
 */
package com.mimenix.fragment.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ListView;

import com.mimenix.R;
import com.mimenix.Waits;
import com.mimenix.info.SelectCityInfo;
import com.mimenix.testutil.Jobs;
import com.mimenix.tools.MyConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** The city picker of a custom scenic spot (CustomScenic_Activity), for the guide's saved country. */
@RunWith(RobolectricTestRunner.class)
public class SelectCityTest {
    private StubServer server;
    /**
     * Kept so the third test can drive the picker through pause, stop and restart.
     */
    private ActivityController<SelectCity_Activity> controller;
    private SelectCity_Activity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Jobs.login(server.account.byMobile("13800000001"));
        // The country of the guide's live city, saved when the application was sent (ApplyGuide_Activity).
        RuntimeEnvironment.getApplication().getSharedPreferences(MyConstant.shared_name, Context.MODE_PRIVATE)
                .edit().putString("countryCode", "86").commit();
        // CustomScenic_Activity starts it with type "custom" and request code 19.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCity_Activity.class)
                .putExtra("type", "custom");
        // setup() runs create, start and resume, so the city request is already under way when
        // this returns.
        controller = Robolectric.buildActivity(SelectCity_Activity.class, intent).setup();
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.lvSel_country);
        // The adapter is set only once the cities arrive.
        Waits.until("the cities", () -> list.getAdapter() != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickACityOfTheSavedCountry() throws Exception {
        // The list holds every city the stub server has for country code 86, with the first row
        // checked.
        assertEquals(server.places.citiesOf("86").size(), list.getAdapter().getCount());
        assertEquals("北京", city(0));
        // Position 7 of the full list is the city asserted below, with code 330100.
        list.performItemClick(null, 7, 7);

        // The picker sets 19 as its result code.
        assertEquals(19, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("杭州", result.getStringExtra("city"));
        assertEquals("330100", result.getStringExtra("code"));
    }

    @Test
    public void letterBarAndTypedSearchWorkOnTheListShown() throws Exception {
        // top() reports where the letter bar scrolled: "C" puts row 1 first, "B" puts row 0 first.
        activity.onSiderTouched("C");
        assertEquals(1, top());
        activity.onSiderTouched("B");
        assertEquals(0, top());

        search("州");
        // The filter keeps eight cities containing the typed character. The letter "G" then jumps
        // within this filtered list, not the full one.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("福州", city(0));
        activity.onSiderTouched("G");
        assertEquals("广州", city(top()));

        search("东京");
        // A name with no match only shows a toast. The earlier filtered list stays, so tapping
        // position 1 still returns a city from it.
        assertEquals("未搜索到与‘东京’相关的国家", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 1, 1);
        assertEquals("广州", shadowOf(activity).getResultIntent().getStringExtra("city"));
    }

    @Test
    public void aCityTappedAfterTheListReloadedIsTheOneShown() throws Exception {
        search("州");
        // After this round trip the full list is loaded again, and position 7 maps back to the
        // full list's city, not the filtered row.
        controller.pause().stop().restart().start().resume(); // left and come back: the whole list is loaded again
        Waits.until("the whole list again", () -> list.getAdapter().getCount() == server.places.citiesOf("86").size());
        list.performItemClick(null, 7, 7);
        assertEquals("杭州", shadowOf(activity).getResultIntent().getStringExtra("city"));

        // The reload is made slow and failing. A tap during it must still return the row of the
        // list currently shown.
        server.api("publish/searchScenicCityWhole.do", r -> { // a tap while a slow reload fails
            Thread.sleep(300);
            throw new StubServer.Fail("busy");
        });
        controller.pause().stop().restart().start().resume();
        list.performItemClick(null, 7, 7);
        assertEquals("杭州", shadowOf(activity).getResultIntent().getStringExtra("city"));
    }

    private String city(int position) {
        return ((SelectCityInfo) list.getAdapter().getItem(position)).getCity();
    }

    /** The first row shown once the list has been laid out. */
    private int top() {
        // Measuring and laying out at the list's current size applies any pending scroll, so
        // getFirstVisiblePosition reflects the letter bar's jump.
        list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getFirstVisiblePosition();
    }

    /** Types a name and waits out the screen's one-second pause after typing. */
    private void search(String name) {
        ((EditText) activity.findViewById(R.id.et_selectCountry_word)).setText(name);
        // Idling the main looper 1100 ms, just past the one-second pause, lets the filter run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }
}

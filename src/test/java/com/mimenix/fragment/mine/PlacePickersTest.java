/*
 * Drives the place pickers against a stub server, logged in for every test. Picking a country
 * starts the city list for result with request code 408. The city list answers with the same code,
 * and the country screen, once handed that answer, broadcasts the city with its codes and
 * finishes. The home town list broadcasts the tapped city, and the phone country list returns the
 * country and its district id as result 11. A shared routine checks that after a search and a
 * return to the screen, a tapped row matches the row shown, even while a reload fails.
 */
package com.mimenix.fragment.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.Waits;
import com.mimenix.info.AllCountry_Info;
import com.mimenix.info.CountryInfo;
import com.mimenix.testutil.Jobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** The live city, home town and phone country pickers (ApplyGuide_Activity, RegisterOrForget_Activity). */
@RunWith(RobolectricTestRunner.class)
public class PlacePickersTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Login sits in setUp because every test needs the logged-in session before a screen is
        // built.
        Jobs.login(server.account.byMobile("13800000001"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickACountryThenACity() throws Exception {
        SelectAllCountry_Activity countries = Robolectric.buildActivity(SelectAllCountry_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectAllCountry_Activity.class)).setup().get();
        ListView countryList = loaded((ListView) countries.findViewById(R.id.recycler_liveCountry));
        int japan = position(countryList, "日本");
        // The tap passes no view, then the position, then the position again as the row id.
        countryList.performItemClick(null, japan, japan);

        ShadowActivity.IntentForResult open = shadowOf(countries).getNextStartedActivityForResult();
        assertEquals(408, open.requestCode);
        assertEquals("日本", open.intent.getStringExtra("country"));
        SelectLiveCity_Activity cities = Robolectric.buildActivity(SelectLiveCity_Activity.class, open.intent)
                .setup().get();
        ListView cityList = loaded((ListView) cities.findViewById(R.id.recycler_liveCity));
        int kyoto = position(cityList, "京都");
        cityList.performItemClick(null, kyoto, kyoto);
        assertEquals(408, shadowOf(cities).getResultCode());

        // Results are not routed between the two activities built here, so the city list's result
        // is handed to the country screen by hand.
        shadowOf(countries).receiveResult(open.intent, 408, shadowOf(cities).getResultIntent());
        Intent sent = sentBroadcast("apply_guide_livecity_action");
        assertEquals("京都", sent.getStringExtra("city"));
        assertEquals("810026", sent.getStringExtra("code"));
        assertEquals("81", sent.getStringExtra("countryCode"));
        assertTrue(countries.isFinishing());
    }

    @Test
    public void pickAHomeTown() throws Exception {
        SelectHomeTown_Activity activity = Robolectric.buildActivity(SelectHomeTown_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectHomeTown_Activity.class)).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_hometown);
        // Waits for laid-out rows rather than just an adapter, since the second child row is read
        // below.
        Waits.until("the cities", () -> list.getChildCount() > 0);
        // The adapter holds every city the stub serves, not only the rows laid out on screen.
        assertEquals(server.places.cities.size(), list.getAdapter().getItemCount());

        TextView second = (TextView) list.getChildAt(1).findViewById(R.id.tvItem_allCountry);
        assertEquals("成都", second.getText().toString());
        list.getChildAt(1).performClick();

        assertEquals("成都", sentBroadcast("apply_guide_hometown_action").getStringExtra("hometown"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickThePhoneCountry() throws Exception {
        // RegisterOrForget_Activity starts it for result with request code 11 and reads the extras.
        SelectCountry_Activity activity = Robolectric.buildActivity(SelectCountry_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectCountry_Activity.class)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lvSel_country);
        Waits.until("the countries", () -> list.getAdapter() != null);
        int korea = -1;
        // The loop runs to the end without stopping at a match, so the last matching row is the
        // one tapped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((CountryInfo) list.getAdapter().getItem(i)).getDistrictName().equals("韩国")) {
                korea = i;
            }
        }
        list.performItemClick(null, korea, korea);

        assertEquals(11, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("韩国", result.getStringExtra("country"));
        assertEquals("82", result.getStringExtra("districtId"));
    }

    @Test
    public void aRowTappedAfterComingBackIsTheRowShown() throws Exception {
        // Each call names the search word, the result extra to read, the first row's name in the
        // full list, and the endpoint that is made to fail.
        tapFirstAfterComingBack(Robolectric.buildActivity(SelectCountry_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectCountry_Activity.class)).setup(),
                R.id.lvSel_country, R.id.et_selectCountry_word, "韩国", "country", "澳大利亚", "region/getRegionList.do");
        tapFirstAfterComingBack(Robolectric.buildActivity(SelectLiveCity_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectLiveCity_Activity.class).putExtra("country", "日本")).setup(),
                R.id.recycler_liveCity, R.id.et_selectLiveCity_word, "京都", "city", "大阪", "guide/getGlobalCityGroupByName.do");
    }

    /** After a search the screen is left and reloaded, then left again and tapped while a slow reload fails. */
    private void tapFirstAfterComingBack(ActivityController<?> screen, int listId, int searchId, String word,
                                         String key, String first, String api) throws Exception {
        ListView list = loaded((ListView) screen.get().findViewById(listId));
        int all = list.getAdapter().getCount();
        EditText search = (EditText) screen.get().findViewById(searchId);
        search.setText(word);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search narrows the list to the one matching row.
        assertEquals(1, list.getAdapter().getCount());
        // Pausing, stopping and resuming reloads the full list, and the wait ends once the count
        // is back to the count before the search.
        screen.pause().stop().start().resume();
        Waits.until("the reload", () -> list.getAdapter().getCount() == all);
        list.performItemClick(null, 0, 0);
        // Row 0 of the reloaded list must return the first row's name, not the earlier search hit.
        assertEquals(first, shadowOf(screen.get()).getResultIntent().getStringExtra(key));

        // Every later call to that endpoint sleeps 300 ms and then fails, so the reload from the
        // next resume is still pending or has failed when row 0 is tapped.
        server.api(api, r -> {
            Thread.sleep(300);
            throw new StubServer.Fail("busy");
        });
        screen.pause().stop().start().resume();
        list.performItemClick(null, 0, 0);
        // The tap must still return the row the list shows, the first name, whatever the failed
        // reload left behind.
        assertEquals(first, shadowOf(screen.get()).getResultIntent().getStringExtra(key));
    }

    private static ListView loaded(ListView list) throws InterruptedException {
        Waits.until("the list", () -> list.getAdapter() != null);
        return list;
    }

    /** Where the list shows a place: the city, or the country for a country row. */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            AllCountry_Info info = (AllCountry_Info) list.getAdapter().getItem(i);
            // Country rows carry no city, so a null city falls back to the country name.
            if (name.equals(info.getCity() == null ? info.getCountry() : info.getCity())) {
                return i;
            }
        }
        // Fails the test when no row shows the name.
        throw new AssertionError("no " + name);
    }

    private static Intent sentBroadcast(String action) {
        // Scans every broadcast the application has sent and returns the first one with the
        // action, failing the test if none has it.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> action.equals(i.getAction())).findFirst()
                .orElseThrow(() -> new AssertionError("no broadcast " + action));
    }
}

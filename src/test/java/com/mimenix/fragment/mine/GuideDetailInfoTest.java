/*
 * Checks that the guide detail screen, opened after logging in as the stub's guide for this mobile
 * number, fills its name, sex, age, job, years of stay and home town with that guide's data from
 * the stub server started for each test.
 */
package com.mimenix.fragment.mine;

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

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GuideDetailInfoTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Casts without a check, so each id passed must name a TextView.
     */
    private static String text(GuideDetailInfo_Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheGuidesOwnDetails() throws Exception {
        Jobs.login(server.account.byMobile("13800000001"));
        GuideDetailInfo_Activity screen = Robolectric.buildActivity(GuideDetailInfo_Activity.class).setup().get();
        // Only the name is waited on and the other fields are asserted straight after, so they
        // must be filled by the same load that sets the name.
        Waits.until("the details", () -> text(screen, R.id.tv_guideDetailInfo_name).equals("林晓"));
        assertEquals("女", text(screen, R.id.tv_guideDetailInfo_sex));
        assertEquals("28", text(screen, R.id.tv_guideDetailInfo_age));
        assertEquals("摄影师", text(screen, R.id.tv_guideDetailInfo_job));
        assertEquals("5年", text(screen, R.id.tv_guideDetailInfo_stayhowlong));
        assertEquals("杭州", text(screen, R.id.tv_guideDetailInfo_hometown));
    }
}

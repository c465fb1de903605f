/*
 * Robolectric test that opens both help pages and checks the URL each page's WebView last loaded.
 * The use-guide page takes its address from the url extra, set here to UrlTools.h5_useguide. The
 * common-problems page is started with no extras and still loads its own fixed page. The test then
 * presses that page's back view and expects the activity to finish.
 */
package com.mimenix.webview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.mimenix.R;
import com.mimenix.tools.UrlTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop home's two help pages, opened as it opens them. */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

    @Test
    public void eachHelpPageLoadsItsUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5UseGuide_Activity.class).putExtra("url", UrlTools.h5_useguide);
        Activity guide = Robolectric.buildActivity(H5UseGuide_Activity.class, intent).setup().get();
        // The shadow records the last URL passed to the WebView, so this compares the exact string
        // the page loaded.
        assertEquals("https://h5.guideapp.example/guide/guide.html",
                shadowOf((WebView) guide.findViewById(R.id.webview_useguide)).getLastLoadedUrl());

        Activity problems = Robolectric.buildActivity(H5NormalProgrem_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), H5NormalProgrem_Activity.class)).setup().get();
        assertEquals("https://h5.guideapp.example/location/problem.html",
                shadowOf((WebView) problems.findViewById(R.id.webview_normalProblem)).getLastLoadedUrl());
        problems.findViewById(R.id.ivBack_normalProblem).performClick();
        assertTrue(problems.isFinishing());
    }
}

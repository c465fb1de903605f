/*
 * Robolectric tests of adding a custom scenic spot, run against a fresh StubServer as the guide of
 * mobile 13800000001. The form is opened from the AddScenic search page and needs a name, a city,
 * a description and a picture before it submits. The city comes from SelectCity_Activity and the
 * pictures from SelectPhotoActivity over a test media store. Each child page is built from the
 * intent its parent started, and its result is handed back with receiveResult. A successful submit
 * uploads each picture to the server's qiniu store and adds a spot owned by the guide. The search
 * page then lists the spot, and its detail page opens from there.
 */
package com.mimenix.fragment.store;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.mimenix.R;
import com.mimenix.TestMediaStore;
import com.mimenix.info.ScenicInfo;
import com.mimenix.my_pictools.AlxBitmapUtils;
import com.mimenix.my_pictools.SelectPhotoActivity;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.UrlTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.Guide;
import stubserver.Routes;
import stubserver.StubServer;

import static com.mimenix.fragment.store.WayManager_ActivityTest.text;
import static com.mimenix.testutil.Jobs.login;
import static com.mimenix.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomScenic_ActivityTest {
    /**
     * Created in setUp and stopped in tearDown. Scenic spots and uploaded files are read from it
     * after a submit.
     */
    private StubServer server;
    /**
     * The logged-in guide, whose guideId must own the new spot.
     */
    private Guide guide;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        guide = server.account.byMobile("13800000001");
        login(guide);
        // The country of the guide's live city, saved when the application was sent (ApplyGuide_Activity)
        RuntimeEnvironment.getApplication().getSharedPreferences(MyConstant.shared_name, Context.MODE_PRIVATE)
                .edit().putString("countryCode", "86").commit();
        // selectPics is a static list that outlives a test, so it is emptied to keep earlier picks
        // from counting.
        AlxBitmapUtils.selectPics.clear();
        // Granting camera and storage access up front means no permission prompt stands between
        // the taps and the album.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void createsSpotWithPhotos_thenItIsFoundAndItsDetailOpens() throws Exception {
        AddScenic_Activity search = openSearch();
        CustomScenic_Activity form = openForm(search);
        ((EditText) form.findViewById(R.id.et_customScenic_name)).setText("南锣鼓巷");
        ((EditText) form.findViewById(R.id.et_customScenic_des)).setText("老北京胡同");
        chooseCity(form);
        pickTwoPhotos(form);

        form.findViewById(R.id.tvSure_customScenic).performClick();
        until("the spot submitted", form::isFinishing);
        // Result 29 tells the search page that a spot was added. Passing it back makes the search
        // page list spots again.
        assertEquals(29, shadowOf(form).getResultCode());
        shadowOf(search).receiveResult(form.getIntent(), 29, null);

        ListView spots = search.findViewById(R.id.list_addScenic_scenic);
        // The new spot is expected as the last item in the search list.
        until("the spot found", () -> spots.getAdapter().getCount() > 0
                && "南锣鼓巷".equals(((ScenicInfo) spots.getAdapter().getItem(spots.getAdapter().getCount() - 1)).getScenicName()));
        spots.performItemClick(null, spots.getAdapter().getCount() - 1, 0);
        ShadowActivity.IntentForResult detail = shadowOf(search).getNextStartedActivityForResult();
        ScenicDetail_Activity page = Robolectric.buildActivity(ScenicDetail_Activity.class, detail.intent).setup().get();
        View root = page.getWindow().getDecorView();
        until("the detail", () -> "南锣鼓巷".equals(text(root, R.id.tvTitle_scenicDetail)));
        assertEquals("2张", text(root, R.id.tv_scenicDetail_picNum));
        assertEquals("老北京胡同", text(root, R.id.tv_scenicDetail_desc));
        // This spot's detail shows its two pictures and description, and keeps the map view
        // hidden.
        assertEquals(View.GONE, page.findViewById(R.id.mapView_scenicDetail).getVisibility());

        Routes.Scenic own = server.guideRoutes.scenics.get(server.guideRoutes.scenics.size() - 1);
        assertEquals(guide.guideId, own.owner);
        // scenicImages holds the URLs separated by ";". Each URL minus UrlTools.qiniu_host must be
        // a key in the server's uploaded files.
        for (String url : own.scenicImages.split(";")) {
            assertTrue(server.qiniu.files.containsKey(url.substring(UrlTools.qiniu_host.length())));
        }
    }

    @Test
    public void aPictureThatFailsToUploadFailsTheSubmit() throws Exception {
        CustomScenic_Activity form = openForm(openSearch());
        ((EditText) form.findViewById(R.id.et_customScenic_name)).setText("南锣鼓巷");
        ((EditText) form.findViewById(R.id.et_customScenic_des)).setText("老北京胡同");
        chooseCity(form);
        pickTwoPhotos(form);
        new File(AlxBitmapUtils.selectPics.get(1).imagePath).delete(); // gone from storage before it is sent
        // The count taken before submitting shows that a failed upload adds no spot.
        int spots = server.guideRoutes.scenics.size();
        form.findViewById(R.id.tvSure_customScenic).performClick();
        until("the failure told", () -> "图片上传失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertEquals(spots, server.guideRoutes.scenics.size());
    }

    @Test
    public void submitNeedsNameCityDescriptionAndAPicture() throws Exception {
        CustomScenic_Activity form = openForm(openSearch());
        View submit = form.findViewById(R.id.tvSure_customScenic);
        // The checks run in a fixed order: name, city, description, picture. Each toast appears
        // only once the fields before it are filled.
        submit.performClick();
        assertEquals("请输入景点名称", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_customScenic_name)).setText("南锣鼓巷");
        submit.performClick();
        assertEquals("请选择所在城市", ShadowToast.getTextOfLatestToast());
        chooseCity(form);
        submit.performClick();
        assertEquals("请输入景点描述", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_customScenic_des)).setText("老北京胡同");
        submit.performClick();
        assertEquals("请上传景点图片", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
    }

    /** As the route editor's "添加景点" opens it, for day 1 of a new route. */
    private static AddScenic_Activity openSearch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddScenic_Activity.class)
                .putExtra("sort", 1).putExtra("day", 1).putExtra("type", 1).putExtra("routeId", 0);
        return Robolectric.buildActivity(AddScenic_Activity.class, intent).setup().get();
    }

    private static CustomScenic_Activity openForm(AddScenic_Activity search) {
        // The custom entry on the search page starts the form for a result.
        search.findViewById(R.id.tv_addScenic_custom).performClick();
        ShadowActivity.IntentForResult custom = shadowOf(search).getNextStartedActivityForResult();
        return Robolectric.buildActivity(CustomScenic_Activity.class, custom.intent).setup().get();
    }

    /** 北京, picked in SelectCity_Activity among the cities of the guide's country. */
    private static void chooseCity(CustomScenic_Activity form) throws InterruptedException {
        form.findViewById(R.id.lin_customScenic_city).performClick();
        ShadowActivity.IntentForResult city = shadowOf(form).getNextStartedActivityForResult();
        SelectCity_Activity picker = Robolectric.buildActivity(SelectCity_Activity.class, city.intent).setup().get();
        ListView cities = picker.findViewById(R.id.lvSel_country);
        // The first city in the list is 北京, which the form must then show.
        until("the cities", () -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
        cities.performItemClick(null, 0, 0);
        // The picker's own result code and intent are passed on, so the form gets exactly what the
        // picker set.
        shadowOf(form).receiveResult(city.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("北京", text(form.getWindow().getDecorView(), R.id.tv_customScenic_city));
    }

    /** The grid's add cell, "从相册中选择", then two pictures picked in SelectPhotoActivity. */
    private static void pickTwoPhotos(CustomScenic_Activity form) throws Exception {
        TestMediaStore.install();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        for (String name : new String[]{"a.png", "b.png"}) {
            ContentValues values = new ContentValues();
            // Two 40 by 30 PNG files are written under DCIM and registered with the media store,
            // so the album has exactly two pictures.
            values.put(MediaStore.Images.Media.DATA, TestMediaStore.png(dir, name, 40, 30).getAbsolutePath());
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        GridView grid = form.findViewById(R.id.grid_customScenic_pics);
        // Position 0 of the empty grid is the add cell, which opens a popup. Its photo item starts
        // the album.
        grid.performItemClick(null, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        ShadowActivity.IntentForResult album = shadowOf(form).getNextStartedActivityForResult();
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, album.intent).setup().get();
        GridView photos = picker.findViewById(R.id.grid_selectPhoto);
        until("the photos listed", () -> photos.getAdapter().getCount() == 2);
        // Both pictures are tapped and confirmed. The form then holds two entries in selectPics.
        photos.performItemClick(null, 0, 0);
        photos.performItemClick(null, 1, 1);
        picker.findViewById(R.id.tvSure_selectPhoto).performClick();
        shadowOf(form).receiveResult(album.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(2, AlxBitmapUtils.selectPics.size());
    }
}

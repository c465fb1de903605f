package com.mimenix.fragment.store;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.mimenix.R;
import com.mimenix.TestMediaStore;
import com.mimenix.Waits;
import com.mimenix.testutil.Jobs;
import com.mimenix.tools.UrlTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.Shop;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopBaseInfo_ActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Jobs.login(server.account.byMobile("13800000001"));
        TestMediaStore.install();
        File photo = TestMediaStore.png(new File(Environment.getExternalStorageDirectory(), "DCIM"), "shop.png", 40, 30);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** PublishShop_Activity opens it for a result, with no extras. */
    private static ShopBaseInfo_Activity open() throws InterruptedException {
        ShopBaseInfo_Activity page = Robolectric.buildActivity(ShopBaseInfo_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopBaseInfo_Activity.class)).setup().get();
        Waits.until("the base info loaded", () -> page.findViewById(R.id.linAnim_guidehome).getVisibility() == View.GONE);
        return page;
    }

    @Test
    public void savedBaseInfoComesBackWhenOpenedAgain() throws Exception {
        Shop.Decor seeded = server.shop.shops.get(10001L);
        String[] seededPhotos = seeded.photo.split(",");
        ShopBaseInfo_Activity page = open();
        assertEquals(seeded.profile, ((EditText) page.findViewById(R.id.et_shopBaseInfo_profile)).getText().toString());
        GridView grid = page.findViewById(R.id.grid_shopBaseInfo_pics);
        assertEquals(4, grid.getAdapter().getCount()); // three photos and the "add" cell

        Waits.until("the photos laid out", () -> grid.getChildCount() == 4);
        grid.getChildAt(0).findViewById(R.id.ivItem_shopPic_del).performClick();
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        Jobs.pickPhotos(page, 0);
        assertEquals(4, grid.getAdapter().getCount());
        ((EditText) page.findViewById(R.id.et_shopBaseInfo_profile)).setText("在清迈生活十年，带你吃遍夜市");
        ((EditText) page.findViewById(R.id.et_shopBaseInfo_tag)).setText("美食/摄影");
        page.findViewById(R.id.tv_shopBaseInfo_save).performClick();
        Waits.until("saved", page::isFinishing);
        assertEquals(6, shadowOf(page).getResultCode());

        // the photos kept stay as they were, the new one is uploaded
        String[] photos = server.shop.shops.get(10001L).photo.split(",");
        assertEquals(3, photos.length);
        assertEquals(seededPhotos[1], photos[0]);
        assertEquals(seededPhotos[2], photos[1]);
        assertTrue(photos[2], photos[2].startsWith(UrlTools.qiniu_host));
        assertTrue(server.qiniu.files.containsKey(photos[2].substring(UrlTools.qiniu_host.length())));

        ShopBaseInfo_Activity again = open();
        assertEquals("在清迈生活十年，带你吃遍夜市", ((EditText) again.findViewById(R.id.et_shopBaseInfo_profile)).getText().toString());
        assertEquals("美食/摄影", ((EditText) again.findViewById(R.id.et_shopBaseInfo_tag)).getText().toString());
        assertEquals(4, ((GridView) again.findViewById(R.id.grid_shopBaseInfo_pics)).getAdapter().getCount());
    }
}

/*
 * Checks the profile editing screen against a stub server and its stub upload store. Picking a
 * picture runs a gallery pick and then a crop, each answered by hand. Submitting uploads the
 * cropped picture, saves it with the nickname on the guide and in preferences, and finishes the
 * screen. A later submit with only a new nickname keeps the avatar and uploads nothing. A submit
 * made while the server is down closes its progress dialog and leaves the screen open.
 */
package com.mimenix.fragment.mine;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.mimenix.R;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Guide;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserSettingTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void galleryPictureIsCroppedUploadedAndSavedWithTheNickname() throws Exception {
        Guide g = server.account.byMobile("13800000001");
        Jobs.login(g);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        SharedPreferences shared = app.getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE);
        // as Frag_Mine opens it
        Intent open = new Intent(app, UserSetting_Activity.class)
                .putExtra("name", shared.getString("nickname", "")).putExtra("icon", shared.getString("avatar", ""));
        UserSetting_Activity screen = Robolectric.buildActivity(UserSetting_Activity.class, open).setup().get();
        pickPicture(screen);

        ((EditText) screen.findViewById(R.id.etName_userinfo)).setText("林小导");
        screen.findViewById(R.id.tvSubmit_userinfo).performClick();
        Waits.until("the submit", screen::isFinishing);
        assertEquals("提交用户信息成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("林小导", g.nickname);
        // The avatar is the upload host followed by the key the picture was stored under in the
        // stub store.
        assertTrue(g.avatar.startsWith(UrlTools.qiniu_host));
        assertTrue(server.qiniu.files.containsKey(g.avatar.substring(UrlTools.qiniu_host.length())));
        // Preferences take the same avatar URL and nickname the server saved.
        assertEquals(g.avatar, shared.getString("avatar", ""));
        assertEquals("林小导", shared.getString("nickname", ""));

        // opened again, only the nickname changes: the picture stays
        String avatar = g.avatar;
        UserSetting_Activity again = Robolectric.buildActivity(UserSetting_Activity.class, open).setup().get();
        ((EditText) again.findViewById(R.id.etName_userinfo)).setText("林导");
        again.findViewById(R.id.tvSubmit_userinfo).performClick();
        Waits.until("the second submit", again::isFinishing);
        assertEquals("林导", g.nickname);
        assertEquals(avatar, g.avatar);
        // There is still one stored file, so the second submit uploaded nothing.
        assertEquals(1, server.qiniu.files.size());
    }

    @Test
    public void aFailedUploadTokenClosesTheDialog() throws Exception {
        Jobs.login(server.account.byMobile("13800000001"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        UserSetting_Activity screen = Robolectric.buildActivity(UserSetting_Activity.class,
                new Intent(app, UserSetting_Activity.class).putExtra("name", "林").putExtra("icon", "")).setup().get();
        pickPicture(screen);
        // Stopping the server after the picture is picked makes the submit's requests fail.
        server.stop();
        try {
            screen.findViewById(R.id.tvSubmit_userinfo).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            // The progress dialog is taken right after the click, so it is the one this submit
            // opened.
            Waits.until("the failure", () -> !progress.isShowing());
            assertFalse(screen.isFinishing());
        } finally {
            // Restarted in finally so that tearDown has a running server to stop, whether or not
            // the assertions passed.
            server = StubServer.start();
        }
    }

    /** Picks a picture from the gallery, and the system's crop screen answers with the cropped picture. */
    private static void pickPicture(UserSetting_Activity screen) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity shadow = shadowOf(screen);

        // The icon row opens a popup whose photo item starts the gallery pick for result.
        screen.findViewById(R.id.lin_userInfo_icon).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Results are not delivered by themselves here, so each answer is handed to the screen by
        // hand, and the gallery answers with a media content URI.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));

        // Receiving the picked picture makes the screen start the crop request.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop answers with a 340 by 340 bitmap in the "data" extra, the cropped picture that
        // the submit uploads.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(340, 340, Bitmap.Config.ARGB_8888)));
    }
}

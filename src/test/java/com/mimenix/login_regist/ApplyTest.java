/*
 * Two Robolectric tests drive the guide application against a StubServer that is started fresh
 * before each test and stopped after it. The first registers a new account with an SMS code read
 * back from the server and fills in the whole form. It makes two submits fail on purpose before
 * the third goes through. The second seeds a pending application, has the server reject it, edits
 * and resends it, then approves it. Each test checks both what the screens show and what the
 * server recorded on the Guide object, and waits with Waits.until wherever a server answer arrives
 * asynchronously.
 */
package com.mimenix.login_regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mimenix.GuideMainActivity;
import com.mimenix.R;
import com.mimenix.TestMediaStore;
import com.mimenix.Waits;
import com.mimenix.fragment.mine.Applaying_Activity;
import com.mimenix.fragment.mine.SelectLiveCity_Activity;
import com.mimenix.info.AllCountry_Info;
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

import java.io.File;
import java.nio.file.Files;

import stubserver.Guide;
import stubserver.StubServer;

/** Register with the SMS code, apply as a guide, wait for the review; rejected, edit and resubmit; approved. */
@RunWith(RobolectricTestRunner.class)
public class ApplyTest {
    /**
     * The Robolectric application, used for shadowed popups, granted permissions and the content
     * resolver that holds the test gallery.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps registrations, tokens and review states from carrying over
        // between the two tests.
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerThenApplyAndTheApplicationWaitsForReview() throws Exception {
        LoginMain_Activity login = Robolectric.buildActivity(LoginMain_Activity.class,
                new Intent(app, LoginMain_Activity.class).putExtra("type", "mine")).setup().get();
        login.findViewById(R.id.tvLogin_register).performClick();
        Activity register = Jobs.nextScreen(login);
        // The code is requested for this number, so the same string must be used again when the
        // SMS code is read back from the server.
        type(register, R.id.etRegister_mobile, "13900000002");
        register.findViewById(R.id.btnRegister_getcode).performClick();
        // Jobs.smsCode reads the code from the server, so the get-code click on the line before
        // must come first.
        type(register, R.id.etRegister_code, Jobs.smsCode(server, "13900000002"));
        type(register, R.id.etRegister_pwd, "abc12345");
        register.findViewById(R.id.btnRegister_send).performClick();
        // The register screen finishing is the sign that registration went through, and the Guide
        // is only fetched after this wait.
        Waits.until("the application form", register::isFinishing);
        Guide guide = server.account.byMobile("13900000002");

        Activity apply = Jobs.nextScreen(register);
        // "normal" marks a first application; the second test expects "modify" when an existing
        // one is edited.
        assertEquals("normal", apply.getIntent().getStringExtra("type"));
        type(apply, R.id.et_applyguide_name, "王小明");
        type(apply, R.id.et_applyguide_nickname, "小明");
        type(apply, R.id.et_applyguide_qq, "123456789");
        type(apply, R.id.et_applyguide_wechat, "xiaoming");
        type(apply, R.id.et_applyguide_email, "xm@example.com");
        type(apply, R.id.et_applyguide_stayHowLong, "3");
        apply.findViewById(R.id.tv_applyguide_gendar).performClick();
        // Taps this button of the gender popup; the later check that sent.sex is 1 depends on this
        // choice.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnDialog_contact_kefu_out).performClick();
        apply.findViewById(R.id.tv_applyguide_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 here is May and the birthday is 12 May 1990.
        date.updateDate(1990, 4, 12);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pickTag(apply, R.id.tv_applyguide_job, R.id.grid_job, "导游", R.id.tvSure_job);
        pickTag(apply, R.id.tv_applyguide_language, R.id.grid_language, "日语", R.id.tvSure_language);
        // The country and city picked here are what the checks on cityName, cityCode and
        // countryCode below expect.
        pickLiveCity(apply);
        apply.findViewById(R.id.tv_applyguide_hometown).performClick();
        Activity hometown = Jobs.nextScreen(apply);
        RecyclerView towns = (RecyclerView) hometown.findViewById(R.id.recycler_hometown);
        Waits.until("the home towns", () -> towns.getChildCount() > 0);
        // The first home town row is taken; no later assertion depends on which one it is.
        towns.getChildAt(0).performClick();

        // Granted up front so choosing pictures is not held up by a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Must run before the photo clicks, because pickPhoto chooses the gallery's picture at
        // index 0 and this is the only one.
        String photo = galleryPhoto();
        apply.findViewById(R.id.iv_applyguide_headpic).performClick();
        pickPhoto(apply);
        // The avatar goes on to a crop request, and the test answers it itself with a 340×340
        // bitmap in the "data" extra. No result is fed for the ID photo below.
        ShadowActivity.IntentForResult crop = shadowOf(apply).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(apply).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(340, 340, Bitmap.Config.ARGB_8888)));
        apply.findViewById(R.id.iv_applyguide_IDcard).performClick();
        pickPhoto(apply);
        // the ID photo is deleted from the gallery before sending: its upload fails, nothing is sent
        new File(photo).delete();
        submitFails(apply);
        // A null application shows the failed submit left nothing on the server.
        assertNull(guide.application);
        // back in the gallery, but the login has expired: the upload token is refused
        TestMediaStore.png(new File(photo).getParentFile(), "id.png", 64, 40);
        // The real token is saved so that it can be restored after the refused submit. Without the
        // restore, the final submit would be refused too.
        String token = guide.token;
        guide.token = "expired";
        submitFails(apply);
        guide.token = token;
        // The third submit has both the file and a valid token.
        apply.findViewById(R.id.btnSubmit_applyguide).performClick();

        Waits.until("the application sent", apply::isFinishing);
        assertEquals(Applaying_Activity.class.getName(), Jobs.nextIntent(apply).getComponent().getClassName());
        // 2 is the state the second test seeds for an application awaiting review.
        assertEquals(2, guide.reviewState);
        Guide.Application sent = guide.application;
        assertEquals("王小明", sent.realname);
        assertEquals(1, sent.sex);
        assertEquals("导游", sent.profName);
        assertEquals("日语", sent.language);
        assertEquals("京都", sent.cityName);
        assertEquals("810026", sent.cityCode);
        assertEquals("81", sent.countryCode);
        // The QQ text typed as "123456789" arrives on the server as a number.
        assertEquals(123456789, sent.qq);
        for (String url : new String[]{sent.avatar, sent.idPhoto}) {
            // Each URL is the host prefix plus a storage key, so stripping the host gives the key.
            // For example, host + "g10001/a.png" gives "g10001/a.png", which must be in the stub
            // store.
            assertTrue(server.qiniu.files.containsKey(url.substring(UrlTools.qiniu_host.length())));
        }
        // Equal lengths show that the ID upload sent the recreated gallery file.
        assertEquals(new File(photo).length(), server.qiniu.files.get(sent.idPhoto.substring(UrlTools.qiniu_host.length())).length);

        // Built directly rather than from an intent, so it gets its state from the saved login and
        // the server alone.
        Activity state = Robolectric.buildActivity(Applaying_Activity.class).setup().get();
        assertEquals("您的认证资料正在审核中，请耐心等待", text(state, R.id.tvApplaying_state));
    }

    @Test
    public void rejectedApplicationShowsTheReasonIsEditedAndOnceApprovedTheMessagesTabOpens() throws Exception {
        // The seeded account already holds an application in state 2, as if it had been sent
        // earlier, with all the fields the edit form reloads.
        Guide guide = server.account.byMobile("13800000001");
        guide.reviewState = 2;
        guide.application = new Guide.Application();
        guide.application.realname = "林晓";
        guide.application.nickname = "小林";
        guide.application.qq = 10001;
        guide.application.sex = 0;
        guide.application.birthday = 631152000000L;
        guide.application.cityName = "京都";
        guide.application.cityCode = "810026";
        guide.application.countryCode = "81";
        guide.application.avatar = UrlTools.qiniu_host + "g10001/a.png";
        guide.application.idPhoto = UrlTools.qiniu_host + "g10001/b.png";
        for (String key : new String[]{"g10001/a.png", "g10001/b.png"}) {
            // The same PNG bytes are stored under both keys, so the avatar and ID URLs each
            // resolve to a picture in the stub store.
            server.qiniu.files.put(key, Files.readAllBytes(TestMediaStore.png(app.getCacheDir(), "p.png", 64, 40).toPath()));
        }
        Jobs.login(guide);
        // Rejects guide 10001 with a reason that the state page must show.
        server.account.review(10001, false, "证件照不清晰，请重新上传");

        // the next start: the main screen asks for the state and shows the state page
        Activity main = Robolectric.buildActivity(GuideMainActivity.class).setup().get();
        Activity state = Jobs.nextScreen(main);
        assertEquals(Applaying_Activity.class, state.getClass());
        // The reason comes from the server after the page opens, hence the wait.
        Waits.until("the reason", () -> text(state, R.id.tvApplaying_reason).equals("原因：证件照不清晰，请重新上传"));
        assertEquals("您的当地人认证未通过审核", text(state, R.id.tvApplaying_state));

        state.findViewById(R.id.btnApplaying_modify).performClick();
        Activity apply = Jobs.nextScreen(state);
        assertEquals("modify", apply.getIntent().getStringExtra("type"));
        // Waits for the stored application to fill the form; sex 0 then reads as the female label.
        Waits.until("the application loaded", () -> text(apply, R.id.et_applyguide_name).equals("林晓"));
        assertEquals("女", text(apply, R.id.tv_applyguide_gendar));
        type(apply, R.id.et_applyguide_qq, "10002");
        type(apply, R.id.et_applyguide_wechat, "linxiao");
        type(apply, R.id.et_applyguide_email, "lx@example.com");
        type(apply, R.id.et_applyguide_stayHowLong, "5");
        ((TextView) apply.findViewById(R.id.tv_applyguide_job)).setText("摄影师");
        ((TextView) apply.findViewById(R.id.tv_applyguide_language)).setText("日语");
        ((TextView) apply.findViewById(R.id.tv_applyguide_hometown)).setText("杭州");
        // Job, language and home town were set straight on their TextViews, which skips their
        // pickers. No new photos are chosen.
        apply.findViewById(R.id.btnSubmit_applyguide).performClick();
        Waits.until("the application sent again", apply::isFinishing);
        assertEquals(2, guide.reviewState);
        assertEquals(10002, guide.application.qq);
        // The ID URL stays the seeded one, because no new picture was picked.
        assertEquals(UrlTools.qiniu_host + "g10001/b.png", guide.application.idPhoto);

        // Approval comes while the app sits after the resend. A waiting screen opens and finishes,
        // and the main screen follows it.
        server.account.review(10001, true, "");
        Activity pending = Jobs.nextScreen(apply);
        Activity approved = Jobs.nextScreen(pending);
        assertTrue(pending.isFinishing());
        assertEquals(GuideMainActivity.class, approved.getClass());
        // The messages list appearing is taken as the main screen having opened its messages tab.
        Waits.until("the messages tab", () -> approved.findViewById(R.id.recycler_recentMsg) != null);
    }

    /** Submits; the form says it failed and its wait closes. */
    private static void submitFails(Activity apply) throws Exception {
        // Clears old toasts so that a failure message from an earlier submit cannot satisfy this
        // wait.
        ShadowToast.reset();
        apply.findViewById(R.id.btnSubmit_applyguide).performClick();
        // The latest dialog right after the click is the form's wait dialog. The condition needs
        // both the failure toast and that dialog closed.
        Dialog wait = ShadowDialog.getLatestDialog();
        Waits.until("the failure", () -> "提交失败".equals(ShadowToast.getTextOfLatestToast()) && !wait.isShowing());
    }

    /** Opens the tag picker from the form, taps the tag and confirms. */
    private static void pickTag(Activity apply, int field, int gridId, String tag, int sure) throws Exception {
        apply.findViewById(field).performClick();
        Activity picker = Jobs.nextScreen(apply);
        GridView grid = (GridView) picker.findViewById(gridId);
        Waits.until("the tags", () -> grid.getAdapter() != null);
        for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
            // getView with a null convertView builds a new cell each time; only the cell whose
            // text matches the tag gets clicked.
            TextView cell = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvItem_tagName);
            if (cell.getText().toString().equals(tag)) {
                cell.performClick();
            }
        }
        picker.findViewById(sure).performClick();
        // The form field showing the tag proves that the confirm carried the choice back to the
        // form.
        Waits.until(tag, () -> text(apply, field).equals(tag));
    }

    /**
     * Country list first, then the city screen. The test builds the city screen from the intent
     * the country screen started for a result, and passes the city's result back by hand.
     */
    private static void pickLiveCity(Activity apply) throws Exception {
        apply.findViewById(R.id.tv_applyguide_liveCity).performClick();
        Activity countries = Jobs.nextScreen(apply);
        ListView list = (ListView) countries.findViewById(R.id.recycler_liveCountry);
        tapPlace(list, "日本");
        ShadowActivity.IntentForResult open = shadowOf(countries).getNextStartedActivityForResult();
        // Robolectric records started activities but does not launch them, so the city screen is
        // built from the recorded intent.
        Activity cities = Robolectric.buildActivity(SelectLiveCity_Activity.class, open.intent).setup().get();
        tapPlace((ListView) cities.findViewById(R.id.recycler_liveCity), "京都");
        // Hands the city screen's own result code and intent to the country screen, as the system
        // would on return.
        shadowOf(countries).receiveResult(open.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        Waits.until("the live city", () -> text(apply, R.id.tv_applyguide_liveCity).equals("京都"));
    }

    private static void tapPlace(ListView list, String name) throws Exception {
        Waits.until("the places", () -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            AllCountry_Info info = (AllCountry_Info) list.getAdapter().getItem(i);
            // City rows match on the city and country rows on the country, so one helper serves
            // both lists.
            if (name.equals(info.getCity() == null ? info.getCountry() : info.getCity())) {
                // Position and id are both i; no row view is passed.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails with the missing name instead of clicking nothing.
        throw new AssertionError("no " + name);
    }

    /** A picture in the device's gallery. */
    private String galleryPhoto() throws Exception {
        // Installs the test media store before anything is inserted into it.
        TestMediaStore.install();
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // A 64×40 PNG under DCIM on external storage; its path is what the form later uploads.
        String path = TestMediaStore.png(new File(Environment.getExternalStorageDirectory(), "DCIM"), "id.png", 64, 40)
                .getAbsolutePath();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        // The DATA column carries the file path, so a gallery query over external images lists
        // this picture.
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return path;
    }

    /** From the photo popup: the gallery, its one picture chosen, back to the form. */
    private void pickPhoto(Activity apply) throws Exception {
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        // Index 0 is the one picture galleryPhoto put in the gallery.
        Jobs.pickPhotos(apply, 0);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Reads what a TextView shows now; the waits above poll it until a value arrives.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}

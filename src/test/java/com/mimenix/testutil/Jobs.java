package com.mimenix.testutil;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.mimenix.R;
import com.mimenix.Waits;
import com.mimenix.my_pictools.SelectPhotoActivity;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStore;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.Guide;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: log a guide in as the app does, host a fragment as GuideMainActivity does, and
 * answer the photo picker a screen opened.
 */
public final class Jobs {

    /**
     * Static helpers only; never instantiated.
     */
    private Jobs() {
    }

    /** Writes the prefs the login writes (shared_iqdod) for a guide of the stub server. */
    public static void login(Guide g) {
        // commit writes synchronously, so a screen built right after reads these values.
        RuntimeEnvironment.getApplication().getSharedPreferences(MyConstant.shared_name, Context.MODE_PRIVATE).edit()
                .putLong("guideId", g.guideId).putString("token", g.token).putString("mobile", g.mobile)
                .putString("nickname", g.nickname).putString("avatar", g.avatar).putInt("reviewState", g.reviewState)
                .putString("login_pwd", g.password).putString("invitation_code", g.inviteCode)
                .commit();
    }

    /** Logs the logged-in guide in to the IM stand-in as the app does, with no conversations left by other tests. */
    public static void imLogin() {
        NIMClient.getService(AuthService.class).login(MyTools.loginInfo(RuntimeEnvironment.getApplication()));
        // Recent contacts left by other tests are deleted so a test sees only its own
        // conversations.
        for (RecentContact contact : NimStore.recentContacts()) {
            NimStore.deleteRecentContact(contact.getContactId());
        }
    }

    /** A plain activity holding the fragment in a container, put there as GuideMainActivity does with its tabs. */
    public static Activity host(Fragment fragment) {
        // A bare Activity has no layout, so a container is added for the fragment.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        // generateViewId gives an id that cannot clash with the app's resource ids.
        container.setId(View.generateViewId());
        host.setContentView(container);
        host.getFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
        // Runs the transaction now, so the fragment's views exist when the host is returned.
        host.getFragmentManager().executePendingTransactions();
        return host;
    }

    /**
     * Runs the photo picker that the caller has just opened for a result (SelectPhotoActivity, with the
     * caller's extras): taps the pictures at these positions of the media store, then 完成, and hands the
     * picker's result back to the caller.
     */
    public static void pickPhotos(Activity caller, int... positions) throws InterruptedException {
        // This takes the start off the queue; it is null if nothing was started for a result.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        if (started == null || !SelectPhotoActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
            throw new AssertionError("the photo picker was not opened: " + (started == null ? null : started.intent));
        }
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, started.intent).setup().get();
        GridView grid = picker.findViewById(R.id.grid_selectPhoto);
        // The highest position decides how many rows must be listed, e.g. positions 0 and 3 need 4
        // rows.
        int last = 0;
        for (int p : positions) {
            last = Math.max(last, p);
        }
        // A final copy, because the lambda below cannot capture the loop variable.
        final int needed = last + 1;
        Waits.until("the media store listed", () -> grid.getAdapter().getCount() >= needed);
        for (int p : positions) {
            grid.performItemClick(null, p, p);
        }
        picker.findViewById(R.id.tvSure_selectPhoto).performClick();
        // Hands back the picker's own result code and intent, as the system would deliver them to
        // the caller.
        shadowOf(caller).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Waits for the next screen the activity starts; a runtime permission request (no component) is passed over. */
    public static Intent nextIntent(Activity from) throws InterruptedException {
        // A one-slot array, because the lambda can only set an element, not a local variable.
        Intent[] next = new Intent[1];
        Waits.until("the next screen", () -> {
            // Drains the started intents. Those with no component (permission requests) are
            // dropped, and so is anything started before the first screen.
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent() != null) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** Launches the next screen the activity starts, with its intent, as the system would. */
    public static Activity nextScreen(Activity from) throws Exception {
        Intent next = nextIntent(from);
        // The class comes from the intent's component, and the same intent is passed in so the
        // screen gets the caller's extras.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    /** The SMS code the stub server sent to the mobile, once the screen has said it was sent. */
    public static String smsCode(StubServer server, String mobile) throws InterruptedException {
        // The code is read only after the screen reports it sent, so it cannot be missing because
        // the server has not answered yet.
        Waits.until("the SMS code sent", () -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        return server.account.smsCodes.get(mobile);
    }
}

package com.mimenix.testutil;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.mimenix.tools.MyConstant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Guide;

/** Shared by the tests: log a guide in as the app does, and host a fragment as GuideMainActivity does. */
public final class Jobs {

    private Jobs() {
    }

    /** Writes the prefs the login writes (shared_iqdod) for a guide of the stub server. */
    public static void login(Guide g) {
        RuntimeEnvironment.getApplication().getSharedPreferences(MyConstant.shared_name, Context.MODE_PRIVATE).edit()
                .putLong("guideId", g.guideId).putString("token", g.token).putString("mobile", g.mobile)
                .putString("nickname", g.nickname).putString("avatar", g.avatar).putInt("reviewState", g.reviewState)
                .putString("login_pwd", g.password).putString("invitation_code", g.inviteCode)
                .commit();
    }

    /** A plain activity holding the fragment in a container, put there as GuideMainActivity does with its tabs. */
    public static Activity host(Fragment fragment) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        host.getFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
        host.getFragmentManager().executePendingTransactions();
        return host;
    }
}

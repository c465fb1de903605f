package com.mimenix.testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mimenix.tools.MyConstant;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.Guide;
import stubserver.StubServer;

/** Test helper: a signed-in guide, waiting on the main looper for replies, and what the app broadcast. */
public final class PickerSession {
    private PickerSession() {
    }

    /** Writes the seeded guide's guideId and token into the prefs, as the app's login does. */
    public static void signIn(StubServer server) {
        Guide g = server.account.byMobile("13800000001");
        RuntimeEnvironment.getApplication().getSharedPreferences(MyConstant.shared_name, Context.MODE_PRIVATE)
                .edit().putLong("guideId", g.guideId).putString("token", g.token).commit();
    }

    /** The broadcast the app sent with this action. */
    public static Intent sentBroadcast(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no broadcast " + action);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

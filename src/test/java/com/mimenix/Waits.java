package com.mimenix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds (background threads post to it), ~10 s at most. */
public class Waits {
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms looper time plus 10 ms real sleep, about 10 s. The sleep
        // gives background threads real time, since looper time is simulated.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked right after idling, so results posted to the main looper
            // are seen.
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }
}

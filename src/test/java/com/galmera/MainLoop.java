/*
 * Robolectric keeps the main looper paused, so messages posted from the SDK's background threads
 * run only when a test idles it. Both methods alternate idling with short sleeps. until gives up
 * after 500 rounds of 20 ms, roughly ten seconds of sleeping, and fails the test.
 */
package com.galmera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmera.ghomecore.config.Config;

import java.util.function.BooleanSupplier;

/** Runs the paused main looper, waiting for the SDK's HTTP threads, until a condition holds. */
public final class MainLoop {
    private MainLoop() {
    }

    public static void until(BooleanSupplier condition, String what) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets an SDK init still running end (bounded), so that it can't answer into the next test. */
    public static void endInit() throws InterruptedException {
        // Stops early once init leaves INIT_IN_PROGRESS, and returns quietly rather than failing
        // when the bound runs out.
        for (int i = 0; i < 500 && Config.initStat == Config.INIT_IN_PROGRESS; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

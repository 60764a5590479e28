package com.melmelin.joyphotos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper until a condition holds: the app's AsyncTasks work on real threads and post back. */
public final class Wait {
    private Wait() {
    }

    public static void until(String what, Callable<Boolean> condition) {
        // Gives up after 20 seconds, sleeping 20 ms between passes so that background threads can
        // post their results.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Any exception from the condition, such as a view that is not there yet, ends the
            // wait at once.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }
}

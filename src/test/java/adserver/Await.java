/*
 * Polls a condition, running the main looper's due tasks and sleeping 10 ms between checks. It
 * fails the test after 10 seconds of wall-clock time.
 */
package adserver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Lets background work (network tasks) finish and runs what it posts to the main thread.
 */
public final class Await {
    private Await() {
    }

    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // idle runs only the tasks already due and leaves the looper's clock where it is.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

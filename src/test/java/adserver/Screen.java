/*
 * Helps tests drive video playback under Robolectric. media registers the sources the shadow
 * player will open, and runUntil advances the main looper in 50 ms steps while firing surface
 * creation. find and createSurfaces walk the view tree depth-first.
 */
package adserver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The platform's part of video playback under Robolectric: media the player can open, and the
 * surfaces the window would create.
 */
public final class Screen {
    private Screen() {
    }

    /**
     * Media of the given length at the ad server's /media/NAME.
     */
    public static void media(AdServer server, int durationMs, String... names) {
        for (String name : names) {
            // Each name gets its own entry, all with the same length and a preparation delay of 0.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getBaseUrl() + "/media/" + name),
                    new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        }
    }

    /**
     * Lets the screen under the view run, 50 ms of the main looper's time at a go, creating its
     * surfaces, until the condition holds (or fails after 20 s).
     */
    public static void runUntil(View view, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        // The timeout counts wall-clock time, not looper time, and the condition is checked before
        // each step, so a condition already true runs nothing.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Surfaces are fired on every step because views added by the last step need theirs
            // too; callbacks already told hear surfaceCreated again.
            createSurfaces(view);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The first view of the given kind under the view, or null.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        // The view itself counts, and children are searched depth-first in index order.
        if (type.isInstance(view)) return type.cast(view);
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Tells every surface under the view that it was created, as the window does once it is shown.
     */
    public static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            // Iterating a copy lets a callback add or remove callbacks while being told, without
            // disturbing the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) createSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }
}

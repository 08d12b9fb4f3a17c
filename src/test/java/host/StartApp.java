/*
 * Runs one Robolectric test that starts the local ad server, points the SDK at it and launches the
 * app through AppHost. It lets the main looper run until the screen's images are in, prints
 * AppHost's text view of the decor view, and saves a drawn ARGB bitmap as a PNG. The PNG goes to
 * the screen.png system property if set, otherwise to target/screen.png.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import adserver.AdServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does, from its launcher, with the SDK pointed at the ad server stand-in
 * on this machine, and prints what the main screen shows; the screen is also saved as
 * target/screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AdServer.start().useForSdk();
        Activity activity = AppHost.launch();
        View root = activity.getWindow().getDecorView();
        // images load in the background, as on a device: the screen is taken once they are in
        for (int i = 0; i < 400 && (i < 20 || AppHost.describe(root).contains("(loading)")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + "\n" + AppHost.describe(root));
        // A view that has not been laid out has a width or height of 0, which createBitmap
        // rejects, so each side is kept at least 1 pixel.
        Bitmap screen = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // a first frame starts the images' fade-in, which a frame half a second later shows done
        root.draw(new Canvas(screen));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        root.draw(new Canvas(screen));
        try (OutputStream png = new FileOutputStream(System.getProperty("screen.png", "target/screen.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}

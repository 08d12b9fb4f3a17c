/*
 * Drives ExampleActivity under Robolectric against a local AdServer and prints what each placement
 * renders. The test starts the server, builds the activity, lets Creative play both banner pages,
 * then waits for the bid line. It then taps the overlay button and finishes the overlay's page
 * load and its JsLoadBridge report by hand. Next it builds the AdActivity the SDK started and
 * presses back. Helpers read private SDK fields by reflection and read back the HTML each web view
 * was given. The steps must run in this order because each wait depends on the page before it
 * having finished.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.controllers.InterstitialNativeLoaderController;
import com.ixridor.sdk.helpers.JsLoadBridge;
import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.pub.views.Creative;
import com.velrotor.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import adserver.AdServer;
import host.AppHost;

/**
 * Runs the example under Robolectric against the ad server stand-in (see the README): it opens the
 * example's screen, plays each creative page's part, which Robolectric's WebView does not run (see
 * Creative), taps the overlay button and prints what each placement shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    @Test
    public void run() throws Exception {
        AdServer.start().useForSdk();
        ExampleActivity screen = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        AdWebView inline = Creative.show(screen.inline);
        // AdHesion holds an AdInline as its first child, and that child carries the sticky
        // banner's page.
        AdWebView sticky = Creative.show((AdInline) screen.hesion.getChildAt(0));
        // Waits until the bid line shows up in the status view, then idles so queued work runs
        // before the screen is described.
        Creative.until(() -> status(screen).contains("Bid"));
        Creative.idle(500);
        System.out.println("Example screen:\n" + AppHost.describe(screen.getWindow().getDecorView()));
        System.out.println("Inline banner: " + shows(screen.inline, inline) + "\nSticky banner: " + shows(screen.hesion.getChildAt(0), sticky));

        screen.findViewById(R.id.example_show_overlay).performClick();
        // The overlay's loader builds its web view only after showAd, so the test polls for it
        // through reflection.
        Creative.until(() -> page(screen) != null);
        AdWebView overlay = page(screen);
        // Robolectric does not finish page loads by itself, so onPageFinished is called directly
        // on the overlay's client. That lets the SDK go on to start AdActivity.
        shadowOf(overlay).getWebViewClient().onPageFinished(overlay, overlay.getUrl());
        Creative.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Turns the intent the screen started into a real AdActivity, so its controller builds the
        // full-screen view.
        Activity shown = Robolectric.buildActivity(AdActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        Creative.idle(500);
        // the page, its script run, sends back its content
        ((JsLoadBridge) shadowOf(overlay).getJavascriptInterface(JsLoadBridge.JS_INTERFACE)).contentLoaded(text(overlay));
        Creative.idle(500);
        System.out.println("Overlay screen:\n" + AppHost.describe(shown.getWindow().getDecorView()) + "Overlay: "
                + shown.getClass().getSimpleName() + " full screen shows \"" + text(overlay) + "\"");
        // Back goes through the overlay's close path. The final status dump then shows what the
        // example's listeners recorded.
        shown.onBackPressed();
        Creative.idle(500);
        System.out.println("The example reported:\n" + status(screen));
    }

    /**
     * Builds class name, width x height in pixels, window position from getLocationInWindow, and
     * the page's text into one line.
     */
    private static String shows(View ad, AdWebView page) {
        int[] at = new int[2];
        ad.getLocationInWindow(at);
        return ad.getClass().getSimpleName() + " " + ad.getWidth() + "x" + ad.getHeight() + " px at " + at[0] + "," + at[1]
                + " shows \"" + text(page) + "\"";
    }

    /** The creative's text in the HTML the web view was given. */
    private static String text(AdWebView page) {
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // Drops script blocks first, with (?s) so they may span lines, then every other tag, then
        // collapses whitespace. For example, "<p>Hi <b>there</b></p>" becomes "Hi there".
        return html.replaceAll("(?s)<script.*?</script>|<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    /** The overlay's creative page, which its loader builds off screen. */
    private static AdWebView page(ExampleActivity screen) {
        // Follows two private fields: from the overlay to its banner loader controller, then to
        // its native loader controller. A missing field name ends the test with an AssertionError
        // from field.
        Object banner = field(screen.overlay, "interstitialBannerLoaderController");
        InterstitialNativeLoaderController loader = (InterstitialNativeLoaderController) field(banner, "interstitialNativeLoaderController");
        // Null until the loader has created its inner container, which the until loop in run waits
        // for.
        return loader.getInnerContainer() == null ? null : loader.getInnerContainer().getWebView();
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField searches only the runtime class itself, not its superclasses, so
            // the field must be declared there.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // Turns any reflection failure into an immediate test failure instead of returning
            // null.
            throw new AssertionError(e);
        }
    }

    private static String status(ExampleActivity screen) {
        return ((TextView) screen.findViewById(R.id.example_status)).getText().toString();
    }
}

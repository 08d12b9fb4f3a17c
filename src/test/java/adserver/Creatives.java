package adserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.pub.views.AdInline;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Reaches the web view of an ad's creative, which loads off screen, and runs the main thread with
 * its clock going on (the SDK posts delayed work) while the ad server answers.
 */
public final class Creatives {
    private Creatives() {
    }

    public static AdWebView loading(AdInline ad) {
        try {
            Field loading = AdInline.class.getDeclaredField("tempLayout");
            loading.setAccessible(true);
            return find((View) loading.get(ad), AdWebView.class);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}

/*
 * Drives the app under Robolectric from its launch intent to the first activity that stays open,
 * and renders a view tree as indented text. launch looks up the package's launch intent and builds
 * and sets up each activity in turn. When an activity finishes itself after starting another,
 * launch repeats with the intent that was started. describe walks the visible views depth first,
 * two spaces per level, quoting TextView text and marking an ImageView with no drawable as
 * (loading), which callers poll to tell when images have arrived.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of starting the app under Robolectric: it launches the app's launcher intent,
 * follows each screen to the next one it starts, and tells what a screen shows.
 */
public final class AppHost {
    private AppHost() {
    }

    /**
     * Starts the launcher activity and every activity started after it, and returns the first one
     * that stays open.
     */
    public static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (true) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            Activity activity = controller.get();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Suppose a splash screen starts Main and finishes: the loop then returns Main on its
            // second pass. An activity that finishes without starting anything is returned itself,
            // so the loop always ends.
            if (!activity.isFinishing() || next == null) return activity;
            intent = next;
        }
    }

    /**
     * The kinds and texts of the visible views, one line each, indented by depth.
     */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, "", out);
        return out.toString();
    }

    private static void describe(View view, String indent, StringBuilder out) {
        // INVISIBLE and GONE views are both left out, along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        out.append(indent).append(view.getClass().getSimpleName());
        if (view instanceof TextView) out.append(" \"").append(((TextView) view).getText()).append('"');
        if (view instanceof ImageView && ((ImageView) view).getDrawable() == null) out.append(" (loading)");
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), indent + "  ", out);
        }
    }
}

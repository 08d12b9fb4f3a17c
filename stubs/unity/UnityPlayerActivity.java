/*
 * Stand-in for Unity, the host program of the SDK's Unity plugins: its player activity and a game's script.
 */
package unity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.unity.AdHesionUnityPlugin;
import com.ixridor.sdk.unity.AdInlineUnityPlugin;
import com.ixridor.sdk.unity.BaseUnityPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for Unity: the Unity player's activity with a game whose script shows ads through the
 * SDK's Unity plugins, as a game's C# code calls them through Java. The launch intent says what
 * the script shows: INLINE (master tag) at POSITION (0-8) or at X, Y (dp), HESION (master tag) at
 * HESION_POSITION (0 top, else bottom). The player forwards pause, resume and destroy to the
 * plugins, as the script does on Unity's OnApplicationPause and OnDestroy. Unity's own engine is
 * not rebuilt: the game's surface is an empty view.
 */
public class UnityPlayerActivity extends Activity {
    public static final String INLINE = "inline", POSITION = "position", X = "x", Y = "y";
    public static final String HESION = "hesion", HESION_POSITION = "hesion_position";

    public AdInlineUnityPlugin inline;
    public AdHesionUnityPlugin hesion;
    /** The messages the plugins' listeners send back to the game. */
    public final List<String> messages = new ArrayList<>();
    private final List<BaseUnityPlugin> plugins = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        Intent intent = getIntent();
        if (intent.hasExtra(INLINE)) {
            inline = new AdInlineUnityPlugin(this, intent.getIntExtra(INLINE, 0));
            setUp(inline, "inline");
            if (intent.hasExtra(X)) {
                inline.showAbsolute(intent.getIntExtra(X, 0), intent.getIntExtra(Y, 0));
            } else {
                inline.showAtPosition(intent.getIntExtra(POSITION, 0));
            }
        }
        if (intent.hasExtra(HESION)) {
            hesion = new AdHesionUnityPlugin(this, intent.getIntExtra(HESION, 0));
            setUp(hesion, "hesion");
            hesion.setPosition(intent.getIntExtra(HESION_POSITION, 1));
            hesion.setHideOnSwipe(true);
            hesion.setShowCloseButton(true);
            hesion.showAd();
        }
    }

    private void setUp(BaseUnityPlugin plugin, final String name) {
        plugin.setAdSize(320, 50, false);
        plugin.setKeywords(new ArrayList<>(Collections.singletonList("game")));
        HashMap<String, String> keyValues = new HashMap<>();
        keyValues.put("level", "1");
        plugin.setKeyValues(keyValues);
        // 2: no animation (Unity's numbering)
        plugin.setAdTransitionStyle(2);
        plugin.setListener(new AdListener() {
            @Override
            public void onAdLoadSuccess(AdInline adInline) {
                messages.add(name + " loaded");
            }

            @Override
            public void onAdLoadFail(AdInline adInline, String message) {
                messages.add(name + " failed: " + message);
            }
        });
        plugins.add(plugin);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unity passes the resume to the script on its next frame, after the plugins' own set-up
        new Handler(getMainLooper()).post(() -> {
            for (BaseUnityPlugin plugin : plugins) plugin.onResume();
        });
    }

    @Override
    protected void onPause() {
        for (BaseUnityPlugin plugin : plugins) plugin.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (BaseUnityPlugin plugin : plugins) plugin.onDestroy();
        super.onDestroy();
    }
}

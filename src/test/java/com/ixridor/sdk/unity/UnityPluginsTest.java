/*
 * Runs the Unity plugins inside UnityPlayerActivity, which is launched with intent extras naming
 * the plugin, master tag and position its script applies. The shown helper waits for a plugin's
 * ad, takes the AdInline out of an AdHesion when needed, and drives its creative through Creative.
 * Tests then check the contract body, the messages sent back to the game, where the banner is laid
 * out, and whether the player's lifecycle reaches the ad. Each test gets its own AdServer for the
 * SDK.
 */
package com.ixridor.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ixridor.sdk.pub.views.AdHesion;
import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.pub.views.Creative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import adserver.AdServer;
import unity.UnityPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginsTest {
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start().useForSdk();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Unity starts its player with the game, whose script shows what the intent says. */
    private static ActivityController<UnityPlayerActivity> launch(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), UnityPlayerActivity.class);
        // setup takes the activity through creation to resumed and visible, so the game's script
        // has already run when the test starts.
        return Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
    }

    /** The plugin's banner once its creative has loaded and shown. */
    private static AdInline shown(BaseUnityPlugin plugin) {
        // The plugin's ad field is filled after the activity starts, so poll for it.
        Creative.until(() -> plugin.ad != null);
        // An AdHesion holds its AdInline as its first child; the inline plugin's ad is the
        // AdInline itself.
        AdInline ad = plugin.ad instanceof AdHesion ? (AdInline) ((AdHesion) plugin.ad).getChildAt(0) : (AdInline) plugin.ad;
        Creative.show(ad);
        // Lets positioning and layout steps posted after showing run.
        Creative.idle(500);
        return ad;
    }

    @Test
    public void inlinePluginShowsTheAdServersBannerWithTheGamesOptions() {
        UnityPlayerActivity game = launch(new Intent().putExtra(UnityPlayerActivity.INLINE, 5001)
                .putExtra(UnityPlayerActivity.POSITION, 7)).get();
        AdInline ad = shown(game.inline);
        assertEquals(List.of("inline loaded"), game.messages);
        Creative.until(() -> server.getHits().contains("/impression/5001"));
        String request = server.getContractBodies().get(0);
        // The game's options reach the contract body: the 320x50 size, the keyword "game" and the
        // key-value level=1.
        assertTrue(request, request.contains("\"320x50\"") && request.contains("[\"game\"]")
                && request.contains("{\"key\":\"level\",\"value\":\"1\"}"));
        View container = game.inline.relativeLayout;
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Position 7 puts the banner on the container's bottom edge, with equal margins left and
        // right.
        assertEquals(container.getHeight(), ad.getBottom());
        assertEquals(container.getWidth() - ad.getRight(), ad.getLeft());
    }

    @Test
    public void hesionPluginShowsTheAdServersBannerAtTheTopForZeroElseAtTheBottom() {
        UnityPlayerActivity game = launch(new Intent().putExtra(UnityPlayerActivity.HESION, 5002)
                .putExtra(UnityPlayerActivity.HESION_POSITION, 0)).get();
        AdInline ad = shown(game.hesion);
        assertEquals(List.of("hesion loaded"), game.messages);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Hesion position 0 puts the banner at the top; the setPosition(3) call below moves it to
        // the bottom of the hesion view.
        assertEquals(0, ad.getTop());
        assertTrue(game.hesion.isHideOnSwipe() && game.hesion.isShowCloseButton());

        game.hesion.setPosition(3);
        Creative.idle(500);
        assertEquals(((View) game.hesion.ad).getHeight(), ad.getBottom());
    }

    /** Positions 0-8 are the cells of a 3x3 grid read row by row, any other the top centre. */
    @Test
    @Config(qualifiers = "w480dp-h640dp-xhdpi")
    public void showAtPositionPlacesTheAdInItsCellAndShowAbsoluteAtDpMargins() {
        UnityPlayerActivity game = launch(new Intent().putExtra(UnityPlayerActivity.INLINE, 5003)).get();
        AdInline ad = shown(game.inline);
        ViewGroup container = game.inline.relativeLayout;
        // Free space for the grid. A cell's left is its column times freeX / 2 and its top is its
        // row times freeY / 2; for example, position 5 is column 2, row 1, giving freeX and freeY
        // / 2. Position 9 falls back to cell 1, the top centre.
        int freeX = container.getWidth() - ad.getWidth(), freeY = container.getHeight() - ad.getHeight();
        // A 320 dp banner at xhdpi's density of 2 is 640 px wide.
        assertEquals(640, ad.getWidth());
        for (int position = 0; position <= 9; position++) {
            game.inline.showAtPosition(position);
            Creative.idle(100);
            int cell = position == 9 ? 1 : position;
            assertEquals("position " + position, cell % 3 * freeX / 2, ad.getLeft());
            assertEquals("position " + position, cell / 3 * freeY / 2, ad.getTop());
            // Moving the ad re-places it and adds no views, so the container keeps one child.
            assertEquals(1, container.getChildCount());
        }
        game.inline.showAbsolute(10, 25);
        Creative.idle(100);
        // showAbsolute takes dp, so at density 2 the values 10 and 25 become 20 and 50 px.
        assertEquals(20, ad.getLeft());
        assertEquals(50, ad.getTop());
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    /** Unity's script may ask for a setting as soon as it has made a plugin, before its set-up has run. */
    @Test
    public void gettersCalledRightAfterCreationGiveANewAdsDefaults() {
        UnityPlayerActivity game = launch(new Intent()).get();
        // The getters are called straight after construction, before the plugins' set-up has run
        // on the main looper.
        AdHesionUnityPlugin hesion = new AdHesionUnityPlugin(game, 5005);
        List<BaseUnityPlugin> plugins = List.of(hesion, new AdInlineUnityPlugin(game, 5006));
        assertFalse(hesion.isHideOnSwipe() || hesion.isShowCloseButton());
        for (BaseUnityPlugin plugin : plugins) {
            assertNull(plugin.getSupportedDimensions());
            assertEquals(-1, plugin.getFallbackMasterTag());
            assertFalse(plugin.isAdditionalDimensionsEnabled());
        }
        // Once the ad exists, the fallback master tag still reads -1.
        Creative.until(() -> hesion.ad != null);
        assertEquals("as the ad itself", -1, hesion.getFallbackMasterTag());
    }

    @Test
    public void thePlayersPauseResumeAndDestroyReachTheAd() {
        // A 5-second refresh, so 20 seconds of looper time would otherwise bring several new
        // contracts.
        server.setRefreshInterval(5);
        ActivityController<UnityPlayerActivity> player = launch(new Intent().putExtra(UnityPlayerActivity.INLINE, 5004));
        shown(player.get().inline);
        assertEquals(1, server.getContractBodies().size());

        player.pause();
        // Paused for 20 seconds of looper time with no further contract, so pause stops the
        // refresh.
        Creative.idle(20000);
        assertEquals(1, server.getContractBodies().size());
        player.resume();
        // Resuming the player brings a new contract request.
        Creative.until(() -> server.getContractBodies().size() == 2);

        player.destroy();
        // After destroy, 20 more seconds pass with no request, so refresh has stopped for good.
        Creative.idle(20000);
        assertEquals(2, server.getContractBodies().size());
    }
}

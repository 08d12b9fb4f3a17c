/*
 * Serves a video answer for the overlay's tag from a local ad server and checks the full-screen
 * playback end to end. setUp must run first: it registers 20-second media, collects every media
 * player shadow created, and builds a plain host screen with an overlay that logs shown and
 * closed. show() then starts the requested AdActivity and runs until the first player has started.
 */
package com.ixridor.sdk.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixridor.adform_advertising_sdk.R;
import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.resources.CloseImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;
import adserver.Await;
import adserver.Screen;

/**
 * A VAST answer to an overlay placement: the SDK's full-screen activity plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdOverlayVideoTest {
    private static final int TAG = 6001;
    private AdServer server;
    private Activity activity;
    private AdOverlay overlay;
    /**
     * Filled by the create listener in creation order, so the first entry is the ad's player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AdServer.start().useForSdk();
        server.setVideo(TAG);
        Screen.media(server, 20000, "small.mp4", "large.mp4");
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        overlay = new AdOverlay(activity);
        overlay.setMasterTagId(TAG);
        overlay.setStateListener(new AdOverlay.OverlayStateListener() {
            public void onAdShown() {
                events.add("shown");
            }

            public void onAdClose() {
                events.add("closed");
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Shows the ad and starts the activity it asks for, as the system does.
     */
    private AdActivity show() {
        overlay.onResume();
        overlay.showAd();
        Intent[] started = new Intent[1];
        // The one-element array carries the intent out of the lambda, which can only capture
        // effectively final locals.
        Screen.runUntil(activity.getWindow().getDecorView(), () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, started[0]).setup().get();
        // Runs until the ad's media player reaches STARTED, so each test begins with playback
        // under way.
        Screen.runUntil(ad.getWindow().getDecorView(), () -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        return ad;
    }

    private void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aVastAnswerPlaysFullScreenAndClosesWhenDone() {
        AdActivity ad = show();

        View close = Screen.find(ad.getWindow().getDecorView(), CloseImageButton.class);
        assertEquals("the close button all along", View.VISIBLE, close.getVisibility());
        assertEquals(List.of("shown"), events);
        // Impression and start tracking arrive at the server asynchronously, so the test waits for
        // them.
        Await.until(() -> server.getHits().containsAll(List.of("/impression/video", "/track/start")));

        // 21 s covers the 20-second media, so playback completes; with close on complete left on,
        // the activity finishes by itself.
        play(21000);
        Await.until(() -> server.getHits().contains("/track/complete"));
        assertTrue(ad.isFinishing());
        assertEquals(List.of("shown", "closed"), events);
    }

    @Test
    public void withoutCloseOnCompleteItWaitsForTheCloseButton() {
        overlay.setCloseOnComplete(false);
        // Starting unmuted means the click on the audio control mutes, which the server sees as a
        // mute tracking hit.
        overlay.setMuteOnInit(false);
        AdActivity ad = show();
        ad.findViewById(R.id.player_overlay_audio).performClick();
        Await.until(() -> server.getHits().contains("/track/mute"));

        play(21000);
        Await.until(() -> server.getHits().contains("/track/complete"));
        // With close on complete off, completion leaves the activity open until the close button
        // is clicked.
        assertFalse(ad.isFinishing());

        Screen.find(ad.getWindow().getDecorView(), CloseImageButton.class).performClick();
        play(1000);
        assertTrue(ad.isFinishing());
        assertEquals(List.of("shown", "closed"), events);
    }
}

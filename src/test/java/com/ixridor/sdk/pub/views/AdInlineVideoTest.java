/*
 * Robolectric tests for a video (VAST) answer to an AdInline in an app screen, played through
 * shadowed MediaPlayers. The server serves video for both tags, and the shadow media is 20 s long,
 * as the timings show. setUp records every player created, builds the banner with listeners, and
 * puts it in a frame. startPlaying drives the screen until the first player starts, and play
 * advances the main looper clock. Assertions check the tracking hits on the server, the overlay
 * buttons, the banner's visibility and the listener events.
 */
package com.ixridor.sdk.pub.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixridor.adform_advertising_sdk.R;
import com.ixridor.sdk.containers.VideoInnerContainer;
import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.interfaces.AdStateListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.resources.CloseImageButton;
import com.ixridor.sdk.utils.AdSize;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;
import adserver.Await;
import adserver.Screen;

/**
 * A VAST answer to a banner placement, as an app's screen with an AdInline in it gets it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdInlineVideoTest {
    /**
     * The main tag and the fallback tag; setUp makes the server serve video for both.
     */
    private static final int TAG = 5001, FALLBACK = 5002;
    private AdServer server;
    private Activity activity;
    private FrameLayout frame;
    private AdInline ad;
    /**
     * Every ShadowMediaPlayer in creation order, filled by the create listener set in setUp.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AdServer.start().useForSdk();
        server.setVideo(TAG);
        server.setVideo(FALLBACK);
        Screen.media(server, 20000, "small.mp4", "large.mp4");
        // The listener is set before the banner exists, so the first player is always captured.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        frame = new FrameLayout(activity);
        activity.setContentView(frame);
        ad = new AdInline(activity);
        ad.setMasterTagId(TAG);
        ad.setAdSize(new AdSize(320, 180));
        ad.setListener(new AdListener() {
            public void onAdLoadSuccess(AdInline adInline) {
                events.add("loaded");
            }

            public void onAdLoadFail(AdInline adInline, String error) {
                events.add("failed");
            }
        });
        ad.setStateListener(new AdStateListener() {
            public void onAdOpen(AdInline adInline) {
            }

            public void onAdClose(AdInline adInline) {
                events.add("closed");
            }

            public void onAdVisibilityChange(AdInline adInline, boolean visible) {
            }
        });
        // The banner goes into the frame only after both listeners are set, so no event is missed.
        frame.addView(ad);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ShadowMediaPlayer startPlaying() {
        ad.onResume();
        ad.loadAd();
        // Runs the frame until the first player reaches STARTED, and returns that player.
        Screen.runUntil(frame, () -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        return players.get(0);
    }

    private void play(long ms) {
        // Moves the main looper clock forward, which advances the shadow player's position by the
        // same amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View overlayButton(int id) {
        // Looks up the overlay view by id inside the first VideoInnerContainer under the banner.
        return Screen.find(ad, VideoInnerContainer.class).findViewById(id);
    }

    @Test
    public void aVastAnswerPlaysInTheBannerWithItsTrackingAndClosesWhenDone() {
        ShadowMediaPlayer player = startPlaying();

        Await.until(() -> server.getHits().containsAll(List.of("/impression/video", "/track/start")));
        // By default, the close button stays hidden while the video plays.
        assertEquals(View.GONE, Screen.find(ad, CloseImageButton.class).getVisibility());
        // The video starts muted, so one click on the audio button brings volume 1 and an unmute
        // hit.
        overlayButton(R.id.player_overlay_audio).performClick();
        assertEquals("muted at start", 1f, player.getLeftVolume(), 0);
        Await.until(() -> server.getHits().contains("/track/unmute"));

        // At 17 s of 20, the quartiles at 5, 10 and 15 s and the 5-s progress mark are all
        // tracked, but complete is not.
        play(17000);
        Await.until(() -> server.getHits().containsAll(List.of("/track/firstQuartile", "/track/midpoint", "/track/thirdQuartile", "/track/progress5s")));
        assertFalse(server.getHits().contains("/track/complete"));

        // Four more seconds pass the end: complete is tracked, the banner goes, and "closed"
        // follows "loaded".
        play(4000);
        Await.until(() -> server.getHits().contains("/track/complete"));
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(List.of("loaded", "closed"), events);
    }

    @Test
    public void theQuartilesAreTrackedAtAQuarterAndThreeQuartersOfTheVideo() {
        startPlaying();

        // At 5.2 s, a quarter of 20 s is passed but not half; at 15.2 s, three quarters is passed.
        play(5200);
        Await.until(() -> server.getHits().contains("/track/firstQuartile"));
        assertFalse(server.getHits().contains("/track/midpoint"));
        play(10000);
        Await.until(() -> server.getHits().contains("/track/thirdQuartile"));
    }

    @Test
    public void theVideoSettingsTakeEffect() {
        // Sound on at start, no close on completion, close button only after completion, minimal
        // skin.
        ad.setVideoMuteOnInit(false);
        ad.setVideoCloseOnComplete(false);
        ad.setVideoCloseButtonShowBehavior(VideoSettings.CloseButtonShowBehavior.AFTER_COMPLETE);
        ad.setVideoPlayerSkinType(AdformEnum.VideoPlayerSkinType.MINIMAL);
        ShadowMediaPlayer player = startPlaying();

        // The minimal skin sizes its buttons by min_video_container_size.
        assertEquals("the minimal skin's buttons", activity.getResources().getDimensionPixelSize(R.dimen.min_video_container_size),
                overlayButton(R.id.player_overlay_play).getLayoutParams().width);
        View close = Screen.find(ad, CloseImageButton.class);
        assertEquals("no close button while it plays", View.GONE, close.getVisibility());

        overlayButton(R.id.player_overlay_audio).performClick();
        // The video starts with sound, so the click mutes it to 0 and a mute hit is tracked.
        assertEquals("sound at start", 0f, player.getLeftVolume(), 0);
        Await.until(() -> server.getHits().contains("/track/mute"));

        play(21000);
        Await.until(() -> server.getHits().contains("/track/complete"));
        assertEquals("the ad stays when done", View.VISIBLE, ad.getVisibility());
        // After completion, the banner stays visible and its video container is still inside the
        // frame.
        assertSame(Screen.find(ad, VideoInnerContainer.class), Screen.find(frame, VideoInnerContainer.class));
        assertEquals("the close button after the end", View.VISIBLE, close.getVisibility());
    }

    @Test
    public void theSkipButtonCountsDownThenSkipsTheAd() {
        startPlaying();
        Button skip = (Button) overlayButton(R.id.player_overlay_button_skip);

        // At 2.3 s the skip button shows "3" and is visible; by 5.3 s it reads "Skip".
        play(2300);
        Await.until(() -> "3".contentEquals(skip.getText()));
        assertEquals(View.VISIBLE, skip.getVisibility());
        play(3000);
        Await.until(() -> "Skip".contentEquals(skip.getText()));

        // The skip button ends the ad about 5 s into the 20-s video, with the same closed event as
        // a full play.
        skip.performClick();
        play(1000);
        assertEquals("skipped at 5 s of 20", View.GONE, ad.getVisibility());
        assertEquals(List.of("loaded", "closed"), events);
    }

    @Test
    public void aMediaFileThatFailsBeforeItIsShownEndsTheAd() {
        for (String file : new String[]{"/media/small.mp4", "/media/large.mp4"}) {
            // A preparation delay of -1 keeps the shadow players from finishing prepare, so the
            // error comes before anything is shown.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getBaseUrl() + file), new ShadowMediaPlayer.MediaInfo(20000, -1));
        }
        ad.onResume();
        ad.loadAd();
        Screen.runUntil(frame, () -> !players.isEmpty());
        // Error 1 with extra -1004 (MediaPlayer's unknown error, I/O) ends the ad: it closes and
        // is gone.
        players.get(0).invokeErrorListener(1, -1004);

        Screen.runUntil(frame, () -> events.contains("closed"));
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void theFullscreenButtonMovesTheBannerOverTheScreenAndBack() {
        startPlaying();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup.LayoutParams params = ad.getLayoutParams();

        // Fullscreen moves the banner into the activity's content view at full height, with a
        // bottom margin that clears the video's buttons. The frame keeps one child in its place.
        overlayButton(R.id.player_overlay_fullscreen).performClick();
        assertSame(content, ad.getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ad.getLayoutParams().height);
        assertEquals("clear of the video's buttons", (int) activity.getResources().getDimension(R.dimen.video_container_size),
                ((ViewGroup.MarginLayoutParams) ad.getLayoutParams()).bottomMargin);
        assertEquals("a placeholder keeps its place", 1, frame.getChildCount());

        // Pressing fullscreen again puts the banner back in the frame with the very layout params
        // object it had before.
        overlayButton(R.id.player_overlay_fullscreen).performClick();
        assertSame(frame, ad.getParent());
        assertEquals(1, frame.getChildCount());
        assertSame(params, ad.getLayoutParams());
    }

    @Test
    public void anEmptyVideoAnswerFallsBackToTheFallbackMasterTag() {
        // With no fill on TAG, the second contract asks for FALLBACK, whose video plays, and only
        // one "loaded" is reported.
        server.setNoFill(TAG);
        ad.setFallbackMasterTagId(FALLBACK);
        startPlaying();

        List<String> bodies = server.getContractBodies();
        assertTrue(bodies.get(0).contains("\"master_tag_id\":" + TAG));
        assertTrue(bodies.get(1).contains("\"master_tag_id\":" + FALLBACK));
        assertEquals(List.of("loaded"), events);
    }

    @Test
    public void anEmptyVideoAnswerWithoutAFallbackFails() {
        // With no fill and no fallback, loading fails before any player is created.
        server.setNoFill(TAG);
        ad.onResume();
        ad.loadAd();

        Screen.runUntil(frame, () -> events.contains("failed"));
        assertTrue(players.isEmpty());
    }
}
